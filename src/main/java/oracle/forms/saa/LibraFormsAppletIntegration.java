/*
 * Hosts the Forms applet in a Swing window and acts as the applet's stub, so parameters and base
 * URLs come from the appletParams map and the target given at construction. Window options are set
 * through chained setters before startApplication. That method loads the applet reflectively,
 * builds and sizes the frame, runs init and start, and only then shows the window. Closing the
 * window stops and destroys the applet and exits with status 0. stopApplicationException does the
 * same after disposing the frame and exits with status 1.
 */
package oracle.forms.saa;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import com.quanelia.libra.saal.core.Application;
import com.quanelia.libra.saal.utils.LoggerUtils;
import com.quanelia.libra.saal.utils.StringUtils;

/**
 * Aloja el applet del cliente Forms (oracle.forms.engine.Main, cargado con los jars descargados en
 * el class loader del lanzador) en una ventana propia.
 */
@SuppressWarnings("removal")
public class LibraFormsAppletIntegration implements Application, AppletStub {
	private static final String CLASSNAME = "LibraFormsAppletIntegration";

	private static final String CLASE_APPLET = "oracle.forms.engine.Main";
	/**
	 * When both width and height equal this value, the window size is taken from the WIDTH and
	 * HEIGHT applet parameters.
	 */
	private static final int MODO_SERVIDOR = -1;

	private final String target;
	private final TreeMap<String, String> appletParams;
	/**
	 * Unset options keep Java defaults, so without setters the window is not maximized and is
	 * sized 0 by 0.
	 */
	private boolean iniciarMaximizado;
	private int anchoVentana;
	private int altoVentana;
	private String tituloDetalle;
	private boolean warning;

	private JFrame frame;
	private Applet applet;

	public LibraFormsAppletIntegration(String target, TreeMap<String, String> appletParams) {
		this.target = target;
		this.appletParams = appletParams;
	}

	public LibraFormsAppletIntegration setIniciarMaximizado(boolean iniciarMaximizado) {
		this.iniciarMaximizado = iniciarMaximizado;
		return this;
	}

	public LibraFormsAppletIntegration setAnchoVentana(int anchoVentana) {
		this.anchoVentana = anchoVentana;
		return this;
	}

	public LibraFormsAppletIntegration setAltoVentana(int altoVentana) {
		this.altoVentana = altoVentana;
		return this;
	}

	public LibraFormsAppletIntegration setTituloDetalle(String tituloDetalle) {
		this.tituloDetalle = tituloDetalle;
		return this;
	}

	public LibraFormsAppletIntegration setWarning(boolean warning) {
		this.warning = warning;
		return this;
	}

	public void startApplication() {
		try {
			// The applet class must be visible to this class's own class loader. Any reflective
			// failure is rethrown as an IllegalStateException.
			this.applet = (Applet) Class.forName(CLASE_APPLET, true, getClass().getClassLoader()).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("No se puede crear el applet " + CLASE_APPLET + ": " + e.getMessage(), e);
		}
		// The stub is set before init so the applet can read its parameters and base URLs during
		// initialization.
		this.applet.setStub(this);

		this.frame = new JFrame(getTitulo());
		// With DO_NOTHING_ON_CLOSE, Swing does not close the frame itself. The listener below
		// stops the applet before ending the process.
		this.frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				LoggerUtils.log(2, CLASSNAME, "windowClosing", "Cierre de la ventana del cliente Forms");
				detenerApplet();
				System.exit(0);
			}
		});
		this.frame.getContentPane().add(this.applet, BorderLayout.CENTER);

		if (this.anchoVentana == MODO_SERVIDOR && this.altoVentana == MODO_SERVIDOR) {
			// For example, WIDTH "1024px" and HEIGHT "768" give a 1024 by 768 window through
			// getEntero.
			this.frame.setSize(getEntero("WIDTH"), getEntero("HEIGHT"));
		} else {
			this.frame.setSize(this.anchoVentana, this.altoVentana);
		}
		// Centering uses the current size, so it must come after setSize.
		this.frame.setLocationRelativeTo(null);
		if (this.iniciarMaximizado) {
			// Maximizing covers the usable screen area returned by getMaximumWindowBounds, then
			// sets the maximized state.
			this.frame.setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
			this.frame.setExtendedState(Frame.MAXIMIZED_BOTH);
		}

		this.applet.init();
		this.applet.start();
		this.frame.setVisible(true);
		LoggerUtils.log(2, CLASSNAME, "startApplication", "Cliente Forms iniciado: " + this.frame.getTitle());
	}

	private String getTitulo() {
		// For example, pageTitle "Libra", tituloDetalle "Prod" and warning true give "Libra - ⚠
		// Prod". Without pageTitle the result is "⚠ Prod".
		String titulo = StringUtils.isEmpty(getParameter("pageTitle")) ? "" : getParameter("pageTitle");
		if (!StringUtils.isEmpty(this.tituloDetalle)) {
			titulo = (titulo.isEmpty() ? "" : titulo + " - ") + (this.warning ? "\u26A0 " : "") + this.tituloDetalle;
		}
		return titulo;
	}

	private int getEntero(String parametro) {
		try {
			// Strips "px" and surrounding spaces before parsing. A missing parameter or
			// non-numeric text falls into the catch and yields 0.
			return Integer.parseInt(getParameter(parametro).replace("px", "").trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private void detenerApplet() {
		this.applet.stop();
		this.applet.destroy();
	}

	@Override
	public Frame getFrame() {
		return this.frame;
	}

	@Override
	public void stopApplicationException() {
		LoggerUtils.log(4, CLASSNAME, "stopApplicationException", "Cierre forzado del cliente Forms");
		if (this.applet != null) {
			detenerApplet();
		}
		if (this.frame != null) {
			this.frame.dispose();
		}
		System.exit(1);
	}

	@Override
	public boolean isActive() {
		// This becomes true only once startApplication has shown the frame.
		return this.frame != null && this.frame.isVisible();
	}

	@Override
	public URL getDocumentBase() {
		return getUrl("DOCUMENTBASE");
	}

	@Override
	public URL getCodeBase() {
		return getUrl("CODEBASE");
	}

	private URL getUrl(String parametro) {
		try {
			return URI.create(this.target + getParameter(parametro)).toURL();
		} catch (MalformedURLException | IllegalArgumentException e) {
			LoggerUtils.log(4, CLASSNAME, "getUrl", "URL no válida para " + parametro + ": " + e.getMessage());
			return null;
		}
	}

	@Override
	public String getParameter(String name) {
		return this.appletParams.get(name);
	}

	@Override
	public AppletContext getAppletContext() {
		// The applet receives no context object.
		return null;
	}

	@Override
	public void appletResize(int width, int height) {
		// Only the applet component is resized, not the frame around it.
		this.applet.setSize(width, height);
	}
}
