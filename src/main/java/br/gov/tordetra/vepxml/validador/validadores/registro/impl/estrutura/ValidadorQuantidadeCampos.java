/*
 * Reports a record whose number of fields read differs from the number its metadata defines. It
 * produces at most one inconsistency. That inconsistency carries the actual count as the value and
 * the expected count as the expected value, both as text.
 */
package br.gov.tordetra.vepxml.validador.validadores.registro.impl.estrutura;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.resultado.FabricaInconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;
import br.gov.tordetra.vepxml.validador.validadores.registro.IValidadorEstruturaDoRegistro;
import br.gov.tordetra.vepxml.validador.validadores.registro.ValidadorAbstrato;

import java.util.ArrayList;
import java.util.List;

public class ValidadorQuantidadeCampos extends ValidadorAbstrato implements
		IValidadorEstruturaDoRegistro {

	@Override
	public List<Inconsistencia> validarRegistro(Registro registro) {
		MetadadosRegistro metadadosRegistro = registro.getMetadadosRegistro();
		List<MetadadosCampo> camposPrevistos = metadadosRegistro.getCampos();
		List<Inconsistencia> inconsistencias = new ArrayList<Inconsistencia>();
		if (registro != null) {
			// The counts must match exactly. For example, 12 fields read against 10 expected
			// yields value "12" and expected "10"; 8 read yields "8".
			if (camposPrevistos.size() != registro.getCampos().size()) {
				Inconsistencia erroQuantidadeCampoInvalida = FabricaInconsistencia.getSingleton().getErro("MSG_ERRO_QUANTIDADE_CAMPOS_INVALIDA", registro, null, null);
				// No single field is at fault, so a descriptive label stands in as the field
				// identifier.
				erroQuantidadeCampoInvalida.setIdentificadorCampo("N\u00famero de Campos");
				erroQuantidadeCampoInvalida.setValorCampo(registro.getCampos().size() + "");
				erroQuantidadeCampoInvalida.setValorEsperado(camposPrevistos.size() + "");
				inconsistencias.add(erroQuantidadeCampoInvalida);
			}
		}
		return inconsistencias;
	}

	@Override
	public String[] getOutrosCamposMsg() {
		return null;
	}

}
