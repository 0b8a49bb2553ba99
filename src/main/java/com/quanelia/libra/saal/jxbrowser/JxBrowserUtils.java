package com.quanelia.libra.saal.jxbrowser;

import com.quanelia.libra.saal.utils.LoggerUtils;
import com.quanelia.libra.saal.utils.OSUtils;

/**
 * Detecta en tiempo de ejecución el motor JxBrowser (sus clases en el classpath). Sin él, no está
 * disponible ni soportado, y la configuración de log no se aplica.
 */
public class JxBrowserUtils {
	private static final String CLASSNAME = "JxBrowserUtils";

	private static final String CLASE_ENGINE = "com.teamdev.jxbrowser.engine.Engine";
	private static final String CLASE_PRODUCT_INFO = "com.teamdev.jxbrowser.ProductInfo";
	private static final String PROPIEDAD_LOG_NIVEL = "jxbrowser.logging.level";
	private static final String PROPIEDAD_LOG_FICHERO = "jxbrowser.logging.file";
	private static final String VERSION_NO_DISPONIBLE = "0";

	public static boolean isAvailable() {
		try {
			Class.forName(CLASE_ENGINE, false, JxBrowserUtils.class.getClassLoader());
			return true;
		} catch (ClassNotFoundException | LinkageError e) {
			return false;
		}
	}

	/**
	 * Versión de JxBrowser, o "0" si no está disponible.
	 */
	public static String getVersion() {
		try {
			Class<?> productInfo = Class.forName(CLASE_PRODUCT_INFO, true, JxBrowserUtils.class.getClassLoader());
			return String.valueOf(productInfo.getMethod("getVersion").invoke(null));
		} catch (Exception | LinkageError e) {
			return VERSION_NO_DISPONIBLE;
		}
	}

	/**
	 * JxBrowser solo funciona en Windows, macOS y Linux.
	 */
	public static boolean isSupported() {
		return isAvailable() && (OSUtils.isWindows() || OSUtils.isMac() || OSUtils.isMacDarwin() || OSUtils.isUnix());
	}

	public static void setLoggerFichero(String rutaFichero) {
		LoggerUtils.log(0, CLASSNAME, "setLoggerFichero", "Fichero de log JxBrowser: " + rutaFichero);
		System.setProperty(PROPIEDAD_LOG_FICHERO, rutaFichero);
	}

	public static void setLoggerLevel(String nivel) {
		System.setProperty(PROPIEDAD_LOG_NIVEL, nivel);
	}
}
