/*
 * Command-line driver for the module. It loads the layout descriptor from args[1] and builds a
 * console progress reporter. It then dispatches on args[0] to one facade call per job, each with a
 * coordinator built from its own configuration resource. The importar, validar and validar-hash
 * jobs return inconsistencies grouped by type, which are printed after the job ends. validar-hash
 * and gerar print a SHA-1, taken from the session or from the generator's return value. relatorio
 * opens the persistence and shows the report in a Swing window; with an output path it also writes
 * a CSV and closes the window.
 */
package br.gov.tordetra.vepxml.validador.exemplo;

import br.gov.tordetra.comum.progresso.IMostrarProgresso;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.configurador.ConfiguradorDescritor;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.sessao.SessaoVep;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.configuracao.ConfiguracaoCamadaPersistencia;
import br.gov.tordetra.vepxml.persistencia.fachada.FachadaCamadaDePersistencia;
import br.gov.tordetra.vepxml.validador.coordenador.CoordenadorExtracaoDefault;
import br.gov.tordetra.vepxml.validador.coordenador.CoordenadorGeradorArquivoDefault;
import br.gov.tordetra.vepxml.validador.coordenador.CoordenadorImportacaoDefault;
import br.gov.tordetra.vepxml.validador.coordenador.CoordenadorValidacaoDefault;
import br.gov.tordetra.vepxml.validador.coordenador.configuracao.ConfiguracoesCoordenador;
import br.gov.tordetra.vepxml.validador.fachada.FachadaValidador;
import br.gov.tordetra.vepxml.validador.fachada.FachadaVepModuloValidador;
import br.gov.tordetra.vepxml.validador.observador.leitorarquivoescrituracao.ObsLeitorEscrituracaoAbstrato;
import br.gov.tordetra.vepxml.validador.leitorescrituracao.LeitorEscrituracaoDeArquivoHierarquicoDefault;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.controle.ControleGerarRelatorioResultado;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.swing.JRCsvSaveContributorRelatorioPendencias;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.swing.PainelVisualizarRelatorioResultadoValidacao;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Programa de exemplo: faz a parte do chamador do modulo e executa um job.
 * Uso: ExemploValidador job leiaute.xml arquivo persistencia [saida]
 * jobs: importar, validar, validar-hash, gerar (saida = arquivo gerado), extrair, relatorio (saida = CSV).
 */
public class ExemploValidador {

	/** Parte do chamador na extracao: recebe cada registro extraido e o mostra. */
	public static class ObsImprimirRegistro extends ObsLeitorEscrituracaoAbstrato {
		/**
		 * Prints the file line number and the raw line read, with " (invalido)" added when the
		 * record is marked invalid.
		 */
		public void registroLido(Registro registro) {
			System.out.println(registro.getNumeroLinhaArquivo() + " " + registro.getLinhaLida()
					+ (registro.isRegistroValido() ? "" : " (invalido)"));
		}

		public void ativarObservador(boolean ativar) {
			this.ativar = ativar;
		}

		public boolean isObservadorAtivo() {
			return ativar;
		}

		/**
		 * With these three answers the observer opts out of non-records and out-of-order records
		 * but keeps invalid ones, which is why registroLido tags them.
		 */
		public boolean executarComNaoRegistro() {
			return false;
		}

		public boolean executarComRegistroDiferenteEsperado() {
			return false;
		}

		public boolean executarComRegistroInvalido() {
			return true;
		}
	}

	/** Executa o job pedido; se ele falhar, mostra o erro e termina com status 1, pois a janela de progresso pode segurar a JVM. */
	public static void main(String[] args) {
		try {
			executar(args);
		} catch (Throwable erro) {
			// Catching Throwable also covers errors raised before any job starts, such as missing
			// arguments or a layout that fails to load.
			System.err.println("Erro: " + erro.getMessage() + (erro.getCause() == null ? "" : "\nCausa: " + erro.getCause()));
			System.exit(1);
		}
	}

	private static void executar(String[] args) throws Exception {
		// Arguments are read by position with no checks, so fewer than four makes this line throw,
		// and main reports it. args[2] must be given even for jobs that never use it: validar,
		// validar-hash, gerar and relatorio.
		String job = args[0];
		String arquivo = args[2];
		String persistencia = args[3];
		// Only gerar (the target file) and relatorio (the CSV path) read saida. For gerar, a
		// missing saida is passed on as null.
		String saida = args.length > 4 ? args[4] : null;
		DescritorEscrituracao descritor = new ConfiguradorDescritor(args[1]).getDescritor();
		ConfiguracaoCamadaPersistencia configuracao = new ConfiguracaoCamadaPersistencia();
		// The title goes on its own line, and each percentage overwrites the previous one through
		// the carriage return. isCancelado answers false, so no job can be cancelled from the
		// console.
		IMostrarProgresso progresso = new IMostrarProgresso() {
			public void setTituloAcao(String titulo) {
				System.out.println(titulo);
			}

			public void setProgresso(int percentual, Object objetoProcessado) {
				System.out.print("\r" + percentual + "% ");
			}

			public boolean isCancelado() {
				return false;
			}
		};
		Map<String, List<Inconsistencia>> inconsistencias = null;
		if ("importar".equals(job)) {
			inconsistencias = FachadaVepModuloValidador.importarArquivo(
					new LeitorEscrituracaoDeArquivoHierarquicoDefault(arquivo, descritor), descritor,
					new CoordenadorImportacaoDefault(new ConfiguracoesCoordenador("/coordenadores/importacao.xml")),
					persistencia, 1000, 1000, configuracao, progresso);
		} else if ("validar".equals(job)) {
			// Validation reads from the persistence named in args[3], not from the file. The new
			// SessaoVep created here is not kept afterwards.
			inconsistencias = FachadaVepModuloValidador.validarEscrituracaoNoBanco(persistencia, null, descritor,
					new CoordenadorValidacaoDefault(new ConfiguracoesCoordenador("/coordenadores/validacao.xml")),
					1000, 1000, configuracao, progresso, new SessaoVep(), Boolean.TRUE);
		} else if ("validar-hash".equals(job)) {
			// The session is kept in a variable because the hash is read from it under
			// HASH_SEGURANCA right after the call.
			SessaoVep sessao = new SessaoVep();
			inconsistencias = FachadaVepModuloValidador.validarEscrituracaoNoBancoComHash(persistencia, null, descritor,
					new CoordenadorValidacaoDefault(new ConfiguracoesCoordenador("/coordenadores/validacao.xml")),
					1000, 1000, configuracao, progresso, sessao, Boolean.TRUE);
			System.out.println("SHA-1: " + sessao.getObjetoNaSessao(FachadaVepModuloValidador.HASH_SEGURANCA));
		} else if ("gerar".equals(job)) {
			// The value returned by gerarArquivoParaEntrega is what gets printed as SHA-1. saida
			// is the path of the file produced.
			System.out.println("SHA-1: " + FachadaValidador.gerarArquivoParaEntrega(saida, persistencia, descritor,
					new CoordenadorGeradorArquivoDefault(new ConfiguracoesCoordenador("/coordenadores/geracao.xml")),
					configuracao, null));
		} else if ("extrair".equals(job)) {
			// extrair leaves inconsistencias null, so nothing is printed for it after the job.
			FachadaValidador.extrairEscrituracao(arquivo, descritor,
					new CoordenadorExtracaoDefault(new ConfiguracoesCoordenador("/coordenadores/extracao.xml")), progresso);
		} else if ("relatorio".equals(job)) {
			IPersistencia banco = FachadaCamadaDePersistencia.getSingleton().abrirPersistencia(persistencia, descritor, configuracao);
			PainelVisualizarRelatorioResultadoValidacao painel =
					FachadaVepModuloValidador.getRelatorioValidacao(banco, descritor, null, null);
			JFrame janela = new JFrame("Resultado da validação");
			janela.add(painel);
			janela.setSize(900, 600);
			janela.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			janela.setVisible(true);
			// With saida, the CSV is written from a new ControleGerarRelatorioResultado over the
			// same persistence, and the window is disposed. Without it, the window stays open, and
			// EXIT_ON_CLOSE ends the JVM when the user closes it.
			if (saida != null) {
				new JRCsvSaveContributorRelatorioPendencias(new ControleGerarRelatorioResultado(banco, descritor))
						.save(null, new File(saida));
				janela.dispose();
			}
		}
		// The leading println ends the progress line that the \r output left open. Each
		// inconsistency is printed with its type key, file line, record name, message id and field
		// id.
		if (inconsistencias != null) {
			System.out.println();
			for (Map.Entry<String, List<Inconsistencia>> tipo : inconsistencias.entrySet()) {
				for (Inconsistencia inconsistencia : tipo.getValue()) {
					System.out.println(tipo.getKey() + ": linha " + inconsistencia.getLinhaArquivo() + " " + inconsistencia.getNomeRegistro()
							+ " " + inconsistencia.getIdentificador() + " " + inconsistencia.getIdentificadorCampo());
				}
			}
		}
		// Every path exits with status 0 except relatorio without saida, whose window has to stay
		// up. An unknown job name matches no branch and also exits with 0.
		if (!"relatorio".equals(job) || saida != null) {
			System.exit(0);
		}
	}
}
