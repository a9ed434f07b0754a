/*
 * Contract for a validator that receives a record type's MetadadosRegistro rather than a single
 * record, returning inconsistencies or throwing ExcecaoValidacao.
 */
package br.gov.tordetra.vepxml.validador.validadores.registro;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.validador.excecao.ExcecaoValidacao;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;

import java.util.List;

public interface IValidadorAoTerminarLeituraDeTodosRegistros extends IValidador{
		public List<Inconsistencia>  validarRegistro(MetadadosRegistro metadadosRegistro) throws ExcecaoValidacao;
}
