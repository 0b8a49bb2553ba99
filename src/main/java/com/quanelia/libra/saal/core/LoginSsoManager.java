package com.quanelia.libra.saal.core;

import com.quanelia.libra.saal.utils.LoggerUtils;
import com.quanelia.libra.saal.utils.OSUtils;
import com.quanelia.libra.saal.utils.PropertiesUtils;
import com.quanelia.libra.saal.utils.StringUtils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.regex.Pattern;

/**
 * Gestor del login único (SSO) del cliente.
 * <p>
 * Al terminar el login, el portal redirige al navegador a una URI personalizada según el esquema {@code libra://}:
 * </p>
 * <pre>libra://&lt;referencia&gt;/?token=&lt;base64url&gt;</pre>
 * De ese enlace nos interesan dos datos: la referencia (host de la URI) y el token, que aparece como parámetro de la query.<br>
 * <p>
 * Flujo completo:
 * </p>
 * <ol>
 * <li>{@link #iniciarLogin(String)} genera una referencia aleatoria (32 hexadecimales, caracteres [0-9] y [a-f]), cachea el contexto de arranque en el directorio de login SSO y abre la URL del portal con la referencia anexada en el navegador del sistema.</li>
 * <li>{@link #parsearUri(String)} valida la URI recibida y extrae referencia y token.</li>
 * <li>{@link #recuperarContexto(String)} recupera el contexto cacheado por la referencia y {@link #borrarContexto(String)} lo elimina una vez consumido.</li>
 * </ol>
 */
public class LoginSsoManager {

	private static final String CLASSNAME = "LoginSsoManager";
	
	/** Esquema de la URI personalizada. */
	public static final String URI_ESQUEMA = "libra";
	/** Prefijo completo de toda URI de login SSO admitida. */
	private static final String URI_PREFIJO = URI_ESQUEMA + "://";
	/** Nombre del parámetro de consulta que transporta la referencia. */
	public static final String PARAM_REFERENCIA = "libra_ref";
	/** Nombre del parámetro de consulta con el que se recibe el token. */
	public static final String PARAM_TOKEN = "token";

	/** Longitud máxima aceptada para una URI de login SSO. */
	private static final int URI_LONGITUD_MAXIMA = 2048;
	/** La referencia es un UUID aleatorio sin guiones. Se valida de forma estricta para rechazar cualquier valor mal formado ANTES de usarlo para localizar un fichero. */
	private static final Pattern PATRON_REFERENCIA = Pattern.compile("^[0-9a-f]{32}$");
	/** Formato base64url estricto. */
	private static final Pattern PATRON_TOKEN = Pattern.compile("^[A-Za-z0-9_-]{1,512}$");

	/** Prefijo con el que se serializan los argumentos de arranque dentro del fichero de propiedades. */
	private static final String CLAVE_ARGUMENTO = "arg.";
	/** Extensión de los ficheros de contexto cacheados: cada login SSO genera su propio fichero. */
	private static final String EXTENSION_CONTEXTO = ".properties";
	/** Extensión del fichero temporal usado para escritura atómica. */
	private static final String EXTENSION_TEMPORAL = ".tmp";

	/** Proveedor externo del contexto de arranque. */
	private static Supplier<Properties> PROVEEDOR_CONTEXTO = null;

	/** Resultado inmutable del análisis de la URI. */
	public static class DatosLoginSso {
		/** Referencia: aparece antes del caracter '/'. */
		private final String referencia;
		/** Token SSO: aparece como parámetro de la query tras el caracter '/'. */
		private final String token;

		private DatosLoginSso(String referencia, String token) {
			this.referencia = referencia;
			this.token = token;
		}

		public String getReferencia() {
			return referencia;
		}

		public String getToken() {
			return token;
		}
	}

	/**
	 * Registra el proveedor del contexto de arranque.
	 * 
	 * @param proveedor devuelve el Properties con el contexto de arranque
	 */
	public static void registrarProveedorContexto(Supplier<Properties> proveedor) {
		PROVEEDOR_CONTEXTO = proveedor;
		LoggerUtils.log(2, CLASSNAME, "registrarProveedorContexto", "Proveedor de contexto de login SSO registrado: " + (proveedor != null));
	}

	/**
	 * Genera una referencia aleatoria.
	 * 
	 * @return UUID aleatorio sin guiones en minúsculas (32 caracteres [0-9] y [a-f]), coincide con PATRON_REFERENCIA
	 */
	public static String generarReferencia() {
		// The UUID text is 36 characters; removing the 4 hyphens leaves 32 hex digits. Locale.ROOT
		// keeps the case conversion independent of the default locale.
		return UUID.randomUUID().toString().replace("-", "").toLowerCase(Locale.ROOT);
	}

	/**
	 * Valida el formato (32 caracteres [0-9][a-f]) de la referencia.
	 * 
	 * @param referencia referencia a comprobar
	 * @return true si formato es OK
	 */
	public static boolean esReferenciaValida(String referencia) {
		// The pattern is anchored, so the whole value must be exactly 32 lowercase hex characters.
		// Uppercase fails here, which is why parsearUri lowercases first.
		return (!StringUtils.isEmpty(referencia)) && PATRON_REFERENCIA.matcher(referencia).matches();
	}

	/**
	 * Devuelve la ruta del fichero donde se cachea el contexto de arranque: en el directorio de login SSO de la instalación, propio de cada referencia. Los llamantes validan la referencia antes de construir la ruta.
	 * 
	 * @param referencia UUID aleatorio generado para el login SSO
	 * @return ruta del fichero
	 */
	private static String getFicheroContexto(String referencia) {
		// Only validated references reach this point, so path separators and ".." can never enter
		// the file name.
		return InstalacionManager.getDirectorioLoginSso() + File.separator + referencia + EXTENSION_CONTEXTO;
	}

	/**
	 * Inicia el login SSO. Cachea el contexto de arranque y abre la URL del portal en el navegador del sistema con la referencia anexada en la query: <URL> + '?' o '&' + libra_ref=XXXXX...
	 * 
	 * @param urlPortal URL de login del portal (puede ya incluir otros parámetros de consulta)
	 * @return la referencia generada; {@code null} ante cualquier fallo
	 */
	public static String iniciarLogin(String urlPortal) {
		if (StringUtils.isEmpty(urlPortal)) {
			LoggerUtils.log(4, CLASSNAME, "iniciarLogin", "No se ha recibido la URL del portal de login");
			return null;
		}
		String referencia = generarReferencia();
		if (!guardarContexto(referencia)) {
			LoggerUtils.log(4, CLASSNAME, "iniciarLogin", "No se ha podido cachear el contexto de arranque -> No se inicia el login SSO");
			return null;
		}
		String url = agregarReferencia(urlPortal, referencia);
		LoggerUtils.log(2, CLASSNAME, "iniciarLogin", "Abrir el portal de login en el navegador del sistema. Referencia: " + referencia);
		if (!abrirEnNavegadorSistema(url)) {
			borrarContexto(referencia);
			return null;
		}
		return referencia;
	}

	/**
	 * Añade la referencia a la URL del portal como parámetro de consulta, respetando los parámetros propios que ya incluyera la URL.
	 * 
	 * @param urlPortal URL del login
	 * @param referencia identificador del login
	 * @return URL con el parámetro libra_ref
	 */
	public static String agregarReferencia(String urlPortal, String referencia) {
		String separador = (urlPortal.indexOf('?') >= 0) ? "&" : "?";
		return urlPortal + separador + PARAM_REFERENCIA + "=" + referencia;
	}

	/**
	 * Cachea el contexto de arranque en {@code <referencia>.properties} dentro del directorio de login SSO mediante escritura atómica (primero a un fichero temporal y, al final, mover -atómico cuando el sistema de ficheros lo soporta- al fichero definitivo con REPLACE).
	 * 
	 * @param referencia clave del contexto en la caché
	 * @return true si el contexto quedó cacheado en la ruta esperada; false ante cualquier fallo
	 */
	private static boolean guardarContexto(String referencia) {
		if (PROVEEDOR_CONTEXTO == null) {
			LoggerUtils.log(4, CLASSNAME, "guardarContexto", "No hay proveedor de contexto registrado");
			return false;
		}
		if (!esReferenciaValida(referencia)) {
			LoggerUtils.log(4, CLASSNAME, "guardarContexto", "Referencia con formato no válido");
			return false;
		}
		try {
			// An empty context is refused, so a later callback never restores an empty startup
			// context.
			Properties contexto = PROVEEDOR_CONTEXTO.get();
			if ((contexto == null) || contexto.isEmpty()) {
				LoggerUtils.log(4, CLASSNAME, "guardarContexto", "El contexto de arranque está vacío");
				return false;
			}
			String ficheroFinal = getFicheroContexto(referencia);
			// The temporary file is created next to the final one, so the move stays within one
			// directory.
			String ficheroTemporal = ficheroFinal + EXTENSION_TEMPORAL;
			PropertiesUtils.setFicheroProperties(contexto, ficheroTemporal);
			// si el movimiento atómico lanza excepción, se reintenta sin esa opción
			java.nio.file.Path origen = new File(ficheroTemporal).toPath();
			java.nio.file.Path destino = new File(ficheroFinal).toPath();
			try {
				java.nio.file.Files.move(origen, destino, 
						java.nio.file.StandardCopyOption.ATOMIC_MOVE, 
						java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
			catch (IOException ex) {
				LoggerUtils.log(3, CLASSNAME, "guardarContexto", "El sistema de ficheros no soporta el movimiento atómico -> Reintentar sin atomicidad. Causa: " + ex.getMessage());
				java.nio.file.Files.move(origen, destino, 
						java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
			LoggerUtils.log(2, CLASSNAME, "guardarContexto", "Contexto de arranque cacheado en " + ficheroFinal);
			return true;
		}
		catch (Exception ex) {
			LoggerUtils.log(4, CLASSNAME, "guardarContexto", "Error al cachear el contexto de arranque. Traza:\n" + StringUtils.exceptionStackTraceToString(ex));
			return false;
		}
	}

	/**
	 * Convierte los argumentos de arranque ({@code args}) en Properties para incorporarlos a la caché del contexto SSO. Se usa un prefijo + indice de 3 digitos para preservar orden y duplicados.
	 * 
	 * @param args argumentos de arranque
	 * @return properties con los argumentos
	 */
	public static Properties argumentosAProperties(String[] args) {
		Properties propiedades = new Properties();
		if (args == null) {
			return propiedades;
		}
		for (int i = 0; i < args.length; i++) {
			if (args[i] != null) {
				// Zero padding makes the string sort in propertiesAArgumentos match numeric order,
				// for example arg.002 before arg.010. This holds for indexes 0 to 999. Null
				// arguments are skipped, so they are dropped from the rebuilt array.
				propiedades.setProperty(CLAVE_ARGUMENTO + String.format("%03d", i), args[i]);
			}
		}
		return propiedades;
	}

	/**
	 * Reconstruye los argumentos de arranque a partir de las propiedades cacheadas, en su orden original.
	 * 
	 * @param propiedades contexto recuperado de la caché
	 * @return array de argumentos (vacio si no hubiera)
	 */
	public static String[] propertiesAArgumentos(Properties propiedades) {
		if ((propiedades == null) || propiedades.isEmpty()) {
			return new String[0];
		}
		// Only keys with the "arg." prefix count, so other context entries can share the same
		// Properties.
		List<String> claves = new ArrayList<>();
		for (String clave : propiedades.stringPropertyNames()) {
			if (clave.startsWith(CLAVE_ARGUMENTO)) {
				claves.add(clave);
			}
		}
		Collections.sort(claves);
		List<String> argumentos = new ArrayList<>();
		for (String clave : claves) {
			argumentos.add(propiedades.getProperty(clave));
		}
		return argumentos.toArray(new String[0]);
	}

	/**
	 * Indica si los argumentos de arranque corresponden a un login SSO: exactamente un argumento que comienza por {@code libra://}. Comprobación ligera que solo distingue el tipo de arranque. La URI completa la valida parsearUri.
	 * 
	 * @param args argumentos de arranque
	 * @return true si parece una llamada por URI de login SSO
	 */
	public static boolean esUriLoginSso(String[] args) {
		return (args != null) && (args.length == 1) && (args[0] != null) && (args[0].trim().toLowerCase(Locale.ROOT).startsWith(URI_PREFIJO)); 
	}

	/**
	 * Analiza la URI {@code libra://<referencia>/?token=<base64url>...} de forma estricta. Valida longitud, esquema, host (32 [0-9] y [a-f]) y token (base64url).
	 * 
	 * @param uriRecibida URI completa tal y como la entrega el SO
	 * @return Resultado o {@code null} si la URI no es un login SSO válido
	 */
	public static DatosLoginSso parsearUri(String uriRecibida) {
		if (StringUtils.isEmpty(uriRecibida)) {
			return null;
		}
		String raw = uriRecibida.trim();
		// The length limit is checked before any parsing, measured after trimming.
		if (raw.length() > URI_LONGITUD_MAXIMA) {
			LoggerUtils.log(4, CLASSNAME, "parsearUri", "URI demasiado larga: " + raw.length() + " caracteres");
			return null;
		}
		URI uri;
		try {
			uri = new URI(raw);
		}
		catch (URISyntaxException ex) {
			LoggerUtils.log(4, CLASSNAME, "parsearUri", "URI mal formada: " + ex.getMessage());
			return null;
		}
		if (!URI_ESQUEMA.equalsIgnoreCase(uri.getScheme())) {
			LoggerUtils.log(4, CLASSNAME, "parsearUri", "Esquema no soportado: " + uri.getScheme());
			return null;
		}
		// A 32-hex reference that starts with a digit is not a valid hostname for java.net.URI,
		// because the last label must begin with a letter. In that case getHost() returns null and
		// the value is only available as the authority. Any userinfo or port left in the authority
		// then fails the pattern.
		String referencia = (uri.getHost() != null) ? uri.getHost() : uri.getAuthority();
		if (referencia != null) {
			// The host is case-insensitive, so it is lowercased before validation. An uppercased
			// reference still matches the pattern and the cached file name.
			referencia = referencia.toLowerCase(Locale.ROOT);
		}
		if (!esReferenciaValida(referencia)) {
			LoggerUtils.log(4, CLASSNAME, "parsearUri", "La referencia recibida no tiene el formato esperado");
			return null;
		}
		// The raw query is split before decoding, so an encoded '&' or '=' inside a value cannot
		// create extra pairs.
		Map<String, String> parametros = parsearQuery(uri.getRawQuery());
		String token = parametros.get(PARAM_TOKEN);
		// The token must be 1 to 512 base64url characters with no '=' padding. It is checked after
		// decoding, so "%2D" is accepted as '-'.
		if (StringUtils.isEmpty(token) || (!PATRON_TOKEN.matcher(token).matches())) {
			LoggerUtils.log(4, CLASSNAME, "parsearUri", "El token recibido no tiene el formato esperado (base64url)");
			return null;
		}
		LoggerUtils.log(2, CLASSNAME, "parsearUri", "URI de login SSO válida. Referencia: " + referencia + ", token: [presente]");
		return new DatosLoginSso(referencia, token);
	}

	/**
	 * Parsea la query de la URI (pares clave=valor separados por '&'). Las claves se pasan a minúsculas.
	 * 
	 * @param rawQuery query sin decodificar ({@code getRawQuery})
	 * @return mapa con los parámetros decodificados (primero gana si hay duplicados)
	 */
	private static Map<String, String> parsearQuery(String rawQuery) {
		Map<String, String> parametros = new LinkedHashMap<>();
		if (StringUtils.isEmpty(rawQuery)) {
			return parametros;
		}
		// Keys are lowercased, so "TOKEN=x" is found as "token". The first occurrence wins:
		// "token=a&token=b" yields "a".
		for (String par : rawQuery.split("&")) {
			if (par.isEmpty()) {
				continue;
			}
			int posicion = par.indexOf('=');
			String clave = (posicion < 0) ? par : par.substring(0, posicion);
			String valor = (posicion < 0) ? "" : par.substring(posicion + 1);
			// URLDecoder turns '+' into a space, which then fails the token pattern. A malformed
			// '%' escape throws, and only that pair is skipped.
			try {
				clave = URLDecoder.decode(clave, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
				valor = URLDecoder.decode(valor, StandardCharsets.UTF_8);
			}
			catch (Exception ex) {
				LoggerUtils.log(3, CLASSNAME, "parsearQuery", "Parámetro no decodificable -> Se ignora");
				continue;
			}
			if (!parametros.containsKey(clave)) {
				parametros.put(clave, valor);
			}
		}
		return parametros;
	}

	/**
	 * Recupera el contexto de arranque cacheado por la referencia.
	 * 
	 * @param referencia identificador recibido en la URI
	 * @return contexto cacheado o {@code null} si la referencia no es válida o no existe el fichero
	 */
	public static Properties recuperarContexto(String referencia) {
		// The reference is validated before the path is built, for the same reason as in
		// getFicheroContexto.
		if (!esReferenciaValida(referencia)) {
			LoggerUtils.log(4, CLASSNAME, "recuperarContexto", "Referencia con formato no válido");
			return null;
		}
		String ruta = getFicheroContexto(referencia);
		if (!new File(ruta).isFile()) {
			LoggerUtils.log(4, CLASSNAME, "recuperarContexto", "No existe el contexto cacheado para la referencia recibida: " + ruta);
			return null;
		}
		Properties propiedades = PropertiesUtils.getFicheroProperties(ruta);
		LoggerUtils.log(2, CLASSNAME, "recuperarContexto", "Contexto cacheado recuperado de " + ruta + ". Claves: " + ((propiedades != null) ? propiedades.size() : 0));
		return propiedades;
	}

	/**
	 * Borra el contexto cacheado por la referencia (consumo de un solo uso), incluido su fichero temporal.
	 * Tolerante a fallos: los errores se registran y no se propagan.
	 * 
	 * @param referencia identificador del contexto
	 */
	public static void borrarContexto(String referencia) {
		// Invalid references are ignored silently. Both the final file and any leftover .tmp are
		// removed.
		if (!esReferenciaValida(referencia)) {
			return;
		}
		try {
			Files.deleteIfExists(new File(getFicheroContexto(referencia)).toPath());
			Files.deleteIfExists(new File(getFicheroContexto(referencia) + EXTENSION_TEMPORAL).toPath());
			LoggerUtils.log(2, CLASSNAME, "borrarContexto", "Contexto de login SSO consumido y borrado");
		}
		catch (Exception ex) {
			LoggerUtils.log(3, CLASSNAME, "borrarContexto", "No se ha podido borrar el contexto de login SSO. Traza:\n" + StringUtils.exceptionStackTraceToString(ex));
		}
	}

	/**
	 * Abre la URL en el navegador del sistema mediante {@code java.awt.Desktop} o, si no soporta BROWSE, mediante el comando del sistema.
	 * 
	 * @param url URL completa del portal (ya con el parámetro de referencia anexado)
	 * @return true si se ha podido delegar la apertura al SO
	 */
	private static boolean abrirEnNavegadorSistema(String url) {
		try {
			// In the fallback, the URL is passed as its own argument with no shell, so any '&' in
			// the query reaches the browser intact.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return true;
			}
			// recurso alternativo si Desktop no soporta BROWSE
			LoggerUtils.log(3, CLASSNAME, "abrirEnNavegadorSistema", "java.awt.Desktop no soporta BROWSE -> Abrir mediante el comando del sistema");
			String[] comando;
			if (OSUtils.isWindows()) {
				comando = new String[] {"rundll32", "url.dll,FileProtocolHandler", url};
			}
			else if (OSUtils.isMac() || OSUtils.isMacDarwin()) {
				comando = new String[] {"open", url};
			}
			else {
				comando = new String[] {"xdg-open", url};
			}
			// start() does not wait, so true means the command was launched, not that a page was
			// shown.
			new ProcessBuilder(comando).start();
			return true;
		}
		catch (Exception ex) {
			LoggerUtils.log(4, CLASSNAME, "abrirEnNavegadorSistema", "No se ha podido abrir el navegador del sistema. Traza:\n" + StringUtils.exceptionStackTraceToString(ex));
			return false;
		}
	}
	
}
