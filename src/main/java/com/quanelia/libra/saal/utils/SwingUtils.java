package com.quanelia.libra.saal.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class SwingUtils {

    /**
     * Convierte un icono en una imagen
     */
    public static Image iconToImage(Icon icon) {
        // An ImageIcon already holds an image, so that image is returned without repainting.
        if (icon instanceof ImageIcon) {
            return ((ImageIcon) icon).getImage();
        }

        int w = icon.getIconWidth();
        int h = icon.getIconHeight();
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gd = ge.getDefaultScreenDevice();
        GraphicsConfiguration gc = gd.getDefaultConfiguration();
        // Icons that are not ImageIcon are painted into a new image sized to the icon and
        // compatible with the default screen.
        BufferedImage image = gc.createCompatibleImage(w, h);

        Graphics2D g = image.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return image;
    }

    // Ejecuta la acción en el EDT:
    //  - Si ya estamos en el EDT, la ejecuta inmediatamente.
    //  - Si estamos fuera, hace invokeAndWait para ejecutarla en el EDT y esperarla.
    public static void ejecutarEnEDT(Runnable tarea) {
        // On the EDT the task runs directly, because SwingUtilities.invokeAndWait throws an Error
        // when called from the EDT itself.
        if (SwingUtilities.isEventDispatchThread()) {
            tarea.run();
        } else {
            try {
                // invokeAndWait bloquea al hilo actual hasta que termina la ejecución en el EDT.
                // Esto es seguro porque, en este método, solo lo llamo desde fuera del EDT.
                SwingUtilities.invokeAndWait(tarea);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrumpido esperando al EDT", e);
            } catch (InvocationTargetException e) {
                // Re-lanzo la causa real para no perder diagnóstico.
                Throwable causa = e.getCause();
                // Unchecked causes are rethrown unchanged, so callers such as createAndShowGUI can
                // catch the original RuntimeException; checked causes are wrapped in
                // IllegalStateException.
                if (causa instanceof RuntimeException) {
                    throw (RuntimeException) causa;
                }
                if (causa instanceof Error) {
                    throw (Error) causa;
                }
                throw new IllegalStateException(causa);
            }
        }
    }

    /**
     * Escala un componente y, opcionalmente, todos sus componentes hijos.
     *
     * @param comp El componente raíz a escalar.
     * @param scaleFactor El factor por el cual se multiplicará el tamaño/fuente/bordes.
     * @param recursive Si es <b>true</b>, escala todos los subcomponentes.
     */
    public static void scaleComponent(Component comp, double scaleFactor, boolean recursive) {
        // A null root is ignored.
        if (comp == null) {
            return;
        }
        // Encapsulo todo el trabajo en el EDT para evitar problemas entre hilos.
        ejecutarEnEDT(() -> scaleComponentEDT(comp, scaleFactor, recursive));
    }

    // Lógica real de escalado; se ejecuta siempre dentro del EDT.
    private static void scaleComponentEDT(Component comp, double scaleFactor, boolean recursive) {
        if (comp == null) {
            return;
        }

        // 1. Escalar la fuente
        Font font = comp.getFont();
        if (font != null) {
            // Example: a 12-point font at 1.25 becomes 15 points.
            float newSize = (float) (font.getSize2D() * scaleFactor);
            comp.setFont(font.deriveFont(newSize));
        }

        // 2. Escalar el tamaño
        Dimension preferred = comp.getPreferredSize();
        if (preferred != null) {
            // Setting a preferred size fixes it, so the component no longer recomputes it from its
            // contents.
            comp.setPreferredSize(scaleDimension(preferred, scaleFactor));
        }
        Dimension minimum = comp.getMinimumSize();
        if (minimum != null) {
            comp.setMinimumSize(scaleDimension(minimum, scaleFactor));
        }
        Dimension maximum = comp.getMaximumSize();
        if (maximum != null) {
            comp.setMaximumSize(scaleDimension(maximum, scaleFactor));
        } else {
            // Si no hay máximo, limito el alto al preferido.
            Dimension safePref = (preferred != null) ? preferred : new Dimension(200, 20);
            // Without a maximum, width stays unbounded and height is limited to the preferred
            // height, or 20 if there was none.
            comp.setMaximumSize(new Dimension(Integer.MAX_VALUE, safePref.height));
        }

        // 3. Escalar bordes vacíos (padding) si se usan
        if (comp instanceof JComponent) {
            JComponent jc = (JComponent) comp;
            Border border = jc.getBorder();
            if (border instanceof EmptyBorder) {
                Insets insets = ((EmptyBorder) border).getBorderInsets();
                // Only EmptyBorder padding is scaled, and insets are truncated, e.g. 5 at 1.25
                // becomes 6. Other border types keep their size.
                jc.setBorder(BorderFactory.createEmptyBorder(
                        (int) (insets.top * scaleFactor),
                        (int) (insets.left * scaleFactor),
                        (int) (insets.bottom * scaleFactor),
                        (int) (insets.right * scaleFactor)
                ));
            }
        }

        // 4. Escalar iconos en JLabel
        if (comp instanceof JLabel) {
            JLabel label = (JLabel) comp;
            Icon icon = label.getIcon();
            if (icon instanceof ImageIcon) {
                ImageIcon imageIcon = (ImageIcon) icon;
                Image img = imageIcon.getImage();
                int newW = (int) (imageIcon.getIconWidth() * scaleFactor);
                int newH = (int) (imageIcon.getIconHeight() * scaleFactor);
                // Example: a 16x16 icon at 1.5 becomes 24x24.
                Image scaled = img.getScaledInstance(newW, newH, Image.SCALE_SMOOTH);
                label.setIcon(new ImageIcon(scaled));
            }
        }

        // 5. Escalar el CSS de JEditorPane HTML creando un Kit nuevo
        if (comp instanceof JEditorPane) {
            JEditorPane pane = (JEditorPane) comp;
            String ct = pane.getContentType();
            if (ct != null && ct.toLowerCase().startsWith("text/html")) {
                try {
                    // The text is captured first because replacing the editor kit installs a new
                    // empty document.
                    String html = pane.getText(); // contenido ACTUAL

                    // Porcentaje respecto a 100% (si 1.25 -> 125%)
                    int pct = (int) Math.round(scaleFactor * 100.0);

                    // Hoja de estilo "extra" que solo cambia el tamaño del <body>
                    StyleSheet cssExtra = new StyleSheet();
                    cssExtra.addRule("body { font-size: " + pct + "%; }");

                    // Heredar reglas del kit ACTUAL (si existe), para no perder tus <style> originales
                    HTMLEditorKit oldKit = (pane.getEditorKit() instanceof HTMLEditorKit)
                            ? (HTMLEditorKit) pane.getEditorKit()
                            : new HTMLEditorKit();

                    StyleSheet merged = new StyleSheet();
                    merged.addStyleSheet(cssExtra);             // primero la regla de body
                    merged.addStyleSheet(oldKit.getStyleSheet()); // luego las viejas

                    // NUEVO Kit con la hoja combinada
                    HTMLEditorKit newKit = new HTMLEditorKit();
                    newKit.setStyleSheet(merged);

                    // 1) Aplicar el NUEVO kit
                    pane.setEditorKit(newKit);

                    // 2) IMPORTANTE: crear un documento NUEVO desde el kit y asignarlo
                    HTMLDocument newDoc = (HTMLDocument) newKit.createDefaultDocument();
                    pane.setDocument(newDoc);

                    // 3) Cargar el HTML en el NUEVO documento
                    pane.setText(html);

                    pane.revalidate();
                    pane.repaint();
                } catch (Exception ignore) {
                }
            }
        }

        // 6. Escalar hijos
        if (recursive && comp instanceof Container) {
            Component[] children = ((Container) comp).getComponents();
            for (Component child : children) {
                // Depth-first over every descendant. Scaling is cumulative: running it twice at
                // 1.25 leaves sizes at 1.5625 times the original.
                scaleComponentEDT(child, scaleFactor, recursive);
            }
        }
    }

    // Método auxiliar para escalar una Dimension
    private static Dimension scaleDimension(Dimension dim, double scaleFactor) {
        // Fractions are truncated, e.g. 15x15 at 1.25 gives 18x18. A width of Integer.MAX_VALUE
        // scaled above 1 narrows back to Integer.MAX_VALUE.
        return new Dimension(
                (int) (dim.width * scaleFactor),
                (int) (dim.height * scaleFactor)
        );
    }

    /**
     * Crea un JEditorPane que renderiza HTML: estilos inyectados (fuente,
     * márgenes, listas) manteniendo el resto del contenido tal cual.
     */
    public static JEditorPane buildJEditorPane(String html) {
        String normalized = normalizeHtml(html);

        JEditorPane pane = new JEditorPane("text/html", normalized);
        pane.setEditable(false);
        pane.setOpaque(false);

        // Respetar algunas propiedades de display del HTML
        pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);

        return pane;
    }

    /**
     * Inserta un bloque <style> dentro del <head> si existe; si no, crea head.
     * Si el texto no es un HTML completo, lo envuelve en <html><head><body>.
     */
    public static String normalizeHtml(String html) {
        // Null is treated as empty, giving a document with only the style block and an empty body.
        if (html == null) {
            html = "";
        }

        String style = ""
                + "<style>"
                + "body{margin:0;padding:0;font-family:sans-serif;}"
                + "p{margin:0 0 4px 0;}"
                + "h3{margin:0 0 6px 0;}"
                + "ul{margin:0 0 4px 16px;padding:0;}"
                + "li{margin:0 0 2px 0;}"
                + "</style>";

        // The check uses the trimmed, lower-case text, but the replacements below work on the
        // original string.
        String lower = html.trim().toLowerCase();
        if (lower.startsWith("<html")) {
            if (lower.contains("<head>")) {
                // Case-insensitive; only the first bare <head> tag receives the style block.
                return html.replaceFirst("(?i)<head>", "<head>" + style);
            }
            // The <html> tag may carry attributes; it is kept as written.
            return html.replaceFirst("(?i)<html[^>]*>", "$0<head>" + style + "</head>");
        }

        // Si no es HTML completo, envolvemos (útil para strings “sueltos”)
        return "<html><head>" + style + "</head><body>" + html + "</body></html>";
    }

}
