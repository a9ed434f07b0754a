package br.gov.tordetra.vepxml.validador.controles;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoObrigatoriedadeCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoObrigatoriedadeRegistro;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;

import java.util.Map;

public interface IGerenteObrigatoriedade {
	/**
	 * Dado registro pai, metadados filho e mapa de configuracoes, retorna a obrigatoriedade do registro filho
	 * @param registroPai
	 * @param metaDadosFilho
	 * @param configuracoes
	 * @return
	 */
	public EnumTipoObrigatoriedadeRegistro getObrigatoriedadeRegistro(Registro registroPai, MetadadosRegistro metaDadosFilho, Map<String, Object> configuracoes);
	
	/**
	 * retorna obrigatoriedade de um registro
	 * @param metaDadosFilho
	 * @param configuracoes
	 * @return
	 */
	public EnumTipoObrigatoriedadeRegistro getObrigatoriedadeRegistro(MetadadosRegistro metaDadosFilho, Map<String, Object> configuracoes);
	
	
	/**
	 * Dado o metadado de registro e de um campo retorna a obrigatoriedade de um campo
	 * @param pMetaDadosRegistro
	 * @param pMetaDadosCampo
	 * @return
	 */
	public EnumTipoObrigatoriedadeCampo getObrigatoriedadeCampo(MetadadosRegistro pMetaDadosRegistro, MetadadosCampo pMetaDadosCampo);
	
	/**
	 * Idem a atualizar obrigatoriedade normal de filhos de um registro porem pode ser usado para remover a politica da sessao
	 * @param modificador
	 * @param registroPai
	 */
	public void atualizarObrigatoriedadeRegistro(ModificadorObrigatoriedade modificador, Registro registroPai);
	
	/**
	 * Protocolo de guardar uma mensagem a ser alterada do tipo impacto de obrigatoriedade
	 * @return
	 */
	public String getIdMsgModificadorObrigatoriedade();
}
