package com.quanelia.libra.saal.ui.wizards.templates;

import com.quanelia.libra.saal.utils.LoggerUtils;
import com.quanelia.libra.saal.utils.ScreenUtils;
import com.quanelia.libra.saal.utils.StringUtils;
import com.quanelia.libra.saal.utils.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public abstract class WizardTemplate {
    
    private static final String CLASSNAME = WizardTemplate.class.getName();
    
    /**
     * Screen size is read once, when the class loads.
     */
    private static int SCREEN_WIDTH = ScreenUtils.getScreenWidth();
    private static int SCREEN_HEIGHT = ScreenUtils.getScreenHeight();
    
    //Tamaño mínimo, limitado al tamaño de la pantalla
    private static int MIN_WIDTH = Math.min(SCREEN_WIDTH, 480);
    /**
     * Example: on a 1366x768 screen the minimum is 480x320; on a 400-pixel-wide screen the minimum
     * width drops to 400.
     */
    private static int MIN_HEIGHT = Math.min(SCREEN_HEIGHT, 320);
    
    /**
     * Shared by every wizard instance; createAndShowGUI may replace it with a new frame after a
     * failed scaling.
     */
    protected static JFrame frame = new javax.swing.JFrame();
    
    private static Object lock = new Object();

    /**
     * Clamps the preferred size to the screen, e.g. preferredWidth 2000 on a 1920-wide screen
     * becomes 1920. Called before construirFrame so the size checks there use the clamped values.
     */
    private void ajustarDimensiones() {
        //Ajustar a la pantalla si es muy grande 
        preferredWidth = Math.min(SCREEN_WIDTH, preferredWidth);
        preferredHeight = Math.min(SCREEN_HEIGHT, preferredHeight);
    }

    protected abstract void crearUI(Container panelContenedor, Container panelBotonera);

    protected String tituloVentana;

    protected boolean modoSincrono = Boolean.TRUE;

    protected boolean resizable = Boolean.FALSE;
    
    protected int preferredWidth = 480; 
    protected int preferredHeight = 320; 
    protected double scaleFactor = 1.0;
    
    
    public WizardTemplate(){
        //Factor de escala del escritorio
        scaleFactor = ScreenUtils.getScaleFactorForDestkop();
    }
    
    private void createAndShowGUI() {
       
        //Ajustar las dimensiones según las de la pantalla
        ajustarDimensiones();
        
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

        // Exact comparison: any factor other than 1.0 triggers scaling.
        if (this.scaleFactor != 1) {
            try {
                this.escalarFrame();
            } catch (RuntimeException ex) {
                LoggerUtils.log(
                        3,
                        CLASSNAME,
                        "createAndShowGUI",
                        "Error al escalar la ventana (scaleFactor="+this.scaleFactor+"). Se muestra sin escalar. Traza: "
                        + StringUtils.exceptionStackTraceToString(ex));
                // Evitar dejar el frame parcialmente modificado: recrear del origen.
                frame.dispose();
                frame = new javax.swing.JFrame();
                // crearUI runs again here on fresh panels, so subclasses must tolerate being
                // called more than once.
                construirFrame();
            }
        }

        frame.setVisible(Boolean.TRUE);

        frame.setResizable(resizable);

    }

    /**
     * Construye el contenido del frame (título, paneles, contenido del usuario, tamaño base).
     * Se separa de createAndShowGUI para poder recrearlo tras un escalado fallido sin arrastrar
     * dimensiones o factores ya modificados.
     */
    private void construirFrame() {
        // El frame es compartido: quitar el contenido del wizard anterior
        frame.getContentPane().removeAll();
        frame.setTitle(this.tituloVentana);

        frame.setBackground(new java.awt.Color(255, 255, 255));
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        //Creamos un scroll pane y le añadimos el panel que queremos que tenga scroll
        JPanel panelContenedor = new JPanel(new BorderLayout());
        JScrollPane scrollPaneContenedor = new JScrollPane(panelContenedor);

        scrollPaneContenedor.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPaneContenedor.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        frame.getContentPane().add(scrollPaneContenedor, BorderLayout.CENTER);

        JPanel panelBotonera = new JPanel();
        panelBotonera.setLayout(new BoxLayout(panelBotonera, BoxLayout.X_AXIS));
        panelBotonera.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        panelBotonera.add(Box.createHorizontalGlue());
        frame.getContentPane().add(panelBotonera, BorderLayout.SOUTH);

        crearUI(panelContenedor, panelBotonera);

        frame.pack();
        frame.setMinimumSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
        // Set after pack, so the packed size comes from the content rather than from this
        // preference.
        frame.setPreferredSize(new Dimension(preferredWidth, preferredHeight));

        //Verificamos que el ancho y el alto se ajusten a los preferidos y a la resolucion de pantalla
        int anchoFrame = frame.getWidth();
        // Packed width is capped at the screen, otherwise raised to at least preferredWidth.
        // Example: packed 400 with preferred 480 gives 480; packed 2500 on a 1920 screen gives
        // 1920.
        if (anchoFrame  > SCREEN_WIDTH) {
            anchoFrame = SCREEN_WIDTH;
        } else if (preferredWidth > anchoFrame) {
            anchoFrame = preferredWidth;
        }
        
        int altoFrame = frame.getHeight();
        if (altoFrame > SCREEN_HEIGHT) {
            altoFrame = SCREEN_HEIGHT;
        } else if (preferredHeight > altoFrame) {
            altoFrame = preferredHeight;
        }
        
        frame.setSize(anchoFrame, altoFrame);
        frame.setLocationRelativeTo(null);

    }

    /**
     * Escala los componentes del frame según scaleFactor, ajustando su tamaño.
     * Delegado a SwingUtils.scaleComponent. Lanza RuntimeException si falla el redimensionado
     * para que createAndShowGUI pueda caer al fallback sin escala.
     */
    private void escalarFrame() {
        SwingUtils.scaleComponent(frame, this.scaleFactor, true);
        Dimension currentSize = frame.getSize();
        // The frame grows by the same factor as its components, e.g. 480x320 at 1.25 becomes
        // 600x400; fractions are truncated.
        frame.setSize((int) (currentSize.width * this.scaleFactor), (int) (currentSize.height * this.scaleFactor));
    }

    private void habilitarModoSincrono() {

        Thread t = new Thread() {

            public void run() {
                synchronized (lock) {

                    // Visibility is re-checked after every wakeup, so only a hidden frame releases
                    // the thread.
                    while (frame.isVisible()) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        t.start();
        WindowAdapter cierre = new WindowAdapter() {
                   public void windowClosing(WindowEvent evento) {
                      // Hides the frame and wakes the waiter under the same lock it waits on;
                      // notify is only legal while holding that lock.
                      synchronized (lock) {
                          frame.setVisible(false);
                          lock.notify();
                      }
                   }
                };
        SwingUtils.ejecutarEnEDT(() -> frame.addWindowListener(cierre));
        //Esperar la terminación del hilo
        try {
            t.join();
        } catch (InterruptedException e) {
        }
        // El frame es compartido: el siguiente wizard añade su propio listener
        frame.removeWindowListener(cierre);
    }

    public void lanzarWizard() {
        if (modoSincrono) {
            // Runs createAndShowGUI on the EDT and waits for it, so the frame is already visible
            // when the waiting thread starts; otherwise that thread's isVisible loop would end at
            // once.
            SwingUtils.ejecutarEnEDT(this::createAndShowGUI);
            // Blocks the caller until the window is closed.
            habilitarModoSincrono();
        } else {
            // Returns at once; the window is built later on the EDT.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    createAndShowGUI();
                }
            });
        }
    }
}
