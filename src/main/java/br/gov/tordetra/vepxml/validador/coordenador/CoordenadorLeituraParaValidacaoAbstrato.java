/*
 * Base class for the validation coordinators. It adds the injected obrigatoriedade control, which
 * their executarValidacao loops call for each record to get the next Itera step, and passes the
 * configuration on to CoordenadorLeituraAbstrato.
 */
package br.gov.tordetra.vepxml.validador.coordenador;

import br.gov.tordetra.vepxml.nucleo.leitorescrituracao.coordenador.CoordenadorLeituraAbstrato;
import br.gov.tordetra.vepxml.validador.coordenador.configuracao.ConfiguracoesCoordenador;
import br.gov.tordetra.vepxml.validador.controles.IControleObrigatoriedade;

import com.google.inject.Inject;

public abstract class CoordenadorLeituraParaValidacaoAbstrato extends CoordenadorLeituraAbstrato {

	@Inject
	protected IControleObrigatoriedade controleObrigatoriedade;

	public CoordenadorLeituraParaValidacaoAbstrato(
			final ConfiguracoesCoordenador configuracoesCoordenador) {
		super(configuracoesCoordenador);
	}

}
