/*
 * Tells the coordinator loops whether to read the next record, the next expected metadata, or
 * neither.
 */
package br.gov.tordetra.vepxml.validador.coordenador;

public enum Itera {

    ARQUIVO,
    XML,
    NENHUM;

}
