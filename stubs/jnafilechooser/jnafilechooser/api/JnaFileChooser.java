// Stand-in for the JnaFileChooser library (not on Maven Central): the members utils/FileChooser calls, handing on to Swing's JFileChooser.
package jnafilechooser.api;

import java.awt.Window;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * This stub always shows Swing's JFileChooser, unlike the library, which opens the native dialog
 * on Windows and falls back to JFileChooser elsewhere.
 */
public class JnaFileChooser {

	private final JFileChooser chooser = new JFileChooser();

	public void setTitle(String title) {
		chooser.setDialogTitle(title);
	}

	public void setMultiSelectionEnabled(boolean enabled) {
		chooser.setMultiSelectionEnabled(enabled);
	}

	public void setDefaultFileName(String name) {
		chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), name));
	}

	public void setCurrentDirectory(String directory) {
		String name = chooser.getSelectedFile() == null ? null : chooser.getSelectedFile().getName();
		chooser.setCurrentDirectory(new File(directory));
		if (name != null) {
			chooser.setSelectedFile(new File(directory, name));
		}
	}

	public boolean showOpenDialog(Window parent) {
		return chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION;
	}

	public boolean showSaveDialog(Window parent) {
		return chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION;
	}

	public File getSelectedFile() {
		return chooser.getSelectedFile();
	}

	public File[] getSelectedFiles() {
		return chooser.getSelectedFiles();
	}
}
