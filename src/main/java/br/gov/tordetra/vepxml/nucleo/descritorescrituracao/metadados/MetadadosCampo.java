/*
 * Immutable description of one layout field. ConfiguradorDescritor builds it from a campo element,
 * and Campo and Registro read it through the getters.
 */
package br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados;

/**
 * Campo de um registro no leiaute.
 */
public class MetadadosCampo {

	private final String id;
	/**
	 * 1-based position within the record, in the order the fields appear in the layout.
	 */
	private final int posicao;
	private final EnumTipoCampo tipo;
	/**
	 * 0 when the layout omits tamanho; casasDecimais likewise defaults to 0.
	 */
	private final int tamanho;
	private final int casasDecimais;
	private final boolean tamanhoFixo;
	private final EnumTipoObrigatoriedadeCampo obrigatoriedade;
	/**
	 * Null when the field declares neither a value list nor a datasource.
	 */
	private final MetadadosValorValido metadadosValorValido;
	/**
	 * True only when the layout's externa attribute reads "true".
	 */
	private final boolean definicaoExterna;

	public MetadadosCampo(String id, int posicao, EnumTipoCampo tipo, int tamanho, int casasDecimais, boolean tamanhoFixo,
			EnumTipoObrigatoriedadeCampo obrigatoriedade, MetadadosValorValido metadadosValorValido, boolean definicaoExterna) {
		this.id = id;
		this.posicao = posicao;
		this.tipo = tipo;
		this.tamanho = tamanho;
		this.casasDecimais = casasDecimais;
		this.tamanhoFixo = tamanhoFixo;
		this.obrigatoriedade = obrigatoriedade;
		this.metadadosValorValido = metadadosValorValido;
		this.definicaoExterna = definicaoExterna;
	}

	public String getId() {
		return id;
	}

	public int getPosicao() {
		return posicao;
	}

	public EnumTipoCampo getTipo() {
		return tipo;
	}

	public int getTamanho() {
		return tamanho;
	}

	public int getCasasDecimais() {
		return casasDecimais;
	}

	public boolean isTamanhoFixo() {
		return tamanhoFixo;
	}

	public EnumTipoObrigatoriedadeCampo getObrigatoriedade() {
		return obrigatoriedade;
	}

	public MetadadosValorValido getMetadadosValorValido() {
		return metadadosValorValido;
	}

	public boolean isDefinicaoExterna() {
		return definicaoExterna;
	}
}
