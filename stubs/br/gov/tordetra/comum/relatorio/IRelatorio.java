// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.comum.relatorio;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;

public interface IRelatorio {
	JasperPrint getTodasAsPaginas() throws JRException;
}
