// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.comum.progresso;

/** Whatever shows the progress of an action to the user. */
public interface IMostrarProgresso {
	void setTituloAcao(String titulo);
	void setProgresso(int percentual, Object objetoProcessado);
	boolean isCancelado();
}
