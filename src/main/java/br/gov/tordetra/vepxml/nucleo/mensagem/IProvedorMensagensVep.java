package br.gov.tordetra.vepxml.nucleo.mensagem;

import java.util.List;

/**
 * Provedor das mensagens das inconsistencias do leiaute.
 */
public interface IProvedorMensagensVep {

	String getMensagem(String idMensagem, List<String> parametros);

	String getMensagemResumo(String idMensagem, List<String> parametros);
}
