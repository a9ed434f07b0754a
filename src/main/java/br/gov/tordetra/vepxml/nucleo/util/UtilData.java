/*
 * Turns day-month-year date text (ddMMyyyy) into a Date, returning null when the text does not
 * parse.
 */
package br.gov.tordetra.vepxml.nucleo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversoes de datas no formato da escrituracao (ddMMaaaa).
 */
public final class UtilData {

	private UtilData() {
	}

	public static Date converterDataSped2Date(String data) {
		SimpleDateFormat formato = new SimpleDateFormat("ddMMyyyy");
		// Strict parsing rejects day or month values out of range instead of rolling them over
		// into the next month or year.
		formato.setLenient(false);
		try {
			return formato.parse(data);
		} catch (ParseException e) {
			return null;
		}
	}
}
