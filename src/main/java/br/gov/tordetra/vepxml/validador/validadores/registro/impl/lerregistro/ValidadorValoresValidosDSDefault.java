/*
 * Supplies the reference date of the bookkeeping file as the DT_FIN field of record 0000. When the
 * record is not 0000 itself, the 0000 record is taken from the session.
 */
package br.gov.tordetra.vepxml.validador.validadores.registro.impl.lerregistro;

import br.gov.tordetra.vepxml.nucleo.entidade.Campo;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.util.UtilData;

import java.util.Date;

public class ValidadorValoresValidosDSDefault extends ValidadorValoresValidosDSAbstrata {	
	@Override
	public Date getDataEscrituracao(Registro registro) {
		Registro registro0000 = null;
		if (registro.getMetadadosRegistro().getId().equals("0000")){
			registro0000 = registro;
		}
		else{
			// assumindo que arquivo esta correto, ou seja, primeiro sera lido o 0000
			registro0000 = (Registro)sessao.getObjetoNaSessao("Registro0000");
		}
		
		// Relies on record 0000 having been stored earlier under "Registro0000".
		String dataFinal = registro0000.getCampo("DT_FIN").getValor();		
		// An empty DT_FIN returns null instead of being converted.
		if (Campo.verificaVazio(dataFinal)){
			return null;
		}
		else{
			return UtilData.converterDataSped2Date(dataFinal);
		}
	}
}
