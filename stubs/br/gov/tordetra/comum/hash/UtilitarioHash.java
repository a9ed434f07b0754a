// Replacement of the maker's shared library, written for this module.
package br.gov.tordetra.comum.hash;

/** Formats a digest as upper-case hexadecimal text. */
public class UtilitarioHash {
	public static String formataHash(byte[] hash) {
		StringBuilder sb = new StringBuilder();
		for (byte b : hash) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}
