package br.gov.tordetra.vepxml.validador.validadores.registro;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.validador.excecao.ExcecaoValidacao;
import br.gov.tordetra.vepxml.validador.resultado.Resultado;

/**
 * Interface que todo validador afeto a leitura de todos os registro de um tipo deve implementar.
 * 
 */
public interface IValidadorAoLerTodosRegistrosDeUmTipo extends IValidador {

    /**
     * Método executado tão logo o último registro de um tipo específico é encontrado
     * @param metadadosRegistro Linha com os metadados relativos ao registro lido
     * @return Resultado do processamento do validador
     * @throws ExcecaoValidacao
     */
    Resultado validarRegistro(MetadadosRegistro metadadosRegistro) throws ExcecaoValidacao;
}
