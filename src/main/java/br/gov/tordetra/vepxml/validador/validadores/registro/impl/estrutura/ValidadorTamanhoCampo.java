/*
 * Checks that each non-empty field read in a record fits the length its metadata allows. Fields
 * are paired by position up to the shorter list. Each pair is sent by type to
 * validaTamanhoAlfanumerico or validaTamanhoDataOuNumero. Each failure adds one
 * MSG_ERRO_TAMANHO_CAMPO inconsistency carrying the field id and the value read.
 */
package br.gov.tordetra.vepxml.validador.validadores.registro.impl.estrutura;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Campo;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.resultado.FabricaInconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;
import br.gov.tordetra.vepxml.validador.validadores.registro.IValidadorEstruturaDoRegistro;
import br.gov.tordetra.vepxml.validador.validadores.registro.ValidadorAbstrato;

import java.util.ArrayList;
import java.util.List;

public class ValidadorTamanhoCampo extends ValidadorAbstrato implements IValidadorEstruturaDoRegistro {

	@Override
	public List<Inconsistencia> validarRegistro(Registro registro) {
		MetadadosRegistro metadadosRegistro = registro.getMetadadosRegistro();
		List<Inconsistencia> inconsistencias = new ArrayList<Inconsistencia>();
		List<MetadadosCampo> camposPrevistos = metadadosRegistro.getMetadadosCampos();
		List<Campo> camposLidos = registro.getCampos();

		int qtdCamposAValidar = 0;

		// Taking the smaller count keeps the loop within both lists when the record has too few or
		// too many fields.
		if (camposLidos.size() < camposPrevistos.size())
			qtdCamposAValidar = camposLidos.size();
		else
			qtdCamposAValidar = camposPrevistos.size();

		for (int i = 0; i < qtdCamposAValidar; i++) {
			String campoLido = camposLidos.get(i).getValor();
			MetadadosCampo metadadosCampo = camposPrevistos.get(i);
			// Empty values skip the length check; required fields are checked by
			// ValidadorObrigatoriedadeCampo.
			if (!Campo.verificaVazio(campoLido)) {
				boolean valida = validaTiposPadrao(campoLido, metadadosCampo);

				if (!valida) {
					Inconsistencia erroTamanhoCampo = FabricaInconsistencia.getSingleton().getErro(
							"MSG_ERRO_TAMANHO_CAMPO", registro, null, null);
					erroTamanhoCampo.setIdentificadorCampo(metadadosCampo.getId());
					erroTamanhoCampo.setValorCampo(campoLido);
					inconsistencias.add(erroTamanhoCampo);
				}
			}
		}
		return inconsistencias;
	}
	
	protected boolean validaTiposPadrao(String campoLido, MetadadosCampo metadadosCampo) {
		boolean valida = true;
		// Types not listed in the cases pass without a length check.
		switch (metadadosCampo.getTipo()) {
		case CARACTER:
		case BASE_64:
			valida = validaTamanhoAlfanumerico(metadadosCampo.getTamanho(), 
					metadadosCampo.isTamanhoFixo(), campoLido);
			break;
		case DATA:
		case NUMERICO:
		case NUMERICO_COM_SINAL:
			valida = validaTamanhoDataOuNumero(metadadosCampo.getTamanho(),
					metadadosCampo.getCasasDecimais(),
					metadadosCampo.isTamanhoFixo(), campoLido);
			break;
		default:
			break;
		}
		return valida;
	}

	/**
	 * A size of 0 means a limit of 255. A fixed size demands exactly that length; a variable size
	 * allows up to it. For example, size 10 fixed rejects "ABC" (length 3), while size 10 variable
	 * accepts it.
	 */
	protected boolean validaTamanhoAlfanumerico(int tamanhoMaximo, boolean tamanhoFixo, String campoLido) {
		if (tamanhoFixo) {
			// FIXO
			if ((tamanhoMaximo == 0 && campoLido.length() != 255)
					|| (tamanhoMaximo != 0 && (campoLido.length() != tamanhoMaximo))) {
				return false;
			}
		} else {
			// VARIAVEL
			if (tamanhoMaximo == 0 && campoLido.length() > 255) {
				return false;
			} else if (tamanhoMaximo != 0 && (campoLido.length() > tamanhoMaximo)) {
				return false;
			}
		}
		return true;
	}

	protected boolean validaTamanhoDataOuNumero(int tamanhoMaximo, int qtdDecimais,
			boolean tamanhoFixo, String campoLido) {

		// For date and numeric types, a size of 0 with a non-empty value becomes 19. A 20-digit
		// value then fails even when the size is variable.
		if (tamanhoMaximo == 0 && campoLido != null && campoLido.length() > 0) {
			tamanhoMaximo = 19;
		}

		if (tamanhoFixo) {
			// FIXO
			if (campoLido == null || (tamanhoMaximo != 0 && campoLido.length() != tamanhoMaximo)) {
				return false;
			}
		} else {
			// VARIAVEL
			if (campoLido == null || (tamanhoMaximo != 0 && campoLido.length() > tamanhoMaximo)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String[] getOutrosCamposMsg() {
		return null;
	}

}
