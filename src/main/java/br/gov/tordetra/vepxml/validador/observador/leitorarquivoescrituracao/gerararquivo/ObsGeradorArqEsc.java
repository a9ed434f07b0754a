/*
 * Rewrites each notified record as one line of a new file. UtilLeitorEscrituracao turns the record
 * back into file text, CRLF is appended, and the bytes go to a DigestOutputStream kept in the
 * session under "pwArquivoASerGerado". That entry must be present before the first notification.
 * Because the stream is a DigestOutputStream, each byte written also updates its digest, so the
 * digest covers exactly the lines written here. Records reach it when invalid, but not when they
 * are non-records or unexpected records.
 */
package br.gov.tordetra.vepxml.validador.observador.leitorarquivoescrituracao.gerararquivo;

import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.observador.leitorarquivoescrituracao.ObsLeitorEscrituracaoAbstrato;
import br.gov.tordetra.vepxml.nucleo.util.UtilLeitorEscrituracao;
import br.gov.tordetra.vepxml.validador.excecao.ExcecaoValidacao;

import java.io.IOException;
import java.security.DigestOutputStream;

/**
 * Regravar os registros lidos num novo arquivo.
 */
public class ObsGeradorArqEsc extends ObsLeitorEscrituracaoAbstrato {

	/**
	 * The stream is fetched from the session on every call instead of being cached. If that entry
	 * holds another type, the cast throws ClassCastException.
	 */
	public void registroLido(Registro registro) throws ExcecaoValidacao {
		// getBytes() below encodes with the JVM's default charset, so the written bytes, and
		// therefore the digest, depend on that default encoding.
		try {
			// Obtém a referência para o DigestOutputStream
			DigestOutputStream pwArquivoASerGerado = (DigestOutputStream)sessao.getObjetoNaSessao("pwArquivoASerGerado");
			// Grava o registro no sistema de arquivos.
			pwArquivoASerGerado.write((UtilLeitorEscrituracao.converterRegistroEmLinhaDeArquivo(registro)+"\r\n").getBytes());
		} catch(IOException ioe) {
			// Only IOException is wrapped, with the original kept as the cause.
			throw new ExcecaoValidacao("Erro durante escrita de linha no arquivo", ioe);
		}

	}

	/* (non-Javadoc)
	 * @see br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador.ObsLeitorEscrituracaoAbstrato#ativarObservador(boolean)
	 */
	@Override
	public void ativarObservador(boolean ativar) {
		// Kept in the inherited ativar field and reported back by isObservadorAtivo.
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
		// True, so invalid records are still rewritten and the output keeps them in their place.
		return true;
	}
	
		
}
