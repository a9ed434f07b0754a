/*
 * Checks that a record's line form is its field values joined by pipes. It also checks that
 * obterHashCalculado gives the same value for the same argument, changes when the argument
 * changes, and changes when any field value changes.
 */
package br.gov.tordetra.vepxml.nucleo.entidade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import br.gov.tordetra.vepxml.nucleo.util.UtilLeitorEscrituracao;

public class RegistroTest {

	@Test
	public void linhaEHashAcompanhamOsCampos() {
		Registro registro = new Registro();
		registro.setCampos(new ArrayList<Campo>(Arrays.asList(new Campo("0000"), new Campo("LECD"))));
		assertEquals("|0000|LECD|", UtilLeitorEscrituracao.converterRegistroEmLinhaDeArquivo(registro));
		long hash = registro.obterHashCalculado("vep_a");
		assertEquals(hash, registro.obterHashCalculado("vep_a"));
		assertNotEquals(hash, registro.obterHashCalculado("vep_b"));
		// Index 1 is the second field, so LECD becomes LALU and the hash has to move.
		registro.getCampo(1).setValor("LALU");
		assertNotEquals(hash, registro.obterHashCalculado("vep_a"));
	}
}
