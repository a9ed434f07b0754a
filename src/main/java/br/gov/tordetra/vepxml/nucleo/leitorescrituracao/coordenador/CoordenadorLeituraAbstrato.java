/*
 * Base coordinator that stores its configuration and, once inicializar is called, the descriptor
 * and reader. Subclasses supply the reading work through executarLeitura, getProgressoLeitura and
 * interromperLeitura. The ICoordenadorValidacao methods forward one-to-one to those reading
 * methods, so the older validation entry points run the same work. The coordinator id is used as
 * the AcaoProgressiva title.
 */
package br.gov.tordetra.vepxml.nucleo.leitorescrituracao.coordenador;

import br.gov.tordetra.comum.ioc.fabricaobjetos.configuracao.ConfiguracaoFabricaObjetos;
import br.gov.tordetra.comum.progresso.AcaoProgressiva;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.leitorescrituracao.ILeitorEscrituracao;
import br.gov.tordetra.vepxml.validador.coordenador.ICoordenadorValidacao;
import br.gov.tordetra.vepxml.validador.coordenador.configuracao.ConfiguracoesCoordenador;

/**
 * Base dos coordenadores de leitura, executados como acao progressiva.
 */
public abstract class CoordenadorLeituraAbstrato extends AcaoProgressiva<Object, Object> implements ICoordenadorLeitura, ICoordenadorValidacao {

	protected ConfiguracoesCoordenador configuracoes;
	/**
	 * Null until inicializar is called. executarValidacao passes its arguments straight to
	 * executarLeitura and does not store them in these fields.
	 */
	protected DescritorEscrituracao descritorArquivo;
	protected ILeitorEscrituracao leitorArquivo;

	public CoordenadorLeituraAbstrato(ConfiguracoesCoordenador configuracoes) {
		this.configuracoes = configuracoes;
	}

	@Override
	public ConfiguracaoFabricaObjetos getConfiguracaoFabricaObjetos() {
		return configuracoes.getConfiguracaoFabricaObjetos();
	}

	@Override
	public void inicializar(DescritorEscrituracao descritorArquivo, ILeitorEscrituracao leitorArquivo) {
		this.descritorArquivo = descritorArquivo;
		this.leitorArquivo = leitorArquivo;
	}

	@Override
	public String getTitulo() {
		return configuracoes.getIdCoordenador();
	}

	/* Forma antiga (ICoordenadorValidacao), usada por FachadaValidador: o mesmo trabalho da leitura. */
	@Override
	public void executarValidacao(DescritorEscrituracao descritorArquivo, ILeitorEscrituracao leitorArquivo) throws Exception {
		executarLeitura(descritorArquivo, leitorArquivo);
	}

	@Override
	public int getProgressoValidacao() {
		return getProgressoLeitura();
	}

	@Override
	public void interromperValidacao() {
		interromperLeitura();
	}
}
