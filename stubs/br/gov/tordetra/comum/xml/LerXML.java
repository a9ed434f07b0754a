// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.comum.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Parses XML into a DOM and reads it by XPath. */
public class LerXML {
	private static final LerXML INSTANCIA = new LerXML();

	public static LerXML obterUnicaInstancia() {
		return INSTANCIA;
	}

	public Document getDOM(InputStream entrada, boolean ignorarComentarios) throws Exception {
		DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
		fabrica.setIgnoringComments(ignorarComentarios);
		fabrica.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return fabrica.newDocumentBuilder().parse(entrada);
	}

	private Object avaliar(String xpath, Object contexto, javax.xml.namespace.QName tipo) {
		XPath avaliador = XPathFactory.newInstance().newXPath();
		try {
			return avaliador.evaluate(xpath, contexto, tipo);
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException("XPath invalido: " + xpath, e);
		}
	}

	public Node getElementoNoXml(String xpath, Object contexto) {
		return (Node) avaliar(xpath, contexto, XPathConstants.NODE);
	}

	public NodeList getListaDeElementosNoXml(String xpath, Object contexto) {
		return (NodeList) avaliar(xpath, contexto, XPathConstants.NODESET);
	}

	public String getCampo(String xpath, Object contexto) {
		return (String) avaliar(xpath, contexto, XPathConstants.STRING);
	}
}
