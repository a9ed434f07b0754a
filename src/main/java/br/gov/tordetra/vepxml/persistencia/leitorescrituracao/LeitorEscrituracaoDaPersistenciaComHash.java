/*
 * Wraps the default database reader so that each record it returns is also written to the given
 * PrintWriter as a file line. The caller owns the writer, including flushing and closing it.
 */
package br.gov.tordetra.vepxml.persistencia.leitorescrituracao;

import java.io.PrintWriter;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoLeitorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoRegistroCorrompido;
import br.gov.tordetra.vepxml.nucleo.util.UtilLeitorEscrituracao;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.validador.leitorescrituracao.LeitorEscrituracaoDaPersistenciaDefault;

/**
 * Leitor do banco que escreve cada registro lido, como linha do arquivo terminada em CRLF, para
 * que o hash do arquivo seja calculado depois.
 */
public class LeitorEscrituracaoDaPersistenciaComHash extends LeitorEscrituracaoDaPersistenciaDefault {
	private final PrintWriter escritor;

	public LeitorEscrituracaoDaPersistenciaComHash(IPersistencia persistencia, DescritorEscrituracao descritor,
			PrintWriter escritor) throws ExcecaoLeitorEscrituracao {
		super(persistencia, descritor);
		this.escritor = escritor;
	}

	@Override
	public Registro getProximoRegistro() throws ExcecaoLeitorEscrituracao, ExcecaoRegistroCorrompido {
		Registro registro = super.getProximoRegistro();
		// A null result ends the reading; records for which isRegistro is false are passed on
		// without being written.
		if (registro != null && registro.isRegistro()) {
			// CRLF is appended explicitly rather than using println, whose separator depends on
			// the platform.
			escritor.print(UtilLeitorEscrituracao.converterRegistroEmLinhaDeArquivo(registro) + "\r\n");
		}
		return registro;
	}
}
