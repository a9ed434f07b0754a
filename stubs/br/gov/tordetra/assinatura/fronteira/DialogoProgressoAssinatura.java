// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.assinatura.fronteira;

import br.gov.tordetra.comum.progresso.IMostrarProgresso;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/** A progress dialog over a caller's window, with a cancel button. */
public class DialogoProgressoAssinatura extends JDialog implements IMostrarProgresso {
	private final JLabel lblAcao = new JLabel(" ");
	private final JProgressBar barra = new JProgressBar(0, 100);
	private volatile boolean cancelado;

	public DialogoProgressoAssinatura(Dialog pai, String titulo) {
		super(pai, titulo);
		montar();
	}

	public DialogoProgressoAssinatura(Frame pai, String titulo) {
		super(pai, titulo);
		montar();
	}

	private void montar() {
		JButton cancelar = new JButton("Cancelar");
		cancelar.addActionListener(e -> cancelado = true);
		add(lblAcao, BorderLayout.NORTH);
		add(barra, BorderLayout.CENTER);
		add(cancelar, BorderLayout.SOUTH);
		barra.setStringPainted(true);
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	@Override
	public void setTituloAcao(String titulo) {
		SwingUtilities.invokeLater(() -> lblAcao.setText(titulo));
	}

	@Override
	public void setProgresso(int percentual, Object objetoProcessado) {
		SwingUtilities.invokeLater(() -> {
			barra.setValue(percentual);
			barra.setString(String.valueOf(objetoProcessado));
		});
	}

	@Override
	public boolean isCancelado() {
		return cancelado;
	}
}
