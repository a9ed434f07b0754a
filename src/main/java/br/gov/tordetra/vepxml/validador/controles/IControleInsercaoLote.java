/*
 * Declares the temporary-file cycle used for bulk insertion: create the files, append records,
 * flush them to the database, remove them. The list overloads act on chosen record ids.
 * ControleInsercaoLote implements it with one file per record metadata id.
 */
package br.gov.tordetra.vepxml.validador.controles;

import br.gov.tordetra.comum.arquivo.excecao.ExcecaoManipulacaoArquivo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;

import java.util.List;

/**
 * Estrutura comum entre validador e extractor com objetivo de abstrair o uso de arquivos temporarios
 * 
 */
public interface IControleInsercaoLote {

	public void criarArquivosTemporarios() throws ExcecaoManipulacaoArquivo;

	public void insereRegistroEmArquivoTemporario(Registro registro);

	public void realizaFlushArquivosTemporariosParaBanco()
			throws ExcecaoAcessoPersistencia, ExcecaoManipulacaoArquivo;

	/**
	 * In ControleInsercaoLote, each listed id must have had its file created first; otherwise the
	 * lookup is null and the call fails.
	 */
	public void realizaFlushArquivosTemporariosParaBanco(
			List<String> listaIdMetadadosRegistros) throws ExcecaoAcessoPersistencia,
			ExcecaoManipulacaoArquivo;
	
	public DescritorEscrituracao getDescritorEscrituracao();
	
	public void removeArquivosTemporarios() throws ExcecaoManipulacaoArquivo;
	
}
