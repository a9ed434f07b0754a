package br.gov.tordetra.vepxml.validador.controles;

import br.gov.tordetra.vepxml.nucleo.entidade.Registro;

/**
 * Interface para uma classe que altere a obrigatoriedade depois de ler um registro. 
 */
public interface IModificadorObrigatoriedade {
	/**
	 * Neste metodo o objeto deve armazenar metadados de como ira alterar a obrigatoriedade. 
	 * @param registro
	 */
	public void registroLido(Registro registro);
}
