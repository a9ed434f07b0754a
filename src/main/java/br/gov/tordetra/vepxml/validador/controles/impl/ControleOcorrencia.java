/*
 * Counts how many times each register, each block and the whole file have occurred, with every
 * register and block id listed by the descriptor seeded at zero. Each increment updates all three
 * counts together, taking the block id from the first character of the register id, and the reset
 * rebuilds the same zeroed state.
 */
package br.gov.tordetra.vepxml.validador.controles.impl;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosBloco;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.controles.IControleOcorrencia;

import com.google.inject.Inject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Implementação Padrão para o controle de Ocorrencia de registros.
 * */
public class ControleOcorrencia implements IControleOcorrencia {

	/**
	 * Keyed by register id.
	 */
	Map<String, Long> ocorrenciasRegistros;
	/**
	 * Keyed by block id, which increments derive as the first character of the register id.
	 */
	Map<String, Long> ocorrenciasBlocos;
	AtomicLong  ocorrenciasArquivo = new AtomicLong(0);

	private DescritorEscrituracao descritorEscrituracao;

	@Inject
	public ControleOcorrencia(DescritorEscrituracao descritor) {
		this.descritorEscrituracao = descritor;
		ocorrenciasRegistros = new ConcurrentHashMap<String, Long>();
		ocorrenciasBlocos = new ConcurrentHashMap<String, Long>();
		
		// Preenche com Zero todos os registros do descritor.
		for (String idMetadadosRegistro : descritorEscrituracao.getListaIdRegistros()) {
				ocorrenciasRegistros.put(idMetadadosRegistro, 0L);
		}
		// Preenche com Zero todos os blocos do descritor.
		for (MetadadosBloco metadadosBloco : descritorEscrituracao.getListaMetadadosBloco()) {
				ocorrenciasBlocos.put(metadadosBloco.getId(), 0L);
		}
		ocorrenciasArquivo.set(0L);
	}
	
	
	@Override
	public Long getOcorrenciaBloco(String idBloco) {
		Long qtd = ocorrenciasBlocos.get(idBloco); 
		// An id missing from the map, such as a block the descriptor does not list, reads as zero
		// rather than null.
		return qtd != null ? qtd : 0;
	}
	
	@Override
	public Long getOcorrenciaRegistro(String idRegistro) {
		Long qtd = ocorrenciasRegistros.get(idRegistro);
		return qtd != null ? qtd :0;
	}
	
	

	@Override
	public Long getOcorrenciaTotalArquivo(){
		return ocorrenciasArquivo.get();
	}

	@Override
	public synchronized void resetarControleOcorrencia(){

		// Fresh maps are built and seeded exactly as in the constructor, so every known id reads
		// zero again.
		ocorrenciasRegistros = new ConcurrentHashMap<String, Long>();
		ocorrenciasBlocos = new ConcurrentHashMap<String, Long>();
		// Preenche com Zero todos os registros do descritor.
		for (String idMetadadosRegistro : descritorEscrituracao.getListaIdRegistros()) {
			ocorrenciasRegistros.put(idMetadadosRegistro, 0L);
		}
		// Preenche com Zero todos os blocos do descritor.
		for (MetadadosBloco metadadosBloco : descritorEscrituracao.getListaMetadadosBloco()) {
				ocorrenciasBlocos.put(metadadosBloco.getId(), 0L);
		}
		ocorrenciasArquivo.set(0L);
	}
	
	@Override
	public void incrementaOcorrenciaRegistro(MetadadosRegistro metadadosRegistro, long incremento) {

		String idRegistro = metadadosRegistro.getId();
		// The new count is the current value (zero if absent) plus incremento, so an id that was
		// never seeded still gets an entry.
		ocorrenciasRegistros.put(idRegistro, getOcorrenciaRegistro(idRegistro) + incremento);
		// The block key is the register id's first character as a string. For example,
		// incrementing "C100" by 1 moves block "C" from 2 to 3.
		ocorrenciasBlocos.put(idRegistro.charAt(0) + "", getOcorrenciaBloco(idRegistro.charAt(0) + "") + incremento);
		ocorrenciasArquivo.addAndGet(incremento);
	}	
	
	@Override
	public void incrementaOcorrenciaRegistro(Registro registro) {
		// Each read register counts as one occurrence of its metadata id.
		incrementaOcorrenciaRegistro(registro.getMetadadosRegistro(), 1);
	}

	@Override
	public boolean ocorreu(String idRegistro) {
		// True only after at least one increment for this id.
		return getOcorrenciaRegistro(idRegistro) > 0;
	}
}
