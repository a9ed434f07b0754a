/*
 * Holds the layout that ConfiguradorDescritor builds. Blocks are kept in the order they are added,
 * and records sit in a LinkedHashMap keyed by id, so the id list follows the order the records
 * were added. The configurator fills it while it is being constructed; callers then only query it.
 */
package br.gov.tordetra.vepxml.nucleo.descritorescrituracao;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.configurador.ConfiguradorDescritor;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosBloco;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Leiaute da escrituracao: blocos em ordem e registros por id, montado pelo ConfiguradorDescritor.
 */
public class DescritorEscrituracao {

	private final ConfiguradorDescritor configurador;
	private final List<MetadadosBloco> listaMetadadosBloco = new ArrayList<MetadadosBloco>();
	/**
	 * If a record is added with an id already present, the new entry replaces the old one but
	 * keeps the old one's position in iteration order.
	 */
	private final Map<String, MetadadosRegistro> registros = new LinkedHashMap<String, MetadadosRegistro>();

	public DescritorEscrituracao(ConfiguradorDescritor configurador) {
		this.configurador = configurador;
	}

	public void adicionarBloco(MetadadosBloco bloco) {
		listaMetadadosBloco.add(bloco);
	}

	public void adicionarRegistro(MetadadosRegistro registro) {
		registros.put(registro.getId(), registro);
	}

	public List<MetadadosBloco> getListaMetadadosBloco() {
		return listaMetadadosBloco;
	}

	/**
	 * Ids de todos os registros, na ordem do leiaute.
	 */
	public List<String> getListaIdRegistros() {
		// Returns a new list on each call, so changing the result does not touch the map.
		return new ArrayList<String>(registros.keySet());
	}

	public MetadadosRegistro getMetadadosRegistro(String id) {
		return registros.get(id);
	}

	public ConfiguradorDescritor getConfigurador() {
		return configurador;
	}
}
