/*
 * Loads the class named by the element's classe attribute at construction. A missing or unknown
 * name throws ClassNotFoundException here, not later when the class is used.
 */
package br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados;

import org.w3c.dom.Element;

/**
 * Observador declarado nas configuracoes de um coordenador (atributo classe).
 */
public class MetadadosObservadorLeitorEscrituracao {

	private final Class<?> classeObservador;

	public MetadadosObservadorLeitorEscrituracao(Element elementoObservador) throws ClassNotFoundException {
		this.classeObservador = Class.forName(elementoObservador.getAttribute("classe"));
	}

	public Class<?> getClasseObservador() {
		return classeObservador;
	}
}
