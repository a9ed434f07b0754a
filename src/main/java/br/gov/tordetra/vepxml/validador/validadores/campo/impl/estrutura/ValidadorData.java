/*
 * Checks that a non-empty field holds a real calendar date written as eight digits, day then month
 * then four-digit year. Empty values pass. A value that is not eight digits gets the factory's
 * MSG_VALIDA_DATA error. A well-formed but impossible date, such as month 13 or 30 February, gets
 * an inconsistency filled in field by field.
 */
package br.gov.tordetra.vepxml.validador.validadores.campo.impl.estrutura;

import br.gov.tordetra.vepxml.nucleo.entidade.Campo;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.mensagem.MensagensValidador;
import br.gov.tordetra.vepxml.validador.resultado.EnumTipoInconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.FabricaInconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.Resultado;
import br.gov.tordetra.vepxml.validador.resultado.Sucesso;
import br.gov.tordetra.vepxml.validador.validadores.campo.IValidadorCampoEstrutura;

import java.util.Map;

public class ValidadorData implements IValidadorCampoEstrutura {

	@Override
	public Resultado validar(Campo campo, Registro registro) {
		if (Campo.verificaVazio(campo.getValor()))
			return new Sucesso();

		String data = campo.getValor();
		// Only these eight digits are accepted, with no separators, so the parseInt calls below
		// cannot fail.
		if (!data.matches("[0-9]{8}"))
			return FabricaInconsistencia.getSingleton().getErro("MSG_VALIDA_DATA", registro, campo, null);

		int dia = Integer.parseInt(data.substring(0, 2));
		int mes = Integer.parseInt(data.substring(2, 4));
		int ano = Integer.parseInt(data.substring(4, 8));
		int[] qtdDias = {31,28,31,30,31,30,31,31,30,31,30,31};
		// Gregorian leap-year rule: 2000 (divisible by 400) and 2024 get 29 February, while 1900
		// (divisible by 100 but not 400) keeps 28.
		if (ano % 400 == 0)
			qtdDias[1] = 29;
		else if ((ano % 4 == 0) && (ano % 100 != 0))
			qtdDias[1] = 29;

		// The month bounds come before qtdDias[mes-1] so that short-circuiting stops month 0 or 13
		// from indexing outside the array. For example, 31042023 fails because April allows only
		// 30 days.
		if ((mes < 1) || (mes > 12) || (ano < 0) || (dia < 1) || (dia > qtdDias[mes-1])) {
			// Here the identifier is the resolved message text from MensagensValidador. The
			// inconsistency carries the raw value, the whole line read and its line number in the
			// file.
			Inconsistencia erroData = new Inconsistencia();
			erroData.setTipo(EnumTipoInconsistencia.ERRO);
			erroData.setIdRegistro(registro.getId());
			erroData.setIdentificador(MensagensValidador.getMensagem("MSG_VALIDA_DATA"));
			erroData.setIdentificadorCampo(campo.getID());
			erroData.setNomeRegistro(registro.getMetadadosRegistro().getId());
			erroData.setValorCampo(data);
			erroData.setValorEsperado(null);
			erroData.setValorRegistro(registro.getLinhaLida());
			erroData.setLinhaArquivo(registro.getNumeroLinhaArquivo());
			return erroData;
		}

		return new Sucesso();
	}

	@Override
	public void parametrizar(Map<String, Object> parametros) {
	}

}
