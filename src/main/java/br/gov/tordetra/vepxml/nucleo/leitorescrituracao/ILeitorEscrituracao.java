package br.gov.tordetra.vepxml.nucleo.leitorescrituracao;

import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoLeitorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoRegistroCorrompido;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoVEP;
import br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador.IObservadorLeitorEscrituracao;

/**
 * Leitor de uma escrituracao (arquivo ou persistencia), registro a registro, com observadores.
 */
public interface ILeitorEscrituracao {

	void adicionarObservador(IObservadorLeitorEscrituracao observador);

	void removerObservador(IObservadorLeitorEscrituracao observador);

	void setObservadoresAtivos(boolean ativos);

	void invocaObservadores(Registro registro) throws ExcecaoVEP;

	Registro getProximoRegistro() throws ExcecaoLeitorEscrituracao, ExcecaoRegistroCorrompido;

	/**
	 * Devolve o proximo registro; os observadores sao invocados a parte, por invocaObservadores.
	 */
	Registro getProximoRegistroSemDispararObservadores() throws ExcecaoLeitorEscrituracao, ExcecaoRegistroCorrompido;

	Registro getProximoRegistroSemIncrementarCursor() throws ExcecaoLeitorEscrituracao;

	Registro getProximoRegistroAPartirDeOffset(long offset, long numeroLinhaArquivo) throws ExcecaoLeitorEscrituracao;

	Registro getRegistroAnterior();

	String getCaminhoArquivoDeEscrituracao();

	long getQuantidadeDeRegistros();

	boolean isFimDaEscrituracao() throws ExcecaoLeitorEscrituracao;

	long getTamanhoDaEscrituracao();

	/**
	 * Tamanho da escrituracao ate o fim do registro 9999 quando ha um bloco de assinatura depois dele; 0 quando nao ha.
	 */
	long getTamanhoDaEscrituracaoSemAssinatura();

	void fechar() throws ExcecaoLeitorEscrituracao;
}
