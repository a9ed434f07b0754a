// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.comum.stream;

import br.gov.tordetra.comum.hash.UtilitarioHash;
import br.gov.tordetra.comum.progresso.AcaoProgressiva;
import br.gov.tordetra.comum.progresso.InputStreamComProgresso;
import br.gov.tordetra.comum.progresso.excecao.ExcecaoAcaoProgressiva;

import java.io.OutputStream;
import java.security.MessageDigest;

/** Copies a stream to another while computing the SHA-1 of what passes. */
public class CopiaStreamComHashAcaoProgressiva extends AcaoProgressiva<Object, String> {
	private final InputStreamComProgresso entrada;
	private final OutputStream saida;
	private volatile boolean encerrado;

	public CopiaStreamComHashAcaoProgressiva(InputStreamComProgresso entrada, OutputStream saida) {
		this.entrada = entrada;
		this.saida = saida;
	}

	@Override
	public void run() {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			byte[] buffer = new byte[8192];
			int n;
			while (!encerrado && (n = entrada.read(buffer)) > 0) {
				digest.update(buffer, 0, n);
				saida.write(buffer, 0, n);
			}
			saida.flush();
			resultadoProcessamento = UtilitarioHash.formataHash(digest.digest());
		} catch (Exception e) {
			registrarExcecao(new ExcecaoAcaoProgressiva(e));
		}
	}

	@Override
	public int getProgresso() {
		return entrada.getProgresso();
	}

	@Override
	public Object getObjetoProcessado() {
		return "Copiando...";
	}

	@Override
	public void encerrar() {
		encerrado = true;
	}
}
