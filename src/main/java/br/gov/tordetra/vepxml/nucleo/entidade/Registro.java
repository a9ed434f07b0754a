/*
 * One record instance read from, or created for, the bookkeeping file. It holds identifiers, the
 * file offset, the raw line, status flags and an ordered list of Campo values. The two-argument
 * constructor makes a system-created record pre-filled with one empty Campo per layout field; the
 * no-argument one leaves everything to the setters. Its text form, used by toString and by the
 * hash, comes from UtilLeitorEscrituracao.
 */
package br.gov.tordetra.vepxml.nucleo.entidade;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.util.UtilLeitorEscrituracao;

import java.util.ArrayList;
import java.util.List;

/**
 * Registro (linha) da escrituracao com seus campos.
 */
public class Registro {

	private long id;
	private long idPai;
	private long offset;
	private String linhaLida;
	/**
	 * -1 means no file line number has been set.
	 */
	private long numeroLinhaArquivo = -1;
	private boolean isRegistro;
	private boolean registroDoSistema;
	/**
	 * Both validity flags start true and stay true until a caller clears them.
	 */
	private boolean registroValido = true;
	private boolean registroIgualEsperado = true;
	private MetadadosRegistro metadadosRegistro;
	/**
	 * The getter returns this live list; setCampos replaces it entirely.
	 */
	private List<Campo> campos = new ArrayList<Campo>();

	public Registro() {
	}

	/**
	 * Registro novo do tipo dado, com os campos do leiaute vazios.
	 */
	public Registro(long idPai, MetadadosRegistro metadadosRegistro) {
		this.idPai = idPai;
		this.metadadosRegistro = metadadosRegistro;
		this.isRegistro = true;
		this.registroDoSistema = true;
		// One empty-string Campo per layout field, in layout order, so index i holds the field
		// with posicao i+1.
		for (MetadadosCampo metadadosCampo : metadadosRegistro.getMetadadosCampos()) {
			campos.add(new Campo(metadadosCampo, ""));
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getIdPai() {
		return idPai;
	}

	public void setIdPai(long idPai) {
		this.idPai = idPai;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public String getLinhaLida() {
		return linhaLida;
	}

	public void setLinhaLida(String linhaLida) {
		this.linhaLida = linhaLida;
	}

	public long getNumeroLinhaArquivo() {
		return numeroLinhaArquivo;
	}

	public void setNumeroLinhaArquivo(long numeroLinhaArquivo) {
		this.numeroLinhaArquivo = numeroLinhaArquivo;
	}

	public boolean isRegistro() {
		return isRegistro;
	}

	public void setIsRegistro(boolean isRegistro) {
		this.isRegistro = isRegistro;
	}

	public boolean isRegistroDoSistema() {
		return registroDoSistema;
	}

	public void setRegistroDoSistema(boolean registroDoSistema) {
		this.registroDoSistema = registroDoSistema;
	}

	public boolean isRegistroValido() {
		return registroValido;
	}

	public void setRegistroValido(boolean registroValido) {
		this.registroValido = registroValido;
	}

	public boolean isRegistroIgualEsperado() {
		return registroIgualEsperado;
	}

	public void setRegistroIgualEsperado(boolean registroIgualEsperado) {
		this.registroIgualEsperado = registroIgualEsperado;
	}

	public MetadadosRegistro getMetadadosRegistro() {
		return metadadosRegistro;
	}

	public void setMetadadosRegistro(MetadadosRegistro metadadosRegistro) {
		this.metadadosRegistro = metadadosRegistro;
	}

	public List<Campo> getCampos() {
		return campos;
	}

	public void setCampos(List<Campo> campos) {
		this.campos = campos;
	}

	public Campo getCampo(int indice) {
		// An index past the end returns null instead of throwing; a negative index still throws
		// from the list.
		return indice < campos.size() ? campos.get(indice) : null;
	}

	public Campo getCampo(String idCampo) {
		for (Campo campo : campos) {
			// idCampo must be non-null. It is the receiver because getID returns null for extra
			// fields that have no metadata.
			if (idCampo.equals(campo.getID())) {
				return campo;
			}
		}
		return null;
	}

	/**
	 * Hash (FNV-1a de 64 bits) do conteudo do registro, precedido do prefixo dado.
	 */
	public long obterHashCalculado(String prefixo) {
		// FNV-1a 64-bit offset basis. The loop XORs in each UTF-16 char, not each byte, then
		// multiplies by the FNV prime, and the long wraps on overflow. An empty prefix and an
		// empty line return the basis unchanged.
		long hash = 0xcbf29ce484222325L;
		String texto = prefixo + UtilLeitorEscrituracao.converterRegistroEmLinhaDeArquivo(this);
		for (int i = 0; i < texto.length(); i++) {
			hash ^= texto.charAt(i);
			hash *= 0x100000001b3L;
		}
		return hash;
	}

	@Override
	public String toString() {
		// Uses the line exactly as read when there is one; records built in memory are rendered
		// from their fields.
		return linhaLida != null ? linhaLida : UtilLeitorEscrituracao.converterRegistroEmLinhaDeArquivo(this);
	}
}
