package com.quanelia.libra.saal.http.certs;

import com.quanelia.libra.saal.http.certs.os.OSCertManager;
import com.quanelia.libra.saal.http.certs.verification.CertChainValidator;
import com.quanelia.libra.saal.ui.wizards.WizardImportarCertificado;
import com.quanelia.libra.saal.utils.LoggerUtils;
import com.quanelia.libra.saal.utils.StringUtils;

import java.io.File;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Clase que gestiona todo el flujo AUTOMATICO relativo al tratamiento de certificados SSL que se haría durante el
 * procesado de una petición HTTPS.
 * <br>
 * El uso es muy sencillo, basta con invocar al método ejecutar() que realizará todo el procesado relativo a
 * certificados SSL del host de la URL HTTPS que se proporcione.
 */
public class GestorCertificados {

    private static final String CLASSNAME = "GestorCertificados";

    private String host;
    private Integer port = 443;
    private Integer timeout = 1000;
    private URL url;
    private boolean deshabilitarVerificacion;

    private boolean autofirmado = false;
    private boolean valido = false;
    private boolean vigencia = false;
    private boolean verificado = false;
    private boolean importados = false;
    private boolean hostValido = false;

    private String respuestaUsuario;

    private File cacertsLibra;
    private File cacertsCA;
    private KeyStore keyStoreLibra;
    private KeyStore keyStoreCA;
    private X509Certificate[] sslCerts;

    /**
     * Mètodo para establecer el host del servidor a comprobar.
     * 
     * @param host Host del servidor.
     * @return Instancia del gestor.
     */
    public GestorCertificados setHost(String host) {
        this.host = host;
        return this;
    }

    /**
     * Método para sobreescribir el puerto de comunicación con el servidor.
     * 
     * @param port Puerto de comuniaciones con el servidor.
     * @return Instancia del gestor.
     */
    public GestorCertificados setPort(Integer port) {
        this.port = port;
        return this;
    }

    /**
     * Método que establece el timeout en ms de la comunicación SSL. Por defecto 1000 ms.
     * 
     * @param timeout Timeout de la comunicación.
     * @return Instancia del gestor.
     */
    public GestorCertificados setTimeout(Integer timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * Método que establece la URL del servidor.
     * 
     * @param url URL del servidor.
     * @return Instancia del gestor.
     */
    public GestorCertificados setUrl(URL url) {
        this.url = url;
        return this;
    }

    /**
     * Se deshabilitarán los elementos de comprobación y el certificado se importará directamente al KeyStore de
     * Libra.
     * <br>
     * No se mostrara el wizard de comprobación y se obviará el check de construcción de la cadena de certificación.
     * 
     * @param deshabilitarVerificacion Si se establece en TRUE, se deshabilitará toda la verificación. No se mostrarán
     *            wizards etc. Será puro paso NO BLOQUEANTE para acceder de manera directa y transparente vía HTTPS.
     * @return Instancia del gestor.
     */
    public GestorCertificados setDeshabilitarVerificacion(boolean deshabilitarVerificacion) {
        this.deshabilitarVerificacion = deshabilitarVerificacion;
        return this;
    }

    /**
     * Indica si el certificado del servidor es o no auto-firmado.
     * 
     * @return Si es auto-firmado o no
     */
    public boolean isAutofirmado() {
        return autofirmado;
    }

    /**
     * Indica si el certificado del servidor es válido o no.
     * 
     * @return Si es válido o no
     */
    public boolean isValido() {
        return valido;
    }

    /**
     * Indica si todos los certificados de la cadena están vigentes o no.
     * 
     * @return Si están vigentes o no
     */
    public boolean isVigencia() {
        return vigencia;
    }

    /**
     * Indica si el certificado en algún punto de la cadena está verificado o no por el KeyStore de CAs del cliente.
     * 
     * @return Si el certificado cadena está verificado o no
     */
    public boolean isVerificado() {
        return verificado;
    }

    /**
     * Indica si el host es válido o no.
     * 
     * @return Si el host es válido o no
     */
    public boolean isHostValido() {
        return hostValido;
    }

    /**
     * Indica si el usuario ha solicitado cancelar el proceso.
     * 
     * @return boolean - si el usuario ha solicitado cancelar el proceso.
     */
    public boolean isRespuestaCancelar() {
        return ("C".equals(respuestaUsuario) ? true : false);
    }

    /**
     * Indica si el usuario ha solicitado ignorar el posible problema y proseguir con el proceso.
     * 
     * @return boolean - si el usuario ha solicitado ignorar el posible problema y proseguir con el proceso.
     */
    public boolean isRespuestaIgnorar() {
        return ("I".equals(respuestaUsuario) ? true : false);
    }

    /**
     * Indica si el usuario ha solicitado importar el certificado.
     * 
     * @return boolean - si el usuario ha solicitado importar el certificado.
     */
    public boolean isRespuestaImportar() {
        return ("S".equals(respuestaUsuario) ? true : false);
    }

    /**
     * Método privado que comprobará los datos proporcionados por el usuario en la invocación del gestor por si algún
     * atributo fuera inválido para el correcto procesado. No se asume nada y se debe hacer una comprobación.
     * 
     * @return Si todo ha ido bien o no
     */
    private boolean validarDatosEntrada() {

        if (url != null) {
            if (url.getProtocol().equalsIgnoreCase("http")) {
                LoggerUtils.log(2, CLASSNAME, "ejecutar",
                    "URL con protocolo HTTP - Cancelar procesado de certificados SSL");
                return false;
            }
            this.host = url.getHost();
            port = url.getPort();
            port = (port == -1 ? 443 : port);
        }

        if (host == null || port == null) {
            LoggerUtils.log(4, CLASSNAME, "ejecutar",
                "No se ha proporcionado un HOST-PORT | URL");
            return false;
        }

        return true;
    }

    /**
     * Método privado que cargará los keystore por defecto que se cargaría en una comunicación HTTPS.
     */
    private void cargarCacertsKeyStores() {
        this.cacertsLibra = TrustStoreUtils.getTrustStore();
        this.cacertsCA = TrustStoreUtils.getDefaultTrustStore();
        this.keyStoreLibra = TrustStoreUtils.loadKeyStoreFromCacerts(cacertsLibra);
        this.keyStoreCA = TrustStoreUtils.loadKeyStoreFromCacerts(cacertsCA);
    }

    /**
     * Método privado que obtendrá los certificados SSL presentados por el HOST y PORT dados.
     * 
     * @return Si todo ha ido bien o no
     */
    private boolean extraerCertificadosSSL() {
        this.sslCerts = TrustStoreUtils.extractSSLCertificateChains(cacertsLibra, host, port, timeout);
        return (sslCerts != null ? true : false);
    }

    /**
     * Método que obtendrá los HOSTS con un hipotético wildcard. Utilizado para comprobar contra el Subject del
     * certificado.
     * 
     * @return ArrayList con todos los hosts que podrían matchear contra el wildcard dado el caso.
     */
    private ArrayList<String> getHostsWildcards() {
        ArrayList<String> listHostWildcards = new ArrayList<String>();
        String[] splitHost = host.split("\\.");
        for (int i = 0; i < splitHost.length - 2; i++) {
            StringBuffer sbWildcard = new StringBuffer();
            for (int j = 0; j < splitHost.length; j++) {
                if (sbWildcard.length() != 0) {
                    sbWildcard.append(".");
                }
                if (j <= i) {
                    sbWildcard.append("*");
                } else {
                    sbWildcard.append(splitHost[j]);
                }
            }
            listHostWildcards.add(sbWildcard.toString());
        }

        return listHostWildcards;
    }

    /**
     * Comprobar que el HOST dado es un host válido. Primero contra el Subject del certificado y después si no, contra
     * los Subject Alternative Names del certificado.
     * 
     * @return boolean - Si el HostName es válido según el certificado
     */
    private boolean hostNameVerifier() {
        // Comprobar el HOST contra el SUBJECT del propio certificado.
        X509Certificate cert = sslCerts[0];
        ArrayList<String> listHostWildcards = getHostsWildcards();
        String subject = TrustStoreUtils.getSubjectCN(cert);
        if (subject.equals(host) || listHostWildcards.contains(subject)) {
            LoggerUtils.log(2, CLASSNAME, "hostNameVerifier",
                "Host verificado contra el Sujeto del certificado");

            return true;
        }
        // Comprobar el HOST contra todos los subject alternative names del certificado
        List<String> listSubjectAlternativeNames = TrustStoreUtils.getSubjectAlternativeNames(cert);
        if (listSubjectAlternativeNames != null && !listSubjectAlternativeNames.isEmpty()) {
            for (String subjectAlternativeName : listSubjectAlternativeNames) {
                if (subjectAlternativeName.equals(host) || listHostWildcards.contains(subjectAlternativeName)) {
                    LoggerUtils.log(2, CLASSNAME, "hostNameVerifier",
                        "Host verificado contra el los Nombres de Sujeto Alternativos del certificado");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Método privado que verificará si los certificados extraídos son o no auto-firmados y/o válidos.
     */
    private void comprobarCertificadosSSL() {
        boolean valido = true;
        boolean vigencia = true;
        boolean autofirmado = false;

        for (X509Certificate cert : sslCerts) {
            try {
                cert.checkValidity();
            } catch (CertificateExpiredException | CertificateNotYetValidException e1) {
                vigencia = false;
                LoggerUtils.log(4, CLASSNAME, "comprobarCertificadosSSL",
                    "ERROR - Mensaje: " + e1.getMessage()
                        + ". Traza:\n" + StringUtils.exceptionStackTraceToString(e1));
            }
        }
        try {
            autofirmado = CertChainValidator.isSelfSigned(sslCerts[0]);
        } catch (CertificateException | NoSuchAlgorithmException | NoSuchProviderException e) {
            valido = false;
            LoggerUtils.log(4, CLASSNAME, "comprobarCertificadosSSL",
                "ERROR - Mensaje: " + e.getMessage()
                    + ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
        }

        hostValido = hostNameVerifier();

        this.autofirmado = autofirmado;
        this.vigencia = vigencia;
        this.valido = valido;
    }

    /**
     * Método privado que verifica si la cadena del certificado suministrado es o no generada por alguno de los
     * certificados CA presentes en el trustore por defecto. En caso de serlo se establecerá un flag que invalida la
     * notificación que se le muestra al usuario.
     * 
     * @return boolean - Si ha verificado la cadena del certificado o no.
     */
    private boolean verifificarKeyStoreCA() {
        X509Certificate anterior = null;
        for (X509Certificate cert : sslCerts) {
            // Un certificado de la cadena solo cuenta si firma al anterior
            if (anterior != null) {
                try {
                    anterior.verify(cert.getPublicKey());
                } catch (GeneralSecurityException e) {
                    LoggerUtils.log(4, CLASSNAME, "verifificarKeyStoreCA",
                        "ERROR - Mensaje: " + e.getMessage()
                            + ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
                    break;
                }
            }
            try {
                if (CertChainValidator.validateKeyChain(cert, keyStoreCA)) {
                    this.verificado = true;
                    break;
                }
            } catch (CertificateException | InvalidAlgorithmParameterException | KeyStoreException
                | NoSuchAlgorithmException | NoSuchProviderException e) {
                LoggerUtils.log(4, CLASSNAME, "verifificarKeyStoreCA",
                    "ERROR - Mensaje: " + e.getMessage()
                        + ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
            }
            anterior = cert;
        }

        return verificado;
    }

    /**
     * Método que comprobará si el certificado en concreto está ya cargado en los cacerts de libra.
     * 
     * @return boolean - Si ha comprobado la cadena del certificado o no. Si lo ha comprobado, lo estará o no.
     */
    private boolean comprobarCertificadoCargadoKeyStoreLibra() {
        try {
            this.importados = CertChainValidator.validateKeyChain(sslCerts[0], keyStoreLibra);
        } catch (CertificateException | InvalidAlgorithmParameterException | KeyStoreException
            | NoSuchAlgorithmException | NoSuchProviderException e) {
            LoggerUtils.log(4, CLASSNAME, "comprobarCertificadoCargadoKeyStoreLibra",
                "ERROR - Mensaje: " + e.getMessage()
                    + ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
        }

        return this.importados;
    }

    /**
     * Mètodo privado que será invocado para la importación del certificado a los cacerts específicos de Libra.
     */
    private void importarCertificadosKeytoreLibra() {
        this.importados = TrustStoreUtils.importSSLCert2Cacerts(cacertsLibra, keyStoreLibra, sslCerts, host);
    }

    /**
     * Mètodo privado que será invocado para la importación del certificado al sistema operativo.
     */
    private void importarCertificadosSistemaOperativo() {
        OSCertManager.importCerts(sslCerts, host);
    }

    /**
     * Mètodo que se utilizará para ratificar la hipotesis de si se va a mostrar la ventana de certificados o no.
     * 
     * @return boolean -- Si el certificado no está importado en Libra y no es válido, no está vigente, su host no es
     *         válido, no está verificado o es auto-firmado.
     */
    private boolean isMostrarVentanaImportarCertificado() {
        return (!importados && (!valido || !vigencia || !hostValido || !verificado || autofirmado) ? true : false);
    }

    /**
     * Método que decidirá bajo el flujo del procesado si se va a importar o no el certificado al Cacerts de Libra.
     * 
     * @return boolean -- Si el flujo requiere a importar el certificado o no.
     */
    private boolean isImportarCertificadosKeytoreLibra() {
        boolean importar = false;

        if (deshabilitarVerificacion) {
            LoggerUtils.log(2, CLASSNAME, "isImportarCertificadosKeytoreLibra",
                "Importar debido a flag deshabilitarVerificacion activo");
            importar = true;
        } else if (isRespuestaImportar()) {
            LoggerUtils.log(2, CLASSNAME, "isImportarCertificadosKeytoreLibra",
                "Importar debido a que usuario ha solicitado su importación");
            importar = true;
        } else if (valido && verificado && vigencia && hostValido && !importados) {
            LoggerUtils.log(2, CLASSNAME, "isImportarCertificadosKeytoreLibra",
                "Importar certificado que es válido, está verificado por el CACERTS de JRE, está vigente y su HOST es VALIDO y que NO existe en el CACERTS del cliente");
            importar = true;
        }

        return importar;
    }

    /**
     * Método que decidirá bajo el flujo del procesado si se va a importar o no el certificado al Cacerts del Sistema
     * Operativo
     * 
     * @return boolean -- Si el flujo requiere a importar el certificado o no.
     */
    private boolean isImportarCertificadosSistemaOperativo() {

        return (isRespuestaImportar() && hostValido ? true : false);
    }

    /**
     * Método que invocará al resto de métodos y el cual se convertirá en el eje del uso por parte de los potenciales
     * clientes.
     * <br>
     * Utilizándolo se realiza todo el proceso necesario para la importación de un certificado SSL a Libra.
     */
    public void ejecutar() {
        LoggerUtils.log(2, CLASSNAME, "ejecutar",
            "Inicio proceso de certificados SSL del host: " + host + ". port: " + port + ". URL: " + url
                + ". Timeout: " + timeout + ". deshabilitarVerificacion" + deshabilitarVerificacion);

        LoggerUtils.log(2, CLASSNAME, "ejecutar", "validarDatosEntrada");
        if (!validarDatosEntrada()) {
            return;
        }

        LoggerUtils.log(2, CLASSNAME, "ejecutar", "cargarCacertsKeyStores");
        cargarCacertsKeyStores();

        LoggerUtils.log(2, CLASSNAME, "ejecutar", "extraerCertificadosSSL");
        if (!extraerCertificadosSSL()) {
            LoggerUtils.log(4, CLASSNAME, "ejecutar",
                "No fue posible obtener los certificados SSL del host: " + host);
            return;
        }

        LoggerUtils.log(2, CLASSNAME, "ejecutar", "comprobarCertificadosSSL");
        comprobarCertificadosSSL();

        if (!valido || !vigencia) {
            LoggerUtils.log(4, CLASSNAME, "ejecutar", "Certificados no válido o sin vigencia");
        }

        if (!deshabilitarVerificacion) {
            LoggerUtils.log(2, CLASSNAME, "ejecutar", "verifificarKeyStoreCA");
            if (verifificarKeyStoreCA()) {
                LoggerUtils.log(2, CLASSNAME, "ejecutar",
                    "El certificado está verificado por el KeyStore de CAs");
            } else {
                LoggerUtils.log(2, CLASSNAME, "ejecutar",
                    "El certificado NO está verificado por el KeyStore de CAs - Comprobar si no ha sido ya importado en una ejecución anterior");
            }

            if (comprobarCertificadoCargadoKeyStoreLibra()) {
                LoggerUtils.log(2, CLASSNAME, "ejecutar",
                    "El certificado ya existe en el KeyStore de Libra");
            } else {
                LoggerUtils.log(2, CLASSNAME, "ejecutar",
                    "El certificado NO existe en el KeyStore de Libra");
            }

            if (isMostrarVentanaImportarCertificado()) {
                LoggerUtils.log(2, CLASSNAME, "ejecutar",
                    "Certificado no importado previamente. Mostrar mensaje informando de la necesidad de cargarlo");

                WizardImportarCertificado msgImpCert = new WizardImportarCertificado();
                msgImpCert.setHost(host).setAutoFirmado(autofirmado).setValido(valido).setHostValido(hostValido)
                    .setVigencia(vigencia).setCertificado(sslCerts[0]);
                msgImpCert.lanzarWizard();
                this.respuestaUsuario = msgImpCert.getRespuesta();
            }
        }

        if (isImportarCertificadosKeytoreLibra()) {
            LoggerUtils.log(2, CLASSNAME, "ejecutar", "importarCertificadosKeytoreLibra");
            importarCertificadosKeytoreLibra();
        }

        if (isImportarCertificadosSistemaOperativo()) {
            LoggerUtils.log(2, CLASSNAME, "ejecutar", "importarCertificadosSistemaOperativo");
            importarCertificadosSistemaOperativo();
        }

        LoggerUtils.log(2, CLASSNAME, "ejecutar", "FIN PROCESO");
    }

    public static void main(String[] args) {
    }

}
