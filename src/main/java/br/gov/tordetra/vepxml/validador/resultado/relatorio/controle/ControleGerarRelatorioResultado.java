/*
 * Builds JasperReports result reports for a validation run from the inconsistencies stored in the
 * database. Each public report method first gets shared parameters from getParametrosRelatorio,
 * which registers the compiled subreports, a file virtualizer and, if set, the header subreport.
 * It then adds title and help texts and one data source per section, and criarRelatorio wraps
 * everything with the main layout and footer. The variants differ only in which sections get data
 * sources and which title is used. The header and footer must be set before a report is requested
 * to take effect, and subclasses can override getParametrosRelatorio to swap subreport layouts.
 */
package br.gov.tordetra.vepxml.validador.resultado.relatorio.controle;

import br.gov.tordetra.comum.relatorio.IRelatorio;
import br.gov.tordetra.comum.relatorio.Relatorio;
import br.gov.tordetra.comum.relatorio.parametros.ParametrosRelatorio;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.mensagem.IProvedorMensagensVep;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.dao.IInconsistenciaDAO;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.validador.resultado.EnumResultadoValidacao;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.datasource.DataSourceResultadoAdvertencias;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.datasource.DataSourceResultadoErros;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.datasource.DataSourceResultadoInconsistenciasExportacaoCSV;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.datasource.DataSourceResultadoPrincipal;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.datasource.DataSourceResultadoResumoAdvertencias;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.datasource.DataSourceResultadoResumoErros;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.jrxml.EnumRelatoriosResultado;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.fill.JRFileVirtualizer;

public class ControleGerarRelatorioResultado implements
		IControleGerarRelatorioResultado {

	/**
	 * Obtained once in the constructor and shared by every data source this class creates.
	 */
	protected IInconsistenciaDAO<Inconsistencia> daoInconsistencia;

	protected IProvedorMensagensVep provedorMensagens;

	private static final String NOME_PARAMETRO_TITULO = "_TITULO";
	private static final String NOME_PARAMETRO_RESULTADO = "_RESULTADO";

	/**
	 * Optional header subreport and its data source; both are null until setCabecalhoRelatorio is
	 * called, and the header is then left out.
	 */
	protected JasperReport relatorioCabecalho;

	/**
	 * Footer text passed as _RODAPE; null becomes an empty string.
	 */
	protected String textoRodape;

	protected JRDataSource dataSourceCabecalho;

	protected IPersistencia persistencia;

	protected DescritorEscrituracao descritor;

	@Inject
	public ControleGerarRelatorioResultado(IPersistencia persistencia, DescritorEscrituracao descritor) {
		this.persistencia = persistencia;
		this.descritor = descritor;
		this.daoInconsistencia = persistencia.getInconsistenciaDAO(Inconsistencia.class);
		this.provedorMensagens = descritor.getConfigurador().getProvedorDeMensagens();
	}

	public void setCabecalhoRelatorio(JasperReport cabecalhoRelatorio,
			JRDataSource cabecalhoDataSource) {
		this.relatorioCabecalho = cabecalhoRelatorio;
		this.dataSourceCabecalho = cabecalhoDataSource;
	}

	/**
	 * Adds the footer, then pairs the main layout with a new main data source; this data source is
	 * separate from the one each caller stores under the main data source id.
	 */
	protected IRelatorio criarRelatorio(ParametrosRelatorio parametros) {
		parametros.adicionarParametro("_RODAPE",
				textoRodape == null ? "" : textoRodape);
		final DataSourceResultadoPrincipal dsPrincipal = new DataSourceResultadoPrincipal(daoInconsistencia, provedorMensagens);

		final JasperReport desenhoRelatorio = EnumRelatoriosResultado.RELATORIO_RESULTADO.getRelatorio();
		return new Relatorio(dsPrincipal, desenhoRelatorio, parametros);
	}

	/**
	 * Registers all five detail and summary subreports even when a caller later supplies data only
	 * for some of them.
	 */
	protected ParametrosRelatorio getParametrosRelatorio() {
		final ParametrosRelatorio parametros = new ParametrosRelatorio();

		adicionarSubRelatorioNosParametros(parametros, EnumRelatoriosResultado.RELATORIO_RESULTADO);
		adicionarSubRelatorioNosParametros(parametros, EnumRelatoriosResultado.RELATORIO_RESULTADO_SUBREPORT_ADVERTENCIAS);
		adicionarSubRelatorioNosParametros(parametros, EnumRelatoriosResultado.RELATORIO_RESULTADO_SUBREPORT_ERROS);
		adicionarSubRelatorioNosParametros(parametros, EnumRelatoriosResultado.RELATORIO_RESULTADO_SUBREPORT_RESUMO_ADVERTENCIAS);
		adicionarSubRelatorioNosParametros(parametros, EnumRelatoriosResultado.RELATORIO_RESULTADO_SUBREPORT_RESUMO_ERROS);

		adicionarVirtualizer(parametros);

		// The header needs both the compiled subreport and its data source, registered under the
		// ids from the header enum constant.
		if (relatorioCabecalho != null) {
			parametros.adicionarParametro(EnumRelatoriosResultado.RELATORIO_RESULTADO_SUBREPORT_CABECALHO.getId(), relatorioCabecalho);
			parametros.adicionarParametro(EnumRelatoriosResultado.RELATORIO_RESULTADO_SUBREPORT_CABECALHO.getIdDataSource(), dataSourceCabecalho);
		}

		return parametros;
	}

	/**
	 * Creates a temporary file only to find the system temp directory, then places a fixed
	 * subdirectory under it for the virtualizer's page files. Every call makes a new virtualizer.
	 */
	protected void adicionarVirtualizer(ParametrosRelatorio parametros) {
		try {
			final String nomeTempFile = "temp_relatorio_pendencias";
			final File arq = File.createTempFile(nomeTempFile, ".tmp");
			// The probe file is removed right away; the created directory is not.
			arq.delete();

			final String tmpDir = arq.getParent() + "/spedFiscal/" + nomeTempFile;
			if (!new File(tmpDir).exists()) {
				final File novoDiretorio = new File(tmpDir);
				// mkdirs also creates the spedFiscal parent if needed; its result is not checked,
				// so a failure would show up only when the virtualizer writes pages.
				novoDiretorio.mkdirs();
			}

			// Tamanho do cache disponibilizado para o virtualizer do relatório.
			final int maxPagesInMemory = 10;
			final JRFileVirtualizer virtualizer = new JRFileVirtualizer(maxPagesInMemory, tmpDir);

			// REPORT_VIRTUALIZER is the JasperReports parameter name that makes filling use the
			// virtualizer, so pages beyond the ten cached ones go to disk.
			parametros.adicionarParametro("REPORT_VIRTUALIZER", virtualizer);
		} catch (final IOException e) {
			// Failure to create the probe file is rethrown unchecked, so report building stops
			// before any data is read.
			throw new RuntimeException("Não foi possível criar os arquivos temporários para gerar o relatório.", e);
		}
	}

	/**
	 * Registers the compiled layout under the id the main report uses to look up that subreport.
	 */
	public void adicionarSubRelatorioNosParametros(ParametrosRelatorio parametros, EnumRelatoriosResultado relatorio) {
		parametros.adicionarSubRelatorio(relatorio.getId(), relatorio.getRelatorio());
	}

	/**
	 * Full report: the title and help text come from the given result, and data sources are
	 * supplied for errors, warnings and both summaries.
	 */
	public IRelatorio getRelatorioResultadoValidacao(EnumResultadoValidacao resultado) throws ExcecaoAcessoPersistencia {
		final ParametrosRelatorio parametros = getParametrosRelatorio();
		parametros.adicionarParametro(NOME_PARAMETRO_TITULO, resultado.getTitulo());
		parametros.adicionarParametro(NOME_PARAMETRO_RESULTADO, resultado.getAjuda());

		parametros.adicionarParametro(EnumRelatoriosResultado.RELATORIO_RESULTADO.getIdDataSource(), new DataSourceResultadoPrincipal(daoInconsistencia, provedorMensagens));
		parametros.adicionarParametro(EnumRelatoriosResultado.RELATORIO_RESULTADO_SUBREPORT_ERROS.getIdDataSource(), new DataSourceResultadoErros(daoInconsistencia, provedorMensagens));
		parametros.adicionarParametro(EnumRelatoriosResultado.RELATORIO_RESULTADO_SUBREPORT_ADVERTENCIAS.getIdDataSource(), new DataSourceResultadoAdvertencias(daoInconsistencia, provedorMensagens));
		parametros.adicionarParametro(EnumRelatoriosResultado.RELATORIO_RESULTADO_SUBREPORT_RESUMO_ERROS.getIdDataSource(), new DataSourceResultadoResumoErros(daoInconsistencia, provedorMensagens));
		parametros.adicionarParametro(EnumRelatoriosResultado.RELATORIO_RESULTADO_SUBREPORT_RESUMO_ADVERTENCIAS.getIdDataSource(), new DataSourceResultadoResumoAdvertencias(daoInconsistencia, provedorMensagens));

		return criarRelatorio(parametros);
	}

	public IRelatorio getRelatorioResultadoSomenteComErros(EnumResultadoValidacao resultado) throws ExcecaoAcessoPersistencia {
		final ParametrosRelatorio parametros = getParametrosRelatorio();
		// Only ERRO_IMPORTACAO keeps its own title; every other result is shown with the ERRO
		// title, while the help text is always the one for ERRO.
		if (resultado == EnumResultadoValidacao.ERRO_IMPORTACAO) {
			parametros.adicionarParametro(NOME_PARAMETRO_TITULO,
					resultado.getTitulo());
		} else {
			parametros.adicionarParametro(NOME_PARAMETRO_TITULO,
					EnumResultadoValidacao.ERRO.getTitulo());
		}

		parametros.adicionarParametro(NOME_PARAMETRO_RESULTADO, EnumResultadoValidacao.ERRO.getAjuda());

		// Only the error sections get data sources here, although the warning subreports are still
		// registered by getParametrosRelatorio.
		parametros.adicionarParametro(EnumRelatoriosResultado.RELATORIO_RESULTADO.getIdDataSource(), new DataSourceResultadoPrincipal(daoInconsistencia, provedorMensagens));
		parametros.adicionarParametro(EnumRelatoriosResultado.RELATORIO_RESULTADO_SUBREPORT_ERROS.getIdDataSource(), new DataSourceResultadoErros(daoInconsistencia, provedorMensagens));
		parametros.adicionarParametro(EnumRelatoriosResultado.RELATORIO_RESULTADO_SUBREPORT_RESUMO_ERROS.getIdDataSource(), new DataSourceResultadoResumoErros(daoInconsistencia, provedorMensagens));

		return criarRelatorio(parametros);
	}

	/**
	 * Fixed to the ADVERTENCIA title and help text and to the warning sections, so it takes no
	 * result argument.
	 */
	public IRelatorio getRelatorioResultadoSomenteComAdvertencias() throws ExcecaoAcessoPersistencia {
		final ParametrosRelatorio parametros = getParametrosRelatorio();
		parametros.adicionarParametro(NOME_PARAMETRO_TITULO, EnumResultadoValidacao.ADVERTENCIA.getTitulo());
		parametros.adicionarParametro(NOME_PARAMETRO_RESULTADO, EnumResultadoValidacao.ADVERTENCIA.getAjuda());

		parametros.adicionarParametro(EnumRelatoriosResultado.RELATORIO_RESULTADO.getIdDataSource(), new DataSourceResultadoPrincipal(daoInconsistencia, provedorMensagens));
		parametros.adicionarParametro(EnumRelatoriosResultado.RELATORIO_RESULTADO_SUBREPORT_ADVERTENCIAS.getIdDataSource(), new DataSourceResultadoAdvertencias(daoInconsistencia, provedorMensagens));
		parametros.adicionarParametro(EnumRelatoriosResultado.RELATORIO_RESULTADO_SUBREPORT_RESUMO_ADVERTENCIAS.getIdDataSource(), new DataSourceResultadoResumoAdvertencias(daoInconsistencia, provedorMensagens));

		return criarRelatorio(parametros);
	}

	/**
	 * Summary-only report: no detail data sources are added, only the per-type totals.
	 */
	public IRelatorio getRelatorioResumoValidacao(EnumResultadoValidacao resultado) throws ExcecaoAcessoPersistencia {
		final ParametrosRelatorio parametros = getParametrosRelatorio();
		parametros.adicionarParametro(NOME_PARAMETRO_TITULO, resultado.getTitulo());
		parametros.adicionarParametro(NOME_PARAMETRO_RESULTADO, resultado.getAjuda());

		parametros.adicionarParametro(EnumRelatoriosResultado.RELATORIO_RESULTADO.getIdDataSource(), new DataSourceResultadoPrincipal(daoInconsistencia, provedorMensagens));
		parametros.adicionarParametro(EnumRelatoriosResultado.RELATORIO_RESULTADO_SUBREPORT_RESUMO_ERROS.getIdDataSource(), new DataSourceResultadoResumoErros(daoInconsistencia, provedorMensagens));
		parametros.adicionarParametro(EnumRelatoriosResultado.RELATORIO_RESULTADO_SUBREPORT_RESUMO_ADVERTENCIAS.getIdDataSource(), new DataSourceResultadoResumoAdvertencias(daoInconsistencia, provedorMensagens));

		return criarRelatorio(parametros);
	}

	@Override
	public EnumResultadoValidacao getResultadoValidacao() throws ExcecaoAcessoPersistencia {
		// Converts the raw result read from the DAO into the enum through
		// EnumResultadoValidacao.get.
		return EnumResultadoValidacao.get(daoInconsistencia.getResultadoValidacao());
	}

	@Override
	public IRelatorio getRelatorioResultadoParaGerarArquivoCSV() throws ExcecaoAcessoPersistencia {
		// Starts from fresh parameters instead of getParametrosRelatorio, so no subreports, header
		// or footer are used; only the virtualizer is added.
		final ParametrosRelatorio parametros = new ParametrosRelatorio();
		adicionarVirtualizer(parametros);

		final DataSourceResultadoInconsistenciasExportacaoCSV dsInconsistencias = new DataSourceResultadoInconsistenciasExportacaoCSV(daoInconsistencia, provedorMensagens);

		final JasperReport desenhoRelatorio = EnumRelatoriosResultado.RELATORIO_RESULTADO_INCONSISTENCIAS_EXPORTAR_CSV.getRelatorio();
		return new Relatorio(dsInconsistencias, desenhoRelatorio, parametros);
	}

	@Override
	public void setTextoRodape(String textoRodape) {
		this.textoRodape = textoRodape;
	}
}
