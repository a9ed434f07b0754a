package br.gov.tordetra.vepxml.validador.controles;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.configurador.IObjetoConfigurador;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoObrigatoriedadeRegistro;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;

import java.util.Map;

public interface IObrigatoriedade extends IObjetoConfigurador {
	/**
	 * Dado registro pai, metadados filho e mapa de configuracoes, retorna a obrigatoriedade do registro filho
	 * @param registroPai
	 * @param metaDadosFilho
	 * @param configuracoes
	 * @return
	 */
	public EnumTipoObrigatoriedadeRegistro getObrigatoriedade(Registro registroPai, MetadadosRegistro metaDadosFilho, Map<String, Object> configuracoes);
}
