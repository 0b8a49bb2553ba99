package com.quanelia.libra.saal.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

public class StringUtils {

	/**
	 * Cierto si la cadena es nula o vacía. No se recortan los espacios.
	 */
	public static boolean isEmpty(String cadena) {
		return cadena == null || cadena.isEmpty();
	}

	public static boolean isNotEmpty(String cadena) {
		return !isEmpty(cadena);
	}

	public static String exceptionStackTraceToString(Exception e) {
		return throwableStackTraceToString(e);
	}

	public static String errorStackTraceToString(Error e) {
		return throwableStackTraceToString(e);
	}

	/**
	 * Devuelve la traza completa de la excepción como texto.
	 */
	public static String throwableStackTraceToString(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * Representa un array de cadenas (nulo incluido) en una línea para el log.
	 */
	public static String extractStringArray(String[] array) {
		return Arrays.toString(array);
	}
}
