/*
 * Supplies JasperReports, row by row, with the summary of validation errors: each row's message
 * text and occurrence count, plus the report title and total error count. The constructor reads
 * the total error count from the DAO once. The next method pulls result-set pages from a lazily
 * created page iterator, advancing a page counter, and getFieldValue reads the current page's row.
 * The paging choice and the starting page must be set before the first next call, because the
 * iterator is built on that first call with a page size that depends on the paging flag.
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

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class DataSourceResultadoResumoErros implements IDataSourceRelatorio{

	public static final long QUANTIDADE_ERROS_POR_PAGINA_GERAR_RELATORIO_PAGINADO = 25;
	public static final long QUANTIDADE_ERROS_POR_PAGINA_GERAR_RELATORIO_COMPLETO = 100;

	/**
	 *  Texto exibido como título do relatório
	 */
	protected String TITULO = "Total de "+Rotulos.getRotuloErros();
	/**
	 *  Guia para acessar qualquer inconsistência
	 */
	protected IInconsistenciaDAO<Inconsistencia> dao;
	/**
	 *  Flag que indica se deve ser utilizada a técnica de
	 *  paginação ao acessar o banco de dados.
	 */
	protected boolean habilitarPaginacao;
	/**
	 *  Página de erros que deve ser requisitada na
	 *  próxima requisição.
	 */
	protected long paginaProximaRequisicao = 0;
	/**
	 *  Iterador para gerenciar o resultset das
	 *  paginas
	 */
	protected IIteradorPaginas iteradorPaginas;
	/**
	 *  Conjunto de dados contendo o resultado da página
	 *  atual
	 */
	protected ResultSet paginaAtual;
	/**
	 *  Provedor de mensagens do validador
	 */
	protected IProvedorMensagensVep provedorMensagem;
	/**
	 *  Quantidade total de erros
	 */
	protected Long qtdeErros = new Long(0);

	/**
	 *  Construtor da classe que pede como parâmetro
	 *  uma guia para acessar qualquer inconsistência
	 */
	public DataSourceResultadoResumoErros(IInconsistenciaDAO<Inconsistencia> dao, IProvedorMensagensVep provedorMensagem)throws ExcecaoAcessoPersistencia {
		try{
		  this.dao = dao;
		  // An error iterator is opened only to read its total object count, which later feeds the
		  // _TOTAL_ERROS field, and is closed right away, even when the count fails.
		  IIteradorPaginas<Inconsistencia> itErro = dao.getErros(1L);
		  try {
		    qtdeErros = itErro.getQuantidadeObjetos();
		  } finally {
		    itErro.fecharIterador();
		  }

          this.provedorMensagem = provedorMensagem;
		}catch (ExcecaoBanco e) {
			// Database failures while counting are rethrown as persistence exceptions, so callers
			// deal with a single checked type.
			throw new ExcecaoAcessoPersistencia(e);
		}
	}
	/**
	 *  Método para setar quando será utilizado
	 *  o recurso de paginação.
	 */
	public void habilitarPaginacao(boolean habilitar){
		// Read only when the page iterator is first created, so changing it after the first next
		// call has no effect.
		habilitarPaginacao = habilitar;
	}
	/**
	 * Lets a caller start at a later page; next fetches this page and then increments the counter,
	 * so after fetching page 3 the counter holds 4.
	 */
	public void setPaginaDaProximaRequisicao(long pagina){
		paginaProximaRequisicao = pagina;
	}
	/**
	 *  Método para obter o valor de um campo no relatório
	 */
	public Object getFieldValue(JRField field) throws JRException {
 		String nomeCampo = field.getName();
 		try{
 		  return getFieldValue(nomeCampo);
 		}catch (SQLException e) {
 			throw new JRException(e);
		}
	}

	/**
	 * Maps report field names to values from the current row or from fixed state; names it does
	 * not recognise give null.
	 */
	public Object getFieldValue(String nomeCampo)throws SQLException{

		Object valor = null;

		if(nomeCampo.equals("_MENSAGEM")){
           // Requires next to have positioned paginaAtual on a row.
           String idMsg = paginaAtual.getString("ID_MENSAGEM");
           String msg = null;

           if(provedorMensagem != null){
              msg = provedorMensagem.getMensagemResumo(idMsg, null);
           }

           // The raw message identifier is shown whenever no provider is set or the provider gives
           // null or only blanks.
           if(msg == null){
        	  return idMsg;
           }else if(msg.trim().equals("")){
        	   return idMsg;
           }else{
        	   return msg;
           }

		}else if(nomeCampo.equals("_OCORRENCIA")){
           return getValor(paginaAtual.getLong("OCORRENCIA"));
		}else if(nomeCampo.equals("_TOTAL_ERROS")){
           valor = qtdeErros;
		}else if(nomeCampo.equals("_TITULO")){
		   valor = TITULO;
		}
		return valor;

	}

	/**
	 * Replaces a null value with the text shown on the report for not-applicable values.
	 */
	protected Object getValor(Object obj){
		if(obj == null){
			return "Não se Aplica";
		}
		return obj;
	}

	/**
	 * Moves to the next row, fetching the next page when the current one is exhausted. With the
	 * counter at 0, the first call loads page 0 and sets the counter to 1; once page 0 runs out,
	 * page 1 is loaded, and so on.
	 */
	public boolean next() throws JRException {

		try{
 		  if( paginaAtual != null && paginaAtual.next()){
 		    return true;
 		  }else{

 		    fecharPaginaAtual();

 		    paginaAtual = getIteradorDePaginas().irParaPagina(paginaProximaRequisicao);
 		    paginaProximaRequisicao ++;

 		    // A null page from the iterator signals that no pages remain.
 		    if(paginaAtual == null){
     		   return false;
     		}else if(paginaAtual.next() ){
 		       return true;
 		    }else{
 		       // A page with no rows also ends the data; the connection behind that empty page is
 		       // closed here.
 		       fecharIteradorDePaginas();
 		       return false;
 		    } 
 		 }
 		}catch (SQLException se) {
 		  fecharPaginaAtual();
 		  throw new JRException(se);
 		}catch (ExcecaoBanco e) {
 		  fecharPaginaAtual();
 		  throw new JRException(e);
 		}catch (ExcecaoAcessoPersistencia e) {
 		  fecharPaginaAtual();
 		  throw new JRException(e);
		}
	}

	protected void fecharPaginaAtual()throws JRException{
	  if(paginaAtual != null){
	     try{
	       paginaAtual.close();
	     }catch (SQLException e) {
	       throw new JRException(e);
	     }
	  }
	}

	/**
	 * Closes the database connection that owns the current page's statement, through a
	 * ConnectionDelegator wrapper.
	 */
	protected void fecharIteradorDePaginas()throws JRException{
	  if(paginaAtual != null){
	     try{
	       new ConnectionDelegator(paginaAtual.getStatement().getConnection()).close();
	     }catch (SQLException e) {
	       throw new JRException(e);
	     }
	  }
	}

	/**
	 * Creates the page iterator once and reuses it afterwards. The page size is 25 errors with
	 * paging enabled and 100 without.
	 */
	protected IIteradorPaginas getIteradorDePaginas()throws ExcecaoAcessoPersistencia{
		try{
			if(iteradorPaginas == null){
				if(habilitarPaginacao){
					iteradorPaginas = dao.getResumoDosErros(QUANTIDADE_ERROS_POR_PAGINA_GERAR_RELATORIO_PAGINADO);
				}else{
					iteradorPaginas = dao.getResumoDosErros(QUANTIDADE_ERROS_POR_PAGINA_GERAR_RELATORIO_COMPLETO);
				}
			}
			return iteradorPaginas;
		}catch (ExcecaoAcessoPersistencia e) {
			throw e;
		}
	}

}
