/*
 * Decides, for each item read during extraction, whether to advance the file (ARQUIVO) or the XML
 * description (XML). The read record is compared with the record that controleHierarquia currently
 * expects. The mandatory and optional branches apply the same tests in the same order, so the
 * result does not depend on the expected record's obligation.
 */
package br.gov.tordetra.vepxml.validador.controles.impl;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoObrigatoriedadeRegistro;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.controles.IControleHierarquia;
import br.gov.tordetra.vepxml.validador.coordenador.Itera;
import br.gov.tordetra.vepxml.nucleo.sessao.SessaoVep;
import br.gov.tordetra.vepxml.validador.controles.IControleObrigatoriedade;
import br.gov.tordetra.vepxml.validador.excecao.ExcecaoValidacao;

import com.google.inject.Inject;

public class ControleObrigatoriedadeExtracao implements IControleObrigatoriedade {
	
	@Inject private SessaoVep sessao;
	@Inject protected IControleHierarquia controleHierarquia;
	
	@Override
	public Itera executaValidacaoObrigatoriedade(Registro pRegistroLido, Long nroOcorrencia, Long pIdRegistroPaiEsperado) throws ExcecaoValidacao {
		MetadadosRegistro metadadosRegistroEsperado  = controleHierarquia.getMetadadosAtualRegistroEsperado();
		EnumTipoObrigatoriedadeRegistro obrigatoriedadeRegistroEsperado = metadadosRegistroEsperado.getTipoObrigatoriedade();
		String idRegistroEsperado = metadadosRegistroEsperado.getId();
		
		// Cleared on every call, so only the matching-id path leaves it true.
		pRegistroLido.setRegistroIgualEsperado(false);
		
		if (!pRegistroLido.isRegistro())
		{
			// An item that is not a record moves the XML when it has no read line and the file
			// otherwise.
			if (null == pRegistroLido.getLinhaLida())
			{
				//Nao e um registro e nao possui linha lida: segue a iteracao pelo XML
				return Itera.XML;
			}
			
			return Itera.ARQUIVO;
		}
		
		MetadadosRegistro metadadosRegistroLido = pRegistroLido.getMetadadosRegistro();
		String idRegistroLido = pRegistroLido.getMetadadosRegistro().getId();
		
		if (idRegistroLido.equals(idRegistroEsperado)) {
			pRegistroLido.setRegistroIgualEsperado(true);
			return Itera.ARQUIVO;
		}
		
		if (obrigatoriedadeRegistroEsperado == EnumTipoObrigatoriedadeRegistro.OBRIGATORIO) {
			// nroOcorrencia is unboxed here and must not be null. When it is positive, the answer
			// is XML. Otherwise the answer is ARQUIVO if the read record isAnterior to the
			// expected one without being its ascendant, or if the expected one isAscendente of it,
			// and XML for anything else.
			if (nroOcorrencia > 0) {
				return Itera.XML;
			}
			
			//Preve que registros subordinados de niveis mais baixos podem ser tratados levando em consideracao que subordinados podem ser
			//ser obrigatorios
			if (metadadosRegistroLido.isAnterior(metadadosRegistroEsperado) &&
				!metadadosRegistroLido.isAscendente(metadadosRegistroEsperado))
			{
				return Itera.ARQUIVO;
			}
			
			if (metadadosRegistroEsperado.isAscendente(metadadosRegistroLido)){
				return Itera.ARQUIVO;
			}
			
			return Itera.XML;
		}
		
		if (nroOcorrencia > 0) {
			return Itera.XML;
		}
		
		if (metadadosRegistroLido.isAnterior(metadadosRegistroEsperado) &&
			!metadadosRegistroLido.isAscendente(metadadosRegistroEsperado))
		{
			return Itera.ARQUIVO;
		}
		
		if (metadadosRegistroEsperado.isAscendente(metadadosRegistroLido)) 
		{
			return Itera.ARQUIVO;
		}
		
		return Itera.XML;
		
	}

}
