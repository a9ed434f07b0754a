/*
 * Counts records as they are read by passing each notified record to the injected
 * IControleOcorrencia, which holds the counts. Of the three executarCom answers, only the one for
 * invalid records is true, so invalid records are counted but non-records and unexpected records
 * are not.
 */
package br.gov.tordetra.vepxml.validador.observador.leitorarquivoescrituracao.registroinformacoes;

import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.observador.leitorarquivoescrituracao.ObsLeitorEscrituracaoAbstrato;
import br.gov.tordetra.vepxml.validador.controles.IControleOcorrencia;
import br.gov.tordetra.vepxml.validador.excecao.ExcecaoValidacao;

import com.google.inject.Inject;

/**
 * Contabilizar a ocorrência de cada registro lido.
 */
public class ObsOcorrenciaRegistros extends ObsLeitorEscrituracaoAbstrato {

	/**
	 * Injected counter. This observer only increments it; reading the totals happens elsewhere.
	 */
	@Inject
	protected IControleOcorrencia controleRegistroOcorrencia;

	public void registroLido(Registro registro) throws ExcecaoValidacao {
		// There is no filtering here. Which records arrive, and so get counted, depends only on
		// the executarCom answers below, and each notification adds one occurrence.
		controleRegistroOcorrencia.incrementaOcorrenciaRegistro(registro);
	}


	/* (non-Javadoc)
	 * @see br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador.ObsLeitorEscrituracaoAbstrato#ativarObservador(boolean)
	 */
	@Override
	public void ativarObservador(boolean ativar) {
		// Stored in the inherited ativar field, which isObservadorAtivo returns.
		this.ativar = ativar;
	}

	/* (non-Javadoc)
	 * @see br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador.ObsLeitorEscrituracaoAbstrato#isObservadorAtivo()
	 */
	@Override
	public boolean isObservadorAtivo() {
		return ativar;
	}

	/* (non-Javadoc)
	 * @see br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador.ObsLeitorEscrituracaoAbstrato#executarComNaoRegistro()
	 */
	@Override
	public boolean executarComNaoRegistro() {
		return false;
	}

	/* (non-Javadoc)
	 * @see br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador.ObsLeitorEscrituracaoAbstrato#executarComRegistroDiferenteEsperado()
	 */
	@Override
	public boolean executarComRegistroDiferenteEsperado() {
		return false;
	}

	/* (non-Javadoc)
	 * @see br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador.ObsLeitorEscrituracaoAbstrato#executarComRegistroInvalido()
	 */
	@Override
	public boolean executarComRegistroInvalido() {
		// True, so records that fail validation still count toward their occurrence totals.
		return true;
	}
}
