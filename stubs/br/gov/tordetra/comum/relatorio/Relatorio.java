// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.comum.relatorio;

import br.gov.tordetra.comum.relatorio.parametros.ParametrosRelatorio;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

/** A report design with its data source and parameters, filled on demand. */
public class Relatorio implements IRelatorio {
	private final JRDataSource dataSource;
	private final JasperReport desenho;
	private final ParametrosRelatorio parametros;
	private JasperPrint paginas;

	public Relatorio(JRDataSource dataSource, JasperReport desenho, ParametrosRelatorio parametros) {
		this.dataSource = dataSource;
		this.desenho = desenho;
		this.parametros = parametros;
	}

	@Override
	public JasperPrint getTodasAsPaginas() throws JRException {
		if (paginas == null) {
			paginas = JasperFillManager.fillReport(desenho, parametros.getParametros(), dataSource);
		}
		return paginas;
	}
}
