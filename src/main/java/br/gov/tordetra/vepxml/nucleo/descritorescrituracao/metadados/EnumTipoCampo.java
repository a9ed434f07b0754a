package br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados;

/**
 * Tipos de campo do leiaute.
 */
public enum EnumTipoCampo {
	CARACTER, CARACTER_COM_QUEBRA_DE_LINHA, BASE_64, NUMERICO, NUMERICO_COM_SINAL, DATA
}
