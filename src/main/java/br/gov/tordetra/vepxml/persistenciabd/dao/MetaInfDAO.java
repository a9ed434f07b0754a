/*
 * Builds MetaInf entries by counting the rows of each reg_ table named in the descriptor, in the
 * descriptor's order, over the shared connection. It stores nothing, so insertion and removal
 * throw UnsupportedOperationException.
 */
package br.gov.tordetra.vepxml.persistenciabd.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import br.gov.tordetra.vepxml.persistencia.dao.InterfaceDAO;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistenciabd.PersistenciaBD;
import br.gov.tordetra.vepxml.persistenciabd.entidade.MetaInf;

/**
 * Quantidade de linhas de cada tabela de registros; so leitura.
 */
public class MetaInfDAO implements InterfaceDAO<MetaInf> {
	private final PersistenciaBD persistencia;

	public MetaInfDAO(PersistenciaBD persistencia) {
		this.persistencia = persistencia;
	}

	@Override
	public List<MetaInf> selecionarTodos() throws ExcecaoAcessoPersistencia {
		List<MetaInf> lista = new ArrayList<MetaInf>();
		// One Statement serves every count; each ResultSet is closed before the next query runs on
		// it.
		try (Statement st = persistencia.getConexao().createStatement()) {
			for (String idRegistro : persistencia.getDescritor().getListaIdRegistros()) {
				try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM reg_" + idRegistro)) {
					// COUNT(*) always returns one row, giving 0 for an empty table.
					rs.next();
					lista.add(new MetaInf("reg_" + idRegistro, rs.getLong(1)));
				}
			}
		} catch (SQLException e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
		return lista;
	}

	@Override
	public void inserir(MetaInf objeto) {
		throw new UnsupportedOperationException("MetaInf e calculado das tabelas.");
	}

	@Override
	public void removerTodos() {
		throw new UnsupportedOperationException("MetaInf e calculado das tabelas.");
	}
}
