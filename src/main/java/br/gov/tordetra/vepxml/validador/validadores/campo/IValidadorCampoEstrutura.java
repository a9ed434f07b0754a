/*
 * Declares the contract for a configurable check on the structure of one field within its record,
 * returning a single Resultado; ValidadorCPF and ValidadorData implement it.
 */
package br.gov.tordetra.vepxml.validador.validadores.campo;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.configurador.IObjetoConfigurador;
import br.gov.tordetra.vepxml.nucleo.entidade.Campo;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.resultado.Resultado;

public interface IValidadorCampoEstrutura extends IObjetoConfigurador {
	Resultado validar(Campo campo, Registro registro);
}
