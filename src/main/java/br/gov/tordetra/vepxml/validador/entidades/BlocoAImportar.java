/*
 * Plain mutable bean describing where a block opens in the input: a byte offset, a line number, a
 * block character and an index. It has no logic of its own.
 */
package br.gov.tordetra.vepxml.validador.entidades;

public class BlocoAImportar {

	/**
	 * This is a boxed Integer, so it stays null until its setter runs. The other three fields
	 * default to 0 or the null character.
	 */
	private Integer indiceNoDescritor;
	private long offsetAbertura;
	private long numeroLinhaAbertura;
	private char bloco;

	public char getBloco() {
		return bloco;
	}

	public void setBloco(char bloco) {
		this.bloco = bloco;
	}

	public Integer getIndiceNoDescritor() {
		return indiceNoDescritor;
	}

	public void setIndiceNoDescritor(Integer indiceNoDescritor) {
		this.indiceNoDescritor = indiceNoDescritor;
	}

	public long getOffsetAbertura() {
		return offsetAbertura;
	}

	public void setOffsetAbertura(long offsetAbertura) {
		this.offsetAbertura = offsetAbertura;
	}

	public long getNumeroLinhaAbertura() {
		return numeroLinhaAbertura;
	}

	public void setNumeroLinhaAbertura(long numeroLinhaAbertura) {
		this.numeroLinhaAbertura = numeroLinhaAbertura;
	}

}
