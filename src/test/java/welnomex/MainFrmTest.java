/*
 * Drives a live MainFrm on the Swing event thread through simulated mouse clicks, menu clicks,
 * file chooser approvals and option pane button presses. It then reads the frame's private fields
 * by reflection to check what the window shows and what a save writes. Each test gets a fresh
 * visible frame from start, and stop disposes every window afterwards. Any step that opens a modal
 * dialog is queued with invokeLater, so the test thread stays free to find that dialog by polling
 * and answer it. sync then waits until everything queued before it has run.
 */
package welnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Drives the real MainFrm, built as main builds it, the way a user's clicks do. Grouped by the
 * jobs J1..J10 of the job list.
 */
public class MainFrmTest {

  /**
   * Each test gets its own directory for saved drivers, exports and variant files, removed after
   * the test.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Caps every test at sixty seconds, so a step that never returns fails the test instead of
   * stalling the run.
   */
  @Rule
  public Timeout timeout = Timeout.seconds(60);

  /**
   * Relative path, resolved against the working directory, so the tests expect to run from the
   * project root.
   */
  static final File DRIVER = new File("src/test/resources/driver.dat");
  MainFrm frm;
  /**
   * Texts of the option panes that save passed over before reaching "File saved!", gathered across
   * all saves of one test.
   */
  List<String> messages = new ArrayList<String>();
  /**
   * Numbers the files save writes (out0, out1 and so on), so repeated saves in one test never meet
   * the overwrite question.
   */
  int saves;

  @Before
  public void start() throws Exception {
    // Swing components are built and shown on the event thread, and edt waits until the frame is
    // visible.
    edt(() -> {
      frm = new MainFrm();
      frm.setVisible(true);
    });
  }

  @After
  public void stop() throws Exception {
    // Disposes the tested frame and any dialog or extra frame a test left behind, so the next
    // test's dialog search sees none of them.
    edt(() -> {
      for (Window w : Window.getWindows())
        w.dispose();
    });
  }

  // ---- J1 start

  @Test
  public void startShowsCentredTitledWindowWithConfiguredModels() throws Exception {
    // The combo box comes from the private field by reflection, not from a search of the component
    // tree.
    JComboBox model = f("cbModel");
    assertEquals(3, model.getItemCount());
    assertEquals("unknown", model.getItemAt(0));
    assertEquals("CAM-100", model.getItemAt(1));
    assertEquals("CAM-200", model.getItemAt(2));
    assertTrue(frm.getTitle().contains(" v0.5.3 Copyright (C) 2007"));
    // the location the frame asks for: with several frames in one JVM and no window manager, a
    // late X configure event sometimes moves it to 0,0
    Point asked = new Point(-1, -1);
    // The anonymous subclass records the coordinates the constructor passes to setLocation, so the
    // check does not depend on where the window finally lands.
    MainFrm built = edtCall(() -> new MainFrm() {
      public void setLocation(int x, int y) {
        asked.setLocation(x, y);
        super.setLocation(x, y);
      }
    });
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    // The two halves are truncated separately, so a 1920 by 1080 screen and an 801 by 600 frame
    // give 960 - 400 = 560 and 540 - 300 = 240.
    assertEquals(new Point(d.width / 2 - built.getWidth() / 2,
      d.height / 2 - built.getHeight() / 2), asked);
  }

  // ---- J2 open a driver

  @Test
  public void openFillsTheWindowFromTheDriver() throws Exception {
    open(DRIVER);
    JFileChooser chooser = f("fileChooser");
    // The chooser's filter accepts the driver file and the temporary directory, but rejects a file
    // with another suffix.
    assertTrue(chooser.getFileFilter().accept(DRIVER));
    assertTrue(chooser.getFileFilter().accept(tmp.getRoot()));
    assertFalse(chooser.getFileFilter().accept(new File("config.txt")));
    assertEquals(DRIVER.getAbsolutePath(), this.<JTextField>f("tfFilePath").getText());
    assertEquals("CAM-100", this.<JComboBox>f("cbModel").getSelectedItem());
    assertEquals("standard", selected("cbDriverType"));
    assertEquals("fine", selected("cbEMInQ"));
    assertEquals("3", selected("cbSharpness"));
    assertEquals("0.0", selected("cbExposure"));
    assertEquals("x2", selected("cbFocusZoom"));
    assertEquals("macro only (fast)", selected("cbScanMode"));
    assertTrue(this.<JComboBox>f("cbScanMode").isEnabled());
    assertEquals(80, this.<JSpinner>f("spQNormal").getValue());
    assertEquals(95, this.<JSpinner>f("spQFine").getValue());
    // List row 0 is empty because its function sits on an EV row; a function returned later comes
    // back to its own row (see the Zoom check in functionsMoveBetweenListAndEvRows).
    assertEquals("", cell("tblFunctions", 0));
    assertEquals("Brightness", cell("tblFunctions", 1));
    // Thirteen EV rows step by thirds from -2.0 to +2.0, so row 2 is -1.3, row 3 is -1.0 and row
    // 12 is +2.0.
    assertEquals(13, this.<JTable>f("tblEV").getRowCount());
    assertEquals(" -1.3   Zoom", cell("tblEV", 2));
    assertEquals("+2.0   Shutter speed", cell("tblEV", 12));
    assertEquals("auto", cell("tblProfiles", 0));
    assertEquals("Night", cell("tblProfiles", 1));
    assertEquals("Portrait", cell("tblProfiles", 2));
    // "auto" is selected and shown read-only
    assertFalse(this.<JScrollBar>f("sbPSaturation").isEnabled());
    // These are the white balance bars of the initial parameters, not the profile bars, which are
    // named with a P.
    assertEquals(5, bar("sbCyanRed"));
    assertEquals(-5, bar("sbYellowBlue"));
    assertTrue(this.<JButton>f("btToEV").isEnabled());
    assertTrue(this.<JComboBox>f("cbWhiteBalance").isEnabled());
  }

  @Test
  public void openEnablesOnlyWhatTheDriverSupports() throws Exception {
    // Arguments come in search and replace pairs: the Shutter speed declaration, its EV reference
    // and the FILTERING key are removed, so their controls must come up disabled.
    open(variant("// SHUT Shutter speed\n", "", "#SHUT;", ";", "FILTERING= 01;\n", ""));
    assertFalse(this.<JComboBox>f("cbFilteringNormal").isEnabled());
    assertTrue(this.<JComboBox>f("cbSharpness").isEnabled());
    clickRow("tblProfiles", 1, 0);
    assertTrue(this.<JScrollBar>f("sbPFocus").isEnabled());
    assertFalse(this.<JScrollBar>f("sbPShutter").isEnabled());

    // The frame reports this file as incompatible; afterwards the driver controls are disabled and
    // the profile table is empty.
    File none = new File("src/test/resources/noblock.dat");
    click("btFileOpen");
    choose(none);
    // press returns the dialog text it answered, so the message and the answer are checked in one
    // step.
    assertEquals("This driver is incompatible!", press("OK"));
    sync();
    assertFalse(this.<JComboBox>f("cbDriverType").isEnabled());
    assertFalse(this.<JButton>f("btToEV").isEnabled());
    assertFalse(this.<JComboBox>f("cbWhiteBalance").isEnabled());
    assertEquals(0, this.<JTable>f("tblProfiles").getRowCount());
  }

  @Test
  public void reopeningWithTwoProfilesSelectedLoadsLikeAFirstOpen() throws Exception {
    open(DRIVER);
    // Moving Night down leaves it selected on row 2, and the shift-click then extends the
    // selection to rows 1 and 2.
    clickRow("tblProfiles", 1, 0);
    edt(() -> this.<AbstractButton>f("miPDown").doClick());
    clickRow("tblProfiles", 1, InputEvent.SHIFT_DOWN_MASK);
    // Opening again with two profiles selected must restore file order, reselect auto alone and
    // show it read-only.
    open(DRIVER);
    assertEquals("CAM-100", selected("cbModel"));
    assertEquals("Brightness", cell("tblFunctions", 1));
    assertEquals(3, this.<JTable>f("tblProfiles").getRowCount());
    assertEquals("Night", cell("tblProfiles", 1));
    assertEquals(0, this.<JTable>f("tblProfiles").getSelectedRow());
    assertFalse(this.<JScrollBar>f("sbPSaturation").isEnabled());
    assertEquals(10, bar("sbPSaturation"));
  }

  @Test
  public void profilesWithoutColourCorrectionFunctionsOpenAndSaveWhole() throws Exception {
    // Removes the four colour correction declarations and every auto line that sets cyan-red; the
    // other profiles are then written out without any CC lines.
    open(variant("// CCCYAN Color correction cyan\n// CCRED Color correction red\n"
      + "// CCYEL Color correction yellow\n// CCBLUE Color correction blue\n", "",
      "    $s0 0f #CCRED\n", ""));
    assertEquals(3, this.<JTable>f("tblProfiles").getRowCount());
    assertEquals("Portrait", cell("tblProfiles", 2));
    assertTrue(save().contains("  $s0 %0\n  $c0 0b\n    // Night\n    $s0 0c #SET_WB\n"
      + "    $s0 14 #SATUR\n  $cl\n  $c0 0c\n    // Portrait\n    $s0 0d #EXPO\n"
      + "    // + code\n    $s1 01;\n  $cx $cx;\n- END\n"));
  }

  // ---- J3 initial parameters

  @Test
  public void manualFocusDriverLocksScanModeAndValuesAreSaved() throws Exception {
    open(DRIVER);
    // Index 2 of the driver type forces the full scan mode and locks its combo box; it is saved as
    // WORK_AS_STANDARD 02.
    edt(() -> this.<JComboBox>f("cbDriverType").setSelectedIndex(2));
    assertFalse(this.<JComboBox>f("cbScanMode").isEnabled());
    assertEquals("full (slow)", selected("cbScanMode"));
    edt(() -> {
      this.<JComboBox>f("cbExposure").setSelectedItem("+0.3");
      this.<JComboBox>f("cbFocusZoom").setSelectedItem("x4");
      this.<JSpinner>f("spQNormal").setValue(90);
    });
    String out = save();
    assertTrue(out.contains("\nWORK_AS_STANDARD= 02;\n"));
    assertTrue(out.contains("\nEXPOSURE= 0a;\n"));
    assertTrue(out.contains("\nFOCUS_PREVIEW_ZOOM= 10;\n"));
    assertTrue(out.contains("\nAF_MACRO_SCAN_MODE= 00;\n"));
    // Quality is written as two lower-case hex digits, so 90 becomes 5a and 95 becomes 5f.
    assertTrue(out.contains("\nJQ_NORMAL= 5a;\nJQ_FINE= 5f;\n"));
    // Returning to index 0 must unlock the scan mode again.
    edt(() -> this.<JComboBox>f("cbDriverType").setSelectedIndex(0));
    assertTrue(this.<JComboBox>f("cbScanMode").isEnabled());
  }

  @Test
  public void normalQualityZeroFollowsFine() throws Exception {
    // JQ_NORMAL 00 makes Normal follow Fine: the spinner is disabled and shows Fine's 95.
    open(variant("JQ_NORMAL= 50;", "JQ_NORMAL= 00;"));
    JSpinner normal = f("spQNormal");
    assertFalse(normal.isEnabled());
    assertEquals(95, normal.getValue());
    edt(() -> this.<JSpinner>f("spQFine").setValue(85));
    assertEquals(85, normal.getValue());
    String out = save();
    // The file keeps the 00 for Normal while Fine 85 is written as 55.
    assertTrue(out.contains("\nJQ_NORMAL= 00;\nJQ_FINE= 55;\n"));
    // the disabled Normal spinner still drives the normal file sizes: 85 -> 60 90 120
    assertTrue(out.contains("$c1 00\n  $c0 08 (00,3c) (00,78) (00,5a);"));
  }

  // ---- J4 EV assignment

  @Test
  public void functionsMoveBetweenListAndEvRows() throws Exception {
    open(DRIVER);
    // Focus goes from list row 5 to the -1.0 EV row, whose key in the saved driver is EV_M_10.
    toEv(5, 3);
    assertEquals(" -1.0   Focus", cell("tblEV", 3));
    assertEquals("", cell("tblFunctions", 5));
    assertTrue(save().contains("\nEV_M_10 #FOCUS;\n"));

    // btToList acts on the EV row still selected from toEv.
    click("btToList");
    sync();
    assertEquals(" -1.0", cell("tblEV", 3));
    assertEquals("Focus", cell("tblFunctions", 5));
    // A function moved back to the list leaves its EV key without a reference.
    assertTrue(save().contains("\nEV_M_10 ;\n"));

    // a function placed on a taken row sends the one there back to the list
    toEv(1, 2);
    assertEquals(" -1.3   Brightness", cell("tblEV", 2));
    assertEquals("Zoom", cell("tblFunctions", 0));
  }

  /**
   * Selects the source row, then the target row, then clicks the arrow; the last sync waits for
   * the move before the caller checks cells.
   */
  void toEv(int listRow, int evRow) throws Exception {
    clickRow("tblFunctions", listRow, 0);
    clickRow("tblEV", evRow, 0);
    click("btToEV");
    sync();
  }

  @Test
  public void movingWithoutSelectionAsksForIt() throws Exception {
    open(DRIVER);
    // With no EV row selected, btToList refuses with a message; with a function but no EV row,
    // btToEV does the same.
    click("btToList");
    assertEquals("Select function at EV first!", press("OK"));
    clickRow("tblFunctions", 5, 0);
    click("btToEV");
    assertEquals("Select destination EV first!", press("OK"));
    sync();
    // The refused move leaves Focus where it was.
    assertEquals("Focus", cell("tblFunctions", 5));
  }

  // ---- J5 edit a profile

  @Test
  public void profileEditsAreKeptAndSaved() throws Exception {
    open(DRIVER);
    clickRow("tblProfiles", 1, 0);
    // Selecting Night, a non-auto profile, makes its controls editable.
    assertEquals("daylight", selected("cbPWBProfile"));
    assertEquals(35, bar("sbPCyanRed"));
    assertEquals(20, bar("sbPSaturation"));
    assertEquals("initial", selected("cbPExposure"));
    assertTrue(this.<JScrollBar>f("sbPSaturation").isEnabled());
    edt(() -> {
      this.<JScrollBar>f("sbPBrightness").setValue(15);
      this.<JScrollBar>f("sbPCyanRed").setValue(30);
      this.<JScrollBar>f("sbPYellowBlue").setValue(45);
      this.<JComboBox>f("cbPExposure").setSelectedItem("-1.0");
      this.<JComboBox>f("cbPWBProfile").setSelectedItem("cloudy");
      JTextArea code = f("taPCode");
      code.setText("$s2 02;\n\n$s3 03;");
      // A key release follows setText, as typing would produce one, so listeners that react to key
      // events see the new code.
      code.dispatchEvent(new KeyEvent(code, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_SEMICOLON,
        ';'));
    });
    // The label does not show the raw bar value: a cyan-red bar at 30 is shown as 20.
    assertEquals("20", this.<JLabel>f("lbPCyanRed").getText());
    // rename by double-click
    clickRow("tblProfiles", 1, 0);
    clickRow("tblProfiles", 1, 0, 2);
    edt(() -> {
      JTextField name = (JTextField)this.<JTable>f("tblProfiles").getEditorComponent();
      name.setText("Dusk");
      name.postActionEvent();
    });
    // Switching to Portrait must store Dusk's edits; coming back to row 1 later shows them again.
    clickRow("tblProfiles", 2, 0);
    assertEquals("-2.3", selected("cbPExposure"));
    assertEquals("$s1 01;\n", this.<JTextArea>f("taPCode").getText());
    edt(() -> {
      this.<JScrollBar>f("sbPCyanRed").setValue(50);
      this.<JScrollBar>f("sbPYellowBlue").setValue(35);
    });
    clickRow("tblProfiles", 1, 0);
    assertEquals(15, bar("sbPBrightness"));
    assertEquals("cloudy", selected("cbPWBProfile"));

    String out = save();
    // The blank line in the typed code is dropped, and each code line is indented under "// +
    // code", so "$s2 02;\n\n$s3 03;" becomes two indented lines.
    assertTrue(out, out.contains("  $s0 %0\n  $c0 0b\n    // Dusk\n    $s0 0d #SET_WB\n"
      + "    $s0 14 #CCRED\n    $s0 0f #CCYEL\n    $s0 14 #SATUR\n    $s0 0f #BRIGHT\n"
      + "    $s0 11 #EXPO\n    // + code\n    $s2 02;\n    $s3 03;\n  $cl\n"
      + "  $c0 0c\n    // Portrait\n    $s0 14 #CCCYAN\n    $s0 0f #CCBLUE\n"
      + "    $s0 0d #EXPO\n    // + code\n    $s1 01;\n  $cx $cx;\n- END\n"));
  }

  // ---- J6 manage profiles

  @Test
  public void addMoveAndRemoveKeepRowsAndProfilesInStep() throws Exception {
    open(DRIVER);
    // The profiles vector is read directly, so the checks can prove that the same object moves
    // with its row.
    Vector profiles = f("profiles");
    edt(() -> this.<AbstractButton>f("miPNew").doClick());
    assertEquals("new", cell("tblProfiles", 3));
    Object added = profiles.get(3);
    clickRow("tblProfiles", 3, 0);
    edt(() -> this.<AbstractButton>f("miPUp").doClick());
    assertEquals("new", cell("tblProfiles", 2));
    assertEquals("Portrait", cell("tblProfiles", 3));
    // assertSame shows that the profile object itself moved, not a copy, and that the selection
    // followed it.
    assertSame(added, profiles.get(2));
    assertEquals(2, this.<JTable>f("tblProfiles").getSelectedRow());
    edt(() -> this.<AbstractButton>f("miPDown").doClick());
    assertSame(added, profiles.get(3));
    assertEquals("new", cell("tblProfiles", 3));
    // the last row does not move down, row 1 does not move above "auto"
    edt(() -> this.<AbstractButton>f("miPDown").doClick());
    assertSame(added, profiles.get(3));
    clickRow("tblProfiles", 1, 0);
    edt(() -> this.<AbstractButton>f("miPUp").doClick());
    assertEquals("Night", cell("tblProfiles", 1));

    clickRow("tblProfiles", 3, 0);
    // The remove confirmation is modal, so the menu click is queued and answered by press.
    clickMenu("miPRemove");
    // Answering No keeps all four profiles.
    assertEquals("Do you really want to remove selected profiles?", press("No"));
    sync();
    assertEquals(4, profiles.size());
    clickMenu("miPRemove");
    press("Yes");
    sync();
    assertEquals(3, profiles.size());
    assertEquals(3, this.<JTable>f("tblProfiles").getRowCount());
    assertFalse(profiles.contains(added));
  }

  @Test
  public void removingAMovedProfileShowsAutoReadOnly() throws Exception {
    // Night is moved to row 2 and then removed, so the selection falls back to auto, shown
    // read-only with auto's own values.
    open(DRIVER);
    clickRow("tblProfiles", 1, 0);
    edt(() -> this.<AbstractButton>f("miPDown").doClick());
    clickMenu("miPRemove");
    press("Yes");
    sync();
    assertEquals("Portrait", cell("tblProfiles", 1));
    assertEquals(0, this.<JTable>f("tblProfiles").getSelectedRow());
    assertFalse(this.<JScrollBar>f("sbPSaturation").isEnabled());
    assertEquals(10, bar("sbPSaturation"));
    assertEquals(40, bar("sbPCyanRed"));
    assertEquals("selected in menu", selected("cbPWBProfile"));
  }

  @Test
  public void autoStaysFirstAndProfilesStopAtForty() throws Exception {
    open(DRIVER);
    Vector profiles = f("profiles");
    Object auto = profiles.get(0);
    // With auto alone selected, Down is ignored and Remove first warns, then still asks for
    // confirmation; Yes removes nothing.
    clickRow("tblProfiles", 0, 0);
    edt(() -> this.<AbstractButton>f("miPDown").doClick());
    assertSame(auto, profiles.get(0));
    clickMenu("miPRemove");
    assertTrue(press("OK").contains("can not remove \"auto\""));
    press("Yes");
    sync();
    assertSame(auto, profiles.get(0));
    assertEquals(3, profiles.size());

    // Thirty-seven clicks in one event task take the count from 3 to 40 without any dialog; the
    // next click reaches the limit.
    edt(() -> {
      for (int i = 3; i < 40; i++)
        this.<AbstractButton>f("miPNew").doClick();
    });
    clickMenu("miPNew");
    assertEquals("Profiles limit (40) reached!", press("OK"));
    sync();
    assertEquals(40, profiles.size());
    assertEquals(40, this.<JTable>f("tblProfiles").getRowCount());
  }

  // ---- J7 export / import profiles

  @Test
  public void exportedProfilesImportBack() throws Exception {
    open(DRIVER);
    clickRow("tblProfiles", 0, 0);
    // Rows 0 to 2 include auto, which the export skips with a warning, so two profiles are
    // written.
    clickRow("tblProfiles", 2, InputEvent.SHIFT_DOWN_MASK);
    clickMenu("miExport");
    // The name is given without a suffix, and the frame writes set.dat.
    choose(new File(tmp.getRoot(), "set"));
    assertEquals("Profile \"auto\" won't be exported!", press("OK"));
    assertEquals("Profiles exported", press("OK"));
    File file = new File(tmp.getRoot(), "set.dat");
    assertTrue(file.exists());
    // The export starts with the number of profiles, then each profile's block.
    assertTrue(read(file).startsWith("2\n    // Night\n"));

    clickMenu("miImport");
    choose(file);
    assertEquals("Profiles imported", press("OK"));
    sync();
    Vector profiles = f("profiles");
    // Import appends copies after the existing profiles: 3 + 2 = 5.
    assertEquals(5, profiles.size());
    assertEquals("Night", cell("tblProfiles", 3));
    assertEquals("Portrait", cell("tblProfiles", 4));
    Profile night = (Profile)profiles.get(1), copy = (Profile)profiles.get(3);
    // The imported profile is a new object that carries the same field values.
    assertNotSame(night, copy);
    assertEquals(2, copy.wb_profile);
    assertEquals(night.wb_cyan_red, copy.wb_cyan_red);
    assertEquals(night.saturation, copy.saturation);
    Profile portrait = (Profile)profiles.get(2), copy2 = (Profile)profiles.get(4);
    assertEquals(portrait.exposure, copy2.exposure);
    assertEquals(portrait.code, copy2.code);
  }

  // ---- J8 WB colour correction

  @Test
  public void eachWbPresetKeepsItsPair() throws Exception {
    open(DRIVER);
    // Each preset keeps its own pair: index 1 shows 16 and -16, and a change made under index 0
    // returns when index 0 is selected again.
    edt(() -> this.<JComboBox>f("cbWhiteBalance").setSelectedIndex(1));
    assertEquals(16, bar("sbCyanRed"));
    assertEquals(-16, bar("sbYellowBlue"));
    edt(() -> {
      this.<JComboBox>f("cbWhiteBalance").setSelectedIndex(0);
      this.<JScrollBar>f("sbCyanRed").setValue(7);
      this.<JComboBox>f("cbWhiteBalance").setSelectedIndex(1);
    });
    assertEquals(16, bar("sbCyanRed"));
    edt(() -> this.<JComboBox>f("cbWhiteBalance").setSelectedIndex(0));
    assertEquals(7, bar("sbCyanRed"));
    assertEquals("-5", this.<JLabel>f("lbBlueYellow").getText());
    // In hex mode the label shows a byte, so -5 reads fb (256 - 5) and 7 reads 7.
    edt(() -> this.<AbstractButton>f("cbxWBHex").doClick());
    assertEquals("fb", this.<JLabel>f("lbBlueYellow").getText());
    assertEquals("7", this.<JLabel>f("lbRedCyan").getText());
    // The pairs are saved as bytes, so daylight's 16 and -16 become 10 and f0.
    assertTrue(save().contains("\n  WB_AUTO $+1 07 $+1 fb;\n  WB_DAYL $+1 10 $+1 f0;\n"));
  }

  // ---- J9 save the driver

  @Test
  public void saveRewritesTheDriver() throws Exception {
    open(DRIVER);
    // The expected text is the driver itself with what a save changes: the initial parameters
    // comment dropped, the closing line re-indented, and both JPEG size lines recomputed from the
    // quality values.
    String expected = read(DRIVER).replace("// initial parameters\n", "")
      .replace("   $cx $cx;", "  $cx $cx;")
      .replace("$c1 00\n  $c0 08 (00,01) (00,02) (00,03);",
               "$c1 00\n  $c0 08 (00,32) (00,64) (00,4b);")
      .replace("$c1 01\n  $c0 08 (00,01) (00,02) (00,03);",
               "$c1 01\n  $c0 08 (00,c8) (01,90) (01,2c);");
    // Keys the frame does not edit must pass through the save unchanged.
    assertTrue(expected.contains("\nOTHER_KEY= 07;\n"));
    assertEquals(expected, save());
    // A plain save of the test driver produces no message other than "File saved!".
    assertTrue(messages.isEmpty());

    // an existing file is only replaced after Yes
    File out = new File(tmp.getRoot(), "out0.dat");
    // A file that already exists under the chosen name brings up the overwrite question.
    Files.writeString(out.toPath(), "old");
    click("btFileSave");
    choose(new File(tmp.getRoot(), "out0"));
    assertEquals("File exist! Overwrite?", press("No"));
    sync();
    // Answering No leaves the old content in place.
    assertEquals("old", read(out));
  }

  @Test
  public void modelWithoutSizeTableKeepsTheJpegBlock() throws Exception {
    // Without the CAM-100 line the model is unknown; CAM-200 has no size table, so the save writes
    // the model line and keeps the JPEG lines as they were.
    open(variant("// CAM-100\n", "// OTHER\n"));
    assertEquals("unknown", this.<JComboBox>f("cbModel").getSelectedItem());
    edt(() -> this.<JComboBox>f("cbModel").setSelectedItem("CAM-200"));
    String out = save();
    assertTrue(out.startsWith("// CAM-200\n// OTHER\n; test driver\n"));
    assertTrue(out.contains("$c1 00\n  $c0 08 (00,01) (00,02) (00,03);\n"));
    assertTrue(out.contains("$c1 01\n  $c0 08 (00,01) (00,02) (00,03);\n- END"));
    // A message is shown for each size rule that cannot be calculated; save collects these
    // messages.
    assertFalse(messages.isEmpty());
    for (String m : messages)
      assertTrue(m.startsWith("New file size rules for JPEG encoder can not be calculated"));
  }

  // ---- J10 exit

  @Test
  public void closingAsksFirst() throws Exception {
    // Dispatching WINDOW_CLOSING acts like the title bar close button; it is queued because the
    // confirmation that follows is modal.
    Runnable close = () -> frm.dispatchEvent(new WindowEvent(frm, WindowEvent.WINDOW_CLOSING));
    SwingUtilities.invokeLater(close);
    assertEquals("Are you sure?", press("No"));
    sync();
    // No keeps the frame displayable, while Yes disposes it.
    assertTrue(frm.isDisplayable());
    SwingUtilities.invokeLater(close);
    press("Yes");
    sync();
    assertFalse(frm.isDisplayable());
  }

  // ---- helpers

  interface Action {
    /**
     * Unlike Runnable, this lets the lambdas passed to edt throw checked exceptions.
     */
    void run() throws Exception;
  }

  /**
   * Runs the action on the event thread and waits for it to finish; a checked exception is carried
   * back and rethrown on the test thread. Calling it from the event thread itself fails, because
   * invokeAndWait refuses that.
   */
  static void edt(Action a) throws Exception {
    AtomicReference<Exception> error = new AtomicReference<Exception>();
    SwingUtilities.invokeAndWait(() -> {
      try {
        a.run();
      }
      catch (Exception ex) {
        error.set(ex);
      }
    });
    if (error.get() != null)
      throw error.get();
  }

  /**
   * The event queue is first in, first out, so this returns only after every task and event queued
   * before it has run.
   */
  static void sync() throws Exception {
    edt(() -> {});
  }

  @SuppressWarnings("unchecked")
  <T> T f(String name) {
    try {
      Field field = MainFrm.class.getDeclaredField(name);
      field.setAccessible(true);
      return (T)field.get(frm);
    }
    catch (ReflectiveOperationException ex) {
      throw new AssertionError(ex);
    }
  }

  Object selected(String combo) {
    return this.<JComboBox>f(combo).getSelectedItem();
  }

  int bar(String name) {
    return this.<JScrollBar>f(name).getValue();
  }

  Object cell(String table, int row) {
    return this.<JTable>f(table).getValueAt(row, 0);
  }

  /** Clicks a button that listens for mouse clicks; a dialog it opens is answered afterwards. */
  void click(String button) {
    // Only MOUSE_CLICKED is sent, which reaches mouse listeners but not action listeners. The
    // event is queued, not awaited, so a dialog it opens cannot block the test thread.
    Component c = f(button);
    SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED,
      System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
  }

  void clickMenu(String item) {
    AbstractButton b = f(item);
    // Menu items fire through doClick, also queued, because Remove, New and Export may open a
    // modal dialog.
    SwingUtilities.invokeLater(b::doClick);
  }

  /** Presses and releases the left button over a row, count times in a row, with modifiers. */
  void clickRow(String table, int row, int mods) throws Exception {
    clickRow(table, row, mods, 1);
  }

  /**
   * The press carries BUTTON1_DOWN_MASK together with the given modifiers, and the release carries
   * only the modifiers. Both land 5 pixels into column 0 at the row's vertical centre, and count 2
   * makes a double-click.
   */
  void clickRow(String table, int row, int mods, int count) throws Exception {
    JTable t = f(table);
    edt(() -> {
      Rectangle r = t.getCellRect(row, 0, true);
      for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
        t.dispatchEvent(new MouseEvent(t, id, System.currentTimeMillis(),
          mods | (id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0),
          r.x + 5, r.y + r.height / 2, count, false, MouseEvent.BUTTON1));
    });
  }

  void open(File file) throws Exception {
    click("btFileOpen");
    // The chooser opened by the queued click is found and approved before sync waits for the
    // driver to load.
    choose(file);
    sync();
  }

  /** Saves through the Save button and returns the written text; other messages are kept. */
  String save() throws Exception {
    // Each call gets a fresh name, and the frame adds ".dat" when it writes.
    File out = new File(tmp.getRoot(), "out" + saves++);
    click("btFileSave");
    choose(out);
    String m;
    // Every message before "File saved!" is answered with OK and kept; a question with no OK
    // button fails inside press.
    while (! (m = press("OK")).equals("File saved!"))
      messages.add(m);
    sync();
    return read(new File(out.getPath() + ".dat"));
  }

  File variant(String... replacements) throws Exception {
    // Each search text must occur in the driver, so a pair that no longer matches fails instead of
    // silently changing nothing.
    String text = read(DRIVER);
    for (int i = 0; i < replacements.length; i += 2) {
      assertTrue(text.contains(replacements[i]));
      text = text.replace(replacements[i], replacements[i + 1]);
    }
    // TemporaryFolder refuses an existing name, so variant can be called only once per test.
    File file = tmp.newFile("variant.dat");
    Files.writeString(file.toPath(), text);
    return file;
  }

  static String read(File file) throws Exception {
    return Files.readString(file.toPath());
  }

  /** Types the file into the showing chooser and approves it. */
  void choose(File file) throws Exception {
    // Waits for the chooser to show, then sets the file and approves it, as typing the name and
    // pressing the approve button would.
    JFileChooser chooser = dialog(JFileChooser.class);
    edt(() -> {
      chooser.setSelectedFile(file);
      chooser.approveSelection();
    });
  }

  /** Presses a button of the showing message or question and returns its message. */
  String press(String button) throws Exception {
    // The button is found by its exact text, and a missing button fails with the dialog's message.
    JOptionPane pane = dialog(JOptionPane.class);
    String message = pane.getMessage().toString();
    AbstractButton b = find(pane, AbstractButton.class, button);
    assertTrue("no button " + button + " for " + message, b != null);
    edt(b::doClick);
    return message;
  }

  /**
   * Polls up to 500 times with 20 ms pauses, about ten seconds, looking through showing JDialogs
   * on the event thread for the first component of the wanted type.
   */
  static <T extends JComponent> T dialog(Class<T> type) throws Exception {
    for (int i = 0; i < 500; i++) {
      T found = edtCall(() -> {
        for (Window w : Window.getWindows())
          if (w instanceof JDialog && w.isShowing()) {
            T c = find(w, type, null);
            if (c != null)
              return c;
          }
        return null;
      });
      if (found != null)
        return found;
      Thread.sleep(20);
    }
    fail("no " + type.getSimpleName() + " showing");
    return null;
  }

  static <T> T edtCall(Callable<T> c) throws Exception {
    AtomicReference<T> result = new AtomicReference<T>();
    // The callable's result is handed back through the reference, since edt itself returns
    // nothing.
    edt(() -> result.set(c.call()));
    return result.get();
  }

  /**
   * Depth-first search. When text is given, a component of the type is cast to AbstractButton and
   * compared by its text, so only button types may be searched that way.
   */
  static <T> T find(Container parent, Class<T> type, String text) {
    for (Component c : parent.getComponents()) {
      if (type.isInstance(c)
          && (text == null || text.equals(((AbstractButton)c).getText())))
        return type.cast(c);
      if (c instanceof Container) {
        T inner = find((Container)c, type, text);
        if (inner != null)
          return inner;
      }
    }
    return null;
  }
}
