package br.gov.tordetra.vepxml.persistencia.dao.registro;

import java.util.List;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoRegistroCorrompido;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorRegistro;

/**
 * Acesso as tabelas reg_&lt;id&gt; dos registros da escrituracao.
 */
public interface IRegistroDAO {

	/**
	 * Carrega um arquivo com linhas ID|ID_PAI|LINHA|HASH|campos...| na tabela do registro, lendo-o na
	 * codificacao Java em que foi gravado.
	 */
	void inserirEmLote(MetadadosRegistro metadadosRegistro, String caminhoArquivo, String codificacao, long ocorrencias)
			throws ExcecaoAcessoPersistencia;

	/** Texto que representa um valor nulo no arquivo de carga. */
	String getNullInsercaoEmLote();

	String getNomeBanco();

	IIteradorRegistro selecionarRegistrosFilhos(MetadadosRegistro metadadosRegistro, long idPai, List<String> parametros)
			throws ExcecaoAcessoPersistencia;

	Registro selecionarPrimeiroRegistro(MetadadosRegistro metadadosRegistro, List<String> parametros)
			throws ExcecaoAcessoPersistencia, ExcecaoRegistroCorrompido;

	void inserir(Registro registro) throws ExcecaoAcessoPersistencia;

	void atualizar(Registro registro) throws ExcecaoAcessoPersistencia;

	void removerTodos(MetadadosRegistro metadadosRegistro) throws ExcecaoAcessoPersistencia;
}
