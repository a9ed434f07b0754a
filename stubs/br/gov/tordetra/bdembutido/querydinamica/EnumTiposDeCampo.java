// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.bdembutido.querydinamica;

/** Column types of the annotated entities, with their SQL type. */
public enum EnumTiposDeCampo {
	CHAR("CHAR(1)"), BIGINT("BIGINT"), VARCHAR("TEXT");

	private final String tipoSql;

	EnumTiposDeCampo(String tipoSql) {
		this.tipoSql = tipoSql;
	}

	public String getTipoSql() {
		return tipoSql;
	}
}
