/*
 * Accepts folders and files whose name ends in the lower-case ".dat" suffix, so browsing works
 * while other files stay hidden.
 */
package welnomex;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filter of the file chooser that serves Open, Save and the profile export and import. Folders
 * stay visible so the user can browse.
 */
public class FilterDAT
  extends FileFilter {

  public boolean accept(File f) {
    return f.isDirectory() || f.getName().endsWith(".dat");
  }

  public String getDescription() {
    return "Driver files (*.dat)";
  }
}
