/*
 * Common base type for validation outcomes, such as a success or an inconsistency.
 */
package br.gov.tordetra.vepxml.validador.resultado;

public abstract class Resultado {}
