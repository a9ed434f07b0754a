/*
 * Implements IPersistencia over one JDBC connection already pointed at the escrituracao's
 * database. It holds that connection together with the database name, the layout descriptor and
 * the connection settings. Each DAO it hands out receives this object and runs its statements on
 * the shared connection. abrirNovaConexao opens extra connections with the same settings. Closing
 * the persistence closes the shared connection, after which those DAOs can no longer run
 * statements.
 */
package br.gov.tordetra.vepxml.persistenciabd;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import br.gov.tordetra.bdembutido.conexao.excecao.ExcecaoBanco;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.configuracao.ConfiguracaoConexaoPersistencia;
import br.gov.tordetra.vepxml.persistencia.dao.IInconsistenciaDAO;
import br.gov.tordetra.vepxml.persistencia.dao.InterfaceDAO;
import br.gov.tordetra.vepxml.persistencia.dao.registro.IRegistroDAO;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistenciabd.dao.DAOAnotado;
import br.gov.tordetra.vepxml.persistenciabd.dao.InconsistenciaDAO;
import br.gov.tordetra.vepxml.persistenciabd.dao.MetaInfDAO;
import br.gov.tordetra.vepxml.persistenciabd.dao.RegistroDAO;
import br.gov.tordetra.vepxml.persistenciabd.entidade.MetaInf;

/**
 * Persistencia de uma escrituracao sobre uma conexao MariaDB.
 */
public class PersistenciaBD implements IPersistencia {
	private final Connection conexao;
	private final String nomeBanco;
	private final DescritorEscrituracao descritor;
	/**
	 * Kept only so abrirNovaConexao can reach the same server with the same credentials.
	 */
	private final ConfiguracaoConexaoPersistencia configuracao;

	public PersistenciaBD(Connection conexao, String nomeBanco, DescritorEscrituracao descritor,
			ConfiguracaoConexaoPersistencia configuracao) {
		this.conexao = conexao;
		this.nomeBanco = nomeBanco;
		this.descritor = descritor;
		this.configuracao = configuracao;
	}

	public Connection getConexao() {
		return conexao;
	}

	public String getNomeBanco() {
		return nomeBanco;
	}

	public DescritorEscrituracao getDescritor() {
		return descritor;
	}

	/** Conexao nova no mesmo banco, para quem a fecha sozinho (paginas de relatorio). */
	public Connection abrirNovaConexao() throws SQLException {
		// The URL names no database, so a fresh connection has none selected; the catalog is set
		// before the connection is returned.
		Connection nova = DriverManager.getConnection(configuracao.getUrl(), configuracao.getUsuario(),
				configuracao.getSenha());
		nova.setCatalog(nomeBanco);
		return nova;
	}

	@Override
	public IRegistroDAO getRegistroDAO() {
		// A new RegistroDAO is built on each call; it holds no state besides this persistence.
		return new RegistroDAO(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> InterfaceDAO<T> getDao(Class<T> classe) {
		// MetaInf has its own DAO because its rows are counted from the reg_ tables rather than
		// stored in a table of their own.
		if (classe == MetaInf.class) {
			return (InterfaceDAO<T>) new MetaInfDAO(this);
		}
		try {
			// DAOAnotado creates the entity's table in its constructor, so this call may run DDL.
			// Its checked failure is rethrown as ExcecaoBanco because the interface method
			// declares no checked exception.
			return new DAOAnotado<T>(this, classe);
		} catch (ExcecaoAcessoPersistencia e) {
			throw new ExcecaoBanco("Erro ao criar a tabela de " + classe.getSimpleName() + ".", e);
		}
	}

	@Override
	public <T> IInconsistenciaDAO<T> getInconsistenciaDAO(Class<T> classe) {
		try {
			// Same table creation and rethrow as in getDao.
			return new InconsistenciaDAO<T>(this, classe);
		} catch (ExcecaoAcessoPersistencia e) {
			throw new ExcecaoBanco("Erro ao criar a tabela de " + classe.getSimpleName() + ".", e);
		}
	}

	@Override
	public void executarComandoSql(String sql) throws ExcecaoAcessoPersistencia {
		try (Statement st = conexao.createStatement()) {
			st.execute(sql);
		} catch (SQLException e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	@Override
	public void fecharPersistencia() throws ExcecaoAcessoPersistencia {
		try {
			conexao.close();
		} catch (SQLException e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}
}
