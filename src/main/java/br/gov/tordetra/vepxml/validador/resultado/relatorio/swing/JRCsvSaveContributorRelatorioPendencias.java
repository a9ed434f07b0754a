/*
 * Saves a report as a semicolon-separated CSV file from the JasperReports viewer. It adds a .csv
 * extension when none is given and asks before overwriting an existing file. It exports, across
 * all pages, the CSV report obtained from the controller, then shows a success message.
 */
package br.gov.tordetra.vepxml.validador.resultado.relatorio.swing;

import br.gov.tordetra.comum.swing.exibirmensagem.ExibirMensagem;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.controle.IControleGerarRelatorioResultado;

import java.io.File;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.export.SimpleCsvExporterConfiguration;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;
import net.sf.jasperreports.view.JRSaveContributor;

public class JRCsvSaveContributorRelatorioPendencias  extends JRSaveContributor{
	
	protected IControleGerarRelatorioResultado controleGerarRelatorioResultado;
	
	public JRCsvSaveContributorRelatorioPendencias(IControleGerarRelatorioResultado controleGerarRelatorioResultado){
		this.controleGerarRelatorioResultado = controleGerarRelatorioResultado;
	}
	
	public void save(JasperPrint relatorio, File arquivoDestino)throws JRException{
		try{
		// Only names with no dot get the extension; for example "pendencias" becomes
		// "pendencias.csv", while "pendencias.txt" is kept as it is.
		if (!arquivoDestino.getName().contains(".")){
            arquivoDestino = new File(arquivoDestino.getAbsolutePath() + ".csv");
        }
		
        // A new file is written directly, and an existing one only when the confirm dialog returns
        // 0, the OK choice. Cancelling does nothing and shows no message.
        if (!arquivoDestino.exists() || 0 == JOptionPane.showConfirmDialog(null, MessageFormat.format(getBundleString("file.exists"), arquivoDestino.getName()), 
                        getBundleString("save"), JOptionPane.OK_CANCEL_OPTION)) {
			    JRCsvExporter exporter = new JRCsvExporter();
			
			    SimpleCsvExporterConfiguration config = new SimpleCsvExporterConfiguration();
			    // The fields are separated by semicolons and the records end with CRLF, matching
			    // the description given in getDescription.
			    config.setFieldDelimiter(";");  
			    config.setRecordDelimiter("\r\n");  
				 
			    exporter.setConfiguration (config);  
				
				// The exported content comes from the controller's CSV report, with all of its
				// pages. A persistence failure here becomes a JRException.
				exporter.setExporterInput ( new SimpleExporterInput (controleGerarRelatorioResultado.getRelatorioResultadoParaGerarArquivoCSV().getTodasAsPaginas()));
				
				exporter.setExporterOutput(
			                  new SimpleWriterExporterOutput(arquivoDestino)); 
				
				exporter.exportReport(); 
				
				ExibirMensagem.obterUnicaInstancia().exibirMensagemSucesso("Exportação para CSV realizada com sucesso.");  				
		  }
		} catch (ExcecaoAcessoPersistencia e) {
			throw new JRException(e);
		}
	}
	/**
	 * Accepts every file, so the save dialog does not filter by extension.
	 */
	public boolean accept(File arquivo){
		return true;
	}
	public String getDescription() {
		return "Valores Separados por Ponto e Vírgula (*.csv)";
	}
}
