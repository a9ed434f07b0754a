// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.comum.progresso.excecao;

public class ExcecaoAcaoProgressiva extends Exception {
	public ExcecaoAcaoProgressiva(String mensagem) { super(mensagem); }
	public ExcecaoAcaoProgressiva(Throwable causa) { super(causa); }
}
