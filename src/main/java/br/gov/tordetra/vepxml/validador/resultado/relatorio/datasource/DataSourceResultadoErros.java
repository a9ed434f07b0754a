/*
 * Feeds validation errors to a JasperReports report one row at a time, reading them page by page
 * from the inconsistency DAO. next() advances the current page's ResultSet; when that runs out, it
 * closes the page and asks a lazily built page iterator for the next page number. getFieldValue
 * then maps report field names to columns of the row the cursor is on. Paging mode and the
 * starting page must be set before the first next(), because the page size is fixed when the
 * iterator is built and the page counter moves on with each fetch. Subclasses change the title and
 * the query by overriding getIteradorDePaginas.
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
import br.gov.tordetra.vepxml.validador.resultado.Rotulos;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class DataSourceResultadoErros implements IDataSourceRelatorio {

	/**
	 * Rows per page when paging is enabled; the next constant is the size used otherwise.
	 */
	public static final long QUANTIDADE_ERROS_POR_PAGINA_GERAR_RELATORIO_PAGINADO = 15;

	public static final long QUANTIDADE_ERROS_POR_PAGINA_GERAR_RELATORIO_COMPLETO = 100;

	protected IInconsistenciaDAO<Inconsistencia> dao;

	protected boolean habilitarPaginacao;

	/**
	 * Page number passed to the iterator on the next fetch; it starts at 0 and next() adds one
	 * after every fetch, including one that returns null.
	 */
	protected long paginaProximaRequisicao = 0;

	protected IIteradorPaginas iteradorPaginas;

	/**
	 * Cursor over the page being read; getFieldValue reads the row it is positioned on, so values
	 * are only meaningful after next() returned true.
	 */
	protected ResultSet paginaAtual;

	protected IProvedorMensagensVep provedorMensagem;

	protected String titulo;

	/**
	 * Set only as a side effect of resolving _MENSAGEM, so _MENSAGEM_NEGRITO reflects the current
	 * row only if _MENSAGEM was read first for that row.
	 */
	protected String mensagemNegrito = "";

	public DataSourceResultadoErros(IInconsistenciaDAO<Inconsistencia> dao, IProvedorMensagensVep provedorMensagem) {
		this.dao = dao;
		this.provedorMensagem = provedorMensagem;
		this.titulo = Rotulos.getRotuloErros().toUpperCase();
	}

	public void habilitarPaginacao(boolean habilitar){
		habilitarPaginacao = habilitar;
	}

	public void setPaginaDaProximaRequisicao(long pagina){
		paginaProximaRequisicao = pagina;
	}

	/**
	 * Resolves a report field by name against the current row; unknown names fall through to null
	 * and any SQLException is wrapped in JRException.
	 */
	public Object getFieldValue(JRField field) throws JRException {
		String nomeCampo = field.getName();

		try{

			if(nomeCampo.equals("_MENSAGEM")){
				String idMsg = paginaAtual.getString("ID_MENSAGEM");

				String parametrosMsg = paginaAtual.getString("PARAMETROS_MENSAGEM");

				List<String> listaParametrosMsg = null;

				// Parameters are decoded only when the column is non-null, by loading the stored
				// string into a throwaway Inconsistencia and reading its list back; otherwise the
				// provider receives a null list.
				if(parametrosMsg != null){
					Inconsistencia i = new Inconsistencia();
					i.setParametrosMensagemBanco(parametrosMsg);
					listaParametrosMsg = i.getParametrosMensagem();
				}

				String msg = provedorMensagem.getMensagem(idMsg, listaParametrosMsg);

				// Falls back to the raw message id, with no bold notice, when the provider has no
				// text, or only whitespace, for it.
				if(msg == null){
					mensagemNegrito = null;
					return idMsg;
				}else if(msg.trim().equals("")){
					mensagemNegrito = null;
					return idMsg;
				}else{

					// Separa o aviso do Simples Nacional da mensagem para exibi-lo em negrito
					if (idMsg.endsWith("_CST_FINAL_2_PEDIDO_DESCONSIDERAR")) {
						msg = 
							msg.replace("Contribuintes optantes pelo Simples Nacional devem desconsiderar essa advertência. ", "");
						
						mensagemNegrito = 
							"Contribuintes optantes pelo Simples Nacional devem desconsiderar essa advertência. ";
	
					} else {
						// Clearing here keeps a notice from an earlier row from carrying over to a
						// row whose message has none.
						mensagemNegrito = null;
					}
					
					return msg;
				}

			}else if(nomeCampo.equals("_ID_ERRO")){
				return paginaAtual.getString("ID_MENSAGEM");
			}else if(nomeCampo.equals("_NUMERO_LINHA_REGISTRO")){
				String linha = paginaAtual.getString("NUMERO_LINHA");
				// The line number is shown only when it parses to a positive int: "12" gives "12",
				// while "0", null or blank give "N/A".
				if(linha != null && !linha.trim().equals("") && Integer.parseInt(linha) > 0){return linha;}
				return "N/A";
			}else if(nomeCampo.equals("_CAMPO")){
				// Text columns go through getValor so empty values print a placeholder instead of
				// a blank cell.
				return getValor(paginaAtual.getString("ID_CAMPO"));
			}else if(nomeCampo.equals("_VALOR_CALCULADO")){
				return getValor(paginaAtual.getString("VALOR_ESPERADO_CAMPO"));
			}else if(nomeCampo.equals("_CONTEUDO_CAMPO")){
				return getValor(paginaAtual.getString("VALOR_CAMPO"));
			}else if(nomeCampo.equals("_ID_REGISTRO")){
				return getValor(paginaAtual.getString("NOME_REGISTRO"));
			}else if(nomeCampo.equals("_ID_REGISTRO_PERSISTENCIA")){
				return getValor(paginaAtual.getString("ID_REGISTRO_BD"));
			}else if(nomeCampo.equals("_CONTEUDO_REGISTRO")){
				return getValor(paginaAtual.getString("CONTEUDO_LINHA"));
			}else if(nomeCampo.equals("_TITULO")){
				return titulo;
			}else if(nomeCampo.equals("_ID_PAI")){
				// Read with getLong rather than through getValor, so a SQL NULL comes back as 0.
				return paginaAtual.getLong("ID_REGISTRO_PAI_BD");
			}else if(nomeCampo.equals("_TIPO")){
				return paginaAtual.getString("TIPO");
			}else if (nomeCampo.equals("_MENSAGEM_NEGRITO")) {
				return mensagemNegrito;				
			}

		}catch(SQLException e){
			throw new JRException(e);
		}

		return null;
	}

	/**
	 * Replaces null or whitespace-only strings with the placeholder text; any other value,
	 * including non-String objects, is returned unchanged.
	 */
	protected Object getValor(Object obj){
		if(obj == null){
			return "Registro/Campo não informado ou inválido";
		}else if(obj instanceof String && ((String)obj).trim().equals("")){
			return "Registro/Campo não informado ou inválido";
		}else{
			return obj;
		}
	}

	/**
	 * Example with paging off: the first call fetches page 0 of up to 100 rows and sets the
	 * counter to 1. Once those rows are consumed, the following call closes page 0 and fetches
	 * page 1. It returns false when the iterator gives null or an empty page.
	 */
	public boolean next() throws JRException {
		try{
			if(paginaAtual != null && paginaAtual.next()){
				return true;
			}

			// Closes the exhausted page before replacing it, so its ResultSet is not left open.
			fecharPaginaAtual();

			paginaAtual = getIteradorDePaginas().irParaPagina(paginaProximaRequisicao);

			paginaProximaRequisicao++;

			if(paginaAtual == null){
				return false;
			}else{
				if(paginaAtual.next()){
					return true;
				}else{
					// An empty page ends the data; the connection behind its statement is closed
					// as well.
					fecharIteradorDePaginas();
					return false;
				}
			}

		}catch(SQLException e){
			// Every failure closes the open page before being rethrown as JRException.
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
	 * nothing when no page is held.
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
	 * Creates the errors iterator on the first call, with 15 or 100 rows per page depending on
	 * habilitarPaginacao at that moment, and reuses it afterwards.
	 */
	protected IIteradorPaginas getIteradorDePaginas() throws ExcecaoAcessoPersistencia {
		try{
			if(iteradorPaginas == null){
				if(habilitarPaginacao){
					iteradorPaginas = dao.getErros(QUANTIDADE_ERROS_POR_PAGINA_GERAR_RELATORIO_PAGINADO);
				}else{
					iteradorPaginas = dao.getErros(QUANTIDADE_ERROS_POR_PAGINA_GERAR_RELATORIO_COMPLETO);
				}
			}
			return iteradorPaginas;
		}catch(ExcecaoAcessoPersistencia e){
			throw e;
		}
	}
}
