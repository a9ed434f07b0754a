/*
 * Exercises three controls over the example layout. ControleHierarquia hands out expected records
 * one level at a time. The percorrer helper pushes a level before entering a record's children and
 * pops when that level runs out, which yields the layout's depth-first order. setBlocosPercorrer
 * narrows the walk to chosen block indexes. ControleOcorrencia must report a record only after it
 * has been counted. GerenteObrigatoriedade must keep a field-obligation change while the record
 * that made it is still an ancestor of the current one.
 */
package br.gov.tordetra.vepxml.validador.controles;

import static br.gov.tordetra.vepxml.validador.ApoioTeste.arquivo;
import static br.gov.tordetra.vepxml.validador.ApoioTeste.descritor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.gov.tordetra.comum.ioc.fabricaobjetos.configuracao.ConfiguracaoFabricaObjetos;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoObrigatoriedadeCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoObrigatoriedadeRegistro;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.fabricaobjetos.ioc.FabricaObjetosVep;
import br.gov.tordetra.vepxml.validador.controles.impl.ControleHierarquia;
import br.gov.tordetra.vepxml.validador.controles.impl.ControleOcorrencia;
import br.gov.tordetra.vepxml.validador.controles.impl.GerenteObrigatoriedade;
import br.gov.tordetra.vepxml.validador.leitorescrituracao.LeitorEscrituracaoDeArquivoHierarquicoDefault;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** A ordem esperada dos registros, que a importacao compara com o arquivo para achar o que esta fora da hierarquia. */
public class ControleHierarquiaTest {

	/** Percorre a hierarquia entrando em cada registro que tem filhos, como os coordenadores fazem. */
	private static void percorrer(IControleHierarquia controle, List<String> ordem) {
		// A null from getMetadadosDoProximoRegistroEsperado ends the current level. The pop after
		// the loop runs in the outermost call too, although nothing was pushed for it, and the
		// test then expects the stack to be empty.
		MetadadosRegistro esperado;
		while ((esperado = controle.getMetadadosDoProximoRegistroEsperado()) != null) {
			ordem.add(esperado.getId());
			// Only records with children are entered; a leaf such as 0100 just adds its id.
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
		// Children come right after their parent and before the parent's next sibling: 0100 sits
		// between 0001 and 0990, and I250 follows I200 inside block I.
		assertEquals(Arrays.asList("0000", "0001", "0100", "0990", "I001", "I200", "I250", "I990", "9001", "9900", "9990", "9999"), ordem);
		assertTrue(controle.isVazia());

		// The same control is reused after a full walk. Index 1 is the second block in layout
		// order, I, so only its records come out.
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
		// After 0001 the test pushes by hand to enter its children; the single child 0100 is
		// followed by null.
		controle.empilhaParaProximaRecursao();
		assertEquals("0100", controle.getMetadadosDoProximoRegistroEsperado().getId());
		assertEquals(null, controle.getMetadadosDoProximoRegistroEsperado());
		controle.desempilhaParaRecursaoAnterior();
		// Popping restores 0001 as the current expected record, and the next record at that level
		// is its sibling 0990.
		assertEquals("0001", controle.getMetadadosAtualRegistroEsperado().getId());
		assertEquals("0990", controle.getMetadadosDoProximoRegistroEsperado().getId());
	}

	@Test
	public void registroSoOcorreuDepoisDeContado() throws Exception {
		DescritorEscrituracao descritor = descritor();
		IControleOcorrencia controle = new ControleOcorrencia(descritor);
		assertFalse(controle.ocorreu("I200"));
		// Counting one I200 is enough for ocorreu to turn true.
		controle.incrementaOcorrenciaRegistro(descritor.getMetadadosRegistro("I200"), 1);
		assertTrue(controle.ocorreu("I200"));
	}

	/** Um segundo I200 tira da pilha o modificador do primeiro, mas nao o do I001, que ainda e seu ascendente. */
	@Test
	public void modificadorDeObrigatoriedadeValeEnquantoSeuRegistroEhAscendente() throws Exception {
		DescritorEscrituracao descritor = descritor();
		GerenteObrigatoriedade gerente = new FabricaObjetosVep(descritor, new ConfiguracaoFabricaObjetos()).getInstancia(GerenteObrigatoriedade.class);
		LeitorEscrituracaoDeArquivoHierarquicoDefault leitor = new LeitorEscrituracaoDeArquivoHierarquicoDefault(
				arquivo(Arrays.asList("|I001|0|", "|I200|1|15012026|100,00|", "|I200|2|15012026|100,00|")), descritor);
		// Both modifiers share these maps: IND_DAD becomes FACULTATIVO, and the child-record map
		// stays empty.
		HashMap<String, EnumTipoObrigatoriedadeCampo> campos = new HashMap<String, EnumTipoObrigatoriedadeCampo>();
		campos.put("IND_DAD", EnumTipoObrigatoriedadeCampo.FACULTATIVO);
		HashMap<String, EnumTipoObrigatoriedadeRegistro> filhos = new HashMap<String, EnumTipoObrigatoriedadeRegistro>();
		try {
			gerente.atualizarObrigatoriedadeRegistro(new ModificadorObrigatoriedade("I001", filhos, campos, "MSG"), leitor.getProximoRegistro());
			gerente.atualizarObrigatoriedadeRegistro(new ModificadorObrigatoriedade("I200", filhos, campos, "MSG"), leitor.getProximoRegistro());
			// No modifier is given for the second I200. Reading it is what must drop the first
			// I200's modifier.
			gerente.atualizarObrigatoriedadeRegistro(null, leitor.getProximoRegistro());
		} finally {
			leitor.fechar();
		}
		MetadadosRegistro i001 = descritor.getMetadadosRegistro("I001");
		// I001's second field must still read FACULTATIVO, because the modifier set by I001
		// outlives the I200 records read after it.
		assertEquals(EnumTipoObrigatoriedadeCampo.FACULTATIVO, gerente.getObrigatoriedadeCampo(i001, i001.getCampos().get(1)));
	}
}
