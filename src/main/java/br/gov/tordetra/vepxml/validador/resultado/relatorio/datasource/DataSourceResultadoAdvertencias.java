/*
 * Supplies warning rows to a JasperReports report by reusing the paging, field mapping and cursor
 * handling inherited from DataSourceResultadoErros. Only the uppercase title and the DAO query
 * behind the page iterator change.
 */
package br.gov.tordetra.vepxml.validador.resultado.relatorio.datasource;

import br.gov.tordetra.vepxml.nucleo.mensagem.IProvedorMensagensVep;
import br.gov.tordetra.vepxml.persistencia.dao.IInconsistenciaDAO;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorPaginas;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.Rotulos;

public class DataSourceResultadoAdvertencias extends DataSourceResultadoErros {

	public DataSourceResultadoAdvertencias(IInconsistenciaDAO<Inconsistencia> dao, IProvedorMensagensVep provedorMensagem) {
		super(dao, provedorMensagem);
		this.titulo = Rotulos.getRotuloAdvertencias().toUpperCase();
	}

	/**
	 * Builds the iterator once, from the warnings query, and returns the same instance afterwards.
	 * habilitarPaginacao must therefore be set before the first next() to get 15 rather than 100
	 * rows per page.
	 */
	@Override
	protected IIteradorPaginas getIteradorDePaginas() throws ExcecaoAcessoPersistencia {
		try{
			if(iteradorPaginas == null){
				if(habilitarPaginacao){
					iteradorPaginas = dao.getAdvertencias(QUANTIDADE_ERROS_POR_PAGINA_GERAR_RELATORIO_PAGINADO);
				}else{
					iteradorPaginas = dao.getAdvertencias(QUANTIDADE_ERROS_POR_PAGINA_GERAR_RELATORIO_COMPLETO);
				}
			}
			return iteradorPaginas;
		}catch(ExcecaoAcessoPersistencia e){
			throw e;
		}
	}

}
