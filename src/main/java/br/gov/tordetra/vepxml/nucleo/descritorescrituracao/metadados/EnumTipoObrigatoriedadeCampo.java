package br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados;

/**
 * Obrigatoriedade de um campo.
 */
public enum EnumTipoObrigatoriedadeCampo {
	OBRIGATORIO, FACULTATIVO
}
