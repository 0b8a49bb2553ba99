/*
 * Installs an X.509 certificate in the Windows trusted root store of the current user by running
 * certutil, and does nothing on other systems. The public importCert and importCerts check the
 * platform and then hand off to importCertWindows. importCertWindows writes the certificate to a
 * .cer file in the installation directory, runs certutil on it, logs each line certutil prints,
 * and then deletes the file. Failures are logged rather than thrown, so callers get no sign that
 * the import failed.
 */
package com.quanelia.libra.saal.http.certs.os;

import com.quanelia.libra.saal.core.InstalacionManager;
import com.quanelia.libra.saal.utils.LoggerUtils;
import com.quanelia.libra.saal.utils.OSUtils;
import com.quanelia.libra.saal.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;

public class OSCertManager {

	private static final String CLASSNAME = OSCertManager.class.getSimpleName();

	/**
	 * Writes the certificate's DER encoding to the file, then writes its Base64 text through a
	 * UTF-8 writer; encoding and I/O failures are logged and swallowed.
	 */
	private static void writeCert2File(final X509Certificate cert, File file) {
		FileOutputStream os = null;
		Writer wr = null;
		try {
			final byte[] buf = cert.getEncoded();
			os = new FileOutputStream(file);
			os.write(buf);
			wr = new OutputStreamWriter(os, Charset.forName("UTF-8"));
			wr.write(Base64.getEncoder().encodeToString(buf));
		} catch (CertificateEncodingException | IOException e) {
			LoggerUtils.log(4, CLASSNAME, "importCertWindows", "ERROR - Mensaje: "+e.getMessage()+". Traza:\n"+StringUtils.exceptionStackTraceToString(e));
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
			if (wr != null) {
				try {
					wr.flush();
					wr.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static File createCertFile(final X509Certificate cert, final String alias) {
		File certFile = null;
		// Dots in the alias become underscores, so alias "my.site" gives "my_site.cer" inside the
		// installation directory.
		String rutaCerFile = InstalacionManager.getDirectorioInstalacion() + File.separatorChar + alias.replace(".", "_") + ".cer";
		certFile = new File(rutaCerFile);
		writeCert2File(cert, certFile);
		return certFile;
	}

	private static void importCertWindows(final X509Certificate cert, final String alias) {
		Process process = null;
		File certFile = null;
		try {
			certFile = createCertFile(cert, alias);
			// -user targets the current user's store rather than the machine's, and -f forces the
			// add into the Root store.
			String[] comando = { "certutil", "-addstore", "-user", "-f", "Root", "\"" + certFile.getAbsolutePath() + "\""};
			LoggerUtils.log(2, CLASSNAME, "importCertWindows", "Command: " + Arrays.toString(comando));

			ProcessBuilder pb = new ProcessBuilder(comando);
			// Merging stderr into stdout lets the single reader below drain all output; reading to
			// end of stream also waits until certutil closes its output.
			pb.redirectErrorStream(true);
			process = pb.start();

			BufferedReader inStreamReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			String linea = null;

			while ((linea = inStreamReader.readLine()) != null)
				LoggerUtils.log(2, CLASSNAME, "importCertWindows", "Resultado: " + linea);

		} catch (Error err) {
			LoggerUtils.log(4, CLASSNAME, "importCertWindows", "ERROR - Mensaje: "+err.getMessage()+". Traza:\n"+StringUtils.errorStackTraceToString(err));
		} catch (Exception ex) {
			LoggerUtils.log(4, CLASSNAME, "importCertWindows", "ERROR - Mensaje: "+ex.getMessage()+". Traza:\n"+StringUtils.exceptionStackTraceToString(ex));
		} finally {
			// Runs on success and failure alike; if the file can't be deleted now, deletion is
			// left to JVM exit.
			if (certFile != null && !certFile.delete()) certFile.deleteOnExit();
		}
	}

	/**
	 * Import CERT
	 */
	public static void importCert(final X509Certificate cert, final String alias) {
		if (OSUtils.isWindows())
			importCertWindows(cert, alias);
	}

	/**
	 * Import CERTS
	 */
	public static void importCerts(final X509Certificate[] certs, final String alias) {
		// A null or empty array is ignored; only the last certificate of the array is imported,
		// under the given alias.
		if (certs != null && certs.length > 0 && OSUtils.isWindows())
			importCertWindows(certs[certs.length - 1], alias);
			
	}

}
