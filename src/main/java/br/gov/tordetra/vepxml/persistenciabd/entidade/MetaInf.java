/*
 * Immutable pair of a table name and its size as a Long; both values are set once by the
 * constructor and are only read afterwards.
 */
package br.gov.tordetra.vepxml.persistenciabd.entidade;

/**
 * Tamanho de uma tabela de registros.
 */
public class MetaInf {
	private final String nomeTabela;
	private final Long tamanhoTabela;

	public MetaInf(String nomeTabela, Long tamanhoTabela) {
		this.nomeTabela = nomeTabela;
		this.tamanhoTabela = tamanhoTabela;
	}

	public String getNomeTabela() {
		return nomeTabela;
	}

	public Long getTamanhoTabela() {
		return tamanhoTabela;
	}
}
