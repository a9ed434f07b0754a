/*
 * Abstract base that joins ValidadorAbstrato's injected services with the field-content check
 * contract.
 */
package br.gov.tordetra.vepxml.validador.validadores.campo;

import br.gov.tordetra.vepxml.validador.validadores.registro.ValidadorAbstrato;

public abstract class RegraCampo extends ValidadorAbstrato implements IValidadorCampoConteudo {

}
