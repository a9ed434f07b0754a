/*
 * Key/value store backed by a ConcurrentHashMap, so several threads can use it. Putting a null
 * value removes the key, because that map rejects null values.
 */
package br.gov.tordetra.vepxml.nucleo.sessao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sessao de chave/valor compartilhada pelos coordenadores, observadores e validadores.
 */
public class SessaoVep {

	private final Map<Object, Object> objetos = new ConcurrentHashMap<Object, Object>();

	public void putObjetoNaSessao(Object chave, Object valor) {
		if (valor == null) {
			objetos.remove(chave);
		} else {
			objetos.put(chave, valor);
		}
	}

	public Object getObjetoNaSessao(Object chave) {
		return objetos.get(chave);
	}
}
