/*
 * Builds the Swing panel that shows a validation report on top of PainelExibirRelatorio. Unless
 * the result is SUCESSO, it puts a strip above the report view holding an errors checkbox, a
 * warnings checkbox and an Exibir button. The constructor runs initialize before it stores the
 * action, then binds the action to this panel and to the button. Each checkbox click pushes its
 * state into that action, and the button or the Enter key asks the action to run. The report view
 * also gets a CSV save contributor built from the report-generation control, and
 * exibirMensagemResultadoValidacao shows a dialog whose kind and text follow the validation
 * result.
 */
package br.gov.tordetra.vepxml.validador.resultado.relatorio.swing;

import br.gov.tordetra.comum.relatorio.IRelatorio;
import br.gov.tordetra.comum.relatorio.swing.painel.PainelExibirRelatorio;
import br.gov.tordetra.comum.swing.exibirmensagem.ExibirMensagem;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.mensagem.IProvedorMensagensVep;
import br.gov.tordetra.vepxml.validador.resultado.EnumResultadoValidacao;
import br.gov.tordetra.vepxml.validador.resultado.Rotulos;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.controle.IControleGerarRelatorioResultado;

import java.awt.ComponentOrientation;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class PainelVisualizarRelatorioResultadoValidacao extends PainelExibirRelatorio
{

    /**
     * Message keys that exibirMensagemResultadoValidacao looks up in provedorMensagensVep, one for
     * each result case it handles.
     */
    public static String MSG_RELATORIO_VALIDACAO_ADVERTENCIA = "MSG_RELATORIO_VALIDACAO_ADVERTENCIA";

    public static String MSG_RELATORIO_VALIDACAO_ERRO = "MSG_RELATORIO_VALIDACAO_ERRO";

    public static String MSG_RELATORIO_VALIDACAO_ERRO_E_ADVERTENCIA = "MSG_RELATORIO_VALIDACAO_ERRO_E_ADVERTENCIA";

    public static String MSG_RELATORIO_VALIDACAO_ERRO_IMPORTACAO = "MSG_RELATORIO_VALIDACAO_ERRO_IMPORTACAO";

    public static String MSG_RELATORIO_VALIDACAO_SUCESSO = "MSG_RELATORIO_VALIDACAO_SUCESSO";

    protected JPanel pnlOpcoesExibicao;
    protected JButton btnExibir;
    protected JCheckBox checkBoxAdvertencias;
    protected JCheckBox checkBoxErros;

    /**
     * Receives the checkbox state and the show request. It is assigned after initialize, so the
     * listeners read this field when an event fires, not when they are created.
     */
    protected IActionExibirRelatorio actionExibirRelatorio;
    /**
     * Decides which options are built and enabled and which closing dialog is shown.
     */
    protected EnumResultadoValidacao resultadoValidacao;

    protected IControleGerarRelatorioResultado controleGerarRelatorioResultado;

    protected DescritorEscrituracao descritorEscrituracao;

    protected IProvedorMensagensVep provedorMensagensVep;

    /**
     * descritorEscrituracao must not be null, since its configurator supplies the message
     * provider. That provider is assigned last, so exibirMensagemResultadoValidacao only works
     * once construction has finished.
     */
    public PainelVisualizarRelatorioResultadoValidacao(EnumResultadoValidacao resultadoValidacao, IRelatorio relatorio, IActionExibirRelatorio actionExibirRelatorio, IControleGerarRelatorioResultado controleGerarRelatorio, DescritorEscrituracao descritorEscrituracao)
    {
        super(relatorio);
        this.resultadoValidacao = resultadoValidacao;
        // Stored before initialize because initialize passes it to the CSV save contributor.
        this.controleGerarRelatorioResultado = controleGerarRelatorio;
        this.initialize(resultadoValidacao);
        this.actionExibirRelatorio = actionExibirRelatorio;
        // Gives the action a reference to this panel before the button can fire it.
        this.actionExibirRelatorio.setPainel(this);
        this.getBtnExibir().addActionListener(actionExibirRelatorio);
        this.descritorEscrituracao = descritorEscrituracao;
        this.provedorMensagensVep = descritorEscrituracao.getConfigurador().getProvedorDeMensagens();
    }

    /**
     * Fills the help area from the result's title and help text, then lays out the central panel
     * as two rows in one column.
     */
    public void initialize(EnumResultadoValidacao resultadoValidacao)
    {
        this.setName("PnlVisRelatorio");
        this.getPnlAjuda().setTitulo(resultadoValidacao.getTitulo());
        this.getPnlAjuda().setTextoAjuda(resultadoValidacao.getAjuda());
        // The standard footer is hidden and the import footer is shown in its place.
        this.getPnlRodape().setVisible(false);
        this.getPnlRodapeImportacao().setVisible(true);
        // Row 0 holds the options strip, which stretches across but gets no spare height.
        GridBagConstraints constraintsPnlOpcoes = new GridBagConstraints();
        constraintsPnlOpcoes.gridx = 0;
        constraintsPnlOpcoes.fill = GridBagConstraints.HORIZONTAL;
        constraintsPnlOpcoes.weightx = 1.0D;
        constraintsPnlOpcoes.weighty = 0.0D;
        constraintsPnlOpcoes.insets = new Insets(5, 10, 5, 10);
        constraintsPnlOpcoes.gridy = 0;
        // Row 1 holds the report view, which fills both directions and takes all extra height
        // because its weighty is 1 against 0 for row 0.
        GridBagConstraints constraintsPnlRelatorio = new GridBagConstraints();
        constraintsPnlRelatorio.gridx = 0;
        constraintsPnlRelatorio.fill = GridBagConstraints.BOTH;
        constraintsPnlRelatorio.weightx = 1.0D;
        constraintsPnlRelatorio.weighty = 1.0D;
        constraintsPnlRelatorio.insets = new Insets(5, 10, 5, 10);
        constraintsPnlRelatorio.gridy = 1;

        // For SUCESSO no options strip is added, so row 0 stays empty and the view has the whole
        // area.
        if (resultadoValidacao != EnumResultadoValidacao.SUCESSO)
        {
            super.getPnlCentral().add(this.getPnlOpcoesExibicao(resultadoValidacao), constraintsPnlOpcoes);
        }
        // Removing the view and adding it again places it in row 1 with the new constraints, under
        // the options strip.
        if (this.view != null)
        {
            super.getPnlCentral().remove(this.view);
            super.getPnlCentral().add(this.view, constraintsPnlRelatorio);
        }
        // Adds a CSV choice to the view's save options, backed by the report-generation control.
        this.view.addSaveContributor(new JRCsvSaveContributorRelatorioPendencias(controleGerarRelatorioResultado));
    }

    /**
     * Creates the button on first call; later calls return the same instance.
     */
    private JButton getBtnExibir()
    {
        if (this.btnExibir == null)
        {
            this.btnExibir = new JButton();
            this.btnExibir.setText("Exibir");
            this.btnExibir.setHorizontalTextPosition(SwingConstants.CENTER);
            this.btnExibir.setHorizontalAlignment(SwingConstants.CENTER);
            // VK_UNDEFINED leaves the button without a keyboard mnemonic.
            this.btnExibir.setMnemonic(KeyEvent.VK_UNDEFINED);
            this.btnExibir.addActionListener(this.actionExibirRelatorio);
            // Enter is matched against the typed character, and the action is called with a null
            // event, so the action must not rely on its event argument.
            this.btnExibir.addKeyListener(new KeyAdapter() {

                public void keyPressed(KeyEvent evento)
                {
                    if (evento.getKeyChar() == KeyEvent.VK_ENTER)
                    {
                        actionExibirRelatorio.actionPerformed(null);
                    }
                }

            });
        }
        return this.btnExibir;
    }

    protected void btnExibirClick()
    {
        return;
    }

    /**
     * Created on first call and cached, like the other lazy getters here.
     */
    public JCheckBox getCheckBoxErros()
    {
        if (this.checkBoxErros == null)
        {
            this.checkBoxErros = new JCheckBox();
            this.checkBoxErros.setText(Rotulos.getRotuloErros());
            // Every user click copies the current selection into the action. Calls to setSelected
            // from code do not fire ActionListeners, so they never reach the action.
            this.checkBoxErros.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e)
                {
                    actionExibirRelatorio.setCheckBoxErrosSelecionado(checkBoxErros.isSelected());
                }

            });
            this.checkBoxErros.setHorizontalAlignment(SwingConstants.LEFT);
            this.checkBoxErros.setHorizontalTextPosition(SwingConstants.TRAILING);
            this.checkBoxErros.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        }
        return this.checkBoxErros;
    }

    /**
     * Built only on the first call, so the resultado argument only matters then; later calls
     * return the cached panel unchanged.
     */
    public JPanel getPnlOpcoesExibicao(EnumResultadoValidacao resultado)
    {
        if (pnlOpcoesExibicao == null)
        {
            this.pnlOpcoesExibicao = new JPanel();
            this.pnlOpcoesExibicao.setLayout(new GridBagLayout());
            this.pnlOpcoesExibicao.setBorder(BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED));
            // The three controls sit in row 1, columns 0, 1 and 2, anchored west at their natural
            // size with 5 and 10 pixel insets.
            GridBagConstraints constraintsChkBoxErros = new GridBagConstraints();
            constraintsChkBoxErros.gridx = 0;
            constraintsChkBoxErros.fill = GridBagConstraints.NONE;
            constraintsChkBoxErros.anchor = GridBagConstraints.WEST;
            constraintsChkBoxErros.weightx = 0.0D;
            constraintsChkBoxErros.weighty = 1.0D;
            constraintsChkBoxErros.insets = new Insets(5, 10, 5, 10);
            constraintsChkBoxErros.gridy = 1;
            GridBagConstraints constraintsChkBoxAdvertencias = new GridBagConstraints();
            constraintsChkBoxAdvertencias.gridx = 1;
            constraintsChkBoxAdvertencias.fill = GridBagConstraints.NONE;
            constraintsChkBoxAdvertencias.anchor = GridBagConstraints.WEST;
            constraintsChkBoxAdvertencias.weightx = 0.0D;
            constraintsChkBoxAdvertencias.weighty = 1.0D;
            constraintsChkBoxAdvertencias.insets = new Insets(5, 10, 5, 10);
            constraintsChkBoxAdvertencias.gridy = 1;
            GridBagConstraints constraintsBtnExibir = new GridBagConstraints();
            constraintsBtnExibir.gridx = 2;
            constraintsBtnExibir.fill = GridBagConstraints.NONE;
            constraintsBtnExibir.anchor = GridBagConstraints.WEST;
            constraintsBtnExibir.weightx = 0.0D;
            constraintsBtnExibir.weighty = 1.0D;
            constraintsBtnExibir.insets = new Insets(5, 10, 5, 10);
            constraintsBtnExibir.gridy = 1;
            this.pnlOpcoesExibicao.add(this.getCheckBoxErros(), constraintsChkBoxErros);
            this.pnlOpcoesExibicao.add(this.getCheckBoxAdvertencia(), constraintsChkBoxAdvertencias);
            this.pnlOpcoesExibicao.add(this.getBtnExibir(), constraintsBtnExibir);
            // ADVERTENCIA disables the errors box, ERRO and ERRO_IMPORTACAO disable the warnings
            // box, SUCESSO disables both, and ERRO_E_ADVERTENCIA leaves both enabled.
            if (resultado == EnumResultadoValidacao.ADVERTENCIA)
                this.getCheckBoxErros().setEnabled(false);
            if (resultado == EnumResultadoValidacao.ERRO || resultado == EnumResultadoValidacao.ERRO_IMPORTACAO)
                this.getCheckBoxAdvertencia().setEnabled(false);
            if (resultado == EnumResultadoValidacao.SUCESSO)
            {
                this.getCheckBoxAdvertencia().setEnabled(false);
                this.getCheckBoxErros().setEnabled(false);
            }
            this.getCheckBoxErros().setSelected(false);
            this.getCheckBoxErros().setSelected(false);
        }
        return this.pnlOpcoesExibicao;
    }

    /**
     * Forwards its selection to the action on every click, like the errors checkbox, but keeps
     * Swing's default alignment and orientation.
     */
    public JCheckBox getCheckBoxAdvertencia()
    {
        if (this.checkBoxAdvertencias == null)
        {
            this.checkBoxAdvertencias = new JCheckBox();
            this.checkBoxAdvertencias.setText(Rotulos.getRotuloAdvertencias());
            this.checkBoxAdvertencias.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e)
                {
                    actionExibirRelatorio.setCheckBoxAdvertenciasSelecionado(checkBoxAdvertencias.isSelected());
                }

            });
        }
        return this.checkBoxAdvertencias;
    }

    /**
     * Shows a warning for ADVERTENCIA, a success message for SUCESSO, and an error for ERRO,
     * ERRO_E_ADVERTENCIA and ERRO_IMPORTACAO. Any other value, including null, shows nothing.
     */
    public void exibirMensagemResultadoValidacao()
    {
        if (resultadoValidacao == EnumResultadoValidacao.ADVERTENCIA)
        {
            ExibirMensagem.obterUnicaInstancia().exibirMensagemAviso(this.provedorMensagensVep.getMensagem(MSG_RELATORIO_VALIDACAO_ADVERTENCIA, null));
        }
        else if (resultadoValidacao == EnumResultadoValidacao.ERRO)
        {
            ExibirMensagem.obterUnicaInstancia().exibirMensagemErro(this.provedorMensagensVep.getMensagem(MSG_RELATORIO_VALIDACAO_ERRO, null));
        }
        else if (resultadoValidacao == EnumResultadoValidacao.ERRO_E_ADVERTENCIA)
        {
            ExibirMensagem.obterUnicaInstancia().exibirMensagemErro(this.provedorMensagensVep.getMensagem(MSG_RELATORIO_VALIDACAO_ERRO_E_ADVERTENCIA, null));
        }
        else if (resultadoValidacao == EnumResultadoValidacao.SUCESSO)
        {
            ExibirMensagem.obterUnicaInstancia().exibirMensagemSucesso(this.provedorMensagensVep.getMensagem(MSG_RELATORIO_VALIDACAO_SUCESSO, null));
        }
        else if (resultadoValidacao == EnumResultadoValidacao.ERRO_IMPORTACAO)
        {
            ExibirMensagem.obterUnicaInstancia().exibirMensagemErro(this.provedorMensagensVep.getMensagem(MSG_RELATORIO_VALIDACAO_ERRO_IMPORTACAO, null));
        }
    }
}
