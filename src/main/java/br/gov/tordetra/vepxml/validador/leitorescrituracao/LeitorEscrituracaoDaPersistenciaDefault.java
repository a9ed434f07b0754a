package br.gov.tordetra.vepxml.validador.leitorescrituracao;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosBloco;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoLeitorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoRegistroCorrompido;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoVEP;
import br.gov.tordetra.vepxml.nucleo.leitorescrituracao.ILeitorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador.IObservadorLeitorEscrituracao;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.dao.InterfaceDAO;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorRegistro;
import br.gov.tordetra.vepxml.persistenciabd.entidade.MetaInf;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Pattern;

public class LeitorEscrituracaoDaPersistenciaDefault implements ILeitorEscrituracao {

	private static Pattern pattern = Pattern.compile("[|][|]");
	
	private List<IObservadorLeitorEscrituracao> listaObservadores;
	private Registro registroAtual = null;
	private Registro registroAnterior = null;
	private DescritorEscrituracao descritorEscrituracao;
	private IPersistencia persistenciaEscrituracao;
	private List<MetadadosBloco> metadadosBlocos;
	private Stack<ElementoPilha> pilhaMetadadosRegistros;
	private List<MetadadosRegistro> metadadosRegistrosCorrente;
	
	private int indiceMetadadosBlocoCorrente = 0;
	private int indiceMetadadosRegistroCorrente = 0;
	private IIteradorRegistro iteradorRegistro;
	private long idPai = 0;
	private long qtdRegistrosEscrituracao = 0;
	
	public LeitorEscrituracaoDaPersistenciaDefault(IPersistencia persistenciaEscrituracao, DescritorEscrituracao descritorEscrituracao) throws ExcecaoLeitorEscrituracao {

		this.persistenciaEscrituracao = persistenciaEscrituracao;
		this.descritorEscrituracao = descritorEscrituracao;

		listaObservadores = new ArrayList<IObservadorLeitorEscrituracao>();
		
		metadadosBlocos = descritorEscrituracao.getListaMetadadosBloco();
		metadadosRegistrosCorrente = metadadosBlocos.get(indiceMetadadosBlocoCorrente).getMetadadosRegistros();

		//nos metadados de registros existe uma arvore onde cada no possui seus sub-registros, entao
		//podera ser utilizada uma pilha onde sera salva o local para continuar a iteracao das arvores
		pilhaMetadadosRegistros = new Stack<ElementoPilha>();
		
		indiceMetadadosBlocoCorrente++;
		
		//ao iniciar ja calcula a soma dos registros a serem processados de todas as tabelas
		try {
			InterfaceDAO<MetaInf> metaInfDao = persistenciaEscrituracao.getDao(MetaInf.class);
			List<MetaInf> listaMetaInf = metaInfDao.selecionarTodos();
			for (MetaInf metaInf : listaMetaInf) {
				qtdRegistrosEscrituracao += metaInf.getTamanhoTabela();
			}
		} catch (Exception e) {
			throw new ExcecaoLeitorEscrituracao(e);
		}
	}
	
	/**
	 * Ativa o observador e o adiciona na lista de observadores.
	 *
	 * @param observador
	 */
	public void adicionarObservador(IObservadorLeitorEscrituracao observador) {
		observador.ativarObservador(true);
		listaObservadores.add(observador);
	}

	/**
	 * Fecha o iterador corrente, os iteradores empilhados e a persistencia.
	 *
	 * @throws ExcecaoLeitorEscrituracao
	 *             Excecao levantada ao ocorrer problemas ao fechar a persistencia
	 */
	public void fechar() throws ExcecaoLeitorEscrituracao {
		try {
			if (iteradorRegistro != null) {
				iteradorRegistro.fechar();
			}
			while (!pilhaMetadadosRegistros.empty()) {
				IIteradorRegistro iteradorRegistro = pilhaMetadadosRegistros.pop().getIteradorRegistro();
				iteradorRegistro.fechar();
			}
			persistenciaEscrituracao.fecharPersistencia();
		} catch (Exception e) {
			throw new ExcecaoLeitorEscrituracao("Erro ao fechar a persistencia", e);
		}
	}

	/**
	 * Este leitor nao le de arquivo, portanto devolve sempre null.
	 *
	 * @return null
	 */
	public String getCaminhoArquivoDeEscrituracao() {
		return null;
	}

	/**
	 * Devolve o proximo registro que deve ser lido do arquivo. Se este for o
	 * final do arquivo retorna um registro cuja o metodo
	 * Registro.isRegistro() == false
	 * Obs.: A implementacao deste metodo deve garantir que o cursor
	 * da leitura apontara para o proximo registro mesmo que nao seja possivel identificar
	 * o mesmo no momento que algum erro for encontrado. 
	 * @return
	 * @throws ExcecaoLeitorEscrituracao
	 * @throws ExcecaoRegistroCorrompido  
	 */
	public Registro getProximoRegistro() throws ExcecaoLeitorEscrituracao, ExcecaoRegistroCorrompido {
		
		try {
			
			while (iteradorRegistro == null || !iteradorRegistro.hasNext()) {
				
				//Se os registros-filhos do registro pai ja foram processados
				if(metadadosRegistrosCorrente.size() <= indiceMetadadosRegistroCorrente){ 

					//Se ainda houver registros na pilha, retorna ao ultimo nivel
					//e continua a partir dele
					if (!pilhaMetadadosRegistros.empty()) {
						retornarParaLeituraDoPai();
						continue;
					}
					
					//Se nao houver mais blocos na lista de blocos do descritorEscrituracao 
					//significa que o fim da escrituracao para o leitor e o fim do arquivo para o usuario
					if(metadadosBlocos.size() <= indiceMetadadosBlocoCorrente){
						Registro registro = new Registro();
						registro.setLinhaLida(null);
						registro.setIsRegistro(false);
			
						return registro;
					}
	
					metadadosRegistrosCorrente = metadadosBlocos.get(indiceMetadadosBlocoCorrente).getMetadadosRegistros();
					indiceMetadadosBlocoCorrente++;
					indiceMetadadosRegistroCorrente = 0;
				}
				
				iteradorRegistro = persistenciaEscrituracao.getRegistroDAO().selecionarRegistrosFilhos(metadadosRegistrosCorrente.get(indiceMetadadosRegistroCorrente), 
																									   idPai, new ArrayList<>() );
				indiceMetadadosRegistroCorrente++;
			}

			registroAtual = iteradorRegistro.proximo();
			
			//Verifica se existem metadados-registros filhos ao metadado-registro atual
			if (registroAtual.getMetadadosRegistro().getMetadadosRegistros().size() > 0) {
				prepararLeituraDosRegistrosFilhos();
			}
			registroAtual.setIsRegistro(true);
			
			return registroAtual;
		
		} catch (ExcecaoRegistroCorrompido e) {
			throw e;
		} catch (Exception e) {
			throw new ExcecaoLeitorEscrituracao("Erro durante a leitura da escrituração do banco", e);
		}
		
	}
	
	private void prepararLeituraDosRegistrosFilhos() {
		ElementoPilha elementoPilha = new ElementoPilha(metadadosRegistrosCorrente, indiceMetadadosRegistroCorrente, iteradorRegistro, idPai);
		pilhaMetadadosRegistros.push(elementoPilha);
		
		iteradorRegistro = null;
		
		this.idPai = registroAtual.getId();
		
		this.metadadosRegistrosCorrente = registroAtual.getMetadadosRegistro().getMetadadosRegistros();
		this.indiceMetadadosRegistroCorrente = 0;
	}

	private void retornarParaLeituraDoPai() {
		
		if (pilhaMetadadosRegistros.empty()){
			return;
		}

		ElementoPilha elementoPilha = pilhaMetadadosRegistros.pop();
		
		indiceMetadadosRegistroCorrente = elementoPilha.geIndiceMetadadoRegistroNaOcasiaoDoEmpilhamento();
		metadadosRegistrosCorrente = elementoPilha.getMetaDadosRegistrosEmpilhados();
		idPai = elementoPilha.getIdPai();
		iteradorRegistro = elementoPilha.getIteradorRegistro();
	}
	
	/**
	 * Devolve o proximo registro da persistencia; os observadores sao invocados a parte.
	 */
	public Registro getProximoRegistroSemDispararObservadores() throws ExcecaoLeitorEscrituracao, ExcecaoRegistroCorrompido {
		return getProximoRegistro();
	}

	/**
	 * Uma escrituracao lida da persistencia nao traz assinatura.
	 */
	public long getTamanhoDaEscrituracaoSemAssinatura() {
		return 0;
	}

	/**
	 * Nao suportado por este leitor; devolve sempre null.
	 *
	 * @return null
	 * @throws ExcecaoLeitorEscrituracao
	 */
	public Registro getProximoRegistroSemIncrementarCursor() throws ExcecaoLeitorEscrituracao {
		return null;
	}

	/**
	 * Devolve o registro anterior. Este leitor nao o atualiza, portanto
	 * devolve null.
	 *
	 * @return Registro
	 */
	public Registro getRegistroAnterior() {
		return registroAnterior;
	}

	/**
	 * Remove o observador passado por parâmetro da lista de observadores.
	 *
	 * @param observador
	 */
	public void removerObservador(IObservadorLeitorEscrituracao observador) {
		listaObservadores.remove(observador);
	}

	/**
	 * Ignorado por este leitor.
	 *
	 * @param ativos
	 */
	public void setObservadoresAtivos(boolean ativos) {
		//ignorando...não faz sentido
	}

	/**
	 * Devolve a soma dos tamanhos das tabelas calculada na construcao do leitor.
	 * @return long
	 */
	public long getQuantidadeDeRegistros() {
		return this.qtdRegistrosEscrituracao;
	}

	/**
	 * Verifica e informa se este e o final da escrituracao.
	 *
	 * @return boolean
	 */
	public boolean isFimDaEscrituracao() throws ExcecaoLeitorEscrituracao {

		if (getProximoRegistroSemIncrementarCursor() == null) {
			return true;
		}

		return false;
	}

	/**
	 * Este leitor nao le de arquivo, portanto devolve sempre 0.
	 *
	 * @return
	 */
	public long getTamanhoDaEscrituracao() {
		return 0; //não faz sentido esta implementação
	}

	/**
	 * Invoca todos os observadores que estiverem cadastrados no leitor passando como parâmetro um registro.
	 *
	 * @param registro
	 * @throws ExcecaoVEP
	 */
	public void invocaObservadores(Registro registro) throws ExcecaoVEP {

		for (IObservadorLeitorEscrituracao obs : listaObservadores) {

			if (	obs.isObservadorAtivo()
					&& (registro.isRegistro() || obs.executarComNaoRegistro())
					&& (registro.isRegistroValido() || obs.executarComRegistroInvalido())
					&& (registro.isRegistroIgualEsperado() || obs.executarComRegistroDiferenteEsperado())) {
				obs.setDescritorArquivo(descritorEscrituracao);
				obs.registroLido(registro);
			}
		}
	}
	
	public class ElementoPilha{

		private List<MetadadosRegistro> metaDadosRegistrosEmpilhados;
		private int indiceMetadadoRegistroNaOcasiaoDoEmpilhamento;
		private long idPai;
		private IIteradorRegistro iteradorRegistro;
		
		public IIteradorRegistro getIteradorRegistro() {
			return iteradorRegistro;
		}
		public void setIteradorRegistro(IIteradorRegistro iteradorRegistro) {
			this.iteradorRegistro = iteradorRegistro;
		}
		public long getIdPai() {
			return idPai;
		}
		public void setRegistro(long idRegistro) {
			this.idPai = idRegistro;
		}
		public List<MetadadosRegistro> getMetaDadosRegistrosEmpilhados() {
			return metaDadosRegistrosEmpilhados;
		}
		public void setMetaDadosRegistrosEmpilhados(List<MetadadosRegistro> metaDadosRegistrosEmpilhados) {
			this.metaDadosRegistrosEmpilhados = metaDadosRegistrosEmpilhados;
		}
		public int geIndiceMetadadoRegistroNaOcasiaoDoEmpilhamento() {
			return indiceMetadadoRegistroNaOcasiaoDoEmpilhamento;
		}
		public void setIndiceMetadadoRegistroNaOcasiaoDoEmpilhamento(int indiceMetadadoRegistroNaOcasiaoDoEmpilhamento) {
			this.indiceMetadadoRegistroNaOcasiaoDoEmpilhamento = indiceMetadadoRegistroNaOcasiaoDoEmpilhamento;
		}
		public ElementoPilha(List<MetadadosRegistro> metadadosRegistrosEmpilhados, int indiceNaOcasiaoDoEmpilhamento, IIteradorRegistro iteradorRegistro, long idPai){
			this.metaDadosRegistrosEmpilhados = metadadosRegistrosEmpilhados;
			this.indiceMetadadoRegistroNaOcasiaoDoEmpilhamento = indiceNaOcasiaoDoEmpilhamento;
			this.iteradorRegistro = iteradorRegistro;
			this.idPai = idPai;
		}
	}

	@Override
	public Registro getProximoRegistroAPartirDeOffset(long offset,long numeroLinhaArquivo) throws ExcecaoLeitorEscrituracao {
		throw new ExcecaoLeitorEscrituracao("Não faz sentido usar este método a partir da classe " + LeitorEscrituracaoDaPersistenciaDefault.class.getCanonicalName());
	}
}
