package br.gov.tordetra.vepxml.validador.coordenador;

import br.gov.tordetra.comum.progresso.excecao.ExcecaoAcaoProgressiva;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoLeitorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.fabricaobjetos.ioc.FabricaObjetosVep;
import br.gov.tordetra.vepxml.validador.controles.IControleHierarquia;
import br.gov.tordetra.vepxml.nucleo.leitorescrituracao.ILeitorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.leitorescrituracao.coordenador.CoordenadorLeituraAbstrato;
import br.gov.tordetra.vepxml.validador.coordenador.Itera;
import br.gov.tordetra.vepxml.validador.coordenador.configuracao.ConfiguracoesCoordenador;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosObservadorLeitorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador.IObservadorLeitorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.sessao.SessaoVep;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.dao.registro.IRegistroDAO;
import br.gov.tordetra.vepxml.validador.controles.IControleInsercaoLote;
import br.gov.tordetra.vepxml.validador.controles.IControleObrigatoriedade;
import br.gov.tordetra.vepxml.validador.controles.IControleOcorrencia;
import br.gov.tordetra.vepxml.validador.controles.impl.ControleInsercaoLote;
import br.gov.tordetra.vepxml.validador.entidades.BlocoAImportar;
import br.gov.tordetra.vepxml.validador.resultado.FabricaInconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.registrar.IRegistrarInconsistencia;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

/**
 * Coordenador que importa para a base de dados os blocos escolhidos da escrituração.
 *
 * Durante a leitura é validada a hierarquia das estruturas do arquivo e a obrigatoriedade
 * dos registros. Os registros válidos são gravados em arquivos temporários e, se a leitura chegar ao fim sem
 * inconsistências, os registros antigos dos blocos importados são removidos e os arquivos
 * temporários são descarregados no banco.
 */
public class CoordenadorImportacaoBlocos extends CoordenadorLeituraAbstrato
{
	public CoordenadorImportacaoBlocos(ConfiguracoesCoordenador configuracoes, List<BlocoAImportar> blocosAImportar)
	{
		super(configuracoes);
		indicesBlocosAImportar = new ArrayList<Integer>();
		offsetsAberturaBlocosAImportar = new ArrayList<Long>();
		numerosLinhaAberturasBlocosAImportar = new ArrayList<Long>();
		pegouRegistroPorOffsetBlocosAImportar = new ArrayList<Boolean>();
		for (BlocoAImportar atualBlocoAImportar : blocosAImportar)
		{
			indicesBlocosAImportar.add(atualBlocoAImportar.getIndiceNoDescritor());
			offsetsAberturaBlocosAImportar.add(atualBlocoAImportar.getOffsetAbertura());
			numerosLinhaAberturasBlocosAImportar.add(atualBlocoAImportar.getNumeroLinhaAbertura());
			pegouRegistroPorOffsetBlocosAImportar.add(false);
		}
	}

	@Override
	public int getProgressoLeitura() {
		return 0;
	}

	@Override
	public void interromperLeitura() {
		;
	}


	public void executarLeitura(DescritorEscrituracao descritorArquivo, ILeitorEscrituracao leitorArquivo) throws Exception
	{
		boolean concluida = false;
		try {
			if (controleInsercaoLote instanceof ControleInsercaoLote) {
				((ControleInsercaoLote)controleInsercaoLote).setEnconding("ISO-8859-1");
			}
			controleInsercaoLote.criarArquivosTemporarios();
			// Seta apenas os blocos que serão percorridos
			controleHierarquia.setBlocosPercorrer(indicesBlocosAImportar);
			// Assinando observadores
		    for (MetadadosObservadorLeitorEscrituracao metadadosObservador : configuracoes.getListaMetadadosObservadores()) {
		    	leitorArquivo.adicionarObservador((IObservadorLeitorEscrituracao)fabricaObjetos.getInstancia(metadadosObservador.getClasseObservador()));
		    }
			executarValidacao(leitorArquivo, 0);
			concluida = !_cancelado;
		} finally {
			gravaBlocosImportados(concluida);
		}
	}

	/**
	 * Se a leitura chegou ao fim sem inconsistências, troca os registros antigos dos blocos importados
	 * pelos dos arquivos temporários; estes são sempre removidos.
	 */
	private void gravaBlocosImportados(boolean concluida) throws Exception {
		try {
			if (concluida && controleRegistroInconsistencia.obterInconsistencias().size() == 0) {
				controleHierarquia.setBlocosPercorrer(indicesBlocosAImportar);
				apagaRegistrosBlocosAImportar();
				controleInsercaoLote.realizaFlushArquivosTemporariosParaBanco();
			}
		} finally {
			controleInsercaoLote.removeArquivosTemporarios();
		}
	}
	
	protected void apagaRegistrosBlocosAImportar() throws Exception {
		MetadadosRegistro metadadosRegistro;
		while ((metadadosRegistro = controleHierarquia.getMetadadosDoProximoRegistroEsperado()) != null) {
			IRegistroDAO registroDAO = persistencia.getRegistroDAO();
			registroDAO.removerTodos(metadadosRegistro);
			if (metadadosRegistro.getMetadadosRegistros().size() > 0) {
				controleHierarquia.empilhaParaProximaRecursao();
				apagaRegistrosBlocosAImportar();
			}
		}
		controleHierarquia.desempilhaParaRecursaoAnterior();
	}
	
	/**
	 * Algoritmo recursivo de validação da escrituração.
	 */
	protected Registro executarValidacao(ILeitorEscrituracao leitorArquivo, long idPai) throws Exception
	{
		Itera itera = Itera.XML;
		Registro registro = leitorArquivo.getProximoRegistroSemDispararObservadores();
		MetadadosRegistro metadadosRegistroEsperado = null;
		// Ocorrência do registro esperado no nível atual
		long ocorrencia = 0;
		while (itera == Itera.NENHUM || itera == Itera.ARQUIVO || (metadadosRegistroEsperado = controleHierarquia.getMetadadosDoProximoRegistroEsperado()) != null)
		{
			// Interrompe se a importação foi cancelada
			if (_cancelado)
				return null;
			boolean isBuscaPorOffSet = (metadadosRegistroEsperado.getId().endsWith("001") ||
					metadadosRegistroEsperado.getId().equals("0000")) && !pegouRegistroPorOffsetBlocosAImportar.get(controleHierarquia.getIndiceBlocoCorrente());
			if (itera == Itera.ARQUIVO)
			{
				if (isBuscaPorOffSet)
					registro = getProximoRegistroOffSet(leitorArquivo);
				else
					registro = leitorArquivo.getProximoRegistroSemDispararObservadores();
			}
			else if (itera == Itera.XML)
			{
				if (isBuscaPorOffSet)
					registro = getProximoRegistroOffSet(leitorArquivo);
				ocorrencia = 0;
			}
			// Atualiza progresso apenas se registro atual não for nulo, ou seja, foi possível percorrer na escrituração atual
			setaProgresso(registro);
			// No 9999 o laço é abortado se não houver registro e a escrituração tiver assinatura
			if (!metadadosRegistroEsperado.getId().equals("9999") || registro.isRegistro() || leitorArquivo.getTamanhoDaEscrituracaoSemAssinatura() == 0)
			{
				// Executa validação de obrigatoriedade, tanto para informar que
				// o registro é obrigatório que não foi encontrado na escrituração, quanto para mudar este registro para o próximo a lê-lo
				itera = controleObrigatoriedade.executaValidacaoObrigatoriedade(registro, ocorrencia, 0L);
			}
			else
			{
				itera = Itera.XML;
			}
			// Conta a ocorrência do registro esperado e a disponibiliza na sessão
			if (registro.isRegistro() && registro.getMetadadosRegistro().getId().equals(metadadosRegistroEsperado.getId()))
			{
				ocorrencia++;
				sessao.putObjetoNaSessao("OcorrenciaDoRegistroParaSeuPai", new Long(ocorrencia));
			}
			// Invoca os observadores APENAS após fazer todas as validações
			leitorArquivo.invocaObservadores(registro);
			// Script de importação
			if (registro.isRegistro() && registro.getMetadadosRegistro().getId().equals(metadadosRegistroEsperado.getId()))
			{
				registro.setId(controleOcorrencia.getOcorrenciaRegistro(metadadosRegistroEsperado.getId()));
				registro.setIdPai(idPai);
				// Registro válido de ser salvo
				if (registro.isRegistroValido())
					controleInsercaoLote.insereRegistroEmArquivoTemporario(registro);
				// Verifica se existe um registro filho a ser lido para dar continuidade à recursividade
				if (metadadosRegistroEsperado.getMetadadosRegistros().size() > 0)
				{
					controleHierarquia.empilhaParaProximaRecursao();
					// Registro retornado pela recursividade (filho)
					registro = executarValidacao(leitorArquivo, registro.getId());
                	setaProgresso(registro);
                	itera = Itera.NENHUM;
				}
			}
		}
		if ((metadadosRegistroEsperado == null) && controleHierarquia.isVazia() && leitorArquivo.getTamanhoDaEscrituracaoSemAssinatura() == 0)
		{
			String idMsg;
			long tamanho = leitorArquivo.getTamanhoDaEscrituracao();
			// Sem registros esperados e com a hierarquia vazia, os registros que
			// ainda restam na escrituração são registrados como inconsistências
			for (; !leitorArquivo.isFimDaEscrituracao() && (registro.getOffset() < tamanho); registro = leitorArquivo.getProximoRegistroSemDispararObservadores())
			{
				if (registro.isRegistro())
					idMsg = "MSG_HIERARQUIA_ARQUIVO";
				else
					idMsg = "MSG_ERRO_REGISTRO_ESTRUTURA_INVALIDA";
				
				Inconsistencia erroHierarquia = FabricaInconsistencia.getSingleton().getErro(idMsg, registro, null, null);
				controleRegistroInconsistencia.adicionarInconsistencia(erroHierarquia);
			}
		}
		controleHierarquia.desempilhaParaRecursaoAnterior();
		return registro;
	}

	protected Registro getProximoRegistroOffSet(ILeitorEscrituracao leitorArquivo) throws ExcecaoLeitorEscrituracao {
		long offsetAberturaBlocoAtual = offsetsAberturaBlocosAImportar.get(controleHierarquia.getIndiceBlocoCorrente());
		long numeroLinhaAberturaBlocoAtual = numerosLinhaAberturasBlocosAImportar.get(controleHierarquia.getIndiceBlocoCorrente());										
		Registro registro = leitorArquivo.getProximoRegistroAPartirDeOffset(offsetAberturaBlocoAtual, numeroLinhaAberturaBlocoAtual);
		if (!registro.isRegistro())
			registro = leitorArquivo.getProximoRegistroAPartirDeOffset(offsetAberturaBlocoAtual, numeroLinhaAberturaBlocoAtual);
		pegouRegistroPorOffsetBlocosAImportar.set(controleHierarquia.getIndiceBlocoCorrente(), true);
		return registro;
	}
	
	public void run() {
		boolean concluida = false;
		try
		{
			// Obtem bloco para extrair nome para o label de progresso
			blocoSendoImportado = descritorArquivo.getListaMetadadosBloco().get(indicesBlocosAImportar.get(0)).getId().charAt(0);
			if (controleInsercaoLote instanceof ControleInsercaoLote) {
				((ControleInsercaoLote)controleInsercaoLote).setEnconding("ISO-8859-1");
			}
			controleInsercaoLote.criarArquivosTemporarios();
			// Seta apenas os blocos que serão percorridos
			controleHierarquia.setBlocosPercorrer(indicesBlocosAImportar);
			// Assinando observadores
		    for (MetadadosObservadorLeitorEscrituracao metadadosObservador : configuracoes.getListaMetadadosObservadores()) {
		    	leitorArquivo.adicionarObservador((IObservadorLeitorEscrituracao)fabricaObjetos.getInstancia(metadadosObservador.getClasseObservador()));
		    }
			executarValidacao(leitorArquivo, 0);
			concluida = !_cancelado;
		}
		catch (Exception e)
		{
			registrarExcecao(new ExcecaoAcaoProgressiva(e));
		}
		finally
		{
			try {
				gravaBlocosImportados(concluida);

				// Dispara null como último evento para informar aos observadores que a leitura foi finalizada
				Registro registroNulo = new Registro();
				registroNulo.setLinhaLida(null);
				registroNulo.setIsRegistro(false);
				registroNulo.setNumeroLinhaArquivo(-1L);
				leitorArquivo.invocaObservadores(registroNulo);
			} catch (Exception e) {
				registrarExcecao(new ExcecaoAcaoProgressiva(e));
			}
		}
	}

	public void setaProgresso(Registro registro) {
		// Atualiza progresso apenas se registro atual não for nulo, ou seja, foi possível percorrer na escrituração atual
		if (registro != null && registro.isRegistro()) {
			// Bloco que está sendo importado (feedback)
			blocoSendoImportado = registro.getMetadadosRegistro().getId().charAt(0);
			// Setando progresso da importação/validação
			progresso = (int)((registro.getOffset() * 100) / leitorArquivo.getTamanhoDaEscrituracao());
		}
	}

	public void encerrar()
	{
		_cancelado = true;
	}

	public Object getObjetoProcessado()
	{
		// Label de informação de progresso
		if (blocoSendoImportado != '?')
			return "Importando o bloco " + blocoSendoImportado + "...";
		else
			return "Iniciando a importação...";
	}

	public int getProgresso()
	{
		return progresso;
	}

	public FabricaObjetosVep getFabricaObjetos() {
		return fabricaObjetos;
	}

	protected List<Integer> indicesBlocosAImportar;
	protected List<Long> offsetsAberturaBlocosAImportar;
	@Inject
	protected IRegistrarInconsistencia controleRegistroInconsistencia;
	protected List<Long> numerosLinhaAberturasBlocosAImportar;
	protected List<Boolean> pegouRegistroPorOffsetBlocosAImportar;
	@Inject
	protected SessaoVep sessao;
	@Inject
	protected FabricaObjetosVep fabricaObjetos;
	@Inject
	protected IControleOcorrencia controleOcorrencia;
	@Inject
	protected IControleHierarquia controleHierarquia;
	@Inject
	protected IPersistencia persistencia;
	@Inject
	protected IControleObrigatoriedade controleObrigatoriedade;
	@Inject
	protected IControleInsercaoLote controleInsercaoLote;
	protected volatile boolean _cancelado;
	protected int progresso;
	protected char blocoSendoImportado = '?';
}
