/*
 * Unchecked exception that extends RuntimeException directly, not ExcecaoValidacao. Methods need
 * not declare it, and catches of ExcecaoValidacao do not intercept it.
 */
package br.gov.tordetra.vepxml.validador.excecao;

import br.gov.tordetra.comum.mensagem.IProvedorMensagem;

public class ExcecaoValorEnumInvalido extends RuntimeException {

	public ExcecaoValorEnumInvalido() {
		super();
	}

	public ExcecaoValorEnumInvalido(String mensagem) {
		super(mensagem);
	}

	public ExcecaoValorEnumInvalido(String mensagem, Throwable excecaoOriginal) {
		super(mensagem, excecaoOriginal);
	}

	public ExcecaoValorEnumInvalido(Throwable excecaoOriginal) {
		super(excecaoOriginal);
	}

	/**
	 * The provider's message is the format pattern and argsMsg fill its placeholders in order. A
	 * mismatch between placeholders and arguments fails inside String.format before the exception
	 * exists.
	 */
	public ExcecaoValorEnumInvalido(IProvedorMensagem provedorMensagem, String... argsMsg) {
		super(String.format(provedorMensagem.getMensagem(), (Object[])argsMsg));
	}

	public ExcecaoValorEnumInvalido(IProvedorMensagem provedorMensagem, Throwable excecaoOriginal, String... argsMsg) {
		super(String.format(provedorMensagem.getMensagem(), (Object[])argsMsg), excecaoOriginal);
	}

}
