/*
 * Observer that runs content validators as records are read. For each record it fetches that
 * record's content validators from fabricaObjetos and picks the call by which interface the
 * instance implements. Every Inconsistencia returned goes to the injected IRegistrarInconsistencia
 * through the two registrar overloads. After that pass, the record id decides whether end-of-block
 * or end-of-file validators also run. Both kinds go through validarAoTerminar, which walks a
 * block's record tree depth-first.
 */
package br.gov.tordetra.vepxml.validador.observador.leitorarquivoescrituracao.validacao;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoValidador;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosBloco;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosValidador;
import br.gov.tordetra.vepxml.nucleo.entidade.Campo;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.excecao.ExcecaoValidacao;
import br.gov.tordetra.vepxml.validador.observador.leitorarquivoescrituracao.ObsLeitorEscrituracaoAbstrato;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.Resultado;
import br.gov.tordetra.vepxml.validador.resultado.registrar.IRegistrarInconsistencia;
import br.gov.tordetra.vepxml.validador.validadores.campo.IValidadorCampoConteudo;
import br.gov.tordetra.vepxml.validador.validadores.registro.IValidadorAoLerRegistro;
import br.gov.tordetra.vepxml.validador.validadores.registro.IValidadorAoLerRegistroETodosFilhos;
import br.gov.tordetra.vepxml.validador.validadores.registro.IValidadorAoLerTodosRegistrosDeUmTipo;
import br.gov.tordetra.vepxml.validador.validadores.registro.IValidadorAoTerminarLeituraDeTodosRegistros;
import br.gov.tordetra.vepxml.validador.validadores.registro.IValidadorAoTerminarLeituraDeUmBloco;

import java.util.List;

import com.google.inject.Inject;

/**
 * Executa os validadores de conteudo do leiaute na validacao no banco: os de registro e de campo a cada
 * registro lido, os de bloco ao ler o registro de encerramento do bloco (x990) e os demais ao ler o 9999.
 */
public class ObsValidacaoConteudo extends ObsLeitorEscrituracaoAbstrato {

	/**
	 * Filled by Guice, and it must be set before the first record arrives, since registrar calls
	 * it for every inconsistency.
	 */
	@Inject
	protected IRegistrarInconsistencia controleRegistroInconsistencia;

	@Override
	public void registroLido(Registro registro) throws ExcecaoValidacao {
		for (MetadadosValidador metadados : registro.getMetadadosRegistro().getMetadadosValidadores()) {
			// Entries of other validator types in the same list are skipped here.
			if (metadados.getTipoValidador() != EnumTipoValidador.VALIDADOR_CONTEUDO) {
				continue;
			}
			Object validador = fabricaObjetos.getInstancia(metadados);
			// The order of the instanceof checks matters: an instance that implements more than
			// one of these interfaces receives only the first matching call.
			if (validador instanceof IValidadorAoLerRegistro) {
				registrar(((IValidadorAoLerRegistro) validador).validarRegistro(registro));
			} else if (validador instanceof IValidadorAoLerRegistroETodosFilhos) {
				registrar(((IValidadorAoLerRegistroETodosFilhos) validador).validarRegistro(registro));
			} else if (validador instanceof IValidadorCampoConteudo) {
				// A field validator names its field in the "campo" parameter. If the record has no
				// such field, that validator is skipped without any inconsistency.
				Campo campo = registro.getCampo((String) metadados.getParametros().get("campo"));
				if (campo != null) {
					registrar(((IValidadorCampoConteudo) validador).validar(campo, registro));
				}
			}
		}
		String id = registro.getMetadadosRegistro().getId();
		for (MetadadosBloco bloco : descritor.getListaMetadadosBloco()) {
			if (id.equals(bloco.getId() + "990") || "9999".equals(id)) {
				validarAoTerminar(bloco.getMetadadosRegistros(), "9999".equals(id));
			}
		}
	}

	private void validarAoTerminar(List<MetadadosRegistro> registros, boolean todos) throws ExcecaoValidacao {
		for (MetadadosRegistro metadadosRegistro : registros) {
			for (MetadadosValidador metadados : metadadosRegistro.getMetadadosValidadores()) {
				if (metadados.getTipoValidador() != EnumTipoValidador.VALIDADOR_CONTEUDO) {
					continue;
				}
				Object validador = fabricaObjetos.getInstancia(metadados);
				if (!todos && validador instanceof IValidadorAoTerminarLeituraDeUmBloco) {
					registrar(((IValidadorAoTerminarLeituraDeUmBloco) validador).validarRegistro(metadadosRegistro));
				} else if (todos && validador instanceof IValidadorAoLerTodosRegistrosDeUmTipo) {
					registrar(((IValidadorAoLerTodosRegistrosDeUmTipo) validador).validarRegistro(metadadosRegistro));
				} else if (todos && validador instanceof IValidadorAoTerminarLeituraDeTodosRegistros) {
					registrar(((IValidadorAoTerminarLeituraDeTodosRegistros) validador).validarRegistro(metadadosRegistro));
				}
			}
			validarAoTerminar(metadadosRegistro.getMetadadosRegistros(), todos);
		}
	}

	/**
	 * Only an Inconsistencia is stored. Any other Resultado, including null, is dropped.
	 */
	private void registrar(Resultado resultado) throws ExcecaoValidacao {
		if (resultado instanceof Inconsistencia) {
			controleRegistroInconsistencia.adicionarInconsistencia((Inconsistencia) resultado);
		}
	}

	/**
	 * A null list means nothing to record; otherwise each element is stored in list order.
	 */
	private void registrar(List<Inconsistencia> inconsistencias) throws ExcecaoValidacao {
		if (inconsistencias != null) {
			for (Inconsistencia inconsistencia : inconsistencias) {
				controleRegistroInconsistencia.adicionarInconsistencia(inconsistencia);
			}
		}
	}

	@Override
	public void ativarObservador(boolean ativar) {
		this.ativar = ativar;
	}

	@Override
	public boolean isObservadorAtivo() {
		return ativar;
	}

	/**
	 * Not called for non-records or out-of-order records, but called for invalid ones, so content
	 * checks still run on records already flagged invalid.
	 */
	@Override
	public boolean executarComNaoRegistro() {
		return false;
	}

	@Override
	public boolean executarComRegistroDiferenteEsperado() {
		return false;
	}

	@Override
	public boolean executarComRegistroInvalido() {
		return true;
	}
}
