/*
 * Tests build their inputs from here. descritor loads the example layout, linhas and arquivo read
 * and write CRLF-separated files, and importar and abrir call the facades the way ExemploValidador
 * does, each with a new ConfiguracaoCamadaPersistencia. Outputs are turned into strings that can
 * be compared: sha1 gives uppercase hex, and resumo gives sorted "line id" entries that do not
 * depend on map order.
 */
package br.gov.tordetra.vepxml.validador;

import br.gov.tordetra.comum.progresso.IMostrarProgresso;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.configurador.ConfiguradorDescritor;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.configuracao.ConfiguracaoCamadaPersistencia;
import br.gov.tordetra.vepxml.persistencia.fachada.FachadaCamadaDePersistencia;
import br.gov.tordetra.vepxml.validador.coordenador.CoordenadorImportacaoDefault;
import br.gov.tordetra.vepxml.validador.coordenador.configuracao.ConfiguracoesCoordenador;
import br.gov.tordetra.vepxml.validador.fachada.FachadaVepModuloValidador;
import br.gov.tordetra.vepxml.validador.leitorescrituracao.LeitorEscrituracaoDeArquivoHierarquicoDefault;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Apoio dos testes: o leiaute e os arquivos de exemplo, a importacao como o programa de exemplo a faz. */
public class ApoioTeste {

	/**
	 * Relative paths, resolved by File against the working directory.
	 */
	public static final String CORRETA = "exemplo/escrituracao-correta.txt";
	public static final String COM_ERROS = "exemplo/escrituracao-com-erros.txt";

	/**
	 * Reports nothing and never cancels, so imports in tests run quietly to the end.
	 */
	public static final IMostrarProgresso PROGRESSO = new IMostrarProgresso() {
		public void setTituloAcao(String titulo) {
		}

		public void setProgresso(int percentual, Object objetoProcessado) {
		}

		public boolean isCancelado() {
			return false;
		}
	};

	/** Nome de persistencia novo a cada execucao, pois a importacao acrescenta aos dados ja guardados. */
	public static String nome(String base) {
		// Long.toString with radix 36 writes the clock value in digits and lowercase letters,
		// which keeps the suffix short.
		return base + "_" + Long.toString(System.nanoTime(), 36);
	}

	public static DescritorEscrituracao descritor() throws Exception {
		return new ConfiguradorDescritor("/leiautes/leiaute-exemplo.xml").getDescritor();
	}

	public static List<String> linhas(String arquivo) throws Exception {
		// Splits on CRLF only, so a file with bare LF stays one element. String.split drops
		// trailing empty strings, so a final CRLF adds no empty line.
		return Arrays.asList(new String(Files.readAllBytes(new File(arquivo).toPath()), StandardCharsets.UTF_8).split("\r\n"));
	}

	/** Grava as linhas dadas, terminadas em CRLF, num arquivo temporario. */
	public static String arquivo(List<String> linhas) throws Exception {
		File arquivo = File.createTempFile("escrituracao", ".txt");
		arquivo.deleteOnExit();
		// Every line, the last one included, ends in CRLF, matching the plus 2 per line counted in
		// DescritorELeitorTest.
		Files.write(arquivo.toPath(), (String.join("\r\n", linhas) + "\r\n").getBytes(StandardCharsets.UTF_8));
		return arquivo.getPath();
	}

	public static String sha1(String arquivo) throws Exception {
		StringBuilder hex = new StringBuilder();
		// The whole file is read into memory. "%02X" gives two uppercase hex digits per byte, so
		// the 20-byte SHA-1 digest becomes 40 characters.
		for (byte b : MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(new File(arquivo).toPath()))) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}

	public static Map<String, List<Inconsistencia>> importar(String arquivo, String persistencia, DescritorEscrituracao descritor,
			int maximoErros) throws Exception {
		// maximoErros takes the slot that ExemploValidador fills with 1000. Apart from the silent
		// progress reporter, the call mirrors that program's importar job.
		return FachadaVepModuloValidador.importarArquivo(new LeitorEscrituracaoDeArquivoHierarquicoDefault(arquivo, descritor),
				descritor, new CoordenadorImportacaoDefault(new ConfiguracoesCoordenador("/coordenadores/importacao.xml")),
				persistencia, maximoErros, 1000, new ConfiguracaoCamadaPersistencia(), PROGRESSO);
	}

	public static IPersistencia abrir(String persistencia, DescritorEscrituracao descritor) throws Exception {
		return FachadaCamadaDePersistencia.getSingleton().abrirPersistencia(persistencia, descritor, new ConfiguracaoCamadaPersistencia());
	}

	/** "linha id-mensagem" de cada inconsistencia, na ordem das linhas. */
	public static List<String> resumo(Map<String, List<Inconsistencia>> inconsistencias) {
		List<String> resumo = new ArrayList<String>();
		// Entries of every type are merged into one list before sorting, so the map's iteration
		// order does not matter.
		for (List<Inconsistencia> lista : inconsistencias.values()) {
			for (Inconsistencia inconsistencia : lista) {
				resumo.add(inconsistencia.getLinhaArquivo() + " " + inconsistencia.getIdentificador());
			}
		}
		// sort(null) uses natural String order, which compares text, not numbers; for example, "10
		// X" sorts before "9 X".
		resumo.sort(null);
		return resumo;
	}
}
