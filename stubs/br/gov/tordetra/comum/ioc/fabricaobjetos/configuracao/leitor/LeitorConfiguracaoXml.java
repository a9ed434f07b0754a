// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.comum.ioc.fabricaobjetos.configuracao.leitor;

import br.gov.tordetra.comum.ioc.fabricaobjetos.configuracao.ConfiguracaoFabricaObjetos;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the object factory settings from an XML node holding elements
 * &lt;mapeamento interface="..." implementacao="..." singleton="true|false"/&gt;.
 */
public class LeitorConfiguracaoXml {
	private final ConfiguracaoFabricaObjetos configuracao = new ConfiguracaoFabricaObjetos();

	public LeitorConfiguracaoXml(Node configuracoes) {
		if (configuracoes == null) {
			return;
		}
		NodeList filhos = ((Element) configuracoes).getElementsByTagName("mapeamento");
		try {
			for (int i = 0; i < filhos.getLength(); i++) {
				Element e = (Element) filhos.item(i);
				Class<?> interfaceClasse = Class.forName(e.getAttribute("interface"));
				configuracao.adicionarMapeamentoInterfaceImplementacao(interfaceClasse,
						Class.forName(e.getAttribute("implementacao")));
				if ("true".equals(e.getAttribute("singleton"))) {
					configuracao.adicionarSingleton(interfaceClasse);
				}
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Classe da configuracao da fabrica de objetos nao encontrada", e);
		}
	}

	public ConfiguracaoFabricaObjetos getConfiguracaoFabricaObjetos() {
		return configuracao;
	}
}
