/*
 * Checked base exception for the VEP layers. Each of its four constructors simply forwards to
 * Exception.
 */
package br.gov.tordetra.vepxml.nucleo.excecao;

/**
 * Excecao base das camadas do VEP.
 */
public class ExcecaoVEP extends Exception {

	private static final long serialVersionUID = 1L;

	public ExcecaoVEP() {
		super();
	}

	public ExcecaoVEP(String mensagem) {
		super(mensagem);
	}

	public ExcecaoVEP(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}

	public ExcecaoVEP(Throwable causa) {
		super(causa);
	}
}
