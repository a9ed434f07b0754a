// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.comum.arquivo.excecao;

public class ExcecaoManipulacaoArquivo extends Exception {
	public ExcecaoManipulacaoArquivo(String mensagem) { super(mensagem); }
	public ExcecaoManipulacaoArquivo(String mensagem, Throwable causa) { super(mensagem, causa); }
}
