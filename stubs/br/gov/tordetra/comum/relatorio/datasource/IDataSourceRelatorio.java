// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.comum.relatorio.datasource;

import net.sf.jasperreports.engine.JRDataSource;

public interface IDataSourceRelatorio extends JRDataSource {
}
