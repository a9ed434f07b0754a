/*
 * Supplies the words used for errors and warnings in report texts, defaulting to "Erros" and
 * "Advertências".
 */
package br.gov.tordetra.vepxml.validador.resultado;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Rotulos {
	
	private static String _rotuloErros = "Erros";
	private static String _rotuloAdvertencias = "Advertências";
	
	static {
		// Read once at class load from the classpath. A missing file, missing key or read failure
		// keeps the default for that label, and any value found replaces it.
		InputStream arqProperties = Rotulos.class.getResourceAsStream("/configuracoes/validacao.properties");
		
		if (arqProperties != null) {
			Properties properties = new Properties();
			try (InputStream entrada = arqProperties) {
				properties.load(entrada);
				
				String erros = properties.getProperty("erros");
				if (erros != null)
					_rotuloErros = erros;
				
				String advertencias = properties.getProperty("advertencias");
				if (advertencias != null)
					_rotuloAdvertencias = advertencias;				
			} catch (IOException e) {
			}
		}	
	}
	
	public static String getRotuloErros() {
		return _rotuloErros;
	}	
	
	public static String getRotuloAdvertencias() {
		return _rotuloAdvertencias;
	}	
}
