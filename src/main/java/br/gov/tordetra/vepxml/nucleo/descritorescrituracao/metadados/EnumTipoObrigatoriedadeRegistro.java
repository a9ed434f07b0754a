/*
 * Record presence rules; the configurator defaults to FACULTATIVO.
 */
package br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados;

/**
 * Obrigatoriedade de um registro.
 */
public enum EnumTipoObrigatoriedadeRegistro {
	OBRIGATORIO, FACULTATIVO, FACULTATIVO_COM_CLASSE, NAO_DEVE_EXISTIR
}
