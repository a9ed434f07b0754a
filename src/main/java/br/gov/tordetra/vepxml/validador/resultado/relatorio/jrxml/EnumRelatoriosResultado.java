/*
 * Lists the compiled JasperReports designs used for the validation result reports. Each constant
 * pairs an identifier with a data-source identifier and a classpath resource path. getRelatorio
 * loads the design from that path on its first call and caches it in the constant, so later calls
 * return the same JasperReport object. Several constants point to the same resource, but each
 * constant loads and caches it on its own.
 */
package br.gov.tordetra.vepxml.validador.resultado.relatorio.jrxml;

import java.io.IOException;
import java.io.InputStream;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

/**
 *  ENUM dos relatórios gerados pela classe de 
 *  validação.
 *
 */
public enum EnumRelatoriosResultado {

    /**
     * The main report has no data-source identifier, and neither does the CSV export report below.
     */
    RELATORIO_RESULTADO
       ("RelatorioResultado", null, "/relatorios/pendencias/jasper/RelatorioResultado.jasper"),

    /**
     * This header subreport has an empty resource path, so getRelatorio has nothing on the
     * classpath to load for it.
     */
    RELATORIO_RESULTADO_SUBREPORT_CABECALHO
       ("SUB_RELATORIO_CABECALHO", "DATA_SOURCE_CABECALHO", ""),

    RELATORIO_RESULTADO_SUBREPORT_RESUMO_ERROS
       ("SUB_RELATORIO_RESUMO_ERROS", "DATA_SOURCE_RESUMO_ERROS", "/relatorios/pendencias/jasper/SubRelatorioResumo.jasper"),

    RELATORIO_RESULTADO_SUBREPORT_RESUMO_ADVERTENCIAS
       ("SUB_RELATORIO_RESUMO_ADVERTENCIAS", "DATA_SOURCE_RESUMO_ADVERTENCIAS", "/relatorios/pendencias/jasper/SubRelatorioResumo.jasper"),

    RELATORIO_RESULTADO_SUBREPORT_ERROS
       ("SUB_RELATORIO_ERROS", "DATA_SOURCE_ERROS", "/relatorios/pendencias/jasper/SubRelatorioDetalhesInconsistencias.jasper"),

    /**
     * The link variants share their identifier and data-source identifier with the plain error
     * subreport and differ only in the design file.
     */
    RELATORIO_RESULTADO_SUBREPORT_ERROS_COM_LINK
       ("SUB_RELATORIO_ERROS", "DATA_SOURCE_ERROS", "/relatorios/pendencias/jasper/SubRelatorioDetalhesInconsistenciasComLink.jasper"),
    
    RELATORIO_RESULTADO_SUBREPORT_ERROS_COM_LINK_V2
	    ("SUB_RELATORIO_ERROS", "DATA_SOURCE_ERROS", "/relatorios/pendencias/jasper/SubRelatorioDetalhesInconsistenciasComLink_v2.jasper"),

    RELATORIO_RESULTADO_SUBREPORT_ADVERTENCIAS
       ("SUB_RELATORIO_ADVERTENCIAS", "DATA_SOURCE_ADVERTENCIAS", "/relatorios/pendencias/jasper/SubRelatorioDetalhesInconsistencias.jasper"),

    RELATORIO_RESULTADO_SUBREPORT_ADVERTENCIAS_COM_LINK
	   ("SUB_RELATORIO_ADVERTENCIAS", "DATA_SOURCE_ADVERTENCIAS", "/relatorios/pendencias/jasper/SubRelatorioDetalhesInconsistenciasComLink.jasper"),

    RELATORIO_RESULTADO_SUBREPORT_ADVERTENCIAS_COM_LINK_V2
       ("SUB_RELATORIO_ADVERTENCIAS", "DATA_SOURCE_ADVERTENCIAS", "/relatorios/pendencias/jasper/SubRelatorioDetalhesInconsistenciasComLink_v2.jasper"),

    RELATORIO_RESULTADO_INCONSISTENCIAS_EXPORTAR_CSV
       ("RELATORIO_INCONSISTENCIA_EXPORTAR_CSV", null, "/relatorios/pendencias/jasper/RelatorioInconsistenciasExportarCSV.jasper");

    private String id;
    private String idDataSource;
    private String caminhoJrxmlDoRelatorio;
    /**
     * Starts as null and is filled by the first getRelatorio call.
     */
    private JasperReport desenhoRelatorio;

    EnumRelatoriosResultado(String id, String idDataSource,  String caminhoJrxml){
       this.id = id;
       this.idDataSource = idDataSource;
       this.caminhoJrxmlDoRelatorio = caminhoJrxml;
    }

    public String getIdDataSource(){
       return this.idDataSource;
    }

    public String getId(){
       return id;
    }

    /**
     *  Retorna o relatório para ser usado na aplicação,
     *  carregando-o apenas na primeira chamada.
     */
    public JasperReport getRelatorio(){

        if(desenhoRelatorio == null){
           try (InputStream isRelatorio = EnumRelatoriosResultado.class.getResourceAsStream(caminhoJrxmlDoRelatorio)) {
              // A failure to load or close the design is wrapped in an unchecked RuntimeException, so
              // callers of getRelatorio get no checked exception.
              desenhoRelatorio = (JasperReport) JRLoader.loadObject(isRelatorio);
           }catch (JRException | IOException e) {
				throw new RuntimeException(e);
           }
        }

        return desenhoRelatorio;
    }

}
