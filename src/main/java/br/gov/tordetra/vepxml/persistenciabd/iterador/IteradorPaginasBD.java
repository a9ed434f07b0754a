/*
 * Reads one SQL query page by page. irParaPagina adds LIMIT and OFFSET placeholders to the query
 * and runs it on a connection from abrirNovaConexao. getQuantidadeObjetos wraps the same query in
 * a COUNT(*) subquery and runs it on getConexao. Both go through preparar first, so the caller's
 * string parameters always take the lowest placeholder numbers and the page placeholders come
 * after them.
 */
package br.gov.tordetra.vepxml.persistenciabd.iterador;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorPaginas;
import br.gov.tordetra.vepxml.persistenciabd.PersistenciaBD;

/**
 * Paginas de uma consulta, cada uma lida em conexao propria com LIMIT/OFFSET.
 */
public class IteradorPaginasBD<T> implements IIteradorPaginas<T> {
	private final PersistenciaBD persistencia;
	private final String sql;
	private final long tamanhoPagina;
	private final String[] parametros;

	public IteradorPaginasBD(PersistenciaBD persistencia, String sql, long tamanhoPagina, String... parametros) {
		this.persistencia = persistencia;
		this.sql = sql;
		this.tamanhoPagina = tamanhoPagina;
		this.parametros = parametros;
	}

	/**
	 * Binds each stored parameter as a string to placeholders 1 to n in order. The query must have
	 * exactly that many placeholders before any that this class appends.
	 */
	private PreparedStatement preparar(Connection conexao, String consulta) throws SQLException {
		PreparedStatement ps = conexao.prepareStatement(consulta);
		for (int i = 0; i < parametros.length; i++) {
			ps.setString(i + 1, parametros[i]);
		}
		return ps;
	}

	@Override
	public ResultSet irParaPagina(long pagina) throws ExcecaoAcessoPersistencia {
		try {
			PreparedStatement ps = preparar(persistencia.abrirNovaConexao(), sql + " LIMIT ? OFFSET ?");
			ps.setLong(parametros.length + 1, tamanhoPagina);
			// The offset is the page index times the page size, so pages count from zero. For
			// example, with size 1000, page 2 skips the first 2000 rows and returns rows 2001 to
			// 3000.
			ps.setLong(parametros.length + 2, pagina * tamanhoPagina);
			return ps.executeQuery();
		} catch (SQLException e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	@Override
	public long getQuantidadeObjetos() throws ExcecaoAcessoPersistencia {
		// The caller's query becomes a derived table aliased t, so the count covers the same rows
		// the pages cover without LIMIT. The try-with-resources closes both the statement and the
		// result set.
		try (PreparedStatement ps = preparar(persistencia.getConexao(), "SELECT COUNT(*) FROM (" + sql + ") t");
				ResultSet rs = ps.executeQuery()) {
			// COUNT(*) without GROUP BY yields exactly one row, so the result of next() is not
			// checked before reading column 1.
			rs.next();
			return rs.getLong(1);
		} catch (SQLException e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	/** As paginas ja fecham suas conexoes; nada fica aberto aqui. */
	@Override
	public void fecharIterador() {
	}
}
