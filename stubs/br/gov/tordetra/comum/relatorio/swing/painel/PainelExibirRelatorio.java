// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.comum.relatorio.swing.painel;

import br.gov.tordetra.comum.relatorio.IRelatorio;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerPanel;
import net.sf.jasperreports.view.JRSaveContributor;
import net.sf.jasperreports.view.JRHyperlinkListener;

/** A panel with a help header, a central area holding the report viewer and footers. */
public class PainelExibirRelatorio extends JPanel {

	/** The report viewer, which also takes hyperlink listeners. */
	public static class Visualizador extends JRViewer {
		private JRViewerPanel painelPaginas;

		public Visualizador(JasperPrint paginas) {
			super(paginas);
		}

		@Override
		protected JRViewerPanel createViewerPanel() {
			painelPaginas = super.createViewerPanel();
			return painelPaginas;
		}

		public void addListener(JRHyperlinkListener listener) {
			painelPaginas.addHyperlinkListener(listener);
		}

		public void addSaveContributor(JRSaveContributor contribuidor) {
			tlbToolBar.addSaveContributor(contribuidor);
		}

		public void loadReport(JasperPrint paginas) {
			viewerContext.loadReport(paginas);
		}

		public void refreshPage() {
			viewerContext.refreshPage();
		}
	}

	/** The help header: a title and a text. */
	public static class PainelAjuda extends JPanel {
		private final JLabel titulo = new JLabel();
		private final JLabel textoAjuda = new JLabel();

		public PainelAjuda() {
			super(new BorderLayout());
			add(titulo, BorderLayout.NORTH);
			add(textoAjuda, BorderLayout.CENTER);
		}

		public void setTitulo(String texto) {
			titulo.setText(texto);
		}

		public String getTitulo() {
			return titulo.getText();
		}

		public void setTextoAjuda(String texto) {
			textoAjuda.setText(texto);
		}
	}

	protected Visualizador view;
	private final PainelAjuda pnlAjuda = new PainelAjuda();
	private final JPanel pnlCentral = new JPanel(new GridBagLayout());
	private final JPanel pnlRodape = new JPanel();
	private final JPanel pnlRodapeImportacao = new JPanel();

	public PainelExibirRelatorio(IRelatorio relatorio) {
		super(new BorderLayout());
		add(pnlAjuda, BorderLayout.NORTH);
		add(pnlCentral, BorderLayout.CENTER);
		JPanel rodapes = new JPanel(new BorderLayout());
		rodapes.add(pnlRodape, BorderLayout.NORTH);
		rodapes.add(pnlRodapeImportacao, BorderLayout.SOUTH);
		add(rodapes, BorderLayout.SOUTH);
		view = new Visualizador(paginas(relatorio));
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0D;
		c.weighty = 1.0D;
		pnlCentral.add(view, c);
	}

	private static JasperPrint paginas(IRelatorio relatorio) {
		try {
			return relatorio.getTodasAsPaginas();
		} catch (JRException e) {
			throw new RuntimeException("Erro ao preencher o relatorio", e);
		}
	}

	public void setRelatorio(IRelatorio relatorio) {
		view.loadReport(paginas(relatorio));
		view.refreshPage();
	}

	public Visualizador getJasperPrintViewer() {
		return view;
	}

	public PainelAjuda getPnlAjuda() {
		return pnlAjuda;
	}

	public JPanel getPnlCentral() {
		return pnlCentral;
	}

	public JPanel getPnlRodape() {
		return pnlRodape;
	}

	public JPanel getPnlRodapeImportacao() {
		return pnlRodapeImportacao;
	}
}
