// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.bdembutido.gerente.sessao;

import java.sql.Connection;
import java.sql.SQLException;

/** Wraps a connection so that its holder can give it back. */
public class ConnectionDelegator {
	private final Connection conexao;

	public ConnectionDelegator(Connection conexao) {
		this.conexao = conexao;
	}

	public void close() throws SQLException {
		conexao.close();
	}
}
