package com.quanelia.libra.saal.ui.wizards;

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

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;

/**
 * Asistente que muestra al usuario un mensaje que el sistema operativo en el que está ejecutando
 * el navegador no está dentro de los indicados como certificados para la ejecución de LIBRA.
 * 
 * @see {@link WizardTemplate}
 *
 */
public class WizardOSWarning extends WizardTemplate {
	
	/**
	 * Respuesta que indica que se desea cancelar
	 */
	public static final String RESPUESTA_CANCELAR = "C";
	
	/**
	 * Respuesta que indica que se desea ignorar la advertencia
	 */
	public static final String RESPUESTA_IGNORAR = "I";
	
	/**
	 * Respuesta que indica que se desea aceptar la advertencia y seguir el proceso
	 */
	public static final String RESPUESTA_ACEPTAR = "S";
	
	/**
	 * Cargador de mensajes del idioma configurado en el sistema
	 */
	private PreventExceptionResourceBundle bundle = PreventExceptionResourceBundle.getInstance();
	
	
	/**
	 * Detalle de los sistemas operativos certificados para ser ejecutados
	 */
	private String detalleOsCertificados;
	
	/**
	 * Mensaje html con el detalle de la advertencia
	 */
	private String textoDetalle;
	
	/**
	 * Respuesta a enviar tras la ejecución del asistente
	 */
	private String respuesta = RESPUESTA_CANCELAR;
	

	/**
	 * Constructor por defecto
	 */
	public WizardOSWarning() {
		// Sets the inherited title and preferred size used for this dialog.
		super();
		tituloVentana = bundle.getString("msg_os_warning_titulo");
		preferredWidth = 800;
		preferredHeight = 400;
	}

	/**
	 * Recupera la respuesta pulsada al salir del asistente
	 * 
	 * @return {@link #RESPUESTA_CANCELAR}, {@link #RESPUESTA_IGNORAR}, {@link #RESPUESTA_ACEPTAR}
	 */
	public String getRespuesta() {
		return this.respuesta;
	}

	/**
	 * Establece el detalle de los sistemas operativos certificados
	 * 
	 * @param detalleOsCertificados
	 * @return self
	 */
	public WizardOSWarning setDetalleOsCertificados(String detalleOsCertificados) {
		// Expected to be HTML. It is shown as given, without escaping, in the centred panel.
		this.detalleOsCertificados = detalleOsCertificados;
		return this;
	}

	/**
	 * Método privado que transforma todos los datos en un mensaje
	 * que el usuario pueda comprender fácilmente
	 */
	private void construirMensaje() {
		// Only the introductory text is built here. The list of systems comes from
		// detalleOsCertificados, and the heading and question are built in crearUI.
		textoDetalle = MensajeHtmlBuilder.newInstance()
				.setFontSize(14)
				.setStyleCss("margin:10pt;")
				.addMensaje("<p>"+bundle.getString("msg_os_warning_detalle_1")+"</p>")
				.addMensaje("<p>"+bundle.getString("msg_os_warning_detalle_2")+"</p>")
				.addMensaje("<p>"+bundle.getString("msg_os_warning_detalle_3") + " <b>" + bundle.getString("msg_os_warning_detalle_enlace") + "</b></p>")
				.build();
	}

	/**
	 * Crea la interfaz gráfica combinando las partes obtenidas de {@link #construirMensaje()}
	 */
	@Override
	protected void crearUI(Container contenedor, Container botonera) {
		
		// Must run before the first pane is built, because that pane reads textoDetalle.
		construirMensaje();

		// contenedor principal
		Box box = new Box(BoxLayout.Y_AXIS);

		// panel con el mensaje de advertencia con etiqueta title
		JPanel jPanelSubtitulo = new JPanel();
		// Despite its name, this panel holds textoDetalle and is placed first in the box.
		JEditorPane paneSubtitulo = SwingUtils.buildJEditorPane(textoDetalle);
		jPanelSubtitulo.add(paneSubtitulo, BorderLayout.CENTER);
		// The add constraint is ignored by FlowLayout. setLayout afterwards only sets left
		// alignment.
		jPanelSubtitulo.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		// panel con subtitulo
		JPanel jPanelDetalle = new JPanel();
		JEditorPane paneDetalle = SwingUtils.buildJEditorPane(MensajeHtmlBuilder.newInstance()
				.addMensaje("<h3>"+bundle.getString("msg_os_soportados")+"</h3>")
				.build());
		jPanelDetalle.add(paneDetalle, BorderLayout.CENTER);
		// The heading and the list below are centred, unlike the left-aligned introductory text.
		jPanelDetalle.setLayout(new FlowLayout(FlowLayout.CENTER));

		// panel con los sistemas operativos certificados
		JPanel jPanelCenter = new JPanel();
		JEditorPane paneDetalleOsCertificados = SwingUtils.buildJEditorPane(detalleOsCertificados);
		jPanelCenter.add(paneDetalleOsCertificados, BorderLayout.CENTER);
		jPanelCenter.setLayout(new FlowLayout(FlowLayout.CENTER));

		// panel con la confirmacion
		JPanel jPanelSouth = new JPanel();
		JEditorPane paneConfirmacion = SwingUtils.buildJEditorPane(
				MensajeHtmlBuilder.newInstance()
				.setFontSize(14)
				.setStyleCss("font-weight:bold;")
				.addMensaje(bundle.getString("msg_os_warning_continuar"))
				.build());
		jPanelSouth.add(paneConfirmacion, BorderLayout.EAST);

		// Top-to-bottom order: introduction, heading, certified systems, question.
		box.add(jPanelSubtitulo);
		box.add(jPanelDetalle);
		box.add(jPanelCenter);
		box.add(jPanelSouth);
		
		// botonera
		JPanel jPanelFooter = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// CANCELAR
		JButton btnCancelar = new JButton();
		btnCancelar.setText(bundle.getString("msg_os_warning_btn_cancelar"));
		// IGNORAR
		JButton btnIgnorar = new JButton();
		btnIgnorar.setText(bundle.getString("msg_os_warning_btn_ignorar"));
		// ACEPTAR
		JButton btnAceptar = new JButton();
		btnAceptar.setText(bundle.getString("msg_os_warning_btn_aceptar"));

		// The footer is a right-aligned FlowLayout, so the constraints are ignored. The buttons
		// read Cancel, Ignore, Accept, with 10 px gaps.
		jPanelFooter.add(btnCancelar, BorderLayout.EAST);
		jPanelFooter.add(Box.createRigidArea(new Dimension(10, 0)));
		jPanelFooter.add(btnIgnorar, BorderLayout.EAST);
		jPanelFooter.add(Box.createRigidArea(new Dimension(10, 0)));
		jPanelFooter.add(btnAceptar, BorderLayout.EAST);

		contenedor.add(box, BorderLayout.CENTER);
		botonera.add(jPanelFooter, BorderLayout.PAGE_END);
		
		// imagen del frame
		frame.setIconImage(new ImageIcon(getClass().getResource("/images/error.png")).getImage());
		
		// action listener para manejar el cierre
		btnCancelar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The response is stored before WINDOW_CLOSING is dispatched, so getRespuesta
				// returns it after close. Closing the window any other way keeps the current
				// value, which starts as RESPUESTA_CANCELAR.
				respuesta = RESPUESTA_CANCELAR;
				frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			}
		});
		btnIgnorar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Ignore the warning.
				respuesta = RESPUESTA_IGNORAR;
				frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			}
		});
		btnAceptar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Accept the warning and go on. This uses the same code "S" as RESPUESTA_IMPORTAR
				// in WizardImportarCertificado.
				respuesta = RESPUESTA_ACEPTAR;
				frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			}
		});
	}
}
