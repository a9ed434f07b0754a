// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.bdembutido.conexao.excecao;

public class ExcecaoBanco extends RuntimeException {
	public ExcecaoBanco(String mensagem, Throwable causa) { super(mensagem, causa); }
}
