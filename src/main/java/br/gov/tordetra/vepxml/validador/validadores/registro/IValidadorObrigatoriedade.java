package br.gov.tordetra.vepxml.validador.validadores.registro;

import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.excecao.ExcecaoValidacao;
import br.gov.tordetra.vepxml.validador.resultado.Resultado;

/**
 * Interface que todo validador afeto a verificação dos campos obrigatórios deve implementar.
 * 
 * 
 */
public interface IValidadorObrigatoriedade extends IValidador {

	/**
	 * Executado após a leitura de cada linha do arquivo de escrituração.<br /> 
	 */
    Resultado validarRegistro(Registro registro) throws ExcecaoValidacao;
}
