/*
 * Reports a record that appears more times than its type's occurrence rule allows. The current
 * count is read from the session under "OcorrenciaDoRegistroParaSeuPai", so other code must store
 * a Long there before each call. Types marked UM_POR_PAI or UM_POR_ARQUIVO fail when that count
 * exceeds one. Other types produce no inconsistency.
 */
package br.gov.tordetra.vepxml.validador.validadores.registro.impl.estrutura;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.resultado.FabricaInconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;
import br.gov.tordetra.vepxml.validador.validadores.registro.IValidadorAoLerRegistro;
import br.gov.tordetra.vepxml.validador.validadores.registro.IValidadorEstruturaDoRegistro;
import br.gov.tordetra.vepxml.validador.validadores.registro.ValidadorAbstrato;

import java.util.ArrayList;
import java.util.List;

public class ValidadorOcorrenciaRegistro extends ValidadorAbstrato implements IValidadorEstruturaDoRegistro,
		IValidadorAoLerRegistro {

	@Override
	public List<Inconsistencia> validarRegistro(Registro registro) {
		// The Long is unboxed in the comparisons below, so a missing session entry throws
		// NullPointerException for the two checked types.
		Long ocorrenciaDoRegistroParaSeuPai = (Long) sessao.getObjetoNaSessao("OcorrenciaDoRegistroParaSeuPai");
		MetadadosRegistro metadadosRegistro = registro.getMetadadosRegistro();
		List<Inconsistencia> inconsistencias = new ArrayList<Inconsistencia>();
		switch (metadadosRegistro.getTipoOcorrencia()) {
		case UM_POR_PAI:
			// A count of 2 or more fails; 1 passes.
			if (ocorrenciaDoRegistroParaSeuPai > 1) {
				Inconsistencia erroOcorrenciaInvalida = FabricaInconsistencia.getSingleton().getErro(
						"MSG_OCORRENCIA_POR_PAI_INVALIDA", registro, null, null);
				// The inconsistency points at the record's first field, so the record must have at
				// least one field.
				erroOcorrenciaInvalida.setIdentificadorCampo(registro.getCampo(0).getID());
				erroOcorrenciaInvalida.setValorCampo(null);
				inconsistencias.add(erroOcorrenciaInvalida);
			}
			break;
		case UM_POR_ARQUIVO:
			// Same count and threshold as the UM_POR_PAI case; only the message key differs.
			if (ocorrenciaDoRegistroParaSeuPai > 1) {
					Inconsistencia erroOcorrenciaInvalida = FabricaInconsistencia.getSingleton().getErro(
							"MSG_OCORRENCIA_POR_ARQUIVO_INVALIDA", registro, null, null);
					erroOcorrenciaInvalida.setIdentificadorCampo(registro.getCampo(0).getID());
					erroOcorrenciaInvalida.setValorCampo(null);
					inconsistencias.add(erroOcorrenciaInvalida);
			}
			break;
		default:
			break;
		}
		return inconsistencias;
	}

	@Override
	public String[] getOutrosCamposMsg() {
		return null;
	}

}
