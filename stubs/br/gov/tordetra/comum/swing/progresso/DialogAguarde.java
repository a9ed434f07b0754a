// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.comum.swing.progresso;

import br.gov.tordetra.comum.progresso.Aguarde;
import br.gov.tordetra.comum.progresso.excecao.ExcecaoProcessoInterrompido;

import java.awt.Window;
import java.lang.reflect.Method;

import javax.swing.JDialog;
import javax.swing.JLabel;

/** A "please wait" dialog over a window while the method marked with @Aguarde runs. */
public class DialogAguarde extends JDialog {
	private final Object alvo;
	private final Object[] argumentos;
	private final Method metodo;

	private DialogAguarde(Window pai, Method metodo, Object alvo, Object[] argumentos) {
		super(pai);
		Aguarde aguarde = metodo.getAnnotation(Aguarde.class);
		setTitle(aguarde.tituloJanela());
		add(new JLabel(aguarde.tituloAcao()));
		pack();
		setLocationRelativeTo(pai);
		this.metodo = metodo;
		this.alvo = alvo;
		this.argumentos = argumentos;
	}

	public static DialogAguarde getNewDialogAguarde(Window pai, String identificador, Object alvo, Object[] argumentos) {
		for (Method m : alvo.getClass().getMethods()) {
			Aguarde aguarde = m.getAnnotation(Aguarde.class);
			if (aguarde != null && aguarde.identificador().equals(identificador)) {
				return new DialogAguarde(pai, m, alvo, argumentos);
			}
		}
		throw new IllegalArgumentException("Nenhum metodo com @Aguarde(identificador=" + identificador + ")");
	}

	public void iniciar() throws ExcecaoProcessoInterrompido {
		setVisible(true);
		try {
			metodo.invoke(alvo, argumentos);
		} catch (Exception e) {
			throw new ExcecaoProcessoInterrompido(e);
		} finally {
			dispose();
		}
	}
}
