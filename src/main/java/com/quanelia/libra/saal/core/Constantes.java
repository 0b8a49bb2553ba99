package com.quanelia.libra.saal.core;

/**
 * Holds constants shared by the client; only the client version string is defined here.
 */
public class Constantes {

	/**
	 * Versión del cliente de libra
	 */
	public static final String VERSION_CLIENTE_LIBRA = "7.1.2";	

}
