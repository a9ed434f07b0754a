package br.gov.tordetra.vepxml.validador.coordenador;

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
public class CoordenadorGeradorArquivoDefault extends CoordenadorAbstrato {

    
    @Inject
    protected IControleHierarquia controleHierarquia;
    @Inject
    protected SessaoVep sessao;
    @Inject
    protected FabricaObjetosVep fabricaObjetos;
  

    private volatile boolean _cancelado;
    private long qtdRegistrosLidos = 0;

    /**
     * Instancia um novo objeto: coordenador de geracao de arquivo default.
     */
    public CoordenadorGeradorArquivoDefault(ConfiguracoesCoordenador configuracoes) {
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
     * Registra os observadores configurados no leitor e executa a geracao do
     * arquivo a partir da raiz.
     */
    public void executarValidacao(DescritorEscrituracao descritorArquivo, ILeitorEscrituracao leitorPersistencia) throws Exception {
        List<MetadadosObservadorLeitorEscrituracao> listaMetadadosObservadores = this.configuracoes.getListaMetadadosObservadores();
        for (MetadadosObservadorLeitorEscrituracao metadadosObservador : listaMetadadosObservadores) {
            leitorPersistencia.adicionarObservador((IObservadorLeitorEscrituracao) fabricaObjetos.getInstancia(metadadosObservador.getClasseObservador()));
        }
        executarGeracaoArquivo(leitorPersistencia);
    }

    /**
     * Percorre os registros da escrituracao de acordo com a hierarquia
     * esperada, invocando os observadores para cada registro.
     * 
     * @param leitorArquivo
     *            - leitor da escrituracao
     * 
     * @return Retorna o registro corrente
     */
    private Registro executarGeracaoArquivo(ILeitorEscrituracao leitorArquivo) throws Exception {

        Itera proximoIterador = Itera.XML;
        Registro registro = leitorArquivo.getProximoRegistro();
        MetadadosRegistro metadadosRegistroEsperado = null;

        while (proximoIterador == Itera.NENHUM || proximoIterador == Itera.ARQUIVO
            || (metadadosRegistroEsperado = controleHierarquia.getMetadadosDoProximoRegistroEsperado()) != null) {

            if (_cancelado) {
                return null;
            }

            if ((proximoIterador == Itera.XML || proximoIterador == Itera.NENHUM) && registro.isRegistro()
                && registro.getMetadadosRegistro().getId().equals(metadadosRegistroEsperado.getId())) {

                registro.setRegistroIgualEsperado(true);
            }
            if (proximoIterador == Itera.ARQUIVO) {
                registro = leitorArquivo.getProximoRegistro();

                if (registro.isRegistro() && !registro.getMetadadosRegistro().getId().equals(metadadosRegistroEsperado.getId())) {
                    registro.setRegistroIgualEsperado(false);
                } else {
                    registro.setRegistroIgualEsperado(true);
                }
            }

            // Ponto mais importante sobre o modelo de observador: roda antes da
            // CamadaValidacao,
            // para que com os objetos criados ele possa executar suas
            // validacoes
            // O bloco 9 guardado nao e reescrito: ObsGerarBlocoNove o gera com as contagens reais.
            if (!registro.isRegistro() || !registro.getMetadadosRegistro().getId().startsWith("9")) {
                leitorArquivo.invocaObservadores(registro);
            }

            if (registro.isRegistro() && registro.isRegistroIgualEsperado()) {

                qtdRegistrosLidos++;
                proximoIterador = Itera.ARQUIVO;
                // Se possui entradas entao deve iterar nelas.
                if (metadadosRegistroEsperado.getMetadadosRegistros().size() > 0) {

                    controleHierarquia.empilhaParaProximaRecursao();
                    /*
                     * Executar a recursao do metodo sobre as entradas do
                     * registro.
                     */
                    registro = executarGeracaoArquivo(leitorArquivo);

                    if (_cancelado) {
                        return null;
                    }
                    proximoIterador = Itera.NENHUM;
                }

            } else {
                // Se não for registro, então repetir teste
                proximoIterador = Itera.XML;
            }

        }

        controleHierarquia.desempilhaParaRecursaoAnterior();
        return registro;

    }

    public void run() {
        try {
            List<MetadadosObservadorLeitorEscrituracao> listaMetadadosObservadores = this.configuracoes.getListaMetadadosObservadores();
            for (MetadadosObservadorLeitorEscrituracao metadadosObservador : listaMetadadosObservadores) {
                leitorArquivo.adicionarObservador((IObservadorLeitorEscrituracao) fabricaObjetos.getInstancia(metadadosObservador.getClasseObservador()));
            }

            executarGeracaoArquivo(leitorArquivo);
        } catch (Exception e) {
            this.registrarExcecao(new ExcecaoAcaoProgressiva(e));
        }
    }

    public void encerrar() {
        _cancelado = true;
    }

    public Object getObjetoProcessado() {
        return "Gerando...";
    }

    public int getProgresso() {

        return (int) (qtdRegistrosLidos*100/leitorArquivo.getQuantidadeDeRegistros());

    }

}
