/*
 * Shared base for validators: it supplies six collaborators through Guice field injection, plus
 * default behaviour for configuration and message fields. The injected fields are only filled when
 * an instance is built through the injector; one created with new leaves them null. parametrizar
 * ignores its parameters unless a subclass overrides it.
 */
package br.gov.tordetra.vepxml.validador.validadores.registro;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.configurador.IObjetoConfigurador;
import br.gov.tordetra.vepxml.nucleo.fabricaobjetos.ioc.FabricaObjetosVep;
import br.gov.tordetra.vepxml.nucleo.sessao.SessaoVep;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.validador.controles.IControleOcorrencia;
import br.gov.tordetra.vepxml.validador.resultado.registrar.IRegistrarInconsistencia;

import com.google.inject.Inject;

import java.util.Map;

public abstract class ValidadorAbstrato implements IObjetoConfigurador{

	@Inject
	protected IPersistencia persistencia;

	@Inject
	protected SessaoVep sessao;

	@Inject
	protected IRegistrarInconsistencia controleRegistroInconsistencia;

	@Inject
	protected FabricaObjetosVep fabricaObjetos;

	@Inject
	protected DescritorEscrituracao descritor;

	@Inject
	protected IControleOcorrencia controleOcorrencia;

	@Override
	public void parametrizar(Map<String, Object> parametros) {
	}
	
	/**
	 * The default is an empty array, but the structural validators here override it to return
	 * null, so callers cannot assume a non-null result.
	 */
	public String[] getOutrosCamposMsg(){
		return new String[]{};
	}

}
