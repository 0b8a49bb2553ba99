package com.quanelia.libra.saal.utils;

import com.quanelia.libra.saal.jxbrowser.JxBrowserUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Classe que serveix com a logger. Depenent del nivell de trasa,
 * mostra per la salida estàndar i/o el buffer corresponent segons
 * li ènviem un missatge prioritat. Si hem de forçar el log, es pot
 * utilitzar ademés el paràmentre <code>forzarLog</code>, a partir del 
 * qual el missatge sempre es mostra. Respecte al buffer, mostra el 
 * buffer de la salida estàndar i el d'error.
 * <ul>
 * 	<li>Per defecte, el <u>log està activat</u> i es mostren missatges amb prioretat
 * 			<code>LoggerUtils.INFO</code> o superior.</li>
 * 	<li>Per defecte, el <u>buffer està activat</u>.</li>
 * </ul>
 * Podem cambiar el nivell de prioritat a <code>LoggerUtils.FINEST</code> o 
 * <code>LoggerUtils.TRACE</code>.
 * 
 */
public class LoggerUtils {
	
	// NIVELL
	public static final int FINEST = 0; // MES DETALLAT
	/**
	 * A higher number means less detail. Messages print when their level is at or above LEVEL.
	 */
	public static final int TRACE = 1;
	public static final int INFO = 2;
	public static final int WARNING = 3;
	public static final int SEVERE = 4; // MENYS DETALLAT

	// PREFIX
	private static final String PREFIJO_DEFECTO = "[CLIENTE]";
	/**
	 * Prefix for messages passed through redirectLog, to tell them apart from the "[CLIENTE]"
	 * lines.
	 */
	private static final String PREFIJO_REDIRECT = "[INTERNO]";
	
	// FLAG de buffering
	private static boolean PRINT_TO_BUFFER = true;
	
	// BUFFERS de alamcenamiento de logs
	private static StringBuffer BUFFER_STDOUT = new StringBuffer();
	private static StringBuffer BUFFER_STDERR = new StringBuffer();
	
	// NIVELL de traza
	private static int LEVEL = INFO;
	
	// Retorn de carro
	private static String BREAK_LINE = OSUtils.isWindows()?"\r\n":"\n";
	
	/**
	 * Obte una representació d'una <code>String</code> amb 
	 * en el timeestamp corresponent a la propietat del 
	 * sistema <code>user.timezone</code>
	 * @return Informació d'un timestamp segons el timezone de
	 * 		 la propietat <code>user.timezone</code> JVM
	 */
	private static String getTimestamp() {
		// A new formatter per call, because SimpleDateFormat is not safe to share between threads.
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
		
		return dateFormat.format(new Date());
	}
	
	/**
	 * Imprimeix el buffer, i torna a llançar de nou
	 * a blanc la variable del buffer.
	 */
	private static void flushBuffer() {
		// Empty buffers print nothing. Both buffers are replaced afterwards, so no line is printed
		// twice.
		if (BUFFER_STDOUT.length() > 0) {
			System.out.println(BUFFER_STDOUT.toString());
		}
		
		if (BUFFER_STDERR.length() > 0) {
			System.err.println(BUFFER_STDERR.toString());
		}
		
		BUFFER_STDOUT = new StringBuffer();
		BUFFER_STDERR = new StringBuffer();
	}
	
	/**
	 * Elimina els espais en blanc inicials i finals d'una <code>String</code>
	 * @param line <code>String</code> a la qüal li volem eliminar
	 * 		els espais en blanc
	 * @return <code>String</code> sense espais en blanc als extrems
	 */
	private static String prepareLine(final String line) {
		// Trimming also drops leading or trailing newlines, for example at the end of a stack
		// trace.
		return line.trim();
	}
	
	/**
	 * Imprimeix per la salida estàndar o el buffer corresponent, segons
	 * es trobi activat o no.
	 * @param line Missatge
	 */
	private static void printLineLog(final String line) {
		if (PRINT_TO_BUFFER) {
			// BREAK_LINE is "\r\n" on Windows and "\n" elsewhere.
			BUFFER_STDOUT.append(prepareLine(line) + BREAK_LINE);
		} else {
			System.out.println(prepareLine(line));
		}
	}
	
	/**
	 * Imprimeix per el buffer d'error si està activat, altrament
	 * ho fa per la salida estandar d'error.
	 * @param line Missatge
	 */
	private static void printLineError(final String line) {
		if (PRINT_TO_BUFFER) {
			BUFFER_STDERR.append(prepareLine(line) + BREAK_LINE);
		} else {
			System.err.println(prepareLine(line));
		}
	}
	
	/**
	 * Imprimeix un missatge de traza per l'output estàndar o,
	 * al buffer si està activat.
	 * @param level Nivel de traza
	 * @param clase Nombre d'aquesta classe
	 * @param metodo Nombre protagonista del log
	 * @param msg Mensaje
	 */
	private static void printLog(final int level, final String clase, final String metodo,  
			final String msg) {
		
		final StringBuffer sbLog = new StringBuffer(PREFIJO_DEFECTO + " ");
		
		// The default case covers WARNING and any unknown level. SEVERE never arrives here because
		// log sends it to printError.
		switch(level) {
			case LoggerUtils.FINEST:
				sbLog.append("{FINEST}  ");
				break;
			case LoggerUtils.TRACE:
				sbLog.append("{TRACE}   ");
				break;
			case LoggerUtils.INFO:
				sbLog.append("{INFO}    ");
				break;
			default:
				sbLog.append("{WARNING} ");
		}
		
		sbLog.append(getTimestamp());
		sbLog.append(" - CLASE: " + clase + ", MÉTODO: " + metodo + ". MENSAJE: " + msg);
		
		printLineLog(sbLog.toString());
	}
	
	/**
	 * Imprimeix un missatge redirigit per l'output estàndar o,
	 * al buffer si està activat.
	 * @param msg Mensaje
	 */
	private static void printRedirectLog(final String msg) {
		printLineLog(PREFIJO_REDIRECT + " {INFO}    " + getTimestamp() + " - MENSAJE: " + msg);
	}
	
	/**
	 * Imprimeix un missatge d'error per l'output d'error estàndar o,
	 * al buffer si està activat.
	 * @param clase Nombre d'aquesta classe
	 * @param metodo Nombre protagonista del log
	 * @param msg Mensaje
	 */
	private static void printError(final String clase, final String metodo, final String msg) {
		printLineError(PREFIJO_DEFECTO + " " + getTimestamp() + " - CLASE: " + clase 
					+ ", MÉTODO: " + metodo + ". MENSAJE: " + msg);
	}
	
	/**
	 * Imprimeix un missatge d'error redirigit per l'output d'error estàndar o,
	 * al buffer si està activat.
	 * @param msg Mensaje
	 */
	private static void printRedirectError(final String msg) {
		printLineError(PREFIJO_REDIRECT + " " + getTimestamp() + " - . MENSAJE: " + msg);
	}
	
	/**
	 * Activa la traza de missages amb prioritat <code>LoggerUtils.INFO</code> o
	 * superior
	 * @param traza A <code>true</code> s'activa el nivell de traza normal
	 */
	public static void activaTraza(boolean traza) {
		// Once FINEST is set, this cannot lower it. traza=false selects TRACE, which shows more
		// messages than INFO.
		if (LEVEL != LoggerUtils.FINEST) {
			LEVEL = (traza)?LoggerUtils.INFO:LoggerUtils.TRACE;
		}
			
	}
	
	/**
	 * Activa la traza bàsica amb prioritat <code>LoggerUtils.FINEST</code> o
	 * superior.
	 */
	public static void activaTrazaMaxima() {
		LEVEL = LoggerUtils.FINEST;
	}
	
	/**
	 * Activa la traza de l'objecte navegador web.
	 */
	public static void activaTrazaWebBrowser() {
		// Has no effect when the JxBrowser component is not available.
		if (JxBrowserUtils.isAvailable()) {
			JxBrowserUtils.setLoggerLevel("DEBUG");			
		}
	}
		
	/**
	 * Desactiva el 'buffering' i imprimeix el buffer
	 */
	public static void disableBuffer() {
		// The flag is cleared first, so later messages go straight to the streams after the flush.
		PRINT_TO_BUFFER = false;
		flushBuffer();
	}
	
	/**
	 * Envia un missatge de traça al output de sortida o, al buffer si esta activat
	 * <code>PRINT_TO_BUFFER</code>
	 * @param level: nivell del mensatge (valors de la classe)
	 * @param clase: nom de la classe que ho presentara
	 * @param metodo: nom del mètode que ho presentara
	 * @param msg: missatge a enviar al buffer o output de sortida
	 */
	public static void log(final int level, final String clase, final String metodo,  
			final String msg) {
		
		LoggerUtils.log(level, clase, metodo, msg, false);
	}
	
	/**
	 * Envia un missatge de traça a l'outpur de sortida o, al buffer si esta activat
	 * <code>PRINT_TO_BUFFER</code>
	 * @param level: nivell del mensatge (valors de la classe)
	 * @param clase: nom de la classe que ho presentara
	 * @param metodo: nom del mètode que ho presentara
	 * @param msg: missatge a enviar al buffer o output de sortida
	 * @param forzarLog: flag per marcar si cal forzar o no el log
	 */
	public static void log(final int level, final String clase, final String metodo,  
			final String msg, final boolean forzarLog) {
		
		// SEVERE is always printed, to the error stream or buffer, whatever LEVEL or forzarLog is.
		if (level == SEVERE) {
			printError(clase, metodo, msg);
		} else if(level >= LEVEL || forzarLog) {
			printLog(level, clase, metodo, msg);
		}
	}
	
	/**
	 * Envia un missatge redirigit segons el seu nivell.
	 * @param level nivell del missatge
	 * @param msg missatge
	 */
	public static void redirectLog(final int level, final String msg) {
		// Same routing as log, but there is no option to force output below the threshold.
		if (level == SEVERE) {
			printRedirectError(msg);
		} else if(level >= LEVEL) {
			printRedirectLog(msg);
		}
	}
	
}
