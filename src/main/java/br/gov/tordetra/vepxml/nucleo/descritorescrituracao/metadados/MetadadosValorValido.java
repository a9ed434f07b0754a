package br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados;

/**
 * Valores validos de um campo: uma lista fixa ou o id de uma fonte de dados.
 */
public class MetadadosValorValido {

	private final String[] valores;
	private final String dataSource;

	public MetadadosValorValido(String[] valores, String dataSource) {
		this.valores = valores;
		this.dataSource = dataSource;
	}

	public String[] getValores() {
		return valores;
	}

	public String getDataSource() {
		return dataSource;
	}
}
