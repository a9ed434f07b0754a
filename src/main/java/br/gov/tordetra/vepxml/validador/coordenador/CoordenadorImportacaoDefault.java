/*
 * Imports an escrituração by walking its records against the expected record hierarchy, checking
 * which records must be present, and writing valid records to temporary files that are flushed to
 * the database at the end. Both executarLeitura and run create the temporary files, register the
 * configured observers on the reader and start the recursive executarValidacao with parent id 0.
 * Their finally blocks flush and then remove the temporary files. Each recursion level of
 * executarValidacao is pushed and popped on controleHierarquia. setaProgresso stores the block
 * letter and percentage that getObjetoProcessado and getProgresso report, and encerrar sets
 * cancelado so the loop stops at its next check.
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
import br.gov.tordetra.vepxml.validador.controles.IControleInsercaoLote;
import br.gov.tordetra.vepxml.validador.controles.IControleOcorrencia;
import br.gov.tordetra.vepxml.validador.resultado.FabricaInconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.registrar.IRegistrarInconsistencia;

import com.google.inject.Inject;

public class CoordenadorImportacaoDefault extends CoordenadorLeituraParaValidacaoAbstrato {

	@Inject
	private IControleHierarquia controleHierarquia;

	@Inject
	protected IRegistrarInconsistencia controleRegistroInconsistencia;

	@Inject
	protected SessaoVep sessao;

	@Inject
	protected FabricaObjetosVep fabricaObjetos;

	@Inject
	protected IControleOcorrencia controleOcorrencia;

	@Inject
	protected IControleInsercaoLote controleInsercaoLote;

	/**
	 * Written by encerrar, possibly from another thread, and read inside the validation loop;
	 * volatile makes that write visible to the reading thread.
	 */
	protected volatile boolean cancelado;

	private int progresso;

	/**
	 * '?' means no record has been seen yet, which makes getObjetoProcessado return the starting
	 * message.
	 */
	private char blocoSendoImportado = '?';
	/**
	 * Set only in run; while it is zero, setaProgresso leaves progresso unchanged, so the
	 * executarLeitura path keeps progresso at 0.
	 */
	private long tamanhoEscrituracaoSemAssinatura;

	public CoordenadorImportacaoDefault(final ConfiguracoesCoordenador configuracoes) {
		super(configuracoes);
	}

	@Override
	public int getProgressoLeitura() {
		return 0;
	}

	@Override
	public void interromperLeitura() {

	}

	@Override
	public void executarLeitura(final DescritorEscrituracao descritorArquivo, final ILeitorEscrituracao leitorArquivo)
			throws Exception {

		try {

			this.controleInsercaoLote.criarArquivosTemporarios();

			// Observers are built through fabricaObjetos from the configured classes and added
			// before validation starts, so invocaObservadores reaches them for every record.
			for (final MetadadosObservadorLeitorEscrituracao metadadosObservador : this.configuracoes
					.getListaMetadadosObservadores()) {
				leitorArquivo.adicionarObservador(
						(IObservadorLeitorEscrituracao) this.fabricaObjetos.getInstancia(metadadosObservador.getClasseObservador()));
			}
			this.executarValidacao(leitorArquivo, 0);

		} finally {

			// Removal runs even if the flush throws, and the flush exception still propagates to
			// the caller.
			try {
				this.controleInsercaoLote.realizaFlushArquivosTemporariosParaBanco();
			} finally {
				this.controleInsercaoLote.removeArquivosTemporarios();
			}

		}
	}

	/**
	 * Returns the record read past the end of this level, which the caller must treat as its
	 * current record, or null when cancelled; idPai is stored on every matched record at this
	 * level.
	 */
	private Registro executarValidacao(final ILeitorEscrituracao leitorArquivo,
			final long idPai) throws Exception {

		Itera itera = Itera.XML;

		Registro registro = leitorArquivo.getProximoRegistroSemDispararObservadores();
		MetadadosRegistro metadadosRegistroEsperado = null;

		long ocorrencia = 0;

		// When itera is NENHUM or ARQUIVO, the condition short-circuits, so no new expected
		// metadata is fetched and metadadosRegistroEsperado keeps its previous value.
		while ((itera == Itera.NENHUM) || (itera == Itera.ARQUIVO)
				|| ((metadadosRegistroEsperado = this.controleHierarquia.getMetadadosDoProximoRegistroEsperado()) != null)) {

			if (this.cancelado) {
				return null;
			}

			final String idMetadadadosRegistroEsperado =
					metadadosRegistroEsperado != null ? metadadosRegistroEsperado.getId() : "";

			// ARQUIVO reads a new record, XML keeps the current record and restarts the occurrence
			// count, and NENHUM keeps both.
			if (itera == Itera.ARQUIVO) {
				registro = leitorArquivo.getProximoRegistroSemDispararObservadores();
			} else
				if (itera == Itera.XML) {
					ocorrencia = 0;
				}

			this.setaProgresso(registro);

			// Com assinatura presente, o que segue o registro 9999 sem ser registro não passa pela validação de obrigatoriedade
			if ("9999".equals(idMetadadadosRegistroEsperado) && !registro.isRegistro()
					&& (leitorArquivo.getTamanhoDaEscrituracaoSemAssinatura() != 0)) {

				itera = Itera.XML;

			} else {
				// The returned Itera chooses the next pass; this coordinator always passes 0L as
				// the parent id.
				itera = this.controleObrigatoriedade.executaValidacaoObrigatoriedade(registro, ocorrencia, 0L);
			}

			// The count is published in the session before the observers run, so they can read the
			// occurrence of this record.
			if (registro.isRegistro()
					&& registro.getMetadadosRegistro().getId().equals(idMetadadadosRegistroEsperado)) {
				ocorrencia++;
				this.sessao.putObjetoNaSessao("OcorrenciaDoRegistroParaSeuPai", ocorrencia);
			}

			leitorArquivo.invocaObservadores(registro);

			if (registro.isRegistro()
					&& registro.getMetadadosRegistro().getId().equals(idMetadadadosRegistroEsperado)) {


				// The id comes from controleOcorrencia for this record type and is assigned after
				// the observers run; it becomes idPai for the child level below.
				registro.setId(this.controleOcorrencia.getOcorrenciaRegistro(idMetadadadosRegistroEsperado));
				registro.setIdPai(idPai);

				// Records not flagged valid are not written but still drive the hierarchy and
				// recursion.
				if (registro.isRegistroValido()) {
					this.controleInsercaoLote.insereRegistroEmArquivoTemporario(registro);
				}

				// The recursion returns the first record its children did not consume. NENHUM then
				// tests that record again against the same expected metadata without reading
				// ahead.
				if ((metadadosRegistroEsperado != null) && (metadadosRegistroEsperado.getMetadadosRegistros().size() > 0)) {

					this.controleHierarquia.empilhaParaProximaRecursao();

					registro = this.executarValidacao(leitorArquivo, registro.getId());

					// The recursion returns null when cancelled; setaProgresso ignores null, and
					// the check below then exits.
					this.setaProgresso(registro);

					if (this.cancelado) {
						return null;
					}

					itera = Itera.NENHUM;

				}
			}
		}

		// Conteúdo restante após a hierarquia completa é reportado como inconsistência
		if ((metadadosRegistroEsperado == null) && this.controleHierarquia.isVazia() && (leitorArquivo.getTamanhoDaEscrituracaoSemAssinatura() == 0)) {

			// Every record left before the end of the escrituração becomes an inconsistency: the
			// hierarchy message for real records, the structure message for any other content.
			final long tamanho = leitorArquivo.getTamanhoDaEscrituracao();

			while (!leitorArquivo.isFimDaEscrituracao() && (registro.getOffset() < tamanho)) {

				final String idMsg =
						registro.isRegistro() ? "MSG_HIERARQUIA_ARQUIVO" : "MSG_ERRO_REGISTRO_ESTRUTURA_INVALIDA";

				final Inconsistencia erroHierarquia =
						FabricaInconsistencia.getSingleton().getErro(idMsg, registro, null, null);

				this.controleRegistroInconsistencia.adicionarInconsistencia(erroHierarquia);

				// Read without observers, so trailing content never reaches them.
				registro = leitorArquivo.getProximoRegistroSemDispararObservadores();
			}
		}

		// Pops the level pushed before this call.
		this.controleHierarquia.desempilhaParaRecursaoAnterior();

		return registro;


	}

	/**
	 * The block is the first character of the record id and the percentage is offset*100/size; for
	 * example, offset 2500 in a size of 10000 gives 25.
	 */
	public void setaProgresso(final Registro registro) {

		if ((registro != null) && registro.isRegistro()) {
			this.blocoSendoImportado = registro.getMetadadosRegistro().getId().charAt(0);
			if (this.tamanhoEscrituracaoSemAssinatura != 0) {
				this.progresso = (int) ((registro.getOffset() * 100) / this.tamanhoEscrituracaoSemAssinatura);
			}
		}

	}

	@Override
	public void encerrar() {
		this.cancelado = true;
	}

	@Override
	public Object getObjetoProcessado() {

		if (this.blocoSendoImportado != '?') {
			return "Importando o bloco " + this.blocoSendoImportado + "...";
		}

		return "Iniciando a importação...";

	}

	@Override
	public int getProgresso() {
		return this.progresso;
	}

	@Override
	public void run() {

		try {

			this.controleInsercaoLote.criarArquivosTemporarios();


			// The size without signature is used when nonzero, otherwise the full size; this value
			// is the base for the percentage.
			this.tamanhoEscrituracaoSemAssinatura = this.leitorArquivo.getTamanhoDaEscrituracaoSemAssinatura() != 0
					? this.leitorArquivo.getTamanhoDaEscrituracaoSemAssinatura() : this.leitorArquivo.getTamanhoDaEscrituracao();

			for (final MetadadosObservadorLeitorEscrituracao metadadosObservador : this.configuracoes
					.getListaMetadadosObservadores()) {
				this.leitorArquivo.adicionarObservador(
						(IObservadorLeitorEscrituracao) this.fabricaObjetos.getInstancia(metadadosObservador.getClasseObservador()));
			}

			this.executarValidacao(this.leitorArquivo, 0);

		} catch (final Exception e) {
			// Unlike executarLeitura, run does not throw: failures are wrapped and registered.
			this.registrarExcecao(new ExcecaoAcaoProgressiva(e));
		} finally {

			try {

				try {
					this.controleInsercaoLote.realizaFlushArquivosTemporariosParaBanco();
				} finally {
					this.controleInsercaoLote.removeArquivosTemporarios();
				}

			} catch (final Exception e) {
				// Flush or removal failures are registered as well; a failed flush still lets
				// removal run.
				this.registrarExcecao(new ExcecaoAcaoProgressiva(e));
			}

		}

	}

	public FabricaObjetosVep getFabricaObjetos() {
		return this.fabricaObjetos;
	}
}
