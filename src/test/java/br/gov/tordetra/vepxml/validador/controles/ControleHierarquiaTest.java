package br.gov.tordetra.vepxml.validador.controles;

import static br.gov.tordetra.vepxml.validador.ApoioTeste.descritor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.validador.controles.impl.ControleHierarquia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** A ordem esperada dos registros, que a importacao compara com o arquivo para achar o que esta fora da hierarquia. */
public class ControleHierarquiaTest {

	/** Percorre a hierarquia entrando em cada registro que tem filhos, como os coordenadores fazem. */
	private static void percorrer(IControleHierarquia controle, List<String> ordem) {
		MetadadosRegistro esperado;
		while ((esperado = controle.getMetadadosDoProximoRegistroEsperado()) != null) {
			ordem.add(esperado.getId());
			if (!esperado.getMetadadosRegistros().isEmpty()) {
				controle.empilhaParaProximaRecursao();
				percorrer(controle, ordem);
			}
		}
		controle.desempilhaParaRecursaoAnterior();
	}

	@Test
	public void registrosEsperadosNaOrdemDoLeiauteEBlocosEscolhidos() throws Exception {
		IControleHierarquia controle = new ControleHierarquia(descritor());
		List<String> ordem = new ArrayList<String>();
		percorrer(controle, ordem);
		assertEquals(Arrays.asList("0000", "0001", "0100", "0990", "I001", "I200", "I250", "I990", "9001", "9900", "9990", "9999"), ordem);
		assertTrue(controle.isVazia());

		controle.setBlocosPercorrer(Arrays.asList(1));
		ordem.clear();
		percorrer(controle, ordem);
		assertEquals(Arrays.asList("I001", "I200", "I250", "I990"), ordem);
	}

	@Test
	public void registroForaDaHierarquiaNaoEhOEsperado() throws Exception {
		IControleHierarquia controle = new ControleHierarquia(descritor());
		assertEquals("0000", controle.getMetadadosDoProximoRegistroEsperado().getId());
		assertEquals("0001", controle.getMetadadosDoProximoRegistroEsperado().getId());
		controle.empilhaParaProximaRecursao();
		assertEquals("0100", controle.getMetadadosDoProximoRegistroEsperado().getId());
		assertEquals(null, controle.getMetadadosDoProximoRegistroEsperado());
		controle.desempilhaParaRecursaoAnterior();
		assertEquals("0001", controle.getMetadadosAtualRegistroEsperado().getId());
		assertEquals("0990", controle.getMetadadosDoProximoRegistroEsperado().getId());
	}
}
