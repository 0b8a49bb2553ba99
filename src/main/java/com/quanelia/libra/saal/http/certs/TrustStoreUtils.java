package com.quanelia.libra.saal.http.certs;

import com.quanelia.libra.saal.core.InstalacionManager;
import com.quanelia.libra.saal.http.certs.verification.CertChainValidator;
import com.quanelia.libra.saal.utils.FileUtils;
import com.quanelia.libra.saal.utils.JVMUtils;
import com.quanelia.libra.saal.utils.LoggerUtils;
import com.quanelia.libra.saal.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.client5.http.ssl.DefaultClientTlsStrategy;
import org.apache.hc.core5.http.HttpHost;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/*
 * Utilidad cacerts
 */

public class TrustStoreUtils {
	
	/** Nombre de la clase. */
	private static final String CLASSNAME = "TrustStoreUtils";
	/** Clave por defecto del fichero cacerts de Java */
	public static final String CACERTS_DEFAULT_PASSWORD = "changeit";
	
	/** Dígitos hexadecimales. */
	private static final char[] HEXDIGITS = "0123456789abcdef".toCharArray();
	
	/*FUNCION ESTATICA QUE TRANSFORMA UN ARRAY DE BYTES A STRING EN FORMATO HEXADECIMAL*/
	private static String toHexString(byte[] bytes) {
	    StringBuilder sb = new StringBuilder(bytes.length * 3);
	    for (int b : bytes) {
	      b &= 0xff;
	      sb.append(HEXDIGITS[b >> 4]);
	      sb.append(HEXDIGITS[b & 15]);
	      sb.append(' ');
	    }
	    return sb.toString();
	}
	
	/**
	 * Conserva la cadena de certificados enviados por el servidor.  
	 */
	private static class SavingTrustManager implements X509TrustManager {
		
		private final X509TrustManager tm;
		private X509Certificate[] chain;
		
     	SavingTrustManager(X509TrustManager tm) {
    		this.tm = tm;
    	}

		public X509Certificate[] getAcceptedIssuers() {
    		return new X509Certificate[0];
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
		    throws CertificateException {
		  throw new UnsupportedOperationException();
		}

     	public void checkServerTrusted(X509Certificate[] chain, String authType)
    	    throws CertificateException {
    	      // El reintento sin SNI no sustituye la cadena ya recibida
    	      if (this.chain == null) {
    	    	  this.chain = chain;
    	      }
    	      tm.checkServerTrusted(chain, authType);
		}
	};
	
	/** 
	 * Obtener la ruta del KeyStore de certificados cacerts por defecto (Java).
	 * @return la ruta del fichero cacerts
	 */
	private static String getDefaultCacertsPath() {
		
		return JVMUtils.getJavaHome() + File.separatorChar + "lib" + 
				File.separatorChar + "security" + File.separatorChar + "cacerts";
    }
	
    /** 
     * Intentar abrir conexion HTTPS con el servidor para iniciar el handshake SSL.
     * 
     * @param sc objeto SSLContext
     * @param host servidor remoto
     * @param port puerto donde está publicado el servicio HTTPS
     * @param timeout tiempo en milisegundos
     * @param disableSNI si true deshabilitar SNI, false en caso contrario
     * @return True si se ha podido establecer el saludo, False en caso de error
     */
    private static boolean startHandshake(SSLContext sc, String host, int port, int timeout, boolean disableSNI) {
    	
		boolean executed = false;
		DefaultClientTlsStrategy tlsStrategy = new DefaultClientTlsStrategy(sc, (hostname, session) -> true);
		
		if(disableSNI) {
		    //HttpClient Workaround SNI
			tlsStrategy = new DefaultClientTlsStrategy(sc, (hostname, session) -> true) {
			    @Override
			    public void initializeSocket(final SSLSocket socket) {
			        super.initializeSocket(socket);
			        SSLParameters params = socket.getSSLParameters();
			        params.setServerNames(Collections.emptyList());
			        socket.setSSLParameters(params);
			    }
			};
		}
		
	    // Crear objeto CloseableHttpClient auto cerrable (try-with-resources)
		try(CloseableHttpClient httpClient = 
    		// Crear objeto HttpClient
                HttpClients.custom().setConnectionManager(
                		PoolingHttpClientConnectionManagerBuilder.create().setTlsSocketStrategy(tlsStrategy).build()
                )
                .build()) {
			// Host HTTP
			HttpHost target = new HttpHost("https", host, port);
			
			// Cliente
	    	HttpClientContext context = HttpClientContext.create();

	    	LoggerUtils.log(2, CLASSNAME, "startHandshake", "Opening connection to " + host + ":" + port + "...");
	    	
	    	// Crear objeto HTTP Request Get
		    HttpGet request = new HttpGet(target.toURI());

		    // Crear objeto CloseableHttpResponse auto cerrable (try-with-resources)
		    try(CloseableHttpResponse response = httpClient.execute(request)) {
		    	
		    	LoggerUtils.log(2, CLASSNAME, "startHandshake", "Starting SSL handshake...");
				executed = true;
				LoggerUtils.log(2, CLASSNAME, "startHandshake", "No errors, certificate is already trusted");
		    }
		    catch(IOException e) {
				LoggerUtils.log(4, CLASSNAME, "startHandshake", 
						"ERROR - Mensaje: " + e.getMessage() 
						+ ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
			}
	    	
		}
	    catch (IOException e) {
			LoggerUtils.log(4, CLASSNAME, "startHandshake", 
					"ERROR - Mensaje: " + e.getMessage() 
					+ ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
		}
		return executed;
    }
    
    /** 
     * Intentar abrir conexion HTTPS con el servidor para iniciar el handshake SSL.
     * 
     * @param sc objeto SSLContext
     * @param host servidor remoto
     * @param port puerto donde está publicado el servicio HTTPS
     * @param timeout tiempo en milisegundos
     */
    private static void startHandshake(SSLContext sc, String host, int port, int timeout) {

    	if(!startHandshake(sc, host, port, timeout, false)) {
			LoggerUtils.log(2, CLASSNAME, "startHandshake", "WORKAROUND SNI");
    		startHandshake(sc, host, port, timeout, true);
    	}
    		
    }
    
	/** 
	 * Obtener listado de URLs a partir de un objeto X509Certificate.
	 * 
	 * @param cert objeto X509Certificate
	 * @return listado de Subject Alternative Names
	 */
	public static ArrayList<String> getSubjectAlternativeNames(X509Certificate cert){
		
		ArrayList<String> listSubjectAlternativeNames = new ArrayList<String>();
		
		try {
            if(cert.getSubjectAlternativeNames() != null && !cert.getSubjectAlternativeNames().isEmpty()) {
            	 /*Los datos de la lista de resultado se devuelven de esta manera:
                 * [type, data]
                 * type int. 0: otherName, 1: rfc822Name, 2: dNSName, ... 7: iPAddress*/
                 Iterator<List<?>> it = cert.getSubjectAlternativeNames().iterator();
                 while(it.hasNext()){
                     @SuppressWarnings("unchecked")
                     List<Object> item = (List<Object>) it.next();
                     Integer type = (Integer)item.get(0);
                     try
                     {
                         ASN1InputStream decoder = null;
                         if (item.toArray()[1] instanceof byte[])
                         {
                             decoder = new ASN1InputStream((byte[])item.toArray()[1]);
                         }
                         else if (item.toArray()[1] instanceof String )
                         {
                            //Se añade el string a la lista.
                            listSubjectAlternativeNames.add(
                            		(String)item.toArray()[1]);
                             
                         }
                         
                         if (decoder == null)
                         {
                             continue;
                         }
                         else
                         {
                        	 ASN1Encodable encoded = decoder.readObject();
                        	 encoded = ((DERSequence) encoded).getObjectAt(1);
                            
                            encoded = ((DERTaggedObject)encoded).getBaseObject();
                        	encoded = ((DERTaggedObject)encoded).getBaseObject();
                        	/*La cadena de caracteres se obtiene en formato UTF8.*/
                        	String identity = ((DERUTF8String)encoded).getString();
                        	listSubjectAlternativeNames.add(identity);
                         }
                     }
                     catch (Exception e)
                     {
                     	LoggerUtils.log(4, CLASSNAME, "extraerSubjectAlternativeNames", 
								"ERROR - Mensaje: " + e.getMessage() 
								+ ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
                     }
                 }
            }
        } catch (CertificateParsingException e) {
        	LoggerUtils.log(4, CLASSNAME, "extraerSubjectAlternativeNames", 
					"ERROR - Mensaje: " + e.getMessage() 
					+ ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
		}
		
		return listSubjectAlternativeNames;
	}
	
	/**
	 * Obtener el CN (Common Name) de un certificado X509.
	 * 
	 * @param cert objeto X509Certificate
	 * @return CN (Common Name), o cadena vacía si el sujeto no lo tiene
	 */
	public static String getSubjectCN(X509Certificate cert) {
		
		/*Información del titular*/
		X500Principal principal = cert.getSubjectX500Principal();
		
		X500Name x500name = new X500Name(principal.getName());
		RDN[] cn = x500name.getRDNs(BCStyle.CN);
		return cn.length == 0 ? "" : IETFUtils.valueToString(cn[0].getFirst().getValue());
		
	}
	
	/**
	 * Cargar el almacén de muestra del almacén de confianza externo.
	 * 
	 * @param cacertsFile el objeto del almacén de certificados.
	 * @return objeto KeyStore
	 */
	public static KeyStore loadKeyStoreFromCacerts(File cacertsFile) {
		
		KeyStore ks = null;
		InputStream in = null;
		
		try {
		    in = new FileInputStream(cacertsFile);
		    //Inicializar 
		    ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(in, CACERTS_DEFAULT_PASSWORD.toCharArray());
			
		}
		catch (KeyStoreException | CertificateException |IOException | 
				NoSuchAlgorithmException e) {
			LoggerUtils.log(4, CLASSNAME, "loadKeyStoreFromCacerts", 
					"ERROR - Mensaje: " + e.getMessage() 
					+ ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
		}
		finally {
			if(in != null) {
		    	try {
		    		in.close();
				} catch (IOException e) {
					//Ignore error
				}
		    }
		}
		
		return ks;
		
	}
	
	/**
	 * Actualizar almacén de certificados externo cacerts con el almacén de muestra.
	 * 
	 * @param ks KeyStore a actualizar
	 * @param cacertsFile cacerts a actualizar
	 * @return True si se ha guardado, False en caso de error
	 */
	public static boolean updateKeyStoreFromCacerts(KeyStore ks, File cacertsFile) {
		
		OutputStream out = null;
		boolean updated = false;
		
		try {
		    out = new FileOutputStream(cacertsFile);
			ks.store(out, CACERTS_DEFAULT_PASSWORD.toCharArray());
			updated = true;
		} 
		catch (CertificateException |IOException | KeyStoreException | 
				NoSuchAlgorithmException e) {
			LoggerUtils.log(4, CLASSNAME, "updateKeyStoreFromCacerts", 
					"ERROR - Mensaje: " + e.getMessage() 
					+ ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
		}
		finally {
			if(out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					//Ignore error
				}
		    }
		}
		
		return updated;
	}
	
	/** 
	 * Obtener el objeto File del KeyStore de certificados cacerts por defecto (Java).
	 * @return el fichero cacerts por defecto
	 */
	public static File getDefaultTrustStore() {
		
		return new File(TrustStoreUtils.getDefaultCacertsPath());
    }
	
	/** 
	 * Obtener el objeto File del KeyStore de certificados cacerts externo.
	 * 
	 * @return objeto File cacerts
	 */
	public static File getTrustStore() {
		
		File cacertsFile = null;
		
		String rutaCacertsUserFile = InstalacionManager.getFicheroTrustStore();
		File cacertsUserFile = new File(rutaCacertsUserFile);
		
	    // Copiar cacerts por defecto a la maquina del usuario si no existe.
	    if(!cacertsUserFile.isFile() || cacertsUserFile.length() == 0){
	    	try {
			    Files.copy(Paths.get(TrustStoreUtils.getDefaultCacertsPath()), Paths.get(rutaCacertsUserFile), StandardCopyOption.REPLACE_EXISTING);
			    
				cacertsUserFile = new File(rutaCacertsUserFile);
	    	} catch (IOException e) {
	    		LoggerUtils.log(4, CLASSNAME, "getTrustStore", 
						"ERROR - Mensaje: " + e.getMessage() 
						+ ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
			}
	    }
	    
	    cacertsFile = cacertsUserFile;
		
		return cacertsFile;
		
	}
	
	/**
	 * Borrar el almacén de certificados cacerts.
	 */
	public static void borrarTrustStore() {
		
		//Borrar fichero cacerts
		LoggerUtils.log(2, CLASSNAME, "borrarTrustStore", "Borrar fichero cacerts que contiene los certificados importados.");
		FileUtils.deleteFile(TrustStoreUtils.getCacertsPath());
		
	}
	
	/*FUNCION PARA OBTENER RUTA DE CACERTS EXTERNO*/
	public static String getCacertsPath() {
		
		return TrustStoreUtils.getTrustStore().getAbsolutePath();
	}
	
	/*FIN FUNCION PARA OBTENER RUTA DE CACERTS*/
	
	/*FUNCION PARA OBTENER CERTIFICADOS DE UN SERVIDOR REMOTO*/
	public static X509Certificate[] extractSSLCertificateChains(File cacerts, String host, int port, int timeout) {
		
		X509Certificate[] chain = null;
	   
		try {
			LoggerUtils.log(2, CLASSNAME, "extractSSLCertificateChains", 
	                "Loading KeyStore " + cacerts + "...");
			
			KeyStore ks = TrustStoreUtils.loadKeyStoreFromCacerts(cacerts);
		    SSLContext context = SSLContext.getInstance("TLS");
		    //Gestor de confianza basado en el almacén cacerts local.
		    TrustManagerFactory tmf = 
		    		TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		    tmf.init(ks);
		    X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
		    SavingTrustManager tm = new SavingTrustManager(defaultTrustManager);
		    
		    context.init(null, new TrustManager[] {tm}, null);
		
		    TrustStoreUtils.startHandshake(context, host, port, timeout);
		    
		    chain = tm.chain;
		    
		    LoggerUtils.log(2, CLASSNAME, "extractSSLCertificateChains", 
	                "Server sent " + (chain != null ? chain.length : "0") + " certificate(s):");
		}
		catch (KeyStoreException | NoSuchAlgorithmException | KeyManagementException e) {
			LoggerUtils.log(4, CLASSNAME, "extractSSLCertificateChains", 
					"ERROR - Mensaje: " + e.getMessage() 
					+ ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
		}
		
		return chain;
	}
	/*FIN FUNCION PARA OBTENER CERTIFICADOS DE UN SERVIDOR REMOTO*/
	
	/*FUNCION PARA VALIDAR CERTIFICADO SSL CON LOS CERTIFICADOS CA CACERTS*/
	/**
	 * Validar la cadena de certificados de confianza.
	 * @param cacerts el fichero cacerts
	 * @param host el host de donde se obtiene el objeto X509Certificate
	 * @param port el puerto de donde se obtiene el objeto X509Certificate
	 * @param timeout el tiempo en ms de inicio del saludo SSL
	 * @return True si se ha validado correctamente, False en caso de error
	 */
	public static boolean verifySSLCert(File cacerts, String host, int port, int timeout) {
		
		boolean verified = false;
		
		X509Certificate[] chain = TrustStoreUtils.extractSSLCertificateChains(cacerts, host, port, timeout);
	    if (chain == null) {
	      LoggerUtils.log(2, CLASSNAME, "verifySSLCert", 
	          "Could not obtain server certificate chain");
	      return false;
	    }
		
		X509Certificate cert = chain[0];
		
		KeyStore ksCAs = TrustStoreUtils.loadKeyStoreFromCacerts(cacerts);
		try {
			verified = CertChainValidator.validateKeyChain(cert, ksCAs);
		}
		catch (CertificateException | InvalidAlgorithmParameterException | KeyStoreException | 
				NoSuchAlgorithmException | NoSuchProviderException e) {
			LoggerUtils.log(4, CLASSNAME, "verifySSLCert", 
					"ERROR - Mensaje: " + e.getMessage() 
					+ ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
		}
		
	    return verified;
	   
	}
	/*FIN FUNCION PARA VALIDAR CERTIFICADO SSL*/
	
	/*FUNCION PARA IMPORTAR CERTIFICADO DE UN SERVIDOR REMOTO*/
	/** 
	 * Importar al almacén de certificados cacerts, los certficados contenidos en el KeyStore.
	 * 
	 * @param cacerts el fichero cacerts.
	 * @param ks el KeyStore con los certisficados a importar en cacerts.
	 * @param chain los certificados obtenidos desde el servidor remoto.
	 * @param host el host remoto publicado en el servicio HTTPS
	 * @return True si se ha podido transferir los datos, False en caso de error
	 */
	public static boolean importSSLCert2Cacerts(File cacerts, KeyStore ks, X509Certificate[] chain, String host) {
		
		boolean imported = false;
		
		try {
		    MessageDigest sha1 = MessageDigest.getInstance("SHA1");
		    MessageDigest md5 = MessageDigest.getInstance("MD5");
			for (int i = 0; i < chain.length; i++) {
				X509Certificate cert = chain[i];
		      
				sha1.update(cert.getEncoded());
				md5.update(cert.getEncoded());
		    }
			
			for (int i = 0; i < chain.length; i++) {
				X509Certificate cert = chain[i];
				String alias = host + "-" + i;
				ks.setCertificateEntry(alias, cert);
				LoggerUtils.log(2, CLASSNAME, "importSSLCert2Cacerts",
					"Added certificate to keystore '" + cacerts.getAbsolutePath() + "'" + " using alias '"
					+ alias + "'");
			}
			
			imported = TrustStoreUtils.updateKeyStoreFromCacerts(ks, cacerts);
		}
		catch (KeyStoreException | NoSuchAlgorithmException | CertificateException e) {
			LoggerUtils.log(4, CLASSNAME, "importSSLCert2Cacerts", 
					"ERROR - Mensaje: " + e.getMessage() 
					+ ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
		}
		
		return imported;
	
	}
	
	/*FUNCION PARA IMPORTAR CERTIFICADO DE UN SERVIDOR REMOTO*/
	/**
	 * Importa los certificados de una servidor HTTPS externo en el almacén de certificados cacerts.
	 * 
	 * @param cacerts el fichero cacerts
	 * @param host el host remoto
	 * @param port el puerto remoto
	 * @param timeout tiempo en milisegundos
	 * @return True si se ha podido transferir los datos, False en caso de error
	 */
	public static boolean importSSLCert2Cacerts(File cacerts, String host, int port, int timeout) {
		
		KeyStore ks = TrustStoreUtils.loadKeyStoreFromCacerts(cacerts);
		X509Certificate[] chain = TrustStoreUtils.extractSSLCertificateChains(cacerts, host, port, timeout);
	    if (chain == null) {
	      LoggerUtils.log(2, CLASSNAME, "importSSLCert2Cacerts", 
	          "Could not obtain server certificate chain");
	      return false;
	    }
	    
	    return importSSLCert2Cacerts(cacerts, ks, chain, host);

	}
	
	public static boolean importSSLCert2Cacerts(File cacerts, URL url, int timeout) {
	    
		boolean imported = false;
		
	    if (url.getProtocol().equalsIgnoreCase("https") ){
			imported = importSSLCert2Cacerts(cacerts, 
	                  url.getHost(), url.getPort(), timeout);
	    }
		
		return imported;
	}
	
}
