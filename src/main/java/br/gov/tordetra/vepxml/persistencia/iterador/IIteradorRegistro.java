package br.gov.tordetra.vepxml.persistencia.iterador;

import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoRegistroCorrompido;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;

/**
 * Percorre registros lidos do banco, conferindo o hash de cada um.
 */
public interface IIteradorRegistro {

	boolean hasNext() throws ExcecaoAcessoPersistencia;

	Registro proximo() throws ExcecaoAcessoPersistencia, ExcecaoRegistroCorrompido;

	void fechar() throws ExcecaoAcessoPersistencia;
}
