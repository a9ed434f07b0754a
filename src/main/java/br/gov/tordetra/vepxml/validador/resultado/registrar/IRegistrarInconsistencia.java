/*
 * Contract for registering validation inconsistencies in memory, reading them grouped by
 * identifier or as a per-type summary, writing them to the database and clearing what was stored
 * before.
 */
package br.gov.tordetra.vepxml.validador.resultado.registrar;

import br.gov.tordetra.vepxml.validador.excecao.ExcecaoMaximoInconsistenciasUltrapassado;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;

import java.util.List;
import java.util.Map;

public interface IRegistrarInconsistencia {

	/**
	 * Inclui um erro encontrado durante a validação.
	 */
	public void adicionarInconsistencia(Inconsistencia erro) throws ExcecaoMaximoInconsistenciasUltrapassado;
	
	/**
	 * Retorna as inconsistências encontrados para cada identificador.
	 */
	public Map<String, List<Inconsistencia>> obterInconsistencias();
	
	/**
	 * Retorna o resumo com as inconsistências por tipo.
	 */
	public Map<String, List<Inconsistencia>> obterResumoInconsistencias();
	
	
	/**
	 * Faz a persistência das inconsistências
	 */
	public void persistirInconsistencias();
	
	/**
	 * Sets the error and warning limits used when adding; in ControleRegistroInconsistencia zero
	 * means no limit.
	 */
	public void setNumeroMaximoInconsistencias(int maximoErros, int maximoAdvertencias);
	
	/**
	 * Removes every stored inconsistency through the DAO.
	 */
	public void limparInconsistenciasBDEscrituracao();
}
