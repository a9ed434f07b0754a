// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.comum.progresso;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** An input stream that counts what was read of a known total. */
public abstract class InputStreamComProgresso extends FilterInputStream {
	private long lidos;

	protected InputStreamComProgresso(InputStream entrada) {
		super(entrada);
	}

	public abstract long getTamanho();

	public int getProgresso() {
		return getTamanho() == 0 ? 100 : (int) (lidos * 100 / getTamanho());
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b >= 0) {
			lidos++;
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		if (n > 0) {
			lidos += n;
		}
		return n;
	}
}
