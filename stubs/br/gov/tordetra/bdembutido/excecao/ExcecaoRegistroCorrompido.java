// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.bdembutido.excecao;

public class ExcecaoRegistroCorrompido extends RuntimeException {
	public ExcecaoRegistroCorrompido(String mensagem) { super(mensagem); }
}
