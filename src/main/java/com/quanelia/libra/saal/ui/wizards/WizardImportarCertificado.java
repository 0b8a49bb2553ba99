package com.quanelia.libra.saal.ui.wizards;

import com.quanelia.libra.saal.http.certs.TrustStoreUtils;
import com.quanelia.libra.saal.i18n.PreventExceptionResourceBundle;
import com.quanelia.libra.saal.ui.MensajeHtmlBuilder;
import com.quanelia.libra.saal.ui.wizards.templates.WizardTemplate;
import com.quanelia.libra.saal.utils.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;

/**
 * Asistente que muestra al usuario un mensaje de error cuando ha intentado importar
 * un certificado que no cumple los criterios básicos de confianza.
 * 
 * @see {@link WizardTemplate}
 *
 */
public class WizardImportarCertificado extends WizardTemplate {
	
	/**
	 * Respuesta que indica que se desea cancelar
	 */
	public static final String RESPUESTA_CANCELAR = "C";
	
	/**
	 * Respuesta que indica que se desea continuar sin importar el certificado
	 */
	public static final String RESPUESTA_IGNORAR = "I";
	
	/**
	 * Respuesta que indica que se desea importar el certificado y continuar
	 */
	public static final String RESPUESTA_IMPORTAR = "S";
	
	/**
	 * Cargador de mensajes del idioma configurado en el sistema
	 */
	private PreventExceptionResourceBundle bundle = PreventExceptionResourceBundle.getInstance();

	/**
	 * Certificado que en algún punto el usuario llegó a recibir
	 */
	private X509Certificate certificado;
	
	/**
	 * Host al que el usuario estaba intentando acceder
	 */
	private String host;
	
	/**
	 * Bandera para indicar si el certificado está auto firmado
	 */
	private boolean autoFirmado = Boolean.FALSE;
	
	/**
	 * Bandera para indicar si hay algún error de confianza del certificado
	 */
	private boolean valido = Boolean.FALSE;
	
	/**
	 * Bandera para indicar si la fecha del certificado es válida
	 */
	private boolean vigencia = Boolean.FALSE;
	
	/**
	 * Bandera para indicar si el certificado se emitió para que fuera usado por el host actual
	 */
	private boolean hostValido = Boolean.FALSE;
	

	/**
	 * Mensaje html que muestra los detalles del certificado
	 */
	private String datosCertificado;
	/**
	 * Mensaje html que muestra el motivo principal por el que se quiere importar el certificado
	 */
	private String motivoImportacion;
	/**
	 * Mensaje html con la pregunta que se le hace al usuario
	 */
	private String preguntaUsuario;
	
	/**
	 * Subtítulo para cargar la plantilla de la vista
	 */
	private String subtitulo;
	
	/**
	 * Mensaje de advertencia para cargar la plantilla de la vista
	 */
	private String mensajeAdvertencia;

	/**
	 * Respuesta a enviar tras la ejecución del asistente
	 */
	private String respuesta = RESPUESTA_CANCELAR;

	/**
	 * Constructor por defecto
	 */
	public WizardImportarCertificado() {
		// Sets the window title and preferred size, which are inherited fields. It is wider than
		// the OS warning (1200 vs 800) to fit certificate names.
		super();
		tituloVentana = bundle.getString("msg_importar_certificado_titulo");
		preferredWidth = 1200;
		preferredHeight = 400;
	}

	/**
	 * Establece el certificado que se manejará en esta instancia
	 * 
	 * @param certificado
	 * @return self
	 */
	public WizardImportarCertificado setCertificado(X509Certificate certificado) {
		this.certificado = certificado;
		return this;
	}
	
	/**
	 * Establece el host contra el que se realizó la conexión
	 * 
	 * @param host
	 * @return self
	 */
	public WizardImportarCertificado setHost(String host) {
		this.host = host;
		return this;
	}
	
	/**
	 * Establece si el certificado está auto firmado
	 * 
	 * @param autoFirmado
	 * @return self
	 */
	public WizardImportarCertificado setAutoFirmado(boolean autoFirmado) {
		this.autoFirmado = autoFirmado;
		return this;
	}
	
	/**
	 * Establece si el certificado es válido, sin tenerse en cuenta la vigencia
	 * 
	 * @param valido
	 * @return self
	 */
	public WizardImportarCertificado setValido(boolean valido) {
		this.valido = valido;
		return this;
	}
	
	/**
	 * Establece si la vigencia del certificado es válida
	 * 
	 * @param vigencia
	 * @return self
	 */
	public WizardImportarCertificado setVigencia(boolean vigencia) {
		this.vigencia = vigencia;
		return this;
	}
	
	/**
	 * Establece si el certificado se emitió para el host contra el que se realizó la conexión
	 * 
	 * @param hostValido
	 * @return self
	 */
	public WizardImportarCertificado setHostValido(boolean hostValido) {
		this.hostValido = hostValido;
		return this;
	}

	/**
	 * Recupera la respuesta pulsada al salir del asistente
	 * 
	 * @return {@link #RESPUESTA_CANCELAR}, {@link #RESPUESTA_IGNORAR}, {@link #RESPUESTA_IMPORTAR}
	 */
	public String getRespuesta() {
		return this.respuesta;
	}
	
	/**
	 * Convierte un texto plano en su representación html equivalente
	 * 
	 * @param texto
	 * @return texto con los caracteres especiales de html sustituidos por entidades
	 */
	private static String escaparHtml(String texto) {
		// Null in gives null out. A caller concatenating the result gets the text "null".
		if(texto == null)
			return null;
		StringBuilder sb = new StringBuilder(texto.length());
		for (char c : texto.toCharArray()) {
			// Each character is visited once, so existing entities are escaped again. "&lt;"
			// becomes "&amp;lt;", and "<a&b>" becomes "&lt;a&amp;b&gt;".
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Método privado que transforma todos los datos de certificado, validación, etc en un mensaje
	 * que el usuario pueda comprender fácilmente
	 */
	private void construirMensaje() {
		
		// All four message blocks are rebuilt on every call, so they reflect the setters called
		// before the wizard is launched.
		subtitulo = MensajeHtmlBuilder.newInstance()
				.setFontSize(14)
				.addMensaje("<b>"+bundle.getString("msg_importar_certificado_subtitulo")+"</b>")
				.build();
		
		mensajeAdvertencia = MensajeHtmlBuilder.newInstance()
					.setFontSize(13)
					.addMensaje("<p>"+bundle.getString("msg_importar_certificado_advertencia_1")+"</p>")
					.addMensaje("<p>"+bundle.getString("msg_importar_certificado_advertencia_2")+"</p>")
					.build();
		
		MensajeHtmlBuilder msgCert = MensajeHtmlBuilder.newInstance().setFontSize(13);
		// Without a certificate, the details block gets no content beyond what the builder adds by
		// default.
		if(certificado!= null) {
			msgCert.addMensaje("<h3>" + bundle.getString("msg_importar_certificado_datos_certificado") + "</h3>")
					.addMensaje("<ul>");
						// DN and SAN values come from the certificate and may contain <, > or &,
						// so they are escaped before being placed into HTML.
						msgCert.addMensaje("<li>" + bundle.getString("msg_importar_certificado_sujeto") + ": " + escaparHtml(certificado.getSubjectDN().toString()) + "</li>");
						List<String> listSubjectAlternativeNames = TrustStoreUtils.getSubjectAlternativeNames(certificado);
						// The alternative names appear as a nested list only when there is at
						// least one. A null list is treated like an empty one.
						if(listSubjectAlternativeNames!=null && !listSubjectAlternativeNames.isEmpty())	{
							msgCert.addMensaje("<li>" + bundle.getString("msg_importar_certificado_nombres_alternativos") + "</li>");
							msgCert.addMensaje("<ul>");
								for (String subjectAlternativeName : listSubjectAlternativeNames) {
									msgCert.addMensaje("<li>"+escaparHtml(subjectAlternativeName)+"</li>");
								}
							msgCert.addMensaje("</ul>");
						}
						msgCert.addMensaje("<li>" + bundle.getString("msg_importar_certificado_emisor") + ": " + escaparHtml(certificado.getIssuerDN().toString()) + "</li>")
						.addMensaje("<li>" + bundle.getString("msg_importar_certificado_validez") + "</li>")
						.addMensaje("<p style='margin-left:10pt;'>" + bundle.getString("desde") + " : " + certificado.getNotBefore() + "</p>")
						.addMensaje("<p style='margin-left:10pt;'>" + bundle.getString("hasta") + " : " + certificado.getNotAfter() + "</p>");
				msgCert.addMensaje("</ul>");
		}
		
		MensajeHtmlBuilder msgMotivoImportacion = MensajeHtmlBuilder.newInstance().setFontSize(13);
		// Each failed check adds its own paragraph, so several reasons can appear together. With
		// the default flags (all false), the no-valido, no-vigente and hostname paragraphs are
		// shown, but the self-signed one is not.
		if(!this.valido)
			msgMotivoImportacion.addMensaje("<p>"+bundle.getString("msg_importar_certificado_motivo_no_valido")+"</p>");
		if(!this.vigencia)
			msgMotivoImportacion.addMensaje("<p>"+bundle.getString("msg_importar_certificado_motivo_no_vigente")+"</p>");
		if(this.autoFirmado)
			msgMotivoImportacion.addMensaje("<p>"+bundle.getString("msg_importar_certificado_motivo_autofirmado")+"</p>");
		if(!this.hostValido) {
			String mensajeInvalido = bundle.getString("msg_importar_certificado_hostname");
			// Requires host to be non-null when hostValido is false. escaparHtml passes null
			// through, and String.replace rejects a null replacement.
			msgMotivoImportacion.addMensaje("<p>"+mensajeInvalido
												.replace("{HOSTNAME}",escaparHtml(host))
												.replace("{SUBJECT_CN}",escaparHtml(TrustStoreUtils.getSubjectCN(certificado)))
											+ "</p>");
		}

		datosCertificado = msgCert.build();
		motivoImportacion = msgMotivoImportacion.build();
		
		preguntaUsuario = MensajeHtmlBuilder.newInstance()
				.setFontSize(16)
				.setStyleCss("fontWeight:bold;")
				.addMensaje(bundle.getString("msg_importar_certificado_continuar"))
				.build();
		
	}

	/**
	 * Crea la interfaz gráfica combinando las partes obtenidas de {@link #construirMensaje()}
	 */
	@Override
	protected void crearUI(Container contenedor, Container botonera) {
		
		// Must run before the panes below are built, because they read the fields it fills.
		construirMensaje();

		// contenedor principal
		Box box = new Box(BoxLayout.Y_AXIS);

		// panel con el subtitulo
		JPanel jPanelSubtitulo = new JPanel();
		JEditorPane paneSubtitulo = SwingUtils.buildJEditorPane(subtitulo);
		jPanelSubtitulo.add(paneSubtitulo, BorderLayout.CENTER);
		// The BorderLayout constraint given to add is ignored by the panel's FlowLayout. The later
		// setLayout only switches the alignment to left.
		jPanelSubtitulo.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		// panel con el motivo de la importacion
		JPanel jPanelMotivo = new JPanel();
		JEditorPane paneMotivo = SwingUtils.buildJEditorPane(motivoImportacion);
		jPanelMotivo.add(paneMotivo, BorderLayout.CENTER);
		jPanelMotivo.setLayout(new FlowLayout(FlowLayout.LEFT));

		// panel con el mensaje de advertencia con etiqueta title
		JPanel jPanelMensajeAdvertencia = new JPanel();
		JEditorPane paneMensajeAdvertencia = SwingUtils.buildJEditorPane(mensajeAdvertencia);
		jPanelMensajeAdvertencia.add(paneMensajeAdvertencia, BorderLayout.CENTER);
		jPanelMensajeAdvertencia.setLayout(new FlowLayout(FlowLayout.LEFT));

		// panel con los datos del certificado
		JPanel jPanelCenter = new JPanel();
		JEditorPane paneDatosCertificado = SwingUtils.buildJEditorPane(datosCertificado);
		jPanelCenter.add(paneDatosCertificado, BorderLayout.NORTH);
		jPanelCenter.setLayout(new FlowLayout(FlowLayout.LEFT));

		// panel con la confirmacion SSL con etiqueta title
		JPanel jPanelSouth = new JPanel();
		JEditorPane paneConfirmacion = SwingUtils.buildJEditorPane(preguntaUsuario);
		jPanelSouth.add(paneConfirmacion, BorderLayout.EAST);

		box.add(jPanelSubtitulo);
		box.add(jPanelMotivo);
		box.add(jPanelMensajeAdvertencia);
		box.add(jPanelCenter);
		box.add(jPanelSouth);
		
		// botonera
		JPanel jPanelFooter = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// Cancelar
		JButton btnCancelar = new JButton();
		btnCancelar.setText(bundle.getString("msg_importar_certificado_btn_cancelar"));
		// Continuar
		JButton btnIgnorar = new JButton();
		btnIgnorar.setText(bundle.getString("msg_importar_certificado_btn_ignorar"));
		// Importar Certificado y continuar
		JButton btnImportar = new JButton();
		btnImportar.setText(bundle.getString("msg_importar_certificado_btn_importar"));


		// The footer is a right-aligned FlowLayout, so the constraints are ignored. The buttons
		// read Cancel, Ignore, Import, with 10 px gaps between them.
		jPanelFooter.add(btnCancelar, BorderLayout.EAST);
		jPanelFooter.add(Box.createRigidArea(new Dimension(10, 0)));
		jPanelFooter.add(btnIgnorar, BorderLayout.EAST);
		jPanelFooter.add(Box.createRigidArea(new Dimension(10, 0)));
		jPanelFooter.add(btnImportar, BorderLayout.EAST);
		
		// If the certificate is outside its validity dates, only Cancel and Ignore are offered.
		if(!this.vigencia)
			btnImportar.setVisible(false);

		contenedor.add(box, BorderLayout.CENTER);
		botonera.add(jPanelFooter);
		
		// imagen del frame
		frame.setIconImage(new ImageIcon(getClass().getResource("/images/error.png")).getImage());
		
		// action listener para manejar el cierre
		btnCancelar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The response is stored before WINDOW_CLOSING is dispatched, so getRespuesta
				// returns it once the window has closed. Closing the window any other way leaves
				// respuesta unchanged, which is RESPUESTA_CANCELAR unless a button set it first.
				respuesta = RESPUESTA_CANCELAR;
				frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			}
		});
		btnIgnorar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Continue without importing.
				respuesta = RESPUESTA_IGNORAR;
				frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			}
		});
		btnImportar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only reachable when vigencia is true, because the button is hidden otherwise.
				respuesta = RESPUESTA_IMPORTAR;
				frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			}
		});
	}
}
