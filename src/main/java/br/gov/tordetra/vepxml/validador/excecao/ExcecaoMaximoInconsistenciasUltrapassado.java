/*
 * A subtype of ExcecaoValidacao, so any catch of ExcecaoValidacao also catches it. Each
 * constructor hands its arguments straight to the matching parent constructor.
 */
package br.gov.tordetra.vepxml.validador.excecao;

import br.gov.tordetra.comum.mensagem.IProvedorMensagem;

public class ExcecaoMaximoInconsistenciasUltrapassado extends ExcecaoValidacao {

	public ExcecaoMaximoInconsistenciasUltrapassado() {
		super();
	}

	public ExcecaoMaximoInconsistenciasUltrapassado(String mensagem) {
		super(mensagem);
	}

	public ExcecaoMaximoInconsistenciasUltrapassado(String mensagem, Throwable excecaoOriginal) {
		super(mensagem, excecaoOriginal);
	}

	public ExcecaoMaximoInconsistenciasUltrapassado(Throwable excecaoOriginal) {
		super(excecaoOriginal);
	}

	/**
	 * The provider's message is a String.format pattern filled by argsMsg in order; for example,
	 * pattern "%s de %s" with "3","5" gives "3 de 5". Too few arguments makes String.format throw
	 * MissingFormatArgumentException.
	 */
	public ExcecaoMaximoInconsistenciasUltrapassado(IProvedorMensagem provedorMensagem, String... argsMsg) {
		super(String.format(provedorMensagem.getMensagem(), (Object[])argsMsg));
	}

	public ExcecaoMaximoInconsistenciasUltrapassado(IProvedorMensagem provedorMensagem, Throwable excecaoOriginal, String... argsMsg) {
		super(String.format(provedorMensagem.getMensagem(), (Object[])argsMsg), excecaoOriginal);
	}

}
