/*
 * Wraps the HTML fragments added through addMensaje in an html and body document whose inline
 * style sets a font size scaled for the desktop, followed by any extra CSS.
 */
package com.quanelia.libra.saal.ui;

import com.quanelia.libra.saal.utils.ScreenUtils;

public class MensajeHtmlBuilder {
	/**
	 * Read once when the class loads, so every builder shares the same factor.
	 */
	private static double SCALE_FACTOR = ScreenUtils.getScaleFactorForDestkop();
	private StringBuffer sbInner;
	private int fontSize = 12;
	private String styleCss = null;

	private MensajeHtmlBuilder() {
	}

	public static MensajeHtmlBuilder newInstance() {
		MensajeHtmlBuilder builder = new MensajeHtmlBuilder();
		return builder;
	}

	public MensajeHtmlBuilder setFontSize(int fontSize) {
		this.fontSize = fontSize;
		return this;
	}

	public MensajeHtmlBuilder setStyleCss(String styleCss) {
		this.styleCss = styleCss;
		return this;
	}

	public MensajeHtmlBuilder addMensaje(String mensaje) {
		if (this.sbInner == null) {
			this.sbInner = new StringBuffer();
		}
		this.sbInner.append(mensaje);
		return this;
	}

	public String build() {
		// The size is in points and truncated to int after scaling: the default 12 becomes 18 at
		// 1.5 and 13 at 1.1.
		int scaledFontSize = (int) (SCALE_FACTOR != 1.0D ? this.fontSize * SCALE_FACTOR : this.fontSize);
		StringBuffer sbHtml = new StringBuffer();
		StringBuffer sbStyle = new StringBuffer("font-size:" + scaledFontSize + "pt;");
		if (this.styleCss != null) {
			sbStyle.append(this.styleCss);
		}
		sbHtml.append("<html><body style='" + sbStyle.toString() + "'>");
		// If addMensaje was never called, sbInner is null and StringBuffer.append writes the text
		// null into the body.
		sbHtml.append(this.sbInner);
		sbHtml.append("</body></html>");
		return sbHtml.toString();
	}
}
