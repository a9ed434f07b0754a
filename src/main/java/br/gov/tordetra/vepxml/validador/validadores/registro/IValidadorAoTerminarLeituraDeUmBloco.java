package br.gov.tordetra.vepxml.validador.validadores.registro;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.validador.excecao.ExcecaoValidacao;
import br.gov.tordetra.vepxml.validador.resultado.Resultado;

/**
 * Interface que todo validador afeto a leitura de um bloco deve implementar.
 * 
 */
public interface IValidadorAoTerminarLeituraDeUmBloco extends IValidador {

    /**
     * Método executado tão logo a linha do registro registrador do bloco seja encontrado
     * @param metadadosRegistro Linha com os metadados relativos ao registro lido
     * @return Resultado do processamento do validador
     * @throws ExcecaoValidacao
     */
    Resultado validarRegistro(MetadadosRegistro metadadosRegistro) throws ExcecaoValidacao;
}
