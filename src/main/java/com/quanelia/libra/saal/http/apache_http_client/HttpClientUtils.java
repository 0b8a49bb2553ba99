package com.quanelia.libra.saal.http.apache_http_client;

import com.quanelia.libra.saal.http.sockets.NoSNISSLSocketFactory;
import com.quanelia.libra.saal.utils.LoggerUtils;
import com.quanelia.libra.saal.utils.StringUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.config.ConnectionConfig;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.socket.ConnectionSocketFactory;
import org.apache.hc.client5.http.socket.PlainConnectionSocketFactory;
import org.apache.hc.client5.http.ssl.DefaultHostnameVerifier;
import org.apache.hc.client5.http.ssl.NoopHostnameVerifier;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.config.Registry;
import org.apache.hc.core5.http.config.RegistryBuilder;
import org.apache.hc.core5.ssl.SSLContextBuilder;
import org.apache.hc.core5.util.TimeValue;
import org.apache.hc.core5.util.Timeout;

/**
 * Utilidades para cliente HTTP Apache.
 */
public class HttpClientUtils {

    private static final String CLASSNAME = "HttpClientUtils";

    /**
     * Método que crea una factoría de sockets.
     * 
     * @param trustAll Si quiere confiar en todos los certificados o no
     * @param disableSNI Si quiere quitar el SNI del Client Hello o no.
     * @return Factoría de sockets.
     * @throws Exception Error.
     */
    private static SSLConnectionSocketFactory createSSLSocketFactory(boolean trustAll, boolean disableSNI)
        throws Exception {
        SSLContext sslContext;
        HostnameVerifier hostnameVerifier;
        if (trustAll) { // Confiar en todos los certificados
            sslContext = SSLContextBuilder.create()
                .loadTrustMaterial(null, (x509CertChain, authType) -> true)
                .build();
            hostnameVerifier = NoopHostnameVerifier.INSTANCE;
        } else { // Confiar en los certificados confiables en la máquina
            sslContext = SSLContext.getDefault();
            hostnameVerifier = new DefaultHostnameVerifier();
        }
        if (disableSNI) { // Deshabilitar SNI
            return new SSLConnectionSocketFactory(new NoSNISSLSocketFactory(sslContext.getSocketFactory()),
                hostnameVerifier);
        } else { // Dejar SNI como está
            return new SSLConnectionSocketFactory(sslContext, hostnameVerifier);

        }
    }

    /**
     * Realizar método GET.
     * 
     * @param url URL donde se quiere realizar el método GET.
     * @param timeout Timeout del método GET.
     * @param headers Cabeceras normales que se envían en la petición.
     * @param trustAllSSLCerts Si quiere confiar en todos los certificados SSL o no.
     * @param disableSNI Si quiere quitar el SNI del Client Hello o no.
     * @return Objeto de respuesta de la 'clase' HttpClientUtils, o null si se produce un error.
     */
    private static HttpClientUtilsResponse doGet(String url, int timeout, Map<String, String> headers,
        boolean trustAllSSLCerts, boolean disableSNI) {
        HttpClientUtilsResponse response = null;
        try {
            CloseableHttpResponse httpResponse = null;
            CloseableHttpClient httpClient = null;
            PoolingHttpClientConnectionManager connectionManager = null;
            SSLConnectionSocketFactory sslsf = createSSLSocketFactory(trustAllSSLCerts, disableSNI);

            Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create()
                .register("http", new PlainConnectionSocketFactory())
                .register("https", sslsf)
                .build();

            connectionManager = new PoolingHttpClientConnectionManager(registry);
            connectionManager.setDefaultConnectionConfig(ConnectionConfig.custom()
                .setConnectTimeout(Timeout.ofMilliseconds(timeout))
                .setTimeToLive(Timeout.ofMilliseconds(timeout * 10L))
                .setValidateAfterInactivity(TimeValue.ofSeconds(5))
                .build());
            connectionManager.setMaxTotal(100);
            connectionManager.setDefaultMaxPerRoute(20);

            httpClient = HttpClients.custom().setConnectionManager(connectionManager).build();

            RequestConfig requestConfig = RequestConfig.custom()
                .setResponseTimeout(Timeout.DISABLED)
                .setConnectionRequestTimeout(Timeout.ofMilliseconds(timeout))
                .build();

            HttpGet httpGet = new HttpGet(url);
            httpGet.setConfig(requestConfig);
            // Cabeceras normales
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    LoggerUtils.log(0, CLASSNAME, "doGet",
                        "Registrar Header: " + entry.getKey());
                    httpGet.setHeader(entry.getKey(), entry.getValue());
                }
            }

            httpResponse = httpClient.execute(httpGet);

            response = new HttpClientUtilsResponse(connectionManager, httpClient, httpResponse);
        } catch (Exception e) {
            LoggerUtils.log(4, CLASSNAME, "doGet",
                "ERROR - Mensaje: " + e.getMessage()
                    + ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));

        }
        return response;
    }

    /**
     * Realizar método GET.
     * 
     * @param url URL donde se quiere realziar el método GET.
     * @param timeout Timeout del método GET.
     * @param headers Cabeceras normales que se envían en la petición.
     * @param trustAllSSLCerts Si quiere confiar en todos los certificados SSL o no.
     * @return Objeto de respuesta de la 'clase' HttpClientUtils.
     */
    public static HttpClientUtilsResponse doGet(String url, int timeout, Map<String, String> headers,
        boolean trustAllSSLCerts) {
        HttpClientUtilsResponse response = doGet(url, timeout, headers, trustAllSSLCerts, false);

        if (response == null || response.getHttpResponse() == null) {
            // Reintentar deshabilitando SNI
            LoggerUtils.log(2, CLASSNAME, "doGet",
                "PASO A WORKAROUND DISABLE_SNI");
            response = doGet(url, timeout, headers, trustAllSSLCerts, true);
        }

        return response;
    }

    /**
     * Realizar método GET.
     * 
     * @param url URL donde se quiere realziar el método GET.
     * @param timeout Timeout del método GET.
     * @param headers Cabeceras normales que se envían en la petición.
     * @param trustAllSSLCerts Si quiere confiar en todos los certificados SSL o no.
     * @return Objeto de respuesta de la 'clase' HttpClientUtils.
     */
    public static HttpClientUtilsResponse doGet(URL url, int timeout, Map<String, String> headers,
        boolean trustAllSSLCerts) {
        return doGet(url.toExternalForm(), timeout, headers, trustAllSSLCerts);
    }

    /**
     * Realizar método GET.
     * 
     * @param uri URI donde se quiere realziar el método GET.
     * @param timeout Timeout del método GET.
     * @param headers Cabeceras normales que se envían en la petición.
     * @param trustAllSSLCerts Si quiere confiar en todos los certificados SSL o no.
     * @return Objeto de respuesta de la 'clase' HttpClientUtils.
     */
    public static HttpClientUtilsResponse doGet(URI uri, int timeout, Map<String, String> headers,
        boolean trustAllSSLCerts) {
        return doGet(uri.toString(), timeout, headers, trustAllSSLCerts);
    }

    /**
     * Realizar método GET forzando DISABLE_SNI.
     * 
     * @param url URL donde se quiere realziar el método GET.
     * @param timeout Timeout del método GET.
     * @param headers Cabeceras normales que se envían en la petición.
     * @param trustAllSSLCerts Si quiere confiar en todos los certificados SSL o no.
     * @return Objeto de respuesta de la 'clase' HttpClientUtils, o null si se produce un error.
     */
    public static HttpClientUtilsResponse doGetForceDisableSNI(String url, int timeout,
        Map<String, String> headers,
        boolean trustAllSSLCerts) {
        return doGet(url, timeout, headers, trustAllSSLCerts, true);
    }

    /**
     * Realizar método GET forzando DISABLE_SNI.
     * 
     * @param url URL donde se quiere realizar el método GET.
     * @param timeout Timeout del método GET.
     * @param headers Cabeceras normales que se envían en la petición.
     * @param trustAllSSLCerts Si quiere confiar en todos los certificados SSL o no.
     * @return Objeto de respuesta de la 'clase' HttpClientUtils, o null si se produce un error.
     */
    public static HttpClientUtilsResponse doGetForceDisableSNI(URL url, int timeout,
        Map<String, String> headers,
        boolean trustAllSSLCerts) {
        return doGetForceDisableSNI(url.toExternalForm(), timeout, headers, trustAllSSLCerts);
    }

    /**
     * Realizar método GET forzando DISABLE_SNI.
     * 
     * @param uri URI donde se quiere realziar el método GET.
     * @param timeout Timeout del método GET.
     * @param headers Cabeceras normales que se envían en la petición.
     * @param trustAllSSLCerts Si quiere confiar en todos los certificados SSL o no.
     * @return Objeto de respuesta de la 'clase' HttpClientUtils, o null si se produce un error.
     */
    public static HttpClientUtilsResponse doGetForceDisableSNI(URI uri, int timeout, Map<String, String> headers,
        boolean trustAllSSLCerts) {
        return doGetForceDisableSNI(uri.toString(), timeout, headers, trustAllSSLCerts);
    }

    /**
     * Wrapper HttpClientUtilsResponse empaqueta los elementos principales de Apache HttpClient que hay que cerrar tras
     * realizar una llamada. Incluye un método accesorio, close() para cerrar todos los elementos principales.
     */
    public static class HttpClientUtilsResponse {

        PoolingHttpClientConnectionManager connectionManager = null;
        CloseableHttpClient httpClient = null;
        CloseableHttpResponse httpResponse = null;

        /**
         * Constructor del wrapper.
         * 
         * @param connectionManager Manager de conexiones del cliente.
         * @param httpClient Cliente HTTP.
         * @param httpResponse Respuesta HTTP.
         */
        public HttpClientUtilsResponse(PoolingHttpClientConnectionManager connectionManager,
            CloseableHttpClient httpClient, CloseableHttpResponse httpResponse) {
            this.connectionManager = connectionManager;
            this.httpClient = httpClient;
            this.httpResponse = httpResponse;
        }

        /**
         * Obtener el manager de conexiones del cliente.
         * 
         * @return Manager de conexiones del cliente.
         */
        public PoolingHttpClientConnectionManager getConnectionManager() {
            return connectionManager;
        }

        /**
         * Obtener el cliente HTTP.
         * 
         * @return Cliente HTTP.
         */
        public CloseableHttpClient getHttpClient() {
            return httpClient;
        }

        /**
         * Obtener la respuesta HTTP.
         * 
         * @return Respuesta HTTP.
         */
        public CloseableHttpResponse getHttpResponse() {
            return httpResponse;
        }

        /**
         * Obtener la entidad de la respuesta HTTP.
         * 
         * @return Entidad de la respuesta HTTP.
         */
        public HttpEntity getEntity() {
            return httpResponse != null ? httpResponse.getEntity() : null;
        }

        /**
         * Cerrar los elementos principales del cliente.
         * 
         * @throws IOException Error
         */
        public void close() throws IOException {
            IOException ex = null;
            if (httpResponse != null) {
                try {
                    httpResponse.close();
                } catch (Exception e) {
                    ex = new IOException(e);
                }
            }
            if (httpClient != null) {
                try {
                    httpClient.close();
                } catch (Exception e) {
                    ex = new IOException(e);
                }
            }
            if (connectionManager != null) {
                try {
                    connectionManager.close();
                } catch (Exception e) {
                    ex = new IOException(e);
                }
            }
            if (ex != null) {
                throw ex;
            }
        }
    }
}
