package br.gov.tordetra.vepxml.validador.resultado.relatorio;

import static br.gov.tordetra.vepxml.validador.ApoioTeste.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.gov.tordetra.comum.relatorio.IRelatorio;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.dao.InterfaceDAO;
import br.gov.tordetra.vepxml.validador.fachada.FachadaVepModuloValidador;
import br.gov.tordetra.vepxml.validador.resultado.EnumResultadoValidacao;
import br.gov.tordetra.vepxml.validador.resultado.FabricaInconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.controle.ControleGerarRelatorioResultado;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.controle.ControleGerarRelatorioResultadoComLink;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.swing.ActionListenerExibirRelatorio;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.swing.JRCsvSaveContributorRelatorioPendencias;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.swing.PainelVisualizarRelatorioResultadoValidacao;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintHyperlink;
import net.sf.jasperreports.engine.JRPrintHyperlinkParameter;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RelatorioResultadoTest {

	private DescritorEscrituracao descritor;
	private IPersistencia persistencia;

	@Before
	public void guardarDoisErrosEUmaAdvertencia() throws Exception {
		descritor = descritor();
		persistencia = abrir(nome("teste_relatorio"), descritor);
		InterfaceDAO<Inconsistencia> dao = persistencia.getDao(Inconsistencia.class);
		// The cast picks the getErro overload that takes a Registro. Since no record is given, the
		// line number and record name are set by hand below.
		Inconsistencia[] inconsistencias = { FabricaInconsistencia.getSingleton().getErro("MSG_VALIDA_CPF", (Registro) null, null, null),
				FabricaInconsistencia.getSingleton().getErro("MSG_VALIDA_DATA", (Registro) null, null, null),
				FabricaInconsistencia.getSingleton().getAdvertencia("MSG_ERRO_TAMANHO_CAMPO", (Registro) null, null, null) };
		for (int i = 0; i < inconsistencias.length; i++) {
			inconsistencias[i].setId(i + 1L);
			inconsistencias[i].setLinhaArquivo(i + 3L);
			inconsistencias[i].setNomeRegistro("0100");
			dao.inserir(inconsistencias[i]);
		}
	}

	@After
	public void fechar() throws Exception {
		persistencia.fecharPersistencia();
	}

	/**
	 * Goes depth first through frames, because texts nested in a frame are not in the page's own
	 * element list.
	 */
	private static void textos(List<JRPrintElement> elementos, List<String> textos) {
		for (JRPrintElement elemento : elementos) {
			if (elemento instanceof JRPrintText) {
				textos.add(((JRPrintText) elemento).getFullText());
			} else if (elemento instanceof JRPrintFrame) {
				textos(((JRPrintFrame) elemento).getElements(), textos);
			}
		}
	}

	private static List<String> textos(IRelatorio relatorio) throws Exception {
		List<String> textos = new ArrayList<String>();
		for (JRPrintPage pagina : relatorio.getTodasAsPaginas().getPages()) {
			textos(pagina.getElements(), textos);
		}
		return textos;
	}

	@Test
	public void relatoriosPreenchidosComAsInconsistenciasGuardadas() throws Exception {
		ControleGerarRelatorioResultado controle = new ControleGerarRelatorioResultado(persistencia, descritor);
		controle.setTextoRodape("Rodapé de teste");
		// Stored errors plus a warning give ERRO_E_ADVERTENCIA, which each report call below then
		// receives.
		EnumResultadoValidacao resultado = controle.getResultadoValidacao();
		assertEquals(EnumResultadoValidacao.ERRO_E_ADVERTENCIA, resultado);

		List<String> completo = textos(controle.getRelatorioResultadoValidacao(resultado));
		assertTrue(completo.toString(), completo.containsAll(List.of("CPF inválido.", "Data inválida.",
				"Tamanho do campo diferente do previsto no leiaute.", "3", "4", "5", "Rodapé de teste")));

		List<String> erros = textos(controle.getRelatorioResultadoSomenteComErros(resultado));
		assertTrue(erros.contains("CPF inválido."));
		assertFalse(erros.contains("Tamanho do campo diferente do previsto no leiaute."));

		List<String> resumo = textos(controle.getRelatorioResumoValidacao(resultado));
		// The summary is expected to print the counts: 2 errors and 1 warning.
		assertTrue(resumo.toString(), resumo.containsAll(List.of("2", "1")));
	}

	@Test
	public void relatorioComLinkLevaAoRegistroDeCadaInconsistencia() throws Exception {
		IRelatorio relatorio = new ControleGerarRelatorioResultadoComLink(persistencia, descritor)
				.getRelatorioResultadoValidacao(EnumResultadoValidacao.ERRO_E_ADVERTENCIA);
		List<String> links = new ArrayList<String>();
		for (JRPrintPage pagina : relatorio.getTodasAsPaginas().getPages()) {
			links(pagina.getElements(), links);
		}
		// One link per inconsistency, each naming record 0100.
		assertEquals(List.of("0100", "0100", "0100"), links);
	}

	private static void links(List<JRPrintElement> elementos, List<String> links) {
		for (JRPrintElement elemento : elementos) {
			// An element carrying hyperlink parameters is read and not searched further. Only
			// frames are descended into, and elements whose parameters are null are skipped.
			if (elemento instanceof JRPrintHyperlink && ((JRPrintHyperlink) elemento).getHyperlinkParameters() != null) {
				for (JRPrintHyperlinkParameter parametro : ((JRPrintHyperlink) elemento).getHyperlinkParameters().getParameters()) {
					if ("NOME_REGISTRO".equals(parametro.getName())) {
						links.add((String) parametro.getValue());
					}
				}
			} else if (elemento instanceof JRPrintFrame) {
				links(((JRPrintFrame) elemento).getElements(), links);
			}
		}
	}

	/**
	 * Depth-first search for the first button whose first listener is
	 * ActionListenerExibirRelatorio. Returns null when the tree has none.
	 */
	private static JButton botaoExibir(Container container) {
		for (Component componente : container.getComponents()) {
			if (componente instanceof JButton && ((JButton) componente).getActionListeners().length > 0
					&& ((JButton) componente).getActionListeners()[0] instanceof ActionListenerExibirRelatorio) {
				return (JButton) componente;
			}
			if (componente instanceof Container && botaoExibir((Container) componente) != null) {
				return botaoExibir((Container) componente);
			}
		}
		return null;
	}

	@Test
	public void exibirMostraOsTiposMarcados() throws Exception {
		PainelVisualizarRelatorioResultadoValidacao painel =
				FachadaVepModuloValidador.getRelatorioValidacao(persistencia, descritor, null, null, false, false);
		// After this click the test expects errors to be the only marked type. The shown report
		// must therefore hold both error texts and not the warning.
		painel.getCheckBoxErros().doClick();
		botaoExibir(painel).doClick();
		// The shown print is reached through JRViewer's private viewerContext field by reflection,
		// which ties the test to that field name in the JasperReports version used.
		Field contexto = JRViewer.class.getDeclaredField("viewerContext");
		contexto.setAccessible(true);
		List<String> textos = new ArrayList<String>();
		for (JRPrintPage pagina : ((JRViewerController) contexto.get(painel.getJasperPrintViewer())).getJasperPrint().getPages()) {
			textos(pagina.getElements(), textos);
		}
		assertTrue(textos.toString(), textos.containsAll(List.of("CPF inválido.", "Data inválida.")));
		assertFalse(textos.contains("Tamanho do campo diferente do previsto no leiaute."));
	}

	@Test
	public void exportacaoCsvEscreveUmaLinhaPorInconsistencia() throws Exception {
		File csv = File.createTempFile("pendencias", ".csv");
		// The temporary file is deleted right after its name is reserved, so save starts with no
		// file on disk.
		csv.delete();
		csv.deleteOnExit();
		// No print object is passed, so the test expects the contributor to take its rows from the
		// controller.
		new JRCsvSaveContributorRelatorioPendencias(new ControleGerarRelatorioResultado(persistencia, descritor)).save(null, csv);
		List<String> linhas = linhas(csv.getPath());
		assertEquals(3, linhas.size());
		assertTrue(linhas.get(0), linhas.get(0).startsWith("E;MSG_VALIDA_CPF;CPF inválido.;3;0100;"));
	}

	@Test
	public void semInconsistenciasOPainelMostraAMensagemDeSucesso() throws Exception {
		IPersistencia limpa = abrir(nome("teste_relatorio_limpo"), descritor);
		try {
			// With nothing stored, the call still returns a panel. Because it returned, the
			// message dialog it showed did not block this thread. The loop below finds that dialog
			// among the visible windows, reads its option pane's message and disposes it.
			assertTrue(FachadaVepModuloValidador.getRelatorioValidacao(limpa, descritor, null, null) != null);
		} finally {
			limpa.fecharPersistencia();
		}
		List<Object> mensagens = new ArrayList<Object>();
		for (Window janela : Window.getWindows()) {
			if (janela instanceof JDialog && janela.isVisible()) {
				mensagens.add(((JOptionPane) ((JDialog) janela).getContentPane().getComponent(0)).getMessage());
				janela.dispose();
			}
		}
		assertTrue(mensagens.toString(), mensagens.contains("A escrituração foi validada e não possui erros nem advertências."));
	}
}
