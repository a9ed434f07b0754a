// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.comum.relatorio.parametros;

import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperReport;

/** Parameters and sub-reports handed to a report when it is filled. */
public class ParametrosRelatorio {
	private final Map<String, Object> parametros = new HashMap<String, Object>();

	public void adicionarParametro(String nome, Object valor) {
		parametros.put(nome, valor);
	}

	public void adicionarSubRelatorio(String nome, JasperReport subRelatorio) {
		parametros.put(nome, subRelatorio);
	}

	public Map<String, Object> getParametros() {
		return parametros;
	}
}
