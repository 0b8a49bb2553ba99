/*
 * Shows an unrecoverable-error dialog: it builds an HTML body from localized support paragraphs
 * plus the caller's error text, then passes it to a MensajeBuilder dialog with title, subtitle,
 * footer, size and close flag.
 */
package com.quanelia.libra.saal.core;

import com.quanelia.libra.saal.i18n.PreventExceptionResourceBundle;
import com.quanelia.libra.saal.ui.MensajeBuilder;
import com.quanelia.libra.saal.ui.MensajeHtmlBuilder;

import java.awt.Component;
import java.awt.Dimension;

public class MensajeErrorIrrecuperable {
	
	private static PreventExceptionResourceBundle BUNDLE = PreventExceptionResourceBundle.getInstance();
	
	/**
	 * mensajeError must not be null; its newline characters become <br/> so multi-line error text
	 * keeps its breaks in the HTML body.
	 */
	public static void mostrarMensaje(Application application, Component parent, String mensajeError, boolean forzarCierre) {
		StringBuilder mensajeHtml = new StringBuilder();
		mensajeHtml.append(MensajeHtmlBuilder.newInstance()
					.addMensaje("<p style='font-size:10px; margin-bottom:6px;'>" + BUNDLE.getString("msg_error_abrir_caso_soporte_2") + "</p>")
					.addMensaje("<p style='font-size:10px; margin-bottom:6px;'>" + BUNDLE.getString("msg_error_abrir_caso_soporte_3") + "</p>")
					.addMensaje("<p style='font-size:10px; margin-bottom:6px;'>" + BUNDLE.getString("msg_error_irrecuperable_detalle") + "</p>")
					.addMensaje("<p>" + mensajeError.replaceAll("\\n", "<br/>") + "</p>")
					.build());
		// The dialog opens at 1024x400, shows the zip download button, and receives forzarCierre,
		// parent and application unchanged.
		MensajeBuilder.newInstance()
							.setMsg(mensajeHtml.toString()).setIsHtml(true)
							.setTitulo(BUNDLE.getString("msg_error_irrecuperable_titulo"))
							.setSubtitulo(BUNDLE.getString("msg_error_abrir_caso_soporte_1"))
							.setMsgFooter(BUNDLE.getString("msg_error_irrecuperable_footer"))
							.setForzarCierre(forzarCierre).setParent(parent).setApplication(application)
							.setMostrarBotonDescargarZip(true)
							.setInitialSize(new Dimension(1024, 400))
							.build().mostrarMensaje();
	}

}
