/*
 * Holds one validation finding and maps it, through the bdembutido annotations, onto a row of the
 * INCONSISTENCIA table: message id, field and record location, line content, expected value and
 * message parameters. The id is marked auto-increment. Two setters clip long text so stored values
 * stay bounded. The message parameters live in two synced forms, a list for code and a pipe-joined
 * string for the PARAMETROS_MENSAGEM column, and each setter rebuilds the other.
 */
package br.gov.tordetra.vepxml.validador.resultado;

import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeCampo;
import br.gov.tordetra.bdembutido.querydinamica.annotations.Campo;
import br.gov.tordetra.bdembutido.querydinamica.annotations.EnumPersistente;
import br.gov.tordetra.bdembutido.querydinamica.annotations.Id;
import br.gov.tordetra.bdembutido.querydinamica.annotations.Tabela;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;

import java.util.ArrayList;
import java.util.List;

@Tabela(nome = "INCONSISTENCIA")
public class Inconsistencia extends Resultado {

    @Id(auto_increment = true)
    @Campo(nome = "ID", tipo = EnumTiposDeCampo.BIGINT)
    private Long id;
    /**
     * The type is persisted through EnumTipoInconsistencia, whose one-character code carries the
     * TIPO column annotation.
     */
    @EnumPersistente
    private EnumTipoInconsistencia tipo;
    @Campo(nome = "ID_MENSAGEM", tipo = EnumTiposDeCampo.VARCHAR)
    private String identificador;
    @Campo(nome = "ID_CAMPO", tipo = EnumTiposDeCampo.VARCHAR)
    private String identificadorCampo;
    @Campo(nome = "VALOR_CAMPO", tipo = EnumTiposDeCampo.VARCHAR)
    private String valorCampo;
    @Campo(nome = "NOME_REGISTRO", tipo = EnumTiposDeCampo.VARCHAR)
    private String nomeRegistro;
    @Campo(nome = "CONTEUDO_LINHA", tipo = EnumTiposDeCampo.VARCHAR)
    private String valorRegistro;
    @Campo(nome = "NUMERO_LINHA", tipo = EnumTiposDeCampo.BIGINT)
    private Long linhaArquivo;
    @Campo(nome = "VALOR_ESPERADO_CAMPO", tipo = EnumTiposDeCampo.VARCHAR)
    private String valorEsperado;
    @Campo(nome = "PARAMETROS_MENSAGEM", tipo = EnumTiposDeCampo.VARCHAR)
    private String parametrosMensagemBanco;
    @Campo(nome = "ID_REGISTRO_BD", tipo = EnumTiposDeCampo.BIGINT)
    private Long idRegistro;
    @Campo(nome = "ID_REGISTRO_PAI_BD", tipo = EnumTiposDeCampo.BIGINT)
    private Long idRegistroPai;
    /**
     * Not annotated, so not a column; it is rebuilt from parametrosMensagemBanco when that is set.
     */
    private List<String> parametrosMensagem;

    public Inconsistencia() {
    }

    /**
     * Stores the record's toString as the line content, which passes through the 2048-character
     * clip.
     */
    public Inconsistencia(Registro registro) {
        this.setValorRegistro(registro.toString());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public EnumTipoInconsistencia getTipo() {
        return tipo;
    }

    public void setTipo(EnumTipoInconsistencia tipo) {
        this.tipo = tipo;
    }

    public String getIdentificador() {
        return identificador;
    }

    public void setIdentificador(String identificador) {
        this.identificador = identificador;
    }

    public String getIdentificadorCampo() {
        return identificadorCampo;
    }

    public void setIdentificadorCampo(String identificadorCampo) {
        this.identificadorCampo = identificadorCampo;
    }

    public String getValorCampo() {
        return valorCampo;
    }

    public void setValorCampo(String valorCampo) {
        // Values over 256 characters keep the first 250 and get " [...]", giving exactly 256. A
        // 300-character value becomes 256 characters, while one of exactly 256 is kept whole.
        if (valorCampo != null && valorCampo.length() > 256) {
            this.valorCampo = valorCampo.substring(0, 250) + " [...]";
        } else {
            this.valorCampo = valorCampo;
        }
    }

    public String getNomeRegistro() {
        return nomeRegistro;
    }

    public void setNomeRegistro(String nomeRegistro) {
        this.nomeRegistro = nomeRegistro;
    }

    public String getValorRegistro() {
        return valorRegistro;
    }

    public void setValorRegistro(String valorRegistro) {
        // Same idea at 2048: the first 2045 characters plus "..." add up to 2048, so a
        // 5000-character line is stored as 2048 characters.
        if (valorRegistro != null && valorRegistro.length() > 2048) {
            valorRegistro = valorRegistro.substring(0, 2045) + "...";
        }
        this.valorRegistro = valorRegistro;
    }

    public Long getLinhaArquivo() {
        return linhaArquivo;
    }

    public void setLinhaArquivo(Long linhaArquivo) {
        this.linhaArquivo = linhaArquivo;
    }

    public String getValorEsperado() {
        return valorEsperado;
    }

    public void setValorEsperado(String valorEsperado) {
        this.valorEsperado = valorEsperado;
    }

    public Long getIdRegistroPai() {
        return idRegistroPai;
    }

    public void setIdRegistroPai(Long idRegistroPai) {
        this.idRegistroPai = idRegistroPai;
    }

    public String getParametrosMensagemBanco() {
        return parametrosMensagemBanco;
    }

    /**
     * Used when the column value is set, and the argument must be non-null. split drops trailing
     * empty strings, so "x|y|", as written by setParametrosMensagem, comes back as ["x", "y"].
     */
    public void setParametrosMensagemBanco(String parametrosMensagemBanco) {
        this.parametrosMensagemBanco = parametrosMensagemBanco;
        // The pipe is escaped because split takes a regular expression, and a bare pipe would
        // match the empty string.
        String[] parts = parametrosMensagemBanco.split("\\|");
        parametrosMensagem = new ArrayList<String>();
        for(String string: parts){
            parametrosMensagem.add(string);
        }
    }

    public Long getIdRegistro() {
        return idRegistro;
    }

    public void setIdRegistro(Long idRegistro) {
        this.idRegistro = idRegistro;
    }

    public List<String> getParametrosMensagem() {
        return parametrosMensagem;
    }

    /**
     * The list is kept as given, not copied, and must be non-null. Every element is followed by a
     * pipe, so ["x", "y"] is stored as "x|y|". Parameters round-trip only if none contains a pipe.
     */
    public void setParametrosMensagem(List<String> parametrosMensagem) {
        this.parametrosMensagem = parametrosMensagem;
        StringBuilder parametrosMensagemBuilder = new StringBuilder();
        for(String parametroMensagemAtual : this.parametrosMensagem){
            parametrosMensagemBuilder.append(parametroMensagemAtual).append("|");
        }
        this.parametrosMensagemBanco = parametrosMensagemBuilder.toString();
    }

}
