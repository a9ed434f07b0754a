/*
 * Validates a CPF field value, checking both its format and its two check digits. validar lets
 * empty values pass, so whether a field is required is left to ValidadorObrigatoriedadeCampo.
 * Otherwise it demands exactly eleven digits whose last two equal what calcularDV derives from the
 * first nine. Any failure produces the MSG_VALIDA_CPF inconsistency from FabricaInconsistencia.
 */
package br.gov.tordetra.vepxml.validador.validadores.campo.impl.estrutura;

import br.gov.tordetra.vepxml.nucleo.entidade.Campo;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.resultado.FabricaInconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.Resultado;
import br.gov.tordetra.vepxml.validador.resultado.Sucesso;
import br.gov.tordetra.vepxml.validador.validadores.campo.IValidadorCampoConteudo;
import br.gov.tordetra.vepxml.validador.validadores.campo.IValidadorCampoEstrutura;

import java.util.Map;

public class ValidadorCPF implements IValidadorCampoEstrutura, IValidadorCampoConteudo {

	@Override
	public Resultado validar(Campo campo, Registro registro) {
		if (Campo.verificaVazio(campo.getValor()))
			return new Sucesso();
		String cpf = campo.getValor();
		// The short-circuiting || means calcularDV only runs once the value is known to be eleven
		// digits, which keeps charAt from reading past the end. For the digits 111444777 the check
		// digits are 35.
		if ( (!cpf.matches("[0-9]*")) || (cpf.length() != 11) || (!cpf.substring(9).equals(calcularDV(cpf))) ) {
			Inconsistencia erroCPF = FabricaInconsistencia.getSingleton().getErro("MSG_VALIDA_CPF", registro, campo, null);
			return erroCPF;
		} else {
			return new Sucesso();
		}
	}

	/**
	 * Takes only the first nine characters and returns two digits as text. A string shorter than
	 * nine characters throws StringIndexOutOfBoundsException.
	 */
	public static String calcularDV(String cpf) {
		int soma1 = 0;
		int soma2 = 0;
		boolean iguais = true;
		int primeiro = cpf.charAt(0) - '0';
		// i runs from 10 down to 2, so character 10-i walks positions 0 to 8. soma1 weights them
		// 10 down to 2, and soma2 weights them 11 down to 3. For 111444777, soma1 = 27+72+63 = 162
		// and soma2 = 30+84+84 = 198.
		for (int i = 10; i >= 2; i--) {
			int digito = cpf.charAt(10 - i) - '0';
			soma1 += i * digito;
			soma2 += (i + 1) * digito;
			if (digito != primeiro)
				iguais = false;
		}
		// When all nine digits are equal, "XX" is returned; it can never match a numeric suffix,
		// so such values always fail.
		if (iguais) return "XX";
		int dv1 = truncar(soma1);
		// The tenth digit takes weight 2 in the second sum. For the example, 198 + 2*3 = 204, 204
		// % 11 = 6 and 11 - 6 = 5, giving dv2 = 5.
		int dv2 = truncar(soma2+2*dv1);
		return "" + dv1 + "" + dv2;
	}

	private static int truncar(int valor) {
		// Remainders of 0 or 1 give 11 or 10, which are folded to 0. For a remainder of 8 (162 %
		// 11), the result is 3.
		int dif = 11 - (valor % 11);

		if (dif > 9)
			return 0;
		else
			return dif;
	}

	@Override
	public void parametrizar(Map<String, Object> parametros) {
	}

}
