/*
 * Layout description of one record type: its id, a parent link, a global ordem number, presence
 * and occurrence rules, and lists of fields, child records and validators that
 * ConfiguradorDescritor fills after construction. The parent link and ordem let callers compare
 * two record types: isAnterior compares ordem, and isAscendente walks the parent links upward.
 */
package br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registro do leiaute: campos, registros filhos, validadores, obrigatoriedade e ocorrencia.
 */
public class MetadadosRegistro {

	private final String id;
	private final MetadadosRegistro pai;
	/**
	 * Pre-order number from the configurator; a parent always has a smaller value than its
	 * descendants.
	 */
	private final int ordem;
	private final EnumTipoObrigatoriedadeRegistro tipoObrigatoriedade;
	private final EnumTipoOcorrencia tipoOcorrencia;
	/**
	 * Non-null only when the layout gave a classe-obrigatoriedade attribute.
	 */
	private final MetadadosObrigatoriedade metadadoObrigatoriedade;
	/**
	 * An empty array, not null, when the configurator finds no chave attribute.
	 */
	private final String[] chave;
	private final Map<String, Object> outros;
	private final List<MetadadosCampo> campos = new ArrayList<MetadadosCampo>();
	private final List<MetadadosRegistro> metadadosRegistros = new ArrayList<MetadadosRegistro>();
	private final List<MetadadosValidador> metadadosValidadores = new ArrayList<MetadadosValidador>();

	public MetadadosRegistro(String id, MetadadosRegistro pai, int ordem, EnumTipoObrigatoriedadeRegistro tipoObrigatoriedade,
			EnumTipoOcorrencia tipoOcorrencia, MetadadosObrigatoriedade metadadoObrigatoriedade, String[] chave,
			Map<String, Object> outros) {
		this.id = id;
		this.pai = pai;
		this.ordem = ordem;
		this.tipoObrigatoriedade = tipoObrigatoriedade;
		this.tipoOcorrencia = tipoOcorrencia;
		this.metadadoObrigatoriedade = metadadoObrigatoriedade;
		this.chave = chave;
		this.outros = outros;
	}

	public String getId() {
		return id;
	}

	public List<MetadadosCampo> getCampos() {
		return campos;
	}

	/**
	 * Returns the same list as getCampos.
	 */
	public List<MetadadosCampo> getMetadadosCampos() {
		return campos;
	}

	/**
	 * Linear search by id that returns the first match, or null when no field has that id.
	 */
	public MetadadosCampo getMetadadosCampo(String idCampo) {
		for (MetadadosCampo campo : campos) {
			if (campo.getId().equals(idCampo)) {
				return campo;
			}
		}
		return null;
	}

	public List<MetadadosRegistro> getMetadadosRegistros() {
		return metadadosRegistros;
	}

	public List<MetadadosValidador> getMetadadosValidadores() {
		return metadadosValidadores;
	}

	public EnumTipoObrigatoriedadeRegistro getTipoObrigatoriedade() {
		return tipoObrigatoriedade;
	}

	public EnumTipoOcorrencia getTipoOcorrencia() {
		return tipoOcorrencia;
	}

	public MetadadosObrigatoriedade getMetadadoObrigatoriedade() {
		return metadadoObrigatoriedade;
	}

	public String[] getChave() {
		return chave;
	}

	public Map<String, Object> getOutros() {
		return outros;
	}

	/**
	 * Verdadeiro se este registro vem antes do outro na ordem do leiaute.
	 */
	public boolean isAnterior(MetadadosRegistro outro) {
		// Example: ordem 3 against 7 gives true; a record compared with itself gives false.
		return ordem < outro.ordem;
	}

	/**
	 * Verdadeiro se este registro e pai, avo, etc. do outro.
	 */
	public boolean isAscendente(MetadadosRegistro outro) {
		// The walk starts at the other record's parent, so a record is never its own ascendant. A
		// top-level record, whose parent is null, returns false at once.
		for (MetadadosRegistro p = outro.pai; p != null; p = p.pai) {
			if (p == this) {
				return true;
			}
		}
		return false;
	}
}
