/*
 * Builds Inconsistencia objects for validators from a record and a field, from a parent record, or
 * from only a parent record id, filling the location columns so a report can point at the
 * offending line. Every overload that takes a parameter list first builds through its basic
 * sibling and then sets the list, which also fills the pipe-joined column. The "Pai" variants
 * record the parent's id and line while the record id stays 0.
 */
package br.gov.tordetra.vepxml.validador.resultado;

import br.gov.tordetra.vepxml.nucleo.entidade.Campo;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;

import java.util.List;

public class FabricaInconsistencia {

	/**
	 * Shared instance created at class load; the factory has no instance fields, so one instance
	 * serves all callers.
	 */
	public static FabricaInconsistencia singleton = new FabricaInconsistencia();
	public static FabricaInconsistencia getSingleton(){
		return singleton;
	}
	
	/**
	 * Either argument may be null: a null field leaves the field columns empty, and a null record
	 * leaves the line, record name and ids unset.
	 */
	public Inconsistencia getErro(String identificadorErro, Registro registro, Campo campo, String valorEsperado){
		Inconsistencia erro = new Inconsistencia();
		erro.setTipo(EnumTipoInconsistencia.ERRO);
		erro.setIdentificador(identificadorErro);
		if(campo != null) {
			int posicao = 0;
			if( campo.getMetadadosCampo() != null)
				posicao = campo.getMetadadosCampo().getPosicao();
			// The field identifier is position, dash, ID, so a field at position 12 with ID "05"
			// gives "12 - 05". Without metadata the position falls back to 0, giving "0 - 05".
			erro.setIdentificadorCampo(posicao + " - " + campo.getID());
			erro.setValorCampo(campo.getValor());
		}
		if(registro != null) {
			if( registro.getMetadadosRegistro() != null)
				erro.setNomeRegistro(registro.getMetadadosRegistro().getId());
			// Raw line as read, which the setter clips to at most 2048 characters.
			erro.setValorRegistro(registro.getLinhaLida());
			erro.setIdRegistro(registro.getId());
			erro.setLinhaArquivo(registro.getNumeroLinhaArquivo());
		}
		erro.setValorEsperado(valorEsperado);
		return erro;
	}
	
	/**
	 * Same filling as the error builder, but it creates the Advertencia subclass with type
	 * ADVERTENCIA.
	 */
	public Advertencia getAdvertencia(String identificadorAdvertencia, Registro registro, Campo campo, String valorEsperado){
		Advertencia advertencia = new Advertencia();
		advertencia.setTipo(EnumTipoInconsistencia.ADVERTENCIA);
		advertencia.setIdentificador(identificadorAdvertencia);
		if(campo != null) {
			int posicao = 0;
			if( campo.getMetadadosCampo() != null)
				posicao = campo.getMetadadosCampo().getPosicao();
			advertencia.setIdentificadorCampo(posicao + " - " + campo.getID());
			advertencia.setValorCampo(campo.getValor());
		}
		if(registro != null) {
			if( registro.getMetadadosRegistro() != null)
				advertencia.setNomeRegistro(registro.getMetadadosRegistro().getId());
			advertencia.setValorRegistro(registro.getLinhaLida());
			advertencia.setIdRegistro(registro.getId());
			advertencia.setLinhaArquivo(registro.getNumeroLinhaArquivo());
		}
		advertencia.setValorEsperado(valorEsperado);
		return advertencia;
	}
	
	public Inconsistencia getErro(String identificadorErro, Registro registro, Campo campo, String valorEsperado, List<String> parametros){
		Inconsistencia erro = this.getErro(identificadorErro,registro,campo,valorEsperado);
		erro.setParametrosMensagem(parametros);
		return erro;
	}
	
	public Advertencia getAdvertencia(String identificadorAdvertencia, Registro registro, Campo campo, String valorEsperado, List<String> parametros){
		Advertencia adv = this.getAdvertencia(identificadorAdvertencia, registro, campo, valorEsperado);
		adv.setParametrosMensagem(parametros);
		return adv;
	}
	
	/**
	 * registroPai must be non-null because its line and id are read directly. nomeRegistro is
	 * written both as the record name and as the expected value.
	 */
	public Inconsistencia getInconsistenciaPai(String identificadorErro, Registro registroPai, String nomeRegistro, EnumTipoInconsistencia tipo){
		Inconsistencia erro = new Inconsistencia();
		erro.setTipo(tipo);
		erro.setIdentificador(identificadorErro);
		erro.setNomeRegistro(nomeRegistro);
		erro.setValorRegistro(registroPai.getLinhaLida());
		// The record id is fixed at 0 and the parent's id goes into idRegistroPai, so the finding
		// links only to the parent.
		erro.setIdRegistro(0L);
		erro.setIdRegistroPai(registroPai.getId());
		erro.setLinhaArquivo(registroPai.getNumeroLinhaArquivo());
		erro.setValorEsperado(nomeRegistro);
		return erro;
	}
	
	public Inconsistencia getInconsistenciaPai(String identificadorErro, Registro registroPai, String nomeRegistro, EnumTipoInconsistencia tipo, List<String> parametros){
		Inconsistencia erro = this.getInconsistenciaPai(identificadorErro,registroPai, nomeRegistro, tipo);
		erro.setParametrosMensagem(parametros);
		return erro;
	}
	
	public Inconsistencia getErroPai(String identificadorErro, Registro registroPai, String nomeRegistro){
		return getInconsistenciaPai(identificadorErro, registroPai, nomeRegistro, EnumTipoInconsistencia.ERRO);
	}
	
	public Inconsistencia getErroPai(String identificadorErro, Registro registroPai, String nomeRegistro, List<String> parametros){
		return getInconsistenciaPai(identificadorErro, registroPai, nomeRegistro, EnumTipoInconsistencia.ERRO, parametros);
	}
	
	public Inconsistencia getAdvertenciaPai(String identificadorErro, Registro registroPai, String nomeRegistro){
		return getInconsistenciaPai(identificadorErro, registroPai, nomeRegistro, EnumTipoInconsistencia.ADVERTENCIA);
	}
	
	public Inconsistencia getAdvertenciaPai(String identificadorErro, Registro registroPai, String nomeRegistro, List<String> parametros){
		return getInconsistenciaPai(identificadorErro, registroPai, nomeRegistro, EnumTipoInconsistencia.ADVERTENCIA, parametros);
	}

	/**
	 * For when only the parent's id is known: the line content is empty, and both the record id
	 * and the line number are 0.
	 */
	public Inconsistencia getErro(String identificadorErro, Long idRegistroPai, String nomeRegistro){
		Inconsistencia erro = new Inconsistencia();
		erro.setTipo(EnumTipoInconsistencia.ERRO);
		erro.setIdentificador(identificadorErro);
		erro.setNomeRegistro(nomeRegistro);
		erro.setValorRegistro("");
		erro.setIdRegistro(0L);
		erro.setIdRegistroPai(idRegistroPai);
		erro.setLinhaArquivo(0L);
		erro.setValorEsperado(nomeRegistro);
		return erro;
	}

	public Inconsistencia getErro(String identificadorErro, Long idRegistroPai, String nomeRegistro, List<String> parametros){
		Inconsistencia erro = this.getErro(identificadorErro, idRegistroPai, nomeRegistro);
		erro.setParametrosMensagem(parametros);
		return erro;
	}
	
	/**
	 * Reuses the error builder and then switches the type, so the result is a plain
	 * Inconsistencia, not an Advertencia instance, whose type is ADVERTENCIA.
	 */
	public Inconsistencia getAdvertencia(String identificadorAdvertencia, Long idRegistroPai, String nomeRegistro){
		Inconsistencia erro = this.getErro(identificadorAdvertencia, idRegistroPai, nomeRegistro);
		erro.setTipo(EnumTipoInconsistencia.ADVERTENCIA);
		return erro;
	}
}
