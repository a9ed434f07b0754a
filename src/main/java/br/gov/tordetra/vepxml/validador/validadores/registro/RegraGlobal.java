/*
 * Abstract base that joins ValidadorAbstrato's injected services with the metadata-level
 * validation contract.
 */
package br.gov.tordetra.vepxml.validador.validadores.registro;

public abstract class RegraGlobal extends ValidadorAbstrato implements IValidadorAoTerminarLeituraDeTodosRegistros {

}
