/*
 * Classifies an inconsistency as a warning or an error and maps each to the one-character code
 * stored in the TIPO column. get converts a stored character back to its constant.
 */
package br.gov.tordetra.vepxml.validador.resultado;

import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeCampo;
import br.gov.tordetra.bdembutido.querydinamica.annotations.Campo;
import br.gov.tordetra.vepxml.validador.excecao.ExcecaoValorEnumInvalido;

public enum EnumTipoInconsistencia {

    ADVERTENCIA("A"),
    ERRO("E");

    /**
     * Column value persisted for the type, "A" or "E".
     */
    @Campo(nome = "TIPO", tipo = EnumTiposDeCampo.CHAR)
    private String caracterInconsistencia;

    private EnumTipoInconsistencia(String caracterInconsistencia){
        this.caracterInconsistencia = caracterInconsistencia;
    }

    public String getCaracterInconsistencia() {
        return caracterInconsistencia;
    }

    public void setCaracterInconsistencia(String caracterInconsistencia) {
        this.caracterInconsistencia = caracterInconsistencia;
    }

    /**
     * Accepts only a one-character string. Null, empty or longer input, or any character other
     * than upper-case 'A' or 'E', throws ExcecaoValorEnumInvalido, so both "a" and "AE" fail.
     */
    public static EnumTipoInconsistencia get(String caracterInconsistencia){
        if(caracterInconsistencia == null || caracterInconsistencia.length() != 1)
            throw new ExcecaoValorEnumInvalido("Não existe EnumTipoInconsistencia para o valor char '"+caracterInconsistencia+"'.");

        char charInconsistencia = caracterInconsistencia.charAt(0);

        switch(charInconsistencia){
            case 'A':
                return ADVERTENCIA;
            case 'E':
                return ERRO;
            default:
                throw new ExcecaoValorEnumInvalido("Não existe EnumTipoInconsistencia para o valor char '"+caracterInconsistencia+"'.");
        }
    }    
}
