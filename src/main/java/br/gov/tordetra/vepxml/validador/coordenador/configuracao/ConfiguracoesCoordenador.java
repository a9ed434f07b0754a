/*
 * Holds the coordinator settings read from an XML configuration: the coordinator id, the class
 * that records inconsistencies, the object-factory configuration and the observer metadata list.
 * All parsing happens in the constructor through ParserConfiguracoesCoordenador, so a bad file
 * fails at construction and each getter returns a value the parser already holds.
 */
package br.gov.tordetra.vepxml.validador.coordenador.configuracao;

import br.gov.tordetra.comum.ioc.fabricaobjetos.configuracao.ConfiguracaoFabricaObjetos;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosObservadorLeitorEscrituracao;
import br.gov.tordetra.vepxml.validador.resultado.registrar.IRegistrarInconsistencia;

import java.io.InputStream;
import java.util.List;

public class ConfiguracoesCoordenador {

	private ParserConfiguracoesCoordenador parserConfiguracoes;
	
	/**
	 * Failures during parsing reach the caller wrapped in ExcecaoParserConfiguracoesCoordenador,
	 * with the original exception as the cause.
	 */
	public ConfiguracoesCoordenador(String caminhoArquivoConfiguracoesCoordenador) throws Exception {
		parserConfiguracoes = new ParserConfiguracoesCoordenador(caminhoArquivoConfiguracoesCoordenador);
	}

	public ConfiguracoesCoordenador(InputStream arquivoConfiguracoesCoordenador) throws Exception {
		parserConfiguracoes = new ParserConfiguracoesCoordenador(arquivoConfiguracoesCoordenador);
	}
	
	public List<MetadadosObservadorLeitorEscrituracao> getListaMetadadosObservadores() {
		return parserConfiguracoes.getListaMetadadosObservadores();
	}
	
	public String getIdCoordenador(){
		return parserConfiguracoes.getIdCoordenador();
	}
	
	public Class<IRegistrarInconsistencia> getRegitradorInconsistencia() { 
		return parserConfiguracoes.getRegistradorInconsistencia();
	}
	
	public ConfiguracaoFabricaObjetos getConfiguracaoFabricaObjetos(){
		return parserConfiguracoes.getConfiguracoesFabricaObjetos();
	}
}
