/*
 * Signals database access failures as an ExcecaoVEP; each constructor passes its message and/or
 * cause straight to the superclass, so the underlying SQL error stays reachable as the cause.
 */
package br.gov.tordetra.vepxml.persistencia.excecao;

import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoVEP;

/**
 * Falha no acesso ao banco de dados da escrituracao.
 */
public class ExcecaoAcessoPersistencia extends ExcecaoVEP {
	private static final long serialVersionUID = 1L;

	public ExcecaoAcessoPersistencia(String mensagem) {
		super(mensagem);
	}

	public ExcecaoAcessoPersistencia(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}

	public ExcecaoAcessoPersistencia(Throwable causa) {
		super(causa);
	}
}
