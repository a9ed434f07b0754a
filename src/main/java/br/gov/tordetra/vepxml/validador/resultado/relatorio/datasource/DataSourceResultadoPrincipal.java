/*
 * Provides a single row so a report is filled exactly once while taking no values from this
 * source: every field is null, and the paging setters do nothing. The DAO and message provider are
 * stored but never read.
 */
package br.gov.tordetra.vepxml.validador.resultado.relatorio.datasource;

import br.gov.tordetra.comum.relatorio.datasource.IDataSourceRelatorio;
import br.gov.tordetra.vepxml.nucleo.mensagem.IProvedorMensagensVep;
import br.gov.tordetra.vepxml.persistencia.dao.IInconsistenciaDAO;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class DataSourceResultadoPrincipal implements IDataSourceRelatorio {

	private IInconsistenciaDAO<Inconsistencia> dao;

	private IProvedorMensagensVep provedorMensagem;

	private boolean temProximo = true;

	public DataSourceResultadoPrincipal(IInconsistenciaDAO<Inconsistencia> dao,
			IProvedorMensagensVep provedorMensagem) {
		this.dao = dao;
		this.provedorMensagem = provedorMensagem;
	}

	public void habilitarPaginacao(boolean habilitar) {
	}

	public void setPaginaDaProximaRequisicao(long pagina) {
	}

	public Object getFieldValue(JRField field) throws JRException {
		return null;
	}

	/**
	 * temProximo never resets, so an instance yields true only on its first call.
	 */
	public boolean next() throws JRException {

		if(temProximo){
			temProximo = false;
			return true;
		}

		return false;
	}

}
