/*
 * Wraps a Guice injector built once in the constructor from a ConfiguracaoFabricaObjetos. It also
 * binds the layout descriptor and the factory itself, so injected objects can ask for either.
 * Objects declared in the layout are created by id: getInstanciaPorId maps the id to a class name
 * through the descriptor's configurator, loads the class and asks the injector for an instance.
 * Validators then receive their layout parameters when they implement IObjetoConfigurador.
 */
package br.gov.tordetra.vepxml.nucleo.fabricaobjetos.ioc;

import br.gov.tordetra.comum.ioc.fabricaobjetos.configuracao.ConfiguracaoFabricaObjetos;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.configurador.IObjetoConfigurador;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosObrigatoriedade;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosValidador;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.google.inject.binder.ScopedBindingBuilder;

import java.util.Map;

/**
 * Fabrica de objetos do VEP sobre o Guice: as interfaces das configuracoes sao ligadas as suas
 * implementacoes (classes ou instancias prontas) e os membros @Inject sao preenchidos.
 */
public class FabricaObjetosVep {

	private final DescritorEscrituracao descritor;
	private final Injector injetor;

	public FabricaObjetosVep(final DescritorEscrituracao descritor, final ConfiguracaoFabricaObjetos configuracao) {
		this.descritor = descritor;
		// The module runs inside createInjector, so every binding is fixed here and nothing later
		// adds new ones.
		this.injetor = Guice.createInjector(new AbstractModule() {
			@Override
			@SuppressWarnings({ "unchecked", "rawtypes" })
			protected void configure() {
				bind(DescritorEscrituracao.class).toInstance(descritor);
				bind(FabricaObjetosVep.class).toInstance(FabricaObjetosVep.this);
				// Each configured interface key is looked up in the implementation map. A value
				// that is not a Class, such as a ready-made object, is bound as an instance, so
				// every injection receives that same object.
				for (Map.Entry<String, Class<?>> entrada : configuracao.getInterfaces().entrySet()) {
					Class interfaceClasse = entrada.getValue();
					Object implementacao = configuracao.getMapeamentosInterfaceImplementacao().get(entrada.getKey());
					if (!(implementacao instanceof Class)) {
						bind(interfaceClasse).toInstance(implementacao);
						continue;
					}
					// When the implementation is the interface class itself, the binding is
					// untargeted and Guice builds that class directly; otherwise the interface is
					// linked to the implementation class.
					ScopedBindingBuilder ligacao = implementacao == interfaceClasse ? bind(interfaceClasse)
							: bind(interfaceClasse).to((Class) implementacao);
					// Only class bindings reach this point and can be scoped; instance bindings
					// already reuse a single object.
					if (configuracao.isSingleton(interfaceClasse)) {
						ligacao.in(Singleton.class);
					}
				}
			}
		});
	}

	public <T> T getInstancia(Class<T> classe) {
		return injetor.getInstance(classe);
	}

	public Object getInstancia(String nomeClasse) {
		try {
			// An unknown class name is rethrown as IllegalArgumentException, so callers handle no
			// checked exception.
			return injetor.getInstance(Class.forName(nomeClasse));
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Classe não encontrada: " + nomeClasse, e);
		}
	}

	/**
	 * Validador declarado no leiaute, ja parametrizado.
	 */
	public Object getInstancia(MetadadosValidador metadadosValidador) {
		Object validador = getInstanciaPorId(metadadosValidador.getId());
		// Parameters are applied after the injector has built the object, so parametrizar runs
		// with injected members already set. Objects that do not implement the interface are
		// returned without parameters.
		if (validador instanceof IObjetoConfigurador) {
			((IObjetoConfigurador) validador).parametrizar(metadadosValidador.getParametros());
		}
		return validador;
	}

	public Object getInstancia(MetadadosObrigatoriedade metadadosObrigatoriedade) {
		return getInstanciaPorId(metadadosObrigatoriedade.getId());
	}

	/**
	 * Instancia da classe declarada no leiaute com o id dado.
	 */
	public Object getInstanciaPorId(String id) {
		// A declared classe id resolves to its nome attribute. An id the layout never declared
		// fails here with IllegalArgumentException.
		String nomeClasse = descritor.getConfigurador().getClassePeloId(id);
		if (nomeClasse == null) {
			throw new IllegalArgumentException("Id sem classe no leiaute: " + id);
		}
		return getInstancia(nomeClasse);
	}

	public void injetarAtributosDoObjeto(Object objeto) {
		injetor.injectMembers(objeto);
	}
}
