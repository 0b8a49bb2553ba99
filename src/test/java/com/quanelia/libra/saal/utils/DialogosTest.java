/*
 * Drives real Swing dialogs from the test thread. Each test starts a dialog whose show call
 * blocks, then polls the open windows until the expected component appears and acts on it in the
 * event dispatch thread. The first test runs FileChooser's open and save dialogs through
 * JFileChooser and checks the chosen files and the last directory stored by FormsWebUtil. The
 * second registers a log file and a folder with InstalacionManager, shows the unrecoverable-error
 * window, clicks its ZIP download button and saves through the chooser. It then checks the zip's
 * entries and the window's centred position.
 */
package com.quanelia.libra.saal.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quanelia.libra.saal.core.InstalacionManager;
import com.quanelia.libra.saal.core.MensajeErrorIrrecuperable;

public class DialogosTest {

	@TempDir
	Path dir;

	/** The components of that type inside a window or panel. */
	public static <T extends Component> List<T> buscar(Container c, Class<T> tipo, List<T> res) {
		// Walks depth first, so a nested panel's matches come after its parent's; a component that
		// both matches and is a Container is added and then searched too.
		for (Component hijo : c.getComponents()) {
			if (tipo.isInstance(hijo)) {
				res.add(tipo.cast(hijo));
			}
			if (hijo instanceof Container) {
				buscar((Container) hijo, tipo, res);
			}
		}
		return res;
	}

	/** Waits for a showing window that holds a component of that type, and acts on it in the EDT. */
	static <T extends Component> void cuandoSeMuestre(Class<T> tipo, Consumer<T> accion) throws Exception {
		cuandoSeMuestre(tipo, c -> true, accion);
	}

	/**
	 * Polls every 100 ms for up to 100 rounds, about ten seconds, and acts only on the first match
	 * in the first showing window found; the action is queued with invokeLater, so this returns
	 * before it runs.
	 */
	static <T extends Component> void cuandoSeMuestre(Class<T> tipo, Predicate<T> filtro, Consumer<T> accion) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				// Windows that are not showing are skipped, so hidden or disposed windows still
				// listed by getWindows are never matched.
				List<T> encontrados = w.isShowing() ? buscar(w, tipo, new ArrayList<>()).stream().filter(filtro).toList() : List.of();
				if (!encontrados.isEmpty()) {
					SwingUtilities.invokeLater(() -> accion.accept(encontrados.get(0)));
					return;
				}
			}
			Thread.sleep(100);
		}
		fail("No se ha mostrado " + tipo.getSimpleName());
	}

	@Test
	void abrirYGuardarDevuelvenLosFicherosElegidosYElUltimoDirectorio() throws Exception {
		File a = Files.createFile(dir.resolve("a.txt")).toFile();
		File b = Files.createFile(dir.resolve("b.txt")).toFile();
		FileChooser abrir = FileChooser.FileChooserBuilder.newInstance().setCurrentDirectory(dir.toString()).setMultiSelectionEnabled(true).setTitle("Abrir").build();
		// showOpenDialog blocks until the dialog closes, so it runs on a pool thread while this
		// thread finds and drives the chooser.
		CompletableFuture<Integer> opcion = CompletableFuture.supplyAsync(() -> abrir.showOpenDialog(null));
		// Matching the title picks this chooser rather than any other JFileChooser that is showing
		// at the time.
		cuandoSeMuestre(JFileChooser.class, jfc -> "Abrir".equals(jfc.getDialogTitle()), jfc -> {
			jfc.setSelectedFiles(new File[] { a, b });
			jfc.approveSelection();
		});
		// get() waits until approveSelection has closed the dialog and showOpenDialog has
		// returned.
		assertEquals(FileChooser.APPROVE_OPTION, opcion.get());
		assertArrayEquals(new File[] { a, b }, abrir.getSelectedFiles());

		// Only a current file is set, so approving without typing a name keeps dir/c.zip as the
		// selection.
		FileChooser guardar = FileChooser.FileChooserBuilder.newInstance().setCurrentFile(dir.resolve("c.zip").toString()).setTitle("Guardar").build();
		opcion = CompletableFuture.supplyAsync(() -> guardar.showSaveDialog(null));
		cuandoSeMuestre(JFileChooser.class, jfc -> "Guardar".equals(jfc.getDialogTitle()), JFileChooser::approveSelection);
		assertEquals(FileChooser.APPROVE_OPTION, opcion.get());
		assertEquals(dir.resolve("c.zip").toFile(), guardar.getSelectedFile());

		FormsWebUtil.setLastDirectory(dir.toString());
		assertEquals(dir.toString(), FormsWebUtil.getLastDirectory());
	}

	@Test
	void ventanaDeErrorDescargaElZipDeLosRegistros() throws Exception {
		Path log = Files.writeString(dir.resolve("salida.log"), "traza");
		Path carpeta = Files.createDirectories(dir.resolve("crash"));
		Files.writeString(carpeta.resolve("informe.txt"), "informe");
		InstalacionManager.registrarArchivoZipErrores(log.toString());
		InstalacionManager.registrarDirectorioZipErrores(carpeta.toString());
		Path zip = dir.resolve("errores.zip");

		// Shown through invokeLater on the EDT, so this thread stays free to poll for the window's
		// button.
		SwingUtilities.invokeLater(() -> MensajeErrorIrrecuperable.mostrarMensaje(null, null, "Error de prueba", false));
		AtomicReference<Rectangle> ventana = new AtomicReference<>();
		cuandoSeMuestre(AbstractButton.class, b -> "Descargar ZIP".equals(b.getText()), b -> {
			// The bounds are taken now, while the window is open, for the position check at the
			// end.
			ventana.set(SwingUtilities.getWindowAncestor(b).getBounds());
			new Thread(b::doClick).start();
		});
		cuandoSeMuestre(JFileChooser.class, jfc -> {
			jfc.setSelectedFile(zip.toFile());
			jfc.approveSelection();
		});
		// Waits up to 50 rounds of 100 ms, five seconds, for the zip; if it never appears, opening
		// it below throws and the test fails.
		for (int i = 0; i < 50 && !Files.exists(zip); i++) {
			Thread.sleep(100);
		}
		try (ZipFile z = new ZipFile(zip.toFile())) {
			assertNotNull(z.getEntry("salida.log"));
			// Entries from the registered folder keep the folder name as a prefix, joined with the
			// platform separator.
			assertNotNull(z.getEntry("crash" + File.separator + "informe.txt"));
		}
		// Centrada en la pantalla con su tamaño final, 1024x520 (el alto pedido sube al mínimo). Sin
		// gestor de ventanas, X11 puede devolver después el ancho al empaquetado: se mira la posición.
		Point centro = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
		// With the 1024x520 size, centring puts the top-left corner half of each dimension away
		// from the screen centre: 512 to the left and 260 up.
		assertEquals(new Point(centro.x - 512, centro.y - 260), ventana.get().getLocation());
		// Disposes every window, the error window included, so that later tests find no leftover
		// showing windows.
		for (Window w : Window.getWindows()) {
			SwingUtilities.invokeAndWait(w::dispose);
		}
	}
}
