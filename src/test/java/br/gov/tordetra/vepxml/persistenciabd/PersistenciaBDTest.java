/*
 * Runs each test against a freshly named persistence, working through its DAOs. One test stores
 * I200 and I250 rows, reads children back by parent, then updates and deletes them. Another test
 * edits a row with raw SQL and expects reading it back to be flagged as corrupted. The third
 * inserts errors and a warning and tracks the validation result code and the per-query counts.
 */
package br.gov.tordetra.vepxml.persistenciabd;

import static br.gov.tordetra.vepxml.validador.ApoioTeste.abrir;
import static br.gov.tordetra.vepxml.validador.ApoioTeste.descritor;
import static br.gov.tordetra.vepxml.validador.ApoioTeste.nome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoRegistroCorrompido;
import br.gov.tordetra.vepxml.nucleo.util.UtilLeitorEscrituracao;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.dao.IInconsistenciaDAO;
import br.gov.tordetra.vepxml.persistencia.dao.registro.IRegistroDAO;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorRegistro;
import br.gov.tordetra.vepxml.validador.resultado.FabricaInconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PersistenciaBDTest {

	private DescritorEscrituracao descritor;
	private IPersistencia persistencia;

	@Before
	public void abrirPersistencia() throws Exception {
		descritor = descritor();
		// nome() makes the name unique, so every test starts with empty tables.
		persistencia = abrir(nome("teste_persistencia"), descritor);
	}

	@After
	public void fechar() throws Exception {
		persistencia.fecharPersistencia();
	}

	/**
	 * Builds a record of layout type id under parent idPai with an explicit id. Values fill fields
	 * from index 0, so the first value is the record type text itself.
	 */
	private Registro registro(String id, long idRegistro, long idPai, String... valores) {
		Registro registro = new Registro(idPai, descritor.getMetadadosRegistro(id));
		registro.setId(idRegistro);
		for (int i = 0; i < valores.length; i++) {
			registro.getCampo(i).setValor(valores[i]);
		}
		return registro;
	}

	/**
	 * Collects the children of idPai for record type id as pipe-delimited lines, in the order the
	 * iterator yields them.
	 */
	private List<String> filhos(String id, long idPai) throws Exception {
		List<String> linhas = new ArrayList<String>();
		IIteradorRegistro iterador = persistencia.getRegistroDAO()
				.selecionarRegistrosFilhos(descritor.getMetadadosRegistro(id), idPai, new ArrayList<String>());
		while (iterador.hasNext()) {
			linhas.add(UtilLeitorEscrituracao.converterRegistroEmLinhaDeArquivo(iterador.proximo()));
		}
		iterador.fechar();
		return linhas;
	}

	@Test
	public void registrosGuardadosVoltamComOsFilhosDeCadaPaiEmOrdem() throws Exception {
		IRegistroDAO dao = persistencia.getRegistroDAO();
		dao.inserir(registro("I200", 1, 1, "I200", "1", "15012026", "100,00"));
		dao.inserir(registro("I250", 2, 1, "I250", "2.1.01", "100,00", "C"));
		// The I250 with id 1 is inserted after id 2 under the same parent, yet it comes back
		// first, so the read order follows the id, not the insert order.
		dao.inserir(registro("I250", 1, 1, "I250", "1.1.01", "1,50", "D"));
		// Parent 2 gets its own child, which must not appear among parent 1's children.
		dao.inserir(registro("I250", 3, 2, "I250", "3.1.01", "7,25", "D"));
		assertEquals(Arrays.asList("|I200|1|15012026|100,00|"), filhos("I200", 1));
		assertEquals(Arrays.asList("|I250|1.1.01|1,50|D|", "|I250|2.1.01|100,00|C|"), filhos("I250", 1));
		assertEquals(Arrays.asList("|I250|3.1.01|7,25|D|"), filhos("I250", 2));

		Registro alterado = registro("I250", 2, 1, "I250", "2.1.01", "99,00", "C");
		// atualizar finds the stored row by id 2, and the test then reads position 1 of parent 1's
		// children to see the new value.
		dao.atualizar(alterado);
		assertEquals("|I250|2.1.01|99,00|C|", filhos("I250", 1).get(1));
		// removerTodos empties the I250 table for all parents at once.
		dao.removerTodos(descritor.getMetadadosRegistro("I250"));
		assertEquals(0, filhos("I250", 1).size());
	}

	@Test
	public void registroAlteradoForaDoModuloEhAcusadoNaLeitura() throws Exception {
		persistencia.getRegistroDAO().inserir(registro("0100", 1, 1, "0100", "FULANO", "52998224725", ""));
		// The update goes straight to reg_0100 on a new raw connection, bypassing the DAO. Reading
		// the row back through the DAO must then throw ExcecaoRegistroCorrompido.
		try (Connection conexao = ((PersistenciaBD) persistencia).abrirNovaConexao();
				PreparedStatement comando = conexao.prepareStatement("UPDATE reg_0100 SET NOME = ?")) {
			comando.setString(1, "CICLANO");
			comando.executeUpdate();
		}
		assertThrows(ExcecaoRegistroCorrompido.class, () -> filhos("0100", 1));
	}

	@Test
	public void inconsistenciasContadasPorTipo() throws Exception {
		IInconsistenciaDAO<Inconsistencia> dao = persistencia.getInconsistenciaDAO(Inconsistencia.class);
		// The expected result code is 4 with no inconsistencies, 2 once errors exist, and 1 after
		// a warning joins them.
		assertEquals(4, dao.getResultadoValidacao());
		String[] erros = { "MSG_VALIDA_CPF", "MSG_VALIDA_CPF", "MSG_VALIDA_DATA" };
		long id = 1;
		for (String erro : erros) {
			// The error is built with a null record and null details, so only its message id and
			// kind matter here.
			Inconsistencia inconsistencia = FabricaInconsistencia.getSingleton().getErro(erro, (Registro) null, null, null);
			// Ids are set by hand: the three errors get 1, 2 and 3, and the warning gets 4.
			inconsistencia.setId(id++);
			persistencia.getDao(Inconsistencia.class).inserir(inconsistencia);
		}
		assertEquals(2, dao.getResultadoValidacao());
		Inconsistencia advertencia = FabricaInconsistencia.getSingleton().getAdvertencia("MSG_ERRO_TAMANHO_CAMPO", (Registro) null, null, null);
		advertencia.setId(id);
		persistencia.getDao(Inconsistencia.class).inserir(advertencia);
		assertEquals(1, dao.getResultadoValidacao());
		// Three errors, one warning and four in all. The summary counts 2, one per distinct
		// message: MSG_VALIDA_CPF (stored twice) and MSG_VALIDA_DATA.
		assertEquals(3, dao.getErros(2).getQuantidadeObjetos());
		assertEquals(1, dao.getAdvertencias(2).getQuantidadeObjetos());
		assertEquals(4, dao.getErroseAdvertencias(2).getQuantidadeObjetos());
		assertEquals(2, dao.getResumoDosErros(2).getQuantidadeObjetos());
	}
}
