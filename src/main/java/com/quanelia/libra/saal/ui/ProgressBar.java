/*
 * Shows an undecorated startup window with a splash image (its label carries the title), a
 * progress bar and a status label beneath them. Every Swing change goes through enEDT, so
 * inicializar, actualizarBarraProgreso and finalizar can be called from any thread; off the event
 * thread they are queued and run in the order they were submitted. setTitulo must come before
 * inicializar, because the title is read while the window is built. Updates need inicializar
 * first, since the bar and the label only exist once the window is built.
 */
package com.quanelia.libra.saal.ui;

import com.quanelia.libra.saal.utils.ImageUtils;
import com.quanelia.libra.saal.utils.OSUtils;
import com.quanelia.libra.saal.utils.ScreenUtils;
import com.quanelia.libra.saal.utils.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ProgressBar extends JFrame {

	private static final long serialVersionUID = -6675721125229508642L;

	private String titulo;

	/* Imagen de Libra */
	private static final String SRC_IMAGEN_SPLASH_LIBRA = "/images/libra_splash.png"; //$NON-NLS-1$
	/* Version 2x de la imagen de Libra para pantallas retina */
	private static final String SRC_IMAGEN_SPLASH_LIBRA_2X = "/images/libra_splash@2x.png"; //$NON-NLS-1$

	private JProgressBar progressBar;
	private JLabel label;
	/** Factor de escala para adaptar componentes al escalado del escritorio. */
	private double scaleFactor = 1.0;

	public ProgressBar() {
		// The desktop scale factor is read once here and later decides both which image is loaded
		// and whether the window is scaled.
		scaleFactor = ScreenUtils.getScaleFactorForDestkop();
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	/** Ejecuta la tarea en el EDT sin bloquear al hilo llamador (invokeLater) si no se está ya en él. */
	private static void enEDT(Runnable tarea) {
		// On the event thread the task runs at once. Otherwise invokeLater returns immediately, so
		// the caller never waits for the window.
		if (SwingUtilities.isEventDispatchThread()) {
			tarea.run();
		} else {
			SwingUtilities.invokeLater(tarea);
		}
	}

	public void inicializar() {
		enEDT(this::inicializarEDT);
	}

	private void inicializarEDT() {
		setTitle(this.titulo);
		setUndecorated(true);
		Container content = getContentPane();
		setLayout(new BorderLayout());

		ImageIcon imageIcon = null;
		// The double-resolution image is used on retina displays or when the scale factor is above
		// 1.45. It is halved so it matches the normal image's size, e.g. a 1000x600 file becomes
		// 500x300.
		if (OSUtils.isRetinaDisplay() || scaleFactor > 1.45) {
			String srcImagen = SRC_IMAGEN_SPLASH_LIBRA_2X;
			BufferedImage image = ImageUtils.toBufferedImageFromResource(srcImagen);
			if (image != null) {
				// se dibujan con el doble de resolución, así que se reduce a la mitad
				BufferedImage resImagen = ImageUtils.resize(image, image.getWidth() / 2, image.getHeight() / 2);
				imageIcon = new ImageIcon(resImagen);
			}
		}
		// This fallback covers both the case where the double-resolution image was not chosen and
		// the case where it could not be loaded.
		if (imageIcon == null) {
			String srcImagen = SRC_IMAGEN_SPLASH_LIBRA;
			imageIcon = new ImageIcon(getClass().getResource(srcImagen));
		}
		int imagenWidth = imageIcon.getIconWidth();
		int imagenHeight = imageIcon.getIconHeight();
		JLabel imagen = new JLabel(titulo);
		imagen.setVerticalTextPosition(SwingConstants.TOP);
		imagen.setHorizontalTextPosition(SwingConstants.CENTER);
		imagen.setIcon(imageIcon);
		imagen.setMinimumSize(new Dimension(imagenWidth, imagenHeight));
		imagen.setSize(imagenWidth, imagenHeight);
		imagen.setBorder(BorderFactory.createLineBorder(Color.black));
		content.add(imagen, BorderLayout.NORTH);

		progressBar = new JProgressBar();
		progressBar.setValue(0);
		progressBar.setStringPainted(true);
		progressBar.setBorder(BorderFactory.createLineBorder(Color.black));
		content.add(progressBar, BorderLayout.CENTER);

		label = new JLabel();
		label.setMinimumSize(new Dimension(imagenWidth, 75)); // para que se vea la etiqueta de abajo la imagen
		label.setText("_");
		content.add(label, BorderLayout.SOUTH);

		int frameWidth = imagenWidth;
		// The 75 extra pixels leave room for the status label, so a 300 px image gives a 375 px
		// window.
		int frameHeight = imagenHeight + 75; // para que se vea la etiqueta de abajo la imagen
		setSize(frameWidth, frameHeight);
		// Scaling happens after the size is set and before centring, so the window is centred at
		// its scaled size.
		if (scaleFactor != 1.0) {
			SwingUtils.scaleComponent(this, scaleFactor, true);
		}
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public void actualizarBarraProgreso(int valor, String texto) {
		enEDT(() -> {
			// progressBar and label are null until inicializarEDT has run, so an update that runs
			// earlier fails on the event thread.
			progressBar.setValue(valor);
			label.setText(texto);
		});
	}

	public void finalizar() {
		// Off the event thread, dispose is queued behind any pending updates, so those still run
		// first.
		enEDT(this::dispose);
	}

	/**
	 * Demo that steps the bar through ten values, 10 to 100, half a second apart.
	 */
	public static void main(String[] args) {
		ProgressBar pb = new ProgressBar();
		pb.setTitulo("prueba");
		pb.inicializar();

		LinkedHashMap<Integer, String> pasos = new LinkedHashMap<Integer, String>();
		pasos.put(10, "Descargando fichero 1 de 10");
		pasos.put(20, "Descargando fichero 2 de 10");
		pasos.put(30, "Descargando fichero 3 de 10");
		pasos.put(40, "Descargando fichero 4 de 10");
		pasos.put(50, "Descargando fichero 5 de 10");
		pasos.put(60, "Descargando fichero 6 de 10");
		pasos.put(70, "Descargando fichero 7 de 10");
		pasos.put(80, "Descargando fichero 8 de 10");
		pasos.put(90, "Descargando fichero 9 de 10");
		pasos.put(100, "Descargando fichero 10 de 10");

		for (Map.Entry<Integer, String> entry : pasos.entrySet()) {
			pb.actualizarBarraProgreso(entry.getKey(), entry.getValue());
			try {
				Thread.sleep(500);
			} catch (InterruptedException ie) {
			}
		}
		pb.finalizar();
	}
}
