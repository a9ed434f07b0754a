package br.gov.tordetra.vepxml.nucleo.descritorescrituracao.configurador;

import java.util.Map;

/**
 * Objeto criado pela fabrica a partir do leiaute, que recebe os parametros declarados nele.
 */
public interface IObjetoConfigurador {

	void parametrizar(Map<String, Object> parametros);
}
