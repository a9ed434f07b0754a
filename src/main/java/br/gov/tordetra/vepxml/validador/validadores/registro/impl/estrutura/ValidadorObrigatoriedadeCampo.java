/*
 * Reports each required field that was read empty in a record. Read fields are paired by position
 * with the record type's field metadata. Each pair is tested by the overridable
 * validaObrigatoriedadeCampo, and every failure becomes one MSG_ERRO_CAMPO_OBRIGATORIO
 * inconsistency. The result is an empty list when nothing fails.
 */
package br.gov.tordetra.vepxml.validador.validadores.registro.impl.estrutura;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoObrigatoriedadeCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Campo;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.resultado.FabricaInconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;
import br.gov.tordetra.vepxml.validador.validadores.registro.IValidadorAoLerRegistro;
import br.gov.tordetra.vepxml.validador.validadores.registro.IValidadorEstruturaDoRegistro;
import br.gov.tordetra.vepxml.validador.validadores.registro.ValidadorAbstrato;

import java.util.ArrayList;
import java.util.List;

public class ValidadorObrigatoriedadeCampo extends ValidadorAbstrato implements IValidadorEstruturaDoRegistro,
		IValidadorAoLerRegistro {

	@Override
	public List<Inconsistencia> validarRegistro(Registro registro) {
		MetadadosRegistro metadadosRegistro = registro.getMetadadosRegistro();
		List<Inconsistencia> inconsistencias = new ArrayList<Inconsistencia>();
		List<MetadadosCampo> camposPrevistos = metadadosRegistro.getCampos();
		List<Campo> camposLidos = registro.getCampos();

		int qtdCamposAValidar = 0;

		// Only the shorter of the two lists is walked, so surplus or missing fields are never
		// indexed. For example, with 5 fields read and 7 expected, only the first 5 are checked; a
		// count mismatch is reported by ValidadorQuantidadeCampos.
		if (camposLidos.size() < camposPrevistos.size())
			qtdCamposAValidar = camposLidos.size();
		else
			qtdCamposAValidar = camposPrevistos.size();
		
		for (int i = 0; i < qtdCamposAValidar; i++) {
			
			String campoLido = camposLidos.get(i).getValor();			
			MetadadosCampo metadadosCampo = camposPrevistos.get(i);
			
			boolean validCampo = validaObrigatoriedadeCampo(metadadosCampo, campoLido);
			if (!validCampo) {
				// No Campo is passed to the factory, so the field id is taken from the metadata
				// and the value is set to blank.
				Inconsistencia erroCampoObrigatorio = 
						FabricaInconsistencia.getSingleton().getErro("MSG_ERRO_CAMPO_OBRIGATORIO", registro, null, null);
				erroCampoObrigatorio.setIdentificadorCampo(metadadosCampo.getId());
				erroCampoObrigatorio.setValorCampo("");
				inconsistencias.add(erroCampoObrigatorio);
			}
		}
		return inconsistencias;
	}
	
	/**
	 * Returns false only when the metadata marks the field OBRIGATORIO and Campo.verificaVazio
	 * reports the value empty; optional fields always pass.
	 */
	protected boolean validaObrigatoriedadeCampo(MetadadosCampo metadadosCampo, String campoLido ){
		boolean validCampo = true;

		if (metadadosCampo.getObrigatoriedade() == EnumTipoObrigatoriedadeCampo.OBRIGATORIO
				&& Campo.verificaVazio(campoLido)) {
			validCampo = false;
		}
		return validCampo;
	}

	@Override
	public String[] getOutrosCamposMsg() {
		return null;
	}

}
