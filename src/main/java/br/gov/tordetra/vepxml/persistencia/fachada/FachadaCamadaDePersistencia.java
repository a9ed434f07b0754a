/*
 * Opens the database for one escrituracao. The persistence name becomes a database name, then the
 * database and one table per layout record are created when missing. An optional SQL script runs
 * next, and the open connection is wrapped in PersistenciaBD. One shared instance serves every
 * caller and keeps no state.
 */
package br.gov.tordetra.vepxml.persistencia.fachada;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.configuracao.ConfiguracaoConexaoPersistencia;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistenciabd.PersistenciaBD;

/**
 * Abre o banco de uma escrituracao: um banco MariaDB por nome de persistencia, com uma tabela
 * reg_&lt;id&gt; por registro do leiaute.
 */
public class FachadaCamadaDePersistencia {
	private static final FachadaCamadaDePersistencia SINGLETON = new FachadaCamadaDePersistencia();

	public static FachadaCamadaDePersistencia getSingleton() {
		return SINGLETON;
	}

	public IPersistencia abrirPersistencia(String nomePersistencia, DescritorEscrituracao descritor,
			ConfiguracaoConexaoPersistencia configuracao) throws ExcecaoAcessoPersistencia {
		return abrirPersistencia(nomePersistencia, descritor, null, configuracao);
	}

	/**
	 * @param arquivoSQL script executado depois de criadas as tabelas; pode ser nulo.
	 */
	public IPersistencia abrirPersistencia(String nomePersistencia, DescritorEscrituracao descritor,
			String arquivoSQL, ConfiguracaoConexaoPersistencia configuracao) throws ExcecaoAcessoPersistencia {
		// Lowercases the name and replaces every character outside a-z, 0-9 and underscore, so
		// "Escrit-2020" becomes vep_escrit_2020; different names can map to the same database.
		String nomeBanco = "vep_" + nomePersistencia.toLowerCase().replaceAll("[^a-z0-9_]", "_");
		try {
			Connection conexao = DriverManager.getConnection(configuracao.getUrl(), configuracao.getUsuario(),
					configuracao.getSenha());
			try (Statement st = conexao.createStatement()) {
				st.execute("CREATE DATABASE IF NOT EXISTS `" + nomeBanco + "`");
				// Selecting the catalog sends the unqualified reg_ table names below, and every
				// later statement on this connection, to this database.
				conexao.setCatalog(nomeBanco);
				for (String idRegistro : descritor.getListaIdRegistros()) {
					StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS reg_").append(idRegistro)
							.append(" (ID BIGINT, ID_PAI BIGINT, LINHA BIGINT, HASH BIGINT");
					for (MetadadosCampo campo : descritor.getMetadadosRegistro(idRegistro).getMetadadosCampos()) {
						sql.append(", `").append(campo.getId()).append("` TEXT");
					}
					// Each table gets the four fixed BIGINT columns plus one TEXT column per
					// field, indexed on (ID_PAI, ID) to serve child lookups ordered by ID.
					st.execute(sql.append(", INDEX (ID_PAI, ID))").toString());
				}
				if (arquivoSQL != null) {
					// The script is split at each semicolon, and blank pieces, such as the text
					// after the final one, are skipped.
					for (String comando : Files.readString(Path.of(arquivoSQL)).split(";")) {
						if (!comando.isBlank()) {
							st.execute(comando);
						}
					}
				}
			}
			// The connection stays open and passes to PersistenciaBD, which closes it in
			// fecharPersistencia.
			return new PersistenciaBD(conexao, nomeBanco, descritor, configuracao);
		} catch (Exception e) {
			throw new ExcecaoAcessoPersistencia("Erro ao abrir o banco " + nomeBanco + ".", e);
		}
	}
}
