package com.quanelia.libra.saal.utils;

public class JVMUtils {
	
	/**
	 * Obté l'arquitectura del Runtime de la JVM, si és de 32 o 64 bits.
	 * @return String amb l'arquitectura
	 */
	public static String getArchJVMRuntime() {
		// A vendor property. It gives "32" or "64" where the JVM defines it, and null otherwise.
		return System.getProperty("sun.arch.data.model");
	}
	
	/**
	 * Retorna el path de l'arrel del JRE
	 * @return Path del JRE
	 */
	public static String getJavaHome() {
		return System.getProperty("java.home");
	}
	
}
