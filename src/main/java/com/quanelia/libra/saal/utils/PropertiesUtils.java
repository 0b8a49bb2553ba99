package com.quanelia.libra.saal.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class PropertiesUtils {
	private static final String CLASSNAME = "PropertiesUtils";

	/**
	 * Lee un fichero properties. Nunca devuelve null: si el fichero no existe o no se puede leer
	 * se devuelve vacío.
	 */
	public static Properties getFicheroProperties(String rutaFichero) {
		Properties props = new Properties();
		File fichero = new File(rutaFichero);
		if (fichero.isFile()) {
			try (InputStream is = new FileInputStream(fichero)) {
				props.load(is);
			} catch (IOException e) {
				LoggerUtils.log(3, CLASSNAME, "getFicheroProperties", "No se puede leer el fichero: " + rutaFichero + ". " + e.getMessage());
			}
		}
		return props;
	}

	/**
	 * Escribe el fichero properties, creando su directorio si no existe.
	 */
	public static void setFicheroProperties(Properties props, String rutaFichero) {
		File fichero = new File(rutaFichero);
		if (fichero.getParentFile() != null) {
			fichero.getParentFile().mkdirs();
		}
		try (OutputStream os = new FileOutputStream(fichero)) {
			props.store(os, null);
		} catch (IOException e) {
			LoggerUtils.log(4, CLASSNAME, "setFicheroProperties", "No se puede escribir el fichero: " + rutaFichero + ". " + e.getMessage());
		}
	}

	public static Object getPropertyValue(String rutaFichero, String key) {
		return getFicheroProperties(rutaFichero).get(key);
	}

	/**
	 * Actualiza una clave del fichero conservando el resto.
	 */
	public static void updatePropertyValue(String rutaFichero, String key, String value) {
		Properties props = getFicheroProperties(rutaFichero);
		props.setProperty(key, value);
		setFicheroProperties(props, rutaFichero);
	}
}
