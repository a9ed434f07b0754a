/*
 * Reads and writes escrituracao records in the reg_<id> tables. Every SQL text lists columns in
 * the order built by colunas: ID, ID_PAI, LINHA, HASH, then one column per field in metadata
 * order, so field i is JDBC column i + 5. Writes store a hash computed from the record and the
 * database name. lerRegistro recomputes that hash on each read and rejects rows that differ. Bulk
 * loading uses LOAD DATA LOCAL INFILE, which the connection URL enables.
 */
package br.gov.tordetra.vepxml.persistenciabd.dao;

import java.nio.charset.Charset;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Campo;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoRegistroCorrompido;
import br.gov.tordetra.vepxml.persistencia.dao.registro.IRegistroDAO;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorRegistro;
import br.gov.tordetra.vepxml.persistenciabd.PersistenciaBD;
import br.gov.tordetra.vepxml.persistenciabd.iterador.IteradorRegistroBD;

/**
 * Registros nas tabelas reg_&lt;id&gt;: ID, ID_PAI, LINHA, HASH e um texto por campo. O HASH e o
 * do registro com o nome do banco como prefixo; a leitura o confere.
 */
public class RegistroDAO implements IRegistroDAO {
	private final PersistenciaBD persistencia;

	/** Conjunto de caracteres do MariaDB de cada codificacao Java dos arquivos de carga; sem ele, vale o do banco. */
	private static final Map<String, String> CONJUNTOS_CARACTERES = Map.of("UTF-8", "utf8mb4", "ISO-8859-1", "latin1",
			"windows-1252", "latin1", "US-ASCII", "ascii");

	public RegistroDAO(PersistenciaBD persistencia) {
		this.persistencia = persistencia;
	}

	/**
	 * Backticks let field ids that clash with SQL keywords serve as column names.
	 */
	private static String colunas(MetadadosRegistro metadados) {
		StringBuilder sb = new StringBuilder("ID, ID_PAI, LINHA, HASH");
		for (MetadadosCampo campo : metadados.getMetadadosCampos()) {
			sb.append(", `").append(campo.getId()).append('`');
		}
		return sb.toString();
	}

	@Override
	public void inserirEmLote(MetadadosRegistro metadadosRegistro, String caminhoArquivo, String codificacao,
			long ocorrencias) throws ExcecaoAcessoPersistencia {
		// Charset.forName(...).name() gives the canonical name, so an alias such as utf8 still
		// finds its entry; an unknown name throws before any SQL runs, and a charset missing from
		// the map leaves out CHARACTER SET. Fields split at | and lines at \n, so the first four
		// values fill ID, ID_PAI, LINHA and HASH.
		String conjunto = CONJUNTOS_CARACTERES.get(Charset.forName(codificacao).name());
		// LOAD DATA nao aceita o nome do arquivo como parametro.
		executar("LOAD DATA LOCAL INFILE '" + caminhoArquivo.replace("'", "''") + "' INTO TABLE reg_"
				+ metadadosRegistro.getId() + (conjunto == null ? "" : " CHARACTER SET " + conjunto)
				+ " FIELDS TERMINATED BY '|' LINES TERMINATED BY '\\n' (" + colunas(metadadosRegistro) + ")");
	}

	@Override
	public String getNullInsercaoEmLote() {
		// With the default escape character, LOAD DATA reads \N as SQL NULL, so load files use
		// this text for null fields.
		return "\\N";
	}

	@Override
	public String getNomeBanco() {
		return persistencia.getNomeBanco();
	}

	@Override
	public IIteradorRegistro selecionarRegistrosFilhos(MetadadosRegistro metadadosRegistro, long idPai,
			List<String> parametros) throws ExcecaoAcessoPersistencia {
		try {
			// The statement is not closed here; IteradorRegistroBD receives it and releases it
			// through fechar.
			PreparedStatement ps = persistencia.getConexao().prepareStatement("SELECT " + colunas(metadadosRegistro)
					+ " FROM reg_" + metadadosRegistro.getId() + " WHERE ID_PAI = ? ORDER BY ID");
			ps.setLong(1, idPai);
			return new IteradorRegistroBD(this, metadadosRegistro, ps);
		} catch (SQLException e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	@Override
	public Registro selecionarPrimeiroRegistro(MetadadosRegistro metadadosRegistro, List<String> parametros)
			throws ExcecaoAcessoPersistencia, ExcecaoRegistroCorrompido {
		try {
			// ORDER BY ID with LIMIT 1 picks the row with the lowest ID.
			PreparedStatement ps = persistencia.getConexao().prepareStatement("SELECT " + colunas(metadadosRegistro)
					+ " FROM reg_" + metadadosRegistro.getId() + " ORDER BY ID LIMIT 1");
			IIteradorRegistro iterador = new IteradorRegistroBD(this, metadadosRegistro, ps);
			try {
				// An empty table yields null.
				return iterador.hasNext() ? iterador.proximo() : null;
			} finally {
				// fechar runs even when proximo throws ExcecaoRegistroCorrompido.
				iterador.fechar();
			}
		} catch (SQLException e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	/**
	 * Monta o registro da linha corrente, devolvendo aos campos a forma do arquivo (data ddMMyyyy,
	 * virgula decimal, vazio no lugar de nulo), e confere o hash gravado.
	 */
	public Registro lerRegistro(MetadadosRegistro metadados, ResultSet rs)
			throws SQLException, ExcecaoRegistroCorrompido {
		Registro registro = new Registro(rs.getLong("ID_PAI"), metadados);
		registro.setId(rs.getLong("ID"));
		registro.setNumeroLinhaArquivo(rs.getLong("LINHA"));
		registro.setRegistroDoSistema(false);
		for (int i = 0; i < metadados.getMetadadosCampos().size(); i++) {
			MetadadosCampo metadadosCampo = metadados.getMetadadosCampos().get(i);
			String valor = rs.getString(i + 5);
			// A NULL column becomes empty text, as an empty field would appear in the file.
			if (valor == null) {
				valor = "";
			} else if (!metadadosCampo.isDefinicaoExterna() && metadadosCampo.getCasasDecimais() > 0) {
				// Decimal fields get back the comma separator, e.g. 12.50 becomes 12,50.
				valor = valor.replace('.', ',');
			} else if (!metadadosCampo.isDefinicaoExterna() && metadadosCampo.getTipo() == EnumTipoCampo.DATA
					&& valor.matches("\\d{4}-\\d{2}-\\d{2}")) {
				// Only text shaped yyyy-MM-dd is rewritten into ddMMyyyy by reordering its parts;
				// other date text is left as stored.
				valor = valor.substring(8) + valor.substring(5, 7) + valor.substring(0, 4);
			}
			registro.getCampos().set(i, new Campo(metadadosCampo, valor));
		}
		// The hash is recomputed from the rebuilt file-form values and the database name, so a row
		// whose stored values no longer produce the stored hash fails here.
		if (registro.obterHashCalculado(getNomeBanco()) != rs.getLong("HASH")) {
			throw new ExcecaoRegistroCorrompido("Registro " + metadados.getId() + " de ID " + registro.getId()
					+ " alterado fora do programa.");
		}
		return registro;
	}

	@Override
	public void inserir(Registro registro) throws ExcecaoAcessoPersistencia {
		MetadadosRegistro metadados = registro.getMetadadosRegistro();
		// Four placeholders for ID, ID_PAI, LINHA and HASH, then one per field, matching the
		// column list.
		StringBuilder marcas = new StringBuilder("?, ?, ?, ?");
		for (int i = 0; i < metadados.getMetadadosCampos().size(); i++) {
			marcas.append(", ?");
		}
		gravar("INSERT INTO reg_" + metadados.getId() + " (" + colunas(metadados) + ") VALUES (" + marcas + ")",
				registro, 5, 1);
	}

	@Override
	public void atualizar(Registro registro) throws ExcecaoAcessoPersistencia {
		MetadadosRegistro metadados = registro.getMetadadosRegistro();
		StringBuilder sql = new StringBuilder("UPDATE reg_" + metadados.getId() + " SET ");
		for (MetadadosCampo campo : metadados.getMetadadosCampos()) {
			sql.append('`').append(campo.getId()).append("` = ?, ");
		}
		// Field placeholders come first, then the four id columns, then the WHERE pair; e.g. with
		// 3 fields the ids take positions 4 to 7 and the WHERE takes 8 and 9.
		sql.append("ID = ?, ID_PAI = ?, LINHA = ?, HASH = ? WHERE ID = ? AND ID_PAI = ?");
		gravar(sql.toString(), registro, 1, metadados.getMetadadosCampos().size() + 1);
	}

	private void gravar(String sql, Registro registro, int indiceCampos, int indiceIds)
			throws ExcecaoAcessoPersistencia {
		try (PreparedStatement ps = persistencia.getConexao().prepareStatement(sql)) {
			// Binding is by position, so INSERT and UPDATE share this code and differ only in
			// their starting indexes.
			ps.setLong(indiceIds, registro.getId());
			ps.setLong(indiceIds + 1, registro.getIdPai());
			ps.setLong(indiceIds + 2, registro.getNumeroLinhaArquivo());
			// The same hash input that lerRegistro later checks is stored here.
			ps.setLong(indiceIds + 3, registro.obterHashCalculado(getNomeBanco()));
			List<MetadadosCampo> campos = registro.getMetadadosRegistro().getMetadadosCampos();
			for (int i = 0; i < campos.size(); i++) {
				// Values are looked up by field id; a field the record does not return is written
				// as NULL.
				Campo campo = registro.getCampo(campos.get(i).getId());
				ps.setString(indiceCampos + i, campo == null ? null : campo.getValor());
			}
			// indiceCampos of 1 marks the UPDATE call, the only one with a WHERE ID = ? AND ID_PAI
			// = ? pair to bind.
			if (indiceCampos == 1) {
				ps.setLong(indiceIds + 4, registro.getId());
				ps.setLong(indiceIds + 5, registro.getIdPai());
			}
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	@Override
	public void removerTodos(MetadadosRegistro metadadosRegistro) throws ExcecaoAcessoPersistencia {
		// Empties the record's table; the table and its index stay.
		executar("DELETE FROM reg_" + metadadosRegistro.getId());
	}

	private void executar(String sql) throws ExcecaoAcessoPersistencia {
		try (Statement st = persistencia.getConexao().createStatement()) {
			st.execute(sql);
		} catch (SQLException e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}
}
