package br.gov.tordetra.vepxml.validador.controles;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;

import java.util.List;

public interface IControleHierarquia {

	/**
	 * quando algum controle desejar gerar log direcionado, este metodo
	 * retornar os metadados do ultimo registro lido.
	 */
	public MetadadosRegistro getMetadadosUltimoRegistroLido();

	/**
	 * coordenador deve navegar seu ponteiro, nesta interface, para invocar o
	 * controle da hierarquia.
	 * 
	 */
	public MetadadosRegistro getMetadadosDoProximoRegistroEsperado();

	public int getIndiceBlocoCorrente();

	public void setBlocosPercorrer(List<Integer> blocosAPercorrer);

	public void empilhaParaProximaRecursao();

	/**
	 * para eh chamado pelo coordenador no momento que o registro esperado pela
	 * camada persistencia eh o registro esperando pelo descritor formal de
	 * escrituracao.
	 * 
	 */
	public void desempilhaParaRecursaoAnterior();

	/**
	 * Retorna o metadados do atual registro esperado.
	 * 
	 */
	public MetadadosRegistro getMetadadosAtualRegistroEsperado();

	public boolean isVazia();

}
