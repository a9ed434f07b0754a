package br.gov.tordetra.vepxml.validador.observador.leitorarquivoescrituracao;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.configurador.ConfiguradorDescritor;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosValidador;
import br.gov.tordetra.vepxml.nucleo.fabricaobjetos.ioc.FabricaObjetosVep;
import br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador.IObservadorLeitorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.sessao.SessaoVep;

import com.google.inject.Inject;

/**
 * Classe auxiliar para classes observadores.
 * 
 */
public abstract class ObsLeitorEscrituracaoAbstrato implements
		IObservadorLeitorEscrituracao {

	/**
	 * Objeto descritor do arquivo de escrituração.
	 */
	protected DescritorEscrituracao descritor;

	/**
	 * Ativa ou desativa o observador. 
	 */
	protected boolean ativar;
	
	/**
	 * Sessão do VEP.
	 */
    @Inject
	protected SessaoVep sessao;
	
	/**
	 * Fábrica de objetos do VEP. 
	 */
    @Inject
	protected FabricaObjetosVep fabricaObjetos;

	/**
	 * {@inheritDoc}
	 */
	public void setDescritorArquivo(DescritorEscrituracao descritor) {
		this.descritor = descritor;
	}

	/** 
	 * Método auxiliar para retornar um validador de acordo com a chave única
	 * de identificação do validador.
	 * 
	 * @param metadadosValidador
	 * @return Instância do validador configurado para o identificador
	 */
	@SuppressWarnings("unchecked")
    public <T> T retornaValidador(MetadadosValidador metadadosValidador, Class<T> interfaceValidador) {
		ConfiguradorDescritor configuradorDescritor = descritor.getConfigurador();
		String classeValidacao = configuradorDescritor.getClassePeloId(metadadosValidador.getId());
		T validador = (T) fabricaObjetos.getInstancia(classeValidacao);
		return validador;
	}
	
}
