/*
 * Lists the possible outcomes of a validation or import run, each with a numeric code, a report
 * title and a help sentence. The help texts are built once, when the constants are created, from
 * the labels in Rotulos. That class's properties file is therefore read first, and later label
 * changes do not reach these texts. get turns a stored code back into its constant.
 */
package br.gov.tordetra.vepxml.validador.resultado;

public enum EnumResultadoValidacao {

    /**
     * With the default labels the help text reads "...os erros/advertências encontrados durante a
     * validação.", both labels lowercased and joined by a slash.
     */
    ERRO_E_ADVERTENCIA(1,"Pendências de Validação",
                              "No relatório abaixo estão descritos os "+ Rotulos.getRotuloErros().toLowerCase()+
                                   "/"+Rotulos.getRotuloAdvertencias().toLowerCase()+" encontrados durante a validação."),
      ERRO(2,"Pendências de Validação",
           "No relatório abaixo estão descritos os "+ Rotulos.getRotuloErros().toLowerCase()+
            " encontrados durante a validação."),
      ADVERTENCIA(3,"Pendências de Validação",
                    "No relatório abaixo estão descritas as "+ Rotulos.getRotuloAdvertencias().toLowerCase()+
                     " encontradas durante a validação."),
      SUCESSO(4,"Resultado da Validação",
               "Não foram encontrados "+ Rotulos.getRotuloErros().toLowerCase()+
                "/"+Rotulos.getRotuloAdvertencias().toLowerCase()+
                 " durante a validação."),
      ERRO_IMPORTACAO(5,"Relatório de Erros de Importação",
                          "No relatório abaixo estão descritos os "+ Rotulos.getRotuloErros().toLowerCase()+
                           " encontrados durante a importação."),
      ADVERTENCIA_IMPORTACAO(6,"Relatório de Importação",
                              "No relatório abaixo estão descritas as "+ Rotulos.getRotuloAdvertencias().toLowerCase()+
                               " encontradas durante a importação.");

    private String titulo;
    private String ajuda;
    private int codigoResultado;

    private EnumResultadoValidacao(int codigoResultado, String titulo, String ajuda) {
        this.titulo = titulo;
        this.ajuda = ajuda;
        this.codigoResultado = codigoResultado;
    }

    public String getTitulo() {
        return titulo;
    }

    /**
     * Changes the title on the single shared constant, so every later reader sees the new value,
     * and returns the new title.
     */
    public String setTitulo(String titulo) {
    	return this.titulo = titulo;
    }
    
    public String getAjuda() {
        return ajuda;
    }

    public int getCodigoResultado() {
        return codigoResultado;
    }
    
    /**
     * Scans the six constants in order; a code outside 1 to 6 yields null rather than an
     * exception.
     */
    public static EnumResultadoValidacao get(int codigo){
        for(EnumResultadoValidacao enumResultado : EnumResultadoValidacao.values()){
            if(enumResultado.getCodigoResultado() == codigo)
                return enumResultado;
        }
        return null;
    }
}
