/*
 * Supplies warning summary rows by reusing the errors summary data source, changing the title, the
 * stored total and the query behind the page iterator. The constructor counts the warnings by
 * opening a one-row-per-page warnings iterator, reading its object total into qtdeErros and
 * closing it at once. A database failure during that count is rethrown as
 * ExcecaoAcessoPersistencia.
 */
package br.gov.tordetra.vepxml.validador.resultado.relatorio.datasource;

import br.gov.tordetra.bdembutido.conexao.excecao.ExcecaoBanco;
import br.gov.tordetra.vepxml.nucleo.mensagem.IProvedorMensagensVep;
import br.gov.tordetra.vepxml.persistencia.dao.IInconsistenciaDAO;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorPaginas;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.Rotulos;

public class DataSourceResultadoResumoAdvertencias extends DataSourceResultadoResumoErros {

	public DataSourceResultadoResumoAdvertencias(IInconsistenciaDAO<Inconsistencia> dao,
			IProvedorMensagensVep provedorMensagens) throws ExcecaoAcessoPersistencia {
		super(dao, provedorMensagens);
		try {
			TITULO = "Total de " + Rotulos.getRotuloAdvertencias();
			IIteradorPaginas<Inconsistencia> itAdv = this.dao.getAdvertencias(1L);
			try {
				this.qtdeErros = itAdv.getQuantidadeObjetos();
			} finally {
				itAdv.fecharIterador();
			}
		} catch (ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	/**
	 * Builds the warning-summary iterator once, with 25 rows per page when paging is enabled at
	 * that moment and 100 otherwise, and returns the same instance afterwards.
	 */
	@Override
	protected IIteradorPaginas getIteradorDePaginas() throws ExcecaoAcessoPersistencia {
		try {
			if (this.iteradorPaginas == null) {
				if (this.habilitarPaginacao) {
					this.iteradorPaginas = this.dao
							.getResumoDasAdvertencias(QUANTIDADE_ERROS_POR_PAGINA_GERAR_RELATORIO_PAGINADO);
				} else {
					this.iteradorPaginas = this.dao
							.getResumoDasAdvertencias(QUANTIDADE_ERROS_POR_PAGINA_GERAR_RELATORIO_COMPLETO);
				}
			}
			return this.iteradorPaginas;
		} catch (ExcecaoAcessoPersistencia e) {
			throw e;
		}
	}
}
