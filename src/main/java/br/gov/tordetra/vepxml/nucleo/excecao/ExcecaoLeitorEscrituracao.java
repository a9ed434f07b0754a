/*
 * Checked exception for reader failures; it carries a message, a cause or both, all passed on to
 * ExcecaoVEP.
 */
package br.gov.tordetra.vepxml.nucleo.excecao;

public class ExcecaoLeitorEscrituracao extends ExcecaoVEP {

	private static final long serialVersionUID = 1L;

	public ExcecaoLeitorEscrituracao(String mensagem) {
		super(mensagem);
	}

	public ExcecaoLeitorEscrituracao(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}

	public ExcecaoLeitorEscrituracao(Throwable causa) {
		super(causa);
	}
}
