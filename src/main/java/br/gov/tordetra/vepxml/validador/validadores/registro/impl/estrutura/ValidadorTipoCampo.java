package br.gov.tordetra.vepxml.validador.validadores.registro.impl.estrutura;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Campo;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.resultado.FabricaInconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;
import br.gov.tordetra.vepxml.validador.validadores.registro.IValidadorAoLerRegistro;
import br.gov.tordetra.vepxml.validador.validadores.registro.IValidadorEstruturaDoRegistro;
import br.gov.tordetra.vepxml.validador.validadores.registro.ValidadorAbstrato;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Verifica se o campo possui um tipo valido
 * 
 */
public class ValidadorTipoCampo extends ValidadorAbstrato implements IValidadorEstruturaDoRegistro, IValidadorAoLerRegistro{

	public List<Inconsistencia> validarRegistro(Registro registro) {

		MetadadosRegistro metadadosRegistro = registro.getMetadadosRegistro();
		
		List<Inconsistencia> inconsistencias = new ArrayList<Inconsistencia>();

		/*obtendo a lista de campos previstos no registro do SPED*/
		List<MetadadosCampo> camposPrevistos = metadadosRegistro.getMetadadosCampos();

		/*obtendo a lista de campos que vieram no leiaute na listagem*/
		List<Campo> camposLidos = registro.getCampos();

		int qtdCamposAValidar;
		if(camposLidos.size() < camposPrevistos.size()) {
			qtdCamposAValidar = camposLidos.size();
		} else {
			qtdCamposAValidar = camposPrevistos.size();
		}
		for(int i = 0; i < qtdCamposAValidar; i++) {
			String campoLido = camposLidos.get(i).getValor();

			MetadadosCampo metadadosCampo = camposPrevistos.get(i);
			
			if ( !Campo.verificaVazio(campoLido) ) {							
				boolean valida = true;

				switch(metadadosCampo.getTipo()) {
				case CARACTER:
					/*verifica se todos os caracteres do campo são alfanuméricos -> caracteres cujo valor em ASCII
					 * é maior ou igual a 32 (código ASCII do espaço em branco). A regra anterior exclui os caracteres ASCII que nem mesmo
					 * são possíveis de serem vistos */
					valida = this.validaStringAlfaNumerico(campoLido);
					break;
				case CARACTER_COM_QUEBRA_DE_LINHA:
					/*Ignora caracteres de nova linha (em Unix, ASCII 10 ou LF; e Windows, ASCII 13 ou CR), 
					e verifica se todos os caracteres do campo são alfanuméricos -> caracteres cujo valor em ASCII
					 * é maior ou igual a 32 (código ASCII do espaço em branco). A regra anterior exclui os caracteres ASCII que nem mesmo
					 * são possíveis de serem vistos */
					valida = this.validaStringAlfaNumericoComQuebra(campoLido);
					break;
				case BASE_64:
					valida = this.validaStringBase64(campoLido);
					break;
				case NUMERICO_COM_SINAL:
					valida = this.validaStringNumerico(metadadosCampo.getCasasDecimais(), campoLido, true);
					break;
				case DATA:
				case NUMERICO:
					valida = this.validaStringNumerico(metadadosCampo.getCasasDecimais(), campoLido, false);
					break;
				}
				if(!valida) {
					Inconsistencia erroTipoCampo = FabricaInconsistencia.getSingleton().
					getErro("MSG_ERRO_TIPO_CAMPO", registro, null, null);
					erroTipoCampo.setIdentificadorCampo(metadadosCampo.getId());
					erroTipoCampo.setValorCampo(campoLido);
					inconsistencias.add(erroTipoCampo);
				}
			}
		}
		return inconsistencias;
	}

	public boolean validaStringNumerico(int decimal, String campo,  boolean podePossuirSinal){
		boolean jaTemVirgula = false;
		
		for(int i = 0; i < campo.length(); i++) {
			char caractere = campo.charAt(i);
			
			if( 0 == i && 
					(caractere == '-' || caractere == '+')){
				if (!podePossuirSinal){
					return false;
				}
			}else {
				//se caractere != numero
				//	e (nao existe casa decimal, ou caractere != virgula, ou ja existe uma virgula)
				if((caractere < '0' || caractere > '9') && 
						(decimal == 0 || decimal > 0 && caractere != ',' || caractere == ',' && jaTemVirgula)){
					return false;
				}else if(caractere == ','){
					//marca que a primeira virgula ja foi encontrada
					jaTemVirgula = true;
				}
			}
		}
		//se (existe casa decimal e existe uma virgula no final)
		//	ou existe uma virgula no início
		if(decimal>0 && campo.endsWith(",") || campo.startsWith(",")){
			return false;
		}
		
		//verifica a quantidade de casas depois da virgula
		return this.verificaQuantidadeDeDigitosNumericos(decimal,  campo);
	}

	private boolean verificaQuantidadeDeDigitosNumericos(int decimal,
			String campo) {
		//se existe casa decimal
		if(decimal>0){
			//pega a posição da primeira virgula na string
			int index = campo.indexOf(',');
			//nao existe virgula no campo
			if(index==-1){
				return true;
			}
			String parteFracionada = campo.substring(index+1);
			//numero de casas depois da virgula > casas decimais que deveriam existir no campo
			if(parteFracionada.length()>decimal){
				return false;
			}
		}
		//não existe casa decimal ou número decimais depois da virgula é compativel com o que deveria ter.
		return true;
	}

	public boolean validaStringAlfaNumerico(String campo) {
		//verifica todos os caracteres do campo
		for(int i = 0; i < campo.length(); i++) {
			//pega o caractere na posição i
			char caractere = campo.charAt(i);
			
			//se caractere for um dos 32 primeiros caracteres da Tabela ASCII (abaixo do espaço, número 32)
			//ou o caractere for o caractere Pipe não será alfanumérico e retorna false
			if(caractere <=31  || caractere == '|') {
				return false;
			} 
		}

		return true;
	}
	
	public boolean validaStringAlfaNumericoComQuebra(String campo) {
		//verifica todos os caracteres do campo
		for(int i = 0; i < campo.length(); i++) {
			//pega o caractere na posição i
			char caractere = campo.charAt(i);
			
			//se caractere for quebra de linha é ignorado, se não, trata como normal.
			//se caractere for um dos 32 primeiros caracteres da Tabela ASCII (abaixo do espaço, número 32)
			//ou o caractere for o caractere Pipe não será alfanumérico e retorna false
			if(caractere == '\n' || caractere == '\r'){
				//se for quebra de linha, continua normalmente
				continue;
			}else if(caractere <=31  || caractere == '|') {
				return false;
			} 
		}

		return true;
	}
	
	public boolean validaStringBase64(String campo) {
		try {
			Base64.getDecoder().decode(campo);
		} catch(IllegalArgumentException exception){
			return false;
		}
		return true;
	} 

	@Override
	public String[] getOutrosCamposMsg() {
		return null;
	}

	public static void main(String[] args) {
		String textoOriginal = "esta é uma string de teste para serialização/deserialização em Base64";
		System.out.println("Texto original: "+textoOriginal);
		
		String textoSerializado = Base64.getEncoder().encodeToString(textoOriginal.getBytes());
		System.out.println("Texto em Base64: "+textoSerializado);

		String textoDeserializado = new String(Base64.getDecoder().decode(textoSerializado));
		System.out.println("Texto deserializado: "+textoDeserializado);
	}
}
