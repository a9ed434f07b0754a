// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.comum.mensagem;

public interface IProvedorMensagem {
	String getMensagem();
}
