/*
 * Holds the changes that one read record makes to obligation rules: a new record obligation per
 * child record id, a new field obligation per field id, the origin record id and an error message
 * id. It only stores what its constructors receive and answers lookups. Both maps are kept by
 * reference, not copied, so changes the caller makes to them later are visible here.
 */
package br.gov.tordetra.vepxml.validador.controles;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoObrigatoriedadeCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoObrigatoriedadeRegistro;

import java.util.HashMap;

public class ModificadorObrigatoriedade {
	private HashMap<String, EnumTipoObrigatoriedadeRegistro> obrigatoriedadeFilhos;
	private HashMap<String, EnumTipoObrigatoriedadeCampo> obrigatoriedadeCampos;
	private String idRegOrigem;
	private String idMensagemErro;
	/**
	 * Defaults to false in the four-argument constructor. Only the five-argument constructor and
	 * the setter can make it true.
	 */
	private boolean manterObrigatriedade;

	public boolean isManterObrigatriedade() {
		return manterObrigatriedade;
	}

	public void setManterObrigatriedade(boolean manterObrigatriedade) {
		this.manterObrigatriedade = manterObrigatriedade;
	}

	public ModificadorObrigatoriedade(String idRegOrigem, 
									HashMap<String, EnumTipoObrigatoriedadeRegistro> obrigFilhos, 
									HashMap<String, EnumTipoObrigatoriedadeCampo> obrigCampos, 
									String mensagemErro) {
		this.obrigatoriedadeFilhos = obrigFilhos;
		this.obrigatoriedadeCampos = obrigCampos;
		this.idRegOrigem = idRegOrigem;
		this.idMensagemErro = mensagemErro;
		this.manterObrigatriedade = false;
	}

	/**
	 * Construtor que permite informar se a obrigatoriedade deve ser mantida
	 * @param obrigFilhos
	 */
	public ModificadorObrigatoriedade(String idRegOrigem,
			HashMap<String, EnumTipoObrigatoriedadeRegistro> obrigFilhos,
			HashMap<String, EnumTipoObrigatoriedadeCampo> obrigCampos, 
			String mensagemErro, 
			boolean manterObrigatriedade) {
		this.obrigatoriedadeFilhos = obrigFilhos;
		this.obrigatoriedadeCampos = obrigCampos;
		this.idRegOrigem = idRegOrigem;
		this.idMensagemErro = mensagemErro;
		this.manterObrigatriedade = manterObrigatriedade;
	}
	
	/**
	 * Returns null for a child id with no entry. It throws NullPointerException if the constructor
	 * received a null map; the same holds for the field lookup below.
	 */
	public EnumTipoObrigatoriedadeRegistro pegaObrigatoriedadeModificadaRegistroFilho(String idRegistroFilho) {
		return this.obrigatoriedadeFilhos.get(idRegistroFilho);
	}

	public EnumTipoObrigatoriedadeCampo pegaObrigatoriedadeModificadaCampo(String idCampo) {
		return this.obrigatoriedadeCampos.get(idCampo);
	}
	
	public String pegaIdRegOrigem() {
		return idRegOrigem;
	}

	/**
	 * Returns the constructor's mensagemErro argument unchanged.
	 */
	public String pegaMensagemErro() {
		return idMensagemErro;
	}
}
