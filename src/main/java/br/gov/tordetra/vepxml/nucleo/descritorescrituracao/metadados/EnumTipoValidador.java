package br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados;

/**
 * Momento em que um validador de registro atua.
 */
public enum EnumTipoValidador {
	VALIDADOR_ESTRUTURA, VALIDADOR_CONTEUDO
}
