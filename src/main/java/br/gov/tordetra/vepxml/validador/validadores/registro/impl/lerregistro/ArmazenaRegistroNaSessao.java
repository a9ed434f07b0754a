/*
 * Stores every read record in the user session under "Registro" followed by the record id, for
 * later validators to read. It reports no inconsistencies.
 */
package br.gov.tordetra.vepxml.validador.validadores.registro.impl.lerregistro;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;
import br.gov.tordetra.vepxml.validador.validadores.registro.IValidadorAoLerRegistro;
import br.gov.tordetra.vepxml.validador.validadores.registro.ValidadorAbstrato;

import java.util.ArrayList;
import java.util.List;

/**
 * Armazena o Registro na sessao do usuario.
 * 
 */
public class ArmazenaRegistroNaSessao extends ValidadorAbstrato implements IValidadorAoLerRegistro {

	
	public List<Inconsistencia> validarRegistro(Registro registro) {
		// Obtendo os metadados do registro lido
		MetadadosRegistro metadadosRegistro = registro.getMetadadosRegistro();
		
		// A later record with the same id replaces the earlier one. For example, record 0000 is
		// kept as "Registro0000", which ValidadorValoresValidosDSDefault reads back.
		sessao.putObjetoNaSessao("Registro" + metadadosRegistro.getId(), registro);
		
		return new ArrayList<Inconsistencia>();
	}
	
	@Override
	public String[] getOutrosCamposMsg()  {
		return null;
	}

}
