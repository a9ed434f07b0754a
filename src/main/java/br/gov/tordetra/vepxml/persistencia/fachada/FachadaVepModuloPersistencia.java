package br.gov.tordetra.vepxml.persistencia.fachada;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;

/**
 * Nome novo da entrada da camada de persistencia.
 */
public class FachadaVepModuloPersistencia {

	public static FachadaCamadaDePersistencia getGerentePersistencia(DescritorEscrituracao descritor) {
		return FachadaCamadaDePersistencia.getSingleton();
	}
}
