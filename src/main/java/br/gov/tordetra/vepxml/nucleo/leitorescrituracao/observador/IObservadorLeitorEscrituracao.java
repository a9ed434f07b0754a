/*
 * Observer contract: registroLido is called with each record from the reader. It adds an on/off
 * switch, three executarCom queries and a setter for the layout descriptor.
 */
package br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoVEP;

/**
 * Observador avisado pelo leitor a cada registro lido.
 */
public interface IObservadorLeitorEscrituracao {

	void registroLido(Registro registro) throws ExcecaoVEP;

	void ativarObservador(boolean ativar);

	boolean isObservadorAtivo();

	boolean executarComNaoRegistro();

	boolean executarComRegistroDiferenteEsperado();

	boolean executarComRegistroInvalido();

	void setDescritorArquivo(DescritorEscrituracao descritor);
}
