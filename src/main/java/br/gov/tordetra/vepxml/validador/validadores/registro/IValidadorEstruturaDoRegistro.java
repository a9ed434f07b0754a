/*
 * Contract for a structural check on one Registro, returning its inconsistencies as a list or
 * throwing ExcecaoValidacao.
 */
package br.gov.tordetra.vepxml.validador.validadores.registro;

import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.excecao.ExcecaoValidacao;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;

import java.util.List;

public interface IValidadorEstruturaDoRegistro extends IValidador{
	public List<Inconsistencia> validarRegistro(Registro registro) throws ExcecaoValidacao;
}
