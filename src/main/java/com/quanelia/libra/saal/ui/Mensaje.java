package com.quanelia.libra.saal.ui;

import com.quanelia.libra.saal.core.Application;
import com.quanelia.libra.saal.core.InstalacionManager;
import com.quanelia.libra.saal.i18n.PreventExceptionResourceBundle;
import com.quanelia.libra.saal.utils.FileChooser;
import com.quanelia.libra.saal.utils.LoggerUtils;
import com.quanelia.libra.saal.utils.ScreenUtils;
import com.quanelia.libra.saal.utils.StringUtils;
import com.quanelia.libra.saal.utils.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

/** Clase para mostrar un mensaje de error con fondo blanco. */
public class Mensaje {

    private static final String CLASSNAME = Mensaje.class.getName();
    private static final String SRC_ICONOS = "/images/";
    private static final String ICONO_LIBRA_DESKTOP_16 = Mensaje.SRC_ICONOS + "libradock16.png";
    private static final String ICONO_LIBRA_DESKTOP_24 = Mensaje.SRC_ICONOS + "libradock24.png";
    private static final String ICONO_LIBRA_DESKTOP_32 = Mensaje.SRC_ICONOS + "libradock32.png";
    private static final String ICONO_LIBRA_DESKTOP_64 = Mensaje.SRC_ICONOS + "libradock64.png";
    private static final String ICONO_LIBRA_DESKTOP_128 = Mensaje.SRC_ICONOS + "libradock128.png";
    private static final String ICONO_LIBRA_DESKTOP_196 = Mensaje.SRC_ICONOS + "libradock196.png";
    private static final String ICONO_LIBRA_DESKTOP_256 = Mensaje.SRC_ICONOS + "libradock256.png";

	private static final String ICONO_ERROR = Mensaje.SRC_ICONOS + "error.png";

    /**
     * Sizes are clamped to the screen and computed once, when the class loads. On a 1280x480
     * screen the minimum is 700x480 and the preferred size is 800x480.
     */
    private static int SCREEN_WIDTH = ScreenUtils.getScreenWidth();
    private static int SCREEN_HEIGHT = ScreenUtils.getScreenHeight();
    private static int WIDTH_MIN = Math.min(Mensaje.SCREEN_WIDTH, 700);
    private static int HEIGHT_MIN = Math.min(Mensaje.SCREEN_HEIGHT, 520);
    private static int WIDTH_PREF = Math.min(Mensaje.SCREEN_WIDTH, 800);
    private static int HEIGHT_PREF = Math.min(Mensaje.SCREEN_HEIGHT, 600);

    /* Atributos de instancia */
	private transient List<Image> ICONOS_LIBRA_DESKTOP;
	protected JFrame frame;
	private String msg;
	private String titulo;
	private String msgFooter;
	private String subtitulo;
	private boolean isHtml;
	/**
	 * Si es true, se forza el cierre de la aplicación al pulsar el botón de cerrar o cuando intente cerrarse la venta con la X.
	 * Sino, se propaga el evento de cierre de la ventana.
	 */
	private boolean forzarCierre;
	/**
	 * Si es true, se muestra el botón para cerrar el mensaje.
	 */
	private boolean mostrarBotonCierre;
	/**
	 * Si es true, se muestra el botón para descargar el zip de errores.
	 */
	private boolean mostrarBotonDescargarZip;
	/**
	 * Referencia al componente que muestra la toolbar personalizada que se debe añadir en la caja inferior.
	 */
	private Component customToolbar;
	/**
	 * bundle con los mensajes de i18n para el locale actual.
	 */
	private PreventExceptionResourceBundle bundle;
	/**
	 * referencia a la instancia principal de la aplicación en caso de que el programa esté ejecutándose y hayamos llegado a
	 * esta clase al detectar una excepción. Se usa en cerrarMensaje() para intentar pararla gracefully.
	 */
	private Application application;
	/**
	 * Componente padre para asignar como parent al JFrame que muestra el mensaje. Es opcional, si se omite, se centra 
	 * respecto a la pantalla.
	 */
	private Component parent;
	/**
	 * Tamaño inicial de la ventana. Para que se respete, debe ser mayor que el tamaño mínimo.
	 */
	private Dimension initialSize;
	/**
	 * Factor de escala para adaptar la ventana al escalado del escritorio. Se calcula en el constructor.
	 */
	private double scaleFactor;

    /** Constructor. */
    public Mensaje() {
		// One image per size, so the window system can pick the best fit. construirFrame hands
		// this list to setIconImages.
		List<Image> icons = new ArrayList<>();
		icons.add(new ImageIcon(getClass().getResource(Mensaje.ICONO_LIBRA_DESKTOP_16)).getImage());
		icons.add(new ImageIcon(getClass().getResource(Mensaje.ICONO_LIBRA_DESKTOP_24)).getImage());
		icons.add(new ImageIcon(getClass().getResource(Mensaje.ICONO_LIBRA_DESKTOP_32)).getImage());
		icons.add(new ImageIcon(getClass().getResource(Mensaje.ICONO_LIBRA_DESKTOP_64)).getImage());
		icons.add(new ImageIcon(getClass().getResource(Mensaje.ICONO_LIBRA_DESKTOP_128)).getImage());
		icons.add(new ImageIcon(getClass().getResource(Mensaje.ICONO_LIBRA_DESKTOP_196)).getImage());
		icons.add(new ImageIcon(getClass().getResource(Mensaje.ICONO_LIBRA_DESKTOP_256)).getImage());
		ICONOS_LIBRA_DESKTOP = Collections.synchronizedList(icons);

		frame = new JFrame();
		titulo = "Mensaje";
		forzarCierre = false;
		mostrarBotonCierre = true;
		mostrarBotonDescargarZip = false;
		bundle = PreventExceptionResourceBundle.getInstance();
		scaleFactor = 1.0;
		// Any value other than 1.0 makes createAndShowGUI scale the finished window.
		scaleFactor = ScreenUtils.getScaleFactorForDestkop();
    }

    /**
     * Texto del mensaje a mostrar en formato HTML. Si el texto no es HTML, se muestra tal cual con los saltos de línea. 
     * @param msg
     */
	public void setMsg(String msg) {
		// Like the other setters, this is read only when the window is built, so it must be set
		// before mostrarMensaje. With isHtml false it must not be null, because getHtmlMsg calls
		// replaceAll on it.
		this.msg = msg;
	}

	/**
     * Indica si el mensaje a mostrar contiene código HTML o no.
     * @param isHtml
     */
    public void setIsHtml(boolean isHtml) {
		this.isHtml = isHtml;
	}

	/**
	 * Título del mensaje a mostrar. Por defecto es Mensaje.
	 * @param titulo
	 */
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	/**
	 * Subtítulo para mostrar un título adicional.
	 * @param subtitulo
	 */
	public void setSubtitulo(String subtitulo) {
		// Null or empty text keeps the previous subtitle. The text goes into the markup as is, so
		// it may itself carry HTML.
		if (StringUtils.isNotEmpty(subtitulo)) {
			this.subtitulo = "<html><body><h3>" + subtitulo + "</h3></body></html>"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Asigna un componente personalizado si se desea añadir una botonera o barra de herramientas.
	 * Se añadirá en la caja inferior, encima del botón de cerrar.
	 * @param customToolbar
	 */
	public void setCustomToolbar(Component customToolbar) {
		this.customToolbar = customToolbar;
	}

	/**
	 * Si es true, se forza el cierre de la aplicación al pulsar el botón de cerrar o cuando intente cerrarse la venta con la X.
	 * Sino, se propaga el evento de cierre de la ventana.
	 * @param forzarCierre
	 */
	public void setForzarCierre(boolean forzarCierre) {
		this.forzarCierre = forzarCierre;
	}

	/**
	 * Si se desea mostrar un texto adicional en el pié de la ventana.
	 * @param msgFooter
	 */
	public void setMsgFooter(String msgFooter) {
		// Same rule as the subtitle: null or empty text is ignored, and the text is rendered as an
		// h4 heading.
		if (StringUtils.isNotEmpty(msgFooter)) {
			this.msgFooter = "<html><body><h4>" + msgFooter + "</h4></body></html>"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Si es true, se muestra el botón para cerrar el mensaje. Por defecto está activo pero en algunos casos se puede 
	 * cerrar con el botón x de la ventana o dejar en segundo plano hasta que el invocador la descarte con el método
	 * dispose(). Para estos casos en los que no es necesario, puede marcarse como invisible desde aquí.
	 * @param mostrarBotonCierre
	 */
	public void setMostrarBotonCierre(boolean mostrarBotonCierre) {
		this.mostrarBotonCierre = mostrarBotonCierre;
	}

	/**
	 * Si es true, se muestra el botón para descargar el zip de errores.
	 * @param mostrarBotonDescargarZip
	 */
	public void setMostrarBotonDescargarZip(boolean mostrarBotonDescargarZip) {
		this.mostrarBotonDescargarZip = mostrarBotonDescargarZip;
	}

	/**
	 * Instancia principal de la aplicación en caso de que el programa esté ejecutándose y hayamos llegado a
	 * esta clase al detectar una excepción. Se usa en cerrarMensaje() para intentar pararla gracefully.
	 * @param application
	 */
	public void setApplication(Application application) {
		this.application = application;
		// The application's frame becomes the parent only if none was set. A later setParent call
		// still replaces it.
		if (this.application != null && parent == null) {
			parent = this.application.getFrame();
		}
	}

	/**
	 * Componente padre para asignar como parent al JFrame que muestra el mensaje. Es opcional, si se omite, se centra 
	 * respecto a la pantalla.
	 * @param parent
	 */
	public void setParent(Component parent) {
		this.parent = parent;
	}

	/**
	 * Tamaño inicial de la ventana. 
	 * Para que se respete, debe ser mayor que el tamaño mínimo.
	 * @param initialSize
	 */
	public void setInitialSize(Dimension initialSize) {
		this.initialSize = initialSize;
	}

	/**
	 * Devuelve el mensaje formateado a html.
	 * @return el mensaje
	 */
	private String getHtmlMsg() {
		// Plain text keeps its line breaks by turning each newline into <br/>, so "a", newline,
		// "b" becomes "a<br/>b". HTML text is used untouched.
		return isHtml ? msg : MensajeHtmlBuilder.newInstance().addMensaje(msg.replaceAll("\n", "<br/>")).build(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Crea el contenido de la ventana.
	 * @param pane panel en el que añadir la propia interfaz que definamos.*/
	public void crearUI(Container pane) {

		// The message panel sits in a scroll pane on top and the footer with toolbar and buttons
		// sits below, both inside a vertical split pane.
		JPanel panelCnt = new JPanel(new BorderLayout());

		if (subtitulo != null) {
			JPanel panelSubtitulo = new JPanel(new BorderLayout());
            JLabel labelPadding = new JLabel(""); //$NON-NLS-1$
            // The empty label only adds a 25 px left indent before the subtitle.
            Border paddingBorder = BorderFactory.createEmptyBorder(0, 25, 0, 0);
            Border border = BorderFactory.createEmptyBorder();
            labelPadding.setBorder(BorderFactory.createCompoundBorder(border, paddingBorder));
			JLabel labelSubtitulo = new JLabel(subtitulo);
			panelSubtitulo.add(labelPadding, BorderLayout.BEFORE_LINE_BEGINS);
			panelSubtitulo.add(labelSubtitulo, BorderLayout.CENTER);
    		panelCnt.add(panelSubtitulo, BorderLayout.NORTH);
		}

		JLabel labelIconError = new JLabel();
        Border paddingBorder = BorderFactory.createEmptyBorder(50, 20, 0, 20);
        Border border = BorderFactory.createEmptyBorder();
        labelIconError.setBorder(BorderFactory.createCompoundBorder(border, paddingBorder));
		ImageIcon imageErrorIcon = new ImageIcon(getClass().getResource(Mensaje.ICONO_ERROR));
		labelIconError.setIcon(imageErrorIcon);
		labelIconError.setSize(60, 60);
		labelIconError.setHorizontalAlignment(SwingConstants.CENTER);
		labelIconError.setVerticalAlignment(SwingConstants.CENTER);
		panelCnt.add(labelIconError, BorderLayout.BEFORE_LINE_BEGINS);
		panelCnt.add(new JLabel(getHtmlMsg()), BorderLayout.CENTER);
		panelCnt.add(new JSeparator(), BorderLayout.SOUTH);

		JScrollPane scrollPane = new JScrollPane(panelCnt);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		JPanel panelFooter = new JPanel(new BorderLayout());
		JPanel panelBotoneraFooter = new JPanel(new BorderLayout());
		panelBotoneraFooter.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
		JPanel panelWrapperFooter = new JPanel(new BorderLayout());

		// The separator above the footer text appears only when a custom toolbar is present.
		if (customToolbar != null) {
			panelFooter.add(customToolbar, BorderLayout.CENTER);
			panelWrapperFooter.add(new JSeparator(), BorderLayout.NORTH);
		}
		if (!StringUtils.isEmpty(msgFooter)) {
			JLabel labelMsgFooter = new JLabel(msgFooter);
			labelMsgFooter.setHorizontalAlignment(SwingConstants.CENTER);
			labelMsgFooter.setVerticalAlignment(SwingConstants.CENTER);
			panelWrapperFooter.add(labelMsgFooter, BorderLayout.PAGE_END);
		}
		panelBotoneraFooter.add(panelWrapperFooter, BorderLayout.NORTH);

		JButton btnCerrar = new JButton(bundle.getString("cerrar")); //$NON-NLS-1$
		JPanel panelWrapperBtnCerrar = new JPanel();
		panelWrapperBtnCerrar.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		panelWrapperBtnCerrar.add(btnCerrar);
		panelBotoneraFooter.add(panelWrapperBtnCerrar, BorderLayout.EAST);
		// Passing true means that, without forzarCierre, a WINDOW_CLOSING event is dispatched; it
		// reaches the window listener and DISPOSE_ON_CLOSE disposes the frame.
		btnCerrar.addActionListener(e -> cerrarMensaje(true));
		btnCerrar.setVisible(mostrarBotonCierre);

		JButton btnDescargarZip = new JButton(bundle.getString("descargar_zip")); //$NON-NLS-1$
		JPanel panelWrapperBtnDescargarZip = new JPanel();
		// crea el panel con padding de 5px arriba y abajo + borde del tamaño del padding
		panelWrapperBtnDescargarZip.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10), BorderFactory.createEmptyBorder(5, 10, 5, 10)));
		panelWrapperBtnDescargarZip.add(btnDescargarZip);
		panelBotoneraFooter.add(panelWrapperBtnDescargarZip, BorderLayout.WEST);
		btnDescargarZip.addActionListener(e -> {
			try {
				// Look-and-feel errors are ignored, and the file chooser opens with whatever look
				// and feel is active.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); // Forzar el look and feel nativo
			} catch (Exception e1) {}
			try {
				// The suggested file name is libra_ plus a 14-digit yyyyMMddHHmmss stamp and .zip.
				DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");  // Formato de fecha y hora
				String timestamp = dateFormat.format(new Date());  // Obtener la fecha y hora actuales

				// Crear el selector de ficheros
				FileChooser fileChooser = FileChooser.FileChooserBuilder.newInstance()
				.setCurrentFile("libra_" + timestamp + ".zip")
				.build();

				// Mostrar el selector para guardar el ZIP
				int userSelection = fileChooser.showSaveDialog(null);

				if (userSelection == JFileChooser.APPROVE_OPTION) {
					// The zip is fetched only after the user approves. Cancelling writes nothing.
					byte[] data = InstalacionManager.getArchivoZipErrores();
					// Si el usuario seleccionó un archivo, guarda el contenido del array de bytes
					File fileToSave = fileChooser.getSelectedFile();
					
					// With no zip data the chosen file is still created, or truncated if it
					// exists, and left empty.
					if (data != null) {
						// crea el archivo si no existe y lo sobreescribe
						try (FileOutputStream outputStream = new FileOutputStream(fileToSave)) {
							outputStream.write(data);
						}
					} else {
						// Por si es muy improbable pero no se han guardado los errores y aun asi queremos pulsar el boton
						// crea el archivo vacio y sobreescribe
						try (FileWriter outputStream = new FileWriter(fileToSave)) {
							outputStream.write("");
						}
					}
				}
			} catch (Exception e1) {
				LoggerUtils.log(4, CLASSNAME, "crearUI", "ERROR - Guardando el ZIP de errores: " + e1.getMessage() + ". Traza:\n" + StringUtils.exceptionStackTraceToString(e1));
			}
		});
		btnDescargarZip.setVisible(mostrarBotonDescargarZip);

		panelFooter.add(panelBotoneraFooter, BorderLayout.SOUTH);

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrollPane, panelFooter);
		// 80 % of any extra height goes to the message area and 20 % to the footer.
		splitPane.setResizeWeight(0.8);
		splitPane.setDividerSize(8);
		splitPane.setContinuousLayout(true);
		pane.add(splitPane, BorderLayout.CENTER);
	}

	/**
	 * Create the GUI and show it. For thread safety, this method should be invoked from the event dispatch thread.
	 */
	private void createAndShowGUI() {
		// The look and feel is set before any component is built, so the whole window uses it. On
		// failure the current one stays.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		} catch (InstantiationException ex) {
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (UnsupportedLookAndFeelException ex) {
			ex.printStackTrace();
		}
        construirFrame();
        if (scaleFactor != 1.0) {
        	try {
        		escalarFrame();
        	} catch (RuntimeException ex) {
        		LoggerUtils.log(3, CLASSNAME, "createAndShowGUI", "Error al escalar la ventana (scaleFactor=" + scaleFactor + "). " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        				+ "Se muestra sin escalar. Traza: " + StringUtils.exceptionStackTraceToString(ex)); //$NON-NLS-1$
        		frame.dispose();
        		frame = new JFrame();
        		construirFrame();
        	}
        }
        // The listener is added only after any rebuild, so it lands on the frame that is actually
        // shown.
        frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent windowEvent) {
				// Passing false matters because the window is already closing, so no second
				// WINDOW_CLOSING is dispatched. DISPOSE_ON_CLOSE then disposes it, unless
				// forzarCierre ends the application first.
				cerrarMensaje(false);
			}
		});
        frame.setVisible(true);
	}

	/**
	 * Construye la ventana con todos los datos.
	 */
	private void construirFrame() {
		// Builds the content on the current frame. It runs twice only when scaling fails, each
		// time on a fresh JFrame.
		frame.setIconImages(ICONOS_LIBRA_DESKTOP);
		frame.setTitle(titulo);
		frame.setBackground(new Color(255, 255, 255));
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		crearUI(frame.getContentPane());
		frame.pack();
		// The minimum is set before setSize, and Window enlarges any smaller size to it, so an
		// initialSize below the minimum is raised.
		frame.setMinimumSize(new Dimension(Mensaje.WIDTH_MIN, Mensaje.HEIGHT_MIN));
		frame.setPreferredSize(new Dimension(Mensaje.WIDTH_PREF, Mensaje.HEIGHT_PREF));
		if (initialSize != null) {
			frame.setSize(initialSize);
		} else {
			frame.setSize(Mensaje.WIDTH_PREF, Mensaje.HEIGHT_PREF);
		}
		// Centring uses the final size. A null parent centres on the screen.
		frame.setLocationRelativeTo(parent);
	}

	/** Escala el frame segun la escala que sea necesaria */
	private void escalarFrame() {
		SwingUtils.scaleComponent(frame, scaleFactor, true);
		Dimension currentSize = frame.getSize();
		// The size grows by the same factor, truncated: 800x600 at 1.25 becomes 1000x750.
		int newWidth = (int) (currentSize.width * scaleFactor);
		int newHeight = (int) (currentSize.height * scaleFactor);
		frame.setSize(newWidth, newHeight);
	}

	/** Cierra este JFrame.*/
	private void cerrarMensaje(boolean propagarCierre) {
		// With forzarCierre the application is stopped, or the JVM exits with status -1 when no
		// application is set. Otherwise only the close button, with propagarCierre true,
		// dispatches a closing event, and the call from the window listener does nothing.
		if (forzarCierre) {
			if (application != null) {
				application.stopApplicationException();
			} else {
				System.exit(-1);
			}
		} else if (propagarCierre) {
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		}
	}

	/**
	 * Muestra el mensaje desde el hilo de eventos de Swing.
	 */
	public void mostrarMensaje() {
	    // Off the event thread this returns before the window is visible.
	    if (SwingUtilities.isEventDispatchThread()) {
	        createAndShowGUI();
	    } else {
        	SwingUtilities.invokeLater(this::createAndShowGUI);
	    }
	}

	/**
	 * Lanza internamente un evento windows closing como si se hubiera pulsado el botón de cerrar.
	 */
	public void dispose() {
		// Goes through the same window listener as the X button, so with forzarCierre it also ends
		// the application.
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
	}
}
