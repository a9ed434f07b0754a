/*
 * Ignores ordinary records and reacts to a single kind of notification: one that is not a record,
 * has no line text and has line number -1. On that notification it switches itself off and runs
 * GeradorRegistrosDerivados once, passing the four injected collaborators. All three executarCom
 * answers are true, so no kind of notification is filtered away from it.
 */
package br.gov.tordetra.vepxml.validador.observador.leitorarquivoescrituracao.registroinformacoes;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.controles.IControleHierarquia;
import br.gov.tordetra.vepxml.validador.observador.leitorarquivoescrituracao.ObsLeitorEscrituracaoAbstrato;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.validador.controles.IControleOcorrencia;
import br.gov.tordetra.vepxml.validador.excecao.ExcecaoValidacao;
import br.gov.tordetra.vepxml.validador.sped.GeradorRegistrosDerivados;

import com.google.inject.Inject;

/**
 * Gerar os registros derivados na persistência ao término da leitura.
 */
public class ObsGerarInfoBanco extends ObsLeitorEscrituracaoAbstrato {

	/**
	 * The four injected collaborators are passed unchanged to GeradorRegistrosDerivados.
	 */
	@Inject
	protected IPersistencia persistencia;

	@Inject
	protected IControleHierarquia controleHierarquia;

	@Inject
	protected DescritorEscrituracao descritor;

	@Inject
	protected IControleOcorrencia controleOcorrencia;

	public void registroLido(Registro registro) throws ExcecaoValidacao {
		if ((registro.isRegistro()) 
				|| (registro.getLinhaLida() != null) 
				|| (registro.getNumeroLinhaArquivo() != -1))  { 
			return ;
		}
		// A partir deste ponto notificação chegará apenas 1 vez.
		ativarObservador(false);
		// Deactivation happens before generation, so if gerarRegistros throws, the observer is
		// already off and does not retry on a later notification.
		try {
			GeradorRegistrosDerivados gerador = new GeradorRegistrosDerivados(descritor, persistencia, controleHierarquia, controleOcorrencia);
			gerador.gerarRegistros();
		} catch (ExcecaoAcessoPersistencia eap) {
			// Only ExcecaoAcessoPersistencia is wrapped. Other exceptions from the generator
			// propagate unchanged.
			throw new ExcecaoValidacao("Erro durante a atualização da persistência", eap);
		}

	}

	/* (non-Javadoc)
	 * @see br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador.ObsLeitorEscrituracaoAbstrato#ativarObservador(boolean)
	 */
	@Override
	public void ativarObservador(boolean ativar) {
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
		// True, so the non-record notification that triggers generation is not filtered out.
		return true;
	}

	/* (non-Javadoc)
	 * @see br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador.ObsLeitorEscrituracaoAbstrato#executarComRegistroDiferenteEsperado()
	 */
	@Override
	public boolean executarComRegistroDiferenteEsperado() {
		// True as well, so no notification that could trigger generation is held back.
		return true;
	}

	/* (non-Javadoc)
	 * @see br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador.ObsLeitorEscrituracaoAbstrato#executarComRegistroInvalido()
	 */
	@Override
	public boolean executarComRegistroInvalido() {
		return true;
	}
}
