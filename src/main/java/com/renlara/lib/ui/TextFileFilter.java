package com.renlara.lib.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and .txt files in a file chooser.
 */
public class TextFileFilter extends FileFilter {

	public TextFileFilter() {
	}

	public boolean accept(File f) {
		// Folders are shown so the user can move through them. The match ignores case, so ".TXT"
		// passes too.
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".txt");
	}

	public String getDescription() {
		return "Text files (*.txt)";
	}
}
