/*
 * Reads values from the install4j parameter file, an XML document under .install4j in the
 * directory the jar runs from, and can rewrite its updates URL. Each public method parses the file
 * again through leerParametros, so nothing is cached and a value written by actualizarUpdatesUrl
 * is seen on the next read. A missing or unparsable file makes every getter return null and makes
 * an update log and return without writing.
 */
package com.quanelia.libra.saal.install4j;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.quanelia.libra.saal.core.InstalacionManager;
import com.quanelia.libra.saal.utils.LoggerUtils;
import com.quanelia.libra.saal.utils.StringUtils;

/**
 * Lee y escribe los parámetros de la instalación install4j (.install4j/i4jparams.conf junto a
 * libra_app.jar). Fuera de una instalación los valores son nulos.
 */
public class Install4jUtils {
	private static final String CLASSNAME = "Install4jUtils";

	private static final String ATRIBUTO_VERSION = "applicationVersion";
	/**
	 * These three names are matched against the name attribute of variable elements, while the
	 * version is read from an attribute that may sit on any element.
	 */
	private static final String VARIABLE_UPDATES_URL = "sys.updatesUrl";
	private static final String VARIABLE_BETA = "beta";
	private static final String VARIABLE_SUBVERSION = "subversion";

	private static File getFicheroParametros() {
		return new File(InstalacionManager.getDirectorioEjecucionJar(Install4jUtils.class), ".install4j" + File.separator + "i4jparams.conf");
	}

	/**
	 * Returns null both when the path is not a regular file and when parsing fails. Only the parse
	 * failure is logged as an error.
	 */
	private static Document leerParametros() {
		File fichero = getFicheroParametros();
		if (!fichero.isFile()) {
			return null;
		}
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fichero);
		} catch (Exception e) {
			LoggerUtils.log(4, CLASSNAME, "leerParametros", "ERROR - leyendo " + fichero + ": " + e.getMessage() + ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
			return null;
		}
	}

	/**
	 * Scans the variable elements in document order and returns the first whose name matches, so a
	 * duplicated name resolves to its first occurrence.
	 */
	private static Element getVariable(Document doc, String nombre) {
		NodeList variables = doc.getElementsByTagName("variable");
		for (int i = 0; i < variables.getLength(); i++) {
			Element variable = (Element) variables.item(i);
			if (nombre.equals(variable.getAttribute("name"))) {
				return variable;
			}
		}
		return null;
	}

	private static String getValorVariable(String nombre) {
		Document doc = leerParametros();
		Element variable = doc == null ? null : getVariable(doc, nombre);
		// For a variable that exists but lacks a value attribute, DOM getAttribute yields an empty
		// string, not null.
		return variable == null ? null : variable.getAttribute("value");
	}

	public static String getCurrentUpdatesUrl() {
		return getValorVariable(VARIABLE_UPDATES_URL);
	}

	public static String getCurrentBeta() {
		return getValorVariable(VARIABLE_BETA);
	}

	public static String getCurrentSubversion() {
		return getValorVariable(VARIABLE_SUBVERSION);
	}

	/**
	 * Versión de la aplicación: el primer atributo applicationVersion del fichero.
	 */
	public static String getCurrentVersion() {
		Document doc = leerParametros();
		if (doc == null) {
			return null;
		}
		// "*" lists every element in document order, so the root is checked before its
		// descendants.
		NodeList elementos = doc.getElementsByTagName("*");
		for (int i = 0; i < elementos.getLength(); i++) {
			Element elemento = (Element) elementos.item(i);
			if (elemento.hasAttribute(ATRIBUTO_VERSION)) {
				return elemento.getAttribute(ATRIBUTO_VERSION);
			}
		}
		return null;
	}

	/**
	 * Escribe la nueva dirección de actualizaciones conservando el resto del fichero.
	 */
	public static void actualizarUpdatesUrl(String url) {
		Document doc = leerParametros();
		Element variable = doc == null ? null : getVariable(doc, VARIABLE_UPDATES_URL);
		if (variable == null) {
			LoggerUtils.log(3, CLASSNAME, "actualizarUpdatesUrl", "No existe la variable " + VARIABLE_UPDATES_URL + " en i4jparams.conf");
			return;
		}
		// Only the in-memory DOM changes here. The file is overwritten below by serializing the
		// whole document, so the other variables are written back too.
		variable.setAttribute("value", url);
		try {
			// A Transformer created without a stylesheet copies the DOM unchanged into the same
			// file that was read.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(getFicheroParametros()));
			LoggerUtils.log(2, CLASSNAME, "actualizarUpdatesUrl", "URL de actualización registrada: " + url);
		} catch (Exception e) {
			LoggerUtils.log(4, CLASSNAME, "actualizarUpdatesUrl", "ERROR - Mensaje: " + e.getMessage() + ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
		}
	}
}
