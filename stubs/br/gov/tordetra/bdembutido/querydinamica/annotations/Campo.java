// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.bdembutido.querydinamica.annotations;

import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeCampo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Campo {
	String nome();
	EnumTiposDeCampo tipo();
}
