/*
 * Keeps the last used directory as LAST_DIR in a properties file in the user's home directory,
 * with one file for 64-bit and another for 32-bit architectures. Every get or set reloads that
 * file through PropertiesUtils, and a set writes the whole property set back to it.
 */
package com.quanelia.libra.saal.utils;

import java.util.Properties;

public class FormsWebUtil {
	
	private static String getRutaWebUtilProperty() {
		String propPath = null;
		String userDir = System.getProperty("user.home");
		// Any architecture string that contains 64, such as amd64, selects the 64-bit file.
		String fileName = 
				(OSUtils.getOs().getArch().indexOf("64") != -1)?
						"webutil.libra.64.properties":
						"webutil.libra.32.properties";

		// A slash is added only when the home path lacks a trailing slash or backslash.
		propPath = ((userDir.endsWith("/") || userDir.endsWith("\\"))?userDir:userDir+"/") + fileName;
		
		return propPath;
	}

	private static Properties getWebUtilProperty() {
		return PropertiesUtils.getFicheroProperties(getRutaWebUtilProperty());
	}
	
	private static void updateWebUtilProperty(final Properties props) {
		PropertiesUtils.setFicheroProperties(props, getRutaWebUtilProperty());
	}
	
	/**
	 * Set the las directory equal to <code>lastDirectory</code>
	 * @param lastDirectory Directory will set 
	 */
	public static void setLastDirectory(final String lastDirectory) {
		Properties props = getWebUtilProperty();
		props.setProperty("LAST_DIR", lastDirectory);
		updateWebUtilProperty(props);
	}
	
	/**
	 * Gets the last directory
	 * @return Last direcroy
	 */
	public static String getLastDirectory() {
		Properties props = getWebUtilProperty();
		return props.getProperty("LAST_DIR");
	}
	
}
