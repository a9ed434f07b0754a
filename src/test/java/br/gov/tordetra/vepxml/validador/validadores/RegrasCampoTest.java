/*
 * Runs single field and record validators on one-line inputs. registro writes the line to a
 * one-line file and reads it back with the hierarchical reader, so the descriptor types and names
 * the fields. valido asks a field validator and counts any result that is not an Inconsistencia as
 * valid. erros collects the field identifiers of the inconsistencies a record validator returns.
 */
package br.gov.tordetra.vepxml.validador.validadores;

import static br.gov.tordetra.vepxml.validador.ApoioTeste.arquivo;
import static br.gov.tordetra.vepxml.validador.ApoioTeste.descritor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.leitorescrituracao.LeitorEscrituracaoDeArquivoHierarquicoDefault;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.Resultado;
import br.gov.tordetra.vepxml.validador.validadores.campo.IValidadorCampoEstrutura;
import br.gov.tordetra.vepxml.validador.validadores.campo.impl.estrutura.ValidadorCPF;
import br.gov.tordetra.vepxml.validador.validadores.campo.impl.estrutura.ValidadorData;
import br.gov.tordetra.vepxml.validador.validadores.registro.IValidadorEstruturaDoRegistro;
import br.gov.tordetra.vepxml.validador.validadores.registro.impl.estrutura.ValidadorObrigatoriedadeCampo;
import br.gov.tordetra.vepxml.validador.validadores.registro.impl.estrutura.ValidadorQuantidadeCampos;
import br.gov.tordetra.vepxml.validador.validadores.registro.impl.estrutura.ValidadorTamanhoCampo;
import br.gov.tordetra.vepxml.validador.validadores.registro.impl.estrutura.ValidadorTipoCampo;
import br.gov.tordetra.vepxml.validador.validadores.registro.impl.estrutura.ValidadorValoresValidosCampo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** As regras de campo que a importacao aplica a cada registro lido. */
public class RegrasCampoTest {

	private final DescritorEscrituracao descritor;

	public RegrasCampoTest() throws Exception {
		descritor = descritor();
	}

	private Registro registro(String linha) throws Exception {
		LeitorEscrituracaoDeArquivoHierarquicoDefault leitor =
				new LeitorEscrituracaoDeArquivoHierarquicoDefault(arquivo(Arrays.asList(linha)), descritor);
		try {
			// Returns the first record read. The reader is closed before the record is used, and
			// the tests rely on the record still working.
			return leitor.getProximoRegistro();
		} finally {
			leitor.fechar();
		}
	}

	/** Campos com erro apontados pelo validador de registro. */
	private List<String> erros(IValidadorEstruturaDoRegistro validador, String linha) throws Exception {
		List<String> campos = new ArrayList<String>();
		for (Inconsistencia inconsistencia : validador.validarRegistro(registro(linha))) {
			campos.add(inconsistencia.getIdentificadorCampo());
		}
		return campos;
	}

	private boolean valido(IValidadorCampoEstrutura validador, String linha, String campo) throws Exception {
		Registro registro = registro(linha);
		Resultado resultado = validador.validar(registro.getCampo(campo), registro);
		return !(resultado instanceof Inconsistencia);
	}

	@Test
	public void data() throws Exception {
		// Dates are ddMMyyyy. 29022024 exists because 2024 is a leap year, while 29022023 does
		// not; 01132024 has month 13, 0101202 has seven digits and 01A12024 contains a letter. An
		// empty date passes this validator.
		String linha = "|0000|LALU|%s|31012026|EMPRESA|11144477735|0|";
		assertTrue(valido(new ValidadorData(), String.format(linha, "29022024"), "DT_INI"));
		assertTrue(!valido(new ValidadorData(), String.format(linha, "29022023"), "DT_INI"));
		assertTrue(!valido(new ValidadorData(), String.format(linha, "01132024"), "DT_INI"));
		assertTrue(!valido(new ValidadorData(), String.format(linha, "0101202"), "DT_INI"));
		assertTrue(!valido(new ValidadorData(), String.format(linha, "01A12024"), "DT_INI"));
		assertTrue(valido(new ValidadorData(), String.format(linha, ""), "DT_INI"));
	}

	@Test
	public void cpf() throws Exception {
		// 52998224725 has correct check digits. The digits 5,2,9,9,8,2,2,4,7 weighted 10 down to 2
		// sum to 295; 295 mod 11 = 9, and 11 − 9 = 2. With that 2 appended, weights 11 down to 2
		// sum to 347; 347 mod 11 = 6, and 11 − 6 = 5. 11111111111 also passes both sums, so it
		// must be refused for its repeated digits. 5299822472 has only ten digits.
		String linha = "|0100|FULANO|%s||";
		assertTrue(valido(new ValidadorCPF(), String.format(linha, "52998224725"), "CPF"));
		assertTrue(!valido(new ValidadorCPF(), String.format(linha, "52998224724"), "CPF"));
		assertTrue(!valido(new ValidadorCPF(), String.format(linha, "11111111111"), "CPF"));
		assertTrue(!valido(new ValidadorCPF(), String.format(linha, "5299822472"), "CPF"));
	}

	@Test
	public void tamanhoTipoValoresQuantidadeEObrigatoriedade() throws Exception {
		// A correct I200 line must raise nothing in all five validators, so each later failure
		// comes only from the one changed field.
		String correta = "|I200|1|15012026|100,00|";
		for (IValidadorEstruturaDoRegistro validador : Arrays.asList(new ValidadorTamanhoCampo(), new ValidadorTipoCampo(),
				new ValidadorValoresValidosCampo(), new ValidadorQuantidadeCampos(), new ValidadorObrigatoriedadeCampo())) {
			assertTrue(validador.getClass().getSimpleName(), erros(validador, correta).isEmpty());
		}
		assertEquals(1, erros(new ValidadorTamanhoCampo(), "|I200|1|1501202|100,00|").size());
		// A 21-character NUM_LCTO exceeds its size, as the seven-digit date above does.
		assertEquals(1, erros(new ValidadorTamanhoCampo(), "|I200|123456789012345678901|15012026|100,00|").size());
		// Three decimal places and a letter O among the digits both fail the decimal type of
		// VL_LCTO.
		assertEquals(Arrays.asList("VL_LCTO"), erros(new ValidadorTipoCampo(), "|I200|1|15012026|100,001|"));
		assertEquals(Arrays.asList("VL_LCTO"), erros(new ValidadorTipoCampo(), "|I200|1|15012026|1O0|"));
		assertEquals(Arrays.asList("IND_DC"), erros(new ValidadorValoresValidosCampo(), "|I250|1.1.01|100,00|X|"));
		// One field too many or one too few each give a single inconsistency.
		assertEquals(1, erros(new ValidadorQuantidadeCampos(), "|I200|1|15012026|100,00|X|").size());
		assertEquals(1, erros(new ValidadorQuantidadeCampos(), "|I200|1|15012026|").size());
		assertEquals(Arrays.asList("NUM_LCTO"), erros(new ValidadorObrigatoriedadeCampo(), "|I200||15012026|100,00|"));
		// The empty last field of 0100 raises no mandatory-field error.
		assertTrue(erros(new ValidadorObrigatoriedadeCampo(), "|0100|FULANO|52998224725||").isEmpty());
		// The class of the same name in the lerregistro package, hence the full name, reports
		// nothing for the extra-field line that ValidadorQuantidadeCampos flags.
		assertTrue(new br.gov.tordetra.vepxml.validador.validadores.registro.impl.lerregistro.ValidadorObrigatoriedadeCampo()
				.validarRegistro(registro("|I200|1|15012026|100,00|X|")).isEmpty());
	}
}
