/*
 * Holds a class whose methods do nothing: clearing has no effect, and both instantiation overloads
 * return null.
 */
package br.gov.tordetra.vepxml.validador.validadores.fabrica;

public class IFabricaValidadorCampo {
		public void limparFabricaValidadores() {
		}

		public Object instanciarValidador(String nomeClasse) {
			return null;
		}

		public Object instanciarValidador(Class classe) {
			return null;
		}
}
