package br.gov.tordetra.vepxml.persistencia.configuracao;

/**
 * Nome antigo da configuracao de conexao, usado pela fachada antiga do validador.
 */
public class ConfiguracaoCamadaPersistencia extends ConfiguracaoConexaoPersistencia {
}
