// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.assinatura.entidade;

/** Result of checking one signature of a file. There is no signature service here: never valid. */
public class ValidacaoAssinatura {
	public boolean isAssinaturaValida() {
		return false;
	}
}
