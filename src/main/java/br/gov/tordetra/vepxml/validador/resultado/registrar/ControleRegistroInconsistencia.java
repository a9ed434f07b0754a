/*
 * Collects the inconsistencies found during validation in memory, grouped by identifier, and
 * counts errors and warnings against limits set through setNumeroMaximoInconsistencias. Going past
 * the error limit throws and stops registration. Going past the warning limit writes the pending
 * batch to the database and starts a new in-memory map, which keeps memory bounded. A second map
 * keeps one sample inconsistency per key and type as a summary. persistirInconsistencias gives
 * each stored item a sequential id before inserting it through the DAO obtained from the injected
 * persistence. Both limits start at zero, which means no limit, so they should be set before
 * adding.
 */
package br.gov.tordetra.vepxml.validador.resultado.registrar;

import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.dao.InterfaceDAO;
import br.gov.tordetra.vepxml.validador.excecao.ExcecaoMaximoInconsistenciasUltrapassado;
import br.gov.tordetra.vepxml.validador.resultado.EnumTipoInconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ControleRegistroInconsistencia implements IRegistrarInconsistencia {
	
	/**
	 * Lista com as inconsistências.
	 */
	private Map<String, List<Inconsistencia>> listaDeInconsistencias = new HashMap<String, List<Inconsistencia>>();
	
	/**
	 * Lista com as inconsistências por tipo.
	 */
	private Map<String, List<Inconsistencia>> listaDeTiposDeInconsistencias = new HashMap<String, List<Inconsistencia>>();
	
	/**
	 * Número máximo de erros que deverão ser reportados, para que a validação
	 * seja interrompida. Zero significa que o número de erros reportáveis
	 * não é limitado.
	 */
	private int maximoErros;
	
	/**
	 * Número máximo de advertências que deverão ser reportadas, para que a persistência
	 * das inconsistências seja feita.
	 */
	private int maximoAdvertencias;
	
	/**
	 * Contador para a quantidade de erros reportados. Esse valor é
	 * comparado com <code>maximoErros</code> para fim de interrupção
	 * da validação.
	 */
	protected long contadorErros = 0;
	
	/**
	 * Counts warnings in the current batch; it is only incremented when maximoAdvertencias is
	 * nonzero.
	 */
	protected long contadorAdvertencias = 0;
	
	/**
	 * Next id given out during persistence; it starts at 1 and keeps increasing across flushes, so
	 * ids stay distinct within one instance.
	 */
	private long idInconsistencia = 1;
	
	@Inject
	protected IPersistencia persistencia;

	
	@Override
	public void adicionarInconsistencia(Inconsistencia inconsistencia) throws ExcecaoMaximoInconsistenciasUltrapassado {
		
		if (inconsistencia.getTipo() == EnumTipoInconsistencia.ERRO) {
			
			// A limit of zero skips counting entirely, so contadorErros stays 0 and errors are
			// never refused.
			if (maximoErros != 0) {
				
				contadorErros++;
				// With maximoErros 3, the fourth error throws; the throw happens before the item
				// is stored, so that error is not recorded.
				if (contadorErros > maximoErros) {
					throw new ExcecaoMaximoInconsistenciasUltrapassado("O número máximo de erros foi ultrapassado durante a validação.");
				}
			}
		} else if (inconsistencia.getTipo() == EnumTipoInconsistencia.ADVERTENCIA) {
			
			if (maximoAdvertencias != 0) {
				contadorAdvertencias++;
				if (contadorAdvertencias > maximoAdvertencias) {
					// With maximoAdvertencias 2, the third warning persists the two pending ones,
					// clears the map and sets the counter to 1, because this warning is stored
					// below as the first of the new batch.
					persistirInconsistencias();
					listaDeInconsistencias = new HashMap<String, List<Inconsistencia>>();
					contadorAdvertencias = 1;
				}
			}
			
		}
		
		List<Inconsistencia> inconsistenciasDoId = listaDeInconsistencias.get(inconsistencia.getIdentificador());
		
		if (inconsistenciasDoId == null) {
			
			inconsistenciasDoId = new ArrayList<Inconsistencia>();
			listaDeInconsistencias.put(inconsistencia.getIdentificador(), inconsistenciasDoId);
		}
		
		inconsistenciasDoId.add(inconsistencia);		
		
		// Arrays.asList yields a fixed-size one-element list, so summary entries cannot be
		// appended to later.
		if (!listaDeTiposDeInconsistencias.containsKey(inconsistencia.getId() + inconsistencia.getTipo().name()))
			listaDeTiposDeInconsistencias.put(inconsistencia.getId() + inconsistencia.getTipo().name(), 
					Arrays.asList(inconsistencia));
	}

	@Override
	public Map<String, List<Inconsistencia>> obterInconsistencias() {
		
		return listaDeInconsistencias;
	}
	
	/**
	 * Retorna o resumo com as inconsistências por Tipo.
	 */
	@Override
	public Map<String, List<Inconsistencia>> obterResumoInconsistencias() {
		
		return listaDeTiposDeInconsistencias;
	}

	@Override
	public void persistirInconsistencias() {
		try {
			InterfaceDAO<Inconsistencia> dao = persistencia.getDao(Inconsistencia.class);
			
			final Iterator<Map.Entry<String, List<Inconsistencia>>> iteradorIdentificador = obterInconsistencias().entrySet().iterator();
			while (iteradorIdentificador.hasNext()) {
				final List<Inconsistencia> listaInconsistenciaDoIdentificador = iteradorIdentificador.next().getValue();
				for (final Inconsistencia inconsistencia : listaInconsistenciaDoIdentificador) {
					// Overwrites any id the inconsistency already had, so the numbering follows
					// the iteration order of the map.
					inconsistencia.setId(idInconsistencia);
					dao.inserir(inconsistencia);
					idInconsistencia ++;
				}
			}
			
		} catch (Exception e) {
			// Any DAO failure, checked or not, is rethrown unchecked with the cause kept.
			throw new RuntimeException("Erro durante a gravação das inconsistências no BD", e);
		}
	}
	
	@Override
	public void setNumeroMaximoInconsistencias(int maximoErros, int maximoAdvertencias) {
		this.maximoErros = maximoErros;
		this.maximoAdvertencias = maximoAdvertencias;
	}

	@Override
	public void limparInconsistenciasBDEscrituracao() {
		InterfaceDAO<Inconsistencia> dao = persistencia.getDao(Inconsistencia.class);
		try {
			dao.removerTodos();
		} catch (Exception e) {
			throw new RuntimeException("Erro durante a remoção das inconsistências do BD", e);
		}
	}
}
