package br.gov.tordetra.vepxml.validador.validadores.registro.impl.lerregistro;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoObrigatoriedadeCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Campo;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.validador.resultado.FabricaInconsistencia;
import br.gov.tordetra.vepxml.validador.resultado.Inconsistencia;
import br.gov.tordetra.vepxml.validador.validadores.registro.IValidadorAoLerRegistro;
import br.gov.tordetra.vepxml.validador.validadores.registro.ValidadorAbstrato;

import java.util.ArrayList;
import java.util.List;

/**
 * Valida a obrigatoriedade dos campos informados no registro.
 * 
 * 
 */
public class ValidadorObrigatoriedadeCampo extends ValidadorAbstrato implements IValidadorAoLerRegistro {

	/**
	 * {@inheritDoc}
	 */
    public List<Inconsistencia> validarRegistro(Registro registro) {
		MetadadosRegistro metadadosRegistro = registro.getMetadadosRegistro();
    	List<Inconsistencia> inconsistencias = new ArrayList<Inconsistencia>();
    	List<MetadadosCampo> camposPrevistos = metadadosRegistro.getCampos();
    	List<Campo> camposLidos = registro.getCampos();

    	// percorre os campos lidos que o leiaute prevê
    	int qtdCamposAValidar = Math.min(camposLidos.size(), camposPrevistos.size());
    	for (int i = 0; i < qtdCamposAValidar; i++) {

    		String campoLido = camposLidos.get(i).getValor();
        	MetadadosCampo metadadosCampo = camposPrevistos.get(i);

        	if (!validaObrigatoriedadeCampo(metadadosCampo, campoLido)) {
        	
    			Inconsistencia erroCampoObrigatorio = FabricaInconsistencia.getSingleton().getErro(
    					"MSG_ERRO_CAMPO_OBRIGATORIO", registro, null, null);
    			erroCampoObrigatorio.setIdentificadorCampo(metadadosCampo.getId());
    			erroCampoObrigatorio.setValorCampo("");
    			
    			inconsistencias.add(erroCampoObrigatorio);
        		
        	}
        	
        }
        return inconsistencias;
    }
	
	/**
	 * Valida a obrigatoriedade de um campo.
	 * 
	 * @param metadadosCampo Linha com os metadados relativos ao campo lido
	 * @param campoLido Valor do campo do registro que está sendo analisado.
	 * @return <code>false</code> se o campo é obrigatório e está vazio;
	 *         <code>true</code> caso contrário.
	 */
	private boolean validaObrigatoriedadeCampo(MetadadosCampo metadadosCampo, String campoLido) {
		return (metadadosCampo.getObrigatoriedade() != EnumTipoObrigatoriedadeCampo.OBRIGATORIO) || 
				!Campo.verificaVazio(campoLido);
	}

	public String[] getOutrosCamposMsg() {
		return null;
	}
}
