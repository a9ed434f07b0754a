package br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados;

import java.util.ArrayList;
import java.util.List;

/**
 * Bloco do leiaute: os registros de primeiro nivel, em ordem.
 */
public class MetadadosBloco {

	private final String id;
	private final List<MetadadosRegistro> metadadosRegistros = new ArrayList<MetadadosRegistro>();

	public MetadadosBloco(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public List<MetadadosRegistro> getMetadadosRegistros() {
		return metadadosRegistros;
	}
}
