/*
 * Abstract base that joins ValidadorAbstrato's injected services with the per-record validation
 * contract.
 */
package br.gov.tordetra.vepxml.validador.validadores.registro;

public abstract class RegraRegistro extends ValidadorAbstrato implements IValidadorAoLerRegistro{

}
