/*
 * Builds a DescritorEscrituracao from an XML layout resource, all while the constructor runs. It
 * loads the message properties that the root names, stores the id-to-name pairs from the classe
 * elements, then walks each bloco and, recursively, each registro with its campo, validador and
 * child registro elements. The descriptor is created with this object and holds a back-reference
 * to it, so the finished descriptor can resolve class ids and messages through it. A single
 * counter numbers records in reading order, which gives each record the layout position that
 * MetadadosRegistro.isAnterior compares.
 */
package br.gov.tordetra.vepxml.nucleo.descritorescrituracao.configurador;

import br.gov.tordetra.comum.mensagem.ProvedorMensagensProperties;
import br.gov.tordetra.comum.util.UtilResources;
import br.gov.tordetra.comum.xml.LerXML;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoObrigatoriedadeCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoObrigatoriedadeRegistro;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoOcorrencia;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoValidador;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosBloco;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosObrigatoriedade;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosValidador;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosValorValido;
import br.gov.tordetra.vepxml.nucleo.mensagem.IProvedorMensagensVep;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Monta o DescritorEscrituracao a partir do XML do leiaute:
 * leiaute(@mensagens) / classe(@id,@nome) / bloco(@id) / registro(@id,@obrigatoriedade,@ocorrencia,@chave,@modelos,@classe-obrigatoriedade)
 * com campo(@id,@tipo,@tamanho,@fixo,@decimais,@obrigatoriedade,@valores,@datasource,@externa), validador(@id,@tipo,...) e registros filhos.
 */
public class ConfiguradorDescritor {

	private final Map<String, String> classes = new HashMap<String, String>();
	/**
	 * Built during field initialisation, before the constructor body runs, so it exists to receive
	 * blocks and records as parsing proceeds. It gets this configurator while construction is
	 * still in progress and only stores the reference.
	 */
	private final DescritorEscrituracao descritor = new DescritorEscrituracao(this);
	private ProvedorMensagensProperties mensagens;
	/**
	 * Pre-order counter that starts at 0. A record takes its number before its fields and children
	 * are read, so every descendant gets a larger value than its ancestors.
	 */
	private int ordem;

	public ConfiguradorDescritor(String caminhoLeiaute) throws Exception {
		try (InputStream entrada = UtilResources.getInputStream(caminhoLeiaute)) {
			Element raiz = LerXML.obterUnicaInstancia().getDOM(entrada, true).getDocumentElement();
			// The path of the messages file comes from the root's mensagens attribute. The stream
			// is closed as soon as the provider's constructor returns.
			try (InputStream arquivoMensagens = UtilResources.getInputStream(raiz.getAttribute("mensagens"))) {
				mensagens = new ProvedorMensagensProperties(arquivoMensagens);
			}
			// Classes are collected before any bloco is parsed. Only direct children of the root
			// count, because filhos does not descend.
			for (Element classe : filhos(raiz, "classe")) {
				classes.put(classe.getAttribute("id"), classe.getAttribute("nome"));
			}
			for (Element elementoBloco : filhos(raiz, "bloco")) {
				MetadadosBloco bloco = new MetadadosBloco(elementoBloco.getAttribute("id"));
				// Top-level records get a null parent. lerRegistro registers them and all their
				// descendants in the descriptor.
				for (Element elementoRegistro : filhos(elementoBloco, "registro")) {
					bloco.getMetadadosRegistros().add(lerRegistro(elementoRegistro, null));
				}
				descritor.adicionarBloco(bloco);
			}
		}
	}

	/**
	 * Reads one registro element and its subtree. The record is added to the descriptor before its
	 * fields and children, so the descriptor's id order is pre-order: for A containing B and C,
	 * the order is A, B, C, with ordem 0, 1, 2 if A is the first record read.
	 */
	private MetadadosRegistro lerRegistro(Element elemento, MetadadosRegistro pai) {
		Map<String, Object> outros = new HashMap<String, Object>();
		if (elemento.hasAttribute("modelos")) {
			// modelos is split on commas without trimming, so "a, b" yields "a" and " b".
			outros.put("modelos", elemento.getAttribute("modelos").split(","));
		}
		// Missing attributes fall back to FACULTATIVO and VARIOS. An unknown enum name makes
		// valueOf throw IllegalArgumentException, which aborts the whole constructor. A missing
		// chave gives an empty array, not null.
		MetadadosRegistro registro = new MetadadosRegistro(elemento.getAttribute("id"), pai, ordem++,
				EnumTipoObrigatoriedadeRegistro.valueOf(atributo(elemento, "obrigatoriedade", "FACULTATIVO")),
				EnumTipoOcorrencia.valueOf(atributo(elemento, "ocorrencia", "VARIOS")),
				elemento.hasAttribute("classe-obrigatoriedade") ? new MetadadosObrigatoriedade(elemento.getAttribute("classe-obrigatoriedade")) : null,
				elemento.hasAttribute("chave") ? elemento.getAttribute("chave").split(",") : new String[0], outros);
		descritor.adicionarRegistro(registro);
		for (Element campo : filhos(elemento, "campo")) {
			String valores = campo.getAttribute("valores");
			// getAttribute returns an empty string for a missing attribute. A field therefore gets
			// valid-value metadata only when it has a non-empty valores list or a datasource
			// attribute; with neither, the value is null.
			MetadadosValorValido valorValido = valores.isEmpty() && !campo.hasAttribute("datasource") ? null
					: new MetadadosValorValido(valores.isEmpty() ? new String[0] : valores.split(","),
							campo.hasAttribute("datasource") ? campo.getAttribute("datasource") : null);
			// posicao is 1-based and counts the fields already added, so the third campo gets 3.
			// tamanho and decimais default to 0 and throw NumberFormatException if they are not
			// integers. fixo and externa are true only when they read "true", in any letter case.
			registro.getCampos().add(new MetadadosCampo(campo.getAttribute("id"), registro.getCampos().size() + 1,
					EnumTipoCampo.valueOf(atributo(campo, "tipo", "CARACTER")),
					Integer.parseInt(atributo(campo, "tamanho", "0")), Integer.parseInt(atributo(campo, "decimais", "0")),
					Boolean.parseBoolean(campo.getAttribute("fixo")),
					EnumTipoObrigatoriedadeCampo.valueOf(atributo(campo, "obrigatoriedade", "OBRIGATORIO")), valorValido,
					Boolean.parseBoolean(campo.getAttribute("externa"))));
		}
		for (Element validador : filhos(elemento, "validador")) {
			// Every attribute of the validador element becomes a parameter, including id and tipo,
			// in the order the DOM attribute map returns them.
			Map<String, Object> parametros = new LinkedHashMap<String, Object>();
			NamedNodeMap atributos = validador.getAttributes();
			for (int i = 0; i < atributos.getLength(); i++) {
				parametros.put(atributos.item(i).getNodeName(), atributos.item(i).getNodeValue());
			}
			registro.getMetadadosValidadores().add(new MetadadosValidador(validador.getAttribute("id"),
					EnumTipoValidador.valueOf(atributo(validador, "tipo", "VALIDADOR_ESTRUTURA")), parametros));
		}
		// Children are read after fields and validators, recursing with this record as the parent,
		// so the recursion depth equals the XML nesting.
		for (Element filho : filhos(elemento, "registro")) {
			registro.getMetadadosRegistros().add(lerRegistro(filho, registro));
		}
		return registro;
	}

	private static String atributo(Element elemento, String nome, String padrao) {
		return elemento.hasAttribute(nome) ? elemento.getAttribute(nome) : padrao;
	}

	/**
	 * Collects only direct element children whose tag name matches exactly, skipping text and
	 * comment nodes. Returns an empty list when none match.
	 */
	private static List<Element> filhos(Element pai, String nome) {
		List<Element> lista = new java.util.ArrayList<Element>();
		NodeList nos = pai.getChildNodes();
		for (int i = 0; i < nos.getLength(); i++) {
			Node no = nos.item(i);
			if (no instanceof Element && nome.equals(no.getNodeName())) {
				lista.add((Element) no);
			}
		}
		return lista;
	}

	public DescritorEscrituracao getDescritor() {
		return descritor;
	}

	/**
	 * Nome da classe declarada no leiaute com o id dado.
	 */
	public String getClassePeloId(String id) {
		return classes.get(id);
	}

	/**
	 * Each call builds a new adapter over the same loaded messages.
	 */
	public IProvedorMensagensVep getProvedorDeMensagens() {
		return new IProvedorMensagensVep() {
			@Override
			public String getMensagem(String idMensagem, List<String> parametros) {
				String texto = mensagens.getMensagem(idMensagem, parametros);
				// An unknown message id falls back to the id itself instead of null.
				return texto != null ? texto : idMensagem;
			}

			@Override
			public String getMensagemResumo(String idMensagem, List<String> parametros) {
				// Looks up the id with the _RESUMO suffix first, then falls back to the full
				// message, and finally to the bare id.
				String texto = mensagens.getMensagem(idMensagem + "_RESUMO", parametros);
				return texto != null ? texto : getMensagem(idMensagem, parametros);
			}
		};
	}
}
