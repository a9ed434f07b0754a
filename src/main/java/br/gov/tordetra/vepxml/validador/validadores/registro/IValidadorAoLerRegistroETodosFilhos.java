package br.gov.tordetra.vepxml.validador.validadores.registro;

import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.excecao.ExcecaoValidacao;
import br.gov.tordetra.vepxml.validador.resultado.Resultado;

/**
 * Interface que todo validador afeto a leitura de registro deve implementar.
 * 
 */
public interface IValidadorAoLerRegistroETodosFilhos extends IValidador {

    /**
     * Quando uma linha do arquivo de escrituração é lida.<br>
     * @param registro Registro contendo os campos lidos no arquivo de escrituração
     * @return Resultado do processamento do validador
     * @throws ExcecaoValidacao
     */
    Resultado validarRegistro(Registro registro) throws ExcecaoValidacao;
}
