/*
 * Shows an open or save file dialog through one of three back ends chosen by operating system: a
 * JNA-based native chooser on Windows, an AWT FileDialog on macOS, and a Swing JFileChooser
 * elsewhere. Callers first set the title, start file, start directory and multi-selection, either
 * with the setters or through the nested builder. They then call a show method and, on
 * APPROVE_OPTION, read the chosen file or files from the instance. Both show methods report their
 * outcome with the JFileChooser option codes and turn any thrown exception or error into
 * ERROR_OPTION.
 */
package com.quanelia.libra.saal.utils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import jnafilechooser.api.JnaFileChooser;

public class FileChooser
{
	/**
	 * These reuse the Swing codes so that results from all three back ends can be compared against
	 * one set of values.
	 */
	public static final int CANCEL_OPTION = JFileChooser.CANCEL_OPTION;
	public static final int APPROVE_OPTION = JFileChooser.APPROVE_OPTION;
	public static final int ERROR_OPTION = JFileChooser.ERROR_OPTION;

	private String title;
	private String currentFile;
	private String currentDirectory;
	private boolean multiSelectionEnabled = false;
	private int mode;

	/**
	 * Filled only when a dialog is approved, with single selection in selectedFile and multiple
	 * selection in selectedFiles; a cancelled dialog leaves the previous values in place.
	 */
	private File selectedFile;
	private File[] selectedFiles;

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setCurrentFile(String currentFile)
	{
		this.currentFile = currentFile;
	}

	public void setCurrentDirectory(String currentDirectory)
	{
		this.currentDirectory = currentDirectory;
	}

	public void setMultiSelectionEnabled(boolean multiSelectionEnabled)
	{
		this.multiSelectionEnabled = multiSelectionEnabled;
	}

	public File getSelectedFile()
	{
		return selectedFile;
	}

	public File[] getSelectedFiles()
	{
		return selectedFiles;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}
	
	/**
	 * Passes the three known JFileChooser codes through and maps any other value to CANCEL_OPTION,
	 * so callers only ever see these three.
	 */
	private int castSelectedOptionJFileChooser(int selectedOption)
	{
		int option = JFileChooser.CANCEL_OPTION;
		
		switch (selectedOption)
		{
			case JFileChooser.CANCEL_OPTION:
				option = JFileChooser.CANCEL_OPTION;
				
				break;
			case JFileChooser.APPROVE_OPTION:
				option = JFileChooser.APPROVE_OPTION;
				
				break;
			case JFileChooser.ERROR_OPTION:
				option = JFileChooser.ERROR_OPTION;
				
				break;
		}
		
		return option;
	}

	/**
	 * Returns APPROVE_OPTION after storing the selection, CANCEL_OPTION when the user dismisses
	 * the dialog, or ERROR_OPTION if the back end throws.
	 */
	public int showOpenDialog(Component parent)
	{
		int option = JFileChooser.CANCEL_OPTION;
		try
		{
			if (OSUtils.isWindows())
			{
				JnaFileChooser jfc = new JnaFileChooser();

				if (this.title != null) {
					jfc.setTitle(this.title);
				}

				jfc.setMultiSelectionEnabled(this.multiSelectionEnabled);

				// The start file is split in two: its name becomes the default file name and its
				// parent becomes the start directory, e.g. "/tmp/a.txt" opens in "/tmp"; a bare
				// "a.txt" has no parent, so the start directory falls back to currentDirectory.
				if (this.currentFile != null) {
					File cf = new File(this.currentFile);

					jfc.setDefaultFileName(cf.getName());

					if (cf.getParent() != null) {
						jfc.setCurrentDirectory(cf.getParent());
					} else if (this.currentDirectory != null) {
						jfc.setCurrentDirectory(this.currentDirectory);
					}
				} else if (this.currentDirectory != null) {
					jfc.setCurrentDirectory(this.currentDirectory);
				}

				// Only a parent that is itself a Window becomes the owner here; a component inside
				// a window gives a null owner, unlike the macOS branch, which looks up the
				// ancestor window.
				Window w = null;
				if (parent != null && parent instanceof Window) {
					w = (Window)parent;
				}

				if (jfc.showOpenDialog(w)) {
					option = JFileChooser.APPROVE_OPTION;

					if (this.multiSelectionEnabled) {
						this.selectedFiles = jfc.getSelectedFiles();
					} else {
						this.selectedFile = jfc.getSelectedFile();
					}
				} else {
					option = JFileChooser.CANCEL_OPTION;
				}
			}
			else if (OSUtils.isMac())
			{
				// FileDialog takes a Frame or Dialog owner, so the ancestor window is tested for
				// both, and a null Frame is used when it is neither or there is none.
				Window owner = parent != null ? SwingUtilities.getWindowAncestor(parent) : null;

				FileDialog fd;
				if (owner instanceof Frame)
				{
					fd = new FileDialog((Frame) owner, this.title, FileDialog.LOAD);
				}
				else
				if (owner instanceof Dialog)
				{
					fd = new FileDialog((Dialog) owner, this.title, FileDialog.LOAD);
				}
				else
				{
					fd = new FileDialog((Frame) null, this.title, FileDialog.LOAD);
				}

				fd.setMultipleMode(this.multiSelectionEnabled);

				if (this.currentFile != null) {
					File cf = new File(this.currentFile);

					if (cf.getParent() != null) {
						fd.setDirectory(cf.getParent());
					} else if (this.currentDirectory != null) {
						fd.setDirectory(this.currentDirectory);
					}

					String name = cf.getName();
					if ((name != null) && (!name.isEmpty())) {
						fd.setFile(name);
					}
				} else if (this.currentDirectory != null) {
					fd.setDirectory(this.currentDirectory);
				}

				// The dialog is modal, so this call returns only after the user closes it, and the
				// selection is read afterwards.
				fd.setVisible(true);

				// FileDialog gives no approve code, so approval is inferred: at least one file in
				// multi mode, or both a directory and a file name in single mode; otherwise the
				// option stays CANCEL_OPTION.
				if (this.multiSelectionEnabled) {
					File[] files = fd.getFiles();

					if ((files != null) && (files.length > 0)) {
						option = JFileChooser.APPROVE_OPTION;

						this.selectedFiles = files;
					}
				} else {
					String dir = fd.getDirectory();
					String file = fd.getFile();

					if ((dir != null) && (file != null)) {
						option = JFileChooser.APPROVE_OPTION;
						this.selectedFile = new File(dir, file);
					}
				}
			}
			else
			{
				// A null currentDirectory makes JFileChooser open in the user's default directory.
				JFileChooser jfc = new JFileChooser(this.currentDirectory);
	
				if (this.title != null)
				{
					jfc.setDialogTitle(this.title);
				}
	
				jfc.setMultiSelectionEnabled(this.multiSelectionEnabled);
	
				if (this.currentFile != null)
				{
					jfc.setSelectedFile(new File(this.currentFile));
				}
	
				int selectedOption = jfc.showOpenDialog(parent);
				option = this.castSelectedOptionJFileChooser(selectedOption);
	
				if (option == JFileChooser.APPROVE_OPTION)
				{
					if (this.multiSelectionEnabled)
					{
						this.selectedFiles = jfc.getSelectedFiles();
					}
					else
					{
						this.selectedFile = jfc.getSelectedFile();
					}
				}
			}
		}
		catch (Exception | Error ex)
		{
			// Errors are caught as well as exceptions, so a failure in any back end, including the
			// native one, ends as ERROR_OPTION instead of reaching the caller.
			ex.printStackTrace();
			option = JFileChooser.ERROR_OPTION;
		}

		return option;
	}

	/**
	 * Uses the same back-end choice and start-file rules as showOpenDialog, but always with single
	 * selection, so only selectedFile is set whatever multiSelectionEnabled holds.
	 */
	public int showSaveDialog(Component parent)
	{
		int option = JFileChooser.CANCEL_OPTION;
		try
		{
			if (OSUtils.isWindows())
			{
				JnaFileChooser jfc = new JnaFileChooser();

				if (this.title != null) {
					jfc.setTitle(this.title);
				}

				jfc.setMultiSelectionEnabled(false);

				if (this.currentFile != null) {
					File cf = new File(this.currentFile);
					jfc.setDefaultFileName(cf.getName());
					if (cf.getParent() != null) {
						jfc.setCurrentDirectory(cf.getParent());
					} else if (this.currentDirectory != null) {
						jfc.setCurrentDirectory(this.currentDirectory);
					}
				} else if (this.currentDirectory != null) {
					jfc.setCurrentDirectory(this.currentDirectory);
				}

				Window w = null;
				if ((parent != null) && ((parent instanceof Window))) {
					w = (Window)parent;
				}

				if (jfc.showSaveDialog(w)) {
					option = JFileChooser.APPROVE_OPTION;
					this.selectedFile = jfc.getSelectedFile();
				} else {
					option = JFileChooser.CANCEL_OPTION;
				}
			}
			else if (OSUtils.isMac())
			{
				Window owner = parent != null ? SwingUtilities.getWindowAncestor(parent) : null;

				FileDialog fd;
				if (owner instanceof Frame)
				{
					fd = new FileDialog((Frame) owner, this.title, FileDialog.SAVE);
				}
				else
				if (owner instanceof Dialog)
				{
					fd = new FileDialog((Dialog) owner, this.title, FileDialog.SAVE);
				}
				else
				{
					fd = new FileDialog((Frame) null, this.title, FileDialog.SAVE);
				}

				if (this.currentFile != null) {
					File cf = new File(this.currentFile);

					if (cf.getParent() != null) {
						fd.setDirectory(cf.getParent());
					} else if (this.currentDirectory != null) {
						fd.setDirectory(this.currentDirectory);
					}

					String name = cf.getName();
					if ((name != null) && (!name.isEmpty())) {
						fd.setFile(name);
					}
				} else if (this.currentDirectory != null) {
					fd.setDirectory(this.currentDirectory);
				}

				fd.setMultipleMode(false);

				fd.setVisible(true);

				String dir = fd.getDirectory();
				String file = fd.getFile();

				// As in the open dialog, a non-null directory and file name are taken as approval,
				// and the file is rebuilt from the two.
				if ((dir != null) && (file != null)) {
					option = JFileChooser.APPROVE_OPTION;
					this.selectedFile = new File(dir, file);
				}
			}
			else
			{
				JFileChooser jfc = new JFileChooser(this.currentDirectory);

				if (this.title != null) {
					jfc.setDialogTitle(this.title);
				}

				jfc.setMultiSelectionEnabled(false);

				if (this.currentFile != null) {
					jfc.setSelectedFile(new File(this.currentFile));
				}

				int selectedOption = jfc.showSaveDialog(parent);
				option = this.castSelectedOptionJFileChooser(selectedOption);
	
				if (option == JFileChooser.APPROVE_OPTION) {
					this.selectedFile = jfc.getSelectedFile();
				}
			}
		}
		catch (Exception | Error ex)
		{
			ex.printStackTrace();
			option = JFileChooser.ERROR_OPTION;
		}

		return option;
	}

	/**
	 * Collects the same settings as the outer class and copies them into a new chooser on build;
	 * its constructor is private, so instances come only from newInstance.
	 */
	public static class FileChooserBuilder
	{
		private String title;
		private String currentFile;
		private String currentDirectory;
		private boolean multiSelectionEnabled = false;
		private int mode;

		private FileChooserBuilder()
		{
		}

		public static FileChooserBuilder newInstance()
		{
			return new FileChooserBuilder();
		}

		public FileChooserBuilder setTitle(String title)
		{
			this.title = title;
			return this;
		}

		public FileChooserBuilder setCurrentFile(String currentFile)
		{
			this.currentFile = currentFile;
			return this;
		}

		public FileChooserBuilder setCurrentDirectory(String currentDirectory)
		{
			this.currentDirectory = currentDirectory;
			return this;
		}

		public FileChooserBuilder setMultiSelectionEnabled(boolean multiSelectionEnabled)
		{
			this.multiSelectionEnabled = multiSelectionEnabled;
			return this;
		}

		public FileChooserBuilder setMode(int mode)
		{
			this.mode = mode;
			return this;
		}

		/**
		 * Each call creates a fresh chooser, so one builder can produce several independent
		 * choosers with the same settings.
		 */
		public FileChooser build()
		{
			FileChooser build = new FileChooser();
			build.setTitle(this.title);
			build.setCurrentFile(this.currentFile);
			build.setCurrentDirectory(this.currentDirectory);
			build.setMultiSelectionEnabled(this.multiSelectionEnabled);
			build.setMode(this.mode);

			return build;
		}
	}
}
