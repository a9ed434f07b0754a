/*
 * Validation exception built on ExcecaoVEP. The observers below wrap I/O and persistence failures
 * in it while keeping the original exception as the cause.
 */
package br.gov.tordetra.vepxml.validador.excecao;

import br.gov.tordetra.comum.mensagem.IProvedorMensagem;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoVEP;

public class ExcecaoValidacao extends ExcecaoVEP {
	public ExcecaoValidacao() {
		super();
	}

	public ExcecaoValidacao(String mensagem) {
		super(mensagem);
	}

	public ExcecaoValidacao(String mensagem, Throwable excecaoOriginal) {
		super(mensagem, excecaoOriginal);
	}

	public ExcecaoValidacao(Throwable excecaoOriginal) {
		super(excecaoOriginal);
	}

	/**
	 * Formats the provider's message with argsMsg. The cast to Object[] makes each string a
	 * separate format argument, and surplus arguments are ignored by String.format.
	 */
	public ExcecaoValidacao(IProvedorMensagem provedorMensagem, String... argsMsg) {
		super(String.format(provedorMensagem.getMensagem(), (Object[])argsMsg));
	}

	public ExcecaoValidacao(IProvedorMensagem provedorMensagem, Throwable excecaoOriginal, String... argsMsg) {
		super(String.format(provedorMensagem.getMensagem(), (Object[])argsMsg), excecaoOriginal);
	}


}
