package br.gov.tordetra.vepxml.validador.controles.impl;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoObrigatoriedadeRegistro;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.controles.IControleHierarquia;
import br.gov.tordetra.vepxml.validador.coordenador.Itera;
import br.gov.tordetra.vepxml.nucleo.sessao.SessaoVep;
import br.gov.tordetra.vepxml.validador.controles.IControleObrigatoriedade;
import br.gov.tordetra.vepxml.validador.excecao.ExcecaoValidacao;
import br.gov.tordetra.vepxml.validador.mensagem.MensagensValidador;
import br.gov.tordetra.vepxml.validador.resultado.FabricaInconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.registrar.IRegistrarInconsistencia;

import com.google.inject.Inject;

/**
 * Implementação Padrão para o controle de obrigatoriedade registros e
 * ocorrencia de registros.
 */
public class ControleObrigatoriedadeValidacao implements IControleObrigatoriedade{

	@Inject
	@SuppressWarnings("unused")
	private SessaoVep sessao;
	
	@Inject
	protected IRegistrarInconsistencia controleRegistroErro;
	
	@Inject
    protected IControleHierarquia controleHierarquia;

	public ControleObrigatoriedadeValidacao() {
		
	}
	
	@Override
	public Itera executaValidacaoObrigatoriedade(Registro registro, Long ocorrencia, Long idRegistroPaiEsperado) throws ExcecaoValidacao {
		
		MetadadosRegistro metadadosRegistroEsperado = controleHierarquia.getMetadadosAtualRegistroEsperado();
		EnumTipoObrigatoriedadeRegistro obrigatoriedadeRegistroEsperado = metadadosRegistroEsperado.getTipoObrigatoriedade();		
		String idRegistroEsperado = metadadosRegistroEsperado.getId();
		
		registro.setRegistroIgualEsperado(false);

		String idRegistroLido = null;
		if (registro.isRegistro()) {
			idRegistroLido = registro.getMetadadosRegistro().getId();
		}

		// Se o registro lido for o esperado.
		if (registro.isRegistro() && idRegistroLido.equals(idRegistroEsperado)) {
			// Indica no registro lido que o mesmo estava na lista de registros
			// esperados
			// Isso é importante para o bloco ser considerado nas camadas acima
			registro.setRegistroIgualEsperado(true);
			return Itera.ARQUIVO;
		}

		// Se o registro for obrigatório e o numero de ocorrencias esteja zerado

		if (obrigatoriedadeRegistroEsperado == EnumTipoObrigatoriedadeRegistro.OBRIGATORIO) {

			// Caso tenha mais de um registro e o registro atual seja
			// obrigatório, ignora o erro de obrigatoriedade, somente uma
			// ocorrencia exigida
			if (ocorrencia > 0) {
				return Itera.XML;
			}

			Inconsistencia erroObrigatoriedade = FabricaInconsistencia.getSingleton().getErro("MSG_ERRO_REGISTRO_OBRIGATORIO",
					registro, null, idRegistroEsperado);

			// registro obrigatório não encontrado
			if (registro.isRegistro()) {
				erroObrigatoriedade.setIdentificador(MensagensValidador.getMensagem("MSG_ERRO_REGISTRO_OBRIGATORIO"));
				erroObrigatoriedade.setIdentificadorCampo(registro.getCampos().get(0).getID());
				erroObrigatoriedade.setValorCampo(idRegistroLido);
			} else {
				erroObrigatoriedade.setIdentificadorCampo(metadadosRegistroEsperado.getCampos().get(0).getId());
				erroObrigatoriedade.setNomeRegistro(null);
				erroObrigatoriedade.setValorCampo(null);
			}

			controleRegistroErro.adicionarInconsistencia(erroObrigatoriedade);
			
			return Itera.XML;
		}// FIM registro Obrigatório

		return Itera.XML;
	}

}
