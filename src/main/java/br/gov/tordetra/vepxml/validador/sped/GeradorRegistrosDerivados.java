/*
 * Regenerates the derived records of a stored bookkeeping file. It stamps a fixed ID_ARQ on record
 * 0000, recounts records per type from table metadata, rewrites the opening and closing records of
 * every block other than 0 and 9, and rebuilds block 9 from those counts. gerarRegistros is the
 * only entry point and fixes that order, because each step reads counts that earlier steps leave
 * in controleOcorrencia. The block 9 summary comes from a recursive walk of controleHierarquia,
 * whose push and pop calls follow the recursion. ocorrenciaBloco9 and idRegistro9900 are fields
 * shared by the private steps during a run.
 */
package br.gov.tordetra.vepxml.validador.sped;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosBloco;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoRegistroCorrompido;
import br.gov.tordetra.vepxml.validador.controles.IControleHierarquia;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.dao.InterfaceDAO;
import br.gov.tordetra.vepxml.persistencia.dao.registro.IRegistroDAO;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistenciabd.entidade.MetaInf;
import br.gov.tordetra.vepxml.validador.controles.IControleOcorrencia;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class GeradorRegistrosDerivados
{
    
    protected IPersistencia persistencia;
    
    protected IControleHierarquia controleHierarquia;
    
    /**
     * Running line count for block 9. It is seeded to 3 in geraRegistrosBloco9, raised once for
     * each record type the hierarchy walk visits, and then used in the 9900, 9990 and 9999 values.
     */
    private Long ocorrenciaBloco9;
    
    private DescritorEscrituracao descritor;
    
    @Inject
    private IControleOcorrencia controleOcorrencia;
    
    private IRegistroDAO dao;
    
    /**
     * Last id given to a 9900 record. Each insert pre-increments it, so starting from 0 the first
     * one gets id 1.
     */
    private long idRegistro9900 = 0;
    
    public GeradorRegistrosDerivados(DescritorEscrituracao descritor, IPersistencia persistencia, IControleHierarquia controleHierarquia, IControleOcorrencia controleOcorrencia)
    {
        super();
        this.persistencia = persistencia;
        this.controleHierarquia = controleHierarquia;
        this.descritor = descritor;
        this.controleOcorrencia = controleOcorrencia;
    }
    
    /**
     * The steps must stay in this order. Counts are rebuilt before the block records are made, and
     * empty blocks add their 001 and 990 records to the counts before block 9 reads them.
     */
    public void gerarRegistros() throws ExcecaoAcessoPersistencia
    {
        this.controleHierarquia.setBlocosPercorrer(null);
        // The DAO is fetched once here and shared by every private step, so none of them may run
        // before this line.
        this.dao = this.persistencia.getRegistroDAO();
        atualizaIdArqRegistro0000();
        calculaOcorrenciasRegistros();
        criarAberturaEEncerramentoBlocos();
        geraRegistrosBloco9();
    }
    
    private void atualizaIdArqRegistro0000() throws ExcecaoAcessoPersistencia
    {
        try
        {
            // Takes the first 0000 record with an empty filter list and writes a fixed ID_ARQ
            // value; a corrupted record is rethrown wrapped as ExcecaoAcessoPersistencia.
            Registro registro0000 = this.dao.selecionarPrimeiroRegistro(descritor.getMetadadosRegistro("0000"), new ArrayList<>());
            registro0000.getCampo("ID_ARQ").setValor("LALU");
            this.dao.atualizar(registro0000);
        }
        catch (ExcecaoRegistroCorrompido erc)
        {
            throw new ExcecaoAcessoPersistencia(erc);
        }
    }
    
    private void geraRegistrosBloco9() throws ExcecaoAcessoPersistencia
    {
        // Stored block 9 records are deleted first, so running again replaces them instead of
        // adding more.
        this.dao.removerTodos(descritor.getMetadadosRegistro("9001"));
        this.dao.removerTodos(descritor.getMetadadosRegistro("9900"));
        this.dao.removerTodos(descritor.getMetadadosRegistro("9990"));
        this.dao.removerTodos(descritor.getMetadadosRegistro("9999"));
        Registro registro9001 = new Registro(0L, descritor.getMetadadosRegistro("9001"));
        registro9001.getCampo("REG").setValor("9001");
        registro9001.getCampo("IND_DAD").setValor("0");
        registro9001.setId(1L);
        this.dao.inserir(registro9001);
        // Seeded with 3 before the walk. For example, if the walk visits 20 record types the count
        // reaches 23, the 9900 line for REG_BLC 9900 reports 23 - 3 = 20, and 9990 reports 23.
        ocorrenciaBloco9 = 3L;
        this.geraRegistros9900();
        // The four block 9 types get their 9900 lines here, after the walk. Each has a fixed count
        // of 1 except the 9900 type itself.
        Registro registro9900 = new Registro(1L, descritor.getMetadadosRegistro("9900"));
        registro9900.setId(idRegistro9900 += 1L);
        registro9900.getCampo("REG").setValor("9900");
        registro9900.getCampo("REG_BLC").setValor("9001");
        registro9900.getCampo("QTD_REG_BLC").setValor("1");
        this.dao.inserir(registro9900);
        registro9900 = new Registro(1L, descritor.getMetadadosRegistro("9900"));
        registro9900.setId(idRegistro9900 += 1L);
        registro9900.getCampo("REG").setValor("9900");
        registro9900.getCampo("REG_BLC").setValor("9900");
        registro9900.getCampo("QTD_REG_BLC").setValor((ocorrenciaBloco9 - 3) + "");
        this.dao.inserir(registro9900);
        registro9900 = new Registro(1L, descritor.getMetadadosRegistro("9900"));
        registro9900.setId(idRegistro9900 += 1L);
        registro9900.getCampo("REG").setValor("9900");
        registro9900.getCampo("REG_BLC").setValor("9990");
        registro9900.getCampo("QTD_REG_BLC").setValor("1");
        this.dao.inserir(registro9900);
        registro9900 = new Registro(1L, descritor.getMetadadosRegistro("9900"));
        registro9900.setId(idRegistro9900 += 1L);
        registro9900.getCampo("REG").setValor("9900");
        registro9900.getCampo("REG_BLC").setValor("9999");
        registro9900.getCampo("QTD_REG_BLC").setValor("1");
        this.dao.inserir(registro9900);
        Registro registro9990 = new Registro(0L, descritor.getMetadadosRegistro("9990"));
        registro9990.setId(1L);
        registro9990.getCampo("REG").setValor("9990");
        registro9990.getCampo("QTD_LIN_9").setValor(ocorrenciaBloco9 + "");
        this.dao.inserir(registro9990);
        // QTD_LIN is the file total kept by controleOcorrencia plus the block 9 line count.
        Long ocorrenciaArquivo = this.controleOcorrencia.getOcorrenciaTotalArquivo();
        Registro registro9999 = new Registro(0L, descritor.getMetadadosRegistro("9999"));
        registro9999.setId(1L);
        registro9999.getCampo("REG").setValor("9999");
        registro9999.getCampo("QTD_LIN").setValor((ocorrenciaArquivo + ocorrenciaBloco9) + "");
        this.dao.inserir(registro9999);
    }
    
    /**
     * Skips blocks 0 and 9. For a block with id C it writes C001 and C990, putting the count in
     * field QTD_LIN_C of the closing record.
     */
    private void criarAberturaEEncerramentoBlocos() throws ExcecaoAcessoPersistencia
    {
        List<MetadadosBloco> blocos = this.descritor.getListaMetadadosBloco();
        for (MetadadosBloco bloco : blocos)
        {
            if (!bloco.getId().equals("0") && !bloco.getId().equals("9"))
            {
                Registro registroAbertura = new Registro(0L, descritor.getMetadadosRegistro(bloco.getId() + "001"));
                registroAbertura.getCampo("REG").setValor(bloco.getId() + "001");
                registroAbertura.getCampo("IND_DAD").setValor("1");
                registroAbertura.setId(1L);
                Registro registroEncerramento = new Registro(0L, descritor.getMetadadosRegistro(bloco.getId() + "990"));
                registroEncerramento.getCampo("REG").setValor(bloco.getId() + "990");
                // A block with lines gets IND_DAD 0 and its own line count. An empty block keeps
                // IND_DAD 1 and a count of 2, covering just its opening and closing records.
                if (this.controleOcorrencia.getOcorrenciaBloco(bloco.getId()) != 0)
                {
                    registroEncerramento.getCampo("QTD_LIN_" + bloco.getId()).setValor(this.controleOcorrencia.getOcorrenciaBloco(bloco.getId()) + "");
                    registroAbertura.getCampo("IND_DAD").setValor("0");
                }
                else
                {
                    registroEncerramento.getCampo("QTD_LIN_" + bloco.getId()).setValor("2");
                }
                registroEncerramento.setId(1L);
                // Any stored opening or closing record of that type is removed before the insert,
                // so the block ends up with exactly one of each.
                this.dao.removerTodos(registroAbertura.getMetadadosRegistro());
                this.dao.inserir(registroAbertura);
                this.dao.removerTodos(registroEncerramento.getMetadadosRegistro());
                this.dao.inserir(registroEncerramento);
                // Only empty blocks add the two new records to the per-type counts. This check
                // still sees 0 because nothing has incremented the block since the earlier check.
                if (this.controleOcorrencia.getOcorrenciaBloco(bloco.getId()) == 0)
                {
                    this.controleOcorrencia.incrementaOcorrenciaRegistro(descritor.getMetadadosRegistro(bloco.getId() + "001"), 1L);
                    this.controleOcorrencia.incrementaOcorrenciaRegistro(descritor.getMetadadosRegistro(bloco.getId() + "990"), 1L);
                }
            }
        }
    }
    
    /**
     * Depth-first walk over the expected record types. Each visit adds 1 to ocorrenciaBloco9, and
     * every type outside block 9 gets a 9900 line with its count from controleOcorrencia, written
     * even when that count is 0.
     */
    private void geraRegistros9900() throws ExcecaoAcessoPersistencia
    {
        MetadadosRegistro metadadosRegistro;
        while ((metadadosRegistro = this.controleHierarquia.getMetadadosDoProximoRegistroEsperado()) != null)
        {
            String id = metadadosRegistro.getId();
            ocorrenciaBloco9++;
            if (!id.equals("9001") && !id.equals("9900") && !id.equals("9990") && !id.equals("9999"))
            {
                Long ocorrenciaRegistro = this.controleOcorrencia.getOcorrenciaRegistro(metadadosRegistro.getId());
                Registro registro9900 = new Registro(1L, descritor.getMetadadosRegistro("9900"));
                registro9900.setId(idRegistro9900 += 1L);
                registro9900.getCampo("REG").setValor("9900");
                registro9900.getCampo("REG_BLC").setValor(metadadosRegistro.getId());
                registro9900.getCampo("QTD_REG_BLC").setValor(ocorrenciaRegistro + "");
                this.dao.inserir(registro9900);
            }
            // A type with children pushes a level and recurses. The pop after the loop closes the
            // level that call worked in, so each recursive call ends with a pop matching the push
            // made before it.
            if (metadadosRegistro.getMetadadosRegistros().size() > 0)
            {
                this.controleHierarquia.empilhaParaProximaRecursao();
                this.geraRegistros9900();
            }
        }
        this.controleHierarquia.desempilhaParaRecursaoAnterior();
    }
    
    /**
     * Rebuilds the per-type counts from scratch using the size of each stored table. For example,
     * a table reg_C100 with 50 rows adds 50 to type C100.
     */
    private void calculaOcorrenciasRegistros() throws ExcecaoAcessoPersistencia
    {
        controleOcorrencia.resetarControleOcorrencia();
        InterfaceDAO<MetaInf> metaInfDao = persistencia.getDao(MetaInf.class);
        List<MetaInf> listaMetaInf = metaInfDao.selecionarTodos();
        for (MetaInf metaInf : listaMetaInf)
        {
            String idRegistro = metaInf.getNomeTabela().replace("reg_", "");
            // Block 9 types are left out because geraRegistrosBloco9 regenerates them, and table
            // names with no known metadata are ignored.
            if (!idRegistro.startsWith("9"))
            {
                MetadadosRegistro metadadosRegistro = descritor.getMetadadosRegistro(metaInf.getNomeTabela().replace("reg_", ""));
                if (metadadosRegistro != null)
                {
                    this.controleOcorrencia.incrementaOcorrenciaRegistro(metadadosRegistro, metaInf.getTamanhoTabela().longValue());
                }
            }
        }
    }
}
