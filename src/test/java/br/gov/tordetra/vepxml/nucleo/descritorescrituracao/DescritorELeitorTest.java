/*
 * Loads the example layout and checks the descriptor built from it: block order, the single child
 * of I200, a numeric field with two decimals, and one validator parameter. It then reads the
 * correct example file with the hierarchical reader. Each record must carry its line number, the
 * raw line, and an id taken from the line's characters 1 to 4. A second pass appends a signature
 * line to a temporary copy and checks that the reported unsigned size equals the length of the
 * original lines with CRLF.
 */
package br.gov.tordetra.vepxml.nucleo.descritorescrituracao;

import static br.gov.tordetra.vepxml.validador.ApoioTeste.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosBloco;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.leitorescrituracao.LeitorEscrituracaoDeArquivoHierarquicoDefault;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DescritorELeitorTest {

	@Test
	public void descritorDoLeiauteELeituraDoArquivo() throws Exception {
		DescritorEscrituracao descritor = descritor();
		List<String> blocos = new ArrayList<String>();
		for (MetadadosBloco bloco : descritor.getListaMetadadosBloco()) {
			blocos.add(bloco.getId());
		}
		assertEquals(Arrays.asList("0", "I", "9"), blocos);
		MetadadosRegistro i200 = descritor.getMetadadosRegistro("I200");
		assertEquals(Arrays.asList(descritor.getMetadadosRegistro("I250")), i200.getMetadadosRegistros());
		MetadadosCampo valor = i200.getMetadadosCampo("VL_LCTO");
		assertEquals(EnumTipoCampo.NUMERICO, valor.getTipo());
		assertEquals(2, valor.getCasasDecimais());
		// The sixth validator of 0000 must point to field DT_INI through "campo", the key
		// ObsValidacaoConteudo uses to pick the field.
		assertEquals("DT_INI", descritor.getMetadadosRegistro("0000").getMetadadosValidadores().get(5).getParametros().get("campo"));

		List<String> linhas = new ArrayList<String>(linhas(CORRETA));
		LeitorEscrituracaoDeArquivoHierarquicoDefault leitor = new LeitorEscrituracaoDeArquivoHierarquicoDefault(CORRETA, descritor);
		try {
			for (int i = 0; i < linhas.size(); i++) {
				Registro registro = leitor.getProximoRegistro();
				assertEquals(i + 1, registro.getNumeroLinhaArquivo());
				assertEquals(linhas.get(i), registro.getLinhaLida());
				// substring(1, 5) skips the leading pipe; for example, "|0000|LECD|" gives "0000".
				assertEquals(linhas.get(i).substring(1, 5), registro.getMetadadosRegistro().getId());
			}
			// After the last line the reader returns a non-record, and a file without a signature
			// reports an unsigned size of 0.
			assertFalse(leitor.getProximoRegistro().isRegistro());
			assertEquals(0, leitor.getTamanhoDaEscrituracaoSemAssinatura());
		} finally {
			leitor.fechar();
		}

		long tamanho = 0;
		for (String linha : linhas) {
			// Each line counts its length plus 2 for the CRLF that arquivo() writes. Character
			// count equals byte count here only when every line is ASCII.
			tamanho += linha.length() + 2;
		}
		// The appended line acts as the signature, and everything before it makes up the expected
		// unsigned size.
		linhas.add("ASSINATURA");
		leitor = new LeitorEscrituracaoDeArquivoHierarquicoDefault(arquivo(linhas), descritor);
		try {
			assertEquals(tamanho, leitor.getTamanhoDaEscrituracaoSemAssinatura());
			Registro campos = leitor.getProximoRegistro();
			assertEquals("LALU", campos.getCampo("ID_ARQ").getValor());
			// Fields can be fetched by name or by zero-based index, so index 5 is the sixth field
			// of the first record.
			assertEquals("11144477735", campos.getCampo(5).getValor());
		} finally {
			leitor.fechar();
		}
	}
}
