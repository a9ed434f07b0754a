package br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados;

/**
 * Quantas vezes um registro pode ocorrer.
 */
public enum EnumTipoOcorrencia {
	UM_POR_PAI, UM_POR_ARQUIVO, VARIOS
}
