package br.gov.tordetra.vepxml.persistencia.iterador;

import java.sql.ResultSet;

import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;

/**
 * Resultado de uma consulta dividido em paginas, a primeira de numero 0. Cada pagina vem em
 * conexao propria, fechada por quem a le.
 */
public interface IIteradorPaginas<T> {

	ResultSet irParaPagina(long pagina) throws ExcecaoAcessoPersistencia;

	long getQuantidadeObjetos() throws ExcecaoAcessoPersistencia;

	void fecharIterador() throws ExcecaoAcessoPersistencia;
}
