/*
 * Minimal table access for one entity type: read every row, insert one object, delete all rows,
 * with failures raised as ExcecaoAcessoPersistencia.
 */
package br.gov.tordetra.vepxml.persistencia.dao;

import java.util.List;

import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;

/**
 * Acesso a tabela de uma entidade.
 */
public interface InterfaceDAO<T> {

	List<T> selecionarTodos() throws ExcecaoAcessoPersistencia;

	void inserir(T objeto) throws ExcecaoAcessoPersistencia;

	void removerTodos() throws ExcecaoAcessoPersistencia;
}
