/*
 * Contract for a reading coordinator. It is initialised with the layout descriptor and a reader,
 * runs its reading over them, reports progress and can be interrupted; it also exposes a title and
 * its object-factory configuration.
 */
package br.gov.tordetra.vepxml.nucleo.leitorescrituracao.coordenador;

import br.gov.tordetra.comum.ioc.fabricaobjetos.configuracao.ConfiguracaoFabricaObjetos;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.leitorescrituracao.ILeitorEscrituracao;

/**
 * Coordenador de uma leitura da escrituracao (forma nova de ICoordenadorValidacao).
 */
public interface ICoordenadorLeitura {

	void inicializar(DescritorEscrituracao descritorArquivo, ILeitorEscrituracao leitorArquivo);

	void executarLeitura(DescritorEscrituracao descritorArquivo, ILeitorEscrituracao leitorArquivo) throws Exception;

	int getProgressoLeitura();

	void interromperLeitura();

	String getTitulo();

	ConfiguracaoFabricaObjetos getConfiguracaoFabricaObjetos();
}
