/*
 * Checked exception for a corrupted record, declared by reader methods such as getProximoRegistro;
 * it carries a message, a cause or both.
 */
package br.gov.tordetra.vepxml.nucleo.excecao;

public class ExcecaoRegistroCorrompido extends ExcecaoVEP {

	private static final long serialVersionUID = 1L;

	public ExcecaoRegistroCorrompido(String mensagem) {
		super(mensagem);
	}

	public ExcecaoRegistroCorrompido(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}

	public ExcecaoRegistroCorrompido(Throwable causa) {
		super(causa);
	}
}
