package br.gov.tordetra.vepxml.validador.observador.leitorarquivoescrituracao.gerararquivo;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.controles.IControleHierarquia;
import br.gov.tordetra.vepxml.validador.controles.IControleOcorrencia;
import br.gov.tordetra.vepxml.validador.excecao.ExcecaoValidacao;
import br.gov.tordetra.vepxml.validador.observador.leitorarquivoescrituracao.ObsLeitorEscrituracaoAbstrato;

import com.google.inject.Inject;

import java.io.IOException;
import java.security.DigestOutputStream;

/**
 * Gera a totalização do bloco 9 do arquivo de escrituração.
 *  
 *
 */
public class ObsGerarBlocoNove extends ObsLeitorEscrituracaoAbstrato  {
	
	/**
	 * Determina a lista de hierarquia de registros a serem validados. 
	 */
	@Inject
	protected IControleHierarquia controleHierarquia;

	/**
	 * Contador das linhas do bloco 9.
	 */
	private Long ocorrenciaBloco9;
	
	/**
	 * Controle de ocorrência dos registros lidos do arquivo. 
	 */
	@Inject
	private IControleOcorrencia controleOcorrencia;
	
	/**
	 * Stream que gera o arquivo em formato texto.
	 */
	private DigestOutputStream escritorArquivo;
	
	/**
	 * Executa a geração da totalização quando chega no fim do arquivo de entrada.
	 * @param registro Objeto Registro contendo o último registro do arquivo de entrada
	 * @throws ExcecaoValidacao Se ocorrer erro durante a escrita de linha no arquivo
	 */
	@Override
	public void registroLido(Registro registro) throws ExcecaoValidacao {
		// Só o fim da entrada (linha nula) gera o bloco 9; linhas que não são registro são ignoradas
		if (registro.isRegistro() || registro.getLinhaLida() != null) {
			return;
		}
		
		ativarObservador(false);
		escritorArquivo = (DigestOutputStream) sessao.getObjetoNaSessao("pwArquivoASerGerado");

		try {
			// Ocorrencia 3 devido ao 9001, 9990, 9999
			escritorArquivo.write("|9001|0|\r\n".getBytes());
			ocorrenciaBloco9 = 3L; 
			geraRegistros9900();
			escritorArquivo.write("|9900|9001|1|\r\n".getBytes());
			escritorArquivo.write(("|9900|9900|" + (ocorrenciaBloco9 - 3)	+ "|\r\n").getBytes());
			escritorArquivo.write("|9900|9990|1|\r\n".getBytes());
			escritorArquivo.write("|9900|9999|1|\r\n".getBytes());
			escritorArquivo.write(("|9990|" + ocorrenciaBloco9	+ "|\r\n").getBytes());
			Long ocorrenciaArquivo = controleOcorrencia
					.getOcorrenciaTotalArquivo();
			escritorArquivo.write(("|9999|" + (ocorrenciaArquivo + ocorrenciaBloco9) + "|\r\n").getBytes());
		} catch (IOException e) {
			throw new ExcecaoValidacao(
					"Erro durante escrita de linha no arquivo", e);
		} 
	}
	
	/**
	 * Método recursivo que monta o bloco 9.
	 * @throws ExcecaoValidacao Se ocorrer erro durante a geração da linha no arquivo.
	 * @throws IOException Se ocorrer erro na escrita do arquivo.
	 */
	private void geraRegistros9900() throws ExcecaoValidacao, IOException {
		MetadadosRegistro metadadosRegistro;
		while ((metadadosRegistro = controleHierarquia.getMetadadosDoProximoRegistroEsperado()) != null)   {
			String id = metadadosRegistro.getId();
			ocorrenciaBloco9++;
			if (!id.equals("9001") && !id.equals("9900")
					&& !id.equals("9990") && !id.equals("9999")) {
				Long ocorrenciaRegistro = controleOcorrencia
						.getOcorrenciaRegistro(metadadosRegistro.getId());
				
				escritorArquivo
						.write((("|9900|" + metadadosRegistro.getId()) + "|" + ocorrenciaRegistro + "|\r\n")
								.getBytes());
	
			}
			if (metadadosRegistro.getMetadadosRegistros().size() > 0) {
				controleHierarquia.empilhaParaProximaRecursao();
				geraRegistros9900();
			}

		}
        controleHierarquia.desempilhaParaRecursaoAnterior();
	}
	


	/**
	 * {@inheritDoc}
	 */
	public void ativarObservador(boolean ativar) {
		this.ativar = ativar;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isObservadorAtivo() {
		return this.ativar;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDescritorArquivo(DescritorEscrituracao descritor) {
		this.descritor = descritor;
	}

    /**
     * {@inheritDoc}
     */
    public boolean executarComNaoRegistro() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public boolean executarComRegistroDiferenteEsperado() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public boolean executarComRegistroInvalido() {
        return true;
    }	
}
