/*
 * Checks each notified record against its VALIDADOR_ESTRUTURA validators. Each validator comes
 * from fabricaObjetos and is either a field validator, applied to the one field named by its
 * "campo" parameter, or a whole-record validator that returns a list. Every inconsistency found
 * clears the record's valid flag and is handed to the injected collector. Its executarCom answers
 * are true for invalid records and false for non-records and for records other than the one
 * expected.
 */
package br.gov.tordetra.vepxml.validador.observador.leitorarquivoescrituracao.extracao;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoValidador;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosValidador;
import br.gov.tordetra.vepxml.nucleo.entidade.Campo;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.observador.leitorarquivoescrituracao.ObsLeitorEscrituracaoAbstrato;
import br.gov.tordetra.vepxml.validador.excecao.ExcecaoValidacao;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.Resultado;
import br.gov.tordetra.vepxml.validador.resultado.registrar.IRegistrarInconsistencia;
import br.gov.tordetra.vepxml.validador.validadores.campo.IValidadorCampoEstrutura;
import br.gov.tordetra.vepxml.validador.validadores.registro.IValidadorEstruturaDoRegistro;

import java.util.ArrayList;
import java.util.List;

import com.google.inject.Inject;

/**
 * Validar a estrutura de todos os registros a medida que forem lidos.
 */
public class ObsTratamentoRegistro extends ObsLeitorEscrituracaoAbstrato {

	/**
	 * Injected collector that receives each inconsistency, one call per inconsistency.
	 */
	@Inject
	protected IRegistrarInconsistencia controleRegistroInconsistencia;

	/* (non-Javadoc)
	 * @see br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador.ObsLeitorEscrituracaoAbstrato#registroLido(br.gov.tordetra.vepxml.nucleo.entidade.Registro)
	 */
	@Override
	public void registroLido(Registro registro) throws ExcecaoValidacao {

		// Itera sobre os validadores para encontrar os validadores
		// associados ao registro que é do tipo VALIDADOR_ESTRUTURA.
		registro.setRegistroValido(true);
		// The flag was reset to true just above, so a record is valid for this pass unless some
		// validator below reports an inconsistency.
		MetadadosRegistro metadadosRegistro = registro.getMetadadosRegistro();
		for (MetadadosValidador metadadosValidador: metadadosRegistro.getMetadadosValidadores() ) {
			// Validators of any other type are skipped here and left to other observers.
			if (metadadosValidador.getTipoValidador() == EnumTipoValidador.VALIDADOR_ESTRUTURA) {
				// The object must implement IValidadorCampoEstrutura or
				// IValidadorEstruturaDoRegistro; anything else fails the cast in the else branch
				// with ClassCastException.
				Object validador = fabricaObjetos.getInstancia(metadadosValidador);
				// Starts empty, so a passing field check or a missing field adds nothing.
				List<Inconsistencia> inconsistencias = new ArrayList<Inconsistencia>();
				if (validador instanceof IValidadorCampoEstrutura) {
					// validador de campo: o parametro "campo" do leiaute diz qual campo validar
					Campo campo = registro.getCampo((String) metadadosValidador.getParametros().get("campo"));
					// If the named field is absent from the record, the check is skipped rather
					// than failing. A null result, or a Resultado that is not an Inconsistencia,
					// counts as success.
					Resultado resultado = campo == null ? null : ((IValidadorCampoEstrutura) validador).validar(campo, registro);
					if (resultado instanceof Inconsistencia) {
						inconsistencias.add((Inconsistencia) resultado);
					}
				} else {
					// The whole-record validator's list replaces the empty one. The loop below
					// iterates it, so it must not be null.
					inconsistencias = ((IValidadorEstruturaDoRegistro) validador).validarRegistro(registro);
				}
				// A single inconsistency is enough to mark the whole record invalid, yet every
				// inconsistency is still registered, not only the first.
				for (Inconsistencia inconsistencia : inconsistencias) {
					registro.setRegistroValido(false);
					controleRegistroInconsistencia.adicionarInconsistencia(inconsistencia);
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador.ObsLeitorEscrituracaoAbstrato#ativarObservador(boolean)
	 */
	@Override
	public void ativarObservador(boolean ativar) {
		// Stores the choice in the inherited ativar field, which isObservadorAtivo reports back.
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
		// True, so malformed records still reach registroLido and have their structure errors
		// reported.
		return true;
	}
	
}
