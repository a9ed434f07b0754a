package br.gov.tordetra.vepxml.validador.coordenador;

import br.gov.tordetra.comum.ioc.fabricaobjetos.configuracao.ConfiguracaoFabricaObjetos;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.leitorescrituracao.ILeitorEscrituracao;

public interface ICoordenadorValidacao {

    
    /**
     * Executa toda a validacao
     * 
     * @param descritorEscrituracao
     * @param leitorEscrituracao
     * @throws Exception 
     */
    public void executarValidacao(DescritorEscrituracao descritorEscrituracao, ILeitorEscrituracao leitorEscrituracao) throws Exception;

    
    /**
     * Inicializa os dados necessarios para a validacao.
     * 
     * Esse metodo deve ser chamado antes do "coordenador.executarValidacao()".
     * Ele ira carregar o leitor e o descritor da escrituracao a ser validada
     * 
     * @param descritorArquivo
     *            - descreve a escrituracao
     * @param leitorArquivo
     *            - responsavel pela leitura da escrituracao
     */
    public void inicializar(DescritorEscrituracao descritorArquivo, ILeitorEscrituracao leitorArquivo);


    /**
     * 
     * @return o progresso da validacao
     */
    public int getProgressoValidacao();

    /**
     *  interromper a validacao
     */
    public void interromperValidacao();

    /**
     * 
     * @return Retorna a configuracao da fabricaObjetos usada neste ciclo de
     *         validação
     */
    public ConfiguracaoFabricaObjetos getConfiguracaoFabricaObjetos();

}
