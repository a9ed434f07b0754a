// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.comum.swing.exibirmensagem;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/** Shows a message to the user in a dialog that does not hold the caller. */
public class ExibirMensagem {
	private static final ExibirMensagem INSTANCIA = new ExibirMensagem();

	public static ExibirMensagem obterUnicaInstancia() {
		return INSTANCIA;
	}

	private void exibir(String mensagem, String titulo, int tipo) {
		JDialog dialogo = new JOptionPane(mensagem, tipo).createDialog(titulo);
		dialogo.setModal(false);
		dialogo.setVisible(true);
	}

	public void exibirMensagemAviso(String mensagem) {
		exibir(mensagem, "Aviso", JOptionPane.WARNING_MESSAGE);
	}

	public void exibirMensagemErro(String mensagem) {
		exibir(mensagem, "Erro", JOptionPane.ERROR_MESSAGE);
	}

	public void exibirMensagemSucesso(String mensagem) {
		exibir(mensagem, "Sucesso", JOptionPane.INFORMATION_MESSAGE);
	}
}
