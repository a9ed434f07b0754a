/*
 * Holds the state shared by the coordinators: the configuration given at construction, the
 * descritor and leitor stored by inicializar, and an injected obligation control. Subclasses read
 * descritorArquivo and leitorArquivo in run, so inicializar must be called first.
 */
package br.gov.tordetra.vepxml.validador.coordenador;

import br.gov.tordetra.comum.ioc.fabricaobjetos.configuracao.ConfiguracaoFabricaObjetos;
import br.gov.tordetra.comum.progresso.AcaoProgressiva;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.leitorescrituracao.ILeitorEscrituracao;
import br.gov.tordetra.vepxml.persistencia.configuracao.ConfiguracaoCamadaPersistencia;
import br.gov.tordetra.vepxml.validador.controles.IControleObrigatoriedade;
import br.gov.tordetra.vepxml.validador.coordenador.configuracao.ConfiguracoesCoordenador;

import com.google.inject.Inject;

/**
 * Implementacao abstrata da interface do coordenador. Essa implementacao
 * possui funcionalidades que podem ser compartilhadas entre os diversos
 * coordenadores.
 * 
 * @see ICoordenadorValidacao
 */
public abstract class CoordenadorAbstrato extends AcaoProgressiva<Object, Object> implements ICoordenadorValidacao {

    /**
     * Filled by field injection, so it is still null inside the constructor and usable only after
     * the injector has built the object.
     */
    @Inject
    protected IControleObrigatoriedade controleObrigatoriedade;
    protected ConfiguracoesCoordenador configuracoes;

    protected DescritorEscrituracao descritorArquivo;
    protected ILeitorEscrituracao leitorArquivo;
    protected String nomePersistencia;
    protected ConfiguracaoCamadaPersistencia configuracaoPersistencia;


    /**
     * The subclasses take the observer list from configuracoes.
     */
    public CoordenadorAbstrato(ConfiguracoesCoordenador configuracoesCoordenador){
        this.configuracoes = configuracoesCoordenador;
    }

    public ConfiguracaoFabricaObjetos getConfiguracaoFabricaObjetos() {
        return configuracoes.getConfiguracaoFabricaObjetos();
    }

    /**
     * Only stores both references, replacing any earlier ones; nothing is read here.
     */
    public void inicializar(DescritorEscrituracao descritorEscrituracao, ILeitorEscrituracao leitorEscrituracao) {

        this.descritorArquivo = descritorEscrituracao;
        this.leitorArquivo = leitorEscrituracao;
    }
}
