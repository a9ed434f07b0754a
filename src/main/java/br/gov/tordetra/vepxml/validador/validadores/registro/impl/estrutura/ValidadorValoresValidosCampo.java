/*
 * Checks each non-empty read field of a record against the list of allowed values in that field's
 * metadata, and adds one inconsistency for each field whose value is not in the list. Read fields
 * are matched to expected fields by position. The message key comes from getMensagem, so a
 * subclass can reuse the same check with a different message.
 */
package br.gov.tordetra.vepxml.validador.validadores.registro.impl.estrutura;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosValorValido;
import br.gov.tordetra.vepxml.nucleo.entidade.Campo;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.resultado.FabricaInconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;
import br.gov.tordetra.vepxml.validador.validadores.registro.IValidadorAoLerRegistro;
import br.gov.tordetra.vepxml.validador.validadores.registro.IValidadorEstruturaDoRegistro;
import br.gov.tordetra.vepxml.validador.validadores.registro.ValidadorAbstrato;

import java.util.ArrayList;
import java.util.List;

/**
 * Verifica se o campo possui um valor valido
 * 
 */
public class ValidadorValoresValidosCampo extends ValidadorAbstrato implements IValidadorEstruturaDoRegistro, IValidadorAoLerRegistro{

	public List<Inconsistencia> validarRegistro(Registro registro) {

		MetadadosRegistro metadadosRegistro = registro.getMetadadosRegistro();
		
		List<Inconsistencia> inconsistencias = new ArrayList<Inconsistencia>();

		/*obtendo a lista de campos previstos no registro do SPED*/
		List<MetadadosCampo> camposPrevistos = metadadosRegistro.getCampos();

		/*obtendo a lista de campos que vieram no leiaute na listagem*/
		List<Campo> camposLidos = registro.getCampos();

		// Only the shorter of the two lists is walked. For example, 5 read fields against 7
		// expected ones checks indexes 0 to 4 only, so missing or extra fields are not reported
		// here.
		int qtdCamposAValidar;
		if(camposLidos.size() < camposPrevistos.size()) {
			qtdCamposAValidar = camposLidos.size();
		} else {
			qtdCamposAValidar = camposPrevistos.size();
		}
		for(int i = 0; i < qtdCamposAValidar; i++) {
			String campoLido = camposLidos.get(i).getValor();

			MetadadosCampo metadadosCampo = camposPrevistos.get(i);
			if ( !Campo.verificaVazio(campoLido)) {							
				boolean valida = true;

				MetadadosValorValido metadadosValorValido = metadadosCampo.getMetadadosValorValido();
				// A field with no allowed-values metadata stays valid whatever its value.
				if (metadadosValorValido!=null){
					//o campo REG é comparado em caixa alta
					if (metadadosCampo.getId().equals("REG")){
						// The uppercased value is also what goes into the inconsistency, so "c100"
						// is compared and reported as "C100".
						campoLido = campoLido.toUpperCase();
					}
					valida = validaValoresValidos(metadadosCampo.getMetadadosValorValido().getValores(), campoLido);
				}
				
				if(!valida) {
					Inconsistencia erroValorValido =
						FabricaInconsistencia.getSingleton().getErro(getMensagem(), registro, null, null);
					erroValorValido.setIdentificadorCampo(metadadosCampo.getId());
					erroValorValido.setValorCampo(campoLido);
					inconsistencias.add(erroValorValido);
				}
			}
		}
		return inconsistencias;
	}
	
	/**
	 * Protected so that a subclass can change the message key while keeping the comparison.
	 */
	protected String getMensagem(){
		return "MSG_ERRO_VALOR_VALIDO_CAMPO";
	}

	/**
	 * A null or empty list accepts any value. Otherwise the match is exact and case-sensitive:
	 * with {"0","1"}, "2" gives false and "1" gives true.
	 */
	public static boolean validaValoresValidos(String[] valoresValidos, String campoLido) {
		if(valoresValidos==null || valoresValidos.length==0){
			return true;
		}
		for (int i = 0; i < valoresValidos.length; i++) {
			if (valoresValidos[i].equals(campoLido))
				return true;
		}
		return false;
	}

	@Override
	public String[] getOutrosCamposMsg() {
		return null;
	}	

}
