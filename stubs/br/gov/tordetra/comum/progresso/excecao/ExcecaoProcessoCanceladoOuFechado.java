// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.comum.progresso.excecao;

public class ExcecaoProcessoCanceladoOuFechado extends Exception {
	public ExcecaoProcessoCanceladoOuFechado(String mensagem) { super(mensagem); }
	public ExcecaoProcessoCanceladoOuFechado(Throwable causa) { super(causa); }
}
