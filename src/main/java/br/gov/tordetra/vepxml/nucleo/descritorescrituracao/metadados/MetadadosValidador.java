/*
 * Holds one validator declaration: an id that FabricaObjetosVep resolves through the layout's
 * classe list, its tipo, and the attribute map handed to parametrizar.
 */
package br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados;

import java.util.Map;

/**
 * Validador de registro declarado no leiaute: id da classe, momento e parametros.
 */
public class MetadadosValidador {

	private final String id;
	private final EnumTipoValidador tipoValidador;
	/**
	 * Includes the id and tipo attributes themselves, as copied by the configurator.
	 */
	private final Map<String, Object> parametros;

	public MetadadosValidador(String id, EnumTipoValidador tipoValidador, Map<String, Object> parametros) {
		this.id = id;
		this.tipoValidador = tipoValidador;
		this.parametros = parametros;
	}

	public String getId() {
		return id;
	}

	public EnumTipoValidador getTipoValidador() {
		return tipoValidador;
	}

	public Map<String, Object> getParametros() {
		return parametros;
	}
}
