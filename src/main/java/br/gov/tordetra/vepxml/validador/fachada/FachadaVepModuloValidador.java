/*
 * Runs validation of a bookkeeping file (escrituração) through a coordinator and builds Swing
 * panels that show the validation reports, all as static methods. The three run methods follow the
 * same path. Each opens a persistence and maps the reader, persistence and session into the
 * coordinator's factory configuration. It then builds a FabricaObjetosVep that injects the
 * coordinator and supplies the IRegistrarInconsistencia, and drives the coordinator through
 * ControleProgresso. In its finally block each run persists the recorded inconsistencies and
 * closes what it opened. The database variants also hold a read lock on the register tables
 * through a second connection while the run lasts. The hash variant additionally digests a
 * temporary file and leaves the result in the SessaoVep under HASH_SEGURANCA, which the report
 * methods do not read.
 */
package br.gov.tordetra.vepxml.validador.fachada;

import br.gov.tordetra.bdembutido.excecao.ExcecaoRegistroCorrompido;
import br.gov.tordetra.comum.arquivo.FileInputStreamComProgresso;
import br.gov.tordetra.comum.ioc.fabricaobjetos.configuracao.ConfiguracaoFabricaObjetos;
import br.gov.tordetra.comum.progresso.AcaoProgressiva;
import br.gov.tordetra.comum.progresso.ControleProgresso;
import br.gov.tordetra.comum.progresso.IMostrarProgresso;
import br.gov.tordetra.comum.progresso.InputStreamComProgresso;
import br.gov.tordetra.comum.progresso.excecao.ExcecaoAcaoProgressiva;
import br.gov.tordetra.comum.progresso.excecao.ExcecaoProcessoCanceladoOuFechado;
import br.gov.tordetra.comum.relatorio.IRelatorio;
import br.gov.tordetra.comum.relatorio.datasource.IDataSourceRelatorio;
import br.gov.tordetra.comum.stream.CopiaStreamComHashAcaoProgressiva;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoVEP;
import br.gov.tordetra.vepxml.nucleo.fabricaobjetos.ioc.FabricaObjetosVep;
import br.gov.tordetra.vepxml.nucleo.leitorescrituracao.ILeitorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.leitorescrituracao.coordenador.ICoordenadorLeitura;
import br.gov.tordetra.vepxml.nucleo.sessao.SessaoVep;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.configuracao.ConfiguracaoConexaoPersistencia;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistencia.fachada.FachadaVepModuloPersistencia;
import br.gov.tordetra.vepxml.persistencia.leitorescrituracao.LeitorEscrituracaoDaPersistenciaComHash;
import br.gov.tordetra.vepxml.validador.leitorescrituracao.LeitorEscrituracaoDaPersistenciaDefault;
import br.gov.tordetra.vepxml.validador.resultado.EnumResultadoValidacao;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.registrar.IRegistrarInconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.controle.ControleGerarRelatorioResultado;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.controle.ControleGerarRelatorioResultadoComLink;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.controle.IControleGerarRelatorioResultado;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.swing.ActionListenerExibirRelatorio;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.swing.IActionExibirRelatorio;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.swing.PainelVisualizarRelatorioResultadoValidacao;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.view.JRHyperlinkListener;

/**
 * Fachada do módulo de importacao e validacao de arquivos VEPXML.
 */
public class FachadaVepModuloValidador {


    /**
     * Session key under which validarEscrituracaoNoBancoComHash stores the hash it computes over
     * the temporary control file, so callers read it from the same SessaoVep they passed in.
     */
    public static final String	HASH_SEGURANCA	= "HASH_SEGURANCA";



    /**
     * @param leitorArquivo
     * @param descritorEscrituracao
     * @param nomePersistencia
     * @param configuracoesCamadaPersistencia
     */
    public static Map<String, List<Inconsistencia>> importarArquivo(
            ILeitorEscrituracao leitorArquivo,
            DescritorEscrituracao descritorEscrituracao,
            ICoordenadorLeitura coordenadorValidacao,
            String nomePersistencia,
            int maximoErros, int maximoAdvertencias,
            ConfiguracaoConexaoPersistencia configuracoesCamadaPersistencia,
            IMostrarProgresso mostrarProgresso)
    throws ExcecaoVEP, ExcecaoRegistroCorrompido,
    ExcecaoProcessoCanceladoOuFechado {
        // Delegates with a new, empty SessaoVep, so nothing the run puts in the session is
        // reachable by the caller afterwards; use the overload that takes a session when those
        // values are needed.
        return importarArquivo(leitorArquivo, descritorEscrituracao,
                coordenadorValidacao, nomePersistencia, maximoErros,
                maximoAdvertencias, configuracoesCamadaPersistencia,
                mostrarProgresso, new SessaoVep());
    }

    /**
     * @param leitorArquivo
     * @param descritorEscrituracao
     * @param nomePersistencia
     * @param configuracoesCamadaPersistencia
     */
    public static Map<String, List<Inconsistencia>> importarArquivo(
            ILeitorEscrituracao leitorArquivo,
            DescritorEscrituracao descritorEscrituracao,
            ICoordenadorLeitura coordenadorValidacao, 
            String nomePersistencia,
            int maximoErros, int maximoAdvertencias,
            ConfiguracaoConexaoPersistencia configuracoesCamadaPersistencia, 
            IMostrarProgresso mostrarProgresso, 
            SessaoVep sessao)
    throws ExcecaoVEP, ExcecaoRegistroCorrompido,
    ExcecaoProcessoCanceladoOuFechado {
        // Declared before the try so the finally block can tell which resources were actually
        // obtained; each stays null when an earlier step failed.
        IRegistrarInconsistencia controleRegistroInconsistencia = null;
        IPersistencia persistencia = null;
        // Becomes true only after the inconsistencies are in hand; the finally block uses it to
        // decide whether a cleanup failure may replace the result.
        boolean concluida = false;
        try {
            // This overload opens the persistence without an SQL file, unlike the database
            // variants, which pass arquivoSQL.
            persistencia = FachadaVepModuloPersistencia.getGerentePersistencia(
                    descritorEscrituracao).abrirPersistencia(nomePersistencia,
                            descritorEscrituracao, configuracoesCamadaPersistencia);
            // The configuration belongs to the coordinator itself, so these mappings stay in that
            // object and are what any factory later built from it resolves ILeitorEscrituracao,
            // IPersistencia and SessaoVep to.
            ConfiguracaoFabricaObjetos configFabricaIoc = coordenadorValidacao.getConfiguracaoFabricaObjetos();
            configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(ILeitorEscrituracao.class, leitorArquivo);
            configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(IPersistencia.class, persistencia);
            configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(SessaoVep.class, sessao);
            // The factory must be built after the mappings are added, because injecting the
            // coordinator and creating IRegistrarInconsistencia both resolve their dependencies
            // from this configuration.
            FabricaObjetosVep fabricaObjetos = 
                new FabricaObjetosVep(descritorEscrituracao, configFabricaIoc);
            //Injetando dependencias
            fabricaObjetos.injetarAtributosDoObjeto(coordenadorValidacao);
            //Recuperando o controle de erros
            controleRegistroInconsistencia =
                fabricaObjetos.getInstancia(IRegistrarInconsistencia.class);
            // An import always starts from an empty set of stored inconsistencies, whereas the
            // database variants clear them only on request.
            controleRegistroInconsistencia.limparInconsistenciasBDEscrituracao();
            // Limits are set after clearing, so the counts begin from zero for this run.
            controleRegistroInconsistencia.setNumeroMaximoInconsistencias(
                    maximoErros, maximoAdvertencias);
            // Only failures raised while the coordinator runs come wrapped in
            // ExcecaoAcaoProgressiva; they are unwrapped here so the outer catch clauses see the
            // real exception type.
            try {
                coordenadorValidacao.inicializar(
                        descritorEscrituracao, leitorArquivo);
                // The coordinator must also implement AcaoProgressiva; otherwise the cast throws
                // ClassCastException, which reaches the generic catch and is wrapped in a
                // RuntimeException.
                ControleProgresso controle =
                    new ControleProgresso((AcaoProgressiva) coordenadorValidacao, mostrarProgresso);
                // Blocks until the coordinator finishes, reporting progress to mostrarProgresso;
                // the reader is consumed during this call.
                controle.iniciar();
            } catch (ExcecaoAcaoProgressiva eap) {
                // When the cause is null or not an Exception, nothing is rethrown and the method
                // goes on to collect inconsistencies as if the run had completed.
                Throwable t = eap.getCause();
                if(t instanceof Exception) {
                    throw (Exception) t;
                }
            }
            // Retornar relatorio de erros/advertencias ocorridas
            Map<String, List<Inconsistencia>> inconsistencias = controleRegistroInconsistencia.obterInconsistencias();
            concluida = true;
            return inconsistencias;
        } catch (ExcecaoProcessoCanceladoOuFechado epcf) {
            throw epcf;
        } catch (ExcecaoRegistroCorrompido erc){
            throw erc;
        } catch (ExcecaoVEP ev) {
        	throw ev;
        } catch (Exception e) {
            throw new RuntimeException(
                    "Exce\u00e7\u00e3o durante a importa\u00e7\u00e3o do arquivo ", e);
        } finally {
            // The nested finally blocks attempt all three steps in order: persist inconsistencies,
            // close the reader, close the persistence. Each later step runs even if an earlier one
            // throws. The persistence is closed last, after the inconsistencies have been written.
            try {
                // If several steps fail, Java keeps only the last exception thrown from the
                // finally chain, so the catch below sees that one.
                try {
                    if (controleRegistroInconsistencia != null) {
                        controleRegistroInconsistencia.persistirInconsistencias();
                    }
                } finally {
                    try {
                        if (leitorArquivo != null) {
                            leitorArquivo.fechar();
                        }
                    } finally {
                        if (persistencia != null) {
                            persistencia.fecharPersistencia();
                        }
                    }
                }
            } catch (Exception e) {
                // Uma falha anterior segue adiante; esta so e lancada quando a importacao terminou
                if (concluida) {
                    throw new RuntimeException(
                            "Exce\u00e7\u00e3o durante o fechamento do arquivo a ser importado",
                            e);
                }
            }
        }
    }





    public static Map<String, List<Inconsistencia>> validarEscrituracaoNoBanco(
            String nomePersistencia, String arquivoSQL,
            DescritorEscrituracao descritorEscrituracao,
            ICoordenadorLeitura coordenadorValidacao, 
            int maximoErros, int maximoAdvertencias,
            ConfiguracaoConexaoPersistencia configuracoesCamadaPersistencia, 
            IMostrarProgresso mostrarProgresso, 
            SessaoVep sessao)
    throws ExcecaoVEP, ExcecaoRegistroCorrompido,
    ExcecaoProcessoCanceladoOuFechado {
        // Keeps the stored inconsistencies from earlier runs only if the caller uses the overload
        // with apagarInconsistencias set to false; this one always clears them.
        return validarEscrituracaoNoBanco(nomePersistencia, arquivoSQL, 
                descritorEscrituracao, coordenadorValidacao, 
                maximoErros, maximoAdvertencias, configuracoesCamadaPersistencia, 
                mostrarProgresso, sessao, true);
    }

    /**
     * apagarInconsistencias is a Boolean object. A null value unboxes with a NullPointerException
     * at the if below, and that NullPointerException is wrapped by the generic catch.
     */
    public static Map<String, List<Inconsistencia>> validarEscrituracaoNoBanco(
            String nomePersistencia, String arquivoSQL,
            DescritorEscrituracao descritorEscrituracao,
            ICoordenadorLeitura coordenadorValidacao, 
            int maximoErros, int maximoAdvertencias,
            ConfiguracaoConexaoPersistencia configuracoesCamadaPersistencia, 
            IMostrarProgresso mostrarProgresso, SessaoVep sessao,
            Boolean apagarInconsistencias)
    throws ExcecaoVEP, ExcecaoRegistroCorrompido,
    ExcecaoProcessoCanceladoOuFechado {
        // persistenciaLock is a separate connection used only to hold the table lock; it is
        // released in the finally block independently of the escrituração connection.
        LeitorEscrituracaoDaPersistenciaDefault leitorPersistencia = null;
        IRegistrarInconsistencia controleRegistroInconsistencia = null;
        IPersistencia persistenciaEscrituracao = null;
        IPersistencia persistenciaLock = null;
        boolean concluida = false;
        try {
            // The data to validate is already stored; this connection is opened with the given SQL
            // file and serves both as the data source and as the persistence mapped for injection.
            persistenciaEscrituracao = FachadaVepModuloPersistencia.getGerentePersistencia(
                    descritorEscrituracao).
                    abrirPersistencia(nomePersistencia, descritorEscrituracao,
                            arquivoSQL, configuracoesCamadaPersistencia);
            // The reader pulls records from that persistence instead of a file, so the coordinator
            // validates what is in the database.
            leitorPersistencia =
                new LeitorEscrituracaoDaPersistenciaDefault(
                        persistenciaEscrituracao, descritorEscrituracao);
            ConfiguracaoFabricaObjetos configFabricaIoc = coordenadorValidacao.getConfiguracaoFabricaObjetos();
            configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(ILeitorEscrituracao.class, leitorPersistencia);
            configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(IPersistencia.class, persistenciaEscrituracao);
            configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(SessaoVep.class, sessao);
            FabricaObjetosVep fabricaObjetos = new FabricaObjetosVep(descritorEscrituracao, configFabricaIoc);
            //Injetando dependencias
            fabricaObjetos.injetarAtributosDoObjeto(coordenadorValidacao);
            //Recuperando o controle de erros
            controleRegistroInconsistencia =
                fabricaObjetos.getInstancia(IRegistrarInconsistencia.class);
            // With false, inconsistencies already stored are kept and this run's are recorded
            // alongside them.
            if(apagarInconsistencias) {
                controleRegistroInconsistencia.limparInconsistenciasBDEscrituracao();
            }
            controleRegistroInconsistencia.setNumeroMaximoInconsistencias(
                    maximoErros, maximoAdvertencias);
            try {
                coordenadorValidacao.inicializar(descritorEscrituracao, leitorPersistencia);
                // The progress controller is created before the lock, but the run only starts
                // after the lock statement succeeds, so the register tables are read-locked for
                // the whole run.
                ControleProgresso controle = new ControleProgresso((AcaoProgressiva) coordenadorValidacao, mostrarProgresso);
                //Lock!
                persistenciaLock = FachadaVepModuloPersistencia.getGerentePersistencia(
                        descritorEscrituracao).
                        abrirPersistencia(nomePersistencia, descritorEscrituracao,
                                arquivoSQL, configuracoesCamadaPersistencia);
                // The statement names one table per register id of the descriptor; see getSqlLock
                // for its form.
                String sql = getSqlLock(descritorEscrituracao);
                persistenciaLock.executarComandoSql(sql);
                controle.iniciar();
            } catch (ExcecaoAcaoProgressiva eap) {
                Throwable t = eap.getCause();
                if(t instanceof Exception) {
                    throw (Exception) t;
                }
            }
            // Retornar relatorio de erros/advertencias ocorridas
            Map<String, List<Inconsistencia>> resumo = controleRegistroInconsistencia.obterResumoInconsistencias();
            concluida = true;
            return resumo;
        } catch (ExcecaoProcessoCanceladoOuFechado epcf) {
            throw epcf;
        } catch (br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoRegistroCorrompido erc){
            throw erc;
        } catch (ExcecaoVEP ev) {
        	throw ev;
        }catch (Exception e) {
            throw new RuntimeException("Erro durante a validacao no banco.", e);
        } finally {
            // Here a failure in one step skips the remaining ones in this block, for example a
            // failing reader close leaves the escrituração connection open. The lock is still
            // released because liberarLock runs in the inner finally.
            try {
                try {
                    if (controleRegistroInconsistencia != null) {
                        controleRegistroInconsistencia.persistirInconsistencias();
                    }
                    if (leitorPersistencia != null) {
                        leitorPersistencia.fechar();
                    }
                    if (persistenciaEscrituracao != null) {
                        persistenciaEscrituracao.fecharPersistencia();
                    }
                } finally {
                    // Also runs when the lock connection was never opened, since liberarLock does
                    // nothing for null.
                    liberarLock(persistenciaLock);
                }
            } catch (Exception e) {
                // Uma falha anterior segue adiante; esta so e lancada quando a validacao terminou
                if (concluida) {
                    throw new RuntimeException(
                            "Exce\u00e7\u00e3o durante o fechamento da escritura\u00e7\u00e3o a ser validada",
                            e);
                }
            }
        }
    }



    public static Map<String, List<Inconsistencia>> validarEscrituracaoNoBancoComHash(
            String nomePersistencia, String arquivoSQL,
            DescritorEscrituracao descritorEscrituracao,
            ICoordenadorLeitura coordenadorValidacao, 
            int maximoErros, int maximoAdvertencias,
            ConfiguracaoConexaoPersistencia configuracoesCamadaPersistencia, 
            IMostrarProgresso mostrarProgresso, SessaoVep sessao,
            Boolean apagarInconsistencias)
    throws ExcecaoVEP, ExcecaoRegistroCorrompido,
    ExcecaoProcessoCanceladoOuFechado {
        // Same flow as validarEscrituracaoNoBanco, plus a temporary text file whose writer is
        // handed to the reader and whose content is hashed during cleanup.
        LeitorEscrituracaoDaPersistenciaComHash leitorComHash = null;
        IRegistrarInconsistencia controleRegistroInconsistencia = null;
        IPersistencia persistenciaEscrituracao = null;
        IPersistencia persistenciaLock = null;
        boolean concluida = false;
        File arquivo = null;
        // Kept outside the try so the finally block can close it before the file is read back.
        PrintWriter pw = null;
        try {
            persistenciaEscrituracao = FachadaVepModuloPersistencia.getGerentePersistencia(
                    descritorEscrituracao).
                    abrirPersistencia(nomePersistencia, descritorEscrituracao,
                            arquivoSQL, configuracoesCamadaPersistencia);
            String nomeArquivo = "controleHash";
            // createTempFile adds a unique part to the name, so concurrent runs do not share the
            // file.
            arquivo = File.createTempFile(nomeArquivo, ".txt");
            // Opens the file in append mode through a buffer; nothing is guaranteed to be on disk
            // until the writer is closed.
            pw = new PrintWriter(new BufferedWriter(new FileWriter(arquivo, true)));
            // The reader receives the persistence, the descriptor and the writer, and is the
            // object mapped as ILeitorEscrituracao below.
            leitorComHash = new LeitorEscrituracaoDaPersistenciaComHash(
                    persistenciaEscrituracao, descritorEscrituracao, pw);
            ConfiguracaoFabricaObjetos configFabricaIoc = coordenadorValidacao.getConfiguracaoFabricaObjetos();
            configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(ILeitorEscrituracao.class, leitorComHash);
            configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(IPersistencia.class, persistenciaEscrituracao);
            configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(SessaoVep.class, sessao);
            FabricaObjetosVep fabricaObjetos = new FabricaObjetosVep(descritorEscrituracao, configFabricaIoc);
            //Injetando dependencias
            fabricaObjetos.injetarAtributosDoObjeto(coordenadorValidacao);
            //Recuperando o controle de erros
            controleRegistroInconsistencia =
                fabricaObjetos.getInstancia(IRegistrarInconsistencia.class);
            // With false, earlier stored inconsistencies remain and new ones are added to them.
            if(apagarInconsistencias) {
                controleRegistroInconsistencia.limparInconsistenciasBDEscrituracao();
            }
            controleRegistroInconsistencia.setNumeroMaximoInconsistencias(
                    maximoErros, maximoAdvertencias);
            try {
                coordenadorValidacao.inicializar(descritorEscrituracao, leitorComHash);
                // The table lock is taken only after initialization, on its own connection, and
                // stays until liberarLock in the finally block.
                ControleProgresso controle = new ControleProgresso((AcaoProgressiva) coordenadorValidacao, mostrarProgresso);
                //Lock!
                persistenciaLock = FachadaVepModuloPersistencia.getGerentePersistencia(
                        descritorEscrituracao).
                        abrirPersistencia(nomePersistencia, descritorEscrituracao,
                                arquivoSQL, configuracoesCamadaPersistencia);
                String sql = getSqlLock(descritorEscrituracao);
                persistenciaLock.executarComandoSql(sql);
                controle.iniciar();
            } catch (ExcecaoAcaoProgressiva eap) {
                Throwable t = eap.getCause();
                if(t instanceof Exception) {
                    throw (Exception) t;
                }
            }
            // Retornar relatorio de erros/advertencias ocorridas
            Map<String, List<Inconsistencia>> resumo = controleRegistroInconsistencia.obterResumoInconsistencias();
            concluida = true;
            return resumo;
        } catch (ExcecaoProcessoCanceladoOuFechado epcf) {
            // Same exception policy as the other runs: known types rethrown, anything else
            // wrapped.
            throw epcf;
        } catch (br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoRegistroCorrompido erc){
            throw erc;
        } catch (ExcecaoVEP ev) {
        	throw ev;
        }catch (Exception e) {
            throw new RuntimeException("Erro durante a validacao no banco.", e);
        } finally {
            try {
                try {
                    // Inconsistencies are persisted before the reader and connection close, and
                    // before the hash is computed.
                    if (controleRegistroInconsistencia != null) {
                        controleRegistroInconsistencia.persistirInconsistencias();
                    }
                    if (leitorComHash != null) {
                        leitorComHash.fechar();
                    }
                    // The hash step runs whenever the writer was created, including after a failed
                    // validation, so it then covers only what was written before the failure.
                    if(pw != null){
                        // Closing first flushes the buffered writer, so the stream opened next
                        // reads the complete file.
                        pw.close();
                        // The copy needs a destination; this second temporary file only receives
                        // the bytes and is deleted right after.
                        File arquivoOut = File.createTempFile("controleHashOut", ".txt");
                        InputStreamComProgresso inputStream = new FileInputStreamComProgresso(arquivo.getAbsolutePath());
                        FileOutputStream outputStream = new FileOutputStream(arquivoOut);
                        try {
                            CopiaStreamComHashAcaoProgressiva copiaStreamAcaoProgressiva = 
                                new CopiaStreamComHashAcaoProgressiva(inputStream, outputStream);
                            // Requires a non-null mostrarProgresso, since the title is set
                            // directly on it.
                            mostrarProgresso.setTituloAcao("Finalizando valida\u00e7\u00e3o...");
                            ControleProgresso controleProgresso = new ControleProgresso(copiaStreamAcaoProgressiva, mostrarProgresso);
                            // Blocks until the copy ends; the hash is computed over the bytes
                            // while they are copied.
                            controleProgresso.iniciar();
                            String hashCalculado = copiaStreamAcaoProgressiva.getResultadoProcessamento();
                            // Stores the hash under HASH_SEGURANCA in the caller's session,
                            // overwriting any value left by a previous run.
                            sessao.putObjetoNaSessao(HASH_SEGURANCA, hashCalculado);      
                        } finally {
                            inputStream.close();
                            outputStream.close();     
                            arquivoOut.delete();
                            arquivo.delete();
                        }
                    }
                    // Closed only after the hash step; if that step throws, this close is skipped,
                    // while the lock is still released.
                    if (persistenciaEscrituracao != null) {
                        persistenciaEscrituracao.fecharPersistencia();
                    }
                } finally {
                    // Unlocks and closes the lock connection whatever happened above.
                    liberarLock(persistenciaLock);
                }
            } catch (Exception e) {
                // Uma falha anterior segue adiante; esta so e lancada quando a validacao terminou
                if (concluida) {
                    throw new RuntimeException(
                            "Exce\u00e7\u00e3o durante o fechamento da escritura\u00e7\u00e3o a ser validada",
                            e);
                }
            }
        }
    }
    /**
     * 
     * @param persistencia
     * @param descritorEscrituracao
     * @return
     */
    public static PainelVisualizarRelatorioResultadoValidacao getRelatorioValidacao(
            IPersistencia persistencia, DescritorEscrituracao descritorEscrituracao,
            JasperReport desenhoCabecalhoRelatorio,
            IDataSourceRelatorio dataSourceCabecalhoRelatorio)
    throws ExcecaoAcessoPersistencia {
        // Builds the report for a completed import, so the result is queried from the controller
        // rather than forced to an import error.
        return getRelatorioValidacao(persistencia, descritorEscrituracao, 
                desenhoCabecalhoRelatorio, dataSourceCabecalhoRelatorio, false);
    }


    public static PainelVisualizarRelatorioResultadoValidacao
    getRelatorioValidacaoNaoImportada(IPersistencia persistencia,
            DescritorEscrituracao descritorEscrituracao,
            JasperReport desenhoCabecalhoRelatorio,
            IDataSourceRelatorio dataSourceCabecalhoRelatorio,
            boolean erroImportacao)
    throws ExcecaoAcessoPersistencia {
        // Same as getRelatorioValidacao, with erroImportacao chosen by the caller.
        return getRelatorioValidacao(persistencia, descritorEscrituracao, 
                desenhoCabecalhoRelatorio, dataSourceCabecalhoRelatorio, erroImportacao);
    }


    /**
     * Método utilizado para gerar as informações de escrituração
     * 
     * @param persistencia
     * @param descritorEscrituracao
     * @param erroImportacao
     * @return
     * @throws ExcecaoAcessoPersistencia
     */
    public static PainelVisualizarRelatorioResultadoValidacao getRelatorioValidacao(
            IPersistencia persistencia, DescritorEscrituracao descritorEscrituracao, 
            JasperReport desenhoCabecalhoRelatorio,
            IDataSourceRelatorio dataSourceCabecalhoRelatorio,
            boolean erroImportacao)
    throws ExcecaoAcessoPersistencia {
        // Defaults to showing the result message as soon as the panel is built.
        return  getRelatorioValidacao(persistencia,  descritorEscrituracao, 
                desenhoCabecalhoRelatorio,  dataSourceCabecalhoRelatorio,erroImportacao, 
                true);
    }    
    /**
     * Método utilizado para gerar as informações de escrituração
     *
     * @param persistencia
     * @param descritorEscrituracao
     * @return
     * @throws ExcecaoAcessoPersistencia
     */
    public static PainelVisualizarRelatorioResultadoValidacao getRelatorioValidacao(
            IPersistencia persistencia, DescritorEscrituracao descritorEscrituracao, 
            JasperReport desenhoCabecalhoRelatorio,
            IDataSourceRelatorio dataSourceCabecalhoRelatorio,
            boolean erroImportacao, boolean exibirMensagem, SessaoVep sessao)
    throws ExcecaoAcessoPersistencia {
        // A null session is replaced by an empty one; the footer then comes from that session's
        // TEXTO_RODAPE_RELATORIO entry, so a caller needing a footer must pass a session holding
        // it.
        if(null == sessao) {
            sessao = new SessaoVep();
        }
        // A fresh configuration is used, so nothing here touches the coordinator configurations
        // used by the validation runs.
        ConfiguracaoFabricaObjetos configFabricaIoc = new ConfiguracaoFabricaObjetos();
        configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(IPersistencia.class, persistencia);
        configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(SessaoVep.class, sessao);
        // The controller is mapped to a class, so the factory creates it and injects the mapped
        // persistence and session into it.
        configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(IControleGerarRelatorioResultado.class, ControleGerarRelatorioResultado.class);
        FabricaObjetosVep fabricaObjetos = new FabricaObjetosVep(descritorEscrituracao, configFabricaIoc);
        IControleGerarRelatorioResultado controleGerarRelatorioResultado = null;
        //Injetando dependencias
        controleGerarRelatorioResultado = fabricaObjetos.getInstancia(IControleGerarRelatorioResultado.class);
        //Setar um cabecalho para o relatorio
        if (desenhoCabecalhoRelatorio != null) {
            controleGerarRelatorioResultado.setCabecalhoRelatorio(
                    desenhoCabecalhoRelatorio, dataSourceCabecalhoRelatorio);
        }
        // The value is cast to String, so a non-String object under that key throws
        // ClassCastException.
        String textoRodapeRelatorio = (String) sessao.getObjetoNaSessao("TEXTO_RODAPE_RELATORIO");
        controleGerarRelatorioResultado.setTextoRodape(textoRodapeRelatorio);

        EnumResultadoValidacao resultadoValidacao;

        // When the import itself failed, the result is forced to ERRO_IMPORTACAO and the stored
        // data is not consulted for it.
        if (erroImportacao) {
            resultadoValidacao = EnumResultadoValidacao.ERRO_IMPORTACAO;
        }else{
            resultadoValidacao = controleGerarRelatorioResultado.
            getResultadoValidacao();
        }

        // The summary report, the action that opens detail reports and the panel all share the
        // same controller and the same result value.
        IRelatorio relatorio = controleGerarRelatorioResultado.
        getRelatorioResumoValidacao(resultadoValidacao);
        IActionExibirRelatorio actionExibirRelatorio = new ActionListenerExibirRelatorio(
                controleGerarRelatorioResultado, resultadoValidacao
        );
        PainelVisualizarRelatorioResultadoValidacao painel =
            new PainelVisualizarRelatorioResultadoValidacao(resultadoValidacao, relatorio,
                    actionExibirRelatorio, controleGerarRelatorioResultado, descritorEscrituracao);
        // When false the panel is returned silently and the caller decides when to show the
        // message.
        if (exibirMensagem) {
            painel.exibirMensagemResultadoValidacao();
        }
        return painel;

    }
    
    /**
     * Método utilizado para gerar as informações de escrituração
     *
     * @param persistencia
     * @param descritorEscrituracao
     * @return
     * @throws ExcecaoAcessoPersistencia
     */
    public static PainelVisualizarRelatorioResultadoValidacao getRelatorioValidacao(
            IPersistencia persistencia, DescritorEscrituracao descritorEscrituracao, 
            JasperReport desenhoCabecalhoRelatorio,
            IDataSourceRelatorio dataSourceCabecalhoRelatorio,
            boolean erroImportacao, boolean exibirMensagem)
    throws ExcecaoAcessoPersistencia {
        // Passes a null session, which the delegate replaces with an empty one.
        return getRelatorioValidacao(persistencia, descritorEscrituracao,
                desenhoCabecalhoRelatorio, dataSourceCabecalhoRelatorio,
                erroImportacao, exibirMensagem, null);
    }

    /**
     * Retorna um painel para exibicao dos resultados de processamento
     * <br> Utilizado para retornar a versao para os links
     * @param persistencia
     * @param descritorEscrituracao
     * @param relatorioListener
     * @param configFabricaIoc
     * @param desenhoCabecalhoRelatorio
     * @param dataSourceCabecalhoRelatorio
     * @return
     * @throws ExcecaoAcessoPersistencia
     */
    public static PainelVisualizarRelatorioResultadoValidacao getRelatorioValidacaoComLink(
            IPersistencia persistencia, DescritorEscrituracao descritorEscrituracao,
            List <JRHyperlinkListener> relatorioListener,
            ConfiguracaoFabricaObjetos configFabricaIoc,
            SessaoVep sessao, 
            JasperReport desenhoCabecalhoRelatorio,
            IDataSourceRelatorio dataSourceCabecalhoRelatorio)
    throws ExcecaoAcessoPersistencia {                 

        // Defaults to showing the result message.
        return getRelatorioValidacaoComLink(persistencia, descritorEscrituracao, 
                relatorioListener, configFabricaIoc,
                sessao,desenhoCabecalhoRelatorio, dataSourceCabecalhoRelatorio, 
                true);
    }
    /**
     * Retorna um painel para exibicao dos resultados de processamento
     * <br> Utilizado para retornar a versao para os links
     * @param persistencia
     * @param descritorEscrituracao
     * @param relatorioListener
     * @param configFabricaIoc
     * @param desenhoCabecalhoRelatorio
     * @param dataSourceCabecalhoRelatorio
     * @return
     * @throws ExcecaoAcessoPersistencia
     */
    public static PainelVisualizarRelatorioResultadoValidacao getRelatorioValidacaoComLink(
            IPersistencia persistencia, DescritorEscrituracao descritorEscrituracao,
            List <JRHyperlinkListener> relatorioListener,
            ConfiguracaoFabricaObjetos configFabricaIoc,
            SessaoVep sessao, 
            JasperReport desenhoCabecalhoRelatorio,
            IDataSourceRelatorio dataSourceCabecalhoRelatorio, boolean exibirMensagem)
    throws ExcecaoAcessoPersistencia {                 
        IControleGerarRelatorioResultado controleGerarRelatorioResultado = null;
        // Mutates the caller's configuration: the given persistence and session replace earlier
        // mappings in it, and the change persists after the call.
        configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(IPersistencia.class, persistencia);
        configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(SessaoVep.class, sessao);
        // The lookup key is IControleGerarRelatorioResultado.class.toString(), which is "interface
        // " followed by the full name. Only when no entry exists under that key is the link-aware
        // controller mapped, so a controller the caller already configured is kept.
        if(!configFabricaIoc.getMapeamentosInterfaceImplementacao().containsKey(IControleGerarRelatorioResultado.class.toString())) {
            configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(IControleGerarRelatorioResultado.class, ControleGerarRelatorioResultadoComLink.class);
        }
        FabricaObjetosVep fabricaObjetos = new FabricaObjetosVep(descritorEscrituracao, configFabricaIoc);
        //Injetando dependencias
        controleGerarRelatorioResultado = fabricaObjetos.getInstancia(IControleGerarRelatorioResultado.class);
        //Setar um cabecalho para o relatorio
        if (desenhoCabecalhoRelatorio != null) {
            controleGerarRelatorioResultado.setCabecalhoRelatorio(
                    desenhoCabecalhoRelatorio, dataSourceCabecalhoRelatorio);
        }
        String textoRodapeRelatorio = (String) sessao.getObjetoNaSessao("TEXTO_RODAPE_RELATORIO");
        controleGerarRelatorioResultado.setTextoRodape(textoRodapeRelatorio);
        // The result is always queried from the controller here; this overload has no import-error
        // path.
        EnumResultadoValidacao resultadoValidacao = controleGerarRelatorioResultado.getResultadoValidacao();
        IRelatorio relatorio = controleGerarRelatorioResultado.getRelatorioResumoValidacao(resultadoValidacao);

        IActionExibirRelatorio actionExibirRelatorio = new ActionListenerExibirRelatorio(
                controleGerarRelatorioResultado, resultadoValidacao);

        PainelVisualizarRelatorioResultadoValidacao painel = new PainelVisualizarRelatorioResultadoValidacao(
                resultadoValidacao, relatorio, actionExibirRelatorio, controleGerarRelatorioResultado, descritorEscrituracao);

        //Adicionando os listeners
        for (JRHyperlinkListener listener : relatorioListener) {
            fabricaObjetos.injetarAtributosDoObjeto(listener);
            painel.getJasperPrintViewer().addListener(listener);
        }
        if (exibirMensagem) {
            painel.exibirMensagemResultadoValidacao();
        }
        return painel;
    }
    /**
     * Retorna um painel para exibicao dos resultados de processamento
     * <br> Utilizado para retornar a versao para os links
     * @param persistencia
     * @param descritorEscrituracao
     * @param relatorioListener
     * @param configFabricaIoc
     * @param desenhoCabecalhoRelatorio
     * @param dataSourceCabecalhoRelatorio
     * @return
     * @throws ExcecaoAcessoPersistencia
     */
    public static PainelVisualizarRelatorioResultadoValidacao getRelatorioValidacaoComLink(
            IPersistencia persistencia, DescritorEscrituracao descritorEscrituracao,
            List <JRHyperlinkListener> relatorioListener,
            ConfiguracaoFabricaObjetos configFabricaIoc,
            SessaoVep sessao, 
            JasperReport desenhoCabecalhoRelatorio,
            IDataSourceRelatorio dataSourceCabecalhoRelatorio, 
            EnumResultadoValidacao resultadoValidacao,boolean exibirMensagem)
    throws ExcecaoAcessoPersistencia {                 
        IControleGerarRelatorioResultado controleGerarRelatorioResultado = null;
        // Like the previous overload it writes into the caller's configuration. Here the
        // controller mapping is always overwritten with the link-aware class, and the result comes
        // from the caller instead of being queried.
        configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(IPersistencia.class, persistencia);
        configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(SessaoVep.class, sessao);
        configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(IControleGerarRelatorioResultado.class, ControleGerarRelatorioResultadoComLink.class);
        FabricaObjetosVep fabricaObjetos = new FabricaObjetosVep(descritorEscrituracao, configFabricaIoc);
        //Injetando dependencias
        controleGerarRelatorioResultado = fabricaObjetos.getInstancia(IControleGerarRelatorioResultado.class);
        //Setar um cabecalho para o relatorio
        if (desenhoCabecalhoRelatorio != null) {
            controleGerarRelatorioResultado.setCabecalhoRelatorio(
                    desenhoCabecalhoRelatorio, dataSourceCabecalhoRelatorio);
        }
        String textoRodapeRelatorio = (String) sessao.getObjetoNaSessao("TEXTO_RODAPE_RELATORIO");
        controleGerarRelatorioResultado.setTextoRodape(textoRodapeRelatorio);
        // The report reflects the supplied resultadoValidacao, even if the stored inconsistencies
        // would yield a different result.
        IRelatorio relatorio = 
            controleGerarRelatorioResultado.getRelatorioResumoValidacao(resultadoValidacao);
        IActionExibirRelatorio actionExibirRelatorio = new ActionListenerExibirRelatorio(
                controleGerarRelatorioResultado, resultadoValidacao);
        PainelVisualizarRelatorioResultadoValidacao painel = new PainelVisualizarRelatorioResultadoValidacao(
                resultadoValidacao, relatorio, actionExibirRelatorio, controleGerarRelatorioResultado, descritorEscrituracao);
        //Adicionando os listeners
        for (JRHyperlinkListener listener : relatorioListener) {
            fabricaObjetos.injetarAtributosDoObjeto(listener);
            painel.getJasperPrintViewer().addListener(listener);
        }
        if (exibirMensagem) {
            painel.exibirMensagemResultadoValidacao();
        }
        return painel;
    }

    /**
     * Builds a statement that read-locks the table of every register id, named reg_ plus the id.
     * For ids A and B the loop produces "LOCK TABLES reg_A READ, reg_B READ," and the trailing
     * comma is then removed.
     */
    private static String getSqlLock(DescritorEscrituracao descritor) {
        List<String> idRegs = descritor.getListaIdRegistros();
        StringBuilder sb = new StringBuilder("LOCK TABLES");
        for (String idReg : idRegs) {
            sb.append(" reg_");
            sb.append(idReg);
            sb.append(" READ,");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }
    
    /**
     * Releases the locks held by the connection it runs on, which is why liberarLock runs it on
     * persistenciaLock, the same connection that took them.
     */
    private static String getSqlUnlock(){
        return "UNLOCK TABLES";
    }

    /** Desfaz o lock das tabelas, se houver, e fecha a sua conexao mesmo que o desbloqueio falhe. */
    private static void liberarLock(IPersistencia persistenciaLock) throws ExcecaoAcessoPersistencia {
        // Null when the lock connection was never opened, for example when initialization failed;
        // then there is nothing to unlock or close.
        if (persistenciaLock != null) {
            try {
                // An unlock failure still propagates to the caller after the finally closes the
                // connection.
                persistenciaLock.executarComandoSql(getSqlUnlock());
            } finally {
                persistenciaLock.fecharPersistencia();
            }
        }
    }
    
    
    /**
     * Método utilizado para gerar as informações de escrituração
     *
     * @param persistencia
     * @param descritorEscrituracao
     * @return
     * @throws ExcecaoAcessoPersistencia
     */
    public static PainelVisualizarRelatorioResultadoValidacao getRelatorioValidacao(
            IPersistencia persistencia, DescritorEscrituracao descritorEscrituracao, 
            JasperReport desenhoCabecalhoRelatorio,
            IDataSourceRelatorio dataSourceCabecalhoRelatorio,
            EnumResultadoValidacao resultadoValidacao, boolean exibirMensagem, SessaoVep sessao)
    throws ExcecaoAcessoPersistencia {
        // Same construction as the overload taking erroImportacao, except that the result is
        // supplied by the caller and never queried from the controller. A null session is again
        // replaced by an empty one.
        if(null == sessao) {
            sessao = new SessaoVep();
        }
        // A fresh configuration, so the caller's objects are not modified.
        ConfiguracaoFabricaObjetos configFabricaIoc = new ConfiguracaoFabricaObjetos();
        configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(IPersistencia.class, persistencia);
        configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(SessaoVep.class, sessao);
        configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(IControleGerarRelatorioResultado.class, ControleGerarRelatorioResultado.class);
        FabricaObjetosVep fabricaObjetos = new FabricaObjetosVep(descritorEscrituracao, configFabricaIoc);
        //Injetando dependencias
        IControleGerarRelatorioResultado controleGerarRelatorioResultado 
            = fabricaObjetos.getInstancia(IControleGerarRelatorioResultado.class);
        //Setar um cabecalho para o relatorio
        if (desenhoCabecalhoRelatorio != null) {
            controleGerarRelatorioResultado.setCabecalhoRelatorio(
                    desenhoCabecalhoRelatorio, dataSourceCabecalhoRelatorio);
        }
        // Footer text is read from the session and may be null when the session has no such entry
        // set.
        String textoRodapeRelatorio = (String) sessao.getObjetoNaSessao("TEXTO_RODAPE_RELATORIO");
        controleGerarRelatorioResultado.setTextoRodape(textoRodapeRelatorio);
        // The summary report is built for the supplied result value.
        IRelatorio relatorio = controleGerarRelatorioResultado.getRelatorioResumoValidacao(resultadoValidacao);
        IActionExibirRelatorio actionExibirRelatorio = new ActionListenerExibirRelatorio(
                controleGerarRelatorioResultado, resultadoValidacao
        );
        PainelVisualizarRelatorioResultadoValidacao painel =
            new PainelVisualizarRelatorioResultadoValidacao(resultadoValidacao, relatorio,
                    actionExibirRelatorio, controleGerarRelatorioResultado, descritorEscrituracao);
        // When false the caller shows the message later through the panel.
        if (exibirMensagem) {
            painel.exibirMensagemResultadoValidacao();
        }
        return painel;

    }
    
    
    public static PainelVisualizarRelatorioResultadoValidacao getRelatorioValidacao(
            IPersistencia persistencia, DescritorEscrituracao descritorEscrituracao, 
            JasperReport desenhoCabecalhoRelatorio,
            IDataSourceRelatorio dataSourceCabecalhoRelatorio,
            EnumResultadoValidacao resultadoValidacao, boolean exibirMensagem)
    throws ExcecaoAcessoPersistencia {
        // Passes a null session, so the delegate creates an empty one and the footer comes from
        // it.
        return getRelatorioValidacao(persistencia, descritorEscrituracao,
                desenhoCabecalhoRelatorio, dataSourceCabecalhoRelatorio,
                resultadoValidacao, exibirMensagem, null);
    }
}
