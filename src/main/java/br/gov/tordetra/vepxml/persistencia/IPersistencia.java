/*
 * Defines the operations on one open escrituracao database: DAO lookups for records, annotated
 * entities and inconsistencies, raw SQL execution, and closing.
 */
package br.gov.tordetra.vepxml.persistencia;

import br.gov.tordetra.vepxml.persistencia.dao.IInconsistenciaDAO;
import br.gov.tordetra.vepxml.persistencia.dao.InterfaceDAO;
import br.gov.tordetra.vepxml.persistencia.dao.registro.IRegistroDAO;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;

/**
 * Uma conexao aberta com o banco de uma escrituracao.
 */
public interface IPersistencia {

	IRegistroDAO getRegistroDAO();

	<T> InterfaceDAO<T> getDao(Class<T> classe);

	<T> IInconsistenciaDAO<T> getInconsistenciaDAO(Class<T> classe);

	void executarComandoSql(String sql) throws ExcecaoAcessoPersistencia;

	/**
	 * In PersistenciaBD the DAOs share this connection, so none can run statements after it is
	 * closed.
	 */
	void fecharPersistencia() throws ExcecaoAcessoPersistencia;
}
