/*
 * Walks the rows of an already prepared statement and turns each one into a Registro. The
 * constructor runs the query at once. hasNext advances the cursor a single time and caches the
 * answer. proximo hands the current row to RegistroDAO.lerRegistro with the stored metadata.
 * fechar closes the statement, and under JDBC that also closes its ResultSet.
 */
package br.gov.tordetra.vepxml.persistenciabd.iterador;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoRegistroCorrompido;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorRegistro;
import br.gov.tordetra.vepxml.persistenciabd.dao.RegistroDAO;

/**
 * Registros de uma consulta a uma tabela reg_&lt;id&gt;, na ordem dela.
 */
public class IteradorRegistroBD implements IIteradorRegistro {
	private final RegistroDAO dao;
	private final MetadadosRegistro metadados;
	private final PreparedStatement consulta;
	private final ResultSet rs;
	/**
	 * Null means the cursor has not moved since the last record was handed out. True or false is
	 * the result of that one move.
	 */
	private Boolean temProximo;

	public IteradorRegistroBD(RegistroDAO dao, MetadadosRegistro metadados, PreparedStatement consulta)
			throws SQLException {
		this.dao = dao;
		this.metadados = metadados;
		this.consulta = consulta;
		// The query runs here, so a failure surfaces as a plain SQLException from the constructor,
		// not as ExcecaoAcessoPersistencia.
		this.rs = consulta.executeQuery();
	}

	@Override
	public boolean hasNext() throws ExcecaoAcessoPersistencia {
		try {
			// Caching keeps repeated hasNext calls from skipping rows, since every rs.next() moves
			// the cursor forward.
			if (temProximo == null) {
				temProximo = rs.next();
			}
			return temProximo;
		} catch (SQLException e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	@Override
	public Registro proximo() throws ExcecaoAcessoPersistencia, ExcecaoRegistroCorrompido {
		if (!hasNext()) {
			return null;
		}
		// Resetting the cache before reading makes the next hasNext advance again. Once rows run
		// out, proximo returns null instead of throwing.
		temProximo = null;
		try {
			return dao.lerRegistro(metadados, rs);
		} catch (SQLException e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	@Override
	public void fechar() throws ExcecaoAcessoPersistencia {
		try {
			consulta.close();
		} catch (SQLException e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}
}
