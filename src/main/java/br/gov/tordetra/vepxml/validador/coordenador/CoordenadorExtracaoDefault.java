package br.gov.tordetra.vepxml.validador.coordenador;

import br.gov.tordetra.assinatura.entidade.ValidacaoAssinatura;
import br.gov.tordetra.comum.progresso.excecao.ExcecaoAcaoProgressiva;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosObservadorLeitorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.fabricaobjetos.ioc.FabricaObjetosVep;
import br.gov.tordetra.vepxml.nucleo.leitorescrituracao.ILeitorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador.IObservadorLeitorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.sessao.SessaoVep;
import br.gov.tordetra.vepxml.validador.controles.IControleHierarquia;
import br.gov.tordetra.vepxml.validador.controles.IControleOcorrencia;
import br.gov.tordetra.vepxml.validador.coordenador.configuracao.ConfiguracoesCoordenador;

import com.google.inject.Inject;

import java.util.List;

/**
 * Esse modulo possui as regras combinadas dos modulos validado. O
 * descritorArquivo, leitorArquivo e persistenciaArquivo devem ser atualizados de
 * acordo com o manual vigente.<br/>
 * Nesta versão atual, apenas a parte de integracao entre os modulos esta
 * implementada.
 * 
 */
public class CoordenadorExtracaoDefault extends CoordenadorAbstrato {

    @Inject
    private IControleHierarquia controleHierarquia;

    @Inject
    protected SessaoVep sessao;
    @Inject
    protected FabricaObjetosVep fabricaObjetos;
    @Inject
    protected IControleOcorrencia controleOcorrencia;

    protected List<ValidacaoAssinatura> validacaoAssinaturas;

    /** A flag de cancelamento */
    protected volatile boolean _cancelado;
    private int progresso;
    private char blocoSendoImportado = '?';
    private long tamanhoEscrituracaoSemAssinatura;

    /**
     * Instancia um novo objeto: coordenador de extracao default.
     */
    public CoordenadorExtracaoDefault(ConfiguracoesCoordenador configuracoes) {
        super(configuracoes);
    }

    public int getProgressoValidacao() {
        // TODO Implementar
        return 0;
    }

    public void interromperValidacao() {
        // TODO Implementar

    }

    /**
     * Registra os observadores configurados no leitor e executa a extracao a
     * partir da raiz. Excecoes sao registradas na acao progressiva.
     */
    public void executarValidacao(DescritorEscrituracao descritorEscrituracao, ILeitorEscrituracao leitorArquivo) {

        try {
            this.tamanhoEscrituracaoSemAssinatura = leitorArquivo.getTamanhoDaEscrituracao();

            List<MetadadosObservadorLeitorEscrituracao> listaMetadadosObservadores = this.configuracoes.getListaMetadadosObservadores();
            for (MetadadosObservadorLeitorEscrituracao metadadosObservador : listaMetadadosObservadores) {
                leitorArquivo.adicionarObservador((IObservadorLeitorEscrituracao)this.fabricaObjetos.getInstancia(metadadosObservador.getClasseObservador()));
            }


            this.executarValidacao(leitorArquivo, 0);
        } catch (Exception e) {
            this.registrarExcecao(new ExcecaoAcaoProgressiva(e));
        }
    }

    /**
     * Executa a importacao da escrituracao fiscal, incluindo as assinaturas,
     * neste formato.
     * 
     * @param leitorArquivo
     *            - leitor da escrituracao
     * @param idPai
     *            - id do registro pai
     * 
     * @return Retorna o registro corrente
     */
    private Registro executarValidacao(ILeitorEscrituracao leitorArquivo, long idPai) throws Exception {
        Itera proximoIterador = Itera.XML;
        Registro registro = leitorArquivo.getProximoRegistro();
        MetadadosRegistro metadadosRegistroEsperado = null;

        long ocorrencia = 0;

        while (proximoIterador == Itera.NENHUM || proximoIterador == Itera.ARQUIVO
            || (metadadosRegistroEsperado = controleHierarquia.getMetadadosDoProximoRegistroEsperado()) != null) {
            if (_cancelado) {
                return null;
            }
            if (proximoIterador == Itera.ARQUIVO) {
                registro = leitorArquivo.getProximoRegistro();
            } else if (proximoIterador == Itera.XML) {
                ocorrencia = 0;
            }
            setaProgresso(registro);

            /**
             * Controle de obrigatoriedade
             */
            proximoIterador = this.controleObrigatoriedade.executaValidacaoObrigatoriedade(registro, ocorrencia, idPai);

            // Conta a ocorrencia do registro esperado e a publica na sessao.
            if (registro.isRegistro() && registro.getMetadadosRegistro().getId().equals(metadadosRegistroEsperado.getId())) {
                ocorrencia = ocorrencia + 1;
                sessao.putObjetoNaSessao("OcorrenciaDoRegistroParaSeuPai", new Long(ocorrencia));
            }
            // Ponto mais importante sobre o modelo de observador: roda antes da
            // CamadaValidacao,
            // para que com os objetos criados ele possa executar suas
            // validacoes
            leitorArquivo.invocaObservadores(registro);

            if (registro.isRegistro() && registro.getMetadadosRegistro().getId().equals(metadadosRegistroEsperado.getId())) {
                // Controle de ocorrencia de id Observador para processo de
                // exportacao.
                registro.setId(controleOcorrencia.getOcorrenciaRegistro(metadadosRegistroEsperado.getId()));
                registro.setIdPai(idPai);

                // Se possui entradas entao deve iterar nelas.
                if (metadadosRegistroEsperado.getMetadadosRegistros().size() > 0) {
                    controleHierarquia.empilhaParaProximaRecursao();
                    /*
                     * Executar a recursao do metodo sobre as entradas do
                     * registro.
                     */
                    registro = executarValidacao(leitorArquivo, registro.getId());
                    setaProgresso(registro);
                    if (_cancelado) {
                        return null;
                    }
                    proximoIterador = Itera.NENHUM;
                }
            }
        }

        controleHierarquia.desempilhaParaRecursaoAnterior();
        return registro;

    }

    /**
     * Seta o progresso de importacao dos blocos.
     * 
     * @param registro
     */
    public void setaProgresso(Registro registro) {
        if (registro != null) {
            if (registro.isRegistro()) {
                blocoSendoImportado = registro.getMetadadosRegistro().getId().charAt(0);
                progresso = (int) ((100 * registro.getOffset()) / tamanhoEscrituracaoSemAssinatura);
            }
        }
    }

    public void encerrar() {
        _cancelado = true;
    }

    public Object getObjetoProcessado() {
    	if (blocoSendoImportado != '?') {
    		return "Importando o bloco " + blocoSendoImportado + "...";
    	} else {
    		return "Iniciando a importação...";
    	}           
    }

    public int getProgresso() {
        return this.progresso;
    }

    public void run() {
        this.executarValidacao(descritorArquivo, leitorArquivo);
    }

}
