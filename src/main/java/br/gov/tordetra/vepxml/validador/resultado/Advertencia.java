/*
 * Marks a warning-type inconsistency, stored in the same INCONSISTENCIA table with no extra
 * fields.
 */
package br.gov.tordetra.vepxml.validador.resultado;

import br.gov.tordetra.bdembutido.querydinamica.annotations.Tabela;

@Tabela(nome="INCONSISTENCIA")
public class Advertencia extends Inconsistencia {
}
