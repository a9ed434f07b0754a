// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.comum.arquivo;

import br.gov.tordetra.comum.progresso.InputStreamComProgresso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class FileInputStreamComProgresso extends InputStreamComProgresso {
	private final long tamanho;

	public FileInputStreamComProgresso(String caminho) throws FileNotFoundException {
		super(new FileInputStream(caminho));
		this.tamanho = new File(caminho).length();
	}

	@Override
	public long getTamanho() {
		return tamanho;
	}
}
