/*
 * Collects the settings of a Mensaje through chained setters and copies them into a new Mensaje in
 * build. Instances come only from newInstance because the constructor is private, and each setter
 * stores its value and returns the same builder. Subtitle and footer are not stored as given: at
 * set time they are wrapped in a heading and turned into a complete HTML document by
 * MensajeHtmlBuilder, so they carry its scaled font size.
 */
package com.quanelia.libra.saal.ui;

import com.quanelia.libra.saal.core.Application;

import java.awt.Component;
import java.awt.Dimension;

public class MensajeBuilder {
	private String msg;
	/**
	 * Values build passes on when the matching setter is never called: the title Mensaje, the
	 * close button shown, and forced close and the zip button both off.
	 */
	private String titulo = "Mensaje";
	private String msgFooter;
	private String subtitulo;
	private boolean isHtml;
	private boolean forzarCierre = Boolean.valueOf(false).booleanValue();
	private boolean mostrarBotonCierre = Boolean.valueOf(true).booleanValue();
	private boolean mostrarBotonDescargarZip = Boolean.valueOf(false).booleanValue();

	private Component customToolbar;
	private Application application;
	private Component parent;
	private Dimension initialSize;

	private MensajeBuilder() {
	}

	public static MensajeBuilder newInstance() {
		return new MensajeBuilder();
	}

	public MensajeBuilder setMsg(String msg) {
		this.msg = msg;
		return this;
	}

	public MensajeBuilder setIsHtml(boolean isHtml) {
		this.isHtml = isHtml;
		return this;
	}

	public MensajeBuilder setTitulo(String titulo) {
		this.titulo = titulo;
		return this;
	}

	public MensajeBuilder setSubtitulo(String subtitulo) {
		// The argument is concatenated into an h3 element before wrapping, so a null subtitle
		// becomes the literal text null inside the heading; calling this again replaces the
		// earlier value rather than adding to it.
		this.subtitulo = MensajeHtmlBuilder.newInstance().addMensaje("<h3>" + subtitulo + "</h3>").build();

		return this;
	}

	public MensajeBuilder setCustomToolbar(Component customToolbar) {
		this.customToolbar = customToolbar;
		return this;
	}

	public MensajeBuilder setForzarCierre(boolean forzarCierre) {
		this.forzarCierre = forzarCierre;
		return this;
	}

	public MensajeBuilder setMsgFooter(String msgFooter) {
		// Same wrapping as the subtitle but with an h4 heading, so the footer also reaches Mensaje
		// as a full html document.
		this.msgFooter = MensajeHtmlBuilder.newInstance().addMensaje("<h4>" + msgFooter + "</h4>").build();

		return this;
	}

	public MensajeBuilder setMostrarBotonCierre(boolean mostrarBotonCierre) {
		this.mostrarBotonCierre = mostrarBotonCierre;
		return this;
	}

	public MensajeBuilder setMostrarBotonDescargarZip(boolean mostrarBotonDescargarZip) {
		this.mostrarBotonDescargarZip = mostrarBotonDescargarZip;
		return this;
	}

	public MensajeBuilder setApplication(Application application) {
		this.application = application;
		return this;
	}

	public MensajeBuilder setParent(Component parent) {
		this.parent = parent;
		return this;
	}

	public MensajeBuilder setInitialSize(Dimension initialSize) {
		this.initialSize = initialSize;
		return this;
	}

	/**
	 * Each call creates a new Mensaje from the current values, so one builder can produce several
	 * messages, and setters called after a build do not affect messages already built.
	 */
	public Mensaje build() {
		Mensaje build = new Mensaje();
		build.setMsg(this.msg);
		build.setIsHtml(this.isHtml);
		build.setTitulo(this.titulo);
		build.setSubtitulo(this.subtitulo);
		build.setMsgFooter(this.msgFooter);
		build.setForzarCierre(this.forzarCierre);
		build.setMostrarBotonCierre(this.mostrarBotonCierre);
		build.setMostrarBotonDescargarZip(this.mostrarBotonDescargarZip);
		build.setCustomToolbar(this.customToolbar);
		build.setInitialSize(this.initialSize);
		build.setInitialSize(this.initialSize);
		build.setParent(this.parent);
		build.setApplication(this.application);

		return build;
	}
}
