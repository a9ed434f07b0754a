/*
 * Signals that the coordinator configuration could not be read or parsed; it is a checked
 * exception offering the usual message and cause constructors.
 */
package br.gov.tordetra.vepxml.validador.excecao;

import br.gov.tordetra.comum.mensagem.IProvedorMensagem;

public class ExcecaoParserConfiguracoesCoordenador extends Exception {
	public ExcecaoParserConfiguracoesCoordenador() {
		super();
	}

	public ExcecaoParserConfiguracoesCoordenador(String mensagem) {
		super(mensagem);
	}

	public ExcecaoParserConfiguracoesCoordenador(String mensagem, Throwable excecaoOriginal) {
		super(mensagem, excecaoOriginal);
	}

	public ExcecaoParserConfiguracoesCoordenador(Throwable excecaoOriginal) {
		super(excecaoOriginal);
	}

	/**
	 * The provider's message serves as a String.format template, so each %s placeholder in it is
	 * filled from argsMsg in order.
	 */
	public ExcecaoParserConfiguracoesCoordenador(IProvedorMensagem provedorMensagem, String... argsMsg) {
		super(String.format(provedorMensagem.getMensagem(), argsMsg));
	}

	public ExcecaoParserConfiguracoesCoordenador(IProvedorMensagem provedorMensagem, Throwable excecaoOriginal, String... argsMsg) {		
		super(String.format(provedorMensagem.getMensagem(), argsMsg), excecaoOriginal);		
	}
	
}
