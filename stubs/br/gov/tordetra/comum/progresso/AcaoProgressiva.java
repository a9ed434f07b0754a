// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.comum.progresso;

import br.gov.tordetra.comum.progresso.excecao.ExcecaoAcaoProgressiva;

/** An action run by ControleProgresso, which reports its progress while it runs. */
public abstract class AcaoProgressiva<E, S> implements Runnable {
	private volatile ExcecaoAcaoProgressiva excecao;
	protected S resultadoProcessamento;

	public void registrarExcecao(ExcecaoAcaoProgressiva excecao) {
		if (this.excecao == null) {
			this.excecao = excecao;
		}
	}

	public ExcecaoAcaoProgressiva getExcecao() {
		return excecao;
	}

	public S getResultadoProcessamento() {
		return resultadoProcessamento;
	}

	public abstract int getProgresso();

	public abstract Object getObjetoProcessado();

	public abstract void encerrar();
}
