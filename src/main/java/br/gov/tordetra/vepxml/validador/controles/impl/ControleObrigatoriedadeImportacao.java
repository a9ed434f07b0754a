package br.gov.tordetra.vepxml.validador.controles.impl;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoObrigatoriedadeRegistro;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.controles.IControleHierarquia;
import br.gov.tordetra.vepxml.validador.coordenador.Itera;
import br.gov.tordetra.vepxml.nucleo.sessao.SessaoVep;
import br.gov.tordetra.vepxml.validador.controles.IControleObrigatoriedade;
import br.gov.tordetra.vepxml.validador.excecao.ExcecaoValidacao;
import br.gov.tordetra.vepxml.validador.resultado.FabricaInconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.registrar.IRegistrarInconsistencia;

import com.google.inject.Inject;

/**
 * Implementação Padrão para o controle de obrigatoriedade registros e
 * ocorrencia de registros.
 */
public class ControleObrigatoriedadeImportacao implements IControleObrigatoriedade {

	@Inject
	@SuppressWarnings("unused")
	private SessaoVep sessao;

	@Inject
	protected IRegistrarInconsistencia controleRegistroErro;

	@Inject
    protected IControleHierarquia controleHierarquia;

	@Override
	public Itera executaValidacaoObrigatoriedade(Registro registro, Long ocorrencia, Long idRegistroPaiEsperado)
			throws ExcecaoValidacao {

		MetadadosRegistro metadadosRegistroEsperado = controleHierarquia.getMetadadosAtualRegistroEsperado();
		EnumTipoObrigatoriedadeRegistro obrigatoriedadeRegistroEsperado = metadadosRegistroEsperado.getTipoObrigatoriedade();
		String idRegistroEsperado = metadadosRegistroEsperado.getId();

		registro.setRegistroIgualEsperado(false);
		
		// Se não for um registro e não houver linha lida, trata como um
		// registro vazio.
		if (!registro.isRegistro() && registro.getLinhaLida() == null) {

			// Se for um registro obrigatório e o numero de ocorrencias esteja
			// zerado
			if ((obrigatoriedadeRegistroEsperado == EnumTipoObrigatoriedadeRegistro.OBRIGATORIO) && (ocorrencia == 0)) {
				Inconsistencia erroObrigatoriedade = FabricaInconsistencia.getSingleton().getErro("MSG_ERRO_REGISTRO_OBRIGATORIO", registro, null, idRegistroEsperado);

				erroObrigatoriedade.setIdentificadorCampo(metadadosRegistroEsperado.getCampos().get(0).getId());
				controleRegistroErro.adicionarInconsistencia(erroObrigatoriedade);
			}
			return Itera.XML;
		}

		if (!registro.isRegistro()) {
			Inconsistencia erroEstruturaInvalida = FabricaInconsistencia.getSingleton().getErro("MSG_ERRO_REGISTRO_ESTRUTURA_INVALIDA", registro, null, idRegistroEsperado);
			controleRegistroErro.adicionarInconsistencia(erroEstruturaInvalida);
			return Itera.ARQUIVO;
		}

		MetadadosRegistro metadadosRegistroLido = registro.getMetadadosRegistro();
		String idRegistroLido = registro.getMetadadosRegistro().getId();
		
		// Se o registro lido for o esperado.
		if (idRegistroLido.equals(idRegistroEsperado)) {
			// Indica no registro lido que o mesmo estava na lista de registros
			// esperados
			// Isso é importante para o bloco ser considerado nas camadas acima
			registro.setRegistroIgualEsperado(true);
			return Itera.ARQUIVO;
		}

		// Se o registro esperado for estrutural e obrigatório.
		if (isRegistroEstrutural(metadadosRegistroEsperado)
				&& (obrigatoriedadeRegistroEsperado == EnumTipoObrigatoriedadeRegistro.OBRIGATORIO)) {

			// Caso tenha mais de um registro e o registro atual seja
			// obrigatório, ignora o erro de obrigatoriedade, somente uma
			// ocorrencia exigida
			if (ocorrencia > 0) {
				return Itera.XML;
			}

			// Se o registro lido estiver fora da hierarquia esperada, registra
			// os erros de hierarquia e obrigatoriedade e avança no arquivo
			if ((metadadosRegistroLido.isAnterior(metadadosRegistroEsperado) && !metadadosRegistroLido.isAscendente(metadadosRegistroEsperado)) || metadadosRegistroEsperado.isAscendente(metadadosRegistroLido)) {
				Inconsistencia erroHierarquia = FabricaInconsistencia.getSingleton().getErro("MSG_HIERARQUIA_ARQUIVO", registro, null, idRegistroEsperado);
				erroHierarquia.setIdentificadorCampo(registro.getCampos().get(0).getID());
				controleRegistroErro.adicionarInconsistencia(erroHierarquia);

				// Registro obrigatório não encontrado
				Inconsistencia erroObrigatoriedade = FabricaInconsistencia.getSingleton().getErro("MSG_ERRO_REGISTRO_OBRIGATORIO", registro, null, idRegistroEsperado);
				erroObrigatoriedade.setIdentificadorCampo(registro.getCampos().get(0).getID());
				erroObrigatoriedade.setValorCampo(idRegistroLido);
				controleRegistroErro.adicionarInconsistencia(erroObrigatoriedade);

				return Itera.ARQUIVO;

			} else {

				// Registro obrigatório não encontrado
				Inconsistencia erroObrigatoriedade = FabricaInconsistencia.getSingleton().getErro("MSG_ERRO_REGISTRO_OBRIGATORIO", registro, null, idRegistroEsperado);
				erroObrigatoriedade.setIdentificadorCampo(registro.getCampos().get(0).getID());
				erroObrigatoriedade.setValorCampo(idRegistroLido);
				controleRegistroErro.adicionarInconsistencia(erroObrigatoriedade);

				return Itera.XML;
			}

		} else { // Caso contrario, checa se o registro está no local correto,
					// ou seja, dentro da familia...

			// Caso tenha mais de um registro e o registro atual seja
			// obrigatório, ignora o erro de obrigatoriedade, somente uma
			// ocorrencia exigida

			if (ocorrencia > 0) {
				return Itera.XML;
			}

			// Checa somente se o registro estiver no local errado.
			// Se o registro lido for anterior ao esperado
			if ((metadadosRegistroLido.isAnterior(metadadosRegistroEsperado) && !metadadosRegistroLido.isAscendente(metadadosRegistroEsperado)) || metadadosRegistroEsperado.isAscendente(metadadosRegistroLido)) {

				Inconsistencia erroHierarquia = FabricaInconsistencia.getSingleton().getErro("MSG_HIERARQUIA_ARQUIVO", registro, null, idRegistroEsperado);
				erroHierarquia.setIdentificadorCampo(registro.getCampos().get(0).getID());
				erroHierarquia.setValorCampo(idRegistroLido);
				controleRegistroErro.adicionarInconsistencia(erroHierarquia);

				return Itera.ARQUIVO;
			}

		}

		return Itera.XML;

	}

	private boolean isRegistroEstrutural(MetadadosRegistro metadadosRegistro) {
		String id = metadadosRegistro.getId();
		return (id.equals("0000") || id.startsWith("9") || id.endsWith("001") || id.endsWith("990"));
	}
}
