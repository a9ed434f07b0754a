package br.gov.tordetra.vepxml.validador.fachada;

import br.gov.tordetra.assinatura.fronteira.DialogoProgressoAssinatura;
import br.gov.tordetra.bdembutido.excecao.ExcecaoRegistroCorrompido;
import br.gov.tordetra.comum.hash.UtilitarioHash;
import br.gov.tordetra.comum.ioc.fabricaobjetos.configuracao.ConfiguracaoFabricaObjetos;
import br.gov.tordetra.comum.progresso.AcaoProgressiva;
import br.gov.tordetra.comum.progresso.ControleProgresso;
import br.gov.tordetra.comum.progresso.IMostrarProgresso;
import br.gov.tordetra.comum.progresso.excecao.ExcecaoAcaoProgressiva;
import br.gov.tordetra.comum.progresso.excecao.ExcecaoProcessoCanceladoOuFechado;
import br.gov.tordetra.comum.relatorio.IRelatorio;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoLeitorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoVEP;
import br.gov.tordetra.vepxml.nucleo.fabricaobjetos.ioc.FabricaObjetosVep;
import br.gov.tordetra.vepxml.nucleo.leitorescrituracao.ILeitorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.sessao.SessaoVep;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.configuracao.ConfiguracaoCamadaPersistencia;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistencia.fachada.FachadaCamadaDePersistencia;
import br.gov.tordetra.vepxml.validador.coordenador.ICoordenadorValidacao;
import br.gov.tordetra.vepxml.validador.leitorescrituracao.LeitorEscrituracaoDaPersistenciaDefault;
import br.gov.tordetra.vepxml.validador.leitorescrituracao.LeitorEscrituracaoDeArquivoHierarquicoDefault;
import br.gov.tordetra.vepxml.validador.resultado.EnumResultadoValidacao;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.registrar.IRegistrarInconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.controle.ControleGerarRelatorioResultado;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.controle.ControleGerarRelatorioResultadoComLink;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.controle.IControleGerarRelatorioResultado;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.swing.ActionListenerExibirRelatorio;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.swing.IActionExibirRelatorio;
import br.gov.tordetra.vepxml.validador.resultado.relatorio.swing.PainelVisualizarRelatorioResultadoValidacao;

import java.awt.Dialog;
import java.awt.Window;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.view.JRHyperlinkListener;

/**
 * Classe que realiza a intermediação entre as classes clientes e o restante da
 * arquitetura do VEPXML.
 */
public class FachadaValidador {

	/**
	 * Importa a escrituração informada para a persistência, registrando as
	 * inconsistências encontradas.
	 * @param caminhoEscrituracao Caminho para o arquivo da escrituração.
	 * @param descritorEscrituracao Descritor da escrituração (ex.: DescEFD).
	 * @param coordenadorValidacao Instância do <code>CoordenadorValidacao</code> 
	 * para cada tipo de escrituração específica. 
	 * @param nomePersistencia Nome da persistência onde a escrituração será salva.
	 * @param maximoErros Número máximo de erros registrados.
	 * @param maximoAdvertencias Número máximo de advertências registradas.
	 * @param configuracoesCamadaPersistencia Configurações usadas para abrir a persistência.
	 * @param dialog Ponteiro para o objeto visual parcial que mostra o progresso
	 * da execução.	 
	 * @return Mapa de inconsistências contendo a lista de mensagens de advertências e de erros
	 * @throws ExcecaoVEP Exceção geral referente a alguma classe ou objeto utilizado
	 * pela validação.
	 * @throws ExcecaoRegistroCorrompido Exceção lançada, por exemplo, por quebra de hierarquia em
	 * arquivos hierárquicos.
	 * @throws ExcecaoProcessoCanceladoOuFechado Exceção lançada quando o usuário
	 * tenta cancelar ou fechar o objeto visual parcial de progresso.
	 */
	public static Map<String, List<Inconsistencia>> importarEscrituracao(String caminhoEscrituracao, 
			DescritorEscrituracao descritorEscrituracao,
			ICoordenadorValidacao coordenadorValidacao,
			String nomePersistencia,
			int maximoErros,
			int maximoAdvertencias,
			ConfiguracaoCamadaPersistencia configuracoesCamadaPersistencia,
			Window dialog) throws ExcecaoVEP, ExcecaoRegistroCorrompido, ExcecaoProcessoCanceladoOuFechado {
		ILeitorEscrituracao leitorEscrituracao = null;
		IRegistrarInconsistencia controleRegistroInconsistencia = null;
		IPersistencia persistencia = null;
		boolean concluida = false;

		try {

			//Abre a persistencia
			persistencia = FachadaCamadaDePersistencia.getSingleton().abrirPersistencia(nomePersistencia, 
					descritorEscrituracao, configuracoesCamadaPersistencia);

			//Obtém as configurações utilizadas pela fábrica de objeto
			SessaoVep sessao = new SessaoVep();
			sessao.putObjetoNaSessao("qtdRegistrosDescartados", 0l); 
			ConfiguracaoFabricaObjetos configFabricaIoc = coordenadorValidacao.getConfiguracaoFabricaObjetos();
			configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(IPersistencia.class, persistencia);
			configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(SessaoVep.class, sessao);

			//Cria a Fabrica de Objetos e injeta as dependências no coordenador.
			FabricaObjetosVep fabricaObjetos = new FabricaObjetosVep(descritorEscrituracao, configFabricaIoc);		
			fabricaObjetos.injetarAtributosDoObjeto(coordenadorValidacao);		
			controleRegistroInconsistencia = fabricaObjetos.getInstancia(IRegistrarInconsistencia.class);
			controleRegistroInconsistencia.limparInconsistenciasBDEscrituracao();
			controleRegistroInconsistencia.setNumeroMaximoInconsistencias(maximoErros, maximoAdvertencias);

			//Cria o leitor de escrituração.
			leitorEscrituracao = new LeitorEscrituracaoDeArquivoHierarquicoDefault(caminhoEscrituracao, descritorEscrituracao);

			//Inicia a importação / validação da escrituração
			try {
				coordenadorValidacao.inicializar(descritorEscrituracao, leitorEscrituracao);
				executarComProgresso((AcaoProgressiva) coordenadorValidacao, dialog, "Importando a escrituração selecionada");
			} catch (ExcecaoAcaoProgressiva eap) {
				Throwable t = eap.getCause();
				if (t instanceof ExcecaoLeitorEscrituracao && t.getMessage().indexOf("offset") != -1) {
					throw ((ExcecaoLeitorEscrituracao)t);
				}
				if (t instanceof Exception) {
					throw ((Exception)t);
				}
			}

			Map<String, List<Inconsistencia>> inconsistencias = controleRegistroInconsistencia.obterInconsistencias();
			concluida = true;
			return inconsistencias;

		} catch (ExcecaoProcessoCanceladoOuFechado epcf) {
			throw epcf;
		} catch (ExcecaoLeitorEscrituracao ele) {
			throw new RuntimeException("Exceção durante a importação do arquivo. " +
					"O arquivo '" + caminhoEscrituracao + "' pode ter sido modificado.");
		} catch (ExcecaoRegistroCorrompido erc) {
			throw erc;
		} catch (ExcecaoVEP ev) {
			throw ev;		
		} catch (Exception e) {
			throw new RuntimeException("Exceção durante a importação do arquivo '" + caminhoEscrituracao + "'", e);
		} finally {

			try {

				try {
					if (controleRegistroInconsistencia != null) {
						controleRegistroInconsistencia.persistirInconsistencias();
					}
				} finally {
					try {
						if (leitorEscrituracao != null) {
							leitorEscrituracao.fechar();
						}
					} finally {
						if (persistencia != null) {
							persistencia.fecharPersistencia();
						}
					}
				}

			} catch (Exception e) {
				// Uma falha anterior segue adiante; esta so e lancada quando a importacao terminou
				if (concluida) {
					throw new RuntimeException("Exceção durante o fechamento do arquivo a ser importado", e);
				}
			}

		}		
	}

	/**
	 * Realiza a validação da escrituração especificada dentro da persistência passada.
	 * @param nomePersistencia Nome com a escrituração a ser validada.
	 * @param arquivoSQL Arquivo SQL usado na abertura da persistência.
	 * @param descritorEscrituracao Descritor da escrituração (ex.: EFD, ECD).
	 * @param coordenadorValidacao Coordenador de validação específico para cada tipo
	 * de escrituração.
	 * @param maximoErros Máximo de erros registrados.
	 * @param maximoAdvertencias Máximo de advertências registradas.
	 * @param configuracoesCamadaPersistencia Configurações usadas para abrir a persistência.
	 * @param dialog Ponteiro para o dialog que mostra a barra de progresso. Para 
	 * esse dialog serão retornados os objetos que mostram o andamento da execução.
	 * @return Mapa de inconsistências contendo a lista de advertências e de erros.
	 * @throws ExcecaoVEP Excecão geral da aplicação (ex.: durante a leitura dos 
	 * descritores, etc).
	 * @throws ExcecaoRegistroCorrompido Exceção lançada quando se tem um arquivo
	 * corrompido, ou seja, que não segue o padrão definido (ex.: EFD), como quebra
	 * de hierarquia.
	 * @throws ExcecaoProcessoCanceladoOuFechado Exceção lançada quando o usuário
	 * cancela a execução.
	 */
	public static Map<String, List<Inconsistencia>> validarEscrituracaoNoBanco(String nomePersistencia, 
			String arquivoSQL,
			DescritorEscrituracao descritorEscrituracao, 
			ICoordenadorValidacao coordenadorValidacao,
			int maximoErros,
			int maximoAdvertencias,
			ConfiguracaoCamadaPersistencia configuracoesCamadaPersistencia,
			Window dialog) throws ExcecaoVEP, ExcecaoRegistroCorrompido, ExcecaoProcessoCanceladoOuFechado {
		ILeitorEscrituracao leitorEscrituracao = null;
		IRegistrarInconsistencia controleRegistroInconsistencia = null;
		boolean concluida = false;

		try {
			IPersistencia persistenciaEscrituracao = FachadaCamadaDePersistencia.getSingleton().abrirPersistencia(nomePersistencia, 
					descritorEscrituracao, arquivoSQL, configuracoesCamadaPersistencia);

			//Obtém as configurações utilizadas pela fábrica de objeto
			SessaoVep sessao = new SessaoVep();		
			ConfiguracaoFabricaObjetos configFabricaIoc = coordenadorValidacao.getConfiguracaoFabricaObjetos();
			configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(IPersistencia.class, persistenciaEscrituracao);
			configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(SessaoVep.class, sessao);

			//Cria a Fabrica de Objetos e injeta as dependências no coordenador.
			FabricaObjetosVep fabricaObjetos = new FabricaObjetosVep(descritorEscrituracao, configFabricaIoc);
			fabricaObjetos.injetarAtributosDoObjeto(coordenadorValidacao);		
			controleRegistroInconsistencia = fabricaObjetos.getInstancia(IRegistrarInconsistencia.class);
			controleRegistroInconsistencia.limparInconsistenciasBDEscrituracao();
			controleRegistroInconsistencia.setNumeroMaximoInconsistencias(maximoErros, maximoAdvertencias);

			//Cria o leitor de escrituração.
			leitorEscrituracao = new LeitorEscrituracaoDaPersistenciaDefault(
					persistenciaEscrituracao, descritorEscrituracao);

			//Inicia a validação da escrituração a partir do coordenador de validação específico.
			try {	
				coordenadorValidacao.inicializar(descritorEscrituracao, leitorEscrituracao);		
				executarComProgresso((AcaoProgressiva) coordenadorValidacao, dialog, "Validando a escrituração selecionada");
			} catch (ExcecaoAcaoProgressiva eap) {
				Throwable t = eap.getCause();			
				if (t instanceof Exception) {
					throw ((Exception)t);
				}
			}

			Map<String, List<Inconsistencia>> inconsistencias = controleRegistroInconsistencia.obterInconsistencias();
			concluida = true;
			return inconsistencias;

		} catch (ExcecaoProcessoCanceladoOuFechado epcf) {
			throw epcf;
		} catch (br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoRegistroCorrompido erc) {
			throw erc;
		} catch (ExcecaoVEP ev) {
			throw ev;		
		} catch (Exception e) {
			throw new RuntimeException("Erro durante a validacao no banco.", e);
		}
		finally {

			try {

				try {
					if (controleRegistroInconsistencia != null) {
						controleRegistroInconsistencia.persistirInconsistencias();
					}
				} finally {
					if (leitorEscrituracao != null) {
						leitorEscrituracao.fechar();
					}
				}

			} catch (Exception e) {
				// Uma falha anterior segue adiante; esta so e lancada quando a validacao terminou
				if (concluida) {
					throw new RuntimeException("Exceção durante o fechamento da escrituração a ser validada", e);
				}
			}

		}		
	}

	/**
	 * Gera o arquivo para entrega a partir da escrituração contida na persistência.
	 * @param arquivoASerGerado Nome para o arquivo a ser gerado.
	 * @param nomePersistencia Nome da persistência que contém a escrituração a 
	 * ser gerado o arquivo.
	 * @param descritorEscrituracao Descritor da escrituração (ex.: EFD, ECD).
	 * @param coordenadorValidacao Coordenador de validação específico para cada
	 * tipo de escrituração.
	 * @param configuracoesCamadaPersistencia Parâmetro utilizado para inicializar
	 * a persistência.
	 * @param dialog Ponteiro para o dialog que mostra o progresso da execução.
	 * Para esse dialog serão retornados os objetos de mostram o andamento da 
	 * execução.
	 * @return Hash SHA1 formatado do arquivo gerado.
	 * @throws ExcecaoVEP Excecão geral da aplicação (ex.: durante a leitura dos 
	 * descritores, etc).
	 * @throws ExcecaoRegistroCorrompido Exceção lançada quando se tem um arquivo
	 * corrompido, ou seja, que não segue o padrão definido (ex.: EFD), como quebra
	 * de hierarquia.
	 * @throws ExcecaoProcessoCanceladoOuFechado Exceção lançada quando o usuário
	 * cancela a execução.
	 * @throws FileNotFoundException Exceção lançada quando não encontra o arquivo.
	 * @throws IOException Exceção lançada quando ocorre algum erro de IO.
	 */
	public static String gerarArquivoParaEntrega(String arquivoASerGerado, String nomePersistencia,
			DescritorEscrituracao descritorEscrituracao, ICoordenadorValidacao coordenadorValidacao,
			ConfiguracaoCamadaPersistencia configuracoesCamadaPersistencia, Window dialog) throws ExcecaoVEP, 
			ExcecaoRegistroCorrompido, ExcecaoProcessoCanceladoOuFechado, 
			FileNotFoundException, IOException { 

		ILeitorEscrituracao leitorEscrituracao = null;
		DigestOutputStream pwArquivoASerGerado = null;

		try {
			IPersistencia persistenciaEscrituracao = FachadaCamadaDePersistencia.getSingleton().abrirPersistencia(nomePersistencia, 
					descritorEscrituracao, configuracoesCamadaPersistencia);

			//Obtém as configurações usadas pela fábrica de objetos 
			SessaoVep sessao = new SessaoVep();
			pwArquivoASerGerado =
				new DigestOutputStream(new FileOutputStream(arquivoASerGerado), MessageDigest.getInstance("SHA1"));
			sessao.putObjetoNaSessao("pwArquivoASerGerado", pwArquivoASerGerado);
			ConfiguracaoFabricaObjetos configFabricaIoc = coordenadorValidacao.getConfiguracaoFabricaObjetos();
			configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(IPersistencia.class, persistenciaEscrituracao);
			configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(SessaoVep.class, sessao);

			//Cria a Fabrica de Objetos e injeta as dependências no coordenador.
			FabricaObjetosVep fabricaObjetos = new FabricaObjetosVep(descritorEscrituracao, configFabricaIoc);
			fabricaObjetos.injetarAtributosDoObjeto(coordenadorValidacao);		

			//Cria o leitor de escrituração.
			leitorEscrituracao = new LeitorEscrituracaoDaPersistenciaDefault(
					persistenciaEscrituracao, descritorEscrituracao);

			//Inicia a geração do arquivo para entrega
			try {
				coordenadorValidacao.inicializar(descritorEscrituracao, leitorEscrituracao);		
				executarComProgresso((AcaoProgressiva) coordenadorValidacao, dialog, "Gerando o arquivo para a escrituração selecionada");
			} catch (ExcecaoAcaoProgressiva eap) {
				Throwable t = eap.getCause();			
				if (t instanceof Exception) {
					throw ((Exception)t);
				}
			}

			return UtilitarioHash.formataHash(pwArquivoASerGerado.getMessageDigest().digest());

		} catch (ExcecaoProcessoCanceladoOuFechado epcf) {
			throw epcf;
		} catch (br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoRegistroCorrompido erc) {
			throw erc;
		} catch (ExcecaoVEP ev) {
			throw ev;		
		} catch (FileNotFoundException fnfe) {
			throw fnfe;		
		} catch (IOException ioe) {
			throw ioe;		
		} catch (Exception e) {
			throw new RuntimeException("Erro durante a validacao no banco.", e);
		} finally {

			try {

				if (leitorEscrituracao != null) {
					leitorEscrituracao.fechar();	
				}
				if (pwArquivoASerGerado != null) {				
					pwArquivoASerGerado.close();
				}

			} catch (Exception e) {
				throw new RuntimeException("Exceção durante o fechamento do arquivo a ser importado", e);
			}

		}		
	}

	/**
	 * Retorna o relatório de resultado e validação gerado para o conjunto de registros persistidos no banco de dados. 
	 * 
	 * @param nomePersistencia Nome da persistência.
	 * @param descritorEscrituracao Descritor da escrituração utilizada para ler a persistência.
	 * @param configuracoesCamadaPersistencia Configurações usadas para abrir a persistência.
	 * @param relatorioCabecalho Não utilizado.
	 * @param dataSourceCabecalho Não utilizado.
	 * @return PainelVisualizarRelatorioResultadoValidacao.
	 * @throws ExcecaoAcessoPersistencia Exceção lançada quando a persistência não foi aberta.
	 */
	public static PainelVisualizarRelatorioResultadoValidacao getRelatorioValidacao(
			String nomePersistencia, DescritorEscrituracao descritorEscrituracao,
			ConfiguracaoCamadaPersistencia configuracoesCamadaPersistencia,
			JasperReport relatorioCabecalho, JRDataSource dataSourceCabecalho) throws ExcecaoAcessoPersistencia {

		IPersistencia persistenciaEscrituracao = FachadaCamadaDePersistencia.getSingleton().abrirPersistencia(nomePersistencia, 
				descritorEscrituracao, configuracoesCamadaPersistencia);

		IControleGerarRelatorioResultado controleGerarRelatorioResultado = null;
		SessaoVep sessao = new SessaoVep();

		ConfiguracaoFabricaObjetos configFabricaIoc = new ConfiguracaoFabricaObjetos();
		configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(IPersistencia.class, persistenciaEscrituracao);
		configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(SessaoVep.class, sessao);
		configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(IControleGerarRelatorioResultado.class, ControleGerarRelatorioResultado.class);

		FabricaObjetosVep fabricaObjetos = new FabricaObjetosVep(descritorEscrituracao, configFabricaIoc);

		controleGerarRelatorioResultado = fabricaObjetos.getInstancia(IControleGerarRelatorioResultado.class);

		EnumResultadoValidacao resultadoValidacao = controleGerarRelatorioResultado.getResultadoValidacao();
		IRelatorio relatorio = controleGerarRelatorioResultado.getRelatorioResultadoValidacao(resultadoValidacao);
		IActionExibirRelatorio actionExibirRelatorio =
			new ActionListenerExibirRelatorio(controleGerarRelatorioResultado, resultadoValidacao);

		PainelVisualizarRelatorioResultadoValidacao painel = new PainelVisualizarRelatorioResultadoValidacao(resultadoValidacao, relatorio, actionExibirRelatorio, controleGerarRelatorioResultado, descritorEscrituracao);

		return painel;
	}

	/**
	 * Cria e retorna o relatório de resultado e validação das inconsistências gerado para o conjunto de registros
	 * persistidos no banco de dados, registrando no visualizador os listeners de hyperlink informados.
	 * @param nomePersistencia - Nome da persistência.
	 * @param descritorEscrituracao - Descritor da escrituração utilizada para ler a persistência.
	 * @param configuracoesCamadaPersistencia - Configurações usadas para abrir a persistência.
	 * @param relatorioCabecalho - Não utilizado.
	 * @param dataSourceCabecalho - Não utilizado.
	 * @param relatorioListener - List contendo objetos JRHyperlinkListener, registrados no relatório, que serão chamados
	 * quando houver hyperlink no relatório.
	 * @param configFabricaIoc - Configuração da fábrica de objetos que recebe os mapeamentos do relatório.
	 * @return PainelVisualizarRelatorioResultadoValidacao - Retorna o painel contendo o relatório resultante da validação.
	 * @throws ExcecaoAcessoPersistencia - Exceção lançada quando a persistência não foi aberta.
	 */
	public static PainelVisualizarRelatorioResultadoValidacao getRelatorioValidacaoComLink(
			String nomePersistencia, DescritorEscrituracao descritorEscrituracao,
			ConfiguracaoCamadaPersistencia configuracoesCamadaPersistencia,
			JasperReport relatorioCabecalho, JRDataSource dataSourceCabecalho,
			List<JRHyperlinkListener> relatorioListener, ConfiguracaoFabricaObjetos configFabricaIoc) throws ExcecaoAcessoPersistencia {

		IPersistencia persistenciaEscrituracao = FachadaCamadaDePersistencia.getSingleton().abrirPersistencia(nomePersistencia, 
				descritorEscrituracao, configuracoesCamadaPersistencia);

		IControleGerarRelatorioResultado controleGerarRelatorioResultado = null;
		SessaoVep sessao = new SessaoVep();

		configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(IPersistencia.class, persistenciaEscrituracao);
		configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(SessaoVep.class, sessao);
		configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(IControleGerarRelatorioResultado.class, 
				ControleGerarRelatorioResultadoComLink.class);

		FabricaObjetosVep fabricaObjetos = new FabricaObjetosVep(descritorEscrituracao, configFabricaIoc);

		controleGerarRelatorioResultado = fabricaObjetos.getInstancia(IControleGerarRelatorioResultado.class);

		EnumResultadoValidacao resultadoValidacao = controleGerarRelatorioResultado.getResultadoValidacao();
		IRelatorio relatorio = controleGerarRelatorioResultado.getRelatorioResultadoValidacao(resultadoValidacao);
		IActionExibirRelatorio actionExibirRelatorio =
			new ActionListenerExibirRelatorio(controleGerarRelatorioResultado, resultadoValidacao);

		PainelVisualizarRelatorioResultadoValidacao painel = new PainelVisualizarRelatorioResultadoValidacao(resultadoValidacao, relatorio, actionExibirRelatorio, controleGerarRelatorioResultado, descritorEscrituracao);

		for (JRHyperlinkListener listener : relatorioListener) {
			fabricaObjetos.injetarAtributosDoObjeto(listener);
			painel.getJasperPrintViewer().addListener(listener);
		}

		return painel;
	}

	/**
	 * Executa a ação, exibindo o progresso da execução.
	 * @param acao Ação (ex.: exportação, geração de arquivo) a ser executada.
	 * @param janelaPrincipal Janela principal da aplicação cliente (mais geral
	 * possível).
	 * @param titulo Título.
	 * @throws ExcecaoAcaoProgressiva Exceção genérica da classe de progresso.
	 * @throws ExcecaoProcessoCanceladoOuFechado Exceção lançada quando o 
	 * processo é cancelado ou fechado (ex.: botão fechar do objeto visual
	 * parcial de progresso).
	 */
	private static void executarComProgresso(AcaoProgressiva<Object, Object> acao, Window janelaPrincipal,
			String titulo) throws ExcecaoAcaoProgressiva, ExcecaoProcessoCanceladoOuFechado {
		IMostrarProgresso dialogo = criarDialogo(janelaPrincipal, titulo);
		ControleProgresso controle = new ControleProgresso(acao, dialogo);
		controle.iniciar();
		destruirDialogo(dialogo);
	}

	/**
	 * Cria e retorna o objeto para o acompanhamento do progresso da execução.
	 * @param janelaPrincipal Janela principal da aplicação cliente.
	 * @param titulo Título.
	 * @return Parcial com o acompanhamento do progresso da execução.
	 */
	public static IMostrarProgresso criarDialogo(Window janelaPrincipal, String titulo) {
		if (janelaPrincipal == null || Dialog.class.isAssignableFrom(janelaPrincipal.getClass())) {
			return new DialogoProgressoAssinatura((Dialog) janelaPrincipal, titulo);

		} else if (JFrame.class.isAssignableFrom(janelaPrincipal.getClass())) {
			return new DialogoProgressoAssinatura((JFrame) janelaPrincipal, titulo);

		} else {
			throw new IllegalArgumentException("janelaPrincipal: deve ser instancia de JFrame ou Dialog");
		}
	}

	/**
	 * Libera a tela do progresso da execução.
	 * @param dialogoProgresso Parcial com o acompanhamento do progresso da execução.
	 */
	public static void destruirDialogo(IMostrarProgresso dialogoProgresso) {
		if (dialogoProgresso != null && Window.class.isAssignableFrom(dialogoProgresso.getClass())) {
			((Window) dialogoProgresso).dispose();
		}
	}

	/**
	 * Extrai a escrituração do arquivo informado por meio do coordenador de validação.
	 * @param caminhoEscrituracao Caminho para o arquivo da escrituração a ser extraída.
	 * @param descritorEscrituracao Descritor da escrituração.
	 * @param coordenadorValidacao Coordenador de validação específico para cada tipo de 
	 * escrituração.
	 * @param mostrarProgresso Tela do progresso da execução.
	 * @throws ExcecaoVEP Exceção genérica da aplicação.
	 * @throws ExcecaoProcessoCanceladoOuFechado Exceção lançada quando o usuário clica no botão cancelar.
	 */
	public static void extrairEscrituracao(String caminhoEscrituracao,
			DescritorEscrituracao descritorEscrituracao, ICoordenadorValidacao coordenadorValidacao,
			IMostrarProgresso mostrarProgresso)	throws ExcecaoVEP, ExcecaoProcessoCanceladoOuFechado {

		ILeitorEscrituracao leitorEscrituracao = null;
		try {

			//Obtém as configurações utilizadas pela fábrica de objeto
			SessaoVep sessao = new SessaoVep();		
			ConfiguracaoFabricaObjetos configFabricaIoc = coordenadorValidacao.getConfiguracaoFabricaObjetos();
			configFabricaIoc.adicionarMapeamentoInterfaceImplementacao(SessaoVep.class, sessao);

			//Cria a Fabrica de Objetos e injeta as dependências no coordenador.
			FabricaObjetosVep fabricaObjetos = new FabricaObjetosVep(descritorEscrituracao, configFabricaIoc);
			fabricaObjetos.injetarAtributosDoObjeto(coordenadorValidacao);				

			//Cria o leitor de escrituração.
			leitorEscrituracao = new LeitorEscrituracaoDeArquivoHierarquicoDefault(caminhoEscrituracao, descritorEscrituracao);

			//Inicia a extração da escrituração
			try {
				coordenadorValidacao.inicializar(descritorEscrituracao, leitorEscrituracao);
				ControleProgresso controle = new ControleProgresso((AcaoProgressiva) coordenadorValidacao, mostrarProgresso);
				controle.iniciar();
				destruirDialogo(mostrarProgresso);
			} catch (ExcecaoAcaoProgressiva eap) {
				Throwable t = eap.getCause();
				if (t instanceof Exception) {
					throw ((Exception)t);
				}
			}

		} catch (ExcecaoProcessoCanceladoOuFechado epcf) {
			throw epcf;
		} catch (ExcecaoVEP ev) {
			throw ev;		
		} catch (Exception e) {
			throw new RuntimeException("Exceção durante a importação do arquivo '" + caminhoEscrituracao + "'", e);
		} finally {

			try {

				if (leitorEscrituracao != null) {
					leitorEscrituracao.fechar();	
				}

			} catch (Exception e) {
				throw new RuntimeException("Exceção durante o fechamento do arquivo a ser importado", e);
			}

		}	

	}
}
