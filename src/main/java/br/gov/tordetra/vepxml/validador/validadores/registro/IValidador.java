/*
 * Base contract for record validators: they are configurable and expose extra field names for
 * messages.
 */
package br.gov.tordetra.vepxml.validador.validadores.registro;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.configurador.IObjetoConfigurador;

public interface IValidador extends IObjetoConfigurador {
	
	public String[] getOutrosCamposMsg();
	
}
