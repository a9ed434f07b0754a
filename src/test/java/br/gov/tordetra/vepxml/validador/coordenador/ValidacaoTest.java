/*
 * Validates escrituracoes already imported into persistence, through FachadaVepModuloValidador and
 * the older FachadaValidador. validar builds a fresh coordinator from the validation configuration
 * on each call. errosGuardados reopens the persistence to count the stored errors. One test breaks
 * a CPF and checks that repeated validation keeps a single stored error; the other checks the
 * SHA-1 left in the session.
 */
package br.gov.tordetra.vepxml.validador.coordenador;

import static br.gov.tordetra.vepxml.validador.ApoioTeste.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.sessao.SessaoVep;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.configuracao.ConfiguracaoCamadaPersistencia;
import br.gov.tordetra.vepxml.validador.coordenador.configuracao.ConfiguracoesCoordenador;
import br.gov.tordetra.vepxml.validador.fachada.FachadaValidador;
import br.gov.tordetra.vepxml.validador.fachada.FachadaVepModuloValidador;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ValidacaoTest {

	private final DescritorEscrituracao descritor;

	public ValidacaoTest() throws Exception {
		descritor = descritor();
	}

	private CoordenadorValidacaoDefault coordenador() throws Exception {
		return new CoordenadorValidacaoDefault(new ConfiguracoesCoordenador("/coordenadores/validacao.xml"));
	}

	private Map<String, List<Inconsistencia>> validar(String nome) throws Exception {
		return FachadaVepModuloValidador.validarEscrituracaoNoBanco(nome, null, descritor, coordenador(), 1000, 1000,
				new ConfiguracaoCamadaPersistencia(), PROGRESSO, new SessaoVep(), Boolean.TRUE);
	}

	/**
	 * Opens and closes the persistence on each call, so the count shows what is stored after the
	 * latest validation.
	 */
	private long errosGuardados(String nome) throws Exception {
		IPersistencia persistencia = abrir(nome, descritor);
		try {
			return persistencia.getInconsistenciaDAO(Inconsistencia.class).getErros(100).getQuantidadeObjetos();
		} finally {
			persistencia.fecharPersistencia();
		}
	}

	@Test
	public void regraQuebradaDaUmErroMesmoValidandoDeNovo() throws Exception {
		List<String> linhas = new ArrayList<String>(linhas(CORRETA));
		linhas.set(2, "|0100|FULANO DE TAL|52998224700||");
		String nome = nome("teste_validacao");
		assertTrue(importar(arquivo(linhas), nome, descritor, 1000).isEmpty());
		assertEquals(Arrays.asList("3 MSG_VALIDA_CPF"), resumo(validar(nome)));
		validar(nome);
		// After a second validation one error is stored, not two: validating again replaces the
		// earlier errors instead of adding to them.
		assertEquals(1, errosGuardados(nome));
		assertEquals(Arrays.asList("3 MSG_VALIDA_CPF"), resumo(FachadaValidador.validarEscrituracaoNoBanco(nome, null, descritor,
				coordenador(), 1000, 1000, new ConfiguracaoCamadaPersistencia(), null)));

		String limpa = nome("teste_validacao_limpa");
		importar(CORRETA, limpa, descritor, 1000);
		// A correct escrituracao yields no inconsistencies and no stored errors.
		assertTrue(resumo(validar(limpa)).isEmpty());
		assertEquals(0, errosGuardados(limpa));
	}

	@Test
	public void validacaoComHashGuardaOSha1DoArquivoQueOsDadosRepresentam() throws Exception {
		String nome = nome("teste_validacao_hash");
		importar(CORRETA, nome, descritor, 1000);
		SessaoVep sessao = new SessaoVep();
		assertTrue(FachadaVepModuloValidador.validarEscrituracaoNoBancoComHash(nome, null, descritor, coordenador(), 1000, 1000,
				new ConfiguracaoCamadaPersistencia(), PROGRESSO, sessao, Boolean.TRUE).isEmpty());
		// The session holds, under HASH_SEGURANCA, the SHA-1 of CORRETA, the file the imported
		// data came from.
		assertEquals(sha1(CORRETA), sessao.getObjetoNaSessao(FachadaVepModuloValidador.HASH_SEGURANCA));
	}
}
