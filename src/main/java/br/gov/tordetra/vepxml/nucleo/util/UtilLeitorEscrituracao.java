package br.gov.tordetra.vepxml.nucleo.util;

import br.gov.tordetra.vepxml.nucleo.entidade.Campo;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;

/**
 * Conversao de um registro de volta em linha do arquivo de escrituracao.
 */
public final class UtilLeitorEscrituracao {

	private UtilLeitorEscrituracao() {
	}

	public static String converterRegistroEmLinhaDeArquivo(Registro registro) {
		StringBuilder linha = new StringBuilder("|");
		for (Campo campo : registro.getCampos()) {
			linha.append(campo.getValor() == null ? "" : campo.getValor()).append('|');
		}
		return linha.toString();
	}
}
