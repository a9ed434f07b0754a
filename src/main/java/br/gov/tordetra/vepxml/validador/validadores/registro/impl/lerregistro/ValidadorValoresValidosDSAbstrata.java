/*
 * Checks read fields whose allowed-values metadata names a data source. The source is fetched by
 * that id from fabricaObjetos, and an inconsistency is raised when a non-empty value is not found
 * in it. The message code comes from the source itself. Persistence access failures are rethrown
 * wrapped in ExcecaoValidacao. Subclasses must supply getDataEscrituracao, which validarRegistro
 * here does not call.
 */
package br.gov.tordetra.vepxml.validador.validadores.registro.impl.lerregistro;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Campo;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.persistencia.datasource.IDataSource;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.validador.excecao.ExcecaoValidacao;
import br.gov.tordetra.vepxml.validador.resultado.FabricaInconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;
import br.gov.tordetra.vepxml.validador.validadores.registro.IValidadorAoLerRegistro;
import br.gov.tordetra.vepxml.validador.validadores.registro.IValidadorEstruturaDoRegistro;
import br.gov.tordetra.vepxml.validador.validadores.registro.ValidadorAbstrato;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class ValidadorValoresValidosDSAbstrata extends ValidadorAbstrato implements IValidadorAoLerRegistro, IValidadorEstruturaDoRegistro {	
	
	public List<Inconsistencia> validarRegistro(Registro registro) throws ExcecaoValidacao {
		try {
			List<Inconsistencia> inconsistencias = new ArrayList<Inconsistencia>();
			MetadadosRegistro metadadosRegistro = registro.getMetadadosRegistro();
	
			for (Campo campo : registro.getCampos()){
				// Metadata is looked up by the field's ID rather than by position, so the order of
				// the read fields does not matter.
				MetadadosCampo metadadosCampo = metadadosRegistro.getMetadadosCampo(campo.getID()); 
				if (metadadosCampo.getMetadadosValorValido() != null && metadadosCampo.getMetadadosValorValido().getDataSource() != null){
					// The source is obtained from the factory again for each qualifying field on
					// every call.
					IDataSource ds = (IDataSource)fabricaObjetos.getInstanciaPorId(metadadosCampo.getMetadadosValorValido().getDataSource());
					
					/* OBS: ds deve ser provido pela fabrica, pois este tem o contexto para identificar qual
					 * codigo de mensagem que sera necessario (CPF, CNPJ...) 
					 */
					if (!Campo.verificaVazio(campo.getValor()) && !ds.existe(campo.getValor())){
						// The message code depends on the source, so each kind of source (CPF,
						// CNPJ) reports its own error.
						Inconsistencia erroValorValido = 
							FabricaInconsistencia.getSingleton().getErro(ds.getCodigoMensagem(), registro, null, null);			
						erroValorValido.setIdentificadorCampo(metadadosCampo.getId());
						erroValorValido.setValorCampo(campo.getValor());								
						inconsistencias.add(erroValorValido);
					}
				}
			}		
			return inconsistencias;
		} catch (ExcecaoAcessoPersistencia e) {
			// Callers only have to handle ExcecaoValidacao.
			throw new ExcecaoValidacao(e);
		}
	}
	
	/**
	 * Obtem a data de referencia da escrituracao
	 * 
	 * @return Uma instância de <code>Date</code> representando a data de referencia da escrituracao.
	 */
	public abstract Date getDataEscrituracao(Registro registro);
	
	@Override
	public String[] getOutrosCamposMsg() {
		return null;
	}

}
