/*
 * Declares occurrence counters queried per record id, per block id and for the whole file, plus a
 * reset. ControleInsercaoLote reads the per-record count when bulk inserting.
 */
package br.gov.tordetra.vepxml.validador.controles;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;

public interface IControleOcorrencia {

	public void incrementaOcorrenciaRegistro(Registro r);
	
	public void incrementaOcorrenciaRegistro(MetadadosRegistro mr, long qtde);

	public void resetarControleOcorrencia();
	
	public Long getOcorrenciaRegistro(String idRegistro);
	
	public Long getOcorrenciaBloco(String idBloco);
	
	public Long getOcorrenciaTotalArquivo();
	
	public boolean ocorreu(String idRegistro);

}
