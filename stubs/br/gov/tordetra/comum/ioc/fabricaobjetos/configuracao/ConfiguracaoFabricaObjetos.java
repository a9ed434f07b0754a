// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.comum.ioc.fabricaobjetos.configuracao;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Settings of the object factory: for each interface (keyed by Class.toString()) the
 * implementation, either a Class or a ready instance. Classes named in
 * singletons get one instance per factory.
 */
public class ConfiguracaoFabricaObjetos {
	private final Map<String, Object> mapeamentos = new LinkedHashMap<String, Object>();
	private final Map<String, Class<?>> interfaces = new LinkedHashMap<String, Class<?>>();
	private final Set<String> singletons = new HashSet<String>();

	public void adicionarMapeamentoInterfaceImplementacao(Class<?> interfaceClasse, Object implementacao) {
		mapeamentos.put(interfaceClasse.toString(), implementacao);
		interfaces.put(interfaceClasse.toString(), interfaceClasse);
	}

	public void adicionarSingleton(Class<?> interfaceClasse) {
		singletons.add(interfaceClasse.toString());
	}

	public boolean isSingleton(Class<?> interfaceClasse) {
		return singletons.contains(interfaceClasse.toString());
	}

	public Map<String, Object> getMapeamentosInterfaceImplementacao() {
		return mapeamentos;
	}

	public Map<String, Class<?>> getInterfaces() {
		return interfaces;
	}
}
