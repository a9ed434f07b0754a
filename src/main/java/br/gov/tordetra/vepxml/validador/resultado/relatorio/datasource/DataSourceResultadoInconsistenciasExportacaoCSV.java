/*
 * Feeds errors and warnings together to a report used for CSV export, reading them page by page
 * from the inconsistency DAO. next() walks the current page's ResultSet, closes it when exhausted
 * and requests the next page number from an iterator built once on first use. getFieldValue maps
 * field names to columns of the current row. It differs from the errors data source in its
 * combined query, its "Não se Aplica" placeholder, the _CODIGO_INCONSISTENCIA field name and the
 * absence of a title or bold notice.
 */
package br.gov.tordetra.vepxml.validador.resultado.relatorio.datasource;

import br.gov.tordetra.bdembutido.conexao.excecao.ExcecaoBanco;
import br.gov.tordetra.bdembutido.gerente.sessao.ConnectionDelegator;
import br.gov.tordetra.comum.relatorio.datasource.IDataSourceRelatorio;
import br.gov.tordetra.vepxml.nucleo.mensagem.IProvedorMensagensVep;
import br.gov.tordetra.vepxml.persistencia.dao.IInconsistenciaDAO;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorPaginas;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class DataSourceResultadoInconsistenciasExportacaoCSV implements IDataSourceRelatorio {

	public static final long QUANTIDADE_ERROS_POR_PAGINA_GERAR_RELATORIO_PAGINADO = 15;

	public static final long QUANTIDADE_ERROS_POR_PAGINA_GERAR_RELATORIO_COMPLETO = 100;

	protected IInconsistenciaDAO<Inconsistencia> dao;

	protected boolean habilitarPaginacao;

	/**
	 * Next page number to request; it starts at 0 and grows by one with each fetch.
	 */
	protected long paginaProximaRequisicao = 0;

	protected IIteradorPaginas iteradorPaginas;

	protected ResultSet paginaAtual;

	protected IProvedorMensagensVep provedorMensagem;

	public DataSourceResultadoInconsistenciasExportacaoCSV(IInconsistenciaDAO<Inconsistencia> dao, IProvedorMensagensVep provedorMensagem) {
		this.dao = dao;
		this.provedorMensagem = provedorMensagem;
	}

	public void habilitarPaginacao(boolean habilitar){
		habilitarPaginacao = habilitar;
	}

	public void setPaginaDaProximaRequisicao(long pagina){
		paginaProximaRequisicao = pagina;
	}

	/**
	 * Unknown field names return null; SQL failures become JRException.
	 */
	public Object getFieldValue(JRField field) throws JRException {
		String nomeCampo = field.getName();

		try{

			if(nomeCampo.equals("_MENSAGEM")){
				String idMsg = paginaAtual.getString("ID_MENSAGEM");

				String parametrosMsg = paginaAtual.getString("PARAMETROS_MENSAGEM");

				List<String> listaParametrosMsg = null;

				// Parameters are decoded through a temporary Inconsistencia only when the column
				// is non-null.
				if(parametrosMsg != null){
					Inconsistencia i = new Inconsistencia();
					i.setParametrosMensagemBanco(parametrosMsg);
					listaParametrosMsg = i.getParametrosMensagem();
				}

				String msg = provedorMensagem.getMensagem(idMsg, listaParametrosMsg);

				// Falls back to the message id when no text, or only whitespace, is found for it.
				if(msg == null){
					return idMsg;
				}else if(msg.trim().equals("")){
					return idMsg;
				}else{
					return msg;
				}

			}else if(nomeCampo.equals("_CODIGO_INCONSISTENCIA")){
				return paginaAtual.getString("ID_MENSAGEM");
			}else if(nomeCampo.equals("_NUMERO_LINHA_REGISTRO")){
				String linha = paginaAtual.getString("NUMERO_LINHA");
				// Shows the line only if it parses to a positive int, so "7" stays "7" while "0"
				// or blank become "N/A".
				if(linha != null && !linha.trim().equals("") && Integer.parseInt(linha) > 0){return linha;}
				return "N/A";
			}else if(nomeCampo.equals("_CAMPO")){
				return getValor(paginaAtual.getString("ID_CAMPO"));
			}else if(nomeCampo.equals("_VALOR_CALCULADO")){
				return getValor(paginaAtual.getString("VALOR_ESPERADO_CAMPO"));
			}else if(nomeCampo.equals("_CONTEUDO_CAMPO")){
				return getValor(paginaAtual.getString("VALOR_CAMPO"));
			}else if(nomeCampo.equals("_ID_REGISTRO")){
				return getValor(paginaAtual.getString("NOME_REGISTRO"));
			}else if(nomeCampo.equals("_CONTEUDO_REGISTRO")){
				return getValor(paginaAtual.getString("CONTEUDO_LINHA"));
			}else if(nomeCampo.equals("_TIPO")){
				// TIPO also goes through getValor here, so an empty type exports as the
				// placeholder.
				return getValor(paginaAtual.getString("TIPO"));
			}


		}catch(SQLException e){
			throw new JRException(e);
		}

		return null;
	}

	/**
	 * Null or whitespace-only strings become "Não se Aplica"; other values pass through unchanged.
	 */
	protected Object getValor(Object obj){
		if(obj == null){
			return "Não se Aplica";
		}else if(obj instanceof String && ((String)obj).trim().equals("")){
			return "Não se Aplica";
		}else{
			return obj;
		}
	}

	/**
	 * When the current page is used up, it is closed and page paginaProximaRequisicao is fetched:
	 * page 0 first, then 1, and so on. A null or empty page ends the data, and an empty one also
	 * closes the connection behind it.
	 */
	public boolean next() throws JRException {
		try{
			if(paginaAtual != null && paginaAtual.next()){
				return true;
			}

			fecharPaginaAtual();

			paginaAtual = getIteradorDePaginas().irParaPagina(paginaProximaRequisicao);

			paginaProximaRequisicao++;

			if(paginaAtual == null){
				return false;
			}else{
				if(paginaAtual.next()){
					return true;
				}else{
					fecharIteradorDePaginas();
					return false;
				}
			}

		}catch(SQLException e){
			// Each failure closes the open page before being rethrown as JRException.
			fecharPaginaAtual();
			throw new JRException(e);
		}catch(ExcecaoBanco e){
			fecharPaginaAtual();
			throw new JRException(e);
		}catch(ExcecaoAcessoPersistencia e2){
			fecharPaginaAtual();
			throw new JRException(e2);
		}
	}

	protected void fecharPaginaAtual() throws JRException{
		if(paginaAtual != null){
			try {
				paginaAtual.close();
			} catch (SQLException e) {
				throw new JRException(e);
			}
		}
	}

	/**
	 * Closes, through ConnectionDelegator, the connection that produced the current page; does
	 * nothing without a page.
	 */
	protected void fecharIteradorDePaginas() throws JRException{
		if(paginaAtual != null){
			try {
				new ConnectionDelegator(paginaAtual.getStatement().getConnection()).close();
			} catch (SQLException e) {
				throw new JRException(e);
			}
		}
	}

	/**
	 * Builds the combined errors-and-warnings iterator once, with 15 rows per page if paging is
	 * enabled at that moment and 100 otherwise.
	 */
	protected IIteradorPaginas getIteradorDePaginas() throws ExcecaoAcessoPersistencia {
		try{
			if(iteradorPaginas == null){
				if(habilitarPaginacao){
					iteradorPaginas = dao.getErroseAdvertencias(QUANTIDADE_ERROS_POR_PAGINA_GERAR_RELATORIO_PAGINADO);
				}else{
					iteradorPaginas = dao.getErroseAdvertencias(QUANTIDADE_ERROS_POR_PAGINA_GERAR_RELATORIO_COMPLETO);
				}
			}
			return iteradorPaginas;
		}catch(ExcecaoAcessoPersistencia e){
			throw e;
		}
	}
}
