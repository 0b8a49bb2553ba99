package com.quanelia.libra.saal.utils;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Properties;

/**
 * Datos del sistema operativo actual. Los métodos estáticos consultan las propiedades os.* de la
 * JVM; getOs() devuelve una instancia con el nombre, versión, arquitectura y plataforma.
 */
public class OSUtils {

	private static final String OS_NAME = System.getProperty("os.name", "");

	private final String name;
	private final String version;
	private final String arch;

	private OSUtils() {
		this.name = System.getProperty("os.name");
		this.version = System.getProperty("os.version");
		this.arch = System.getProperty("os.arch");
	}

	public static OSUtils getOs() {
		return new OSUtils();
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getArch() {
		return arch;
	}

	/**
	 * En Linux el nombre y versión de la distribución (PRETTY_NAME de /etc/os-release); en el resto
	 * el nombre del sistema operativo.
	 */
	public String getPlatformName() {
		if (isUnix()) {
			Properties osRelease = PropertiesUtils.getFicheroProperties("/etc/os-release");
			String prettyName = osRelease.getProperty("PRETTY_NAME");
			if (!StringUtils.isEmpty(prettyName)) {
				return prettyName.replace("\"", "");
			}
		}
		return name;
	}

	public static boolean isWindows() {
		return OS_NAME.startsWith("Windows");
	}

	public static boolean isWindowsServer() {
		return isWindows() && OS_NAME.contains("Server");
	}

	public static boolean isWindowsDesktop() {
		return isWindows() && !isWindowsServer();
	}

	public static boolean isMac() {
		return OS_NAME.startsWith("Mac");
	}

	public static boolean isMacDarwin() {
		return OS_NAME.startsWith("Darwin");
	}

	public static boolean isUnix() {
		String os = OS_NAME.toLowerCase();
		return os.contains("nix") || os.contains("nux") || os.contains("aix") || os.contains("sunos");
	}

	/**
	 * Pantalla de Mac escalada al doble. Falso sin pantalla.
	 */
	public static boolean isRetinaDisplay() {
		if (!isMac() || GraphicsEnvironment.isHeadless()) {
			return false;
		}
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.getDefaultConfiguration().getDefaultTransform().getScaleX() >= 2.0;
	}

	public static String getUserDir() {
		return System.getProperty("user.home");
	}

	/**
	 * Directorio común a todos los usuarios: %PROGRAMDATA% en Windows, /Users/Shared en Mac y el
	 * directorio temporal del sistema en el resto.
	 */
	public static String getProgramDataDir() {
		if (isWindows()) {
			return System.getenv("PROGRAMDATA");
		}
		return isMac() || isMacDarwin() ? "/Users/Shared" : new File(System.getProperty("java.io.tmpdir")).getAbsolutePath();
	}
}
