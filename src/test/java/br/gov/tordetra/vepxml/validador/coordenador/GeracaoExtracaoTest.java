/*
 * Exercises three FachadaValidador services against the sample CORRETA from ApoioTeste: generating
 * the delivery file from stored data, extracting records to an observer, and creating and
 * destroying the progress dialog. The extraction test can only see records through ObsColetor's
 * static list, and it expects the coordinator built from the extraction configuration to fill that
 * list.
 */
package br.gov.tordetra.vepxml.validador.coordenador;

import static br.gov.tordetra.vepxml.validador.ApoioTeste.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.gov.tordetra.comum.progresso.IMostrarProgresso;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.persistencia.configuracao.ConfiguracaoCamadaPersistencia;
import br.gov.tordetra.vepxml.validador.coordenador.configuracao.ConfiguracoesCoordenador;
import br.gov.tordetra.vepxml.validador.fachada.FachadaValidador;
import br.gov.tordetra.vepxml.validador.observador.leitorarquivoescrituracao.ObsLeitorEscrituracaoAbstrato;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.junit.Test;

public class GeracaoExtracaoTest {

	/** O chamador da extracao: guarda cada registro que recebe. */
	public static class ObsColetor extends ObsLeitorEscrituracaoAbstrato {
		/**
		 * Static because the coordinator, not the test, creates the observer, so shared state is
		 * the only way the test can see the records. The list grows across runs and must be
		 * cleared before each extraction.
		 */
		static final List<String> RECEBIDOS = new ArrayList<String>();

		public void registroLido(Registro registro) {
			RECEBIDOS.add(registro.getLinhaLida());
		}

		public void ativarObservador(boolean ativar) {
		}

		public boolean isObservadorAtivo() {
			return true;
		}

		public boolean executarComNaoRegistro() {
			return false;
		}

		public boolean executarComRegistroDiferenteEsperado() {
			return false;
		}

		public boolean executarComRegistroInvalido() {
			return true;
		}
	}

	@Test
	public void arquivoGeradoIgualAoImportadoComOHashDele() throws Exception {
		DescritorEscrituracao descritor = descritor();
		String nome = nome("teste_geracao");
		List<String> linhas = new ArrayList<String>(linhas(CORRETA));
		// CORRETA has two I250 records. Storing a count of 7, and a wrong total on the next line,
		// lets the comparison at the end prove that the generated file rebuilds these lines rather
		// than copying the stored ones.
		linhas.set(linhas.indexOf("|9900|I250|2|"), "|9900|I250|7|");
		linhas.set(linhas.size() - 1, "|9999|99|");
		importar(arquivo(linhas), nome, descritor, 1000);
		File gerado = File.createTempFile("gerado", ".txt");
		gerado.deleteOnExit();
		String hash = FachadaValidador.gerarArquivoParaEntrega(gerado.getPath(), nome, descritor,
				new CoordenadorGeradorArquivoDefault(new ConfiguracoesCoordenador("/coordenadores/geracao.xml")),
				new ConfiguracaoCamadaPersistencia(), null);
		assertEquals(linhas(CORRETA), linhas(gerado.getPath()));
		// The returned hash must be the SHA-1 of the bytes actually written.
		assertEquals(sha1(gerado.getPath()), hash);
	}

	@Test
	public void extracaoEntregaCadaRegistroEmOrdem() throws Exception {
		ObsColetor.RECEBIDOS.clear();
		FachadaValidador.extrairEscrituracao(CORRETA, descritor(),
				new CoordenadorExtracaoDefault(new ConfiguracoesCoordenador("/coordenadores/extracao-teste.xml")), PROGRESSO);
		assertEquals(linhas(CORRETA), ObsColetor.RECEBIDOS);
	}

	@Test
	public void dialogoDeProgressoSobreAJanelaDoChamador() {
		JFrame janela = new JFrame();
		IMostrarProgresso dialogo = FachadaValidador.criarDialogo(janela, "Aguarde");
		assertTrue(((Window) dialogo).getOwner() == janela);
		FachadaValidador.destruirDialogo(dialogo);
		// After destruirDialogo the window must be disposed, which is what makes it no longer
		// displayable.
		assertFalse(((Window) dialogo).isDisplayable());
		janela.dispose();
	}
}
