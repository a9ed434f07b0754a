/*
 * Declares an action listener that also receives the panel and the two checkbox states, so the
 * listener can choose which report to show there.
 */
package br.gov.tordetra.vepxml.validador.resultado.relatorio.swing;

import java.awt.event.ActionListener;

/**
 *  Interface para listeners que se precisará
 *  interagir com o painel
 *
 */
public interface IActionExibirRelatorio extends ActionListener {

  public void setPainel(PainelVisualizarRelatorioResultadoValidacao painel);

  public void setCheckBoxErrosSelecionado(boolean selecionado);

  public void setCheckBoxAdvertenciasSelecionado(boolean selecionado);

}
