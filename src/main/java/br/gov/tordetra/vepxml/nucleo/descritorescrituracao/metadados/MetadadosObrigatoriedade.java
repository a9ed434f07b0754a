package br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados;

/**
 * Classe (por id) que decide a obrigatoriedade de um registro FACULTATIVO_COM_CLASSE.
 */
public class MetadadosObrigatoriedade {

	private final String id;

	public MetadadosObrigatoriedade(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
