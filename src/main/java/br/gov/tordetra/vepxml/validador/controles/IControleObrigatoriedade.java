/*
 * Declares one decision: given the read record, its occurrence count and the expected parent id,
 * it returns an Itera telling the caller whether to advance the XML or the file.
 */
package br.gov.tordetra.vepxml.validador.controles;

import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.coordenador.Itera;
import br.gov.tordetra.vepxml.validador.excecao.ExcecaoValidacao;

public interface IControleObrigatoriedade {
	public Itera executaValidacaoObrigatoriedade(Registro pRegistroLido,
			Long nroOcorrencia, Long pIdRegistroPaiEsperado) throws ExcecaoValidacao;
}
