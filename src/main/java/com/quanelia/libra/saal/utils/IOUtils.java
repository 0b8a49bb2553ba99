package com.quanelia.libra.saal.utils;

import java.io.Closeable;

public class IOUtils {
	
	/**
	 * Tanca un objecte definit a la interface <code>java.io.Closeable</code>.
	 * @param closeable obecte <code>java.io.Closeable</code>
	 */
	public static void closeSilent(final Closeable closeable) {
		// Accepts null. Any exception thrown by close, including runtime ones, is swallowed.
		if (closeable != null) {
		    try {
		    	closeable.close();
		    } catch (Exception ex) {
		        // El recurso no se ha podido cerrar, 
		        // escondemos la excepcion y seguimos.
		    }
		}		
	}
	
}
