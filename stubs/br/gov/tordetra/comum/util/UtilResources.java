// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.comum.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Opens a resource of the class path, or else a file, by its path. */
public class UtilResources {
	public static InputStream getInputStream(String caminho) throws IOException {
		InputStream is = UtilResources.class.getResourceAsStream(caminho.startsWith("/") ? caminho : "/" + caminho);
		if (is != null) {
			return is;
		}
		if (new File(caminho).isFile()) {
			return new FileInputStream(caminho);
		}
		throw new IOException("Recurso nao encontrado: " + caminho);
	}
}
