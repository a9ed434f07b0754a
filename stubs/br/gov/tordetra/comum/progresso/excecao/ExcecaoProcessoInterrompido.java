// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.comum.progresso.excecao;

public class ExcecaoProcessoInterrompido extends Exception {
	public ExcecaoProcessoInterrompido(String mensagem) { super(mensagem); }
	public ExcecaoProcessoInterrompido(Throwable causa) { super(causa); }
}
