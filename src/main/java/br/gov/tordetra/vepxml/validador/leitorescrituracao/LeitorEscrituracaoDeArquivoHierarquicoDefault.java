package br.gov.tordetra.vepxml.validador.leitorescrituracao;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Campo;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoLeitorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoVEP;
import br.gov.tordetra.vepxml.nucleo.leitorescrituracao.ILeitorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador.IObservadorLeitorEscrituracao;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class LeitorEscrituracaoDeArquivoHierarquicoDefault implements ILeitorEscrituracao {
	
	private static Pattern pattern = Pattern.compile("[|][|]");
	
	private List<IObservadorLeitorEscrituracao> listaObservadores;
	private BufferedReader leitorArquivo;
	private String nomeArquivo;
	private Registro registroAtual = null;
	private Registro registroAnterior = null;
	private DescritorEscrituracao descritorEscrituracao;
	private long tamanhoEscrituracao;
	private int quantidadeRegistros;
	private long numeroLinhaArquivo;
	private long offsetRegistro;
	private Long tamanhoSemAssinatura;

	/**
	 * Construtor Utilizando como escrituracao um arquivo hierarquico sem persistenciaEscrituracao
	 * @param caminhoArquivoEscrituracao
	 * @param descritorEscrituracao
	 * @throws ExcecaoLeitorEscrituracao
	 */
	public LeitorEscrituracaoDeArquivoHierarquicoDefault (String caminhoArquivoEscrituracao,
												  DescritorEscrituracao descritorEscrituracao) throws ExcecaoLeitorEscrituracao {

		try {

			this.nomeArquivo = caminhoArquivoEscrituracao;
			this.tamanhoEscrituracao = (new File(caminhoArquivoEscrituracao)).length();
			this.quantidadeRegistros = 0;

			this.leitorArquivo = new BufferedReader(new FileReader(new File(this.nomeArquivo)));

			numeroLinhaArquivo = 1;
			offsetRegistro = 0;

			this.descritorEscrituracao = descritorEscrituracao;

			listaObservadores = new ArrayList<IObservadorLeitorEscrituracao>();

		} catch (FileNotFoundException fnfe) {
			throw new ExcecaoLeitorEscrituracao("O arquivo '" + caminhoArquivoEscrituracao + "' não foi encontrado no File System.", fnfe);
		}
	}
	
	/**
	 * Adiciona um observador na lista de observadores.
	 *
	 * @param observador
	 */
	public void adicionarObservador(IObservadorLeitorEscrituracao observador) {
		listaObservadores.add(observador);
	}

	/**
	 * Fecha o arquivo identificado no caminho.
	 * 
	 * @throws ExcecaoLeitorEscrituracao
	 *             Excecao levantada ao ocorrer problemas de leitura de arquivo
	 */
	public void fechar() throws ExcecaoLeitorEscrituracao {
		try {
			leitorArquivo.close();
		} catch (IOException e) {
			throw new ExcecaoLeitorEscrituracao("Erro ao fechar o arquivo '" + this.nomeArquivo + "'", e);
		}
	}

	/**
	 * Devolve o caminho do arquivo que esta sendo lido no momento.
	 *
	 * @return String com o caminho do arquivo.
	 */
	public String getCaminhoArquivoDeEscrituracao() {
		return nomeArquivo;
	}

	/**
	 * Devolve o proximo registro que deve ser lido do arquivo. Se este for o
	 * final do arquivo retorna um registro cuja o metodo
	 * Registro.isRegistro() == false
	 * 
	 */
	public Registro getProximoRegistro() throws ExcecaoLeitorEscrituracao {
		
		registroAnterior = registroAtual;

		String linhaLida;
		try {
			linhaLida = this.leitorArquivo.readLine();
			
			long offsetAIncrementar = 0;
			if(linhaLida != null){
				//soma os caracteres do fim de linha
				offsetAIncrementar = linhaLida.length() + 2;
			}

			registroAtual = this.converteLinhaLidaEmRegistro(linhaLida);
			if (registroAtual.isRegistro()) {
				quantidadeRegistros++;
			}
			
			offsetRegistro += offsetAIncrementar;
			registroAtual.setNumeroLinhaArquivo(numeroLinhaArquivo);
			
			numeroLinhaArquivo++;

		} catch (IOException e) {
			throw new ExcecaoLeitorEscrituracao("Erro ao ler o arquivo '" + this.nomeArquivo + "'.");
		}

		return registroAtual;
	}

	/**
	 * Devolve o proximo registro do arquivo; os observadores sao invocados a parte.
	 */
	public Registro getProximoRegistroSemDispararObservadores() throws ExcecaoLeitorEscrituracao {
		return getProximoRegistro();
	}

	/**
	 * Tamanho do arquivo ate o fim da linha do registro 9999, quando algo (a assinatura) vem depois
	 * dela; 0 quando nada vem depois.
	 */
	public long getTamanhoDaEscrituracaoSemAssinatura() {
		if (tamanhoSemAssinatura == null) {
			tamanhoSemAssinatura = calcularTamanhoSemAssinatura();
		}
		return tamanhoSemAssinatura;
	}

	private long calcularTamanhoSemAssinatura() {
		try (BufferedReader leitor = new BufferedReader(new FileReader(this.nomeArquivo))) {
			long tamanho = 0;
			String linha;
			while ((linha = leitor.readLine()) != null) {
				tamanho += linha.length() + 2;
				if (linha.trim().startsWith("|9999|")) {
					return tamanho < this.tamanhoEscrituracao ? tamanho : 0;
				}
			}
			return 0;
		} catch (IOException e) {
			return 0;
		}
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
	 * Converte uma linha lida do arquivo de escrituracao em um Registro com os
	 * campos correspondentes conforme o tipo de registro identificado.
	 * 
	 * @return Registro se a linha nao possuir um registro valido do sistema e
	 *         com o inicio e fim da linha apropriados, entao poderá ser
	 *         retornado 2 tipos de registros: 1) Registro cujo registro.
	 *         isRegistro() == false. Se este foi o final do arquivo ou caso
	 *         contrario, o Registro retornado e o da linha lida. Alem disto eh
	 *         retornado o registro da linha lida cujo o metodo
	 *         Registro.isRegistroDoSistema() == false, indicando ao usuario que
	 *         o registro com o tipo identificado nao pertence ao sistema.
	 */
	private Registro converteLinhaLidaEmRegistro(String linhaLida) {

		if (linhaLida != null) {
			linhaLida = linhaLida.trim();
		}
		
		Registro registro = new Registro();
		registro.setOffset(offsetRegistro);
		registro.setLinhaLida(linhaLida);
		registro.setRegistroDoSistema(true);

		//se a linha for nula ou em branco
		if (linhaLida == null || linhaLida.length() == 0) {
			registro.setIsRegistro(false);
			
			return registro;
		}
		
		//Somente pega o tipo se a linha inicia/termina com o delimitador ('|')
		if (linhaLida.charAt(0) != '|' || linhaLida.charAt(linhaLida.length() - 1) != '|') {
			registro.setIsRegistro(false);
		}
		else {
			
			//gerando vetor de strings
			StringTokenizer tokensLinha = new StringTokenizer(linhaLida, "|");
			
			//retorna como nao sendo registro se o tokenizer nao possui tokens
			if (tokensLinha.countTokens() == 0) {
				
				registro.setIsRegistro(false);
				return registro;
			}

			//Primeiro token gerado pelo tokeniser
			String tipoRegistro = tokensLinha.nextToken();

			//criando metadadosRegistro
			MetadadosRegistro metadadosRegistro = descritorEscrituracao.getMetadadosRegistro(tipoRegistro);

			//Nao foi encontrado o registro nos metadados. Retorna o
			//registro nao sendo registro E nao pertencendo ao sistema
			if (metadadosRegistro == null){
				
				registro.setIsRegistro(false);
				registro.setRegistroDoSistema(false);
				return registro;
			}
			//Se foi encontrado o registro. Monta o registro no formato
			//do sistema
			
			registro.setMetadadosRegistro(metadadosRegistro);
			registro.setIsRegistro(true);
			registro.setRegistroDoSistema(true);
			
			//extraindo campos dessa linha lida
			List<Campo> campos = this.extrairCamposDeString(linhaLida, metadadosRegistro);
			registro.setCampos(campos);
		}

		return registro;
	}

	/**
	 * Devolve o registro que era o atual antes da ultima chamada ao metodo
	 * getProximoRegistro, ou null caso ainda nao exista.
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
	 * Devolve a quantidade de registros do arquivo de escrituracao.
	 * @return long
	 * 
	 */
	public long getQuantidadeDeRegistros() {
		return this.quantidadeRegistros;
	}

	/**
	 * Verifica e informa se este eh o final da escrituracao.
	 * 
	 * @return boolean
	 */
	public boolean isFimDaEscrituracao() throws ExcecaoLeitorEscrituracao {

		if (this.getProximoRegistroSemIncrementarCursor() == null) {
			return true;
		}

		return false;
	}

	/**
	 * Devolve o tamanho do arquivo de escrituracao em bytes.
	 * 
	 * @return
	 */
	public long getTamanhoDaEscrituracao() {
		return this.tamanhoEscrituracao;
	}

	/**
	 * Invoca todos os observadores que estiverem cadastrados no leitor passando como parâmetro um registro.
	 * 
	 * @param registro
	 * @throws ExcecaoVEP
	 */
	public void invocaObservadores(Registro registro) throws ExcecaoVEP {

		for (IObservadorLeitorEscrituracao obs : listaObservadores) {

			if (	(registro.isRegistro() || obs.executarComNaoRegistro())
					&& (registro.isRegistroValido() || obs.executarComRegistroInvalido())
					&& (registro.isRegistroIgualEsperado() || obs.executarComRegistroDiferenteEsperado())) {
				obs.setDescritorArquivo(descritorEscrituracao);
				obs.registroLido(registro);
			}
		}
	}

	/**
	 * Dada uma linha em string, extraí os elementos da linha devolvendo os
	 * campos em uma lista.
	 * 
	 * @param linha
	 * @param metadadosRegistro
	 * @return
	 */
	private List<Campo> extrairCamposDeString(String linha, MetadadosRegistro metadadosRegistro) {

		List<Campo> camposExtraidos = new ArrayList<Campo>();

		//Processa a linha lida para substituir os pipelines duplos
		//porque o tokenizer desconsidera strings vazias
		while (linha.indexOf("||") >= 0) {
			linha = pattern.matcher(linha).replaceAll("| |");
		}

		//Se o comeco e fim da linha nao possuir pipeline (|) lanca erro
		if (!linha.startsWith("|", 0) || !linha.endsWith("|") || linha.length() <= 1) {
			throw new RuntimeException("Ausência de pipeline no início ou no fim da linha.");
		}

		//Cria o parsing utilizando o StringTokenizer. O segundo parâmetro eh o delimitador.
		StringTokenizer tokens = new StringTokenizer(linha, "|");
		
		String arrayDeTokens [] = converterTokensParaArray(tokens);

		//Processa os tokens para gerar os campos
		for (int i = 0; i < arrayDeTokens.length; i++) {

			String valor = arrayDeTokens[i];
			if (valor.equals(" ")) {
				valor = "";
			}

			if (i < metadadosRegistro.getCampos().size()) {
				camposExtraidos.add(new Campo(metadadosRegistro.getCampos().get(i), valor));
			} else {
				// Se o tamanho do vetor de campos gerados eh maior que o
				// tamanho
				// de campos no metadados, cria um campo "dynamic". Assim,
				// conseguimos pegar uma linha cheia de erro!
				camposExtraidos.add(new Campo(valor));
			}
		}

		return camposExtraidos;
	}

	private static String[] converterTokensParaArray(StringTokenizer tokens) {
		
		String arrayTokens [] = new String[tokens.countTokens()];

		int i = 0;
		while(tokens.hasMoreTokens()) {
		   String token = tokens.nextToken();
		   arrayTokens[i] = token;
		   i++;
		}
		return arrayTokens;
	}

	@Override
	public Registro getProximoRegistroAPartirDeOffset(long offset, long numeroLinhaArquivo) throws ExcecaoLeitorEscrituracao {
		
		try {
			
			this.numeroLinhaArquivo = numeroLinhaArquivo;
			if (offset == 0) {
				this.leitorArquivo.close();
				this.leitorArquivo = new BufferedReader(new FileReader(new File(this.nomeArquivo)));
				offsetRegistro = 0;
			}
			
			this.leitorArquivo.skip(offset - offsetRegistro);
			offsetRegistro = offset;
			
			
		} catch (Exception e) {
			throw new ExcecaoLeitorEscrituracao("Erro ao buscar pelo offset" + offset + " da escrituracao do arquivo " + this.nomeArquivo);
		}
		return getProximoRegistro();
	}
}
