/*
 * Chooses and displays a validation result report from the state of two checkboxes. The panel and
 * the checkbox flags are set through the interface setters. When an action fires, one of four
 * report variants is requested from the controller, and the report is handed to a wait dialog. The
 * dialog's identifier matches the @Aguarde annotation on setRelatorioComProgresso, which passes
 * the report to the panel. The panel must be set before an action fires, since both the dialog
 * parent and the final display use it.
 */
package br.gov.tordetra.vepxml.validador.resultado.relatorio.swing;

import br.gov.tordetra.comum.progresso.Aguarde;
import br.gov.tordetra.comum.progresso.excecao.ExcecaoProcessoInterrompido;
import br.gov.tordetra.comum.relatorio.IRelatorio;
import br.gov.tordetra.comum.swing.progresso.DialogAguarde;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.validador.resultado.EnumResultadoValidacao;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.controle.IControleGerarRelatorioResultado;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

/**
 *  Action que exibe o relatório na {@link PainelVisualizarRelatorioResultadoValidacao}
 *  conforme as caixas de erros e advertências selecionadas
 *
 */
public class ActionListenerExibirRelatorio implements IActionExibirRelatorio {

    private boolean checkBoxErrosSelecionado = false;
    private boolean checkBoxAdvertenciasSelecionado = false;
    private IControleGerarRelatorioResultado controleGerarRelatorio;
    private PainelVisualizarRelatorioResultadoValidacao painel;
    private EnumResultadoValidacao resultadoValidacao;

    public ActionListenerExibirRelatorio(IControleGerarRelatorioResultado controleGerarRelatorio, EnumResultadoValidacao resultadoValidacao){
       this.controleGerarRelatorio = controleGerarRelatorio;
       this.resultadoValidacao = resultadoValidacao;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        try{

           // Both boxes ticked gives the full report, errors only gives the error report, warnings
           // only gives the warning report, and no box ticked gives the summary report. Only the
           // warnings-only call is made without the validation result.
           if(checkBoxAdvertenciasSelecionado && checkBoxErrosSelecionado){
              setRelatorio(controleGerarRelatorio.getRelatorioResultadoValidacao(resultadoValidacao));
           }else if(checkBoxErrosSelecionado){
              setRelatorio(controleGerarRelatorio.getRelatorioResultadoSomenteComErros(resultadoValidacao));
           }else if(checkBoxAdvertenciasSelecionado){
              setRelatorio(controleGerarRelatorio.getRelatorioResultadoSomenteComAdvertencias());
           }else{
              setRelatorio(controleGerarRelatorio.getRelatorioResumoValidacao(resultadoValidacao));
           }

        }catch (ExcecaoAcessoPersistencia excecao) {
    	  // Persistence failures cannot leave actionPerformed as checked exceptions, so they are
    	  // wrapped in a RuntimeException.
    	  throw new RuntimeException(excecao);
        }
    }

    /**
     *  Exibe o relatório com progresso
     */
    private void setRelatorio(IRelatorio relatorioResultadoValidacao){
        try {
        // The dialog is parented to the window that contains the panel.
        Window janelaPai = SwingUtilities.getWindowAncestor(painel);
        // The "SETAR_RELATORIO" identifier must match the annotation's identificador below, and
        // the Object array carries the report as the argument for that method.
        DialogAguarde janelaAguarde = DialogAguarde.getNewDialogAguarde
                  (janelaPai, "SETAR_RELATORIO", this, new Object[]{relatorioResultadoValidacao});

           janelaAguarde.iniciar();
        } catch (ExcecaoProcessoInterrompido excecao) {
           throw new RuntimeException(excecao);
        }
    }

    @Aguarde(
       identificador = "SETAR_RELATORIO",
       tituloJanela = "Aguarde...",
       tituloAcao = "Gerando relatório..."
    )
    public void setRelatorioComProgresso(IRelatorio relatorioResultadoValidacao){
       painel.setRelatorio(relatorioResultadoValidacao);
    }

    @Override
    public void setCheckBoxErrosSelecionado(boolean selecionado) {
        checkBoxErrosSelecionado = selecionado;
    }

    @Override
    public void setCheckBoxAdvertenciasSelecionado(boolean selecionado) {
       checkBoxAdvertenciasSelecionado = selecionado;
    }

    @Override
    public void setPainel(PainelVisualizarRelatorioResultadoValidacao painel) {
       this.painel = painel;
    }
}
