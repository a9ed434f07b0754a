// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.comum.mensagem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.List;
import java.util.Properties;

/** Message text by id from a properties resource, with {0}-style arguments. */
public class ProvedorMensagensProperties {
	private final Properties propriedades = new Properties();

	public ProvedorMensagensProperties(InputStream arquivo) throws IOException {
		if (arquivo == null) {
			throw new IOException("Arquivo de mensagens nao encontrado");
		}
		try (InputStreamReader leitor = new InputStreamReader(arquivo, StandardCharsets.UTF_8)) {
			propriedades.load(leitor);
		}
	}

	public String getMensagem(String id) {
		return propriedades.getProperty(id);
	}

	public String getMensagem(String id, List<String> parametros) {
		String texto = getMensagem(id);
		if (texto == null || parametros == null || parametros.isEmpty()) {
			return texto;
		}
		return MessageFormat.format(texto.replace("'", "''"), parametros.toArray());
	}
}
