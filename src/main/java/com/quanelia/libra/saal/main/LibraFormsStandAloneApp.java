/*
 * Starts a desktop client that fetches Forms applet parameters from a server, downloads the listed
 * jars and launches the applet inside this JVM. main reloads this class through a
 * LibraFormsURLClassLoader and calls run(String[]), which runs preArranqueAplicacion,
 * arranqueAplicacion and postArranqueAplicacion in that order and stops after the first if it
 * returns false. Startup arguments come from a login-SSO context, a portable or install4j
 * properties file, or the command line. When those give no usable server URL, they come from a
 * cached DNS TXT configuration refreshed for the domain. Instance fields hold that state:
 * getAppletParamsFromServer fills mAppletParams, getArchivesFromServer appends each jar to the
 * class loader, and errors gather in sbDetalleError until a dialog shows them.
 */
package com.quanelia.libra.saal.main;

import com.quanelia.libra.saal.core.Application;
import com.quanelia.libra.saal.core.InstalacionManager;
import com.quanelia.libra.saal.core.LoginSsoManager;
import com.quanelia.libra.saal.core.MensajeErrorIrrecuperable;
import com.quanelia.libra.saal.core.ShutdownExecutor;
import com.quanelia.libra.saal.core.redirect_stds.InterceptorStderr;
import com.quanelia.libra.saal.core.redirect_stds.InterceptorStdout;
import com.quanelia.libra.saal.dns.txt.LibraConfigRecord;
import com.quanelia.libra.saal.dns.txt.LibraConfigTxtDiscover;
import com.quanelia.libra.saal.dns.txt.exceptions.DnsTimeoutException;
import com.quanelia.libra.saal.http.apache_http_client.HttpClientUtils;
import com.quanelia.libra.saal.http.certs.GestorCertificados;
import com.quanelia.libra.saal.http.certs.TrustStoreUtils;
import com.quanelia.libra.saal.http.trust.SSLTrustManager;
import com.quanelia.libra.saal.i18n.PreventExceptionResourceBundle;
import com.quanelia.libra.saal.install4j.Install4jUtils;
import com.quanelia.libra.saal.jxbrowser.JxBrowserUtils;
import com.quanelia.libra.saal.lisa.AutoUpdateLisa;
import com.quanelia.libra.saal.oracle.forms.engine.Version;
import com.quanelia.libra.saal.oracle.forms.registry.MessageGenerator;
import com.quanelia.libra.saal.ui.MensajeBuilder;
import com.quanelia.libra.saal.ui.MensajeHtmlBuilder;
import com.quanelia.libra.saal.ui.ProgressBar;
import com.quanelia.libra.saal.utils.CriptoUtils;
import com.quanelia.libra.saal.utils.DPIUtils;
import com.quanelia.libra.saal.utils.FileUtils;
import com.quanelia.libra.saal.utils.LoggerUtils;
import com.quanelia.libra.saal.utils.OSUtils;
import com.quanelia.libra.saal.utils.PropertiesUtils;
import com.quanelia.libra.saal.utils.ScreenUtils;
import com.quanelia.libra.saal.utils.StringUtils;
import com.quanelia.libra.saal.utils.web_browser.ObjectUtils;
import com.quanelia.libra.saal.utils.web_browser.check_os.CheckOS;
import com.install4j.api.launcher.StartupNotification;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Taskbar;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import oracle.forms.saa.LibraFormsAppletIntegration;

import org.apache.hc.core5.http.HttpEntity;

/**
 * Implements Runnable so that run() drives the startup; main creates the instance reflectively
 * inside LibraFormsURLClassLoader, the per-start state lives in the instance fields below, and the
 * static APPLICATION holds the launched applet integration.
 */
public class LibraFormsStandAloneApp implements Runnable {
    private static final String CLASSNAME = "LibraFormsStandAloneApp";
    /**
     * Resource roots for the dock icon sets. The colour root is used only for names listed in
     * COLORES_ICONOS; otherwise the default root loaded by the constructor stays in use.
     */
    private static final String SRC_ICONOS_COLORES = "/images/colores/";
    private static final String SRC_ICONOS_DEFECTO = "/images/";
    /**
     * Colour names accepted by -ic, each one a subfolder of SRC_ICONOS_COLORES; any other value
     * leaves the current icon set in place.
     */
    private static final List<String> COLORES_ICONOS;
    /**
     * Icon file names loaded for every set, ordered from smallest to largest, so the last entry is
     * the one actualizarIconoTaskbar gives to the taskbar.
     */
    private static final List<String> TAMANO_ICONOS;
    /**
     * Keys that processCmdLineParameters echoes into optArgs, which reaches the applet as
     * libraClientArgs; the match is case-sensitive, unlike the case-insensitive key dispatch.
     */
    private static final List<String> PARAM_KEYS_OPTS;
    /**
     * Applet parameter forced to true once the server response is accepted, together with
     * clientDPI.
     */
    private static final String STANDALONEAPP = "standaloneapp";
    /**
     * Minute-precision pattern used both to write and to parse lastExecution, so writer and reader
     * must share it or LocalDateTime.parse throws.
     */
    private static final String FORMAT_DATETIME = "dd/MM/yyyy HH:mm";
    /**
     * Sentinel for -dpi meaning the DPI is derived from the real window size in
     * calcularRealClientDpi.
     */
    private static final int CLIENT_DPI_AUTOMATICO = 0;
    /**
     * Width and height of -1 together mean the Forms server decides the window size; the -1 values
     * are passed to the applet unchanged.
     */
    private static final int WINDOW_WIDTH_MODO_SERVIDOR = -1;
    private static final int WINDOW_HEIGHT_MODO_SERVIDOR = -1;
    /**
     * Width and height of 0 together mean the window takes the screen size reported by
     * ScreenUtils.
     */
    private static final int WINDOW_WIDTH_MODO_AUTOMATICO = 0;
    private static final int WINDOW_HEIGHT_MODO_AUTOMATICO = 0;
    /**
     * Suffixes appended to Version.getLibrasaaVersionString() to name the embedded librasaa jar
     * that matches the signing suffix of the server's librafrmall jar.
     */
    private static final String EMBEDDED_LIB_LIBRASAA_GLOBAL_SIGN_USB_3_SUFFIX = "_gs_3.jar";
    private static final String EMBEDDED_LIB_LIBRASAA_CAMERFIRMA_USB_1_SUFFIX = "_fc_1.jar";
    private static final String EMBEDDED_LIB_LIBRASAA_NO_SIGNED_SUFFIX = "_nf.jar";
    /**
     * Codes stored in usarCertificado by the librafrmall suffix scan and switched on to pick one
     * of the suffixes above.
     */
    private static final int CERTIFICADO_GLOBAL_SIGN_USB_3 = 4;
    private static final int CERTIFICADO_CAMERFIRMA_USB_1 = 10;
    private static final int CERTIFICADO_NO_SIGNED = -1;
    /**
     * Command-line option names; processCmdLineParameters compares them ignoring case and takes
     * the following argument as the value.
     */
    private static final String PARAM_KEY_SERVER_URL = "-url";
    private static final String PARAM_KEY_QUERY_PARAMS = "-q";
    private static final String PARAM_KEY_TIMEOUT = "-t";
    private static final String PARAM_KEY_WLS_VERSION = "-wlv";
    private static final String PARAM_KEY_CONFIG = "-cfg";
    private static final String PARAM_KEY_DOMAIN = "-d";
    private static final String PARAM_KEY_FULL_SCREEN = "-fs";
    private static final String PARAM_KEY_WINDOW_WIDTH = "-ww";
    private static final String PARAM_KEY_WINDOW_HEIGHT = "-wh";
    private static final String PARAM_KEY_CLIENT_DPI = "-dpi";
    private static final String PARAM_KEY_ZOOM_WEB_BROWSER = "-zw";
    private static final String PARAM_KEY_DISABLE_SSL_VERIFICATION = "-dsslv";
    private static final String PARAM_KEY_TRAZA_MAXIMA = "-trm";
    private static final String PARAM_KEY_TRAZA_WEB_BROWSER = "-trwb";
    private static final String PARAM_KEY_PORTABLE = "-portable";
    private static final String PARAM_KEY_DNS_TIMEOUT = "-dnst";
    private static final String PARAM_KEY_DNS_RESOLVER = "-dnsr";
    private static final String PARAM_KEY_UPDATES_URL = "-upurl";
    private static final String PARAM_KEY_COLOR_ICONO = "-ic";
    private static final String PARAM_KEY_ID_CRM = "-idcrm";
    private static final String PARAM_KEY_DISABLE_SANDBOX = "-dsb";
    private static final String PARAM_KEY_WEB_BROWSER_INSTANCIA_UNICA = "-wbu";
    private static final String PARAM_KEY_WEB_BROWSER_DIRECTORIO_COMPARTIDO = "-wbc";
    private static final String PARAM_KEY_WEB_BROWSER_GPU = "-wbgpu";
    private static final String PARAM_KEY_TUNELES_SSH = "-tssh";
    /**
     * The only two -dnsr values acted on, compared ignoring case; any other value leaves the
     * resolver as it was.
     */
    private static final String PARAM_VALUE_DNS_RESOLVER_JNDI = "JNDI";
    private static final String PARAM_VALUE_DNS_RESOLVER_DNS_JAVA = "DNS_JAVA";
    /**
     * Keys of the server's applet parameter map, which compares keys ignoring case; clientDPI is
     * written by this class, the others are read.
     */
    private static final String FORMSWEB_CFG_CLIENT_DPI = "clientDPI";
    private static final String FORMSWEB_CFG_JAVA_CODEBASE = "CODEBASE";
    private static final String FORMSWEB_CFG_JAVA_ARCHIVE = "ARCHIVE";
    private static final String FORMSWEB_CFG_JAVA_ARCHIVE_CHECKSUM = "ARCHIVE_CHECKSUM";
    private static final String FORMSWEB_CFG_ID_BORRADO = "ID_BORRADO";
    /**
     * Key defaulted to the server URL's path and query when the response leaves it empty.
     */
    private static final String DOCBASE = "DOCUMENTBASE";
    /**
     * File names inside per-version, per-domain directories from InstalacionManager; the scheduler
     * name is also used in the global scheduler directory.
     */
    private static final String FICHERO_SCHEDULER_PROPERTIES = "scheduler.properties";
    private static final String FICHERO_ARCHIVE_PROPERTIES = "archives.properties";
    private static final String FICHERO_INSTANCE_PROPERTIES = "instance.properties";
    /**
     * Keys of each cached DNS configuration file, written by actualizarFicheroDnsConfig and read
     * by extraerConfiguracionLibra and isActualizarFicheroConfiguracion.
     */
    private static final String DNS_CONFIG_ID = "id";
    private static final String DNS_CONFIG_DESCRIPCION = "descripcion";
    private static final String DNS_CONFIG_VERSION = "version";
    private static final String DNS_CONFIG_URL = "url";
    private static final String DNS_CONFIG_TIMEOUT = "timeout";
    private static final String DNS_CONFIG_DOMINIO = "dominio";
    private static final String DNS_CONFIG_DEFECTO = "defecto";
    private static final String DNS_CONFIG_WLS_VERSION = "wlsVersion";
    private static final String DNS_CONFIG_DISABLE_SSL_VERIFICATION = "disableSslv";
    private static final String DNS_CONFIG_UPDATES_URL = "updatesUrl";
    private static final String DNS_CONFIG_ID_CRM = "idCRM";
    /**
     * lastExecution holds a FORMAT_DATETIME timestamp; versionOsWarning holds the client version
     * for which the OS warning was accepted.
     */
    private static final String SCHEDULER_LAST_EXECUTION = "lastExecution";
    private static final String SCHEDULER_OS_WARNING_VERSION_CLIENTE = "versionOsWarning";
    /**
     * Instance-file key holding the last server ID_BORRADO already acted on.
     */
    private static final String INSTANCE_ID_BORRADO = "idBorrado";
    /**
     * Keys of the install4j config file; values the installer did not substitute still start with
     * INSTALL4J_PREFIJO_VALOR_DEFECTO and are treated as absent.
     */
    private static final String INSTALL4J_CONFIG = "config";
    private static final String INSTALL4J_DOMINIO = "domain";
    private static final String INSTALL4J_URL = "url";
    private static final String INSTALL4J_TIMEOUT = "timeout";
    private static final String INSTALL4J_WLS_VERSION = "wlsVersion";
    private static final String INSTALL4J_FULL_SCREEN = "fullscreen";
    private static final String INSTALL4J_WINDOW_WIDTH = "windowWidth";
    private static final String INSTALL4J_WINDOW_HEIGHT = "windowHeight";
    private static final String INSTALL4J_CLIENT_DPI = "clientDpi";
    private static final String INSTALL4J_ID_CRM = "idCRM";
    private static final String INSTALL4J_UUID = "uuid";
    private static final String INSTALL4J_TRAZA_MAXIMA = "trazaMaxima";
    private static final String INSTALL4J_TRAZA_WEB_BROWSER = "trazaWebBrowser";
    private static final String INSTALL4J_MODO_SANDBOX = "modoSandbox";
    private static final String INSTALL4J_WEB_BROWSER_INSTANCIA_UNICA = "webBrowserInstanciaUnica";
    private static final String INSTALL4J_WEB_BROWSER_DIRECTORIO_COMPARTIDO = "webBrowserDirectorioCompartido";
    private static final String INSTALL4J_WEB_BROWSER_GPU = "webBrowserGPU";
    private static final String INSTALL4J_PREFIJO_VALOR_DEFECTO = "${installer:";
    private static final String INSTALL4J_DISABLE_SSL_VERIFICATION = "disableSslVerification";
    /**
     * Parameter names added to the applet map by registrarParametrosClienteAppletForms; the token
     * entry is masked whenever the map is logged.
     */
    private static final String APPLET_PARAMETER_DISABLE_SSL_VERIFICATION = "disableSslVerification";
    private static final String APPLET_PARAMETER_VERSION_CLIENTE_LIBRA = "libraClientVersion";
    private static final String APPLET_PARAMETER_SUBVERSION_CLIENTE_LIBRA = "libraClientSubVersion";
    private static final String APPLET_PARAMETER_UUID_CLIENTE_LIBRA = "libraClientUUID";
    private static final String APPLET_PARAMETER_ARGS_CLIENTE_LIBRA = "libraClientArgs";
    private static final String APPLET_PARAMETER_IP_PUBLICA = "libraClientIpPublica";
    private static final String APPLET_PARAMETER_ACTIVA_TRAZA_MAXIMA = "libraClientTrazaMaxima";
    private static final String APPLET_PARAMETER_TOKEN_SSO_CLIENTE_LIBRA = "libraClientTokenSso";
    /**
     * Log file names with a start timestamp prefix, set once in the static block so the stdout,
     * stderr and browser logs of one start share that prefix.
     */
    private static final String FICHERO_STDOUT_LOG;
    private static final String FICHERO_STDERR_LOG;
    private static final String FICHERO_JXBROWSER_LOG;
    /**
     * Assigned only in isEjecutableInstalacion, and there only when the install4j file has
     * content; that method runs only from asignarUrlActualizacion when an updates URL is
     * registered, so in other starts the value forwarded to the applet is null.
     */
    private String mUUID = null;
    /**
     * Raw -url value kept apart from mServerURL so isEjecutableInstalacion can compare it with the
     * url stored at installation.
     */
    private String mArgURL = null;
    /**
     * Last WLS version given to setWlsVersion, used to fill an empty wlsVersion when the install4j
     * file adopts the current arguments.
     */
    private String mArgWlsVersion = null;
    /**
     * Full URL built by Version.getServerUrl from the configured URL and mQueryParams; null until
     * procesarServerUrl succeeds, and preArranqueAplicacion calls getAppletParamsFromServer, which
     * dereferences it, only after a configuration was recovered.
     */
    private URL mServerURL = null;
    /**
     * Query string from -q, merged into the server URL by procesarServerUrl, so it has to be set
     * before that call.
     */
    private String mQueryParams = null;
    private String mTarget = "";
    /**
     * Timeout handed to GestorCertificados and to every HttpClientUtils.doGet call and written
     * into refreshed DNS cache files; -t, the installer timeout or the cached DNS value replace
     * it, and a non-numeric value leaves it unchanged.
     */
    private int mTimeout = 60000;
    /**
     * Requested configuration id; when empty, extraerConfiguracionDominioDns picks the first id
     * the DNS returns. It is also part of the log directory chosen by registrarStdRedirect.
     */
    private String mConfig = "";
    /**
     * DNS domain queried for TXT configurations; it also selects the per-domain cache, scheduler,
     * instance and log directories, so it must be set before any of those paths are built.
     */
    private String mDomain = "";
    private String mUpdatesURL = "";
    private String mIdCRM = "";
    /**
     * Set only by an exact uppercase S in setFullScreen; starts the applet window maximized.
     */
    private boolean mFullScreen = Boolean.FALSE;
    /**
     * Requested DPI, 0 meaning automatic; the value actually sent is mRealClientDpi.
     */
    private int mClientDpi = CLIENT_DPI_AUTOMATICO;
    /**
     * Requested window size, read against the MODO constants; the size actually used is in
     * mRealWindowWidth and mRealWindowHeight.
     */
    private int mWindowWidth = WINDOW_WIDTH_MODO_AUTOMATICO;
    private int mWindowHeight = WINDOW_HEIGHT_MODO_AUTOMATICO;
    /**
     * Computed by ajustarPantalla before the server request: the DPI becomes the clientDPI applet
     * parameter, while width and height go to the applet window.
     */
    private int mRealClientDpi;
    private int mRealWindowWidth;
    private int mRealWindowHeight;
    /**
     * Set from -dsslv, the installer file or the cached DNS configuration; makes
     * getAppletParamsFromServer turn off certificate verification and is forwarded to the applet.
     */
    private boolean mDisableSslVerification = Boolean.FALSE;
    /**
     * Set by -trm; it also turns on LoggerUtils maximum tracing at once and forwards
     * libraClientTrazaMaxima to the applet.
     */
    private boolean mTrazaMaxima = Boolean.FALSE;
    private boolean mTrazaWebBrowser = Boolean.FALSE;
    /**
     * Portable mode skips asignarUrlActualizacion, so the install4j updates URL is left as
     * registered.
     */
    private boolean mPortable = Boolean.FALSE;
    /**
     * Gates the scheduler timestamp update in postArranqueAplicacion and the non-HTTPS warning in
     * procesarServerUrl.
     */
    private boolean checkSchedulerTimeout = Boolean.FALSE;
    /**
     * True when verification is disabled by configuration or the user chose to ignore the
     * certificate check; passed to every later download and forwarded to the applet.
     */
    private boolean trustAllCertsSSL = Boolean.FALSE;
    /**
     * Case-insensitive map created per response in getAppletParamsFromServer; null before that and
     * again after limpiarRecursosJava.
     */
    private TreeMap<String, String> mAppletParams = null;
    /**
     * Flat key-value pairs; replaced by the SSO context or by pairs built from a properties file
     * before processCmdLineParameters reads them.
     */
    private String[] mArgs;
    /**
     * Non-null only for starts from an SSO link; its reference selects the cached context and its
     * token is forwarded to the applet.
     */
    private LoginSsoManager.DatosLoginSso mDatosLoginSso = null;
    /**
     * Copy of the arguments taken after processing, read later by construirContextoLoginSso when
     * LoginSsoManager asks for a context.
     */
    private String[] mArgsLoginSso = null;
    /**
     * Longest wait for the macOS StartupNotification URI before starting without arguments.
     */
    private static final long ESPERA_URI_ARRANQUE_MACOS_MS = 500L;
    /**
     * Installed with an accept-all policy as the JVM-wide default CookieHandler at the start of
     * preArranqueAplicacion.
     */
    private CookieManager mManager;
    /**
     * Turns FRM message codes such as FRM-92490 into text for the default locale, for logs and
     * dialogs.
     */
    protected final MessageGenerator mEMG = new MessageGenerator("com.quanelia.libra.saal.oracle.forms.engine.ErrorMessageBundle", Locale.getDefault());
    /**
     * Shared resource bundle for UI texts, loaded in the static block before any instance exists.
     */
    private static PreventExceptionResourceBundle bundle;
    /**
     * Progress window created at the start of preArranqueAplicacion and closed with finalizar
     * before that method returns normally.
     */
    private ProgressBar pb;
    /**
     * Pending error details, joined with newlines, shown and emptied by the next call to
     * procesarTextoMensaje.
     */
    private StringBuffer sbDetalleError = new StringBuffer();
    /**
     * Entries for jars that returned an HTTP error while having no checksum; listed to the user
     * after a jar step that succeeded overall.
     */
    private ArrayList<String> filesWarning = new ArrayList<>();
    /**
     * Window subtitle parts; getSubTituloFrame shows the warnings in parentheses after the detail
     * text.
     */
    private String subTituloFrameDetalle;
    private String subTituloFrameWarning;
    /**
     * Null until a librafrmall jar with a known suffix is found; selects which embedded librasaa
     * jar is appended.
     */
    private Integer usarCertificado = null;
    /**
     * Icon images of the current set, smallest first; setImageIcon replaces the whole list.
     */
    private List<Image> iconos;
    /**
     * Paths appended to the class loader, in the order they were added.
     */
    private List<String> classLoaderJars = new ArrayList<>();
    /**
     * Space-joined forwarded options, e.g. -fs S -dpi 96, built at the end of
     * processCmdLineParameters.
     */
    private String optArgs = null;
    /**
     * Guard that limits the standard stream redirection to one run per instance.
     */
    private boolean registradoStdRedirect = false;
    /**
     * Set by arranqueAplicacion and passed to message builders; null before the applet starts.
     */
    private static Application APPLICATION;

    /**
     * Loads the default icon set at construction, so actualizarIconoTaskbar has icons even when no
     * -ic colour is given.
     */
    public LibraFormsStandAloneApp() {
        this.cargarIconoDefecto();
    }

    private void cargarIconoDefecto() {
        this.setImageIcon(SRC_ICONOS_DEFECTO);
    }

    /**
     * Joins three FRM messages with newlines: the usage text, the client version from
     * Version.getString() and the installation directory.
     */
    private String getUsage() {
        StringBuffer sb = new StringBuffer();
        sb.append(this.mEMG.getText("FRM-92893"));
        sb.append("\n");
        sb.append(this.mEMG.getText("FRM-92892", new Object[]{Version.getString()}));
        sb.append("\n");
        sb.append(this.mEMG.getText("FRM-92890", new Object[]{InstalacionManager.getDirectorioInstalacion()}));
        return sb.toString();
    }

    /**
     * Writes the usage text only to the log; preArranqueAplicacion calls it right after the
     * no-instance error dialog.
     */
    private void printUsage() {
        LoggerUtils.log(2, CLASSNAME, "printUsage", this.getUsage());
    }

    /**
     * Joins details with newlines: adding a then b gives a, a newline, then b.
     */
    private void addDetalleError(String error) {
        if (this.sbDetalleError.length() > 0) {
            this.sbDetalleError.append("\n");
        }

        this.sbDetalleError.append(error);
    }

    /**
     * HTML body with a centred title and three paragraphs from the bundle; procesarServerUrl shows
     * it for a plain http URL when checkSchedulerTimeout is set.
     */
    private String getMsgErrorSSL() {
        return MensajeHtmlBuilder.newInstance().addMensaje("<h2><center>" + bundle.getString("msg_error_ssl_titulo") + "</center></h2>").addMensaje("<p>" + bundle.getString("msg_error_ssl_1") + "</p>").addMensaje("<br />").addMensaje("<p>" + bundle.getString("msg_error_ssl_2") + "</p>").addMensaje("<br />").addMensaje("<p>" + bundle.getString("msg_error_ssl_3") + "</p>").build();
    }

    /**
     * Joins detail parts with a dash: x then y gives x - y.
     */
    private void addSubTituloFrameDetalle(String cadena) {
        if (StringUtils.isEmpty(this.subTituloFrameDetalle)) {
            this.subTituloFrameDetalle = cadena;
        } else {
            this.subTituloFrameDetalle += " - " + cadena;
        }

    }

    /**
     * Collects warnings such as OS and certificate problems, joined with a dash; any non-empty
     * value also turns on the warning flag through isMostrarFrameWarning.
     */
    private void addSubTituloFrameWarning(String cadena) {
        if (StringUtils.isEmpty(this.subTituloFrameWarning)) {
            this.subTituloFrameWarning = cadena;
        } else {
            this.subTituloFrameWarning += " - " + cadena;
        }

    }

    /**
     * Example: detail A and warnings B - C give A (B - C); only warnings give (B - C); only a
     * detail gives A followed by one space.
     */
    private String getSubTituloFrame() {
        StringBuffer sbSubTituloFrame = new StringBuffer();
        if (!StringUtils.isEmpty(this.subTituloFrameDetalle)) {
            sbSubTituloFrame.append(this.subTituloFrameDetalle);
        }

        if (sbSubTituloFrame.length() > 0) {
            sbSubTituloFrame.append(" ");
        }

        if (!StringUtils.isEmpty(this.subTituloFrameWarning)) {
            sbSubTituloFrame.append("(" + this.subTituloFrameWarning + ")");
        }

        return sbSubTituloFrame.toString();
    }

    /**
     * Drives setWarning on the applet window: true as soon as any warning has been added.
     */
    private boolean isMostrarFrameWarning() {
        return !StringUtils.isEmpty(this.subTituloFrameWarning);
    }

    /**
     * Appends the pending error details after a blank line and, for HTML, turns every newline of
     * the combined text into a br tag; with no details the text comes back unchanged. The buffer
     * is emptied either way, so each detail is shown once.
     */
    private String procesarTextoMensaje(String texto, boolean isHtml) {
        StringBuffer sbTexto = new StringBuffer(texto);
        if (this.sbDetalleError.length() > 0) {
            sbTexto.append("\n\n" + this.sbDetalleError.toString());
            if (isHtml) {
                sbTexto = new StringBuffer(sbTexto.toString().replace("\n", "<br/>"));
            }
        }

        this.sbDetalleError.setLength(0);
        return sbTexto.toString();
    }

    /**
     * Non-fatal dialog; APPLICATION is null until the applet starts, so messages before launch go
     * out without it.
     */
    private void mostrarMensaje(String texto, boolean isHtml) {
        String textoCompleto = this.procesarTextoMensaje(texto, isHtml);
        LoggerUtils.log(4, CLASSNAME, "mostrarMensaje", textoCompleto);
        MensajeBuilder.newInstance().setMsg(textoCompleto).setIsHtml(isHtml).setApplication(APPLICATION).build().mostrarMensaje();
    }

    /**
     * Plain modal information dialog that adds the bundle's closing hint under the message; used
     * after each cleanup button.
     */
    private void mostrarMensajeConfirmacionCierre(String mensaje) {
        String commonConfirmacion = bundle.getString("msg_cierre_libra");
        String mensajeHtml = MensajeHtmlBuilder.newInstance().addMensaje("<p>" + mensaje + "</p>").addMensaje("<p style='margin-top:12pt;'><i>" + commonConfirmacion + "</i></p>").build();
        String title = bundle.getString("informacion");
        JOptionPane.showMessageDialog(null, mensajeHtml, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Fatal dialog with the error details plus three cleanup buttons; the builder is told to force
     * closing, and the button actions run while the dialog is open.
     */
    private void mostrarErrorIrrecuperable(String texto, boolean isHtml) {
        String textoCompleto = this.procesarTextoMensaje(texto, isHtml);
        LoggerUtils.log(4, CLASSNAME, "mostrarErrorIrrecuperable", textoCompleto);
        JPanel customToolbar = new JPanel(new BorderLayout());
        JPanel headerToolbar = new JPanel();
        JPanel centerToolbar = new JPanel();
        String textoOpciones = MensajeHtmlBuilder.newInstance().addMensaje("<p>" + bundle.getString("msg_error_irrecuperable_opciones_encabezado") + "</p>").addMensaje("<ul>").addMensaje("<li>" + bundle.getString("msg_error_irrecuperable_opciones_1") + "</li>").addMensaje("<li>" + bundle.getString("msg_error_irrecuperable_opciones_2") + "</li>").addMensaje("<li>" + bundle.getString("msg_error_irrecuperable_opciones_3") + "</li>").addMensaje("</ul>").addMensaje("<p>" + bundle.getString("msg_error_irrecuperable_opciones_pie") + "</p>").build();
        JLabel infoToolbar = new JLabel(textoOpciones);
        infoToolbar.setHorizontalAlignment(JLabel.CENTER);
        headerToolbar.add(infoToolbar);
        JButton btnLimpiarCache = new JButton(bundle.getString("msg_error_irrecuperable_btn_limpiar_cache"));
        JButton btnBorrarCertificados = new JButton(bundle.getString("msg_error_irrecuperable_btn_borrar_cacert"));
        JButton btnBorrarTodo = new JButton(bundle.getString("msg_error_irrecuperable_btn_borrar_todo"));
        centerToolbar.add(btnBorrarCertificados);
        centerToolbar.add(btnLimpiarCache);
        centerToolbar.add(btnBorrarTodo);
        customToolbar.add(headerToolbar, BorderLayout.NORTH);
        customToolbar.add(centerToolbar, BorderLayout.CENTER);
        // Deletes the cached trust store through TrustStoreUtils, then asks the user to close.
        btnBorrarCertificados.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TrustStoreUtils.borrarTrustStore();
                mostrarMensajeConfirmacionCierre("Se han borrado los certificados cacheados.");
            }
        });
        // Clears this version's instance cache for mDomain as it stands when clicked, passing
        // true, whereas controlBorradoCacheCentralizado passes false to the same call.
        btnLimpiarCache.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                InstalacionManager.limpiarCacheInstancia(Version.getString(), mDomain, true);
                mostrarMensajeConfirmacionCierre("Se han borrado los ficheros cacheados por la aplicación.");
            }
        });
        // Calls InstalacionManager.limpiarDirectorioInstalacion, the option whose confirmation
        // reports that all cached data was removed.
        btnBorrarTodo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                InstalacionManager.limpiarDirectorioInstalacion();
                mostrarMensajeConfirmacionCierre("Se han borrado todos los datos cacheados por la aplicación.");
            }
        });
        String msgFooter = bundle.getString("msg_error_irrecuperable_footer");
        // Opens at 1024x768 with the details as body, the recovery options as toolbar and a footer
        // from the bundle.
        MensajeBuilder.newInstance().setMsg(textoCompleto).setIsHtml(isHtml).setTitulo(bundle.getString("msg_error_irrecuperable_titulo")).setSubtitulo(bundle.getString("msg_error_irrecuperable_detalle")).setCustomToolbar(customToolbar).setApplication(APPLICATION).setForzarCierre(true).setMsgFooter(msgFooter).setInitialSize(new Dimension(1024, 768)).build().mostrarMensaje();
    }

    /**
     * Lists each jar recorded in filesWarning in italics under the message.
     */
    private void mostrarFilesWarning(String texto, boolean isHtml) {
        MensajeHtmlBuilder msgBuilder = MensajeHtmlBuilder.newInstance().addMensaje("<p>" + texto + "</p>");

        for (String fileWarning : this.filesWarning) {
            msgBuilder.addMensaje("<p style='margin-top:12pt;'><i>" + fileWarning + "</i></p>");
        }

        String mensajeHtml = msgBuilder.build();
        String title = bundle.getString("informacion");
        JOptionPane.showMessageDialog(null, mensajeHtml, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Fatal dialog for unexpected failures in preArranqueAplicacion: each line of the stack trace
     * becomes a list item, so text with two lines gives two items. It does not read
     * sbDetalleError.
     */
    private void mostrarErrorActualizador(String error) {
        JPanel customToolbar = new JPanel(new BorderLayout());
        JPanel headerToolbar = new JPanel();
        JPanel centerToolbar = new JPanel();
        String textoCabecera = MensajeHtmlBuilder.newInstance().addMensaje("<h2>" + bundle.getString("msg_error_irrecuperable_titulo") + "</h2>").addMensaje("<p>" + bundle.getString("msg_error_irrecuperable_detalle") + "</p>").build();
        MensajeHtmlBuilder msgTextoDetalle = MensajeHtmlBuilder.newInstance();
        msgTextoDetalle.addMensaje("<ul>");

        for (String linea : error.split("\n")) {
            msgTextoDetalle.addMensaje("<li>" + linea + "</li>");
        }

        msgTextoDetalle.addMensaje("</ul>");
        JLabel infoToolbar = new JLabel(msgTextoDetalle.build());
        headerToolbar.add(infoToolbar);
        customToolbar.add(headerToolbar, BorderLayout.NORTH);
        customToolbar.add(centerToolbar, BorderLayout.CENTER);
        MensajeBuilder.newInstance().setMsg(textoCabecera).setIsHtml(false).setTitulo(bundle.getString("msg_error_irrecuperable_titulo")).setApplication(APPLICATION).setForzarCierre(true).setMostrarBotonCierre(true).setCustomToolbar(customToolbar).build().mostrarMensaje();
    }

    /**
     * Both dimensions must be 0; a mixed pair such as 0 and 768 counts as explicit.
     */
    private boolean isWindowDimensionModoAutomatico() {
        return WINDOW_HEIGHT_MODO_AUTOMATICO == this.mWindowHeight && WINDOW_WIDTH_MODO_AUTOMATICO == this.mWindowWidth;
    }

    /**
     * Both dimensions must be -1; a pair such as -1 and 0 matches neither mode, and
     * calcularRealWindowDimension passes it on unchanged.
     */
    private boolean isWindowDimensionModoServidor() {
        return WINDOW_HEIGHT_MODO_SERVIDOR == this.mWindowHeight && WINDOW_WIDTH_MODO_SERVIDOR == this.mWindowWidth;
    }

    /**
     * Server mode keeps -1 by -1, automatic mode reads the screen size, and any other pair is
     * copied as given, so the first and last branches give the same result; the log names the
     * server instead of a size in server mode.
     */
    private void calcularRealWindowDimension() {
        if (this.isWindowDimensionModoServidor()) {
            this.mRealWindowWidth = this.mWindowWidth;
            this.mRealWindowHeight = this.mWindowHeight;
        } else if (this.isWindowDimensionModoAutomatico()) {
            this.mRealWindowWidth = ScreenUtils.getScreenWidth();
            this.mRealWindowHeight = ScreenUtils.getScreenHeight();
        } else {
            this.mRealWindowWidth = this.mWindowWidth;
            this.mRealWindowHeight = this.mWindowHeight;
        }

        LoggerUtils.log(2, CLASSNAME, "calcularRealWindowDimension", "Resolución modo ventana: " + (this.isWindowDimensionModoServidor() ? "Servidor Forms" : this.mRealWindowWidth + "x" + this.mRealWindowHeight));
    }

    /**
     * Must run after calcularRealWindowDimension. With DPI 0 the value is derived from the real
     * width and height; any value is then normalised by DPIUtils.getRealDPI before it becomes
     * clientDPI.
     */
    private void calcularRealClientDpi() {
        int clientDpi = this.mClientDpi == CLIENT_DPI_AUTOMATICO ? DPIUtils.getFromScreenResolution(this.mRealWindowWidth, this.mRealWindowHeight) : this.mClientDpi;
        clientDpi = DPIUtils.getRealDPI(clientDpi);
        LoggerUtils.log(2, CLASSNAME, "calcularRealClientDpi", "DPI calculado: " + clientDpi);
        this.mRealClientDpi = clientDpi;
    }

    /**
     * Scheduler file per client version and domain; the path is built from mDomain, so it has to
     * be read before limpiarRecursosJava clears that field.
     */
    private String getRutaFicheroScheduler() {
        return InstalacionManager.getDirectorioScheduler(Version.getString(), this.mDomain) + File.separator + FICHERO_SCHEDULER_PROPERTIES;
    }

    /**
     * Instance file per version and domain, holding the idBorrado value compared in
     * controlBorradoCacheCentralizado.
     */
    private String getRutaFicheroConfiguracionInstancia() {
        return InstalacionManager.getDirectorioConfiguracionInstanciaServidor(Version.getString(), this.mDomain) + File.separator + FICHERO_INSTANCE_PROPERTIES;
    }

    /**
     * Global scheduler file that does not depend on the domain, holding versionOsWarning.
     */
    private String getRutaFicheroGlobalScheduler() {
        return InstalacionManager.getDirectorioGlobalScheduler() + File.separator + FICHERO_SCHEDULER_PROPERTIES;
    }

    /**
     * This and the accessors below read or rewrite a single key, resolving the file path again on
     * each call.
     */
    private void updateSchedulerFile(String key, String value) {
        PropertiesUtils.updatePropertyValue(this.getRutaFicheroScheduler(), key, value);
    }

    private String getSchedulerFileProperty(String key) {
        return (String)PropertiesUtils.getPropertyValue(this.getRutaFicheroScheduler(), key);
    }

    private void updateGlobalSchedulerFile(String key, String value) {
        PropertiesUtils.updatePropertyValue(this.getRutaFicheroGlobalScheduler(), key, value);
    }

    private String getGlobalSchedulerFileProperty(String key) {
        return (String)PropertiesUtils.getPropertyValue(this.getRutaFicheroGlobalScheduler(), key);
    }

    private void updateInstanceFileProperty(String key, String value) {
        PropertiesUtils.updatePropertyValue(this.getRutaFicheroConfiguracionInstancia(), key, value);
    }

    private String getInstanceFileProperty(String key) {
        return (String)PropertiesUtils.getPropertyValue(this.getRutaFicheroConfiguracionInstancia(), key);
    }

    /**
     * True only when lastExecution exists and now is more than one day past it: a value written 25
     * hours ago gives true, 23 hours gives false, and a missing key gives false. The stored value
     * has no seconds, so it is compared at minute precision.
     */
    private boolean isScheduledTimeout() {
        boolean scheduled = Boolean.FALSE;
        String strLastExecution = this.getSchedulerFileProperty(SCHEDULER_LAST_EXECUTION);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(FORMAT_DATETIME);
        if (strLastExecution != null) {
            LocalDateTime now = LocalDateTime.now();
            LocalDateTime lastExecution = LocalDateTime.parse(strLastExecution, formatter);
            scheduled = now.isAfter(lastExecution.plusDays(1L));
        }

        return scheduled;
    }

    /**
     * Stores the current time in FORMAT_DATETIME so isScheduledTimeout can parse it back.
     */
    private void updateSchedulerTimeout() {
        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(FORMAT_DATETIME);
        String strNow = now.format(formatter);
        this.updateSchedulerFile(SCHEDULER_LAST_EXECUTION, strNow);
    }

    /**
     * Records the hard-coded client version as the one for which the OS warning was accepted.
     */
    private void updateSchedulerOsWarningVersionCliente() {
        this.updateGlobalSchedulerFile(SCHEDULER_OS_WARNING_VERSION_CLIENTE, "7.1.0");
    }

    /**
     * True while the recorded version differs from the hard-coded one, including when none is
     * recorded, so the OS warning can appear again after a client version change.
     */
    private boolean isScheduledOsWarningVersionCliente() {
        return !"7.1.0".equals(this.getGlobalSchedulerFileProperty(SCHEDULER_OS_WARNING_VERSION_CLIENTE));
    }

    private void setBaseTarget() {
        if (this.mServerURL != null) {
            int port = this.mServerURL.getPort();
            if (port == -1) {
                port = this.mServerURL.getDefaultPort();
            }

            this.mTarget = this.mServerURL.getProtocol() + "://" + this.mServerURL.getHost();
            if (port != -1) {
                this.mTarget = this.mTarget + ":" + port;
            }
        }

    }

    private String getArchiveURL(String ruta, String nombreFichero) {
        return this.mTarget + ruta + "/" + nombreFichero;
    }

    /**
     * Jar cache directory for the current client version and domain, which also holds
     * archives.properties.
     */
    private String getArchiveDirLocation() {
        return InstalacionManager.getDirectorioArchivosServidor(Version.getString(), this.mDomain);
    }

    /**
     * Directory of cached DNS configuration files for mDomain.
     */
    private String getConfigArchiveDirLocation() {
        return InstalacionManager.getDirectorioConfigDNS(this.mDomain);
    }

    /**
     * A named config maps to libra_<config>.properties, e.g. prod gives libra_prod.properties.
     * With an empty name and zero or several files, the name stays empty and the path is the
     * directory plus a trailing separator.
     */
    private String getRutaAbsolutaFicheroConfiguracion(String config) {
        String rutaConfig = this.getConfigArchiveDirLocation();
        String nombreFicheroProperties = "";
        if ("".equals(config)) {
            // Sin configuracion indicada solo se usa el fichero si es el unico existente
            File dirConfig = new File(rutaConfig);
            if (dirConfig.listFiles().length == 1) {
                File fichero = dirConfig.listFiles()[0];
                nombreFicheroProperties = fichero.getName();
            }
        } else {
            nombreFicheroProperties = "libra_" + config + ".properties";
        }

        return rutaConfig + File.separator + nombreFicheroProperties;
    }

    /**
     * Reads or writes the file that getRutaAbsolutaFicheroConfiguracion resolves for config.
     */
    private Properties getFicheroConfiguracion(String config) {
        return PropertiesUtils.getFicheroProperties(this.getRutaAbsolutaFicheroConfiguracion(config));
    }

    private void setFicheroConfiguracion(Properties prop, String config) {
        PropertiesUtils.setFicheroProperties(prop, this.getRutaAbsolutaFicheroConfiguracion(config));
    }

    /**
     * Rewrites the cache from a DNS record. Absent text fields are stored as empty strings, a
     * missing WLS version as the default, and the timeout as the client's current mTimeout rather
     * than a DNS value. The file is named after record.getId(), not after the requested config.
     */
    private void actualizarFicheroDnsConfig(Properties prop, LibraConfigRecord record, String dominio) {
        prop.put(DNS_CONFIG_ID, record.getId());
        prop.put(DNS_CONFIG_DEFECTO, record.isDefaultConfig() ? "true" : "false");
        prop.put(DNS_CONFIG_DESCRIPCION, StringUtils.isEmpty(record.getDescription()) ? "" : record.getDescription());
        prop.put(DNS_CONFIG_DOMINIO, dominio);
        prop.put(DNS_CONFIG_TIMEOUT, String.valueOf(this.mTimeout));
        prop.put(DNS_CONFIG_URL, StringUtils.isEmpty(record.getUrl()) ? "" : record.getUrl());
        prop.put(DNS_CONFIG_WLS_VERSION, record.getWlVersion() == null ? Version.WLS_VERSION_STRING_DEFECTO : record.getWlVersion());
        prop.put(DNS_CONFIG_VERSION, String.valueOf(record.getVersion()));
        prop.put(DNS_CONFIG_DISABLE_SSL_VERIFICATION, record.isDisableSslVerification() ? "true" : "false");
        prop.put(DNS_CONFIG_UPDATES_URL, StringUtils.isEmpty(record.getUrlUpdateCliente()) ? "" : record.getUrlUpdateCliente());
        prop.put(DNS_CONFIG_ID_CRM, StringUtils.isEmpty(record.getIdCRM()) ? "" : record.getIdCRM());
        this.setFicheroConfiguracion(prop, record.getId());
    }

    /**
     * A null record never triggers a rewrite, and a missing or different cached version always
     * does. With equal versions, a non-null DNS updatesUrl, idCRM or url that differs ignoring
     * case does: cached version 3, DNS version 3 and a new url give true, and DNS version 4 gives
     * true.
     */
    private boolean isActualizarFicheroConfiguracion(Properties cacheConfig, LibraConfigRecord record) {
        boolean actualizar = Boolean.FALSE;
        LoggerUtils.log(2, CLASSNAME, "isActualizarFicheroConfiguracion", "Comprobar si es necesario actualizar el fichero caché de DNS");
        if (record != null) {
            Integer cacheVersion = cacheConfig.containsKey(DNS_CONFIG_VERSION) ? Integer.parseInt(cacheConfig.getProperty(DNS_CONFIG_VERSION)) : null;
            String cacheUpdatesUrl = cacheConfig.containsKey(DNS_CONFIG_UPDATES_URL) ? cacheConfig.getProperty(DNS_CONFIG_UPDATES_URL) : null;
            String cacheIdCRM = cacheConfig.containsKey(DNS_CONFIG_ID_CRM) ? cacheConfig.getProperty(DNS_CONFIG_ID_CRM) : null;
            String cacheURL = cacheConfig.containsKey(DNS_CONFIG_URL) ? cacheConfig.getProperty(DNS_CONFIG_URL) : null;
            if (cacheVersion != null && record.getVersion() == cacheVersion) {
                if (record.getUrlUpdateCliente() != null && !record.getUrlUpdateCliente().equalsIgnoreCase(cacheUpdatesUrl)) {
                    LoggerUtils.log(2, CLASSNAME, "isActualizarFicheroConfiguracion", "Actualizar fichero por cambios en updatesUrl. Version DNS:  " + record.getUrlUpdateCliente() + " - Version Archivo Cache: " + cacheUpdatesUrl);
                    actualizar = Boolean.TRUE;
                } else if (record.getIdCRM() != null && !record.getIdCRM().equalsIgnoreCase(cacheIdCRM)) {
                    LoggerUtils.log(2, CLASSNAME, "isActualizarFicheroConfiguracion", "Actualizar fichero por cambios en idCRM. Version DNS:  " + record.getIdCRM() + " - Version IdCRM Cache: " + cacheIdCRM);
                    actualizar = Boolean.TRUE;
                } else if (record.getUrl() != null && !record.getUrl().equalsIgnoreCase(cacheURL)) {
                    LoggerUtils.log(2, CLASSNAME, "isActualizarFicheroConfiguracion", "Actualizar fichero por cambios en URL. Version DNS:  " + record.getUrl() + " - Version URL Cache: " + cacheURL);
                    actualizar = Boolean.TRUE;
                }
            } else {
                LoggerUtils.log(2, CLASSNAME, "isActualizarFicheroConfiguracion", "Actualizar fichero por cambios en la version. Version DNS:  " + record.getVersion() + " - Version Archivo Cache: " + cacheVersion);
                actualizar = Boolean.TRUE;
            }
        }

        return actualizar;
    }

    /**
     * Queries DNS only for the requested configuration or when nothing is cached yet. A record
     * whose id is the requested one updates the WLS version at once, before the cache decision.
     */
    private void generaFicheroConfiguracionDatosDnsTxtService(String dominio, String config) throws DnsTimeoutException {
        LoggerUtils.log(2, CLASSNAME, "generaFicheroConfiguracionDatosDnsTxtService", "Dominio: " + dominio + ", config: " + config);
        Properties ficheroConfig = this.getFicheroConfiguracion(config);
        Integer version = ficheroConfig.containsKey(DNS_CONFIG_VERSION) ? Integer.parseInt(ficheroConfig.getProperty(DNS_CONFIG_VERSION)) : null;
        // The only caller passes mConfig, so from there the query is always made.
        if (version != null && !config.equals(this.mConfig)) {
            LoggerUtils.log(2, CLASSNAME, "generaFicheroConfiguracionDatosDnsTxtService", "No es necesario actualizar el fichero de configuración -> Ya existe una versión del fichero y no es la instancia Libra solicitada. config: " + config + ". Id Instancia Libra solciitada: " + this.mConfig);
        } else {
            if (version == null) {
                LoggerUtils.log(2, CLASSNAME, "generaFicheroConfiguracionDatosDnsTxtService", "Consulta al DNS debido a que fichero aún no existe el fichero de respaldo de la configuración.");
            } else {
                LoggerUtils.log(2, CLASSNAME, "generaFicheroConfiguracionDatosDnsTxtService", "Consulta al DNS debido a que es la configuración de la instancia Libra solicitada y puede haber cambiado su definición (controlar version).");
            }

            LibraConfigRecord record = LibraConfigTxtDiscover.getDnsRecordFromDomain(dominio, config);
            if (record != null && record.getId().equals(this.mConfig)) {
                LoggerUtils.log(2, CLASSNAME, "generaFicheroConfiguracionDatosDnsTxtService", "Configuracion DNS correspondiente a la instancia Libra solicitada: " + this.mConfig + ". Registrar version de WLS: " + record.getWlVersion());
                this.setWlsVersion(record.getWlVersion());
            }

            if (this.isActualizarFicheroConfiguracion(ficheroConfig, record)) {
                LoggerUtils.log(2, CLASSNAME, "generaFicheroConfiguracionDatosDnsTxtService", "Procedemos a actualizar el fichero de configuración");
                this.actualizarFicheroDnsConfig(ficheroConfig, record, dominio);
            } else {
                LoggerUtils.log(2, CLASSNAME, "generaFicheroConfiguracionDatosDnsTxtService", "No es necesario actualizar el fichero de configuración -> Registro DNS: " + (record != null ? "'" + record.getDescription() + "',version: " + record.getVersion() : "NULO") + ". Version del fichero cacheado: " + version);
            }
        }

    }

    /**
     * Deletes every cached file whose id is not in the current DNS list; a file without an id
     * property is deleted too, since null never equals a listed id.
     */
    private void limpiarConfiguracionesNoExistentes(String[] configs) {
        LoggerUtils.log(2, CLASSNAME, "limpiarConfiguracionesNoExistentes", "");
        String rutaConfig = this.getConfigArchiveDirLocation();
        File directorioConfig = new File(rutaConfig);
        File[] ficherosConfig = directorioConfig.listFiles();

        for (File fichConfig : ficherosConfig) {
            Properties propConfig = PropertiesUtils.getFicheroProperties(fichConfig.getAbsolutePath());
            String id = propConfig.getProperty(DNS_CONFIG_ID);
            boolean existe = false;

            for (String config : configs) {
                if (config.equals(id)) {
                    existe = true;
                    break;
                }
            }

            if (!existe) {
                LoggerUtils.log(2, CLASSNAME, "limpiarConfiguracionesNoExistentes", "Eliminar fichero de configuración pues ya no existe en el DNS: " + fichConfig.getName());
                fichConfig.delete();
            }
        }

    }

    /**
     * An empty or null list returns without changes. A DNS timeout only adds an error detail and
     * skips pruning, so the cached files stay for extraerConfiguracionLibra to use.
     */
    private void extraerConfiguracionDominioDns(String dominio) {
        LoggerUtils.log(2, CLASSNAME, "extraerConfiguracionDominio", "Dominio: " + dominio);
        if (dominio != null) {
            try {
                String[] configs = LibraConfigTxtDiscover.getDnsSortedIdConfigsFromDomain(dominio);
                if (configs != null && configs.length != 0) {
                    // A requested config is kept even if the DNS list lacks it; its cached file is
                    // then removed by the pruning below, which keeps only listed ids.
                    this.mConfig = !StringUtils.isEmpty(this.mConfig) ? this.mConfig : configs[0];
                    LoggerUtils.log(2, CLASSNAME, "extraerConfiguracionDominio", "Número configuraciones extraídas: " + configs.length);
                    this.generaFicheroConfiguracionDatosDnsTxtService(dominio, this.mConfig);
                    this.limpiarConfiguracionesNoExistentes(configs);
                } else {
                    return;
                }
            } catch (DnsTimeoutException e) {
                this.addDetalleError(e.getMessage());
            }
        }

    }

    /**
     * Runs the DNS refresh first so the newest cache is read, applies every setting present for
     * mConfig, then processes its url. Returns true only when a url was present and
     * procesarServerUrl accepted it.
     */
    private boolean extraerConfiguracionLibra() {
        boolean valida = Boolean.FALSE;
        LoggerUtils.log(2, CLASSNAME, "extraerConfiguracionLibra", "");
        String serverUrl = null;
        this.extraerConfiguracionDominioDns(this.mDomain);
        if (!StringUtils.isEmpty(this.mConfig)) {
            Properties configProperties = this.getFicheroConfiguracion(this.mConfig);
            if (!configProperties.isEmpty()) {
                if (configProperties.containsKey(DNS_CONFIG_TIMEOUT)) {
                    this.setServerTimeout(configProperties.getProperty(DNS_CONFIG_TIMEOUT));
                }

                if (configProperties.containsKey(DNS_CONFIG_WLS_VERSION)) {
                    this.setWlsVersion(configProperties.getProperty(DNS_CONFIG_WLS_VERSION));
                }

                if (configProperties.containsKey(DNS_CONFIG_DISABLE_SSL_VERIFICATION)) {
                    this.setDisableSslVerification(configProperties.getProperty(DNS_CONFIG_DISABLE_SSL_VERIFICATION));
                }

                if (configProperties.containsKey(DNS_CONFIG_UPDATES_URL)) {
                    this.setUpdatesUrl(configProperties.getProperty(DNS_CONFIG_UPDATES_URL));
                }

                if (configProperties.containsKey(DNS_CONFIG_URL)) {
                    serverUrl = configProperties.getProperty(DNS_CONFIG_URL);
                }

                if (configProperties.containsKey(DNS_CONFIG_ID_CRM)) {
                    this.setIdCRM(configProperties.getProperty(DNS_CONFIG_ID_CRM));
                }
            }
        }

        if (StringUtils.isNotEmpty(serverUrl)) {
            valida = this.procesarServerUrl(serverUrl);
        }

        LoggerUtils.log(2, CLASSNAME, "extraerConfiguracionLibra", "valida: " + valida);
        return valida;
    }

    /**
     * Rejects values not starting with http. For accepted ones it redirects the standard streams,
     * runs the OS support check and builds mServerURL and mTarget; a failure while building the
     * URL goes into the error details and gives false.
     */
    private boolean procesarServerUrl(String url) {
        if (!url.startsWith("http")) {
            return false;
        } else {
            if (!url.startsWith("https") && this.checkSchedulerTimeout) {
                this.mostrarMensaje(this.getMsgErrorSSL(), true);
            }

            // Redirected before the OS check and the URL build so their output lands in the
            // per-domain, per-config log files; mDomain and mConfig must already be set.
            this.registrarStdRedirect(true);
            LoggerUtils.log(2, CLASSNAME, "procesarServerUrl", "Comprobar si el SO está soportado");
            CheckOS checkOS = new CheckOS();
            // The warning dialog is suppressed once the current client version has been recorded
            // as accepted.
            checkOS.setDesactivarMensajeAdvertencia(!this.isScheduledOsWarningVersionCliente());
            checkOS.ejecutar();
            if (checkOS.isCertificado()) {
                LoggerUtils.log(2, CLASSNAME, "procesarServerUrl", " - SO certificado");
            } else {
                LoggerUtils.log(2, CLASSNAME, "procesarServerUrl", " SO NO certificado");
                if (checkOS.isMensajeLanzado()) {
                    LoggerUtils.log(2, CLASSNAME, "procesarServerUrl", " Se ha solicitado acción al usuario");
                    if (checkOS.isRespuestaCancelar()) {
                        LoggerUtils.log(2, CLASSNAME, "procesarServerUrl", "Advertencia Sistema Operativo cancelada por el usuario. Se procede a cerrar Libra.");
                        // Cancelling the unsupported-OS warning ends the JVM with status -1.
                        System.exit(-1);
                    } else if (checkOS.isRespuestaIgnorar()) {
                        LoggerUtils.log(2, CLASSNAME, "procesarServerUrl", "Advertencia Sistema Operativo ignorada por el usuario.");
                    } else if (checkOS.isRespuestaAceptar()) {
                        LoggerUtils.log(2, CLASSNAME, "procesarServerUrl", "Advertencia Sistema Operativo aceptada por el usuario. Se guarda la versión sobre la que se mostró para evitar el volver a lanzarla.");
                        // Only accepting records the version; ignoring lets the warning show again
                        // on the next start.
                        this.updateSchedulerOsWarningVersionCliente();
                    }
                }

                // An unsupported OS is flagged in the window subtitle whether or not a dialog was
                // shown.
                this.addSubTituloFrameWarning(bundle.getString("sistema_operativo_no_certificado"));
            }

            checkOS = null;

            try {
                this.mServerURL = Version.getServerUrl(url, this.mQueryParams);
                LoggerUtils.log(0, CLASSNAME, "procesarServerUrl", "mServerURL: " + this.mServerURL);
                this.setBaseTarget();
                return true;
            } catch (Exception e) {
                this.addDetalleError(e.getMessage());
                LoggerUtils.log(4, CLASSNAME, "procesarServerUrl", "ERROR - Mensaje: " + e.getMessage() + ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
                return false;
            }
        }
    }

    /**
     * Keeps the previous timeout when the text is not an integer, logging FRM-92494 with the kept
     * value.
     */
    private void setServerTimeout(String timeout) {
        LoggerUtils.log(2, CLASSNAME, "setServerTimeout", "Timeout: " + timeout);

        try {
            this.mTimeout = Integer.parseInt(timeout);
        } catch (NumberFormatException ex) {
            LoggerUtils.log(4, CLASSNAME, "setServerTimeout", this.mEMG.getMessage("FRM-92494", new Object[]{this.mTimeout}));
        }

    }

    /**
     * The query string is logged with any token value masked by ocultarTokenLoginSso.
     */
    private void setQueryParams(String queryParams) {
        LoggerUtils.log(2, CLASSNAME, "setQueryParams", "QueryParams: " + this.ocultarTokenLoginSso(queryParams));
        this.mQueryParams = queryParams;
    }

    private void setConfig(String config) {
        LoggerUtils.log(2, CLASSNAME, "setConfig", "Config: " + config);
        this.mConfig = config;
    }

    private void setDomain(String domain) {
        LoggerUtils.log(2, CLASSNAME, "setDomain", "Dominio DNS: " + domain);
        this.mDomain = domain;
    }

    /**
     * Only an exact uppercase S enables full screen; lowercase s or true leave it off, unlike the
     * boolean options below.
     */
    private void setFullScreen(String strFullScreen) {
        boolean bFullScreen = "S".equals(strFullScreen);
        LoggerUtils.log(2, CLASSNAME, "setFullScreen", "Modo Pantalla Completa: " + bFullScreen);
        this.mFullScreen = bFullScreen;
    }

    /**
     * Integer.valueOf throws NumberFormatException on non-numeric text; nothing here catches it,
     * so it reaches the catch in preArranqueAplicacion. The same holds for setWindowHeight and
     * setClientDpi.
     */
    private void setWindowWidth(String strWindowWidth) {
        Integer iWindowWidth = Integer.valueOf(strWindowWidth);
        LoggerUtils.log(2, CLASSNAME, "setWindowWidth", "Ancho ventana: " + iWindowWidth);
        this.mWindowWidth = iWindowWidth;
    }

    private void setWindowHeight(String strWindowHeight) {
        Integer iWindowHeight = Integer.valueOf(strWindowHeight);
        LoggerUtils.log(2, CLASSNAME, "setWindowHeight", "Alto ventana: " + iWindowHeight);
        this.mWindowHeight = iWindowHeight;
    }

    private void setClientDpi(String strClientDpi) {
        Integer iClientDpi = Integer.valueOf(strClientDpi);
        LoggerUtils.log(2, CLASSNAME, "setClientDpi", "Client Dpi: " + iClientDpi);
        this.mClientDpi = iClientDpi;
    }

    /**
     * Stores the version here and globally in Version; later calls, such as from the DNS record
     * and then the cached file, overwrite earlier ones.
     */
    private void setWlsVersion(String wlsVersion) {
        LoggerUtils.log(2, CLASSNAME, "setWlsVersion", "Wls version: " + wlsVersion);
        this.mArgWlsVersion = wlsVersion;
        Version.setWlsVersion(wlsVersion);
    }

    /**
     * Accepts S or true ignoring case; any other value, null included, turns verification back on.
     */
    private void setDisableSslVerification(String strDisableSslVerification) {
        boolean bDisableSslVerification = "S".equalsIgnoreCase(strDisableSslVerification) || "true".equalsIgnoreCase(strDisableSslVerification);
        LoggerUtils.log(2, CLASSNAME, "setDisableSslVerification", "Desactivar verificación SSL: " + bDisableSslVerification);
        this.mDisableSslVerification = bDisableSslVerification;
    }

    private void setUpdatesUrl(String updatesUrl) {
        LoggerUtils.log(2, CLASSNAME, "setUpdatesUrl", "Url actualización cliente: " + updatesUrl);
        this.mUpdatesURL = updatesUrl;
    }

    private void setIdCRM(String idCRM) {
        LoggerUtils.log(2, CLASSNAME, "setIdCRM", "IdCRM: " + idCRM);
        this.mIdCRM = idCRM;
    }

    /**
     * Tracing is switched on immediately through LoggerUtils; a false value does not switch it off
     * again.
     */
    private void setTrazaMaxima(String strTrazaMaxima) {
        boolean bTrazaMaxima = "S".equalsIgnoreCase(strTrazaMaxima) || "true".equalsIgnoreCase(strTrazaMaxima);
        LoggerUtils.log(2, CLASSNAME, "setTrazaMaxima", "Activar traza máxima: " + bTrazaMaxima);
        if (bTrazaMaxima) {
            LoggerUtils.activaTrazaMaxima();
        }

        this.mTrazaMaxima = bTrazaMaxima;
    }

    private void setTrazaWebBrowser(String strTrazaWebBrowser) {
        boolean bTrazaWebBrowser = "S".equalsIgnoreCase(strTrazaWebBrowser) || "true".equalsIgnoreCase(strTrazaWebBrowser);
        LoggerUtils.log(2, CLASSNAME, "setTrazaJxBrowser", "Activar traza webBrowser: " + bTrazaWebBrowser);
        if (bTrazaWebBrowser) {
            LoggerUtils.activaTrazaWebBrowser();
        }

        this.mTrazaWebBrowser = bTrazaWebBrowser;
    }

    /**
     * This and the next two write straight into InstalacionManager instead of a field, accepting S
     * or true ignoring case.
     */
    private void setWebBrowserInstanciaUnica(String strWebBrowserInstanciaUnica) {
        boolean bWebBrowserInstanciaUnica = "S".equalsIgnoreCase(strWebBrowserInstanciaUnica) || "true".equalsIgnoreCase(strWebBrowserInstanciaUnica);
        LoggerUtils.log(2, CLASSNAME, "setWebBrowserInstanciaUnica", "Activar navegador web modo instancia única: " + bWebBrowserInstanciaUnica);
        InstalacionManager.setWebBrowserInstanciaUnica(bWebBrowserInstanciaUnica);
    }

    private void setWebBrowserDirectorioCompartido(String strWebBrowserDirectorioCompartido) {
        boolean bWebBrowserDirectorioCompartido = "S".equalsIgnoreCase(strWebBrowserDirectorioCompartido) || "true".equalsIgnoreCase(strWebBrowserDirectorioCompartido);
        LoggerUtils.log(2, CLASSNAME, "setWebBrowserDirectorioCompartido", "Activar navegador web en directorio compartido(programdata): " + bWebBrowserDirectorioCompartido);
        InstalacionManager.setWebBrowserDirectorioCompartido(bWebBrowserDirectorioCompartido);
    }

    private void setWebBrowserGPU(String strWebBrowserGPU) {
        boolean bWebBrowserGPU = "S".equalsIgnoreCase(strWebBrowserGPU) || "true".equalsIgnoreCase(strWebBrowserGPU);
        LoggerUtils.log(2, CLASSNAME, "setWebBrowserGPU", "Activar navegador web modo gpu: " + bWebBrowserGPU);
        InstalacionManager.setWebBrowserGPU(bWebBrowserGPU);
    }

    /**
     * The value goes to InstalacionManager without any parsing here.
     */
    private void setTunelesSsh(String strTunelesSsh) {
        LoggerUtils.log(2, CLASSNAME, "setTunelesSsh", "Configurar tuneles SSH del navegador web: " + strTunelesSsh);
        InstalacionManager.setTunelesSsh(strTunelesSsh);
    }

    /**
     * Loads one image per TAMANO_ICONOS entry from the class path under rutaIconos, replacing the
     * whole list.
     */
    private void setImageIcon(String rutaIconos) {
        LoggerUtils.log(2, CLASSNAME, "setImageIcon", "Cargar icono de ruta" + rutaIconos);
        this.iconos = new ArrayList<>();

        for (String iconoTamano : TAMANO_ICONOS) {
            String srcIcono = rutaIconos + iconoTamano;
            LoggerUtils.log(2, CLASSNAME, "setColorIcono", "Agregar icono: " + srcIcono);
            this.iconos.add((new ImageIcon(this.getClass().getResource(srcIcono))).getImage());
        }

    }

    /**
     * Unknown colours are logged and ignored, so the previously loaded set stays.
     */
    private void setColorIcono(String strColorIcono) {
        LoggerUtils.log(2, CLASSNAME, "setColorIcono", "Solicitado utilizar color Icono: " + strColorIcono);
        if (COLORES_ICONOS.contains(strColorIcono)) {
            LoggerUtils.log(2, CLASSNAME, "setColorIcono", "El color del Icono existe -> Se carga el listado de iconos disponibles");
            String rutaIconos = SRC_ICONOS_COLORES + strColorIcono + "/";
            this.setImageIcon(rutaIconos);
        } else {
            LoggerUtils.log(3, CLASSNAME, "setColorIcono", "Color del Icono " + strColorIcono + " NO disponible");
        }

    }

    /**
     * Portable mode is switched on in InstalacionManager at once; a false value does not switch it
     * off.
     */
    private void setPortable(String strPortable) {
        this.mPortable = "S".equalsIgnoreCase(strPortable) || "true".equalsIgnoreCase(strPortable);
        LoggerUtils.log(2, CLASSNAME, "setPortable", "Activar modo portable: " + this.mPortable);
        if (this.mPortable) {
            InstalacionManager.activarModoPortable();
        }

    }

    /**
     * Non-numeric values are logged and ignored, keeping the resolver's current timeout.
     */
    private void setDnsTimeout(String strDnsTimeout) {
        LoggerUtils.log(2, CLASSNAME, "setDnsTimeout", "Actualizar DNS Timeout: " + strDnsTimeout);
        if (ObjectUtils.isInteger(strDnsTimeout)) {
            Integer dnsTimeout = Integer.valueOf(strDnsTimeout);
            LibraConfigTxtDiscover.setDnsResolveTimeout(dnsTimeout);
        } else {
            LoggerUtils.log(3, CLASSNAME, "setDnsTimeout", "Imposible Actualizar DNS Timeout: " + strDnsTimeout + ". No es numérico");
        }

    }

    private void setDnsResolver(String strDnsResolver) {
        LoggerUtils.log(2, CLASSNAME, "setDnsResolver", "Modificar el DNS Resolver utilizado: " + strDnsResolver);
        if (PARAM_VALUE_DNS_RESOLVER_JNDI.equalsIgnoreCase(strDnsResolver)) {
            LibraConfigTxtDiscover.activarDNSDiscoverJNDI();
        } else if (PARAM_VALUE_DNS_RESOLVER_DNS_JAVA.equalsIgnoreCase(strDnsResolver)) {
            LibraConfigTxtDiscover.activarDNSDiscoverDnsJava();
        }

    }

    /**
     * Applies each known key through its setter; unknown keys are skipped and a repeated key
     * overwrites the earlier value. Returns true only if a -url was given and procesarServerUrl
     * accepted it.
     */
    private boolean processCmdLineParameters() {
        int numArgs = this.mArgs.length;
        boolean procesado = false;
        String serverUrl = null;
        StringBuffer sbOptsArgs = new StringBuffer();

        // Los argumentos se reciben como pares clave valor; un numero impar invalida la entrada
        int pos;
        String paramKey;
        String paramValue;
        for(pos = 0; pos < numArgs; ) {
            paramKey = this.mArgs[pos].trim();
            ++pos;
            // With an odd count such as -url x -fs, the first pair is already applied when the
            // lone -fs makes the method return false, so optArgs is not set and the URL is never
            // processed.
            if (pos >= numArgs) {
                return false;
            }

            paramValue = this.mArgs[pos].trim();
            ++pos;
            if (paramKey.equalsIgnoreCase(PARAM_KEY_SERVER_URL)) {
                this.mArgURL = paramValue;
                serverUrl = paramValue;
            } else if (paramKey.equalsIgnoreCase(PARAM_KEY_QUERY_PARAMS)) {
                this.setQueryParams(paramValue);
            } else if (paramKey.equalsIgnoreCase(PARAM_KEY_TIMEOUT)) {
                this.setServerTimeout(paramValue);
            } else if (paramKey.equalsIgnoreCase(PARAM_KEY_CONFIG)) {
                this.setConfig(paramValue);
            } else if (paramKey.equalsIgnoreCase(PARAM_KEY_DOMAIN)) {
                this.setDomain(paramValue);
            } else if (paramKey.equalsIgnoreCase(PARAM_KEY_FULL_SCREEN)) {
                this.setFullScreen(paramValue);
            } else if (paramKey.equalsIgnoreCase(PARAM_KEY_WINDOW_WIDTH)) {
                this.setWindowWidth(paramValue);
            } else if (paramKey.equalsIgnoreCase(PARAM_KEY_WINDOW_HEIGHT)) {
                this.setWindowHeight(paramValue);
            } else if (paramKey.equalsIgnoreCase(PARAM_KEY_CLIENT_DPI)) {
                this.setClientDpi(paramValue);
            } else if (paramKey.equalsIgnoreCase(PARAM_KEY_WLS_VERSION)) {
                this.setWlsVersion(paramValue);
            } else if (paramKey.equalsIgnoreCase(PARAM_KEY_DISABLE_SSL_VERIFICATION)) {
                this.setDisableSslVerification(paramValue);
            } else if (paramKey.equalsIgnoreCase(PARAM_KEY_TRAZA_MAXIMA)) {
                this.setTrazaMaxima(paramValue);
            } else if (paramKey.equalsIgnoreCase(PARAM_KEY_TRAZA_WEB_BROWSER)) {
                this.setTrazaWebBrowser(paramValue);
            } else if (paramKey.equalsIgnoreCase(PARAM_KEY_COLOR_ICONO)) {
                this.setColorIcono(paramValue);
            } else if (paramKey.equalsIgnoreCase(PARAM_KEY_PORTABLE)) {
                this.setPortable(paramValue);
            } else if (paramKey.equalsIgnoreCase(PARAM_KEY_DNS_TIMEOUT)) {
                this.setDnsTimeout(paramValue);
            } else if (paramKey.equalsIgnoreCase(PARAM_KEY_DNS_RESOLVER)) {
                this.setDnsResolver(paramValue);
            } else if (paramKey.equalsIgnoreCase(PARAM_KEY_UPDATES_URL)) {
                this.setUpdatesUrl(paramValue);
            } else if (paramKey.equalsIgnoreCase(PARAM_KEY_ID_CRM)) {
                this.setIdCRM(paramValue);
            } else if (paramKey.equalsIgnoreCase(PARAM_KEY_ZOOM_WEB_BROWSER)) {
                try {
                    InstalacionManager.setZoomWebBrowser(Integer.valueOf(paramValue));
                } catch (Exception ex) {
                    LoggerUtils.log(4, CLASSNAME, "processCmdLineParameters", "Error al asignar el Zoom WebBrowser enviado: " + paramValue + ". Traza:\n" + StringUtils.exceptionStackTraceToString(ex));
                }
            } else if (paramKey.equalsIgnoreCase(PARAM_KEY_DISABLE_SANDBOX)) {
                try {
                    InstalacionManager.setDisabledSandbox("S".equalsIgnoreCase(paramValue));
                } catch (Exception ex) {
                    LoggerUtils.log(4, CLASSNAME, "processCmdLineParameters", "Error al asignar el valor de Disable Sandbox: " + paramValue + ". Traza:\n" + StringUtils.exceptionStackTraceToString(ex));
                }
            } else if (paramKey.equalsIgnoreCase(PARAM_KEY_WEB_BROWSER_INSTANCIA_UNICA)) {
                this.setWebBrowserInstanciaUnica(paramValue);
            } else if (paramKey.equalsIgnoreCase(PARAM_KEY_WEB_BROWSER_DIRECTORIO_COMPARTIDO)) {
                this.setWebBrowserDirectorioCompartido(paramValue);
            } else if (paramKey.equalsIgnoreCase(PARAM_KEY_WEB_BROWSER_GPU)) {
                this.setWebBrowserGPU(paramValue);
            } else if (paramKey.equalsIgnoreCase(PARAM_KEY_TUNELES_SSH)) {
                this.setTunelesSsh(paramValue);
            }

            // Exact-case match, so -FS sets full screen but is not echoed; the pairs -fs S and
            // -dpi 96 become -fs S -dpi 96.
            if (PARAM_KEYS_OPTS.contains(paramKey)) {
                if (sbOptsArgs.length() > 0) {
                    sbOptsArgs.append(" ");
                }

                sbOptsArgs.append(paramKey + " " + paramValue);
            }
        }

        // Processed after the loop so -q and -d given after -url still apply to the URL and to the
        // log directory.
        if (serverUrl != null) {
            procesado = this.procesarServerUrl(serverUrl);
        }

        this.optArgs = sbOptsArgs.toString();
        LoggerUtils.log(0, CLASSNAME, "processCmdLineParameters", "Argumentos opcionales de arranque de la aplicación: " + this.optArgs);
        return procesado;
    }

    /**
     * Adds client identity and flags to the applet map. SSL counts as disabled when either the
     * configuration or the user's choice in the certificate check disabled it, and the SSO token
     * is added only for SSO starts.
     */
    private void registrarParametrosClienteAppletForms() {
        if (this.mDisableSslVerification || this.trustAllCertsSSL) {
            this.mAppletParams.put(APPLET_PARAMETER_DISABLE_SSL_VERIFICATION, "S");
        }

        if (this.mTrazaMaxima) {
            this.mAppletParams.put(APPLET_PARAMETER_ACTIVA_TRAZA_MAXIMA, "S");
        }

        this.mAppletParams.put(APPLET_PARAMETER_VERSION_CLIENTE_LIBRA, "7.1.0");
        this.mAppletParams.put(APPLET_PARAMETER_SUBVERSION_CLIENTE_LIBRA, Install4jUtils.getCurrentSubversion());
        this.mAppletParams.put(APPLET_PARAMETER_UUID_CLIENTE_LIBRA, this.mUUID);
        this.mAppletParams.put(APPLET_PARAMETER_ARGS_CLIENTE_LIBRA, this.optArgs);
        if (this.mDatosLoginSso != null) {
            this.mAppletParams.put(APPLET_PARAMETER_TOKEN_SSO_CLIENTE_LIBRA, this.mDatosLoginSso.getToken());
            LoggerUtils.log(2, CLASSNAME, "registrarParametrosClienteAppletForms", "Registrado el token de login SSO como parámetro del Applet: " + APPLET_PARAMETER_TOKEN_SSO_CLIENTE_LIBRA);
        }

    }

    /**
     * For https the certificate check runs first and may end the JVM or disable verification; then
     * the URL is fetched and each line of the body parsed into the map. Success requires a
     * CODEBASE key. The response and streams are closed in finally whatever the outcome.
     */
    private boolean getAppletParamsFromServer() {
        StringBuilder responseBody = new StringBuilder();
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        HttpClientUtils.HttpClientUtilsResponse response = null;
        LoggerUtils.log(2, CLASSNAME, "getAppletParamsFromServer", "INICIO.");

        try {
            LoggerUtils.log(0, CLASSNAME, "getAppletParamsFromServer", "Lanzar proceso chequeo certificados SSL");
            if (this.mServerURL.getProtocol().equalsIgnoreCase("https")) {
                GestorCertificados gCerts = (new GestorCertificados()).setUrl(this.mServerURL).setTimeout(this.mTimeout).setDeshabilitarVerificacion(this.mDisableSslVerification);
                gCerts.ejecutar();
                // Cancelling the certificate import ends the JVM with status -1.
                if (gCerts.isRespuestaCancelar()) {
                    LoggerUtils.log(2, CLASSNAME, "getAppletParamsFromServer", "Importación de Certificado cancelada por el usuario. Se procede a cerrar Libra.");
                    System.exit(-1);
                }

                // The switch-off is global through SSLTrustManager and also reaches each later
                // download through trustAllCertsSSL.
                this.trustAllCertsSSL = this.mDisableSslVerification || gCerts.isRespuestaIgnorar();
                if (this.trustAllCertsSSL) {
                    SSLTrustManager.disableSslVerification();
                }

                // Each certificate problem adds its own subtitle warning, so several can appear
                // joined by a dash.
                if (gCerts.isAutofirmado()) {
                    this.addSubTituloFrameWarning(bundle.getString("certificado_autofirmado"));
                }

                if (!gCerts.isVigencia()) {
                    this.addSubTituloFrameWarning(bundle.getString("certificado_no_vigente"));
                }

                if (!gCerts.isValido()) {
                    this.addSubTituloFrameWarning(bundle.getString("certificado_no_valido"));
                }

                if (!gCerts.isHostValido()) {
                    this.addSubTituloFrameWarning(bundle.getString("certificado_dominio_no_valido"));
                }

                gCerts = null;
            }

            // Sent with the Version headers; trustAllCertsSSL lets the request go through when the
            // check above turned verification off.
            response = HttpClientUtils.doGet(this.mServerURL.toExternalForm(), this.mTimeout, Version.getAppletParamsFromServerHeaders(), this.trustAllCertsSSL);
            if (response != null) {
                LoggerUtils.log(0, CLASSNAME, "getAppletParamsFromServer", "Procesar respuesta URL: " + this.mServerURL.toExternalForm() + ". Extraer parámetros Applet");
                HttpEntity entity = response.getEntity();
                inputStream = entity.getContent();
                inputStreamReader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(inputStreamReader);
                // Keys compare ignoring case, so codebase and CODEBASE are the same entry.
                this.mAppletParams = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                String lineSeparator = System.getProperty("line.separator");

                // Cada linea no comentada de la respuesta es un par clave=valor de parametros del Applet
                for(String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                    line = line.trim();
                    if (!line.startsWith("#")) {
                        // Split at the first equals sign only: ARCHIVE=a.jar,b=c.jar gives key
                        // ARCHIVE and value a.jar,b=c.jar. Lines without an equals sign are
                        // dropped, while every line, comments included, is kept in responseBody.
                        String[] keyValue = line.split("=", 2);
                        if (keyValue.length == 2) {
                            this.mAppletParams.put(keyValue[0].trim(), keyValue[1].trim());
                        }
                    }

                    LoggerUtils.log(0, CLASSNAME, "getAppletParamsFromServer", " - " + line);
                    responseBody.append(line);
                    responseBody.append(lineSeparator);
                }

                // DOCUMENTBASE falls back to the URL's path and query, e.g.
                // /forms/frmservlet?config=x; the clientDPI written next relies on ajustarPantalla
                // having run.
                if (this.mAppletParams != null && this.mAppletParams.size() != 0 && this.mAppletParams.containsKey(FORMSWEB_CFG_JAVA_CODEBASE)) {
                    String documentBase = this.mAppletParams.get(DOCBASE);
                    if (StringUtils.isEmpty(documentBase)) {
                        this.mAppletParams.put(DOCBASE, this.mServerURL.getFile());
                    }

                    this.mAppletParams.put(STANDALONEAPP, "true");
                    this.mAppletParams.put(FORMSWEB_CFG_CLIENT_DPI, String.valueOf(this.mRealClientDpi));
                    this.registrarParametrosClienteAppletForms();
                    return true;
                }
            }

            // Reached for a null response or a body without CODEBASE; the whole body is added so
            // the error dialog shows what the server returned.
            LoggerUtils.log(4, CLASSNAME, "getAppletParamsFromServer", this.mEMG.getMessage("FRM-92492"));
            LoggerUtils.log(4, CLASSNAME, "getAppletParamsFromServer", responseBody.toString());
            this.addDetalleError(this.mEMG.getMessage("FRM-92492"));
            this.addDetalleError(responseBody.toString());
            return false;
        } catch (IOException e) {
            this.addDetalleError(e.getMessage());
            LoggerUtils.log(4, CLASSNAME, "getAppletParamsFromServer", "ERROR - Mensaje: " + e.getMessage() + ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
            return false;
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (IOException e) {
                    LoggerUtils.log(4, CLASSNAME, "getAppletParamsFromServer", e.getMessage());
                }
            }

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    LoggerUtils.log(4, CLASSNAME, "getAppletParamsFromServer", e.getMessage());
                }
            }

            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    LoggerUtils.log(4, CLASSNAME, "getAppletParamsFromServer", e.getMessage());
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LoggerUtils.log(4, CLASSNAME, "getAppletParamsFromServer", e.getMessage());
                }
            }

        }
    }

    /**
     * Writes the body to a .tmp sibling, checks its SHA-1 when a checksum is given, and only then
     * replaces the local file. Returns true after a replacement, also when the old file could not
     * be removed, and for an HTTP error when no checksum is expected.
     */
    private boolean descargarFicheroUrlEquipo(String rutaFicheroLocal, String codebase, String nombreFichero, String checksumSHA1) {
        LoggerUtils.log(2, CLASSNAME, "descargarFicheroUrlEquipo", "FicheroLocal: " + rutaFicheroLocal + " codebase: " + codebase + " nombreFichero: " + nombreFichero + " checksumSHA1: '" + checksumSHA1 + "'");
        boolean descargaValida = Boolean.FALSE;
        boolean ficheroDescargado = Boolean.FALSE;
        boolean checksumValido = Boolean.FALSE;
        URL url = null;
        String rutaFicheroTmp = rutaFicheroLocal + ".tmp";
        HttpClientUtils.HttpClientUtilsResponse response = null;

        try {
            String serverFile = this.getArchiveURL(codebase, nombreFichero);
            URI uri = URI.create(serverFile);
            url = uri.toURL();
            LoggerUtils.log(1, CLASSNAME, "descargarFicheroUrlEquipo", "serverFile: " + serverFile);
            response = HttpClientUtils.doGet(url, this.mTimeout, null, this.trustAllCertsSSL);
            if (response != null && response.getHttpResponse() != null) {
                HttpEntity entity = response.getHttpResponse().getEntity();
                if (entity != null) {
                    // Se descarga primero a un fichero temporal que solo sustituye al local si el checksum es valido
                    try (InputStream in = response.getEntity().getContent(); OutputStream out = new FileOutputStream(rutaFicheroTmp)) {
                        byte[] buffer = new byte[8192];

                        int bytesRead;
                        while((bytesRead = in.read(buffer)) != -1) {
                            out.write(buffer, 0, bytesRead);
                        }
                    }

                    // The body is saved before the status is checked, so the .tmp file has to be
                    // deleted here; the recorded entry is shown later by mostrarFilesWarning.
                    if (response.getHttpResponse().getCode() >= 400) {
                        LoggerUtils.log(3, CLASSNAME, "descargarFicheroUrlEquipo", "ERROR - descargando fichero: " + rutaFicheroLocal + ". Codebase: " + codebase + ". nombreFichero: " + nombreFichero + " - HTTP CODE: " + response.getHttpResponse().getCode());
                        this.filesWarning.add(nombreFichero + " - HttpCode:" + response.getHttpResponse().getCode());
                        // La respuesta de error no sustituye al fichero local: sin checksum solo se avisa
                        Files.delete(Paths.get(rutaFicheroTmp));
                        return StringUtils.isEmpty(checksumSHA1);
                    }

                    ficheroDescargado = Boolean.TRUE;
                } else {
                    LoggerUtils.log(3, CLASSNAME, "descargarFicheroUrlEquipo", "Entidad HTTP nula");
                }
            }
        } catch (IOException | SecurityException e) {
            this.addDetalleError(e.getMessage());
            LoggerUtils.log(4, CLASSNAME, "descargarFicheroUrlEquipo", "ERROR - descargando fichero: " + rutaFicheroLocal + ". Codebase: " + codebase + ". nombreFichero: " + nombreFichero + " Detalle error: " + e.getMessage() + ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
            ficheroDescargado = Boolean.FALSE;
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (IOException e) {
                    LoggerUtils.log(4, CLASSNAME, "descargarFicheroUrlEquipo", e.getMessage());
                }
            }

        }

        // An empty checksum skips verification; the comparison ignores case, so upper- and
        // lowercase hex digests match.
        if (ficheroDescargado) {
            if (StringUtils.isEmpty(checksumSHA1)) {
                checksumValido = Boolean.TRUE;
            } else {
                try {
                    String checksumSHA1Fichero = CriptoUtils.checksumSHA1Fichero(rutaFicheroTmp);
                    checksumValido = checksumSHA1.equalsIgnoreCase(checksumSHA1Fichero);
                    if (!checksumValido) {
                        LoggerUtils.log(3, CLASSNAME, "descargarFicheroUrlEquipo", "Checksum del fichero descargado: " + checksumSHA1Fichero + ", no coincide con el registrado en el servidor: " + checksumSHA1);
                    }
                } catch (FileNotFoundException | NoSuchAlgorithmException e) {
                    LoggerUtils.log(4, CLASSNAME, "descargarFicheroUrlEquipo", "ERROR - descargando fichero: " + rutaFicheroLocal + ". Codebase: " + codebase + ". nombreFichero: " + nombreFichero + " Detalle error: " + e.getMessage() + ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
                } catch (IOException e) {
                    LoggerUtils.log(4, CLASSNAME, "descargarFicheroUrlEquipo", "ERROR - descargando fichero: " + rutaFicheroLocal + ". Codebase: " + codebase + ". nombreFichero: " + nombreFichero + " Detalle error: " + e.getMessage() + ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
                }
            }
        }

        // The old file is deleted first because Files.move without options fails when the target
        // exists. If that delete or the move fails, the .tmp file is removed and the download
        // still counts as valid, so startup continues with the existing file.
        if (checksumValido) {
            try {
                Path inputPath = Paths.get(rutaFicheroLocal);
                Path outputPath = Paths.get(rutaFicheroTmp);
                if (Files.exists(inputPath)) {
                    try {
                        Files.delete(inputPath);
                        Files.move(outputPath, inputPath);
                        descargaValida = Boolean.TRUE;
                    } catch (IOException ex) {
                        LoggerUtils.log(4, CLASSNAME, "descargarFicheroUrlEquipo", "No se ha podido borrar el fichero original. Se procede a borrar el fichero TMP descargado y marcar la descarga como correcta para que pueda continuar la apertura de LIBRA.  Detalle error: " + ex.getMessage() + ". Traza:\n" + StringUtils.exceptionStackTraceToString(ex));
                        Files.delete(outputPath);
                        descargaValida = Boolean.TRUE;
                    }
                } else {
                    Files.move(outputPath, inputPath);
                    descargaValida = Boolean.TRUE;
                }
            } catch (IOException e) {
                LoggerUtils.log(4, CLASSNAME, "descargarFicheroUrlEquipo", "ERROR - descargando fichero: " + rutaFicheroLocal + ". Codebase: " + codebase + ". nombreFichero: " + nombreFichero + " Detalle error: " + e.getMessage() + ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
            }
        }

        return descargaValida;
    }

    /**
     * Turns the path into a file URL, passes it to appendClassPath on this class's own loader and
     * records the path on success; any exception becomes an error detail and gives false.
     */
    private boolean agregarJarClassLoader(String rutaFicheroLocal, Method localMethod) {
        LoggerUtils.log(2, CLASSNAME, "agregarJarClassLoader", "Fichero: " + rutaFicheroLocal);
        URL url = null;

        try {
            File ficheroLocal = new File(rutaFicheroLocal);
            url = ficheroLocal.toURI().toURL();
            LoggerUtils.log(2, CLASSNAME, "agregarJarClassLoader", " - agregarJarClassLoader ruta fisica: " + url.toString());
            localMethod.invoke(this.getClass().getClassLoader(), url);
            this.classLoaderJars.add(rutaFicheroLocal);
            return true;
        } catch (Exception e) {
            this.addDetalleError(e.getMessage());
            LoggerUtils.log(4, CLASSNAME, "agregarJarClassLoader", "ERROR - procesando fichero: " + rutaFicheroLocal + ". Ruta Fisica: " + url + ". Detalle error: " + e.getMessage() + ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
            return false;
        }
    }

    /**
     * a.jar:abc, b.jar:def gives a.jar to abc and b.jar to def in that order, with names trimmed.
     * Entries that do not split into exactly two parts at colons, or that have an empty name, are
     * skipped; null or empty input gives an empty map.
     */
    private Map<String, String> getArchivesChecksum(String strChecksum) {
        Map<String, String> mapChecksum = new LinkedHashMap<>();
        LoggerUtils.log(2, CLASSNAME, "getArchivesChecksum", "Cadena Checksum: " + strChecksum);
        if (!StringUtils.isEmpty(strChecksum)) {
            // Formato: fichero1:checksum1,fichero2:checksum2,...
            String[] splitChecksum = strChecksum.split(",");

            for (String entryChecksum : splitChecksum) {
                String[] splitEntryChecksum = entryChecksum.split(":");
                if (splitEntryChecksum.length == 2) {
                    String nombreFichero = splitEntryChecksum[0];
                    String checksumFichero = splitEntryChecksum[1];
                    if (!StringUtils.isEmpty(nombreFichero)) {
                        nombreFichero = nombreFichero.trim();
                        checksumFichero = StringUtils.isEmpty(checksumFichero) ? "" : checksumFichero.trim();
                        mapChecksum.put(nombreFichero, checksumFichero);
                    }
                }
            }
        }

        return mapChecksum;
    }

    /**
     * Integer percentage: 3 of 7 gives 42. numTotal must not be zero; getArchivesFromServer
     * returns before its loop when the jar list is empty.
     */
    private int getPorcentajeProgreso(int numIter, int numTotal) {
        return 100 * numIter / numTotal;
    }

    /**
     * Example: texto with 3 and 7 gives texto (3 de 7).
     */
    private String getTextoBarraProgreso(int numIter, int numTotal, String texto) {
        return texto + " (" + numIter + " de " + numTotal + ")";
    }

    // Metodo del class loader propio que permite agregar jars al classpath en tiempo de ejecucion
    private Method getLocalMethod() throws NoSuchMethodException {
        // Looked up on the class of whichever loader loaded this class, so it targets
        // LibraFormsURLClassLoader when main has reloaded the class through it.
        return this.getClass().getClassLoader().getClass().getDeclaredMethod("appendClassPath",  URL.class);
    }

    /**
     * Downloads the jars named in ARCHIVE from CODEBASE into the version cache, reusing local
     * copies whose recorded checksum matches ARCHIVE_CHECKSUM, and appends each one to the class
     * loader in list order. A failure marks the result false but the loop goes on, so all problems
     * are reported together.
     */
    private boolean getArchivesFromServer() {
        boolean procesoValido = Boolean.TRUE;
        String codebase = this.mAppletParams.get(FORMSWEB_CFG_JAVA_CODEBASE);
        String archive = this.mAppletParams.get(FORMSWEB_CFG_JAVA_ARCHIVE);
        String archiveChecksum = this.mAppletParams.get(FORMSWEB_CFG_JAVA_ARCHIVE_CHECKSUM);
        String dirUsuario = this.getArchiveDirLocation();
        Method appendClassPathMethod = null;
        LoggerUtils.log(2, CLASSNAME, "getArchivesFromServer", this.mEMG.getText("FRM-92891", new Object[]{dirUsuario}));
        LoggerUtils.log(0, CLASSNAME, "getArchivesFromServer", "codebase: " + codebase);
        LoggerUtils.log(0, CLASSNAME, "getArchivesFromServer", "archive: " + archive);
        LoggerUtils.log(0, CLASSNAME, "getArchivesFromServer", "archiveChecksum: " + archiveChecksum);
        if (codebase != null && archive != null) {
            codebase = codebase.trim();
            // An ARCHIVE made only of commas splits into no entries and is rejected; an empty
            // string still yields one empty entry.
            String[] ficherosJar = archive.split(",");
            int numJars = ficherosJar.length;
            if (numJars == 0) {
                this.addDetalleError(bundle.getString("error_archives_listado_ficheros_vacio"));
                return false;
            }

            Map<String, String> mapChecksumJars = this.getArchivesChecksum(archiveChecksum);

            try {
                appendClassPathMethod = this.getLocalMethod();
            } catch (NoSuchMethodException e) {
                LoggerUtils.log(4, CLASSNAME, "getArchivesFromServer", "ERROR - Mensaje: " + e.getMessage() + ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
                this.addDetalleError(e.getMessage());
                return false;
            }

            String rutaAbsolutaArchiveProperties = dirUsuario + File.separator + FICHERO_ARCHIVE_PROPERTIES;
            Properties archiveProperties = PropertiesUtils.getFicheroProperties(rutaAbsolutaArchiveProperties);
            boolean actualizarArchiveProperties = Boolean.FALSE;
            Integer versionEntorno = null;
            Integer parcheEntorno = null;
            int pos = 0;

            // La version y el parche del entorno se extraen del nombre del jar libralaf (libralafNNN[pNN].jar)
            while (pos < ficherosJar.length) {
                String strJar = ficherosJar[pos];
                if (!strJar.startsWith("libralaf")) {
                    ++pos;
                    continue;
                }

                // Reads three digits after libralaf and an optional p-prefixed patch:
                // libralaf123p04.jar gives version 123 and patch 4, libralaf123.jar gives 123 and
                // no patch. Only the first libralaf entry is read, and the values are only logged.
                versionEntorno = Integer.valueOf(ficherosJar[pos].substring("libralaf".length(), "libralaf".length() + 3));
                if ("p".equalsIgnoreCase(ficherosJar[pos].substring("libralaf".length() + 3, "libralaf".length() + 4))) {
                    parcheEntorno = Integer.valueOf(ficherosJar[pos].replace(".jar", "").substring("libralaf".length() + 4));
                }
                break;
            }

            LoggerUtils.log(2, CLASSNAME, "getArchivesFromServer", "Versión Entorno: " + versionEntorno + ", parcheEntorno: " + parcheEntorno);

            int indice;
            // Every librafrmall entry is checked and the last recognised suffix wins; with no
            // match usarCertificado stays null and no embedded jar is used.
            for(indice = 0; indice < ficherosJar.length; ++indice) {
                if (ficherosJar[indice].startsWith("librafrmall")) {
                    if (ficherosJar[indice].endsWith("f4.jar")) {
                        LoggerUtils.log(2, CLASSNAME, "getArchivesFromServer", "Detectado " + "librafrmall" + "f4.jar" + " -> firmado con USB GlobalSign v3");
                        this.usarCertificado = CERTIFICADO_GLOBAL_SIGN_USB_3;
                    } else if (ficherosJar[indice].endsWith("fc1.jar")) {
                        LoggerUtils.log(2, CLASSNAME, "getArchivesFromServer", "Detectado " + "librafrmall" + "fc1.jar" + " -> firmado con USB Camerfirma v1");
                        this.usarCertificado = CERTIFICADO_CAMERFIRMA_USB_1;
                    } else if (ficherosJar[indice].endsWith("nf.jar")) {
                        LoggerUtils.log(2, CLASSNAME, "getArchivesFromServer", "Detectado " + "librafrmall" + "nf.jar" + " -> Sin Firmar");
                        this.usarCertificado = CERTIFICADO_NO_SIGNED;
                    }
                }
            }

            String librasaaJar = null;
            boolean librasaaCargado = false;
            // The embedded jar sits next to the running jar. If it cannot be appended, the step is
            // marked failed and the server's librasaa jars are processed instead.
            if (this.usarCertificado != null) {
                switch(this.usarCertificado) {
                    case CERTIFICADO_NO_SIGNED:
                        LoggerUtils.log(2, CLASSNAME, "getArchivesFromServer", "Se realiza la carga del librasaa embebido sin firmar");
                        librasaaJar = Version.getLibrasaaVersionString() + EMBEDDED_LIB_LIBRASAA_NO_SIGNED_SUFFIX;
                        break;
                    case CERTIFICADO_GLOBAL_SIGN_USB_3:
                        LoggerUtils.log(2, CLASSNAME, "getArchivesFromServer", "Se realiza la carga del librasaa embebido con firma nueva GlobalSign versión 3 [nuevo]");
                        librasaaJar = Version.getLibrasaaVersionString() + EMBEDDED_LIB_LIBRASAA_GLOBAL_SIGN_USB_3_SUFFIX;
                        break;
                    case CERTIFICADO_CAMERFIRMA_USB_1:
                        LoggerUtils.log(2, CLASSNAME, "getArchivesFromServer", "Se realiza la carga del librasaa embebido con firma nueva Camerfirma versión 1 [nuevo]");
                        librasaaJar = Version.getLibrasaaVersionString() + EMBEDDED_LIB_LIBRASAA_CAMERFIRMA_USB_1_SUFFIX;
                        break;
                    default:
                        LoggerUtils.log(4, CLASSNAME, "getArchivesFromServer", "No se ha identificado un certificado válido usarCertificado: " + this.usarCertificado);
                }

                if (librasaaJar != null) {
                    String rutaLibrasaajar = InstalacionManager.getDirectorioEjecucionJar(this.getClass()) + "/" + librasaaJar;
                    String textoLibrasaajar = bundle.getString("error_classloader_fichero") + ": " + librasaaJar;
                    if (this.agregarJarClassLoader(rutaLibrasaajar, appendClassPathMethod)) {
                        librasaaCargado = true;
                    } else {
                        procesoValido = Boolean.FALSE;
                        LoggerUtils.log(4, CLASSNAME, "getArchivesFromServer", " - " + textoLibrasaajar);
                        this.addDetalleError(textoLibrasaajar);
                    }
                }
            }

            // Progress uses the entry's position among all entries, so skipped librasaa entries
            // leave a gap in the count.
            for(indice = 0; indice < numJars; ++indice) {
                String nombreJar = ficherosJar[indice].trim();
                String checksumJar = mapChecksumJars.containsKey(nombreJar) ? mapChecksumJars.get(nombreJar) : "";
                String checksumJarLocal = archiveProperties.containsKey(nombreJar) ? archiveProperties.getProperty(nombreJar) : "";
                // El librasaa del servidor se omite si ya se ha cargado el embebido
                if (!nombreJar.startsWith("librasaa") || !librasaaCargado) {
                    String texto = "Procesar fichero: " + nombreJar;
                    LoggerUtils.log(2, CLASSNAME, "getArchivesFromServer", texto);
                    this.pb.actualizarBarraProgreso(this.getPorcentajeProgreso(indice + 1, numJars), this.getTextoBarraProgreso(indice + 1, numJars, texto));
                    String rutaLocaljar = dirUsuario + File.separator + nombreJar;
                    // A download is needed when the file is absent, either checksum is empty, or
                    // they differ; a jar that the server lists without a checksum is therefore
                    // fetched on every start.
                    boolean descargarFichero = !FileUtils.isFileExists(rutaLocaljar, 250) || StringUtils.isEmpty(checksumJar) || StringUtils.isEmpty(checksumJarLocal) || !checksumJar.equals(checksumJarLocal);
                    if (descargarFichero) {
                        texto = bundle.getString("info_inicio_descarga_fichero") + ": " + nombreJar;
                        LoggerUtils.log(2, CLASSNAME, "getArchivesFromServer", " - " + texto);
                        this.pb.actualizarBarraProgreso(this.getPorcentajeProgreso(indice + 1, numJars), this.getTextoBarraProgreso(indice + 1, numJars, texto));
                        // The server checksum is recorded only after a successful download; a
                        // failed attempt still sets actualizarArchiveProperties, so the file is
                        // rewritten with the other entries unchanged.
                        if (this.descargarFicheroUrlEquipo(rutaLocaljar, codebase, nombreJar, checksumJar)) {
                            archiveProperties.put(nombreJar, checksumJar);
                            LoggerUtils.log(2, CLASSNAME, "getArchivesFromServer", " - Descarga finalizada fichero: " + nombreJar);
                        } else {
                            procesoValido = Boolean.FALSE;
                            texto = bundle.getString("error_descarga_fichero") + ": " + nombreJar;
                            LoggerUtils.log(2, CLASSNAME, "getArchivesFromServer", " - " + texto);
                            this.addDetalleError(texto);
                            this.pb.actualizarBarraProgreso(this.getPorcentajeProgreso(indice + 1, numJars), this.getTextoBarraProgreso(indice + 1, numJars, texto));
                        }

                        actualizarArchiveProperties = Boolean.TRUE;
                    } else {
                        LoggerUtils.log(2, CLASSNAME, "getArchivesFromServer", " - Checksum de ficheros coinciden. Se cancela su descarga");
                        this.pb.actualizarBarraProgreso(this.getPorcentajeProgreso(indice + 1, numJars), this.getTextoBarraProgreso(indice + 1, numJars, "Checksum de ficheros coinciden. Se cancela la descarga del fichero: " + nombreJar));
                    }

                    // The local path is appended even after a failed download, so an older cached
                    // copy, if one exists, is still used.
                    if (!this.agregarJarClassLoader(rutaLocaljar, appendClassPathMethod)) {
                        procesoValido = Boolean.FALSE;
                        texto = bundle.getString("error_classloader_fichero") + ": " + nombreJar;
                        LoggerUtils.log(4, CLASSNAME, "getArchivesFromServer", " - " + texto);
                        this.addDetalleError(texto);
                    }
                }
            }

            // Written once, at the end, and only when at least one download was attempted.
            if (actualizarArchiveProperties) {
                PropertiesUtils.setFicheroProperties(archiveProperties, rutaAbsolutaArchiveProperties);
            }

            return procesoValido;
        } else {
            this.addDetalleError(bundle.getString("error_archives_datos_incorrectos"));
            this.addDetalleError(" - CODEBASE=" + codebase + ", ARCHIVE=" + archive + ", ARCHIVE_CHECKSUM=" + archiveChecksum);
            this.addDetalleError(bundle.getString("error_archives_no_listado_ficheros"));
            this.addDetalleError(bundle.getString("error_comprobar_red"));
            return false;
        }
    }

    /**
     * Turns an installer-style properties file into key-value pairs in mArgs. A url takes
     * precedence: with it, a timeout may follow and config and domain are left out. Returns true
     * whenever the file has any content, even if no pair was produced.
     */
    private boolean procesarFicheroConfigInstall4j(String rutaAbsFichero) {
        boolean procesado = false;
        Properties conf = PropertiesUtils.getFicheroProperties(rutaAbsFichero);
        if (!conf.isEmpty()) {
            // Los valores que empiezan por "${installer:" no fueron sustituidos por el instalador y se ignoran
            List<String> params = new ArrayList<>();
            String configDns = conf.getProperty(INSTALL4J_CONFIG);
            String dominio = conf.getProperty(INSTALL4J_DOMINIO);
            String url = conf.getProperty(INSTALL4J_URL);
            String timeout = conf.getProperty(INSTALL4J_TIMEOUT);
            if (!StringUtils.isEmpty(url) && !url.startsWith(INSTALL4J_PREFIJO_VALOR_DEFECTO)) {
                params.add(PARAM_KEY_SERVER_URL);
                params.add(url);
                if (!StringUtils.isEmpty(timeout) && !timeout.startsWith(INSTALL4J_PREFIJO_VALOR_DEFECTO)) {
                    params.add(PARAM_KEY_TIMEOUT);
                    params.add(timeout);
                }
            } else {
                if (!StringUtils.isEmpty(configDns) && !configDns.startsWith(INSTALL4J_PREFIJO_VALOR_DEFECTO)) {
                    params.add(PARAM_KEY_CONFIG);
                    params.add(configDns);
                }

                if (!StringUtils.isEmpty(dominio) && !dominio.startsWith(INSTALL4J_PREFIJO_VALOR_DEFECTO)) {
                    params.add(PARAM_KEY_DOMAIN);
                    params.add(dominio);
                }
            }

            String fullScreen = conf.getProperty(INSTALL4J_FULL_SCREEN);
            if (!StringUtils.isEmpty(fullScreen) && !fullScreen.startsWith(INSTALL4J_PREFIJO_VALOR_DEFECTO)) {
                params.add(PARAM_KEY_FULL_SCREEN);
                params.add(fullScreen);
            }

            String windowWidth = conf.getProperty(INSTALL4J_WINDOW_WIDTH);
            if (!StringUtils.isEmpty(windowWidth) && !windowWidth.startsWith(INSTALL4J_PREFIJO_VALOR_DEFECTO)) {
                params.add(PARAM_KEY_WINDOW_WIDTH);
                params.add(windowWidth);
            }

            String windowHeight = conf.getProperty(INSTALL4J_WINDOW_HEIGHT);
            if (!StringUtils.isEmpty(windowHeight) && !windowHeight.startsWith(INSTALL4J_PREFIJO_VALOR_DEFECTO)) {
                params.add(PARAM_KEY_WINDOW_HEIGHT);
                params.add(windowHeight);
            }

            String clientDpi = conf.getProperty(INSTALL4J_CLIENT_DPI);
            if (!StringUtils.isEmpty(clientDpi) && !clientDpi.startsWith(INSTALL4J_PREFIJO_VALOR_DEFECTO)) {
                params.add(PARAM_KEY_CLIENT_DPI);
                params.add(clientDpi);
            }

            String wlsVersion = conf.getProperty(INSTALL4J_WLS_VERSION);
            if (!StringUtils.isEmpty(wlsVersion) && !wlsVersion.startsWith(INSTALL4J_PREFIJO_VALOR_DEFECTO)) {
                params.add(PARAM_KEY_WLS_VERSION);
                params.add(wlsVersion);
            }

            String disableSslVerification = conf.getProperty(INSTALL4J_DISABLE_SSL_VERIFICATION);
            if (!StringUtils.isEmpty(disableSslVerification) && !disableSslVerification.startsWith(INSTALL4J_PREFIJO_VALOR_DEFECTO)) {
                params.add(PARAM_KEY_DISABLE_SSL_VERIFICATION);
                params.add(disableSslVerification);
            }

            String idCRM = conf.getProperty(INSTALL4J_ID_CRM);
            if (!StringUtils.isEmpty(idCRM) && !idCRM.startsWith(INSTALL4J_PREFIJO_VALOR_DEFECTO)) {
                params.add(PARAM_KEY_ID_CRM);
                params.add(idCRM);
            }

            // These flags are emitted only for an exact uppercase S, and then always with the
            // value S.
            String trazaMaxima = conf.getProperty(INSTALL4J_TRAZA_MAXIMA);
            if ("S".equals(trazaMaxima)) {
                params.add(PARAM_KEY_TRAZA_MAXIMA);
                params.add("S");
            }

            String trazaWebBrowser = conf.getProperty(INSTALL4J_TRAZA_WEB_BROWSER);
            if ("S".equals(trazaWebBrowser)) {
                params.add(PARAM_KEY_TRAZA_WEB_BROWSER);
                params.add("S");
            }

            // Inverted: modoSandbox N becomes -dsb S, which disables the sandbox; any other value
            // emits nothing.
            String modoSandbox = conf.getProperty(INSTALL4J_MODO_SANDBOX);
            if ("N".equals(modoSandbox)) {
                params.add(PARAM_KEY_DISABLE_SANDBOX);
                params.add("S");
            }

            String webBrowserInstanciUnica = conf.getProperty(INSTALL4J_WEB_BROWSER_INSTANCIA_UNICA);
            if ("S".equals(webBrowserInstanciUnica)) {
                params.add(PARAM_KEY_WEB_BROWSER_INSTANCIA_UNICA);
                params.add("S");
            }

            String webBrowserDirectorioCompartido = conf.getProperty(INSTALL4J_WEB_BROWSER_DIRECTORIO_COMPARTIDO);
            if ("S".equals(webBrowserDirectorioCompartido)) {
                params.add(PARAM_KEY_WEB_BROWSER_DIRECTORIO_COMPARTIDO);
                params.add("S");
            }

            String webBrowserGPU = conf.getProperty(INSTALL4J_WEB_BROWSER_GPU);
            if ("S".equals(webBrowserGPU)) {
                params.add(PARAM_KEY_WEB_BROWSER_GPU);
                params.add("S");
            }

            // Replaces mArgs completely; processCmdLineParameters then reads these pairs as if
            // they had been typed.
            this.mArgs = params.toArray(new String[0]);
            LoggerUtils.log(2, CLASSNAME, "recuperarParametrosInstall4j", "Parámetros extraídos: " + StringUtils.extractStringArray(this.mArgs));
            procesado = true;
        } else {
            LoggerUtils.log(2, CLASSNAME, "recuperarParametrosInstall4j", "No existe el fichero de configuración de Install4j");
        }

        return procesado;
    }

    /**
     * Clears the instance cache once per new server ID_BORRADO: a server value 5 with nothing
     * stored clears and stores 5, and the next start with 5 does nothing. A server without the key
     * never clears. It runs before the jar step, so whatever it removes can be fetched again in
     * the same start.
     */
    private void controlBorradoCacheCentralizado() {
        LoggerUtils.log(2, CLASSNAME, "controlBorradoCacheCentralizado", "Comprobar si se ha registrado en el servidor el borrar la cache del cliente");
        String idBorradoServidor = this.mAppletParams.get(FORMSWEB_CFG_ID_BORRADO);
        String idBorradoInstancia = this.getInstanceFileProperty(INSTANCE_ID_BORRADO);
        if (idBorradoServidor != null && !idBorradoServidor.equals(idBorradoInstancia)) {
            LoggerUtils.log(2, CLASSNAME, "controlBorradoCacheCentralizado", "Es necesario borrar la caché almacenada. idBorradoServidor: " + idBorradoServidor + ", idBorradoInstancia: " + idBorradoInstancia);
            InstalacionManager.limpiarCacheInstancia(Version.getString(), this.mDomain, false);
            this.updateInstanceFileProperty(INSTANCE_ID_BORRADO, idBorradoServidor);
        }

    }

    /**
     * Restores the arguments cached under the SSO link's reference and deletes that context right
     * after reading it, before checking that it holds any arguments.
     */
    private boolean recuperarParametrosLoginSso() {
        LoggerUtils.log(2, CLASSNAME, "recuperarParametrosLoginSso", "Recuperar el contexto de arranque cacheado por el login SSO");
        this.pb.actualizarBarraProgreso(0, bundle.getString("barra_progreso_procesar_install4j"));
        Properties contexto = LoginSsoManager.recuperarContexto(this.mDatosLoginSso.getReferencia());
        if (contexto == null) {
            LoggerUtils.log(4, CLASSNAME, "recuperarParametrosLoginSso", "No hay contexto cacheado para el enlace recibido -> No se continúa el arranque");
            return false;
        } else {
            String[] argumentos = LoginSsoManager.propertiesAArgumentos(contexto);
            LoginSsoManager.borrarContexto(this.mDatosLoginSso.getReferencia());
            if (argumentos.length == 0) {
                LoggerUtils.log(4, CLASSNAME, "recuperarParametrosLoginSso", "El contexto cacheado no contiene argumentos de arranque");
                return false;
            } else {
                this.mArgs = argumentos;
                LoggerUtils.log(2, CLASSNAME, "recuperarParametrosLoginSso", "Argumentos recuperados del contexto de login SSO: " + StringUtils.extractStringArray(this.mArgs));
                return true;
            }
        }
    }

    /**
     * Registered as the context provider with LoginSsoManager; it converts the mArgsLoginSso copy
     * into properties each time it is called.
     */
    private Properties construirContextoLoginSso() {
        Properties contexto = LoginSsoManager.argumentosAProperties(this.mArgsLoginSso);
        LoggerUtils.log(2, CLASSNAME, "construirContextoLoginSso", "Contexto de arranque para el login SSO generado. Argumentos cacheados: " + contexto.size());
        return contexto;
    }

    /**
     * Masks token values ignoring case: a=1&TOKEN=abc&b=2 becomes a=1&TOKEN=[oculto]&b=2. Null or
     * empty input comes back as it is.
     */
    private String ocultarTokenLoginSso(String queryParams) {
        return StringUtils.isEmpty(queryParams) ? queryParams : queryParams.replaceAll("(?i)(token=)[^&]+", "$1[oculto]");
    }

    /**
     * The result is dropped; an empty or absent file leaves mArgs unchanged.
     */
    private void recuperarParametrosInstall4j() {
        this.procesarFicheroConfigInstall4j(InstalacionManager.getFicheroConfigInstall4j(this.getClass()));
    }

    /**
     * Portable files use the same keys and placeholder rules as the installer file.
     */
    private boolean procesarFicheroConfigPortable(String rutaAbsFichero) {
        return this.procesarFicheroConfigInstall4j(rutaAbsFichero);
    }

    /**
     * True when the portable file has any content; preArranqueAplicacion then switches portable
     * mode on.
     */
    private boolean recuperarParametrosConfiguracionPortable() {
        return this.procesarFicheroConfigPortable(InstalacionManager.getFicheroConfigPortable(this.getClass()));
    }

    /**
     * Points the JVM trust store properties at the managed cacerts path and its default password
     * before the first HTTPS request of this start.
     */
    private void cargarTrustStoreDefecto() {
        System.setProperty("javax.net.ssl.trustStore", TrustStoreUtils.getCacertsPath());
        System.setProperty("javax.net.ssl.trustStorePassword", TrustStoreUtils.CACERTS_DEFAULT_PASSWORD);
    }

    /**
     * Redirects System.out and System.err into timestamped files, sets the browser log when
     * available, and registers the three files and the crash report directory for the error zip.
     * Whichever of procesarServerUrl or preArranqueAplicacion calls first chooses between the
     * per-config and the no-valid-config log directory.
     */
    private void registrarStdRedirect(boolean instanciaValida) {
        if (!this.registradoStdRedirect) {
            String sourceMethod = "registrarStdRedirect";
            String rutaLogs = instanciaValida ? InstalacionManager.getDirectorioLogger(this.mDomain, this.mConfig) : InstalacionManager.getDirectorioLoggerConfigNoValida();
            String ficheroStdoutLog = rutaLogs + File.separator + FICHERO_STDOUT_LOG;
            String ficheroStderrLog = rutaLogs + File.separator + FICHERO_STDERR_LOG;
            String ficheroJxBrowserLog = rutaLogs + File.separator + FICHERO_JXBROWSER_LOG;

            try {
                System.setOut(new InterceptorStdout(new BufferedOutputStream(new FileOutputStream(ficheroStdoutLog))));
                System.setErr(new InterceptorStderr(new BufferedOutputStream(new FileOutputStream(ficheroStderrLog))));
                String message;
                if (JxBrowserUtils.isAvailable()) {
                    message = "Versión JxBrowser: " + JxBrowserUtils.getVersion() + ". " + "Fichero JxBrowserLog" + ": " + ficheroJxBrowserLog;
                    LoggerUtils.log(0, CLASSNAME, sourceMethod, message);
                    JxBrowserUtils.setLoggerFichero(ficheroJxBrowserLog);
                } else {
                    LoggerUtils.log(3, CLASSNAME, "registrarStdRedirect", "JxBrowser no disponible!!");
                }

                InstalacionManager.registrarArchivoZipErrores(ficheroStdoutLog);
                InstalacionManager.registrarArchivoZipErrores(ficheroStderrLog);
                InstalacionManager.registrarArchivoZipErrores(ficheroJxBrowserLog);
                InstalacionManager.registrarDirectorioZipErrores(InstalacionManager.getDirectorioJxBrowserCrashReports());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Marked done even when opening a file failed, so no later call retries;
                // LoggerUtils buffering ends here in every case.
                LoggerUtils.disableBuffer();
                this.registradoStdRedirect = true;
            }

        } else {
            LoggerUtils.log(3, CLASSNAME, "registrarStdRedirect", "Ignorar -> Ya han sido registrado previamente");
        }
    }

    /**
     * Drops references once the applet is running. addDetalleError and procesarTextoMensaje
     * dereference sbDetalleError, so neither may run after this; postArranqueAplicacion therefore
     * shows the legacy OS message and updates the scheduler first.
     */
    private void limpiarRecursosJava() {
        LoggerUtils.log(2, CLASSNAME, "limpiarRecursosJava", "");
        this.mServerURL = null;
        this.mTarget = null;
        this.mConfig = null;
        this.mDomain = null;
        this.mAppletParams = null;
        this.mArgs = null;
        this.pb = null;
        this.sbDetalleError = null;
        this.subTituloFrameDetalle = null;
        this.subTituloFrameWarning = null;
    }

    /**
     * Order matters: the DPI derivation reads the real window size.
     */
    private void ajustarPantalla() {
        this.calcularRealWindowDimension();
        this.calcularRealClientDpi();
    }

    /**
     * Shows an informational dialog when the uppercase platform name contains XP, 2003 or VISTA.
     */
    private void controlWindowsLegacy() {
        if (OSUtils.isWindows()) {
            String platFormName = OSUtils.getOs().getPlatformName().toUpperCase();
            if (platFormName.indexOf("XP") != -1 || platFormName.indexOf("2003") != -1 || platFormName.indexOf("VISTA") != -1) {
                String msg = MensajeHtmlBuilder.newInstance().addMensaje(bundle.getString("msg_info_windows_legacy")).addMensaje("<br>").addMensaje(bundle.getString("msg_info_update_os")).build();
                this.mostrarMensaje(msg, true);
            }
        }

    }

    /**
     * Compares the current arguments with the installer file and keeps that file tidy: unreplaced
     * placeholders are cleared and a UUID is generated when missing. Returns true when domain and
     * config, or failing those the url, match the stored values; with an empty file it returns
     * false.
     */
    private boolean isEjecutableInstalacion() {
        LoggerUtils.log(0, CLASSNAME, "isEjecutableInstalacion", "Comprobar que los datos de ejecución se corresponden con los de la instalación");
        boolean valido = false;
        String rutaAbsFichero = InstalacionManager.getFicheroConfigInstall4j(this.getClass());
        Properties props = PropertiesUtils.getFicheroProperties(rutaAbsFichero);
        if (!props.isEmpty()) {
            boolean actualizarArchivo = false;
            String installDomain = props.getProperty(INSTALL4J_DOMINIO);
            String installConfig = props.getProperty(INSTALL4J_CONFIG);
            String installUrl = props.getProperty(INSTALL4J_URL);
            String installTimeout = props.getProperty(INSTALL4J_TIMEOUT);
            String installWlsVersion = props.getProperty(INSTALL4J_WLS_VERSION);
            String installFullScreen = props.getProperty(INSTALL4J_FULL_SCREEN);
            String installWindowWidth = props.getProperty(INSTALL4J_WINDOW_WIDTH);
            String installWindowHeight = props.getProperty(INSTALL4J_WINDOW_HEIGHT);
            String installClientDPI = props.getProperty(INSTALL4J_CLIENT_DPI);
            String installIdCRM = props.getProperty(INSTALL4J_ID_CRM);
            String installUUID = props.getProperty(INSTALL4J_UUID);
            LoggerUtils.log(0, CLASSNAME, "isEjecutableInstalacion", "Datos almacenados en el archivo config.properties: " + props.toString());
            if (installDomain != null && installDomain.startsWith(INSTALL4J_PREFIJO_VALOR_DEFECTO)) {
                LoggerUtils.log(3, CLASSNAME, "isEjecutableInstalacion", "domain con valor no reemplazado -> limpiarlo");
                installDomain = null;
                actualizarArchivo = true;
            }

            if (installConfig != null && installConfig.startsWith(INSTALL4J_PREFIJO_VALOR_DEFECTO)) {
                LoggerUtils.log(3, CLASSNAME, "isEjecutableInstalacion", "config con valor no reemplazado -> limpiarlo");
                installConfig = null;
                actualizarArchivo = true;
            }

            if (installUrl != null && installUrl.startsWith(INSTALL4J_PREFIJO_VALOR_DEFECTO)) {
                LoggerUtils.log(3, CLASSNAME, "isEjecutableInstalacion", "url con valor no reemplazado -> limpiarlo");
                installUrl = null;
                actualizarArchivo = true;
            }

            if (installTimeout != null && installTimeout.startsWith(INSTALL4J_PREFIJO_VALOR_DEFECTO)) {
                LoggerUtils.log(3, CLASSNAME, "isEjecutableInstalacion", "timeout con valor no reemplazado -> limpiarlo");
                installTimeout = null;
                actualizarArchivo = true;
            }

            if (installWlsVersion != null && installWlsVersion.startsWith(INSTALL4J_PREFIJO_VALOR_DEFECTO)) {
                LoggerUtils.log(3, CLASSNAME, "isEjecutableInstalacion", "wlsVersion con valor no reemplazado -> limpiarlo");
                installWlsVersion = null;
                actualizarArchivo = true;
            }

            if (installFullScreen != null && installFullScreen.startsWith(INSTALL4J_PREFIJO_VALOR_DEFECTO)) {
                LoggerUtils.log(3, CLASSNAME, "isEjecutableInstalacion", "fullscreen con valor no reemplazado -> limpiarlo");
                installFullScreen = null;
                actualizarArchivo = true;
            }

            if (installWindowWidth != null && installWindowWidth.startsWith(INSTALL4J_PREFIJO_VALOR_DEFECTO)) {
                LoggerUtils.log(3, CLASSNAME, "isEjecutableInstalacion", "windowWidth con valor no reemplazado -> limpiarlo");
                installWindowWidth = null;
                actualizarArchivo = true;
            }

            if (installWindowHeight != null && installWindowHeight.startsWith(INSTALL4J_PREFIJO_VALOR_DEFECTO)) {
                LoggerUtils.log(3, CLASSNAME, "isEjecutableInstalacion", "windowHeight con valor no reemplazado -> limpiarlo");
                installWindowHeight = null;
                actualizarArchivo = true;
            }

            if (installClientDPI != null && installClientDPI.startsWith(INSTALL4J_PREFIJO_VALOR_DEFECTO)) {
                LoggerUtils.log(3, CLASSNAME, "isEjecutableInstalacion", "clientDpi con valor no reemplazado -> limpiarlo");
                installClientDPI = null;
                actualizarArchivo = true;
            }

            if (installIdCRM != null && installIdCRM.startsWith(INSTALL4J_PREFIJO_VALOR_DEFECTO)) {
                LoggerUtils.log(3, CLASSNAME, "isEjecutableInstalacion", "idCRM con valor no reemplazado -> limpiarlo");
                installIdCRM = null;
                actualizarArchivo = true;
            }

            if (installUUID != null && installUUID.startsWith(INSTALL4J_PREFIJO_VALOR_DEFECTO)) {
                LoggerUtils.log(3, CLASSNAME, "isEjecutableInstalacion", "uuid con valor no reemplazado -> limpiarlo");
                installUUID = null;
                actualizarArchivo = true;
            }

            if (StringUtils.isEmpty(installUUID)) {
                LoggerUtils.log(0, CLASSNAME, "isEjecutableInstalacion", "UUID no inicializado -> Generar uno nuevo");
                installUUID = InstalacionManager.generarUUIDInstalacion();
                actualizarArchivo = true;
            }

            this.mUUID = installUUID;
            // A file with neither a complete domain and config pair nor a url adopts the current
            // arguments. With only placeholders and -d a -cfg b, it stores a and b, so the DNS
            // comparison below succeeds on this first start; values already present, such as the
            // timeout, are kept.
            if ((StringUtils.isEmpty(installDomain) || StringUtils.isEmpty(installConfig)) && StringUtils.isEmpty(installUrl)) {
                LoggerUtils.log(3, CLASSNAME, "isEjecutableInstalacion", "El archivo de configuración no tiene registrado datos para su ejecución sin acceso directo -> Precargar los recibidos por argumentos");
                installDomain = this.mDomain;
                installConfig = this.mConfig;
                installUrl = this.mArgURL;
                installTimeout = StringUtils.isEmpty(installTimeout) ? String.valueOf(this.mTimeout) : installTimeout;
                installWlsVersion = StringUtils.isEmpty(installWlsVersion) ? this.mArgWlsVersion : installWlsVersion;
                installFullScreen = StringUtils.isEmpty(installFullScreen) ? (this.mFullScreen ? "S" : "N") : installFullScreen;
                installWindowWidth = StringUtils.isEmpty(installWindowWidth) ? String.valueOf(this.mWindowWidth) : installWindowWidth;
                installWindowHeight = StringUtils.isEmpty(installWindowHeight) ? String.valueOf(this.mWindowHeight) : installWindowHeight;
                installClientDPI = StringUtils.isEmpty(installClientDPI) ? String.valueOf(this.mClientDpi) : installClientDPI;
                installIdCRM = StringUtils.isEmpty(installIdCRM) ? String.valueOf(this.mIdCRM) : installIdCRM;
                actualizarArchivo = true;
            }

            // DNS arguments take priority over a URL; with neither, the result stays false.
            if (!StringUtils.isEmpty(this.mDomain) && !StringUtils.isEmpty(this.mConfig)) {
                LoggerUtils.log(0, CLASSNAME, "isEjecutableInstalacion", "Configuración a través de dominio DNS");
                valido = this.mDomain.equals(installDomain) && this.mConfig.equals(installConfig);
            } else if (!StringUtils.isEmpty(this.mArgURL)) {
                LoggerUtils.log(0, CLASSNAME, "isEjecutableInstalacion", "Configuración avanzada a través de URL directa");
                valido = this.mArgURL.equals(installUrl);
            }

            // Every key is rewritten, nulls stored as empty strings, but only when something
            // changed.
            if (actualizarArchivo) {
                props.setProperty(INSTALL4J_DOMINIO, installDomain != null ? installDomain : "");
                props.setProperty(INSTALL4J_CONFIG, installConfig != null ? installConfig : "");
                props.setProperty(INSTALL4J_URL, installUrl != null ? installUrl : "");
                props.setProperty(INSTALL4J_TIMEOUT, installTimeout != null ? installTimeout : "");
                props.setProperty(INSTALL4J_WLS_VERSION, installWlsVersion != null ? installWlsVersion : "");
                props.setProperty(INSTALL4J_FULL_SCREEN, installFullScreen != null ? installFullScreen : "");
                props.setProperty(INSTALL4J_WINDOW_WIDTH, installWindowWidth != null ? installWindowWidth : "");
                props.setProperty(INSTALL4J_WINDOW_HEIGHT, installWindowHeight != null ? installWindowHeight : "");
                props.setProperty(INSTALL4J_CLIENT_DPI, installClientDPI != null ? installClientDPI : "");
                props.setProperty(INSTALL4J_ID_CRM, installIdCRM != null ? installIdCRM : "");
                props.setProperty(INSTALL4J_UUID, installUUID != null ? installUUID : "");
                LoggerUtils.log(2, CLASSNAME, "isEjecutableInstalacion", "Actualizar archivo config.properties: " + props.toString());
                PropertiesUtils.setFicheroProperties(props, rutaAbsFichero);
            }
        }

        if (valido) {
            LoggerUtils.log(0, CLASSNAME, "isEjecutableInstalacion", "Ejecutable se corresponde con el instalado");
        } else {
            LoggerUtils.log(0, CLASSNAME, "isEjecutableInstalacion", "Ejecutable NO se corresponde con el instalado");
        }

        return valido;
    }

    /**
     * Rewrites the install4j updates URL only when the computed one differs from the registered
     * one. For the installed executable it uses mUpdatesURL, rebuilt through AutoUpdateLisa when
     * it is of that form, or else the default AutoUpdateLisa URL; for another executable it
     * rebuilds from the registered URL without the CRM id.
     */
    private void asignarUrlActualizacion() {
        String updatesURL = null;
        String currentUpdatesUrl = Install4jUtils.getCurrentUpdatesUrl();
        String currentVersion = Install4jUtils.getCurrentVersion();
        String currentBeta = Install4jUtils.getCurrentBeta();
        // A registered version not starting with the hard-coded client version is replaced by it,
        // with beta set to N.
        if (currentVersion == null || !currentVersion.startsWith("7.1.0")) {
            LoggerUtils.log(3, CLASSNAME, "asignarUrlActualizacion", "Versión registrada por install4j: '" + currentVersion + "' no se corresponde con la versión del JAR: '" + "7.1.0" + "' -> Asignar como versión esta última");
            currentVersion = "7.1.0";
            currentBeta = "N";
        }

        // Without a registered updates URL nothing happens, and isEjecutableInstalacion does not
        // run.
        if (currentUpdatesUrl != null) {
            if (this.isEjecutableInstalacion()) {
                if (!StringUtils.isEmpty(this.mUpdatesURL)) {
                    if (AutoUpdateLisa.isUrlUpdateLisa(this.mUpdatesURL)) {
                        updatesURL = AutoUpdateLisa.getUrlLisaFromUpdatesUrl(this.mUpdatesURL, this.mIdCRM, currentVersion, currentBeta, this.mUUID);
                        LoggerUtils.log(2, CLASSNAME, "asignarUrlActualizacion", "Asignar URL a través de LISA: " + updatesURL);
                    } else {
                        updatesURL = this.mUpdatesURL;
                        LoggerUtils.log(2, CLASSNAME, "asignarUrlActualizacion", "Asignar URL personalizada: " + updatesURL);
                    }
                } else {
                    updatesURL = AutoUpdateLisa.getUrlLisa(this.mIdCRM, currentVersion, currentBeta, this.mUUID);
                    LoggerUtils.log(2, CLASSNAME, "asignarUrlActualizacion", "Asignar URL a través de LISA: " + updatesURL);
                }
            } else {
                LoggerUtils.log(2, CLASSNAME, "asignarUrlActualizacion", "Ejecutable no se corresponde con el instalado inicialmente -> Revisar URL actual y corregir versión en todo caso");
                if (AutoUpdateLisa.isUrlUpdateLisa(currentUpdatesUrl)) {
                    updatesURL = AutoUpdateLisa.getUrlLisaFromUpdatesUrl(currentUpdatesUrl, null, currentVersion, currentBeta, this.mUUID);
                    LoggerUtils.log(2, CLASSNAME, "asignarUrlActualizacion", "Asignar URL a través de LISA: " + updatesURL);
                } else {
                    updatesURL = currentUpdatesUrl;
                    LoggerUtils.log(2, CLASSNAME, "asignarUrlActualizacion", "Asignar URL personalizada: " + updatesURL);
                }
            }

            if (updatesURL != null && !updatesURL.equals(currentUpdatesUrl)) {
                Install4jUtils.actualizarUpdatesUrl(updatesURL);
            } else {
                LoggerUtils.log(2, CLASSNAME, "asignarUrlActualizacion", "Saltar asignación URL ya que la calculada se corresponde con la ya registrada");
            }
        } else {
            LoggerUtils.log(2, CLASSNAME, "asignarUrlActualizacion", "Saltar asignación URL ya que no se ha recuperado al URL de actualización registrada en i4jparams.conf");
        }

    }

    /**
     * Runs the pre-launch sequence behind the progress window and returns true only when applet
     * parameters were received and the jar step succeeded. Argument sources are tried in order:
     * the SSO context, then the portable file, then the installer file if nothing remains, then
     * the command-line pairs, then the DNS cache. An uncaught exception or Error ends in
     * mostrarErrorActualizador.
     */
    private boolean preArranqueAplicacion() {
        boolean configRecuperada = Boolean.FALSE;

        try {
            this.pb = new ProgressBar();
            this.pb.setTitulo("Cliente Libra: 7.1.0");
            this.pb.inicializar();
            // Installed before any request so that cookies from server responses are kept for
            // later connections that use the default handler.
            this.mManager = new CookieManager();
            this.mManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(this.mManager);
            // An SSO link replaces the arguments; they are nulled here and restored from the
            // cached context below.
            if (LoginSsoManager.esUriLoginSso(this.mArgs)) {
                this.mDatosLoginSso = LoginSsoManager.parsearUri(this.mArgs[0]);
                this.mArgs = null;
                if (this.mDatosLoginSso == null) {
                    LoggerUtils.log(4, CLASSNAME, "preArranqueAplicacion", "El enlace de login SSO recibido no es válido -> No se continúa el arranque");
                    LoggerUtils.disableBuffer();
                    this.mostrarErrorIrrecuperable(bundle.getString("login_sso_enlace_no_valido"), false);
                    this.pb.finalizar();
                    return false;
                }
            }

            // The SSO token never reaches this log: mArgs is null on that path and only a marker
            // is appended.
            LoggerUtils.log(2, CLASSNAME, "preArranqueAplicacion", "CLIENTE LIBRA: " + "7.1.0" + ". " + "Proceso lanzado con los parámetros" + ": " + StringUtils.extractStringArray(this.mArgs) + (this.mDatosLoginSso != null ? " [enlace libra:// de login SSO, token presente]" : ""));
            if (this.mDatosLoginSso != null && !this.recuperarParametrosLoginSso()) {
                LoggerUtils.disableBuffer();
                this.mostrarErrorIrrecuperable(bundle.getString("login_sso_contexto_no_disponible"), false);
                this.pb.finalizar();
                return false;
            }

            // The portable file takes precedence over the installer file; either one fills mArgs.
            if (this.mArgs == null || this.mArgs.length == 0) {
                LoggerUtils.log(2, CLASSNAME, "preArranqueAplicacion", "Llamar al proceso: recuperarParametrosConfiguracionPortable");
                this.pb.actualizarBarraProgreso(0, bundle.getString("barra_progreso_procesar_portable"));
                if (this.recuperarParametrosConfiguracionPortable()) {
                    this.setPortable("S");
                    LoggerUtils.log(2, CLASSNAME, "preArranqueAplicacion", "Modo portable activado...");
                } else {
                    LoggerUtils.log(2, CLASSNAME, "preArranqueAplicacion", "Llamar al proceso: recuperarParametrosInstall4j");
                    this.pb.actualizarBarraProgreso(0, bundle.getString("barra_progreso_procesar_install4j"));
                    this.recuperarParametrosInstall4j();
                }
            }

            // Skipped when the sources above produced no pairs, which leaves configRecuperada
            // false.
            if (this.mArgs != null && this.mArgs.length > 0) {
                LoggerUtils.log(2, CLASSNAME, "preArranqueAplicacion", "Llamar al proceso: processCmdLineParameters");
                this.pb.actualizarBarraProgreso(0, bundle.getString("barra_progreso_procesar_entrada"));
                configRecuperada = this.processCmdLineParameters();
            }

            // Copied after processing so the SSO provider caches the effective arguments rather
            // than the link.
            this.mArgsLoginSso = this.mArgs != null ? this.mArgs.clone() : null;
            LoginSsoManager.registrarProveedorContexto(this::construirContextoLoginSso);
            // The DNS path also runs when a -url was given but rejected, or when the argument
            // count was odd.
            if (!configRecuperada) {
                LoggerUtils.log(2, CLASSNAME, "preArranqueAplicacion", "Llamar al proceso: extraerConfiguracionLibra");
                this.pb.actualizarBarraProgreso(0, bundle.getString("barra_progreso_recupera_configuracion"));
                configRecuperada = this.extraerConfiguracionLibra();
            }

            if (this.mPortable) {
                LoggerUtils.log(2, CLASSNAME, "preArranqueAplicacion", "Ejecutable portable -> Ignorar asingación URL actualización");
            } else {
                LoggerUtils.log(2, CLASSNAME, "preArranqueAplicacion", "Llamar al proceso: asignarUrlActualizacion");
                this.asignarUrlActualizacion();
            }

            // Set before the first HTTPS request in getAppletParamsFromServer.
            this.cargarTrustStoreDefecto();
            // Does nothing when procesarServerUrl already redirected; otherwise the outcome picks
            // the per-config or the invalid-config log directory.
            this.registrarStdRedirect(configRecuperada);
            if (!configRecuperada) {
                LoggerUtils.disableBuffer();
                this.mostrarErrorIrrecuperable(bundle.getString("msg_no_instancia_libra"), false);
                this.printUsage();
                this.pb.finalizar();
                return false;
            } else {
                // Window size and DPI must be known before the request, which forwards clientDPI.
                this.ajustarPantalla();
                this.pb.actualizarBarraProgreso(0, bundle.getString("barra_progreso_comunicacion"));
                if (!this.getAppletParamsFromServer()) {
                    this.mostrarErrorIrrecuperable(this.mEMG.getMessage("FRM-92490"), false);
                    this.pb.finalizar();
                    return false;
                } else {
                    this.controlBorradoCacheCentralizado();
                    this.pb.actualizarBarraProgreso(0, bundle.getString("barra_progreso_descargar_ficheros"));
                    if (!this.getArchivesFromServer()) {
                        this.mostrarErrorIrrecuperable(this.mEMG.getMessage("FRM-92491"), false);
                        this.pb.finalizar();
                        return false;
                    } else {
                        // Non-blocking failures from jars without a checksum are listed once the
                        // jar step has succeeded overall.
                        if (this.filesWarning.size() > 0) {
                            this.mostrarFilesWarning(this.mEMG.getMessage("FRM-92491"), false);
                        }

                        this.pb.finalizar();
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            // Unexpected failures from any step above, including number parsing in the setters,
            // are logged with their stack trace and shown in the fatal dialog.
            LoggerUtils.log(4, CLASSNAME, "preArranqueAplicacion", "ERROR: " + StringUtils.exceptionStackTraceToString(ex));
            LoggerUtils.disableBuffer();
            this.mostrarErrorActualizador(StringUtils.exceptionStackTraceToString(ex));
            return false;
        } catch (Error err) {
            LoggerUtils.log(4, CLASSNAME, "preArranqueAplicacion", "ERROR: " + StringUtils.errorStackTraceToString(err));
            LoggerUtils.disableBuffer();
            this.mostrarErrorActualizador(StringUtils.errorStackTraceToString(err));
            return false;
        }
    }

    /**
     * Searches the windows and, for inactive ones, their owned windows recursively; when several
     * match, the last in array order wins. Returns null when nothing is active.
     */
    private Window getSelectedWindow(Window[] windows) {
        Window result = null;

        for(int idx = 0; idx < windows.length; ++idx) {
            Window window = windows[idx];
            if (window.isActive()) {
                result = window;
            } else {
                Window[] ownedWindows = window.getOwnedWindows();
                if (ownedWindows != null) {
                    Window ownedSelected = this.getSelectedWindow(ownedWindows);
                    if (ownedSelected != null) {
                        result = ownedSelected;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Logs every applet parameter with the SSO token masked, pushes the WLS version into Version,
     * starts the applet integration with the window settings and subtitle, then publishes it in
     * APPLICATION for later dialogs.
     */
    private void arranqueAplicacion() {
        LoggerUtils.log(2, CLASSNAME, "arranqueAplicacion", "Lanzar aplicación Forms:");
        LoggerUtils.log(2, CLASSNAME, "arranqueAplicacion", " Target: " + this.mTarget);
        LoggerUtils.log(2, CLASSNAME, "arranqueAplicacion", " Parámetros del Applet: ");

        for (Map.Entry<String, String> param : this.mAppletParams.entrySet()) {
            String valor = APPLET_PARAMETER_TOKEN_SSO_CLIENTE_LIBRA.equalsIgnoreCase(param.getKey()) ? "[oculto]" : param.getValue();
            LoggerUtils.log(2, CLASSNAME, "arranqueAplicacion", "  - Clave: " + param.getKey() + ". Valor: " + valor);
        }

        LoggerUtils.log(2, CLASSNAME, "arranqueAplicacion", "Inyectar version WLS a oracle.forms.engine.Version");
        Version.injectWlsVersion();
        LibraFormsAppletIntegration appletIntegration = new LibraFormsAppletIntegration(this.mTarget, this.mAppletParams);
        appletIntegration.setIniciarMaximizado(this.mFullScreen).setAnchoVentana(this.mRealWindowWidth).setAltoVentana(this.mRealWindowHeight).setTituloDetalle(this.getSubTituloFrame()).setWarning(this.isMostrarFrameWarning());
        appletIntegration.startApplication();
        APPLICATION = appletIntegration;

    }

    /**
     * Gives the icon set to the active window and, where the taskbar supports icon images, the
     * largest icon to the taskbar; failures are only logged.
     */
    private void actualizarIconoTaskbar() {
        if (this.iconos != null) {
            try {
                LoggerUtils.log(2, CLASSNAME, "actualizarIconoTaskbar", "Asignar Icono a activeWindow");
                Window activeWindow = this.getSelectedWindow(Window.getWindows());
                if (activeWindow != null) {
                    activeWindow.setIconImages(this.iconos);
                }

                if (Taskbar.isTaskbarSupported()) {
                    LoggerUtils.log(2, CLASSNAME, "actualizarIconoTaskbar", "Asignar Icono al Taskbar");
                    Taskbar taskbar = Taskbar.getTaskbar();
                    if (taskbar.isSupported(Taskbar.Feature.ICON_IMAGE)) {
                        // The final entry is libradock256.png, the largest in TAMANO_ICONOS.
                        taskbar.setIconImage(this.iconos.getLast());
                    } else {
                        LoggerUtils.log(3, CLASSNAME, "actualizarIconoTaskbar", "Taskbar NO soporta actualizar ICON_IMAGE -> Imposible actualizar icono de la barra de tareas");
                    }
                } else {
                    LoggerUtils.log(3, CLASSNAME, "actualizarIconoTaskbar", "Taskbar NO soportado -> Imposible actualizar icono de la barra de tareas");
                }
            } catch (Exception ex) {
                LoggerUtils.log(3, CLASSNAME, "actualizarIconoTaskbar", "Exception: " + StringUtils.exceptionStackTraceToString(ex));
            }
        }

    }

    /**
     * Registers the cleanup of old resources as a minor-priority task in ShutdownExecutor under
     * this method's name, with the value 5000; a failure inside is logged and reported as false.
     */
    private void limpiarRecursosCierreAplicacion() {
        LoggerUtils.log(2, CLASSNAME, "limpiarRecursosCierreAplicacion", "Registrar el shutdownHook");
        Callable<Boolean> task = () -> {
            try {
                InstalacionManager.limpiarRecursosAntiguos();
                return true;
            } catch (Exception ex) {
                LoggerUtils.log(4, CLASSNAME, "limpiarRecursosCierreAplicacion", "Error en proceso de limpieza de recuros. Traza:\n" + StringUtils.exceptionStackTraceToString(ex));
                return false;
            }
        };
        ShutdownExecutor.getInstance().addMinorPriorityTask("limpiarRecursosCierreAplicacion", task, 5000);
    }

    /**
     * Order matters: the scheduler update and controlWindowsLegacy need mDomain and
     * sbDetalleError, which limpiarRecursosJava clears right after.
     */
    private void postArranqueAplicacion() {
        if (this.checkSchedulerTimeout) {
            this.updateSchedulerTimeout();
        }

        this.controlWindowsLegacy();
        this.limpiarRecursosJava();
        this.actualizarIconoTaskbar();
        this.limpiarRecursosCierreAplicacion();
    }

    /**
     * Sets java.awt.syncLWRequests before any other step, then launches and finishes only when
     * preArranqueAplicacion succeeded.
     */
    @Override
    public void run() {
        System.setProperty("java.awt.syncLWRequests", "true");
        if (this.preArranqueAplicacion()) {
            this.arranqueAplicacion();
            this.postArranqueAplicacion();
        }
    }

    // En macOS la URI de arranque llega por StartupNotification y no como argumento
    private static String[] recuperarUriArranqueMacOs() {
        // Registers an install4j startup listener and keeps the first non-empty parameter;
        // compareAndSet ignores any that arrive later.
        AtomicReference<String> aUriArranque = new AtomicReference<>(null);
        CountDownLatch esperaUri = new CountDownLatch(1);

        try {
            StartupNotification.registerStartupListener(parameters -> {
                if (!StringUtils.isEmpty(parameters)) {
                    aUriArranque.compareAndSet(null, parameters.trim());
                    esperaUri.countDown();
                }

            });
            // Waits at most ESPERA_URI_ARRANQUE_MACOS_MS; a timeout is not an error and leaves the
            // value null.
            esperaUri.await(ESPERA_URI_ARRANQUE_MACOS_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            LoggerUtils.log(3, CLASSNAME, "recuperarUriArranqueMacOs", "Espera de la URI de arranque interrumpida");
        } catch (Throwable ex) {
            LoggerUtils.log(3, CLASSNAME, "recuperarUriArranqueMacOs", "No se ha podido registrar el listener de arranque de install4j: " + ex.getMessage());
        }

        // Only an SSO URI is kept; anything else, including no value, gives an empty array, so
        // startup falls back to the configuration files.
        String[] argumentos = new String[]{aUriArranque.get()};
        if (!LoginSsoManager.esUriLoginSso(argumentos)) {
            if (!StringUtils.isEmpty(aUriArranque.get())) {
                LoggerUtils.log(2, CLASSNAME, "recuperarUriArranqueMacOs", "El parámetro de arranque recibido no es una URI del esquema de Libra -> Se descarta");
            }

            return new String[0];
        } else {
            LoggerUtils.log(2, CLASSNAME, "recuperarUriArranqueMacOs", "Recibida una URI del esquema de Libra mediante StartupNotification");
            return argumentos;
        }
    }

    /**
     * Builds a loader over the same class path entries whose parent is the system loader's parent,
     * so classes on the class path are loaded again by this loader instead of being delegated to
     * the application loader.
     */
    private static LibraFormsURLClassLoader getLibraFormsClassLoader() throws MalformedURLException {
        String[] classPathEntries = System.getProperty("java.class.path").split(File.pathSeparator);
        int i = classPathEntries.length;

        URL[] classPathUrls;
        // Fills the array from the last entry to the first: with 3 entries, i goes 2, 1, 0 and the
        // loop stops at 0.
        for(classPathUrls = new URL[i]; i > 0; classPathUrls[i] = (new File(classPathEntries[i])).toURI().toURL()) {
            --i;
        }

        LibraFormsURLClassLoader classLoader = new LibraFormsURLClassLoader(classPathUrls, ClassLoader.getSystemClassLoader().getParent());
        return classLoader;
    }

    /**
     * On macOS without arguments, the launch URI comes from StartupNotification. A fresh instance
     * from the reloaded class then has run(String[]) invoked on it, so jars appended later through
     * appendClassPath land in that loader. Any failure is logged and shown only when APPLICATION
     * is set.
     */
    public static void main(String[] args) {
        try {
            if ((OSUtils.isMac() || OSUtils.isMacDarwin()) && (args == null || args.length == 0)) {
                args = recuperarUriArranqueMacOs();
            }

            // Se relanza la aplicacion dentro del class loader propio para poder agregar jars en caliente
            LibraFormsURLClassLoader classLoader = getLibraFormsClassLoader();
            Class<?> appClass = Class.forName("com.quanelia.libra.saal.main.LibraFormsStandAloneApp", true, classLoader);
            // args is wrapped in an Object array so that invoke passes it as the single parameter
            // instead of spreading its elements as separate arguments.
            appClass.getDeclaredMethod("run", args.getClass()).invoke(appClass.getDeclaredConstructor().newInstance(), new Object[]{args});
        } catch (Exception | Error ex) {
            LoggerUtils.disableBuffer();
            String msgError = "ERROR en proceso de inyección ClassLoader 'LibraFormsURLClassLoader': " + ex.getMessage() + "\nStackTrace:\n" + StringUtils.throwableStackTraceToString(ex);
            LoggerUtils.log(4, CLASSNAME, "main", msgError);
            if (APPLICATION != null) {
                LoggerUtils.log(3, CLASSNAME, "main", "Mostrar mensaje de error tras cierre del programa");
                MensajeErrorIrrecuperable.mostrarMensaje(APPLICATION, null, msgError, true);
            }
        } finally {
            LoggerUtils.disableBuffer();
        }

    }

    /**
     * Called reflectively by main; stores the arguments and runs the startup.
     */
    public void run(String[] args) {
        this.mArgs = args;
        this.run();
    }

    static {
        // Runs once for each loader that initialises this class, so the reloaded copy computes its
        // own yyyyMMddHHmmss prefix, giving names such as the timestamp followed by
        // _Libra6_output.log.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String timestamp = dateFormat.format(new Date());
        FICHERO_STDOUT_LOG = timestamp + "_" + "Libra6" + "_output.log";
        FICHERO_STDERR_LOG = timestamp + "_" + "Libra6" + "_error.log";
        FICHERO_JXBROWSER_LOG = timestamp + "_" + "Libra6" + "_jxbrowser.log";
        List<String> colores = new ArrayList<>();
        colores.add("amarillo");
        colores.add("blanco");
        colores.add("marron");
        colores.add("morado");
        colores.add("negro");
        colores.add("rojo");
        colores.add("rosa");
        colores.add("verde");
        colores.add("violeta");
        // Wrapped as synchronized lists; nothing in the code here changes them after this block.
        COLORES_ICONOS = Collections.synchronizedList(colores);
        List<String> tamano = new ArrayList<>();
        tamano.add("libradock16.png");
        tamano.add("libradock24.png");
        tamano.add("libradock32.png");
        tamano.add("libradock64.png");
        tamano.add("libradock128.png");
        tamano.add("libradock196.png");
        tamano.add("libradock256.png");
        TAMANO_ICONOS = Collections.synchronizedList(tamano);
        // Parametros opcionales que se reenvian al servidor como argumentos del cliente
        List<String> paramKeys = new ArrayList<>();
        paramKeys.add(PARAM_KEY_FULL_SCREEN);
        paramKeys.add(PARAM_KEY_WINDOW_WIDTH);
        paramKeys.add(PARAM_KEY_WINDOW_HEIGHT);
        paramKeys.add(PARAM_KEY_CLIENT_DPI);
        paramKeys.add(PARAM_KEY_TRAZA_MAXIMA);
        paramKeys.add(PARAM_KEY_TRAZA_WEB_BROWSER);
        paramKeys.add(PARAM_KEY_COLOR_ICONO);
        paramKeys.add(PARAM_KEY_PORTABLE);
        paramKeys.add(PARAM_KEY_DNS_TIMEOUT);
        paramKeys.add(PARAM_KEY_DNS_RESOLVER);
        paramKeys.add(PARAM_KEY_ZOOM_WEB_BROWSER);
        paramKeys.add(PARAM_KEY_DISABLE_SANDBOX);
        paramKeys.add(PARAM_KEY_WEB_BROWSER_INSTANCIA_UNICA);
        paramKeys.add(PARAM_KEY_WEB_BROWSER_DIRECTORIO_COMPARTIDO);
        paramKeys.add(PARAM_KEY_WEB_BROWSER_GPU);
        PARAM_KEYS_OPTS = Collections.synchronizedList(paramKeys);
        // Loaded here so that every instance method, including the fatal dialogs, can read texts
        // from it.
        bundle = PreventExceptionResourceBundle.getInstance();
        // Set at class initialisation, before any window or dialog is created.
        System.setProperty("apple.awt.fileDialogForceNative", "true");
    }
}
