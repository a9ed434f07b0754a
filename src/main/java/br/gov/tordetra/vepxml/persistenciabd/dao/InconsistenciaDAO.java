/*
 * Adds inconsistency queries to the annotated DAO of an entity whose table has TIPO, ID and
 * ID_MENSAGEM columns. Each query is handed to IteradorPaginasBD together with the page size and
 * its bind values.
 */
package br.gov.tordetra.vepxml.persistenciabd.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import br.gov.tordetra.vepxml.persistencia.dao.IInconsistenciaDAO;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorPaginas;
import br.gov.tordetra.vepxml.persistenciabd.PersistenciaBD;
import br.gov.tordetra.vepxml.persistenciabd.iterador.IteradorPaginasBD;

/**
 * Consultas das inconsistencias; TIPO 'E' e erro, 'A' advertencia.
 */
public class InconsistenciaDAO<T> extends DAOAnotado<T> implements IInconsistenciaDAO<T> {

	public InconsistenciaDAO(PersistenciaBD persistencia, Class<T> classe) throws ExcecaoAcessoPersistencia {
		super(persistencia, classe);
	}

	private IIteradorPaginas<T> consultar(String sql, long tamanhoPagina, String... parametros) {
		return new IteradorPaginasBD<T>(persistencia, sql, tamanhoPagina, parametros);
	}

	private String resumo() {
		// Counts rows per ID_MENSAGEM for one TIPO, ordered by message id; the single placeholder
		// takes 'E' or 'A'.
		return "SELECT ID_MENSAGEM, COUNT(*) AS OCORRENCIA FROM " + tabela
				+ " WHERE TIPO = ? GROUP BY ID_MENSAGEM ORDER BY ID_MENSAGEM";
	}

	@Override
	public IIteradorPaginas<T> getErros(long tamanhoPagina) {
		return consultar("SELECT * FROM " + tabela + " WHERE TIPO = ? ORDER BY ID", tamanhoPagina, "E");
	}

	@Override
	public IIteradorPaginas<T> getAdvertencias(long tamanhoPagina) {
		return consultar("SELECT * FROM " + tabela + " WHERE TIPO = ? ORDER BY ID", tamanhoPagina, "A");
	}

	@Override
	public IIteradorPaginas<T> getErroseAdvertencias(long tamanhoPagina) {
		// No filter and no bind values, so both types come back together in ID order.
		return consultar("SELECT * FROM " + tabela + " ORDER BY ID", tamanhoPagina);
	}

	@Override
	public IIteradorPaginas<T> getResumoDosErros(long tamanhoPagina) {
		return consultar(resumo(), tamanhoPagina, "E");
	}

	@Override
	public IIteradorPaginas<T> getResumoDasAdvertencias(long tamanhoPagina) {
		return consultar(resumo(), tamanhoPagina, "A");
	}

	@Override
	public int getResultadoValidacao() throws ExcecaoAcessoPersistencia {
		// Summing a comparison counts matching rows, because MariaDB yields 1 for true and 0 for
		// false; on an empty table SUM is NULL, which getLong reads as 0.
		String sql = "SELECT SUM(TIPO = ?), SUM(TIPO = ?) FROM " + tabela;
		try (PreparedStatement ps = persistencia.getConexao().prepareStatement(sql)) {
			ps.setString(1, "E");
			ps.setString(2, "A");
			try (ResultSet rs = ps.executeQuery()) {
				// An aggregate without GROUP BY returns exactly one row, so the result of next()
				// is not checked.
				rs.next();
				boolean erros = rs.getLong(1) > 0;
				boolean advertencias = rs.getLong(2) > 0;
				// E.g. 3 errors and 0 warnings make erros true and advertencias false, giving 2.
				return erros ? (advertencias ? 1 : 2) : (advertencias ? 3 : 4);
			}
		} catch (SQLException e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}
}
