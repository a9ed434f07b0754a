package br.gov.tordetra.vepxml.persistencia.datasource;

import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;

/**
 * Fonte externa de valores validos de um campo, dada pela fabrica de objetos do chamador.
 */
public interface IDataSource {

	boolean existe(String valor) throws ExcecaoAcessoPersistencia;

	/** Mensagem da inconsistencia quando o valor nao existe. */
	String getCodigoMensagem();
}
