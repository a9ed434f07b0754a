/*
 * Reads a coordinator configuration XML into a DOM once and copies its values into fields that the
 * getters return unchanged. Both constructors lead to obtemConfiguracoesCoordenador, which loads
 * the document and then runs the field readers in a fixed order. Each reader queries the shared
 * document with a path expression through the LerXML singleton. Any failure in that step is
 * rethrown as ExcecaoParserConfiguracoesCoordenador, so construction either finishes every step or
 * throws.
 */
package br.gov.tordetra.vepxml.validador.coordenador.configuracao;

import br.gov.tordetra.comum.ioc.fabricaobjetos.configuracao.ConfiguracaoFabricaObjetos;
import br.gov.tordetra.comum.ioc.fabricaobjetos.configuracao.leitor.LeitorConfiguracaoXml;
import br.gov.tordetra.comum.util.UtilResources;
import br.gov.tordetra.comum.xml.LerXML;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosObservadorLeitorEscrituracao;
import br.gov.tordetra.vepxml.validador.excecao.ExcecaoParserConfiguracoesCoordenador;
import br.gov.tordetra.vepxml.validador.resultado.registrar.IRegistrarInconsistencia;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParserConfiguracoesCoordenador {

	private Document documentConfiguracoesCoordenador;
	private String idCoordenador;
	private Class<IRegistrarInconsistencia> registradorInconsistencia;
	private List<MetadadosObservadorLeitorEscrituracao> listaMetadadosObservadores;
	
	private String caminhoArquivoConfiguracoesCoordenador;
	private InputStream arquivoConfiguracoesCoordenador;
	private ConfiguracaoFabricaObjetos configuracoesFabricaObjetos;

	public ParserConfiguracoesCoordenador(String caminhoArquivoConfiguracoesCoordenador) throws Exception {
		this.caminhoArquivoConfiguracoesCoordenador = caminhoArquivoConfiguracoesCoordenador;
		// The stream is opened outside the try block of obtemConfiguracoesCoordenador, so an
		// exception from opening the resource propagates unwrapped.
		arquivoConfiguracoesCoordenador = UtilResources.getInputStream(caminhoArquivoConfiguracoesCoordenador);
		obtemConfiguracoesCoordenador(arquivoConfiguracoesCoordenador);		
	}

	/**
	 * Reads from a stream the caller supplies; the path field stays unset on this route.
	 */
	public ParserConfiguracoesCoordenador(InputStream arquivoConfiguracoesCoordenador) throws Exception {
		this.arquivoConfiguracoesCoordenador = arquivoConfiguracoesCoordenador;
		obtemConfiguracoesCoordenador(arquivoConfiguracoesCoordenador);
	}

	private void obtemConfiguracoesCoordenador(InputStream arquivoConfiguracoes) throws Exception {
		try {
			// The document has to be loaded first because every reader below queries
			// documentConfiguracoesCoordenador.
			documentConfiguracoesCoordenador = LerXML.obterUnicaInstancia()
					.getDOM(arquivoConfiguracoes, true);
			idCoordenador = parserIdCoordenador();			
			registradorInconsistencia = parserClasseRegistroInconsistencia();
			configuracoesFabricaObjetos = parserConfiguracoesFabricaObjetos();
			// The list is created before parserListaObservadores because parseObservador appends
			// to this field; a file with no observador elements leaves it empty rather than null.
			listaMetadadosObservadores = new ArrayList<MetadadosObservadorLeitorEscrituracao>();
			parserListaObservadores();
		} catch (Exception e) {
			// Every exception from the steps above, including ClassNotFoundException from
			// Class.forName, is wrapped here; the message embeds the
			// caminhoArquivoConfiguracoesCoordenador field.
			throw new ExcecaoParserConfiguracoesCoordenador(
					"Erro durante a localização do arquivo '"
							+ caminhoArquivoConfiguracoesCoordenador
							+ "'.", e);
		}
	}

	private ConfiguracaoFabricaObjetos parserConfiguracoesFabricaObjetos() {
		// The whole node at /coordenador/dependencias/comum.ioc.config goes to
		// LeitorConfiguracaoXml, which builds the object-factory configuration from it.
		Node configuracoes = LerXML.obterUnicaInstancia().getElementoNoXml(
				"/coordenador/dependencias/comum.ioc.config", documentConfiguracoesCoordenador);
		LeitorConfiguracaoXml leitorConfiguracaoXml = new LeitorConfiguracaoXml(configuracoes);
		return leitorConfiguracaoXml.getConfiguracaoFabricaObjetos();
	}
	
	private String parserIdCoordenador() {		
		return LerXML.obterUnicaInstancia().getCampo("/coordenador/@id", documentConfiguracoesCoordenador);
	}

	private Class<IRegistrarInconsistencia> parserClasseRegistroInconsistencia() throws ClassNotFoundException {		
		// Class.forName loads the class named by the registrador-inconsistencia attribute; the
		// generic cast does no runtime check that the class implements IRegistrarInconsistencia.
		String nomeClasse = LerXML.obterUnicaInstancia().getCampo("/coordenador/@registrador-inconsistencia", documentConfiguracoesCoordenador);
		return (Class<IRegistrarInconsistencia>) Class.forName(nomeClasse);
	}	
	
	private void parserListaObservadores() throws Exception {
		NodeList nodeListObservadores = LerXML.obterUnicaInstancia().getListaDeElementosNoXml(
				"/coordenador/observadores/observador", documentConfiguracoesCoordenador);
		// Each matched observador element becomes one metadata entry, kept in document order.
		for (int i = 0; i < nodeListObservadores.getLength(); i++) {
			parseObservador((Element) nodeListObservadores.item(i));
		}		
	}

	private void parseObservador(Element elementObservador) throws Exception { 		 		
		listaMetadadosObservadores.add(new MetadadosObservadorLeitorEscrituracao(elementObservador));				
	}

	public String getIdCoordenador() {
		return idCoordenador;
	}

	public Class<IRegistrarInconsistencia> getRegistradorInconsistencia() {		
		return registradorInconsistencia;
	}
	
	/**
	 * Returns the internal list itself, so any change a caller makes is visible to every later
	 * caller.
	 */
	public List<MetadadosObservadorLeitorEscrituracao> getListaMetadadosObservadores(){
		return listaMetadadosObservadores;
	}
	
	public ConfiguracaoFabricaObjetos getConfiguracoesFabricaObjetos(){
		return configuracoesFabricaObjetos;
	}
}
