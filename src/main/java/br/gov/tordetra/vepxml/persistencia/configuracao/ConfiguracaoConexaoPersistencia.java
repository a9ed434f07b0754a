package br.gov.tordetra.vepxml.persistencia.configuracao;

/**
 * Endereco e credenciais do servidor MariaDB. Os valores padrao apontam para esta maquina e
 * podem ser trocados pelas propriedades de sistema vep.db.host, vep.db.porta, vep.db.usuario e
 * vep.db.senha.
 */
public class ConfiguracaoConexaoPersistencia {
	private String host = System.getProperty("vep.db.host", "localhost");
	private int porta = Integer.parseInt(System.getProperty("vep.db.porta", "3306"));
	private String usuario = System.getProperty("vep.db.usuario", "vep");
	private String senha = System.getProperty("vep.db.senha", "vep");

	public String getUrl() {
		return "jdbc:mariadb://" + host + ":" + porta + "/?allowLocalInfile=true";
	}

	public String getUsuario() {
		return usuario;
	}

	public String getSenha() {
		return senha;
	}
}
