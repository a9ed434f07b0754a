/*
 * Loads the validator's message resource once, during class initialization, and serves messages by
 * id through a static lookup.
 */
package br.gov.tordetra.vepxml.validador.mensagem;

import br.gov.tordetra.comum.mensagem.ProvedorMensagensProperties;

import java.io.InputStream;

public class MensagensValidador {
	
	/**
	 * Static initializers run in textual order, so this stream is opened before the block below
	 * reads it.
	 */
	private static InputStream ARQUIVO_MENSAGENS = MensagensValidador.class.getResourceAsStream("/mensagens/mensagens-vep.prop");
	
	private static ProvedorMensagensProperties props;
	
	static {
		try {
			props = new ProvedorMensagensProperties(ARQUIVO_MENSAGENS);
		} catch (Exception e) {
			// Failing here aborts class initialization. The first use then throws
			// ExceptionInInitializerError, and later uses throw NoClassDefFoundError.
			throw new RuntimeException("Erro lendo arquivo de mensagens do componente de validação do vepxml", e);
		}
	} 

	public static String getMensagem(String id) {
		return props.getMensagem(id);
	}
}
