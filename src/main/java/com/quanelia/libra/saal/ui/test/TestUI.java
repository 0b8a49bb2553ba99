/*
 * Manual checks for the application's message dialogs and wizards. Each private static method
 * builds one dialog with fixed sample content and shows it, and no method shares state with
 * another.
 */
package com.quanelia.libra.saal.ui.test;

import com.quanelia.libra.saal.http.certs.TrustStoreUtils;
import com.quanelia.libra.saal.ui.MensajeBuilder;
import com.quanelia.libra.saal.ui.MensajeHtmlBuilder;
import com.quanelia.libra.saal.ui.wizards.WizardImportarCertificado;
import com.quanelia.libra.saal.ui.wizards.WizardOSWarning;
import com.quanelia.libra.saal.utils.web_browser.check_os.OsCertified;

import java.awt.Dimension;
import java.io.File;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;

import javax.swing.JButton;
import javax.swing.JPanel;

public class TestUI {

	@SuppressWarnings("unused")
	private static void testMensajeSimple() {
		// The body is plain text because setIsHtml(false) is passed below, so paragraphs are
		// separated by two newlines rather than HTML tags.
		StringBuffer sbError = new StringBuffer();
		sbError.append("¡Advertencia de seguridad!");
		sbError.append("\n");
		sbError.append("\n");
		sbError.append("Está intentando conectarse a LIBRA usando un servidor no seguro.");
		sbError.append("\n");
		sbError.append("\n");
		sbError.append("En futuras versiones será obligatorio el uso de un certificado SSL válido.");
		sbError.append("\n");
		sbError.append("\n");
		sbError.append("Para más información contacte con su departamento de informática y/o proveedor de sistemas.");

		MensajeBuilder
				.newInstance()
				.setMsg(sbError.toString())
				.setIsHtml(false)
				.setInitialSize(new Dimension(600, 400)).build()
				.mostrarMensaje();
	}

	@SuppressWarnings("unused")
	private static void testMensajeCustomToolbar() {
		String msgHtml = MensajeHtmlBuilder.newInstance()
				.addMensaje("<h2><center>¡Advertencia de seguridad!</center></h2>")
				.addMensaje("<p>Está intentando conectarse a LIBRA usando un servidor no seguro.</p>")
				.addMensaje("<br/>")
				.addMensaje("<p>En futuras versiones será obligatorio el uso de un certificado SSL válido.</p>")
				.addMensaje("<br/>")
				.addMensaje("<p>Para más información contacte con su departamento de informática y/o proveedor de sistemas.<p>")
				.build();
		
		// Neither button gets an action listener, so the toolbar only shows where a custom panel
		// is placed in the message.
		JPanel panelCustomToolbar = new JPanel();
		panelCustomToolbar.add(new JButton("Borrar Caché"));
		panelCustomToolbar.add(new JButton("Borrar Certificados"));
		
		MensajeBuilder
				.newInstance()
				.setMsg(msgHtml)
				.setIsHtml(true)
				.setCustomToolbar(panelCustomToolbar).build()
				.mostrarMensaje();
	}

	@SuppressWarnings("unused")
	private static void testWizardImportarCertificado() {
		WizardImportarCertificado msgImpCert = new WizardImportarCertificado();
		try {
			// The default trust store serves only as a source of a real X509Certificate to
			// display.
			File cacertsCA = TrustStoreUtils.getDefaultTrustStore();
			KeyStore keyStoreCA = TrustStoreUtils.loadKeyStoreFromCacerts(cacertsCA);
			// An empty store makes nextElement throw NoSuchElementException, and the catch below
			// does not handle that.
			String alias = keyStoreCA.aliases().nextElement();
			// With valido, vigencia and hostValido all true, the self-signed note is the only
			// listed reason. The import button stays visible because it is hidden only when
			// vigencia is false.
			msgImpCert.setHost("https://www.proveedor.example")
					.setAutoFirmado(true)
					.setValido(true)
					.setHostValido(true)
					.setVigencia(true)
					.setCertificado((X509Certificate) keyStoreCA.getCertificate(alias));
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
		// The wizard also opens after a KeyStoreException. The certificate may then be null, which
		// leaves the certificate details section empty.
		msgImpCert.lanzarWizard();
	}
	
	@SuppressWarnings("unused")
	private static void testWizardOSWarning() {
		WizardOSWarning msgOsWarning = new WizardOSWarning()
			.setDetalleOsCertificados(MensajeHtmlBuilder.newInstance().addMensaje(OsCertified.getSOsCertificados()).build());
		msgOsWarning.lanzarWizard();
	}
	
}
