/*
 * Adds paged queries over stored inconsistencies to plain entity access, plus a single code that
 * sums up the whole validation outcome.
 */
package br.gov.tordetra.vepxml.persistencia.dao;

import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorPaginas;

/**
 * Consultas paginadas das inconsistencias gravadas.
 */
public interface IInconsistenciaDAO<T> extends InterfaceDAO<T> {

	/**
	 * Each query comes back as a page iterator of the given page size, not as a list.
	 */
	IIteradorPaginas<T> getErros(long tamanhoPagina) throws ExcecaoAcessoPersistencia;

	IIteradorPaginas<T> getAdvertencias(long tamanhoPagina) throws ExcecaoAcessoPersistencia;

	IIteradorPaginas<T> getErroseAdvertencias(long tamanhoPagina) throws ExcecaoAcessoPersistencia;

	/**
	 * The summary queries count occurrences per message instead of listing each inconsistency.
	 */
	IIteradorPaginas<T> getResumoDosErros(long tamanhoPagina) throws ExcecaoAcessoPersistencia;

	IIteradorPaginas<T> getResumoDasAdvertencias(long tamanhoPagina) throws ExcecaoAcessoPersistencia;

	/**
	 * 1 erros e advertencias, 2 so erros, 3 so advertencias, 4 nenhuma inconsistencia.
	 */
	int getResultadoValidacao() throws ExcecaoAcessoPersistencia;
}
