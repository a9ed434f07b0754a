package br.gov.tordetra.vepxml.nucleo.entidade;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;

import java.math.BigDecimal;

/**
 * Campo de um registro da escrituracao: valor em texto e, quando previsto no leiaute, seus metadados.
 */
public class Campo {

	private MetadadosCampo metadadosCampo;
	private String valor;

	public Campo(MetadadosCampo metadadosCampo, String valor) {
		this.metadadosCampo = metadadosCampo;
		this.valor = valor;
	}

	/**
	 * Campo excedente, sem previsao no leiaute.
	 */
	public Campo(String valor) {
		this(null, valor);
	}

	public String getID() {
		return metadadosCampo == null ? null : metadadosCampo.getId();
	}

	public MetadadosCampo getMetadadosCampo() {
		return metadadosCampo;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	/**
	 * Valor numerico do campo (virgula como separador decimal) com a escala pedida.
	 */
	public BigDecimal getBigDecimal(int casasDecimais) {
		return new BigDecimal(valor.trim().replace(',', '.')).setScale(casasDecimais);
	}

	public static boolean verificaVazio(String valor) {
		return valor == null || valor.trim().length() == 0;
	}

	@Override
	public String toString() {
		return getID() + "=" + valor;
	}
}
