package br.gov.tordetra.vepxml.validador.observador.leitorarquivoescrituracao.extracao;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoValidador;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosValidador;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.observador.leitorarquivoescrituracao.ObsLeitorEscrituracaoAbstrato;
import br.gov.tordetra.vepxml.validador.excecao.ExcecaoValidacao;
import br.gov.tordetra.vepxml.validador.validadores.registro.IValidadorEstruturaDoRegistro;

/**
 * Validar a estrutura de todos os registros a medida que forem lidos.
 */
public class ObsTratamentoRegistro extends ObsLeitorEscrituracaoAbstrato {

	/* (non-Javadoc)
	 * @see br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador.ObsLeitorEscrituracaoAbstrato#registroLido(br.gov.tordetra.vepxml.nucleo.entidade.Registro)
	 */
	@Override
	public void registroLido(Registro registro) throws ExcecaoValidacao {

		// Itera sobre os validadores para encontrar os validadores
		// associados ao registro que é do tipo VALIDADOR_ESTRUTURA.
		registro.setRegistroValido(true);
		MetadadosRegistro metadadosRegistro = registro.getMetadadosRegistro();
		for (MetadadosValidador metadadosValidador: metadadosRegistro.getMetadadosValidadores() ) {
			if (metadadosValidador.getTipoValidador() == EnumTipoValidador.VALIDADOR_ESTRUTURA) {
				IValidadorEstruturaDoRegistro validador = (IValidadorEstruturaDoRegistro) fabricaObjetos.getInstancia(metadadosValidador);				
				validador.validarRegistro(registro);
			}
		}
	}

	/* (non-Javadoc)
	 * @see br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador.ObsLeitorEscrituracaoAbstrato#ativarObservador(boolean)
	 */
	@Override
	public void ativarObservador(boolean ativar) {
		this.ativar = ativar;
	}

	/* (non-Javadoc)
	 * @see br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador.ObsLeitorEscrituracaoAbstrato#isObservadorAtivo()
	 */
	@Override
	public boolean isObservadorAtivo() {
		return ativar;
	}

	/* (non-Javadoc)
	 * @see br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador.ObsLeitorEscrituracaoAbstrato#executarComNaoRegistro()
	 */
	@Override
	public boolean executarComNaoRegistro() {
		return false;
	}

	/* (non-Javadoc)
	 * @see br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador.ObsLeitorEscrituracaoAbstrato#executarComRegistroDiferenteEsperado()
	 */
	@Override
	public boolean executarComRegistroDiferenteEsperado() {
		return false;
	}

	/* (non-Javadoc)
	 * @see br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador.ObsLeitorEscrituracaoAbstrato#executarComRegistroInvalido()
	 */
	@Override
	public boolean executarComRegistroInvalido() {
		return true;
	}
	
}
