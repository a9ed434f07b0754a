/*
 * Validates an escrituração by walking its records recursively against the expected record
 * hierarchy, without storing records, and reports progress through session keys. run and
 * executarLeitura register the configured observers and start executarValidacao with parent id 0.
 * run also resets progress, sets the title text and, when the session holds LOGAR_VALIDACAO,
 * publishes a timing map and logs its entries afterwards. The loop follows the same Itera steps as
 * the import coordinator, but it passes the parent id to the obrigatoriedade check and counts
 * matched records for progress. getProgresso and getTitulo read their values back from the
 * session.
 */
package br.gov.tordetra.vepxml.validador.coordenador;

import br.gov.tordetra.comum.progresso.excecao.ExcecaoAcaoProgressiva;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.fabricaobjetos.ioc.FabricaObjetosVep;
import br.gov.tordetra.vepxml.validador.controles.IControleHierarquia;
import br.gov.tordetra.vepxml.nucleo.leitorescrituracao.ILeitorEscrituracao;
import br.gov.tordetra.vepxml.validador.coordenador.Itera;
import br.gov.tordetra.vepxml.validador.coordenador.configuracao.ConfiguracoesCoordenador;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosObservadorLeitorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador.IObservadorLeitorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.sessao.SessaoVep;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.logging.Logger;

public class CoordenadorValidacaoDefault extends CoordenadorLeituraParaValidacaoAbstrato {

	@Inject
	protected IControleHierarquia controleHierarquia;

	@Inject
	protected SessaoVep sessao;

	@Inject
	protected FabricaObjetosVep fabricaObjetos;

	/**
	 * Counts matched records across every recursion level; reset to 0 in run.
	 */
	private long qtdRegistrosLidos;

	public CoordenadorValidacaoDefault(final ConfiguracoesCoordenador configuracoesCoordenador) {
		super(configuracoesCoordenador);
	}

	@Override
	public int getProgressoLeitura() {
		return 0;
	}

	@Override
	public void interromperLeitura() {
	}

	@Override
	public void executarLeitura(final DescritorEscrituracao descritorArquivo,
			final ILeitorEscrituracao leitorPersistencia) throws Exception {

		for (final MetadadosObservadorLeitorEscrituracao metadadosObservador : this.configuracoes
				.getListaMetadadosObservadores()) {
			leitorPersistencia.adicionarObservador((IObservadorLeitorEscrituracao) this.fabricaObjetos
					.getInstancia(metadadosObservador.getClasseObservador()));
		}

		this.executarValidacao(leitorPersistencia, 0);
	}

	@Override
	public void run() {
		try {
			Logger logger = null;
			HashMap<String, Long> tempos = null;


			// Timing is enabled only by this session flag; otherwise tempos and logger stay null,
			// and the logging block below checks the same flag.
			if (this.sessao.getObjetoNaSessao("LOGAR_VALIDACAO") != null) {
				tempos = new HashMap<>();
				this.sessao.putObjetoNaSessao("MAP_TEMPO", tempos);
				logger = (Logger) this.sessao.getObjetoNaSessao(Logger.class);
			}

			// getTitulo reads this text back.
			this.sessao.putObjetoNaSessao("objetoProcessadoProgressoValidacao", "Validando registros separadamente...");

			// Resets the counter and publishes 0% before any record is read.
			this.atualizaProgressoSessao(this.qtdRegistrosLidos = 0);

			for (final MetadadosObservadorLeitorEscrituracao metadadosObservador : this.configuracoes
					.getListaMetadadosObservadores()) {
				this.leitorArquivo.adicionarObservador((IObservadorLeitorEscrituracao) this.fabricaObjetos
						.getInstancia(metadadosObservador.getClasseObservador()));
			}

			this.executarValidacao(this.leitorArquivo, 0);

			if (this.sessao.getObjetoNaSessao("LOGAR_VALIDACAO") != null) {

				// Logs each timing entry as its key, a tab and its value.
				for (int i = 0; i < tempos.size(); i++) {
					String key = (String) tempos.keySet().toArray()[i];
					Long val = (Long) tempos.values().toArray()[i];

					logger.info(key + "\t" + val);
				}

			}

		} catch (final Exception e) {
			// Failures are wrapped and registered, not thrown, so nothing escapes run.
			this.registrarExcecao(new ExcecaoAcaoProgressiva(e));
		}
	}

	/**
	 * Returns the record read past the end of this level, which the caller treats as its current
	 * record, or null when cancelled.
	 */
	protected Registro executarValidacao(final ILeitorEscrituracao leitorArquivo,
			final long idRegistroPaiEsperado) throws Exception {

		Itera itera = Itera.XML;

		Registro registro = leitorArquivo.getProximoRegistroSemDispararObservadores();
		MetadadosRegistro metadadosRegistroEsperado = null;

		long ocorrencia = 0;

		// For NENHUM or ARQUIVO the condition short-circuits, so the expected metadata from the
		// previous pass is kept.
		while ((itera == Itera.NENHUM) || (itera == Itera.ARQUIVO)
				|| ((metadadosRegistroEsperado = this.controleHierarquia
						.getMetadadosDoProximoRegistroEsperado()) != null)) {

			if (this._cancelado) {
				return null;
			}

			if (itera == Itera.ARQUIVO) {
				registro = leitorArquivo.getProximoRegistroSemDispararObservadores();
			} else
				if (itera == Itera.XML) {
					ocorrencia = 0;
				}

			// Unlike the import coordinator, the expected parent id is passed to the
			// obrigatoriedade check.
			itera = this.controleObrigatoriedade.executaValidacaoObrigatoriedade(registro, ocorrencia,
					idRegistroPaiEsperado);

			if (registro.isRegistro()
					&& registro.getMetadadosRegistro().getId().equals(metadadosRegistroEsperado.getId())) {
				ocorrencia++;
				this.sessao.putObjetoNaSessao("OcorrenciaDoRegistroParaSeuPai", new Long(ocorrencia));
			}

			leitorArquivo.invocaObservadores(registro);

			if (registro.isRegistro()
					&& registro.getMetadadosRegistro().getId().equals(metadadosRegistroEsperado.getId())) {

				// Only records that match the expected id advance the progress.
				this.atualizaProgressoSessao(++this.qtdRegistrosLidos);

				if (metadadosRegistroEsperado.getMetadadosRegistros().size() > 0) {

					this.controleHierarquia.empilhaParaProximaRecursao();

					// Children receive the id carried by the record as read; this class assigns no
					// ids.
					registro = this.executarValidacao(leitorArquivo, registro.getId());

					if (this._cancelado) {
						return null;
					}

					// NENHUM makes the next pass test the record returned by the recursion against
					// the same expected metadata.
					itera = Itera.NENHUM;

				}
			}
		}

		// Pops the level pushed before this call.
		this.controleHierarquia.desempilhaParaRecursaoAnterior();

		return registro;

	}

	@Override
	public void encerrar() {
		this._cancelado = true;
	}

	/**
	 * Written by encerrar and read in the loop; volatile makes the write visible across threads.
	 */
	private volatile boolean _cancelado;

	private int progresso;

	@Override
	public Object getObjetoProcessado() {
		return "Validando";
	}

	/**
	 * Reads progressoValidacao from the session; 0 when it is not set.
	 */
	@Override
	public int getProgresso() {
		final Integer progresso =
				(Integer) this.sessao.getObjetoNaSessao("progressoValidacao");

		return progresso == null ? 0 : progresso.intValue();
	}

	/**
	 * Progress uses a half scale that reaches 50 when every record is counted; for example, 300 of
	 * 1200 records gives 15000/1200 = 12 after integer division.
	 */
	private void atualizaProgressoSessao(final long qtdRegistrosLidos) {
		this.sessao.putObjetoNaSessao("progressoValidacao",
				(int) ((qtdRegistrosLidos * 50) / this.leitorArquivo.getQuantidadeDeRegistros()));
	}

	@Override
	public String getTitulo() {
		// Falls back to a default title when run has not yet set the session text.
		final String objetoProcessado =
				(String) this.sessao.getObjetoNaSessao("objetoProcessadoProgressoValidacao");

		return objetoProcessado == null ? "Validações de registros separadamente..."
				: objetoProcessado;
	}

	public FabricaObjetosVep getFabricaObjetos() {
		return this.fabricaObjetos;
	}
}
