package com.quanelia.libra.saal.dns.txt;

import com.quanelia.libra.saal.utils.FormsUtils;
import com.quanelia.libra.saal.utils.LoggerUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Representación de una configuración para conectar con una máquina de
 * aplicaciones web de Libra. Se obtiene a partir del contenido de un registro
 * TXT provisto mediante DNS
 */
public class LibraConfigRecord {

    private static final String CLASSNAME = "LibraConfigRecord";

    /**
     * Clave de configuración para el valor del nombre del host.
     */
    private static final String CONFIG_KEY_HOST = "host";
    /**
     * Clave de configuración para el valor del puerto de conexión.
     */
    private static final String CONFIG_KEY_PORT = "port";
    /**
     * Clave de configuración para el valor del protocolo (http/https).
     */
    private static final String CONFIG_KEY_PROTOCOL = "protocol";
    /**
     * Clave de configuración para el valor del nombre de contexto.
     */
    private static final String CONFIG_KEY_CONFIG = "config";
    /**
     * Clave de configuración para el valor de la descripción.
     */
    private static final String CONFIG_KEY_DESCRIPTION = "description";
    /**
     * Clave de configuración para el valor de la versión de Weblogic.
     */
    private static final String CONFIG_KEY_WL_VERSION = "wl_version";
    /**
     * Clave de configuración para el valor que indica si es la configuración
     * por defecto.
     */
    private static final String CONFIG_KEY_DEFAULT = "default";
    /**
     * Clave de configuración para el valor de la versión.
     */
    private static final String CONFIG_KEY_VERSION = "version";
    /**
     * Clave de configuración para el valor la url de update cliente
     */
    private static final String CONFIG_KEY_URL_UPDATE_CLIENTE = "updatesClientUrl";

    private static final String CONFIG_KEY_DISABLE_SSL_VERIFICATION = "dvssl";

    private static final String CONFIG_KEY_ID_CRM = "idCRM";
    /**
     * Delimitadores de apertura permitidos para los bloques de configuración en
     * el registro TXT. El patrón sigue exactamente a ARRAY_DELIMITER_CONFIG_END
     */
    private static final List<String> ARRAY_DELIMITER_CONFIG_START =
            Arrays.asList("(", "{", "[");
    /**
     * Delimitadores de cierre permitidos para los bloques de configuración en
     * el registro TXT. El patrón sigue exactamente a ARRAY_DELIMITER_CONFIG_START
     */
    private static final List<String> ARRAY_DELIMITER_CONFIG_END =
            Arrays.asList(")", "}", "]");

    /**
     * Identificador de la configuración.
     */
    private String _id;
    /**
     * Nombre o ip del servidor que provee el servicio.
     */
    private String _host;
    /**
     * Puerto del servidor que provee el servicio.
     */
    private int _port;
    /**
     * Protocolo de conexión (http/https).
     */
    private String _protocol;
    /**
     * Ruta de contexto de la petición.
     */
    private String _config;
    /**
     * Descripción de la configuración.
     */
    private String _description;
    /**
     * Versión de Weblogic
     */
    private String _wlVersion;
    /**
     * Indica si es una configuración por defecto.
     */
    private boolean _defaultConfig;

    /**
     * Versión de la configuración
     */
    private int _version;

    private String _urlUpdateCliente;

    private boolean _disableSslVerification;

    private String _idCRM;
    /**
     * URL correspondiente con _protocol, _host, _port y _config
     */
    private String url;

    /**
     * Constructor por defecto.
     */
    public LibraConfigRecord() {
        super();
    }

    /**
     * Constructor con todos los datos de la configuración.
     * @param id Identificador de la configuración.
     * @param host Nombre o ip del servidor.
     * @param port Puerto de escucha del servidor.
     * @param protocol Protocolo de conexión (http/https).
     * @param config Ruta de contexto de la petición.
     * @param description Descripción de la configuración.
     * @param wlVersion Versión Weblogic
     * @param defaultConfig Indicar si es una configuración por defecto.
     * @param version Versión de la configuración (1 si es nula)
     */
    public LibraConfigRecord(String id,
                             String host,
                             int port,
                             String protocol,
                             String config,
                             String description,
                             String wlVersion,
                             boolean defaultConfig,
                             Integer version,
                             String urlUpdateCliente,
                             boolean disableSslVerification,
                             String idCRM) {
        this._id = id;
        this._host = host;
        this._port = port;
        this._protocol = protocol;
        this._config = config;
        this._description = description;
        this._wlVersion = wlVersion;
        this._defaultConfig = defaultConfig;
        this._version = (version != null) ? version : 1;
        this._urlUpdateCliente = urlUpdateCliente;
        this._disableSslVerification = disableSslVerification;
        this._idCRM = idCRM;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getHost() {
        return _host;
    }

    public void setHost(String host) {
        this._host = host;
    }

    public int getPort() {
        return _port;
    }

    public void setPort(int port) {
        this._port = port;
    }

    public String getProtocol() {
        return _protocol;
    }

    public void setProtocol(String protocol) {
        this._protocol = protocol;
    }

    public String getConfig() {
        return _config;
    }

    public void setConfig(String config) {
        this._config = config;
    }

    public String getUrlUpdateCliente() {
        return _urlUpdateCliente;
    }

    public void setUrlUpdateCliente(String urlUpdateCliente) {
        this._urlUpdateCliente = urlUpdateCliente;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public String getWlVersion() { return _wlVersion; }

    public void setWlVersion(String wlVersion) { this._wlVersion = wlVersion; }

    public void setDefaultConfig(boolean defaultConfig) {
        this._defaultConfig = defaultConfig;
    }

    public boolean isDefaultConfig() {
        return _defaultConfig;
    }

    public int getVersion() {
        return _version;
    }

    public void setVersion(int version) {
        this._version = version;
    }

    public void setDisableSslVerification(boolean disableSslVerification) {
        this._disableSslVerification = disableSslVerification;
    }

    public boolean isDisableSslVerification() {
        return this._disableSslVerification;
    }

    public String getIdCRM() {
        return this._idCRM;
    }

    public void setIdCRM(String idCRM) {
        this._idCRM = idCRM;
    }

    /**
     * Devuelve la url relacionada con la configuración
     * @return url
     */
    public String getUrl() {
        if (url == null) {
            url = FormsUtils.getUrlApplet(_protocol, _host, _port, _config);
        }
        return url;
    }

    /**
     * Construye una configuración a partir de un String con el formato:
     * <pre><id_config><delimitador_apertura>host=<host>,port=<puerto>,protocol=<protocolo>,
     * config=<ruta de contexto>,description=<descripcion>,default=<defecto
     * </pre>
     * Nota: <delimitador_apertura> es uno de los definidos en la constante
     * ARRAY_DELIMITER_CONFIG_START, y el <delimitador_cierre> correspondiente
     * es el definido en ARRAY_DELIMITER_CONFIG_END en el mismo orden. Ej:
     *<pre>config1(host=10.2.4.38,port=7000,protocol=https,config=saal-core-software,description=Desarrollo de puestos,default=true)</pre>
     * @param configString String correspondiente a la configuración.
     * @return Configuración de conexión.
     */
    public static LibraConfigRecord fromString(String configString) {
        LibraConfigRecord result = null;

        LoggerUtils.log(2, CLASSNAME, "fromString",
                "Parámetros: " + configString);

        configString = configString.replace("\"", "");
        configString = configString.trim();

        if (configString.equals("") || configString.length() == 1) {
            // Cadena vacía o de un solo caracter: no se procesa
        } else {
            // Reemplazamos espacios
            configString = configString.trim();

            // Obtenemos el último caracter y comprobamos si se corresponde con algún delimitador de cierre
            String delimitadorCierre = String.valueOf(configString.charAt(configString.length() - 1));
            String delimitadorApertura = "";

            if (ARRAY_DELIMITER_CONFIG_END.contains(delimitadorCierre)) { // Existe el delimitador de cierre, ahora buscamos su correspondiente de apertura
                delimitadorApertura = ARRAY_DELIMITER_CONFIG_START.get(ARRAY_DELIMITER_CONFIG_END.indexOf(delimitadorCierre));

                // Buscamos las posiciones de apertura y cierre para extraer la parte nombre y la parte configuración
                int posApertura = configString.indexOf(delimitadorApertura);
                int posFin = configString.lastIndexOf(delimitadorCierre);

                if (posApertura != -1 && posFin != -1) { // Existen los delimitadores de apertura y cierre
                    String nombreConfig = configString.substring(0, posApertura);
                    String datosConfig = configString.substring(posApertura + 1, posFin);

                    result = fromString(nombreConfig, datosConfig);
                } else { // En todos estos casos parámetro de configuración nulo
                }
            } else { // En todos estos casos parámetro de configuración nulo
            }
        }

        LoggerUtils.log(2, CLASSNAME, "fromString",
                "Retorno: " + (result != null ? result.toString() : " NULO"));
        return result;
    }

    /**
     * Construye una configuración a partir de un String con el formato:
     * <pre>host=<host>,port=<puerto>,protocol=<protocolo>,config=<ruta
     * de contexto>,description=<descripcion>,default=<defecto
     * </pre>
     * Ej:
     * <pre>
     *     host=10.2.4.38,port=7000,protocol=https,config=saal-core-software,description=Desarrollo de puestos,default=true
     * </pre>
     * @param idConfig identificador de la Configuración
     * @param configString Cadena representando la configuración.
     * @return Configuración de conexión.
     */
    public static LibraConfigRecord fromString(String idConfig, String configString) {

        LoggerUtils.log(2, CLASSNAME, "fromString", "Parámetros.  idConfig: " + idConfig + ". datosConfig: " + configString);
        LibraConfigRecord result = null;

        //Propiedades
        String host = null;
        Integer port = null;
        String protocol = null;
        String config = null;
        String description = null;
        String wlVersion = "14.1.2.0.0"; // Versión de Weblogic por defecto
        boolean defaultConfig = Boolean.FALSE;
        Integer version = null;
        String urlUpdateCliente = null;
        boolean disableSslVerification = false;
        String idCRM = null;

        configString = configString.replace("\"", "");
        configString = configString.trim();

        // Comprobación de casos de configuración vacía
        if (configString.equals("") || configString.length() == 1) {
            // Cadena vacía o de un solo caracter: no se procesa
        } else {
            //Obtener las propiedades de la cadena
            String[] dato = configString.split(",");

            //Obtener host,port, protocol
            for (String splitter : dato) {
                String[] conf = splitter.split("=", 2);

                LoggerUtils.log(2, CLASSNAME, "fromString", "Clave: " + conf[0]);
                if (CONFIG_KEY_HOST.equalsIgnoreCase(conf[0])) {
                    host = conf[1];
                    LoggerUtils.log(2, CLASSNAME, "fromString", "Host: " + host);

                    if (host.indexOf("|") != -1) {
                        LoggerUtils.log(2, CLASSNAME, "fromString", "Host modo Cluster -> Seleccionar un registro de forma aleatoria");
                        String[] listHosts = host.split("\\|");
                        Random random = new Random();

                        int indiceAleatorio = random.nextInt(listHosts.length);
                        host = listHosts[indiceAleatorio];
                        LoggerUtils.log(2, CLASSNAME, "fromString", "Host seleccionado: " + host);
                    }
                }
                if (CONFIG_KEY_PORT.equalsIgnoreCase(conf[0])) {
                    port = Integer.parseInt(conf[1]);
                    LoggerUtils.log(2, CLASSNAME, "fromString", "Puerto: " + port);
                }
                if (CONFIG_KEY_PROTOCOL.equalsIgnoreCase(conf[0])) {
                    protocol = conf[1];
                    LoggerUtils.log(2, CLASSNAME, "fromString", "Protocolo: " + protocol);
                }
                if (CONFIG_KEY_CONFIG.equalsIgnoreCase(conf[0])) {
                    config = conf[1];
                    LoggerUtils.log(2, CLASSNAME, "fromString", "Config: " + config);
                }
                if (CONFIG_KEY_DESCRIPTION.equalsIgnoreCase(conf[0])) {
                    description = conf[1];
                    LoggerUtils.log(2, CLASSNAME, "fromString", "Descripcion: " + description);
                }
                if (CONFIG_KEY_WL_VERSION.equalsIgnoreCase(conf[0])) {
                    wlVersion = conf[1];
                    LoggerUtils.log(2, CLASSNAME, "fromString", "WlsVersion: " + wlVersion);
                }
                if (CONFIG_KEY_DEFAULT.equalsIgnoreCase(conf[0])) {
                    defaultConfig = "true".equals(conf[1]);
                    LoggerUtils.log(2, CLASSNAME, "fromString", "Defecto: " + defaultConfig);
                }
                if (CONFIG_KEY_VERSION.equalsIgnoreCase(conf[0])) {
                    version = Integer.parseInt(conf[1]);
                    LoggerUtils.log(2, CLASSNAME, "fromString", "Version: " + version);
                }
                if (CONFIG_KEY_URL_UPDATE_CLIENTE.equalsIgnoreCase(conf[0])) {
                    urlUpdateCliente = conf[1];
                    LoggerUtils.log(2, CLASSNAME, "fromString", "UrlUpdate: " + urlUpdateCliente);
                }
                if (CONFIG_KEY_DISABLE_SSL_VERIFICATION.equalsIgnoreCase(conf[0])) {
                    disableSslVerification = "true".equals(conf[1]);
                    LoggerUtils.log(2, CLASSNAME, "fromString", "DisableSSLVerification: " + disableSslVerification);
                }
                if (CONFIG_KEY_ID_CRM.equalsIgnoreCase(conf[0])) {
                    idCRM = conf[1];
                    LoggerUtils.log(2, CLASSNAME, "fromString", "IdCRM: " + idCRM);
                }
            }

            //Crear config
            // Sin puerto, el del protocolo
            result = new LibraConfigRecord(idConfig, host, port != null ? port : ("https".equalsIgnoreCase(protocol) ? 443 : 80), protocol, config, description, wlVersion,
                    defaultConfig, version, urlUpdateCliente, disableSslVerification, idCRM);
        }

        return result;
    }

    @Override
    public String toString() {
        return "LibraConfigRecord{" +
                "id='" + _id + '\'' +
                ", host='" + _host + '\'' +
                ", port=" + _port +
                ", protocol='" + _protocol + '\'' +
                ", config='" + _config + '\'' +
                ", description='" + _description + '\'' +
                " wlVersion='" + _wlVersion + '\'' +
                ", defaultConfig=" + _defaultConfig +
                ", version=" + _version +
                ", urlUpdateCliente='" + _urlUpdateCliente + '\'' +
                ", disableSslVerification=" + _disableSslVerification +
                ", _idCRM='" + _idCRM +
                '}';
    }
}
