// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.comum.progresso;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a method that DialogAguarde runs under its identifier. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Aguarde {
	String identificador();
	String tituloJanela() default "";
	String tituloAcao() default "";
}
