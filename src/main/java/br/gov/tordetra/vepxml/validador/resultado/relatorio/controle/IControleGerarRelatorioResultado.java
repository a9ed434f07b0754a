/*
 * Contract for getting the overall validation result and for building full, errors-only,
 * warnings-only, summary and CSV-export reports from stored inconsistencies. It also sets an
 * optional header subreport and footer text, which apply to reports built after they are set.
 */
package br.gov.tordetra.vepxml.validador.resultado.relatorio.controle;

import br.gov.tordetra.comum.relatorio.IRelatorio;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.validador.resultado.EnumResultadoValidacao;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperReport;

public interface IControleGerarRelatorioResultado {

	/**
	 * Retorna o resultado da validação sem descrições de erros e advertências.
	 * @throws ExcecaoAcessoPersistencia 
	 */
	public abstract EnumResultadoValidacao getResultadoValidacao() throws ExcecaoAcessoPersistencia;

	/**
	 * Retorna um relatório com o resultado da validação mas sem as descrições
	 * de erros e advertências. Somente o resumo da quantidade por tipo.
	 * @throws ExcecaoAcessoPersistencia 
	 */
	public abstract IRelatorio getRelatorioResumoValidacao(EnumResultadoValidacao resultado) throws ExcecaoAcessoPersistencia;

	/**
	 * Retorna um relatório com o resultado da validação.
	 * @throws ExcecaoAcessoPersistencia 
	 */
	public abstract IRelatorio getRelatorioResultadoValidacao(EnumResultadoValidacao resultado) throws ExcecaoAcessoPersistencia;
	
	/**
	 * Retorna um relatório com o resultado da validação quando foi encontrado
	 * um ou mais erros.
	 * @throws ExcecaoAcessoPersistencia 
	 */
	public abstract IRelatorio getRelatorioResultadoSomenteComErros(EnumResultadoValidacao resultado) throws ExcecaoAcessoPersistencia;
	
	/**
	 * Retorna um relatório com o resultado da validação quando foi encontrado
	 * uma ou mais advertências.
	 * @throws ExcecaoAcessoPersistencia 
	 */
	public abstract IRelatorio getRelatorioResultadoSomenteComAdvertencias() throws ExcecaoAcessoPersistencia;
	
	/**
	 * Retorna um relatório com o resultado da validação para gerar o arquivo de erros 
	 * em CSV.
	 * @throws ExcecaoAcessoPersistencia 
	 */
	public abstract IRelatorio getRelatorioResultadoParaGerarArquivoCSV() throws ExcecaoAcessoPersistencia;

	/**
	 * Sets the header subreport and the data source that feeds it; both are used together, and the
	 * header is included only when the report is non-null.
	 */
	public void setCabecalhoRelatorio(JasperReport cabecalhoRelatorio,
			JRDataSource cabecalhoDataSource);

	/**
	 * Sets the footer text for the reports built afterwards; null is allowed.
	 */
	public void setTextoRodape(String textoRodape);

}
