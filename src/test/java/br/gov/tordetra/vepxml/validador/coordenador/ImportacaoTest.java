package br.gov.tordetra.vepxml.validador.coordenador;

import static br.gov.tordetra.vepxml.validador.ApoioTeste.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.util.UtilLeitorEscrituracao;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.configuracao.ConfiguracaoCamadaPersistencia;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorRegistro;
import br.gov.tordetra.vepxml.validador.coordenador.configuracao.ConfiguracoesCoordenador;
import br.gov.tordetra.vepxml.validador.entidades.BlocoAImportar;
import br.gov.tordetra.vepxml.validador.excecao.ExcecaoMaximoInconsistenciasUltrapassado;
import br.gov.tordetra.vepxml.validador.fachada.FachadaValidador;
import br.gov.tordetra.vepxml.validador.fachada.FachadaVepModuloValidador;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;
import br.gov.tordetra.vepxml.validador.leitorescrituracao.LeitorEscrituracaoDeArquivoHierarquicoDefault;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ImportacaoTest {

	private final DescritorEscrituracao descritor;

	public ImportacaoTest() throws Exception {
		descritor = descritor();
	}

	/**
	 * Lists the children of idRegistro under parent id idPai. Each entry is the record's file line
	 * number, a space and the record rebuilt as a file line, so expectations read like the file
	 * itself.
	 */
	private List<String> filhos(IPersistencia persistencia, String idRegistro, long idPai) throws Exception {
		List<String> linhas = new ArrayList<String>();
		IIteradorRegistro iterador = persistencia.getRegistroDAO()
				.selecionarRegistrosFilhos(descritor.getMetadadosRegistro(idRegistro), idPai, new ArrayList<String>());
		while (iterador.hasNext()) {
			Registro registro = iterador.proximo();
			linhas.add(registro.getNumeroLinhaArquivo() + " " + UtilLeitorEscrituracao.converterRegistroEmLinhaDeArquivo(registro));
		}
		iterador.fechar();
		return linhas;
	}

	@Test
	public void escrituracaoCorretaEGuardadaComCadaRegistroLigadoAoPai() throws Exception {
		String nome = nome("teste_importacao");
		assertTrue(importar(CORRETA, nome, descritor, 1000).isEmpty());
		IPersistencia persistencia = abrir(nome, descritor);
		try {
			assertEquals(Arrays.asList("7 |I250|1.1.01|100,00|D|", "8 |I250|2.1.01|100,00|C|"), filhos(persistencia, "I250", 1));
			assertEquals(Arrays.asList("3 |0100|FULANO DE TAL|52998224725||"), filhos(persistencia, "0100", 1));
			assertEquals(4, persistencia.getInconsistenciaDAO(Inconsistencia.class).getResultadoValidacao());
		} finally {
			persistencia.fecharPersistencia();
		}
	}

	@Test
	public void cadaFalhaDaSuaInconsistenciaNaLinhaDela() throws Exception {
		// Each summary entry pairs a line number with a message text or key. containsAll lets
		// other inconsistencies appear too, and the summary itself serves as the failure message.
		List<String> resumo = resumo(importar(COM_ERROS, nome("teste_importacao_erros"), descritor, 1000));
		assertTrue(resumo.toString(), resumo.containsAll(Arrays.asList("1 Data inválida.", "2 MSG_ERRO_QUANTIDADE_CAMPOS_INVALIDA",
				"6 MSG_ERRO_CAMPO_OBRIGATORIO", "8 MSG_ERRO_VALOR_VALIDO_CAMPO", "9 MSG_HIERARQUIA_ARQUIVO")));
	}

	@Test
	public void maximoDeErrosInterrompeAImportacao() {
		// By the previous test COM_ERROS yields at least five inconsistencies, so a limit of 2 is
		// passed. The import must then stop with the exception instead of returning a map.
		assertThrows(ExcecaoMaximoInconsistenciasUltrapassado.class, () -> importar(COM_ERROS, nome("teste_importacao_maximo"), descritor, 2));
	}

	@Test
	public void decimalSemAsCasasDoLeiauteVoltaDoBancoComElas() throws Exception {
		List<String> linhas = new ArrayList<String>(linhas(CORRETA));
		linhas.set(6, "|I250|1.1.01|100|D|");
		String nome = nome("teste_importacao_decimal");
		assertTrue(importar(arquivo(linhas), nome, descritor, 1000).isEmpty());
		IPersistencia persistencia = abrir(nome, descritor);
		try {
			assertEquals("7 |I250|1.1.01|100,00|D|", filhos(persistencia, "I250", 1).get(0));
		} finally {
			persistencia.fecharPersistencia();
		}
	}

	/** Importa so o bloco I do arquivo, que no exemplo abre na linha 5. */
	private Map<String, List<Inconsistencia>> importarBlocoI(String arquivo, String nome, boolean cancelada) throws Exception {
		BlocoAImportar blocoI = new BlocoAImportar();
		blocoI.setBloco('I');
		blocoI.setIndiceNoDescritor(1);
		blocoI.setNumeroLinhaAbertura(5);
		long offset = 0;
		for (String linha : linhas(CORRETA).subList(0, 4)) {
			offset += linha.length() + 2;
		}
		blocoI.setOffsetAbertura(offset);
		CoordenadorImportacaoBlocos coordenador =
				new CoordenadorImportacaoBlocos(new ConfiguracoesCoordenador("/coordenadores/importacao.xml"), Arrays.asList(blocoI));
		// encerrar is called before the import starts, so the coordinator runs already cancelled.
		if (cancelada) {
			coordenador.encerrar();
		}
		return FachadaVepModuloValidador.importarArquivo(new LeitorEscrituracaoDeArquivoHierarquicoDefault(arquivo, descritor), descritor,
				coordenador, nome, 1000, 1000, new ConfiguracaoCamadaPersistencia(), PROGRESSO);
	}

	/** A importacao de blocos grava a carga em ISO-8859-1; o arquivo lido esta na codificacao da plataforma. */
	@Test
	public void importacaoDeBlocosGuardaSoOsEscolhidosComSeusAcentos() throws Exception {
		List<String> linhas = new ArrayList<String>(linhas(CORRETA));
		// Puts non-ASCII letters in the first I250's account; they must survive the ISO-8859-1
		// load unchanged.
		linhas.set(6, "|I250|CONTA \u00c7\u00c3O|100,00|D|");
		String nome = nome("teste_importacao_blocos");
		importarBlocoI(arquivo(linhas), nome, false);
		IPersistencia persistencia = abrir(nome, descritor);
		try {
			assertEquals("7 |I250|CONTA \u00c7\u00c3O|100,00|D|", filhos(persistencia, "I250", 1).get(0));
			assertTrue(filhos(persistencia, "0100", 1).isEmpty());
		} finally {
			persistencia.fecharPersistencia();
		}
		// Arquivo inteiro sem acentos sobre uma escrituracao ja guardada: o que segue o bloco I nao e erro
		linhas.set(6, "|I250|3.1.01|100,00|D|");
		nome = nome("teste_importacao_blocos_ascii");
		assertTrue(importar(CORRETA, nome, descritor, 1000).isEmpty());
		assertEquals(Arrays.asList(), resumo(importarBlocoI(arquivo(linhas), nome, false)));
		persistencia = abrir(nome, descritor);
		try {
			// The changed account replaces the first stored I250 while the second stays. The
			// single 0100 record, which lies outside block I, is kept.
			assertEquals(Arrays.asList("7 |I250|3.1.01|100,00|D|", "8 |I250|2.1.01|100,00|C|"), filhos(persistencia, "I250", 1));
			assertEquals(1, filhos(persistencia, "0100", 1).size());
		} finally {
			persistencia.fecharPersistencia();
		}
	}

	@Test
	public void importacaoDeBlocosCanceladaNaoApagaOQueJaEstavaGuardado() throws Exception {
		String nome = nome("teste_importacao_blocos_cancelada");
		assertTrue(importar(CORRETA, nome, descritor, 1000).isEmpty());
		importarBlocoI(CORRETA, nome, true);
		IPersistencia persistencia = abrir(nome, descritor);
		try {
			// Both I250 records imported earlier must remain after the cancelled block import.
			assertEquals(2, filhos(persistencia, "I250", 1).size());
		} finally {
			persistencia.fecharPersistencia();
		}
	}

	/** O leitor do arquivo volta ao primeiro registro pelo deslocamento zero. */
	@Test
	public void leitorDoArquivoVeOFimEVoltaAoInicio() throws Exception {
		LeitorEscrituracaoDeArquivoHierarquicoDefault leitor = new LeitorEscrituracaoDeArquivoHierarquicoDefault(CORRETA, descritor);
		try {
			// Reads two records forward, then seeks back to offset 0 and expects the first line of
			// CORRETA. The loop then reads to the end, which must finish with a non-record rather
			// than an exception.
			leitor.getProximoRegistro();
			leitor.getProximoRegistro();
			assertEquals(linhas(CORRETA).get(0), leitor.getProximoRegistroAPartirDeOffset(0, 1).getLinhaLida());
			while (leitor.getProximoRegistro().isRegistro()) {
			}
		} finally {
			leitor.fechar();
		}
	}

	@Test
	public void formaAntigaDaFachadaFazAMesmaImportacao() throws Exception {
		String nome = nome("teste_importacao_antiga");
		// The older entry point, with CoordenadorImportacaoDefault and null as the last argument,
		// must also import CORRETA without inconsistencies.
		assertTrue(FachadaValidador.importarEscrituracao(CORRETA, descritor,
				new CoordenadorImportacaoDefault(new ConfiguracoesCoordenador("/coordenadores/importacao.xml")), nome,
				1000, 1000, new ConfiguracaoCamadaPersistencia(), null).isEmpty());
		IPersistencia persistencia = abrir(nome, descritor);
		try {
			assertFalse(filhos(persistencia, "I250", 1).isEmpty());
		} finally {
			persistencia.fecharPersistencia();
		}
	}
}
