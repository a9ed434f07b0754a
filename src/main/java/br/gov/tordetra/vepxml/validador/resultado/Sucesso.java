/*
 * Result marker carrying no data, a sibling of Inconsistencia under Resultado.
 */
package br.gov.tordetra.vepxml.validador.resultado;

public class Sucesso extends Resultado {}
