package br.gov.tordetra.vepxml.validador.controles.impl;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosBloco;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.validador.controles.IControleHierarquia;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Controla a hierarquia dos registros esperados, percorrendo a lista de
 * blocos informada (ou todos os blocos da escrituracao, por default) e
 * descendo nos registros filhos por meio de uma pilha.
 */
public class ControleHierarquia implements IControleHierarquia {

	public class ElementoPilha {
		private List<MetadadosRegistro> metaDadosRegistrosEmpilhados;
		private int indiceNaOcasiaoDoEmpilhamento;

		public List<MetadadosRegistro> getMetaDadosRegistrosEmpilhados() {
			return metaDadosRegistrosEmpilhados;
		}

		public void setMetaDadosRegistrosEmpilhados(
				List<MetadadosRegistro> metaDadosRegistrosEmpilhados) {
			this.metaDadosRegistrosEmpilhados = metaDadosRegistrosEmpilhados;
		}

		public int getIndiceNaOcasiaoDoEmpilhamento() {
			return indiceNaOcasiaoDoEmpilhamento;
		}

		public void setIndiceNaOcasiaoDoEmpilhamento(
				int indiceNaOcasiaoDoEmpilhamento) {
			this.indiceNaOcasiaoDoEmpilhamento = indiceNaOcasiaoDoEmpilhamento;
		}

		public ElementoPilha(
				List<MetadadosRegistro> metadadosRegistrosEmpilhados,
				int indiceNaOcasiaoDoEmpilhamento) {
			super();
			this.metaDadosRegistrosEmpilhados = metadadosRegistrosEmpilhados;
			this.indiceNaOcasiaoDoEmpilhamento = indiceNaOcasiaoDoEmpilhamento;
		}

	}

	/**
	 * com a entrada empilhada sera possivel restaurar o metadado do registro de
	 * origem
	 */
	private Stack<ControleHierarquia.ElementoPilha> pilhaMetadadosRegistros;
	/**
	 * Garante que os registros serao apanhados de acordo com a ordem da
	 * hierarquia
	 */
	private int indiceCorrente = 0;
	/**
	 * Guarda os metadados dos registros do bloco corrente
	 */
	private List<MetadadosRegistro> metadadosRegistrosCorrente;
	/**
	 * Lista de metadados de blocos existentes na escrituracao
	 */
	private List<MetadadosBloco> metadadosBlocos;

	/** Guarda o ultimo metadados de registro esperado */
	private MetadadosRegistro metadadosRegistroEsperado;
	/**
	 * Representa o indice do bloco que sera lido.<br/>
	 * valor atual sera incrementado por 1.
	 */
	private int indiceBlocoCorrente = 0;

	private List<Integer> blocosAPercorrer;

	private DescritorEscrituracao descritorEscrituracao;

	/**
	 * Construtor.
	 * 
	 * @param descritor
	 */
	@Inject
	public ControleHierarquia(DescritorEscrituracao descritor) {
		this.descritorEscrituracao = descritor;
        metadadosBlocos = descritorEscrituracao.getListaMetadadosBloco();
        metadadosRegistrosCorrente = metadadosBlocos.get(indiceBlocoCorrente).getMetadadosRegistros();
		pilhaMetadadosRegistros = new Stack<ControleHierarquia.ElementoPilha>();
		indiceBlocoCorrente++;
		// Se o coordenador nao indicar blocos, levanta-se todos os blocos da
		// escrituracao como default.
		blocosAPercorrer = new ArrayList<Integer>();
		for (int indiceBlocoAtual = 0; indiceBlocoAtual < metadadosBlocos
				.size(); indiceBlocoAtual++) {
			blocosAPercorrer.add(indiceBlocoAtual);
		}

	}

	public void setBlocosPercorrer(List<Integer> blocosAPercorrer) {
		indiceBlocoCorrente = 0;
		indiceCorrente = 0;
		metadadosRegistroEsperado = null;
		
		this.metadadosBlocos = this.descritorEscrituracao.getListaMetadadosBloco();
        this.metadadosRegistrosCorrente = this.metadadosBlocos.get(indiceBlocoCorrente).getMetadadosRegistros();
        
		this.pilhaMetadadosRegistros = new Stack<ControleHierarquia.ElementoPilha>();
		// Se o coordenador nao indicar blocos, levanta-se todos os blocos da
		// escrituracao como default.
		if (blocosAPercorrer == null) {
			this.blocosAPercorrer = new ArrayList<Integer>();
			for (int indiceBlocoAtual = 0; indiceBlocoAtual < this.metadadosBlocos
					.size(); indiceBlocoAtual++) {
				this.blocosAPercorrer.add(indiceBlocoAtual);
			}
		} else {
			this.blocosAPercorrer = blocosAPercorrer;
	        this.metadadosRegistrosCorrente = this.metadadosBlocos.get(blocosAPercorrer.get(indiceBlocoCorrente)).getMetadadosRegistros();
		}
		indiceBlocoCorrente++;
	}

	/**
	 * Passos do metodo: <br/>
	 * 1. se acabaram os registros da lista corrente e a pilha nao esta vazia,
	 * retornar null.<br/>
	 * 2. se a pilha esta vazia e houver outros blocos, trocar bloco atual pelo
	 * seguinte.<br/>
	 * 3. caso nao... retornar null.<br/>
	 * 
	 * @return os metadados do proximo registro esperado, ou null se nao houver
	 */
	public MetadadosRegistro getMetadadosDoProximoRegistroEsperado() {
		// Verificar se acabaram os elementos do bloco corrente.
		if (this.metadadosRegistrosCorrente.size() <= this.indiceCorrente) {
			if (this.pilhaMetadadosRegistros.empty() == false) {
				/*
				 * Nesse caso a recursao ainda nao acabou e o coordenador esta
				 * tentando ir para um indice que nao existe na lista. **
				 */
				return null;
			} else {
				// ---------------------------------------------------------------
				// verificar se existem outros blocos, antes de retornar null.
				// --------------------------------------------------------------
				if (this.blocosAPercorrer.size() > this.indiceBlocoCorrente) {
					this.metadadosRegistrosCorrente = this.metadadosBlocos
							.get(this.blocosAPercorrer.get(indiceBlocoCorrente))
							.getMetadadosRegistros();
					indiceBlocoCorrente++;
					this.indiceCorrente = 0;
				} else {
					return null;
				}
			}
		}
		/*
		 * Apanhar o item desejado.
		 */
		this.metadadosRegistroEsperado = this.metadadosRegistrosCorrente
				.get(this.indiceCorrente);
		/*
		 * Setar o indice para o proximo
		 */
		this.indiceCorrente++;
		/*
		 * retornar o item encontrado na lista de indice = 'indiceCorrente'
		 */
		return this.metadadosRegistroEsperado;

	}

	@Override
	public MetadadosRegistro getMetadadosAtualRegistroEsperado() {

		return this.metadadosRegistroEsperado;
	}

	public void empilhaParaProximaRecursao() {
		pilhaMetadadosRegistros.push(new ElementoPilha(
				this.metadadosRegistrosCorrente, this.indiceCorrente));
		// setar a lista de entradas do registro em questao.
		this.metadadosRegistrosCorrente = this.metadadosRegistrosCorrente.get(
				this.indiceCorrente - 1).getMetadadosRegistros();
		this.indiceCorrente = 0;
	}

	public void desempilhaParaRecursaoAnterior() {
		if (pilhaMetadadosRegistros.empty()) {
			return;
		}
		/*
		 * Recuperar o elemento da pilha.
		 */
		ControleHierarquia.ElementoPilha elementoPilha = this.pilhaMetadadosRegistros
				.pop();
		/*
		 * Carregar o indiceCorrente, com o indiceMemorizado.
		 */
		this.indiceCorrente = elementoPilha
				.getIndiceNaOcasiaoDoEmpilhamento();
		/*
		 * Carregar novamente a lista de metadadosRegistros (a qual proximos
		 * registros serao apanhados.
		 */
		this.metadadosRegistrosCorrente = elementoPilha
				.getMetaDadosRegistrosEmpilhados();

		/*
		 * Repor o metadadosRegistroEsperado.
		 */
		this.metadadosRegistroEsperado = this.metadadosRegistrosCorrente
				.get(this.indiceCorrente - 1);
	}

	@Override
	public MetadadosRegistro getMetadadosUltimoRegistroLido() {
		return null;
	}

	public boolean isVazia() {
		return pilhaMetadadosRegistros.empty();
	}

	/**
	 * Retona o indice do ultimo bloco que foi iterado.
	 */
	public int getIndiceBlocoCorrente() {
		return indiceBlocoCorrente - 1;
	}

}
