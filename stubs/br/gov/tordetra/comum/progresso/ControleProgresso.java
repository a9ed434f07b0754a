// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.comum.progresso;

import br.gov.tordetra.comum.progresso.excecao.ExcecaoAcaoProgressiva;
import br.gov.tordetra.comum.progresso.excecao.ExcecaoProcessoCanceladoOuFechado;

/** Runs an action in its own thread and hands its progress on until it ends. */
public class ControleProgresso {
	private final AcaoProgressiva<?, ?> acao;
	private final IMostrarProgresso mostrarProgresso;

	public ControleProgresso(AcaoProgressiva<?, ?> acao, IMostrarProgresso mostrarProgresso) {
		this.acao = acao;
		this.mostrarProgresso = mostrarProgresso;
	}

	public void iniciar() throws ExcecaoAcaoProgressiva, ExcecaoProcessoCanceladoOuFechado {
		Thread executor = new Thread(acao, "acao-progressiva");
		executor.start();
		try {
			while (executor.isAlive()) {
				executor.join(200);
				if (mostrarProgresso != null) {
					mostrarProgresso.setProgresso(acao.getProgresso(), acao.getObjetoProcessado());
					if (mostrarProgresso.isCancelado()) {
						acao.encerrar();
						executor.join();
						throw new ExcecaoProcessoCanceladoOuFechado("Processo cancelado pelo usuario");
					}
				}
			}
		} catch (InterruptedException e) {
			acao.encerrar();
			Thread.currentThread().interrupt();
			throw new ExcecaoProcessoCanceladoOuFechado(e);
		}
		if (acao.getExcecao() != null) {
			throw acao.getExcecao();
		}
	}
}
