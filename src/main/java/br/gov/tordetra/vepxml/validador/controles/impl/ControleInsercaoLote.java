/*
 * Stages records in one temporary text file per record metadata id, then bulk loads each file into
 * the database through the persistence DAO. Calls must come in this order:
 * criarArquivosTemporarios, insereRegistroEmArquivoTemporario for each record,
 * realizaFlushArquivosTemporariosParaBanco, then removeArquivosTemporarios. All four share
 * mapIdRegistrosArquivosTemporarios, and the no-argument forms use the id list from
 * descritorEscrituracao. Each record becomes one pipe-separated line whose values are normalized
 * by field type. The encoding chosen at creation and the per-record occurrence count are passed to
 * the bulk insert.
 */
package br.gov.tordetra.vepxml.validador.controles.impl;

import br.gov.tordetra.comum.arquivo.excecao.ExcecaoManipulacaoArquivo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;
import br.gov.tordetra.vepxml.nucleo.entidade.Campo;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.validador.controles.IControleInsercaoLote;
import br.gov.tordetra.vepxml.validador.controles.IControleOcorrencia;

import com.google.inject.Inject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Classe para ser usada por classes que desejem trabalhar com a estrutura de arquivos temporarios
 * 
 */
public class ControleInsercaoLote implements IControleInsercaoLote {

	@Inject
	protected IPersistencia persistencia;

	@Inject
	private IControleOcorrencia controleOcorrencia;

	@Inject
	protected DescritorEscrituracao descritorEscrituracao;

	/**
	 * Filled only by criarArquivosTemporarios. For an id without an entry, get returns null, and
	 * insert, flush and remove then throw NullPointerException.
	 */
	protected Map<String, ArquivoTemporario> mapIdRegistrosArquivosTemporarios = new ConcurrentHashMap<String, ArquivoTemporario>();

	/**
	 * Resolved at file creation when null or empty. The same value then goes to inserirEmLote, so
	 * the loader reads the files in the encoding they were written in.
	 */
	protected String enconding;

	protected static final String PREFIXO_NOME_ARQUIVO = "VepImportacao-ArquivoTemporario";

	protected static final String SUFIXO_NOME_ARQUIVO = ".txt";
	
	/**
	 * Together with the formatter below, rewrites dates for the load file; for example, "25122020"
	 * becomes "2020-12-25".
	 */
	private static final DateTimeFormatter formatoDDMMYYYY = DateTimeFormatter.ofPattern("ddMMyyyy");
	
	private static final DateTimeFormatter formatoYYYYMMDD = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	public void setEnconding(String enconding) {
		this.enconding = enconding;
	}

	public void setDescritorEscrituracao(DescritorEscrituracao descritorEscrituracao) {
		this.descritorEscrituracao = descritorEscrituracao;
	}
	
	/* (não-Javadoc)
	 * @see br.gov.tordetra.vepxml.validador.controles.IControleInsercaoLote#getDescritorEscrituracao()
	 */
	@Override
	public DescritorEscrituracao getDescritorEscrituracao() {
		return descritorEscrituracao;
	}

	public void setPersistencia(IPersistencia persistencia) {
		this.persistencia = persistencia;
	}

	public void setControleOcorrencia(IControleOcorrencia controleOcorrencia) {
		this.controleOcorrencia = controleOcorrencia;
	}

	/**
	 * File.createTempFile adds a unique part between the prefix plus id and the ".txt" suffix, so
	 * repeated runs do not collide. An IOException, including an unsupported encoding name, stops
	 * the loop. Entries already put in the map stay there, and a repeated id replaces its earlier
	 * entry.
	 */
	public void criarArquivosTemporarios(List<String> listaIdMetadadosRegistros)
			throws ExcecaoManipulacaoArquivo {
		PrintWriter escritor;
		try {
			for (String idMetadadosRegistro : listaIdMetadadosRegistros)
			{
				String nomeArquivo = PREFIXO_NOME_ARQUIVO + idMetadadosRegistro;
				File arquivo = File.createTempFile(nomeArquivo, SUFIXO_NOME_ARQUIVO);
				// Only the first empty value is replaced; later iterations and later calls reuse
				// the resolved encoding.
				if (null == enconding || enconding.length() < 1)
				{
					// Sem encoding informado, usa o encoding do sistema operacional
					enconding = System.getProperty("file.encoding");
				}
				// O OutputStreamWriter explicita o encoding a ser utilizado na escrita
				escritor = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(arquivo), enconding)));
				ArquivoTemporario arquivoTemporario = new ArquivoTemporario(arquivo, escritor);
				mapIdRegistrosArquivosTemporarios.put(idMetadadosRegistro, arquivoTemporario);
			}
		}
		catch (IOException e) {
			throw new ExcecaoManipulacaoArquivo("Erro ao criar o arquivo temporário para importação.\n", e);
		}
	}
	
	/* (não-Javadoc)
	 * @see br.gov.tordetra.vepxml.validador.controles.IControleInsercaoLote#criarArquivosTemporarios()
	 */
	@Override
	public void criarArquivosTemporarios()
			throws ExcecaoManipulacaoArquivo {
		criarArquivosTemporarios(descritorEscrituracao.getListaIdRegistros());
	}

	/* (não-Javadoc)
	 * @see br.gov.tordetra.vepxml.validador.controles.IControleInsercaoLote#insereRegistroEmArquivoTemporario(br.gov.tordetra.vepxml.nucleo.entidade.Registro)
	 */
	@Override
	public void insereRegistroEmArquivoTemporario(Registro registro) {
		// The record's metadata id must have a file created beforehand, or this throws
		// NullPointerException.
		String idRegistro = registro.getMetadadosRegistro().getId();
		PrintWriter pw = mapIdRegistrosArquivosTemporarios.get(idRegistro).getEscritorArquivo();

		String valorLinhaAEscrever = converteRegistroEmLinhaParaArquivoTemporario(registro);

		pw.println(valorLinhaAEscrever);
		// Flushing after every line pushes the buffered text to the file instead of leaving it in
		// the BufferedWriter.
		pw.flush();
	}

	/* (não-Javadoc)
	 * @see br.gov.tordetra.vepxml.validador.controles.IControleInsercaoLote#realizaFlushArquivosTemporariosParaBanco()
	 */
	@Override
	public void realizaFlushArquivosTemporariosParaBanco()
			throws ExcecaoAcessoPersistencia, ExcecaoManipulacaoArquivo {
		realizaFlushArquivosTemporariosParaBanco(descritorEscrituracao.getListaIdRegistros());
	}

	/* (não-Javadoc)
	 * @see br.gov.tordetra.vepxml.validador.controles.IControleInsercaoLote#realizaFlushArquivosTemporariosParaBanco(java.util.List)
	 */
	@Override
	public void realizaFlushArquivosTemporariosParaBanco(
			List<String> listaIdMetadadosRegistros)
			throws ExcecaoAcessoPersistencia, ExcecaoManipulacaoArquivo {
		// Closing the writer first flushes its buffer, so the length read next counts every line
		// written. After this no more records can go to that id's file. Files of length zero are
		// skipped, so the DAO is called only for ids that received at least one record.
		for (String idMetadadosRegistro : listaIdMetadadosRegistros) {
			ArquivoTemporario arquivoTemporario = mapIdRegistrosArquivosTemporarios
					.get(idMetadadosRegistro);
			PrintWriter pw = arquivoTemporario.getEscritorArquivo();
			pw.close();
			File arquivo = arquivoTemporario.getArquivo();
			if (arquivo.length() > 0)
			{
				// Backslashes in the path become forward slashes before the path goes to the DAO.
				// The occurrence count for the id is passed along with the encoding.
				persistencia.getRegistroDAO().inserirEmLote(
						descritorEscrituracao.getMetadadosRegistro(idMetadadosRegistro),
						arquivo.getAbsolutePath().replace("\\", "/"),
						enconding,
						controleOcorrencia.getOcorrenciaRegistro(idMetadadosRegistro));
			}
		}
	}

	/* (não-Javadoc)
	 * @see br.gov.tordetra.vepxml.validador.controles.IControleInsercaoLote#removeArquivosTemporarios()
	 */
	@Override
	public void removeArquivosTemporarios() throws ExcecaoManipulacaoArquivo {
		removeArquivosTemporarios(descritorEscrituracao.getListaIdRegistros());
	}

	/**
	 * Closes each writer again, which has no effect if the flush already closed it, and then
	 * deletes the file. The first failed delete throws and stops the loop, so the files after it
	 * are kept. An IOException while building the message is wrapped with a different text.
	 */
	public void removeArquivosTemporarios(
			List<String> listaIdMetadadosRegistros)
			throws ExcecaoManipulacaoArquivo {
		for (String idMetadadosRegistro : listaIdMetadadosRegistros) {
			ArquivoTemporario arquivoTemporario = mapIdRegistrosArquivosTemporarios
					.get(idMetadadosRegistro);
			PrintWriter pw = arquivoTemporario.getEscritorArquivo();
			pw.close();
			if (!arquivoTemporario.getArquivo().delete()) {
				try {
					throw new ExcecaoManipulacaoArquivo(
							"Erro ao excluir o arquivo temporário "
									+ arquivoTemporario.getArquivo()
											.getCanonicalPath() + " .");
				} catch (IOException e) {
					throw new ExcecaoManipulacaoArquivo(
							"Erro ao recuperar o nome do arquivo temporário.",
							e);
				}
			}
		}
	}

	protected String converteRegistroEmLinhaParaArquivoTemporario(Registro registro)
	{
		String nomeBD = persistencia.getRegistroDAO().getNomeBanco();
		// Only an initial capacity; longer lines make the builder grow.
		StringBuilder sb = new StringBuilder(400); // estimando em 400 caracteres
		sb.append(registro.getId() + "|");
		sb.append(registro.getIdPai() + "|");
		sb.append(registro.getNumeroLinhaArquivo() + "|");

		StringBuilder sbCampos = new StringBuilder();

		// Recupera os campos do registro atual de acordo com a ordem dos metadados campo.
		List<MetadadosCampo> metadadosCampos = registro.getMetadadosRegistro().getMetadadosCampos();
		for (int i = 0; i < metadadosCampos.size(); i++)
		{
			MetadadosCampo c = metadadosCampos.get(i);
			Campo campoRecuperado = registro.getCampo(c.getId());
			
			if (null != campoRecuperado)
			{
				sbCampos.append(getValorCampo(campoRecuperado, c));
				sbCampos.append("|");
			}
		}

		// The hash is appended after the fields are gathered but goes into the line before them.
		// It is computed with the DAO's database name.
		sb.append(registro
				.obterHashCalculado(nomeBD)
				+ "|");
		sb.append(sbCampos);

		return sb.toString();
	}

	/**
	 * Decimal places take precedence over the type, so a DATA or numeric field with decimal places
	 * goes the decimal path. Every text value gets backslashes doubled. Text that may contain line
	 * breaks also gets them written as literal \n and \r. Backslashes are escaped first so the
	 * escapes added for breaks are not doubled; for example, "a\b" plus a newline becomes a\\b\n.
	 */
	protected String getValorCampo(Campo campo, MetadadosCampo metadadosCampo)
	{
		if (metadadosCampo.getCasasDecimais() > 0) {
			return getValorCampoCasasDecimais(campo, metadadosCampo);
		}
		
		switch (metadadosCampo.getTipo()) {
			case DATA:
				return getValorCampoData(campo);
			
			case NUMERICO:
			case NUMERICO_COM_SINAL:
				return getValorCampoNumerico(campo, metadadosCampo);
				
			default:
				if (metadadosCampo.getTipo() == EnumTipoCampo.CARACTER_COM_QUEBRA_DE_LINHA)
				{
					// Escapa primeiro a contra-barra e depois as quebras de linha, para que estas
					// sejam gravadas em formato literal no arquivo de carga.
					return campo.getValor().replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
				}
				
				return campo.getValor().replace("\\", "\\\\");
				
		}
	}
	
	/**
	 * Strips leading zeros only when the field is not fixed-size, has no list of valid values and
	 * is not empty per Campo.verificaVazio. For example, "007" becomes "7", and "000" becomes ""
	 * and then "0". The change is written back into the Campo itself, so it outlives this call.
	 */
	private String getValorCampoNumerico(Campo campo, MetadadosCampo metadadosCampo) {

			if (!metadadosCampo.isTamanhoFixo() &&
				(metadadosCampo.getMetadadosValorValido() == null || 
				metadadosCampo.getMetadadosValorValido().getValores().length == 0) &&
				!Campo.verificaVazio(campo.getValor())) {
			
					campo.setValor(campo.getValor()
							.replaceFirst("^0+", ""));
					if (campo.getValor().equals("")) {
						campo.setValor("0");
					}
			}
			return campo.getValor();
	}
	
	/**
	 * A blank value, after trimming, becomes the DAO's null marker even for externally defined
	 * fields. External definitions are returned raw. Other values are parsed as ddMMyyyy and
	 * written as yyyy-MM-dd, and a value that does not parse, such as "2020-12-25", is returned
	 * unchanged.
	 */
	private String getValorCampoData(Campo campo) {
		String valor = campo.getValor();

		if ("".equals(valor.trim())) {
			return persistencia.getRegistroDAO().getNullInsercaoEmLote();
		}
		
		try {
			if (campo.getMetadadosCampo().isDefinicaoExterna())
			{
				return campo.getValor();
			}
			
			return formatoYYYYMMDD.format(formatoDDMMYYYY.parse(valor));
		} catch (DateTimeParseException e) {
			return valor;
		}
	}
	
	/**
	 * The blank and external cases behave as for dates. Otherwise the value is scaled by
	 * getBigDecimal. The line gets the plain form with a dot, while the Campo is left holding the
	 * comma form. For example, 1234.50 is written as "1234.50" and stored as "1234,50".
	 */
	private String getValorCampoCasasDecimais(Campo campo, MetadadosCampo metadadosCampo) {
		if ("".equals(campo.getValor().trim())) 
		{
			return persistencia.getRegistroDAO().getNullInsercaoEmLote();
		}
		else if (metadadosCampo.isDefinicaoExterna())
		{
			return campo.getValor(); 
		}
		
		String valor = campo.getBigDecimal(metadadosCampo.getCasasDecimais()).toPlainString();
		campo.setValor(valor.replace('.', ','));
		return valor;
	}

	/**
	 * Pairs a temporary file with the writer that fills it. Flush and remove close the writer
	 * through this holder.
	 */
	public static class ArquivoTemporario {

		private File arquivo;
		private PrintWriter escritorArquivo;

		public ArquivoTemporario(File arquivo, PrintWriter escritorArquivo) {
			this.arquivo = arquivo;
			this.escritorArquivo = escritorArquivo;
		}

		public File getArquivo() {
			return arquivo;
		}

		public void setArquivo(File arquivo) {
			this.arquivo = arquivo;
		}

		public PrintWriter getEscritorArquivo() {
			return escritorArquivo;
		}

		public void setEscritorArquivo(PrintWriter escritorArquivo) {
			this.escritorArquivo = escritorArquivo;
		}
	}
	
	
}
