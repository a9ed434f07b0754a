/*
 * Maps an annotated class to a table by reflection. The constructor walks the class and its
 * superclasses, collects each field for which a Campo annotation is found, creates the table if it
 * is missing and builds the INSERT text. atributos and colunas stay index-aligned, and inserir and
 * selecionarTodos both depend on that order. Enum fields marked EnumPersistente are stored as the
 * value of the enum's Campo field and mapped back by comparing that value with each constant.
 */
package br.gov.tordetra.vepxml.persistenciabd.dao;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import br.gov.tordetra.bdembutido.querydinamica.annotations.Campo;
import br.gov.tordetra.bdembutido.querydinamica.annotations.EnumPersistente;
import br.gov.tordetra.bdembutido.querydinamica.annotations.Id;
import br.gov.tordetra.bdembutido.querydinamica.annotations.Tabela;
import br.gov.tordetra.vepxml.persistencia.dao.InterfaceDAO;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistenciabd.PersistenciaBD;

/**
 * DAO de uma entidade anotada com @Tabela/@Campo; cria a tabela quando ela falta. Um atributo
 * @EnumPersistente e gravado pelo atributo @Campo do proprio enum.
 */
public class DAOAnotado<T> implements InterfaceDAO<T> {
	protected final PersistenciaBD persistencia;
	protected final Class<T> classe;
	protected final String tabela;
	private final List<Field> atributos = new ArrayList<Field>();
	private final List<String> colunas = new ArrayList<String>();
	private final String sqlInsercao;

	public DAOAnotado(PersistenciaBD persistencia, Class<T> classe) throws ExcecaoAcessoPersistencia {
		this.persistencia = persistencia;
		this.classe = classe;
		// getAnnotation gives null when Tabela is absent, so a class without it fails here with a
		// NullPointerException.
		this.tabela = classe.getAnnotation(Tabela.class).nome();
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tabela + " (");
		// The subclass's own fields come first, then each superclass's, which fixes the column
		// order of both CREATE TABLE and INSERT.
		for (Class<?> c = classe; c != null; c = c.getSuperclass()) {
			for (Field atributo : c.getDeclaredFields()) {
				Campo campo = getCampo(atributo);
				if (campo != null) {
					atributo.setAccessible(true);
					atributos.add(atributo);
					colunas.add(campo.nome());
					// A comma goes before every column but the first; a field with Id adds PRIMARY
					// KEY, and AUTO_INCREMENT when requested.
					sql.append(atributos.size() > 1 ? ", " : "").append(campo.nome()).append(' ')
							.append(campo.tipo().getTipoSql());
					Id id = atributo.getAnnotation(Id.class);
					if (id != null) {
						sql.append(id.auto_increment() ? " AUTO_INCREMENT" : "").append(" PRIMARY KEY");
					}
				}
			}
		}
		executar(sql.append(")").toString());
		// One placeholder per column, e.g. three columns give VALUES (?, ?, ?).
		sqlInsercao = "INSERT INTO " + tabela + " (" + String.join(", ", colunas) + ") VALUES ("
				+ String.join(", ", Collections.nCopies(colunas.size(), "?")) + ")";
	}

	private static Campo getCampo(Field atributo) {
		if (atributo.isAnnotationPresent(EnumPersistente.class)) {
			// For an enum field, Campo is read from the enum's own annotated field; if the enum
			// has none, the field is not mapped.
			atributo = getAtributoDoEnum(atributo.getType());
		}
		return atributo == null ? null : atributo.getAnnotation(Campo.class);
	}

	private static Field getAtributoDoEnum(Class<?> tipoEnum) {
		// Only the first declared field carrying Campo is used.
		for (Field atributo : tipoEnum.getDeclaredFields()) {
			if (atributo.isAnnotationPresent(Campo.class)) {
				atributo.setAccessible(true);
				return atributo;
			}
		}
		return null;
	}

	protected void executar(String sql) throws ExcecaoAcessoPersistencia {
		try (Statement st = persistencia.getConexao().createStatement()) {
			st.execute(sql);
		} catch (SQLException e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	@Override
	public void inserir(T objeto) throws ExcecaoAcessoPersistencia {
		try (PreparedStatement ps = persistencia.getConexao().prepareStatement(sqlInsercao)) {
			for (int i = 0; i < atributos.size(); i++) {
				Field atributo = atributos.get(i);
				// A null enum stays null; otherwise the constant is replaced by its Campo field's
				// value, so the column holds that value, not the constant's name.
				Object valor = atributo.get(objeto);
				if (valor != null && atributo.isAnnotationPresent(EnumPersistente.class)) {
					valor = getAtributoDoEnum(atributo.getType()).get(valor);
				}
				ps.setObject(i + 1, valor);
			}
			ps.executeUpdate();
		} catch (SQLException | IllegalAccessException e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	@Override
	public List<T> selecionarTodos() throws ExcecaoAcessoPersistencia {
		List<T> lista = new ArrayList<T>();
		try (Statement st = persistencia.getConexao().createStatement();
				ResultSet rs = st.executeQuery("SELECT * FROM " + tabela)) {
			while (rs.next()) {
				// The class needs a no-argument constructor; reflection failures are wrapped in
				// the same exception as SQL errors.
				T objeto = classe.getDeclaredConstructor().newInstance();
				for (int i = 0; i < atributos.size(); i++) {
					Field atributo = atributos.get(i);
					// Columns are read by name in atributos order, so the column order of SELECT *
					// does not matter.
					Object valor = rs.getObject(colunas.get(i));
					if (valor != null && atributo.isAnnotationPresent(EnumPersistente.class)) {
						Field doEnum = getAtributoDoEnum(atributo.getType());
						Object constante = null;
						// Every constant is checked, and the last one whose Campo value equals the
						// column value is kept; with no match the field is set to null.
						for (Object c : atributo.getType().getEnumConstants()) {
							constante = valor.equals(doEnum.get(c)) ? c : constante;
						}
						valor = constante;
					}
					atributo.set(objeto, valor);
				}
				lista.add(objeto);
			}
		} catch (SQLException | ReflectiveOperationException e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
		return lista;
	}

	@Override
	public void removerTodos() throws ExcecaoAcessoPersistencia {
		// Deletes the rows only; the table itself stays.
		executar("DELETE FROM " + tabela);
	}
}
