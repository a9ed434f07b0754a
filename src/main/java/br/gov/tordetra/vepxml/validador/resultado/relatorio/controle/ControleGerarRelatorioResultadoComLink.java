/*
 * Changes the result report so that it uses the COM_LINK_V2 layouts for the error and warning
 * detail subreports. It inherits all report methods and overrides only the shared parameter setup,
 * so every report built through it gets these layouts.
 */
package br.gov.tordetra.vepxml.validador.resultado.relatorio.controle;

import br.gov.tordetra.comum.relatorio.parametros.ParametrosRelatorio;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.jrxml.EnumRelatoriosResultado;

import com.google.inject.Inject;

public class ControleGerarRelatorioResultadoComLink extends ControleGerarRelatorioResultado {
	
	@Inject
	public ControleGerarRelatorioResultadoComLink(IPersistencia persistencia, DescritorEscrituracao descritor) {
		super(persistencia, descritor);
	}

	/**
	 * Same steps as the parent version, except the two detail subreports are the link variants; a
	 * change to the parent setup has to be repeated here.
	 */
	protected ParametrosRelatorio getParametrosRelatorio() {
		
		final ParametrosRelatorio parametros = new ParametrosRelatorio();
		
		adicionarSubRelatorioNosParametros(parametros, EnumRelatoriosResultado.RELATORIO_RESULTADO);
		adicionarSubRelatorioNosParametros(parametros, EnumRelatoriosResultado.RELATORIO_RESULTADO_SUBREPORT_ADVERTENCIAS_COM_LINK_V2);
		adicionarSubRelatorioNosParametros(parametros, EnumRelatoriosResultado.RELATORIO_RESULTADO_SUBREPORT_ERROS_COM_LINK_V2);
		adicionarSubRelatorioNosParametros(parametros, EnumRelatoriosResultado.RELATORIO_RESULTADO_SUBREPORT_RESUMO_ADVERTENCIAS);
		adicionarSubRelatorioNosParametros(parametros, EnumRelatoriosResultado.RELATORIO_RESULTADO_SUBREPORT_RESUMO_ERROS);
		
		adicionarVirtualizer(parametros);
		
		if (relatorioCabecalho != null) {
			parametros.adicionarParametro(EnumRelatoriosResultado.RELATORIO_RESULTADO_SUBREPORT_CABECALHO.getId(), relatorioCabecalho);
			parametros.adicionarParametro(EnumRelatoriosResultado.RELATORIO_RESULTADO_SUBREPORT_CABECALHO.getIdDataSource(), dataSourceCabecalho);
		}

		return parametros;
	}
}
