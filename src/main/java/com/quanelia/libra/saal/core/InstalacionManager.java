package com.quanelia.libra.saal.core;

import com.quanelia.libra.saal.jxbrowser.JxBrowserUtils;
import com.quanelia.libra.saal.utils.FileUtils;
import com.quanelia.libra.saal.utils.HostUtils;
import com.quanelia.libra.saal.utils.IOUtils;
import com.quanelia.libra.saal.utils.LoggerUtils;
import com.quanelia.libra.saal.utils.OSUtils;
import com.quanelia.libra.saal.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/*
 * Class para gestionar rutas donde el cliente descarga o almacena archivos, así como valores de configuracion
 * que se cargan en el arranque del cliente 
 */
public class InstalacionManager {
	
	// Cambiar a TRUE para activar el modo PORTABLE (los archivos de SAAL se guardan en la carpeta de ejecucion)
	private static boolean PORTABLE = Boolean.FALSE;
    
	private static final String CLASSNAME = "InstalacionManager";
	
	private static final String UUID_PREFIX = "LIBRA7_";
	
	// DIAS de vigencia para los archivos log anteriores a los cuales seran borrados en el arranque
	private static final int VIGENCIA_ARCHIVOS_LOG = 1;
	
	// DIAS de vigencia para los archivos anterior a los cuales seran borrados en el arranque
	private static final int VIGENCIA_ARCHIVOS_JXBROWSER_CONTEXT = 3;
	/**
	 * All retention periods are in days.
	 */
	private static final int VIGENCIA_ARCHIVOS_JXBROWSER_CRASH_REPORTS = 1;
	
	// DIAS de vigencia para borrar archivos instancias Login Browser SSO
	private static final int VIGENCIA_ARCHIVOS_LOGIN_SSO = 1;
	
	// Directorios fijos
	private static final String SUBDIRECTORIO_INSTALACION = ".libraf14c";
	private static final String SUBDIRECTORIO_CACHE = "cache";
	private static final String SUBDIRECTORIO_DNS_CACHE = "dns";
	private static final String SUBDIRECTORIO_CONFIGURACION_INSTANCIA = "config";
	private static final String SUBDIRECTORIO_SCHEDULER = "scheduler";
	/**
	 * This name is used in place of dominio when dominio is empty.
	 */
	private static final String SUBDIRECTORIO_CONFIGURACION_AVANZADA  = "__avanzada__";
	private static final String SUBDIRECTORIO_CONFIGURACION = "config";
	
	private static final String SUBDIRECTORIO_LOGGER = "logs";
	private static final String SUBDIRECTORIO_LOGIN_SSO = "login_sso";
	private static final String SUBDIRECTORIO_JXBROWSER_CONTEXT = "jxbrowser-context";
	private static final String SUBDIRECTORIO_JXBROWSER_CHROMIUM_ENGINE = "jxbrowser-chromium";
	private static final String SUBDIRECTORIO_JXBROWSER_CRASH_REPORTS = "jxbrowser-crash_reports";
	private static final String SUBDIRECTORIO_LOGGER_INSTANCIA_NO_VALIDA = "__instancia_no_valida__";
	
	private static final String WEB_BROWSER_INSTANCIA_UNICA_VALOR = "common";
	
	// Nombre de los ficheros externos con valores de configuracion
	private static final String FICHERO_CONFIG_INSTALL4J = "config.properties";
	private static final String FICHERO_CONFIG_PORTABLE = "portable.conf";
	
	// Valor de zoom para mostrar las paginas del navegador
	private static Integer ZOOM_WEB_BROWSER = null;
	
	// Valor zoom 0 based: 0=100%, > 0 zoom in; < 0 zoom out
	private static Double ZOOM_WEB_BROWSER_ZERO_BASED = null;
	
	// define si pestanas van una instancia de JxBrowser o una por pantalla
	private static boolean WEB_BROWSER_INSTANCIA_UNICA = false;
		
	// define si las instancias de JxBrowser comparten el mismo directorio JxBrowserChromiumEngine
	private static boolean WEB_BROWSER_DIRECTORIO_COMPARTIDO = false;
		
	// define si se tiene que activar aceleracion por hardware
	private static boolean WEB_BROWSER_GPU = false;
		
	// Define si al arrancar el navegador se desactiva el modo sandbox
	private static boolean DISABLED_SANDBOX = false;

	// Tuneles SSH configurados: clave host:puertoOriginal (en minusculas) -> puerto local en el que escucha el tunel.
	private static final Map<String, Integer> TUNELES_SSH = new ConcurrentHashMap<>();
	// Prefijo de URL original (base, en minusculas, terminada en "/") -> puerto local de su tunel SSH.
	// Se usa para reescribir URLs que casan por prefijo.
	private static final Map<String, Integer> TUNELES_SSH_PREFIJOS = new ConcurrentHashMap<>();

	// Lista de archivos para adjuntar el archivo ZIP de errores
	private static List<File> ARCHIVOS_ZIP_ERRORES = new ArrayList<File>();
	
	// Lista de directorios para adjuntar el archivo ZIP de errores
	private static List<File> DIRECTORIOS_ZIP_ERRORES = new ArrayList<File>();
	
	/**
	 * Indica si el web browser se arranca en modo instancia unica o varias instancias
	 * @param webBrowserInstanciaUnica
	 */
	public static void setWebBrowserInstanciaUnica(boolean webBrowserInstanciaUnica) {
		WEB_BROWSER_INSTANCIA_UNICA = webBrowserInstanciaUnica;
	}
	
	/** 
	 * Indica si el web browser se arranca en modo instancia unica o varias instancias
	 * @return
	 */
	public static boolean isWebBrowserInstanciaUnica() {
		return WEB_BROWSER_INSTANCIA_UNICA;
	}
	
	/**
	 * Indica si las instancias abiertas del web browser comparten o no el mismo directorio
	 * JxBrowser Chromium Engine
	 * @param webBrowserDirectorioCompartido
	 */
	public static void setWebBrowserDirectorioCompartido(boolean webBrowserDirectorioCompartido) {
		WEB_BROWSER_DIRECTORIO_COMPARTIDO = webBrowserDirectorioCompartido;
	}
	
	/**
	 * Indica si el web browser se arranca comparte o no el mismo directorio JxBrowser Chromium Engine
	 * @return
	 */
	public static boolean isWebBrowserDirectorioCompartido() {
		return WEB_BROWSER_DIRECTORIO_COMPARTIDO;
	}
	
	/**
	 * Indica si se debe usar una web browser con aceleracion por hardware
	 * @param webBrowserGPU
	 */
	public static void setWebBrowserGPU(boolean webBrowserGPU) {
		WEB_BROWSER_GPU = webBrowserGPU;
	}

	/**
	 * Indica si se debe usar una web browser con aceleracion por hardware
	 * @return
	 */
	public static boolean isWebBrowserGPU() {
		return WEB_BROWSER_GPU;
	}

	/**
	 * Configurar el valor de zoom para mostrar las paginas web en WebBrowser
	 */
	public static void setZoomWebBrowser(Integer zoomWebBrowser) {
		ZOOM_WEB_BROWSER = zoomWebBrowser;
	}
	
	/**
	 * Obtener el valor de zoom para mostrar las paginas web en WebBrowser
	 */
	public static Integer getZoomWebBrowser() {
		return ZOOM_WEB_BROWSER;
	}
	
	/**
	 * Configurar el valor de zoom zero based para mostrar las paginas web en WebBrowser
	 * @param zoomWebBrowserZeroBased
	 */
	public static void setZoomWebBrowserZeroBased(Double zoomWebBrowserZeroBased) {
		ZOOM_WEB_BROWSER_ZERO_BASED = zoomWebBrowserZeroBased;
	}
	
	/**
	 * Obtener el valor de zoom zero based para mostrar las paginas web con el web browser
	 * @return
	 */
	public static Double getZoomWebBrowserZeroBased() {
		return ZOOM_WEB_BROWSER_ZERO_BASED;
	}
	
	/**
	 * Configurar si al arrancar JxBrowser ignora o no los parametro de Sandbox
	 * @param disabledSandbox
	 */
	public static void setDisabledSandbox(boolean disabledSandbox) {
		DISABLED_SANDBOX = disabledSandbox;
	}
	
	/**
	 * Indica si al arrancar JxBrowser ignora o no los parametro de Sandbox
	 * @return
	 */
	public static boolean isDisabledSandbox() {
		return DISABLED_SANDBOX;
	}

	/**
	 * Configura los tuneles SSH.
	 * Formato: lista de entradas "URL_raiz>puerto" separadas por '|'.
	 *   - URL_raiz: URL base original.
	 *   - puerto: puerto local del cliente en el que escucha el tunel SSH.
	 * El host y el puerto/path de la URL devuelven el mapeo hacia el puerto local del tunel.
	 * @param config cadena de configuracion (puede ser null o vacia para deshabilitar)
	 */
	public static void setTunelesSsh(String config) {
		// Both maps are emptied first, so each call replaces the whole tunnel configuration. A
		// null or blank config leaves no tunnels.
		TUNELES_SSH.clear();
		TUNELES_SSH_PREFIJOS.clear();
		if (config == null || config.trim().isEmpty()) {
			return;
		}
		String[] entradas = config.split("\\|");
		for (String entrada : entradas) {
			entrada = entrada.trim();
			if (entrada.isEmpty()) {
				continue;
			}
			int sep = entrada.indexOf('>');
			// sep is -1 when there is no '>' and 0 when the URL part is empty. sep at the last
			// position means the port part is empty. All three cases are logged and skipped.
			if (sep <= 0 || sep == entrada.length() - 1) {
				LoggerUtils.log(3, CLASSNAME, "setTunelesSsh",
						"Entrada de tunel SSH mal formada (se ignora): " + entrada);
				continue;
			}
			String urlRaiz = entrada.substring(0, sep).trim();
			String strPuerto = entrada.substring(sep + 1).trim();
			try {
				URI uri = URI.create(urlRaiz);
				String host = uri.getHost();
				String scheme = uri.getScheme();
				if (host == null || scheme == null) {
					LoggerUtils.log(3, CLASSNAME, "setTunelesSsh",
							"URL raiz sin host/esquema valido (se ignora): " + urlRaiz);
					continue;
				}
				// Puerto original: el explicito o el por defecto del esquema
				int puerto = uri.getPort();
				// Without an explicit port, https gets 443 and every other scheme gets 80.
				if (puerto == -1) {
					puerto = "https".equalsIgnoreCase(scheme) ? 443 : 80;
				}
				// A non-numeric port throws here, before anything is put, so the catch below skips
				// the whole entry and neither map gets it.
				int puertoLocal = Integer.parseInt(strPuerto);

				// Mapeo exacto host:puerto
				String clave = host.toLowerCase() + ":" + puerto;
				TUNELES_SSH.put(clave, puertoLocal);
				LoggerUtils.log(2, CLASSNAME, "setTunelesSsh",
						"Tunel SSH registrado: " + clave + " -> 127.0.0.1:" + puertoLocal);

				// Prefijo exacto de la URL base (para reescribir subpeticiones), terminado en "/"
				String path = uri.getRawPath();
				if (path == null || path.isEmpty()) {
					path = "/";
				}
				if (!path.endsWith("/")) {
					path = path + "/";
				}
				boolean puertoDefault = (puerto == 443 && "https".equalsIgnoreCase(scheme))
						|| (puerto == 80 && "http".equalsIgnoreCase(scheme));
				// The port is left out of the prefix when it is the scheme default, so the prefix
				// matches URLs written without a port.
				String prefijo = scheme.toLowerCase() + "://" + host.toLowerCase()
						+ (puertoDefault ? "" : ":" + puerto) + path;
				TUNELES_SSH_PREFIJOS.put(prefijo, puertoLocal);
				LoggerUtils.log(2, CLASSNAME, "setTunelesSsh",
						"Prefijo de reescritura registrado: " + prefijo + " -> https://localhost:" + puertoLocal + "/");
			} catch (Exception ex) {
				// Se ignora la entrada problematica y se sigue con las demas
				LoggerUtils.log(3, CLASSNAME, "setTunelesSsh",
						"No se pudo procesar el tunel SSH (se ignora): " + entrada + ". Detalle: " + ex.getMessage());
			}
		}
	}

	/**
	 * Indica si hay configurado al menos un tunel SSH
	 * @return
	 */
	public static boolean isTunelesSshActivo() {
		return !TUNELES_SSH.isEmpty();
	}

	/**
	 * Indica los tuneles SSH configurados y su puerto local
	 * @return puertoLocal por cada clave host:puertoOriginal (en minusculas)
	 */
	public static Map<String, Integer> getTunelesSsh() {
		// This returns the live map, not a copy. Changes made by the caller affect every later
		// lookup.
		return TUNELES_SSH;
	}

	/**
	 * Indica el puerto local del tunel SSH para un host concreto
	 * @param host hostname (se compara en minusculas)
	 * @param puerto puerto original del host
	 * @return puerto local del tunel, o null si no hay tunel para ese host
	 */
	public static Integer getPuertoTunel(String host, int puerto) {
		if (host == null || TUNELES_SSH.isEmpty()) {
			return null;
		}
		String h = host.toLowerCase();
		// The exact host:port match is tried first.
		Integer local = TUNELES_SSH.get(h + ":" + puerto);
		if (local != null) {
			return local;
		}
		// Coincidencia por host cualquiera sea el puerto original
		for (Map.Entry<String, Integer> e : TUNELES_SSH.entrySet()) {
			String clave = e.getKey();
			// The key is split at the last ':', so only the port is cut off. This still works for
			// a bracketed IPv6 host. If the same host has tunnels on several ports, which one the
			// fallback returns depends on map iteration order.
			int idx = clave.lastIndexOf(':');
			String kh = idx > 0 ? clave.substring(0, idx) : clave;
			if (kh.equals(h)) {
				return e.getValue();
			}
		}
		return null;
	}

	/**
	 * Reescribe una URL original para encaminarla a traves del tunel SSH correspondiente.
	 * Coge el prefijo de tunel mas largo que case.
	 * @param url URL original a reescribir
	 * @return URL de tunel (https://localhost:puertoLocal/...) o null si no hay tunel aplicable
	 */
	public static String reescribirUrlTunel(String url) {
		// Null means no tunnel applies, either because no prefixes are configured or because url
		// is null.
		if (url == null || TUNELES_SSH_PREFIJOS.isEmpty()) {
			return null;
		}
		String mejor = null;
		int puerto = -1;
		for (Map.Entry<String, Integer> e : TUNELES_SSH_PREFIJOS.entrySet()) {
			String prefijo = e.getKey();
			if (url.regionMatches(true, 0, prefijo, 0, prefijo.length())) {
				if (mejor == null || prefijo.length() > mejor.length()) {
					mejor = prefijo;
					puerto = e.getValue();
				}
			}
		}
		if (mejor == null) {
			return null;
		}
		// Conserva el resto de la ruta tras el prefijo, encaminado al puerto local del tunel
		return "https://localhost:" + puerto + "/" + url.substring(mejor.length());
	}

	/**
	 * Crear directorios para separar ficheros temporales segun una ruta dada y un sub directorio
	 * 
	 * @param ruta Ruta donde agregar el sub directorio
	 * @param subdirectorio Sub directorio a agregar en la ruta dada, si se pasa null o vacio se devuelve la misma ruta
	 * @return
	 */
	private static String createSubDir(String ruta, String subdirectorio) {		
		// Every path getter ends up here, so just asking for a path creates the directory on disk.
		// For example, "/home/u" with "logs" gives "/home/u/logs". With an empty subdirectory, the
		// result is ruta plus a trailing separator.
		String rutaFinal = ruta;
		File localFile = null;
		
		// Informar ruta base, sin agregar el sub directorio, para crear la ruta final. El directorio final se creara si no existe
		if (!rutaFinal.endsWith(File.separator)) {
			rutaFinal += File.separator;
		}

		if (!StringUtils.isEmpty(subdirectorio)) {
			rutaFinal += subdirectorio;
		}
				
		// Comprobar si existe o no el directorio y en caso contrario intentar crearlo
		localFile = new File(rutaFinal);
		// If the directory cannot be created, the caller gets back the original ruta, without the
		// subdirectory and without the added separator.
		if (!localFile.exists() && !localFile.mkdirs()) {
			// En caso de fallo revertir la ruta final al valor de la ruta original
			rutaFinal = ruta; 
		}
		
		return rutaFinal;
	}
	
	/**
	 * Obtener el directorio informado como Home User
	 * 
	 * @return
	 */
	private static String getUserDir() {
		return OSUtils.getUserDir();
	}
	
	/**
	 * Obtener el directorio informado como Home PUBLIC"\"AppData" o PROGRAMDATA es ubicacion general de los programas y sus datos
	 * 
	 * @return
	 */
	private static String getProgramDataDir() {
		return OSUtils.getProgramDataDir();
	}

	private static String getDirectorioRaizCompartido() {
		return getProgramDataDir();
	}
	
	private static String getDirectorioRaiz() {
		// "." resolves against the process working directory. Paths are rebuilt on every call, so
		// activarModoPortable must run before the first path is requested, or earlier and later
		// files will land in different places.
		return PORTABLE ? "." : getUserDir();
	}
	
	/**
	 * Activa el modo portable: los archivos de SAAL se guardan en la carpeta de ejecucion
	 * 
	 */
    public static void activarModoPortable() {
        PORTABLE = Boolean.TRUE;
    }
    
	/**
	 * Obtener la ruta donde se almacenaran los datos de instalacion compartidos 
	 * por los perfiles Windows en PROGRAMDATA
	 * 
	 * @return
	 */
	public static String getDirectorioInstalacionCompartido() {
		return createSubDir(getDirectorioRaizCompartido(), SUBDIRECTORIO_INSTALACION);
	}

	/**
	 * Obtener la ruta donde se almacenaran los datos de instalacion. 
	 * 
	 * @return
	 */
	public static String getDirectorioInstalacion() {
		return createSubDir(getDirectorioRaiz(), SUBDIRECTORIO_INSTALACION);
	}
	
	/**
	 * Obtener las ruta donde se guardaran los archivos y ficheros cacheados
	 * 
	 * @return
	 */
	private static String getDirectorioCache() {
		return createSubDir(getDirectorioInstalacion(), SUBDIRECTORIO_CACHE);
	}	
	
	/**
	 * Obtener la ruta de configuracion de instancia raiz
	 * 
	 * @return
	 */
	private static String getDirectorioConfiguracionInstanciaRaiz() {
		return createSubDir(getDirectorioInstalacion(), SUBDIRECTORIO_CONFIGURACION);
	}

	/**
	 * Obtener la ruta -directorio padre de todos los archivos de la instancia que se 
	 * intenta inicializar
	 * 
	 * @return
	 */
	public static String getDirectorioArchivosServidor(String versionWls, String dominio) {
		// Dots in dominio become underscores, and an empty dominio uses "__avanzada__". For
		// example, version "12c" with "erp.example.com" gives "cache/12c/erp_example_com".
		// versionWls is used exactly as given.
		String subdir  = SUBDIRECTORIO_CACHE + File.separator + versionWls + File.separator + ( 	(StringUtils.isEmpty(dominio)) ? SUBDIRECTORIO_CONFIGURACION_AVANZADA : dominio.replace(".", "_") ) ;		
		return createSubDir(getDirectorioInstalacion(), subdir);
	}
	
	/**
	 * Obtener la ruta donde se quardaran los ficheros de configuracion de la instancia
	 * 
	 * @param versionWls
	 * @param dominio
	 * @return
	 */
	public static String getDirectorioConfiguracionInstanciaServidor(String versionWls, String dominio) {
		String subdir  = SUBDIRECTORIO_CONFIGURACION_INSTANCIA + File.separator + versionWls + File.separator  + ( (StringUtils.isEmpty(dominio)) ? SUBDIRECTORIO_CONFIGURACION_AVANZADA : dominio.replace(".", "_") ) ;		
		return createSubDir(getDirectorioInstalacion(), subdir);
	}
	
	/**
	 * Obtener la ruta donde se guardaran los ficheros de la planificaciones realizadas para la instancia/s establecidas
	 * 
	 * @param versionWls
	 * @param dominio
	 * @return
	 */
	public static String getDirectorioScheduler(String versionWls, String dominio) {
		// Built as getDirectorioArchivosServidor but under the scheduler folder, so it is not
		// removed together with the instance cache.
		String subdir  = SUBDIRECTORIO_SCHEDULER + File.separator + versionWls + File.separator  + ( (StringUtils.isEmpty(dominio)) ? SUBDIRECTORIO_CONFIGURACION_AVANZADA : dominio.replace(".", "_") ) ;		
		return createSubDir(getDirectorioInstalacion(), subdir);
	}
	
	public static String getDirectorioGlobalScheduler() {
		return createSubDir(getDirectorioInstalacion(), SUBDIRECTORIO_SCHEDULER);
	}
	
	/**
	 * Obtener la ruta donde se quardaran los ficheros de configuracion de la instancia
	 * 
	 * @param versionWls
	 * @param dominio
	 * @return
	 */
	public static String getDirectorioConfigServidor(String versionWls, String dominio) {
		return createSubDir(getDirectorioArchivosServidor(versionWls, dominio), SUBDIRECTORIO_CONFIGURACION);
	}
	
	/**
	 * Obtener la ruta donde se quardaran los ficheros de configuracion de DNS
	 * 
	 * @param dominio
	 * @return
	 */
	public static String getDirectorioConfigDNS(String dominio) {
		// dominio must not be null here. Unlike the other getters, there is no fallback to
		// "__avanzada__".
		return createSubDir(getDirectorioInstalacion(),  SUBDIRECTORIO_CACHE + File.separator + SUBDIRECTORIO_DNS_CACHE + File.separator + dominio.replace(".", "_") );
	}
	
	/**
	 * Obtener la ruta donde se guardaran los datos temporales del navegador web para el Login SSO
	 * 
	 * @return
	 */
	public static String getDirectorioLoginSso() {
		return createSubDir(getDirectorioInstalacion(), SUBDIRECTORIO_LOGIN_SSO);
	}

	/**
	 * Obtener la ruta donde se guardaran los ficheros log, genericos del cliente
	 * 
	 * @return
	 */
	public static String getDirectorioLoggerRaiz() {
		return createSubDir(getDirectorioInstalacion(), SUBDIRECTORIO_LOGGER);
	}
	
	/**
	 * Obtener la ruta donde se guardaran los ficheros del navegador web - "JxBrowser Context"
	 * 
	 * @return
	 */
	public static String getDirectorioJxBrowserContext() {
		return createSubDir(getDirectorioInstalacion(), SUBDIRECTORIO_JXBROWSER_CONTEXT);
	}
	
	/**
	 * Obtener la ruta donde se guardaran los crash reports de JxBrowser
	 * @return
	 */
	public static String getDirectorioJxBrowserCrashReports() {
		return createSubDir(getDirectorioInstalacion(), SUBDIRECTORIO_JXBROWSER_CRASH_REPORTS); 
	}

	/**
	 * Obtener la ruta -directorio padre de todos los JxBrowser Context - con id de instancia
	 * 
	 * @return
	 */
	public static String getDirectorioJxBrowserContextInstancia(String idInstancia) {
		return createSubDir(getDirectorioJxBrowserContext(), "instance-" + idInstancia);
	}
	
	/**
	 * Obtener la ruta -directorio padre de todos los archivos de JxBrowserChromiumEngine
	 * 
	 * @return carpeta padre del Chromium Engine
	 */
	public static String getDirectorioPadreJxBrowserChromiumEngine() {
		// In shared mode the engine lives under the program data directory. The cleanup of old
		// engines then works on that shared location.
		if (InstalacionManager.isWebBrowserDirectorioCompartido()) {
			return createSubDir(getDirectorioInstalacionCompartido(), SUBDIRECTORIO_JXBROWSER_CHROMIUM_ENGINE);
		}
		return createSubDir(getDirectorioInstalacion(), SUBDIRECTORIO_JXBROWSER_CHROMIUM_ENGINE);
	}
	
	/**
	 * Obtener el nombre -directorio de JxBrowserChromiumEngine 
	 * 
	 * @return Nombre de la carpeta que contiene el Chromium Engine
	 */
	public static String getNombreDirectorioChromiumEngine() {
		// Dots in the library version become underscores, so version 7.38 gives "jxbrowser-7_38".
		// Each version gets its own directory.
		return "jxbrowser-" + JxBrowserUtils.getVersion().replace(".", "_");
	}
	
	/**
	 * Obtener la ruta -directorio de JxBrowserChromiumEngine. Se asocia un directorio a cada version de libreria JxBrowser 
	 * 
	 * @return Carpeta que contiene el Chromium Engine
	 */
	public static String getDirectorioJxBrowserChromiumEngine() {
		return createSubDir(getDirectorioPadreJxBrowserChromiumEngine(), getNombreDirectorioChromiumEngine());
	}
	
	/**
	 * Obtener la ruta -directorio de JxBrowserChromiumEngine con id de instancia. 
	 * 
	 * @return Carpeta de la instancia dentro del directorio padre del Chromium Engine
	 */
	public static String getDirectorioJxBrowserChromiumEngineInstancia(String idInstancia) {
		// Instance directories are created inside the current engine directory, so
		// limpiarRecursosAntiguos removes them only together with an old engine.
		return createSubDir(getDirectorioJxBrowserChromiumEngine(), "instance-" + idInstancia);
	}
	
	/**
	 * Obtener la ruta para ficheros LOG en el directorio de logger
	 * 
	 * @return
	 */
	public static String getDirectorioLogger(String dominio, String config) {
		String directory = null;		
		// config is read only when dominio is non-empty, and then it must not be null. For
		// example, "a.b" with "x.y" gives "logs/a_b/x_y".
		String subDir  = SUBDIRECTORIO_LOGGER + File.separator + ( (StringUtils.isEmpty(dominio)) ? SUBDIRECTORIO_CONFIGURACION_AVANZADA : dominio.replace(".", "_") + File.separator + config.replace(".", "_") ) ;		
		directory = createSubDir(getDirectorioInstalacion(), subDir);
		return directory;
	}
	
	/**
	 * Obtener la ruta para ficheros LOG de Log en el directorio de "Instancias NO Validas"
	 * 
	 * @return
	 */
	public static String getDirectorioLoggerConfigNoValida() {
		String subDir  = SUBDIRECTORIO_LOGGER + File.separator + SUBDIRECTORIO_LOGGER_INSTANCIA_NO_VALIDA;		
		return createSubDir(getDirectorioInstalacion(), subDir);
	}
	
	/**
	 * Obtener la ruta donde se encuentrar el archivo JAR en ejecucion
	 * 
	 * @return
	 */
	public static String getDirectorioEjecucionJar(Class classLoader) {
		// If decoding fails, the result falls back to the working directory.
		String rutaFinal = ".";
		String ruta = null;
	    try {
	    	// Obtener la ruta
	    	ruta = URLDecoder.decode(classLoader.getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
	    	// getPath returns a percent-encoded path, for example "%20" for a space, so it is
	    	// decoded first. On Windows it looks like "/C:/app/libra_app.jar", and the leading '/'
	    	// is removed. Every occurrence of "libra_app.jar" is removed, not only the last one.
	    	LoggerUtils.log(0,CLASSNAME,"getDirectorioEjecucionJar", "Ruta ClassLoader: " + ruta);
	    	
			// En Windows la ruta comienza con /
	    	if ( OSUtils.isWindows() && (ruta.indexOf("/") == 0) )
	    		ruta = ruta.substring(1);
	    	
	    	// Extraer el nombre del fichero del final de la ruta
	    	ruta = ruta.replace("libra_app.jar", "");
	    	
	    	// Limpieza extra por si sigue sin funcionar en otro SO
	    	while ( ruta.endsWith("/") || ruta.endsWith("\\") ) {
	    		// Trailing separators are trimmed because callers append "/" themselves. For
	    		// example, "C:/app/" becomes "C:/app".
	    		ruta = ruta.substring(0, ruta.length()-1);
	    	}
	    	rutaFinal = ruta;
	    } 
	    catch (UnsupportedEncodingException e) {
	    	LoggerUtils.log(4, CLASSNAME, "getRutaEjecucionJar", "ERROR - Mensaje: " + e.getMessage() + ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
	    }
	    LoggerUtils.log(0, CLASSNAME,"getDirectorioEjecucionJar","Ruta calculada: " + rutaFinal);
		return rutaFinal;
	}
	
	/**
	 * Obtener la ruta del fichero de configuracion que contiene valores inyectados por install4j y que se usan en la aplicacion
	 * El fichero se encuentra en el mismo direorio del jar en ejecucion
	 * 
	 * @return
	 */
	public static String getFicheroConfigInstall4j(Class classLoader) {
		String ruta = getDirectorioEjecucionJar(classLoader)+"/"+ FICHERO_CONFIG_INSTALL4J;		
		LoggerUtils.log(2,CLASSNAME,"getFicheroConfigInstall4j", "Ruta fichero configuración install4j: " + ruta);
		return ruta;
	}
	
	/**
	 * Obtener la ruta del fichero de configuracion para ejecutar el cliente en modo portable
	 * El fichero se encuentra en el mismo directorio del jar en ejecucion
	 * 
	 * @return
	 */
	public static String getFicheroConfigPortable(Class classLoader) {
		String ruta = getDirectorioEjecucionJar(classLoader) + "/" + FICHERO_CONFIG_PORTABLE;		
		LoggerUtils.log(2, CLASSNAME,"getFicheroConfigPortable", "Ruta fichero configuración portable: " + ruta);
		return ruta;
	}
	
	/**
	 * Obtener la ruta donde se guarda el archivo "Trust Store" con los certificados SSL
	 * 
	 * @return ruta del trust store
	 */
	public static String getFicheroTrustStore() {
		// The installation directory is created if needed, but the cacerts file itself is not.
		return InstalacionManager.getDirectorioInstalacion() + File.separatorChar + "cacerts";
	}
	
	/**
	 * Borrar ficheros de la cache con prioridad de tarea NORMAL, se ejecuta de forma asincrona y se espera que termine cada X segundos
	 */
	public static void limpiarCache() {
		LoggerUtils.log(2, CLASSNAME, "limpiarCache", "Borrar ficheros cacheados");
		String directorio = getDirectorioCache();
		ShutdownExecutor.getInstance().addNormalPriorityTask("limpiarCache [" + directorio + "]", FileUtils.createTaskRecursiveDelete(directorio), 5 * 1000);
	}
	
	/**
	 * Borrar ficheros de la cache de la instancia: al cierre con prioridad de tarea NORMAL o de inmediato
	 */
	public static void limpiarCacheInstancia(String versionWls, String dominio, boolean onExit) {
		LoggerUtils.log(2, CLASSNAME, "limpiarCacheInstancia", "Borrar ficheros cacheados de la instancia que se está intentando abrir. ¿Ejecutar en el cierre? " + ((onExit) ? "SI" : "NO") );
		String directorio = getDirectorioArchivosServidor(versionWls, dominio);
		// With onExit the deletion is queued for shutdown. Otherwise it runs immediately on the
		// calling thread.
		if ( onExit )
			ShutdownExecutor.getInstance().addNormalPriorityTask("limpiarCacheInstancia [directorio: " + directorio + "]", FileUtils.createTaskRecursiveDelete(directorio), 5 * 1000);
		else
			FileUtils.removeOldFilesOnDirectory(directorio, 0, false);
	}
	
	/**
	 * Borrar ficheros del directorio padre donde todos los archivos centralizados por el cliente, con prioridad de tarea NORMAL, se ejecuta de forma asincrona y se espera que termine cada X segundos
	 */
	public static void limpiarDirectorioInstalacion() {
		LoggerUtils.log(2, CLASSNAME, "limpiarDirectorioInstalacion", "Borrar todos los ficheros descargados por el cliente");
		// This removes the whole installation directory at shutdown, including logs, configuration
		// and the trust store file.
		ShutdownExecutor.getInstance().addNormalPriorityTask("limpiarDirectorioInstalacion", FileUtils.createTaskRecursiveDelete(getDirectorioInstalacion()), 5 * 1000);
	}
	
	/**
	 * Borrar archivos antiguos que genera el cliente
	 * 
	 * - Logs
	 * - JxBrowser
	 * - Navegadores web para Login SSO
	 */
	public static void limpiarRecursosAntiguos () {
		String directorio = null;
		try {
			
			LoggerUtils.log(2, CLASSNAME, "limpiarRecursosAntiguos", "Eliminar archivos antiguos que genera el cliente (Logs,JxBrowser,...)" );
			
			/**********************************************************************
			 * Borrar archivos LOG con mas de N dias de antigüedad
			 ***********************************************************************/
			directorio = InstalacionManager.getDirectorioLoggerRaiz();
			LoggerUtils.log(2, CLASSNAME, "limpiarRecursosAntiguos", "Eliminar archivos de Logs en " + directorio + " con antigüedad mayor a " + VIGENCIA_ARCHIVOS_LOG + " días");
			FileUtils.removeOldFilesOnDirectory(directorio, VIGENCIA_ARCHIVOS_LOG, true);

			/**********************************************************************
			 * Borrar directorios de instancias de navegadores web SSO con mas de N dias de antigüedad
			 ***********************************************************************/
			directorio = InstalacionManager.getDirectorioLoginSso();
			LoggerUtils.log(2, CLASSNAME, "limpiarRecursosAntiguos", "Eliminar contextos de login SSO en " + directorio + " con antigüedad mayor a " + VIGENCIA_ARCHIVOS_LOGIN_SSO + " días");
			FileUtils.removeOldFilesOnDirectory(directorio, VIGENCIA_ARCHIVOS_LOGIN_SSO, false);
			
			/**********************************************************************
			 * Borrar ficheros JXBROWSER_CONTEXTO con mas de N dias de antigüedad
			 * En el caso del browser en modo "instancia unica", el directorio jxbrowser
			 * es unico por lo que la eliminacion de ficheros no se debe ejecutar 
			 * independientemente del tiempo
			 ***********************************************************************/
			directorio = InstalacionManager.getDirectorioJxBrowserContext();
			// In single-instance mode all tabs share the one "instance-common" context, so
			// age-based deletion is skipped there.
			if (InstalacionManager.isWebBrowserInstanciaUnica()) {
				LoggerUtils.log(2, CLASSNAME, "limpiarRecursosAntiguos", "Navegador Web Modo Instancia Única -> Saltar borrado de archivos de JxBrowser (Context) en " + directorio + "con antigüedad mayor a " + VIGENCIA_ARCHIVOS_JXBROWSER_CONTEXT + " días");
			} else {
				LoggerUtils.log(2, CLASSNAME, "limpiarRecursosAntiguos", "Eliminar archivos de JxBrowser (Context) en " + directorio + "con antigüedad mayor a " + VIGENCIA_ARCHIVOS_JXBROWSER_CONTEXT + " días");
				FileUtils.removeOldFilesOnDirectory(directorio, VIGENCIA_ARCHIVOS_JXBROWSER_CONTEXT, true);
			}
			
			/**********************************************************************
			 * Borrar directorio crash_reports con mas de N días de antigüedad
			 ***********************************************************************/			
			directorio = InstalacionManager.getDirectorioJxBrowserCrashReports();
			LoggerUtils.log(2, CLASSNAME, "limpiarRecursosAntiguos", "Eliminar archivos de JxBrowser (CrashReports) en " + directorio + "con antigüedad mayor a " + VIGENCIA_ARCHIVOS_JXBROWSER_CRASH_REPORTS + " días");
			FileUtils.removeOldFilesOnDirectory(directorio, VIGENCIA_ARCHIVOS_JXBROWSER_CRASH_REPORTS, true);
			
			/**********************************************************************
			 * Borrar directorios JxBrowserChromiumEngine distintos al actual
			 ***********************************************************************/
			directorio = InstalacionManager.getDirectorioPadreJxBrowserChromiumEngine();
			// This step runs last. If listFiles returns null, the exception goes to the outer
			// catch after the earlier cleanups have already finished.
			String nombreDirectorioChromiumEngine = InstalacionManager.getNombreDirectorioChromiumEngine();
			LoggerUtils.log(2, CLASSNAME, "limpiarRecursosAntiguos", "Eliminar JxBrowser Engine (Chromium) en " + directorio + " que no se corresponden el actual: " + nombreDirectorioChromiumEngine);
			File fd = new File(directorio);
			for (File f : fd.listFiles()) {
				// Every entry whose name differs from the current engine name, ignoring case, is
				// removed. A failure on one entry is swallowed so the loop continues with the
				// others.
				if ( ! f.getName().equalsIgnoreCase(nombreDirectorioChromiumEngine) ) {
					try {
						if (f.isDirectory()) {
							FileUtils.removeOldFilesOnDirectory(f.getAbsolutePath(), 0, true);
						} else {
							f.delete();
						}
					} catch (Exception ex) { // Seguir con el siguiente si alguno de lo directorios da problemas
						
					}
				}
			}
			
		}
		catch (Exception ex) {
			// Any exception in an earlier step skips all the steps after it, so the order of the
			// steps decides what still runs.
			LoggerUtils.log(4, CLASSNAME, "limpiarArchivosAntiguos", StringUtils.exceptionStackTraceToString(ex));
		}
		finally { 
			LoggerUtils.log(2, CLASSNAME, "limpiarArchivosAntiguos", "Proceso de limpieza finalizado");
		}
	}
	
	/**
	 * Generar un UUID referente a esta instalación de LIBRA
	 * Se genera a partir del nombre de equipo + MAC (si es posible)
	 */
	public static String generarUUIDInstalacion() {
		String uuid 	= null;
		String cadena 	= null;
		HostUtils hostUtils = HostUtils.newInstance();
		
		// Obtenido el hostname y la MAC generar el UUID a partir de ellos
		if ( ! StringUtils.isEmpty(hostUtils.getHostName()) && ! StringUtils.isEmpty(hostUtils.getMac()) ) {
			LoggerUtils.log(0, CLASSNAME, "generarUUIDInstalacion", "Generar UUID unívoco a partir del Hostname + MAC del equipo");
			// The same hostname and MAC always hash to the same id. The random branch gives a
			// different id on every call.
			cadena = UUID_PREFIX + hostUtils.getHostName() + " " + hostUtils.getMac();
		}
		// Generar un UUID de forma "pseudo aleatoria"
		else {
			cadena = UUID_PREFIX + UUID.randomUUID().toString();
			LoggerUtils.log(0, CLASSNAME, "generarUUIDInstalacion", "Generado UUID unívoco a partir de un valor aleatorio");
		}
		
		try {
			LoggerUtils.log(0, CLASSNAME, "generarUUIDInstalacion", "Generado UUID realizando el SHA-1 de la cadena: " + cadena);
			
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.reset();
			digest.update(cadena.getBytes("utf8"));
			// signum 1 treats the 20 digest bytes as a positive number. %040x left-pads with
			// zeros, so a digest starting 0x00 0x1a still gives 40 hex characters beginning
			// "001a".
			uuid = String.format("%040x", new BigInteger( 1, digest.digest() ));
			
			LoggerUtils.log(0, CLASSNAME, "generarUUIDInstalacion", "Generado UUID unívoco a partir del Hostname + MAC del equipo");
		}
		catch (Exception e) {
			LoggerUtils.log(3, CLASSNAME, "generarUUIDInstalacion", "Error realizando SHA1 de la cadena: " + cadena + ". Se retorna un UUID aleatorio sin cifrar");
			// This fallback has the 36-character hyphenated UUID format, not the 40 hex digits of
			// the hash.
			uuid = UUID.randomUUID().toString();
		}
		
		LoggerUtils.log(0, CLASSNAME, "generarUUIDInstalacion", "Generado UUID unívoco: " + uuid);
		return uuid;
	}
	
	/**
	 * Registra un archivo para adjuntarlo en al fichero ZIP de errores
	 */
	public static void registrarArchivoZipErrores(String rutaFichero) {
		// Paths are not checked or de-duplicated. Registering the same file twice, or two files
		// with the same name, makes the ZIP fail.
		ARCHIVOS_ZIP_ERRORES.add(new File(rutaFichero));
	}
	
	/**
	 * Registra un directorio para adjuntarlo en al fichero ZIP de errores
	 */
	public static void registrarDirectorioZipErrores(String rutaDirectorio) {
		DIRECTORIOS_ZIP_ERRORES.add(new File(rutaDirectorio));
	}
	
	/**
	 * Método auxiliar recursivo para agregar archivos al ZIP
	 * 
	 * @param zipOut ZipOutputStream
	 * @param ruta Ruta local en el ZIP
	 * @param archivos Archivos a agregar en el ZIP
	 * @throws IOException
	 */
	private static void agregarArchivosZip(ZipOutputStream zipOut, String ruta, File[] archivos) throws IOException {
		// Agregar archivos informados
		for( File fileToZip : archivos ) {
			// Proceder solo si se encuentra el archivo o directorio
			if (fileToZip.exists()) {
				// Es directorio -> Proceder recursivamente
				if (fileToZip.isDirectory()) {
					// Entry names join the folders with File.separator, so on Windows they contain
					// backslashes.
					agregarArchivosZip(zipOut, (ruta != null) ? ruta + File.separator + fileToZip.getName() : fileToZip.getName(),fileToZip.listFiles());
				}
				// No es un directorio -> Es un archivo, agregarlo al ZIP
				else {
					try (FileInputStream fis = new FileInputStream(fileToZip)) {
						ZipEntry zipEntry = new ZipEntry((ruta != null) ? ruta + File.separator + fileToZip.getName() : fileToZip.getName());
						// ZipOutputStream throws on a duplicate entry name. getArchivoZipErrores then
						// returns null instead of a partial ZIP.
						zipOut.putNextEntry(zipEntry);
					
						byte[] bytes = new byte[1024];
						int length;
						// read returns -1 only at end of file, which ends the loop.
						while((length = fis.read(bytes)) >= 0) {
							zipOut.write(bytes, 0, length);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Obtener el fichero ZIP completo de los logs
	 * @return bytes del ZIP, o null si se produce un error
	 */
	public static byte[] getArchivoZipErrores() {
		byte[] data = null;
		ByteArrayOutputStream baos = null;
		ZipOutputStream zipOut = null;
		try {
			// Establecer el ZIP de salida con compresion maxima
			baos = new ByteArrayOutputStream();
			// Registered files go at the ZIP root. Each registered directory's contents go under a
			// folder named after that directory.
			zipOut = new ZipOutputStream(baos);
			// 9 is the highest Deflater compression level.
			zipOut.setLevel(9);
			
			// Recorrer sin tener en cuentas los directorios
			agregarArchivosZip(zipOut, null, ARCHIVOS_ZIP_ERRORES.toArray(new File[0]));
			
			// Recorrer los directorios
			for (File directorio : DIRECTORIOS_ZIP_ERRORES) {
				if (directorio.exists()) {
					agregarArchivosZip(zipOut, directorio.getName(), directorio.listFiles());
				}
			}
			
			// Cerrar el zip
			zipOut.close();
			
			// Obtener los bytes del archivo ZIP
			data = baos.toByteArray();
		}
		catch(Exception ex) {
			// Ante cualquier error se devuelve lo obtenido hasta el momento (null)
		}
		finally {
			// The ZIP stream is closed before toByteArray so the ZIP's trailing directory is
			// written. Any exception leaves data as null.
			IOUtils.closeSilent(baos);
		}
		
		return data;
	}

	
	/**
	 * Obtener el id de instancia dependiendo del tipo de instancia para el web browser
	 * @return
	 */
	public static String getWebBrowserIdInstancia() {
		// In single-instance mode the fixed id "common" makes every tab share one context
		// directory. Otherwise each call returns a new random id, and so a new directory.
		return ((WEB_BROWSER_INSTANCIA_UNICA) ? WEB_BROWSER_INSTANCIA_UNICA_VALOR : UUID.randomUUID().toString());
	}
	
}
