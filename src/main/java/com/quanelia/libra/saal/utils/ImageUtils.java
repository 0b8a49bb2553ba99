/*
 * Loads images from the classpath and scales them to a given width and height.
 */
package com.quanelia.libra.saal.utils;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class ImageUtils {

	/**
	 * Carga una imagen del classpath. Null si no existe o no se puede leer.
	 */
	public static BufferedImage toBufferedImageFromResource(String ruta) {
		// A path without a leading slash is resolved relative to this class's package.
		// ImageIO.read also returns null when no reader recognizes the format.
		try (InputStream is = ImageUtils.class.getResourceAsStream(ruta)) {
			return is == null ? null : ImageIO.read(is);
		} catch (IOException e) {
			return null;
		}
	}

	public static BufferedImage resize(BufferedImage imagen, int ancho, int alto) {
		// The result is always ARGB, so the source's transparency is kept, and it is stretched to
		// exactly ancho by alto without preserving aspect ratio.
		BufferedImage resultado = new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = resultado.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(imagen, 0, 0, ancho, alto, null);
		g.dispose();
		return resultado;
	}
}
