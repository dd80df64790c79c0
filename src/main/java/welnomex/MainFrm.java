/*
 * Edits a camera driver text file in a Swing window. loadFile reads the whole driver into the
 * shared DataHolder, then fills the function list, the 13 EV rows, the profiles, the white-balance
 * correction table and the initial-parameter controls from blocks that CUSTOMIZE header lines
 * open. Event handlers change those in-memory values; is_gui_refresh is set while code itself
 * pushes values into controls. saveFile replays the held text from its first line into a new .dat
 * file and rewrites the recognised blocks from the edited state. loadConfig supplies model names
 * and JPEG size tables, which calcJpegFs interpolates during saving.
 */
package welnomex;

import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * All program state lives in this frame's fields and is touched from Swing listeners; main creates
 * the frame through invokeLater, so construction and the handlers run on the event dispatch
 * thread.
 */
public class MainFrm
  extends javax.swing.JFrame {

  /** Creates new form MainFrm */
  public MainFrm() {
    initComponents();

    // init must follow initComponents: it reads the table models and sets spinner models on
    // components created there, and CenterOnScreen needs the frame size that initComponents fixes
    // with pack.
    init();
  }
  /**
   * Finishes setup in a fixed order: table models and the profile selection listener, spinner
   * models and formats, every editor disabled, then config.txt read so cbModel holds all model
   * names before any driver is opened.
   */
  private void init() {
    // Centring uses the frame's current size, so it only works after pack has sized the frame.
    CenterOnScreen(this);
    setTitle(name);

    // The casts hold because initComponents installed a DefaultTableModel on each of the three
    // tables; these models are the ones the handlers add rows to and read text from.
    modelList = (DefaultTableModel)tblFunctions.getModel();
    modelEV = (DefaultTableModel)tblEV.getModel();
    modelProfiles = (DefaultTableModel)tblProfiles.getModel();
    // One listener is added to both the row and the column selection model, but valueChanged acts
    // only on events from the row model, so column selection changes are ignored.
    SelectionListener listener = new SelectionListener(tblProfiles);
    tblProfiles.getSelectionModel().addListSelectionListener(listener);
    tblProfiles.getColumnModel().getSelectionModel().addListSelectionListener(
      listener);

    // two-digit quality spinners
    modelQNormal = new SpinnerNumberModel(75, 75, 95, 1);
    modelQFine = new SpinnerNumberModel(75, 75, 95, 1);
    spQNormal.setModel(modelQNormal);
    spQFine.setModel(modelQFine);
    // DecimalFormat "00" shows each value with two digits; with allowsInvalid false the text field
    // refuses edits that do not parse, so typing a letter leaves the previous text in place, and
    // overwrite mode off inserts typed digits instead of replacing characters.
    NumberFormatter formatter = getFormatter(spQNormal);
    formatter.setFormat(new DecimalFormat("00"));
    formatter.setOverwriteMode(false);
    formatter.setAllowsInvalid(false);
    formatter = getFormatter(spQFine);
    formatter.setFormat(new DecimalFormat("00"));
    formatter.setOverwriteMode(false);
    formatter.setAllowsInvalid(false);

    // With everything disabled nothing can be edited before a driver is loaded; loadFile and
    // processInitials enable only what the loaded driver declares.
    setInitialParams();

    setFunctions(false);
    setProfilesState(false);
    setWBCorrectionState(false);
    // loadConfig appends model names after the fixed "unknown" entry, so the k-th model line of
    // config.txt lands at cbModel index k; an error reading config.txt is only printed.
    loadConfig();
    // All four dialogs share this chooser, so the start directory and filter apply to driver open
    // and save as well as profile import and export.
    fileChooser.setCurrentDirectory(new File("C:/"));
    fileChooser.setFileFilter(new FilterDAT());
  }

  /**
   * Assumes the spinner still has its default number editor, whose text field carries a
   * DefaultFormatterFactory with a NumberFormatter as default formatter; any other editor makes
   * these casts throw ClassCastException.
   */
  public NumberFormatter getFormatter(JSpinner spinner) {
    JFormattedTextField tf = ( (JSpinner.DefaultEditor)spinner.getEditor()).
      getTextField();
    DefaultFormatterFactory factory = (DefaultFormatterFactory)tf.
      getFormatterFactory();
    return (NumberFormatter)factory.getDefaultFormatter();
  }

////////////////////////////////////////////////////////////////////////////////
  public class SelectionListener
    implements ListSelectionListener {
    /**
     * The table whose row selection model is the only event source valueChanged reacts to.
     */
    JTable table;
    SelectionListener(JTable table) {
      this.table = table;
    }
    /** Action listener **/
    public void valueChanged(ListSelectionEvent e) {
      // Events from the column selection model, or from a table that does not allow row selection,
      // are ignored here.
      if (e.getSource() == table.getSelectionModel()
          && table.getRowSelectionAllowed()) {
        // A mouse click fires an adjusting event and a final one; only a finished change refreshes.
        if (! e.getValueIsAdjusting()) {
          int n = tblProfiles.getSelectedRow();
          // Row 0 is the "auto" profile: it is shown but every editor is disabled. Any other row
          // enables the editors, limited by the driver's capability flags in setProfilesState; -1
          // (selection cleared, e.g. while loadFile empties the table) changes nothing.
          if (n == 0) { // auto
            setProfilesState(false);
            refreshProfileGUI(n);
          }
          else
            if (n != -1) {
              setProfilesState(true);
              refreshProfileGUI(n);
            }
        }
      }
    }
  }
  ////////////////////////////////////////////////////////////////////////////////

  public static void CenterOnScreen(javax.swing.JFrame frm) {
    // Puts the top-left corner so both centres meet: an 800x600 frame on a 1920x1080 screen goes
    // to (560, 240). The frame must already have its final size, otherwise the result is off by
    // half the size change.
    java.awt.Dimension d = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    frm.setLocation(d.width / 2 - frm.getWidth() / 2,
                    d.height / 2 - frm.getHeight() / 2);
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    jComboBox2 = new javax.swing.JComboBox();
    fileChooser = new javax.swing.JFileChooser();
    jPopupMenu1 = new javax.swing.JPopupMenu();
    miPNew = new javax.swing.JMenuItem();
    miPRemove = new javax.swing.JMenuItem();
    miPUp = new javax.swing.JMenuItem();
    miPDown = new javax.swing.JMenuItem();
    jSeparator2 = new javax.swing.JSeparator();
    miExport = new javax.swing.JMenuItem();
    miImport = new javax.swing.JMenuItem();
    jPanel1 = new javax.swing.JPanel();
    spList = new javax.swing.JScrollPane();
    tblFunctions = new javax.swing.JTable();
    btToEV = new javax.swing.JButton();
    btToList = new javax.swing.JButton();
    spEV = new javax.swing.JScrollPane();
    tblEV = new javax.swing.JTable();
    btFileSave = new javax.swing.JButton();
    btFileOpen = new javax.swing.JButton();
    tfFilePath = new javax.swing.JTextField();
    jPanel3 = new javax.swing.JPanel();
    spProfiles = new javax.swing.JScrollPane();
    tblProfiles = new javax.swing.JTable();
    jLabel10 = new javax.swing.JLabel();
    jLabel12 = new javax.swing.JLabel();
    jLabel13 = new javax.swing.JLabel();
    jLabel14 = new javax.swing.JLabel();
    jLabel15 = new javax.swing.JLabel();
    jLabel20 = new javax.swing.JLabel();
    sbPBrightness = new javax.swing.JScrollBar();
    sbPSaturation = new javax.swing.JScrollBar();
    sbPCyanRed = new javax.swing.JScrollBar();
    sbPYellowBlue = new javax.swing.JScrollBar();
    lbPYellowBlue = new javax.swing.JLabel();
    lbPBrightness = new javax.swing.JLabel();
    lbPCyanRed = new javax.swing.JLabel();
    lbPSaturation = new javax.swing.JLabel();
    lbPContrast = new javax.swing.JLabel();
    sbPFocus = new javax.swing.JScrollBar();
    sbPShutter = new javax.swing.JScrollBar();
    lbPFocus = new javax.swing.JLabel();
    lbPShutter = new javax.swing.JLabel();
    sbPContrast = new javax.swing.JScrollBar();
    jLabel17 = new javax.swing.JLabel();
    jScrollPane1 = new javax.swing.JScrollPane();
    taPCode = new javax.swing.JTextArea();
    jLabel16 = new javax.swing.JLabel();
    cbPExposure = new javax.swing.JComboBox();
    jLabel28 = new javax.swing.JLabel();
    jLabel29 = new javax.swing.JLabel();
    cbPWBProfile = new javax.swing.JComboBox();
    jPanel4 = new javax.swing.JPanel();
    jLabel21 = new javax.swing.JLabel();
    jLabel22 = new javax.swing.JLabel();
    sbYellowBlue = new javax.swing.JScrollBar();
    sbCyanRed = new javax.swing.JScrollBar();
    lbRedCyan = new javax.swing.JLabel();
    lbBlueYellow = new javax.swing.JLabel();
    cbWhiteBalance = new javax.swing.JComboBox();
    cbxWBHex = new javax.swing.JCheckBox();
    jLabel23 = new javax.swing.JLabel();
    jPanel5 = new javax.swing.JPanel();
    jLabel18 = new javax.swing.JLabel();
    cbModel = new javax.swing.JComboBox();
    jLabel5 = new javax.swing.JLabel();
    cbDriverType = new javax.swing.JComboBox();
    jLabel7 = new javax.swing.JLabel();
    cbScanMode = new javax.swing.JComboBox();
    jLabel1 = new javax.swing.JLabel();
    cbEMInQ = new javax.swing.JComboBox();
    jLabel3 = new javax.swing.JLabel();
    cbFilteringNormal = new javax.swing.JComboBox();
    cbFocusZoom = new javax.swing.JComboBox();
    jLabel11 = new javax.swing.JLabel();
    jLabel9 = new javax.swing.JLabel();
    cbExposure = new javax.swing.JComboBox();
    jLabel4 = new javax.swing.JLabel();
    cbSharpness = new javax.swing.JComboBox();
    jLabel19 = new javax.swing.JLabel();
    cbContrast = new javax.swing.JComboBox();
    jLabel8 = new javax.swing.JLabel();
    cbBrightness = new javax.swing.JComboBox();
    jLabel6 = new javax.swing.JLabel();
    cbSaturation = new javax.swing.JComboBox();
    jLabel2 = new javax.swing.JLabel();
    cbSaturationSS = new javax.swing.JComboBox();
    spQFine = new javax.swing.JSpinner();
    spQNormal = new javax.swing.JSpinner();
    jLabel25 = new javax.swing.JLabel();

    jComboBox2.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

    // The popup menu works on the profile table: add a profile, remove the selected ones, move the
    // selected one up or down, and export or import profiles through separate files.
    miPNew.setText("add");
    miPNew.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        miPNewActionPerformed(evt);
      }
    });

    jPopupMenu1.add(miPNew);

    miPRemove.setText("remove");
    miPRemove.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        miPRemoveActionPerformed(evt);
      }
    });

    jPopupMenu1.add(miPRemove);

    miPUp.setText("move up");
    miPUp.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        miPUpActionPerformed(evt);
      }
    });

    jPopupMenu1.add(miPUp);

    miPDown.setText("move down");
    miPDown.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        miPDownActionPerformed(evt);
      }
    });

    jPopupMenu1.add(miPDown);

    jPopupMenu1.add(jSeparator2);

    miExport.setText("export to file");
    miExport.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        miExportActionPerformed(evt);
      }
    });

    jPopupMenu1.add(miExport);

    miImport.setText("import from file");
    miImport.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        miImportActionPerformed(evt);
      }
    });

    jPopupMenu1.add(miImport);

    // Closing the window does nothing by itself; formWindowClosing asks for confirmation and
    // disposes the frame only when Yes is chosen.
    setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    setFont(new java.awt.Font("Arial", 0, 10));
    setResizable(false);
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        formWindowClosing(evt);
      }
    });

    jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("Functions"));
    spList.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));

    tblFunctions.setModel(new DefaultTableModel(
        new Object [][] {

        },
        new String [] {
            ""
        }
    ) {
          // The single false entry makes the only column read-only, so functions move only through
          // the arrow buttons and text is changed only by code.
          boolean[] canEdit = new boolean [] {
            false
          };

          public boolean isCellEditable(int rowIndex, int columnIndex) {
            return canEdit [columnIndex];
          }
        }
    );
    tblFunctions.setFocusable(false);
    spList.setViewportView(tblFunctions);

    btToEV.setText(">");
    btToEV.setFocusable(false);
    // The arrow and file buttons use mouse listeners, which are not tied to the enabled state the
    // way action listeners are, so each handler checks isEnabled itself before doing anything.
    btToEV.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        btToEVMouseClicked(evt);
      }
    });

    btToList.setText("<");
    btToList.setFocusable(false);
    btToList.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        btToListMouseClicked(evt);
      }
    });

    spEV.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
    spEV.setPreferredSize(new java.awt.Dimension(160, 215));
    tblEV.setModel(new DefaultTableModel(
        new Object [][] {

        },
        new String [] {
            ""
        }
    ) {
          boolean[] canEdit = new boolean [] {
            false
          };

          public boolean isCellEditable(int rowIndex, int columnIndex) {
            return canEdit [columnIndex];
          }
        }
    );
    tblEV.setFocusable(false);
    tblEV.setMaximumSize(new java.awt.Dimension(75, 208));
    spEV.setViewportView(tblEV);

    // Functions panel: the list of unassigned functions on the left, the two arrow buttons in the
    // middle and the 13-row EV table on the right.
    org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    jPanel1Layout.setHorizontalGroup(
        jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        .add(jPanel1Layout.createSequentialGroup()
            .addContainerGap()
            .add(spList, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 166, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                .add(btToList)
                .add(btToEV))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(spEV, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 185, Short.MAX_VALUE)
            .addContainerGap())
        );
    jPanel1Layout.setVerticalGroup(
        jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
            .addContainerGap(89, Short.MAX_VALUE)
            .add(btToEV)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(btToList)
            .add(85, 85, 85))
        .add(jPanel1Layout.createSequentialGroup()
            .add(spList, 0, 0, Short.MAX_VALUE)
            .addContainerGap())
        .add(jPanel1Layout.createSequentialGroup()
            .add(spEV, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 215, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .addContainerGap())
        );
    btFileSave.setText("Save");
    // Save stays disabled until loadFile has read a driver, because saveFile replays the text held
    // in data and writes nothing useful without it.
    btFileSave.setEnabled(false);
    btFileSave.setFocusable(false);
    btFileSave.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        btFileSaveMouseClicked(evt);
      }
    });

    btFileOpen.setText("Open");
    btFileOpen.setFocusable(false);
    btFileOpen.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        btFileOpenMouseClicked(evt);
      }
    });

    // The path field only displays the chosen driver file, but addProfile and removeProfile treat
    // an empty field as "no driver loaded" and refuse to act.
    tfFilePath.setEditable(false);
    tfFilePath.setFocusable(false);
    jPanel3.setBorder(javax.swing.BorderFactory.createTitledBorder("Profiles"));
    spProfiles.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
    // The popup is attached to both the scroll pane and the table, so a right click below the last
    // row opens it as well as a click on a row.
    spProfiles.setComponentPopupMenu(jPopupMenu1);
    tblProfiles.setComponentPopupMenu(jPopupMenu1);
    tblProfiles.setModel(new DefaultTableModel(
        new Object [][] {

        },
        new String [] {
            ""
        }
    ));
    tblProfiles.setFocusable(false);
    spProfiles.setViewportView(tblProfiles);

    jLabel10.setText("Blue - Yellow");
    jLabel12.setText("Saturation");
    jLabel13.setText("Contrast");
    jLabel14.setText("Brightness");
    jLabel15.setText("Focus");
    jLabel20.setText("Red - Cyan");
    // A scroll bar's highest value is its maximum minus the visible amount of 1: brightness runs
    // 10..26, saturation, focus and shutter 10..40, the two colour sliders 10..70 and contrast
    // 10..19. Setting the minimum to 10 also lifts the value from 0 to 10.
    sbPBrightness.setBlockIncrement(1);
    sbPBrightness.setMaximum(27);
    sbPBrightness.setMinimum(10);
    sbPBrightness.setOrientation(javax.swing.JScrollBar.HORIZONTAL);
    sbPBrightness.setVisibleAmount(1);
    sbPBrightness.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
      public void adjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
        sbPBrightnessAdjustmentValueChanged(evt);
      }
    });

    sbPSaturation.setBlockIncrement(1);
    sbPSaturation.setMaximum(41);
    sbPSaturation.setMinimum(10);
    sbPSaturation.setOrientation(javax.swing.JScrollBar.HORIZONTAL);
    sbPSaturation.setVisibleAmount(1);
    sbPSaturation.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
      public void adjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
        sbPSaturationAdjustmentValueChanged(evt);
      }
    });

    // The colour sliders centre on white_balance_middle (40); values below and above 40 stand for
    // the two opposite correction functions of the pair.
    sbPCyanRed.setBlockIncrement(1);
    sbPCyanRed.setMaximum(71);
    sbPCyanRed.setMinimum(10);
    sbPCyanRed.setOrientation(javax.swing.JScrollBar.HORIZONTAL);
    sbPCyanRed.setVisibleAmount(1);
    sbPCyanRed.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
      public void adjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
        sbPCyanRedAdjustmentValueChanged(evt);
      }
    });

    sbPYellowBlue.setBlockIncrement(1);
    sbPYellowBlue.setMaximum(71);
    sbPYellowBlue.setMinimum(10);
    sbPYellowBlue.setOrientation(javax.swing.JScrollBar.HORIZONTAL);
    sbPYellowBlue.setVisibleAmount(1);
    sbPYellowBlue.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
      public void adjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
        sbPYellowBlueAdjustmentValueChanged(evt);
      }
    });

    lbPYellowBlue.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    lbPYellowBlue.setText("40");
    lbPBrightness.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    lbPBrightness.setText("10");
    lbPCyanRed.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    lbPCyanRed.setText("40");
    lbPSaturation.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    lbPSaturation.setText("10");
    lbPContrast.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    lbPContrast.setText("10");
    sbPFocus.setBlockIncrement(1);
    sbPFocus.setMaximum(41);
    sbPFocus.setMinimum(10);
    sbPFocus.setOrientation(javax.swing.JScrollBar.HORIZONTAL);
    sbPFocus.setVisibleAmount(1);
    sbPFocus.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
      public void adjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
        sbPFocusAdjustmentValueChanged(evt);
      }
    });

    sbPShutter.setBlockIncrement(1);
    sbPShutter.setMaximum(41);
    sbPShutter.setMinimum(10);
    sbPShutter.setOrientation(javax.swing.JScrollBar.HORIZONTAL);
    sbPShutter.setVisibleAmount(1);
    sbPShutter.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
      public void adjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
        sbPShutterAdjustmentValueChanged(evt);
      }
    });

    lbPFocus.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    // "auto" matches the text the focus and shutter handlers show for their auto constants, which
    // is what these labels read before any profile is shown.
    lbPFocus.setText("auto");
    lbPShutter.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    lbPShutter.setText("auto");
    sbPContrast.setBlockIncrement(1);
    sbPContrast.setMaximum(20);
    sbPContrast.setMinimum(10);
    sbPContrast.setOrientation(javax.swing.JScrollBar.HORIZONTAL);
    sbPContrast.setVisibleAmount(1);
    sbPContrast.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
      public void adjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
        sbPContrastAdjustmentValueChanged(evt);
      }
    });

    jLabel17.setText("Shutter speed");
    taPCode.setColumns(20);
    taPCode.setRows(5);
    taPCode.setTabSize(4);
    // Every key release copies the whole text area into the selected profile, so the code is
    // stored after each keystroke rather than when focus leaves.
    taPCode.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyReleased(java.awt.event.KeyEvent evt) {
        taPCodeKeyReleased(evt);
      }
    });

    jScrollPane1.setViewportView(taPCode);

    jLabel16.setText("Exposure");
    // The selected index equals the profile's exposure field, which loadProfile sets to the file
    // value minus 10: file value 20 selects index 10, "0.0", and 11 selects index 1, "-3.0".
    cbPExposure.setModel(new DefaultComboBoxModel(new String[] { "initial", "-3.0", "-2.7", "-2.3", "-2.0", "-1.7", "-1.3", "-1.0", "-0.7", "-0.3", "0.0", "+0.3", "+0.7", "+1.0", "+1.3", "+1.7", "+2.0" }));
    cbPExposure.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cbPExposureActionPerformed(evt);
      }
    });

    jLabel28.setText("White Balance");
    jLabel29.setText("Additional code");
    // The index is stored as wb_profile. Index 0 writes no white-balance line at all; any other
    // index i is written as 10 + i, e.g. "cloudy" at index 2 as 0c.
    cbPWBProfile.setModel(new DefaultComboBoxModel(new String[] { "selected in menu", "auto", "daylight", "cloudy", "fluorescent", "incandescent" }));
    cbPWBProfile.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cbPWBProfileActionPerformed(evt);
      }
    });

    org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
    jPanel3.setLayout(jPanel3Layout);
    jPanel3Layout.setHorizontalGroup(
        jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        .add(jPanel3Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                .add(org.jdesktop.layout.GroupLayout.LEADING, jScrollPane1)
                .add(org.jdesktop.layout.GroupLayout.LEADING, spProfiles, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 219, Short.MAX_VALUE)
                .add(jPanel3Layout.createSequentialGroup()
                    .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(jLabel20)
                        .add(jLabel14)
                        .add(jLabel10)
                        .add(jLabel12)
                        .add(jLabel13)
                        .add(jLabel17)
                        .add(jLabel15)
                        .add(jLabel16)
                        .add(jLabel28))
                    .add(12, 12, 12)
                    .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(cbPExposure, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 63, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(jPanel3Layout.createSequentialGroup()
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                .add(cbPWBProfile, 0, 141, Short.MAX_VALUE)
                                .add(jPanel3Layout.createSequentialGroup()
                                    .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                        .add(sbPShutter, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 105, Short.MAX_VALUE)
                                        .add(sbPFocus, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 105, Short.MAX_VALUE)
                                        .add(sbPContrast, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 105, Short.MAX_VALUE)
                                        .add(sbPBrightness, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 105, Short.MAX_VALUE)
                                        .add(sbPSaturation, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 105, Short.MAX_VALUE)
                                        .add(sbPCyanRed, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 105, Short.MAX_VALUE)
                                        .add(sbPYellowBlue, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 105, Short.MAX_VALUE))
                                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                    .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                                        .add(lbPShutter, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(lbPCyanRed, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(lbPYellowBlue, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .add(lbPSaturation, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .add(lbPContrast, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE)
                                        .add(lbPBrightness, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(lbPFocus)))))))
                .add(org.jdesktop.layout.GroupLayout.LEADING, jLabel29))
            .addContainerGap(11, Short.MAX_VALUE))
        );
    jPanel3Layout.setVerticalGroup(
        jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        .add(jPanel3Layout.createSequentialGroup()
            .add(spProfiles, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 87, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(jLabel28)
                .add(cbPWBProfile, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                .add(jLabel10)
                .add(lbPYellowBlue)
                .add(sbPYellowBlue, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                .add(jLabel20)
                .add(sbPCyanRed, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(lbPCyanRed))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                .add(jLabel12)
                .add(sbPSaturation, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(lbPSaturation))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                .add(jLabel13)
                .add(sbPContrast, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(lbPContrast))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                .add(jLabel14)
                .add(sbPBrightness, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(lbPBrightness))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                .add(jPanel3Layout.createSequentialGroup()
                    .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(jLabel16)
                        .add(cbPExposure, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                        .add(jLabel15)
                        .add(sbPFocus, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .add(lbPFocus))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                .add(jLabel17)
                .add(sbPShutter, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(lbPShutter))
            .add(12, 12, 12)
            .add(jLabel29)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 76, Short.MAX_VALUE)
            .addContainerGap())
        );
    jPanel4.setBorder(javax.swing.BorderFactory.createTitledBorder("WB color correction"));
    jLabel21.setText("Red - Cyan");
    jLabel22.setText("Blue - Yellow");
    // Range -128..127 (maximum 128 minus the visible amount 1), the values of a signed byte that
    // stringToHex reads and writeHex writes back as two hex digits.
    sbYellowBlue.setBlockIncrement(1);
    sbYellowBlue.setMaximum(128);
    sbYellowBlue.setMinimum( -128);
    sbYellowBlue.setOrientation(javax.swing.JScrollBar.HORIZONTAL);
    sbYellowBlue.setVisibleAmount(1);
    sbYellowBlue.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
      public void adjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
        sbYellowBlueAdjustmentValueChanged(evt);
      }
    });

    sbCyanRed.setBlockIncrement(1);
    sbCyanRed.setMaximum(128);
    sbCyanRed.setMinimum( -128);
    sbCyanRed.setOrientation(javax.swing.JScrollBar.HORIZONTAL);
    sbCyanRed.setVisibleAmount(1);
    sbCyanRed.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
      public void adjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
        sbCyanRedAdjustmentValueChanged(evt);
      }
    });

    lbRedCyan.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    lbRedCyan.setText("0");
    lbBlueYellow.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    lbBlueYellow.setText("0");
    // The five entries pick the row of wb_correction that the two sliders below edit; their order
    // matches the rows read from the WB CC block.
    cbWhiteBalance.setModel(new DefaultComboBoxModel(new String[] { "auto", "daylight", "cloudy", "fluorescent", "incandescent" }));
    cbWhiteBalance.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cbWhiteBalanceActionPerformed(evt);
      }
    });

    cbxWBHex.setText("hex");
    cbxWBHex.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    cbxWBHex.setFocusable(false);
    cbxWBHex.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
    cbxWBHex.setMargin(new java.awt.Insets(0, 0, 0, 0));
    // Toggling the box only re-renders both labels; the stored values do not change.
    cbxWBHex.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        cbxWBHexItemStateChanged(evt);
      }
    });

    jLabel23.setText("White Balance");
    org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
    jPanel4.setLayout(jPanel4Layout);
    jPanel4Layout.setHorizontalGroup(
        jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        .add(jPanel4Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jLabel21)
                .add(jLabel22)
                .add(jLabel23))
            .add(12, 12, 12)
            .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jPanel4Layout.createSequentialGroup()
                    .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                        .add(sbYellowBlue, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 105, Short.MAX_VALUE)
                        .add(sbCyanRed, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(org.jdesktop.layout.GroupLayout.TRAILING, lbBlueYellow, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 30, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(lbRedCyan, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)))
                .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                    .add(cbWhiteBalance, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 15, Short.MAX_VALUE)
                    .add(cbxWBHex)))
            .addContainerGap())
        );
    jPanel4Layout.setVerticalGroup(
        jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        .add(jPanel4Layout.createSequentialGroup()
            .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE, false)
                .add(cbxWBHex)
                .add(jLabel23)
                .add(cbWhiteBalance, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel22)
                    .add(lbBlueYellow))
                .add(sbYellowBlue, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                .add(jLabel21)
                .add(lbRedCyan)
                .add(sbCyanRed, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .addContainerGap())
        );
    jPanel5.setBorder(javax.swing.BorderFactory.createTitledBorder("Initial parameters"));
    jLabel18.setText("Model mark");
    cbModel.setModel(new DefaultComboBoxModel(new String[] { "unknown" }));
    jLabel5.setText("Driver type");
    // Index 2 forces the macro scan mode to index 0 and disables it; cbDriverTypeActionPerformed
    // and the AF_MACRO_SCAN_MODE branch of processInitials keep that rule.
    cbDriverType.setModel(new DefaultComboBoxModel(new String[] { "supermode", "standard", "standard + manual focus" }));
    cbDriverType.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cbDriverTypeActionPerformed(evt);
      }
    });

    jLabel7.setText("Macro AF range");
    cbScanMode.setModel(new DefaultComboBoxModel(new String[] { "full (slow)", "macro only (fast)" }));
    jLabel1.setText("EM in quality");
    cbEMInQ.setModel(new DefaultComboBoxModel(new String[] { "normal", "fine", "none" }));
    jLabel3.setText("Image filtering");
    cbFilteringNormal.setModel(new DefaultComboBoxModel(new String[] { "always", "only in EM, night mode" }));
    // The file stores these zooms as 64, 32, 21, 16 and 8, i.e. 64 divided by the zoom with 64/3
    // truncated to 21; processInitials converts in both directions.
    cbFocusZoom.setModel(new DefaultComboBoxModel(new String[] { "x1", "x2", "x3", "x4", "x8" }));
    jLabel11.setText("Focus preview");
    jLabel9.setText("Saturation (EM, night mode)");
    // Index 3, "0.0", stands for file value 9; the index is the file value minus 6, so value 6 is
    // "-1.0" and 12 is "+1.0".
    cbExposure.setModel(new DefaultComboBoxModel(new String[] { "-1.0", "-0.7", "-0.3", "0.0", "+0.3", "+0.7", "+1.0" }));
    jLabel4.setText("Exposure");
    cbSharpness.setMaximumRowCount(9);
    cbSharpness.setModel(new DefaultComboBoxModel(new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8" }));
    jLabel19.setText("Sharpness");
    cbContrast.setModel(new DefaultComboBoxModel(new String[] { "0", "1", "2", "3" }));
    cbContrast.setToolTipText("");
    jLabel8.setText("Contrast");
    cbBrightness.setModel(new DefaultComboBoxModel(new String[] { "0", "1", "2", "3" }));
    jLabel6.setText("Brightness");
    cbSaturation.setMaximumRowCount(9);
    cbSaturation.setModel(new DefaultComboBoxModel(new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8" }));
    jLabel2.setText("Saturation");
    cbSaturationSS.setModel(new DefaultComboBoxModel(new String[] { "0", "1", "2", "3", "4", "5", "6" }));
    spQFine.setFocusable(false);
    spQFine.setPreferredSize(new java.awt.Dimension(26, 22));
    // Only the fine spinner has a change listener: while the normal spinner is disabled, its value
    // follows the fine one so calcJpegFs can still read it.
    spQFine.addChangeListener(new javax.swing.event.ChangeListener() {
      public void stateChanged(javax.swing.event.ChangeEvent evt) {
        spQFineStateChanged(evt);
      }
    });

    spQNormal.setFocusable(false);
    spQNormal.setPreferredSize(new java.awt.Dimension(26, 22));
    jLabel25.setText("Maximum quality of JPEG for Normal and Fine mode");
    org.jdesktop.layout.GroupLayout jPanel5Layout = new org.jdesktop.layout.GroupLayout(jPanel5);
    jPanel5.setLayout(jPanel5Layout);
    jPanel5Layout.setHorizontalGroup(
        jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        .add(jPanel5Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jPanel5Layout.createSequentialGroup()
                    .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(jLabel18)
                        .add(jLabel5)
                        .add(jLabel11)
                        .add(jLabel1)
                        .add(jLabel7)
                        .add(jLabel3))
                    .add(13, 13, 13)
                    .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(jPanel5Layout.createSequentialGroup()
                            .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                .add(cbDriverType, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .add(cbEMInQ, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 80, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .add(cbFilteringNormal, 0, 143, Short.MAX_VALUE)
                                .add(cbScanMode, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 116, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .add(cbModel, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 46, Short.MAX_VALUE)
                            .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                .add(jLabel4)
                                .add(jLabel19)
                                .add(jLabel8)
                                .add(jLabel6)
                                .add(jLabel2)))
                        .add(jPanel5Layout.createSequentialGroup()
                            .add(cbFocusZoom, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 51, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 56, Short.MAX_VALUE)
                            .add(jLabel9)))
                    .add(13, 13, 13)
                    .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(cbSaturationSS, 0, 62, Short.MAX_VALUE)
                        .add(cbSaturation, 0, 62, Short.MAX_VALUE)
                        .add(cbBrightness, 0, 62, Short.MAX_VALUE)
                        .add(cbContrast, 0, 62, Short.MAX_VALUE)
                        .add(org.jdesktop.layout.GroupLayout.TRAILING, cbExposure, 0, 62, Short.MAX_VALUE)
                        .add(org.jdesktop.layout.GroupLayout.TRAILING, cbSharpness, 0, 62, Short.MAX_VALUE)))
                .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel5Layout.createSequentialGroup()
                    .add(jLabel25)
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 55, Short.MAX_VALUE)
                    .add(spQNormal, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 50, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(spQFine, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 50, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
            .addContainerGap())
        );
    jPanel5Layout.setVerticalGroup(
        jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        .add(jPanel5Layout.createSequentialGroup()
            .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(jLabel18)
                .add(cbExposure, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(jLabel4)
                .add(cbModel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(jLabel5)
                .add(cbDriverType, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(jLabel19)
                .add(cbSharpness, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(cbContrast, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(jLabel8)
                .add(cbEMInQ, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(jLabel1))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(cbBrightness, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(jLabel6)
                .add(cbFilteringNormal, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(jLabel3))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(cbSaturation, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(jLabel2)
                .add(jLabel7)
                .add(cbScanMode, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(jLabel11)
                .add(cbFocusZoom, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(cbSaturationSS, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(jLabel9))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 52, Short.MAX_VALUE)
            .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(spQNormal, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(jLabel25)
                .add(spQFine, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .addContainerGap())
        );
    // Window layout: the left column holds the file row, the functions panel and the initial
    // parameters; the right column holds the profiles panel above the WB correction panel.
    org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jPanel5, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(layout.createSequentialGroup()
                    .add(btFileOpen)
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(tfFilePath, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 306, Short.MAX_VALUE)
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(btFileSave, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 59, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jPanel4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(jPanel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addContainerGap())
        );
    layout.setVerticalGroup(
        layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                    .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(btFileOpen)
                        .add(btFileSave)
                        .add(tfFilePath, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(jPanel5, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                    .add(jPanel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(jPanel4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
            .addContainerGap())
        );
    // pack fixes the frame size that CenterOnScreen uses in init.
    pack();
  }//GEN-END:initComponents

  private void cbDriverTypeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cbDriverTypeActionPerformed
    // Index 2 ("standard + manual focus") fixes the scan mode at "full (slow)"; any other driver
    // type makes the scan mode selectable again, keeping its current choice.
    if (cbDriverType.getSelectedIndex() == 2) {
      cbScanMode.setEnabled(false);
      cbScanMode.setSelectedIndex(0);
    }
    else
      cbScanMode.setEnabled(true);

  }//GEN-LAST:event_cbDriverTypeActionPerformed

  private void spQFineStateChanged(ChangeEvent evt) {//GEN-FIRST:event_spQFineStateChanged
    // A disabled normal spinner means JQ_NORMAL was 0 in the driver; mirroring the fine value
    // keeps calcJpegFs, which reads spQNormal regardless, working with the fine quality for both
    // passes.
    if (! spQNormal.isEnabled())
      spQNormal.setValue(spQFine.getValue());
  }//GEN-LAST:event_spQFineStateChanged

  private void cbxWBHexItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_cbxWBHexItemStateChanged
    // Re-renders both labels from the current slider values so they switch between decimal and hex
    // without moving a slider.
    setYellowBlueValue(sbYellowBlue.getValue());
    setCyanRedValue(sbCyanRed.getValue());
  }//GEN-LAST:event_cbxWBHexItemStateChanged

  private void cbPWBProfileActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cbPWBProfileActionPerformed
    Profile prof = getSelectedProfile();
    // Skipped while is_gui_refresh is set, so refreshProfileGUI setting the combo does not write
    // back; prof is null when no row is selected.
    if (! is_gui_refresh && prof != null)
      prof.wb_profile = cbPWBProfile.getSelectedIndex();
  }//GEN-LAST:event_cbPWBProfileActionPerformed

  private void taPCodeKeyReleased(KeyEvent evt) {//GEN-FIRST:event_taPCodeKeyReleased
    // Writes the full current text into the profile at the selected row; the text area is enabled
    // by setProfilesState together with the other profile editors.
    Profile prof = getProfile(tblProfiles.getSelectedRow());
    prof.code = taPCode.getText();
  }//GEN-LAST:event_taPCodeKeyReleased

  /**
   * Appends the profiles of a file written by export: its first line is the count, then that many
   * records read by loadProfile. Errors are printed and skip the success message, and profiles
   * read before the error stay; a record that loadProfile fails on (no driver loaded, or the limit
   * of 40 reached) ends the import the same way.
   */
  private void miImportActionPerformed(ActionEvent evt) {//GEN-FIRST:event_miImportActionPerformed
    // choose file
    fileChooser.setSelectedFile(emptyFile);
    fileChooser.setDialogTitle("Profiles load");
    fileChooser.setApproveButtonText("Open");
    int result = fileChooser.showOpenDialog(this);
    if (result == JFileChooser.CANCEL_OPTION)
      return;
    String filename = fileChooser.getSelectedFile().getAbsolutePath();
    // load profiles
    try (BufferedReader in = new BufferedReader(new FileReader(filename))) {
      // The first line is the record count; a missing or non-numeric line throws, ends in the
      // catch and shows no success message.
      int n = Integer.parseInt(in.readLine());
      for (int i = 0; i < n; i++)
        if (loadProfile(null, in))
          return;
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return;
    }
    JOptionPane.showMessageDialog(this, "Profiles imported");
  }//GEN-LAST:event_miImportActionPerformed

  private void miExportActionPerformed(ActionEvent evt) {//GEN-FIRST:event_miExportActionPerformed
    fileChooser.setSelectedFile(emptyFile);
    fileChooser.setDialogTitle("Profiles save");
    fileChooser.setApproveButtonText("Save");
    int result = fileChooser.showOpenDialog(this);
    if (result == JFileChooser.CANCEL_OPTION)
      return;
    String filename = fileChooser.getSelectedFile().getAbsolutePath();
    // Adds ".dat" unless the path already ends with it, so "profiles.txt" becomes
    // "profiles.txt.dat" while "mine.dat" is kept.
    String ext = filename.substring(filename.length() - 4);
    if (!ext.equals(".dat"))
      filename += ".dat";
    // check is exist
    if (new File(filename).exists()) {
      int res = JOptionPane.showConfirmDialog(this, "File exist! Overwrite?",
        "Warning", JOptionPane.YES_NO_OPTION);
      if (res == JOptionPane.NO_OPTION)
        return;
    }
    // save profiles
    try (PrintStream out = new PrintStream(new FileOutputStream(filename))) {
      // getSelectedRows lists rows in ascending order, so the "auto" row 0 can only be first;
      // starting i at 1 leaves it out of both the count and the records.
      int[] rows = tblProfiles.getSelectedRows();
      int i = 0;
      if (rows != null) {
        if (rows.length > 0 && rows[0] == 0) {
          JOptionPane.showMessageDialog(this,
                                        "Profile \"auto\" won't be exported!");
          i++;
        }
        // The count written first is what miImportActionPerformed reads; each record ends with "
        // $cl", the line at which loadProfile returns false so the import continues with the next
        // record.
        out.println(rows.length - i);
        for (; i < rows.length; i++) {
          saveProfile(rows[i], out);
          out.println("  $cl");
        }
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return;
    }
    JOptionPane.showMessageDialog(this, "Profiles exported");

  }//GEN-LAST:event_miExportActionPerformed

  private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
    // Only a Yes answer disposes the frame; any other answer leaves the window open, since the
    // close operation itself does nothing.
    int res = JOptionPane.showConfirmDialog(this, "Are you sure?", "Exit",
                                            JOptionPane.YES_NO_OPTION,
                                            JOptionPane.QUESTION_MESSAGE);
    if (res == JOptionPane.YES_OPTION)
      dispose();
  }//GEN-LAST:event_formWindowClosing

  private void cbWhiteBalanceActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cbWhiteBalanceActionPerformed
    // Loads row i of wb_correction into both sliders with is_gui_refresh set, so their listeners
    // only redraw labels and write nothing; the flag is cleared again at the end, also when this
    // runs from loadFile.
    int i = cbWhiteBalance.getSelectedIndex();
    is_gui_refresh = true;
    sbYellowBlue.setValue(wb_correction[i][0]);
    sbCyanRed.setValue(wb_correction[i][1]);
    is_gui_refresh = false;
  }//GEN-LAST:event_cbWhiteBalanceActionPerformed

  private void sbCyanRedAdjustmentValueChanged(AdjustmentEvent evt) { //GEN-FIRST:event_sbCyanRedAdjustmentValueChanged
    // A user move is stored in column 1 of the row chosen in cbWhiteBalance; a move made by code
    // only updates the label.
    int i = evt.getValue();
    if (! is_gui_refresh) {
      int profile = cbWhiteBalance.getSelectedIndex();
      wb_correction[profile][1] = i;
    }
    setCyanRedValue(i);
  }//GEN-LAST:event_sbCyanRedAdjustmentValueChanged

  /**
   * Hex mode shows a negative value by its low byte: -3 gives "fffffffd", cut to "fd".
   * Non-negative values keep toHexString's form, so 15 shows "f" and 100 shows "64".
   */
  public void setCyanRedValue(int i) {
    if (cbxWBHex.isSelected()) {
      String v = Integer.toHexString(i);
      if (v.length() == 8)
        v = v.substring(6);
      lbRedCyan.setText(v);
    }
    else
      lbRedCyan.setText(i+"");
  }
  /**
   * Same rendering as setCyanRedValue, for the blue-yellow label.
   */
  public void setYellowBlueValue(int i) {
    if (cbxWBHex.isSelected()) {
      String v = Integer.toHexString(i);
      if (v.length() == 8)
        v = v.substring(6);
      lbBlueYellow.setText(v);
    }
    else
      lbBlueYellow.setText(i+"");
  }

  /**
   * Column 0 of wb_correction holds the yellow-blue value; the same is_gui_refresh rule as for the
   * cyan-red slider applies.
   */
  private void sbYellowBlueAdjustmentValueChanged(AdjustmentEvent evt) { //GEN-FIRST:event_sbYellowBlueAdjustmentValueChanged
    int i = evt.getValue();
    if (! is_gui_refresh) {
      int profile = cbWhiteBalance.getSelectedIndex();
      wb_correction[profile][0] = i;
    }
    setYellowBlueValue(i);
  }//GEN-LAST:event_sbYellowBlueAdjustmentValueChanged

  /**
   * Table models fetched in init. Row i of modelList shows function i, row i of modelProfiles
   * shows profile i, and modelEV has one row per ev_id label.
   */
  DefaultTableModel modelList = null;
  DefaultTableModel modelEV = null;
  DefaultTableModel modelProfiles = null;

  private void miPDownActionPerformed(ActionEvent evt) {//GEN-FIRST:event_miPDownActionPerformed
    // Row 0 ("auto") and the last row can not move down. The table row is moved first, then
    // profiles, so both stay in the same order.
    int index = tblProfiles.getSelectedRow();
    int n = modelProfiles.getRowCount();
    if (index > 0 && index < n - 1) {
      modelProfiles.moveRow(index, index, index+1);
      // profiles still has the old order at this point, so index still names the profile being
      // moved.
      Profile prof = getProfile(index);
      profiles.removeElementAt(index);
      profiles.insertElementAt(prof, index + 1);
      // Selecting the new row fires SelectionListener, which shows the moved profile in the
      // editors again.
      tblProfiles.changeSelection(index+1, index+1, false, false);
    }
  }//GEN-LAST:event_miPDownActionPerformed

  private void miPUpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_miPUpActionPerformed
    int index = tblProfiles.getSelectedRow();
    // index > 1 keeps "auto" at row 0: row 1 can not move up and row 0 never moves.
    if (index > 1) {
      modelProfiles.moveRow(index, index, index-1);
      Profile prof = getProfile(index);
      profiles.removeElementAt(index);
      profiles.insertElementAt(prof, index - 1);
      tblProfiles.changeSelection(index-1, index-1, false, false);
    }
  }//GEN-LAST:event_miPUpActionPerformed

  private void sbPContrastAdjustmentValueChanged(AdjustmentEvent evt) { //GEN-FIRST:event_sbPContrastAdjustmentValueChanged
    // Pattern shared by every profile slider: the selected profile is written only when the user
    // moved the slider, while the label is refreshed in every case.
    Profile prof = getSelectedProfile();
    int i = evt.getValue();
    if (! is_gui_refresh && prof != null)
      prof.contrast = i;
    lbPContrast.setText("" + i);
  }//GEN-LAST:event_sbPContrastAdjustmentValueChanged

  private void miPNewActionPerformed(ActionEvent evt) {//GEN-FIRST:event_miPNewActionPerformed
    // addProfile adds nothing and returns null while no driver path is shown or when 40 profiles
    // exist.
    addProfile("new");
  }//GEN-LAST:event_miPNewActionPerformed

  private void miPRemoveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_miPRemoveActionPerformed
    removeProfile();
  }//GEN-LAST:event_miPRemoveActionPerformed

  private void sbPShutterAdjustmentValueChanged(AdjustmentEvent evt) { //GEN-FIRST:event_sbPShutterAdjustmentValueChanged
    Profile prof = getSelectedProfile();
    int i = evt.getValue();
    if (! is_gui_refresh && prof != null)
      prof.shutter_speed = i;
    // The shutter label shows words for the two special constants defined in Profile and the raw
    // slider value otherwise.
    if (i == Profile.SHUTTER_AUTO)
      lbPShutter.setText("auto");
    else
      if (i == Profile.SHUTTER_EM)
        lbPShutter.setText("EM");
      else
        lbPShutter.setText(""+i);
  }//GEN-LAST:event_sbPShutterAdjustmentValueChanged

  private void cbPExposureActionPerformed(ActionEvent evt) { //GEN-FIRST:event_cbPExposureActionPerformed
    Profile prof = getSelectedProfile();
    // The combo index is stored unchanged; saveProfile later writes it as 10 + index.
    int i = cbPExposure.getSelectedIndex();
    if (! is_gui_refresh && prof != null)
      prof.exposure = i;
  }//GEN-LAST:event_cbPExposureActionPerformed

  private void sbPFocusAdjustmentValueChanged(AdjustmentEvent evt) { //GEN-FIRST:event_sbPFocusAdjustmentValueChanged
    Profile prof = getSelectedProfile();
    int i = evt.getValue();
    if (! is_gui_refresh && prof != null)
      prof.focus = i;
    // The focus label shows "auto" and "INF" for the constants from Profile and the raw slider
    // value otherwise.
    if (i == Profile.FOCUS_AUTO)
      lbPFocus.setText("auto");
    else
      if (i == Profile.FOCUS_INFINITY)
        lbPFocus.setText("INF");
      else
        lbPFocus.setText("" + i);
  }//GEN-LAST:event_sbPFocusAdjustmentValueChanged

  private void sbPYellowBlueAdjustmentValueChanged(AdjustmentEvent evt) { //GEN-FIRST:event_sbPYellowBlueAdjustmentValueChanged
    Profile prof = getSelectedProfile();
    int val = evt.getValue();
    int i = val;
    // The label shows the distance from the middle plus 10, the number saveProfile writes: 43 and
    // 37 both show 13 and 40 shows 10. The profile keeps the raw slider value, whose side of 40
    // later picks the yellow or blue function.
    if (i == white_balance_middle)
      i = 0;
    else if (i < white_balance_middle)
      i = white_balance_middle - i;
    else
      i -= white_balance_middle;
    i += 10;
    if (! is_gui_refresh && prof != null)
      prof.wb_yellow_blue = val;
    lbPYellowBlue.setText("" + i);
  }//GEN-LAST:event_sbPYellowBlueAdjustmentValueChanged

  private void sbPCyanRedAdjustmentValueChanged(AdjustmentEvent evt) { //GEN-FIRST:event_sbPCyanRedAdjustmentValueChanged
    Profile prof = getSelectedProfile();
    int val = evt.getValue();
    int i = val;
    // Same label rule as the blue-yellow slider; in saveProfile a value below 40 is written with
    // the red function and a value above 40 with cyan.
    if (i == white_balance_middle)
      i = 0;
    else if (i < white_balance_middle)
      i = white_balance_middle - i;
    else
      i -= white_balance_middle;
    i += 10;
    if (! is_gui_refresh && prof != null)
      prof.wb_cyan_red = val;
    lbPCyanRed.setText("" + i);
  }//GEN-LAST:event_sbPCyanRedAdjustmentValueChanged

  private void sbPSaturationAdjustmentValueChanged(AdjustmentEvent evt) { //GEN-FIRST:event_sbPSaturationAdjustmentValueChanged
    Profile prof = getSelectedProfile();
    int i = evt.getValue();
    if (! is_gui_refresh && prof != null)
      prof.saturation = i;
    lbPSaturation.setText("" + i);
  }//GEN-LAST:event_sbPSaturationAdjustmentValueChanged

  private void sbPBrightnessAdjustmentValueChanged(AdjustmentEvent evt) { //GEN-FIRST:event_sbPBrightnessAdjustmentValueChanged
    Profile prof = getSelectedProfile();
    int i = evt.getValue();
    if (! is_gui_refresh && prof != null)
      prof.brightness = i;
    lbPBrightness.setText("" + i);
  }//GEN-LAST:event_sbPBrightnessAdjustmentValueChanged

  private void btToListMouseClicked(MouseEvent evt) { //GEN-FIRST:event_btToListMouseClicked
    // Also called with a null event by moveFunctionToEV; the enabled check then decides whether
    // the current occupant is actually returned.
    if (! btToList.isEnabled())
      return;
    int rowEV = tblEV.getSelectedRow();
    if (rowEV == -1) {
      JOptionPane.showMessageDialog(this, "Select function at EV first!");
      return;
    }
    // Finds the function placed on this EV row; an empty row gives -1 and nothing changes.
    int i = searchForFunctionID(rowEV);
    if (i != -1) {
      Function func = getFunction(i);
      modelList.setValueAt(func.description, i, 0);
      // id -1 marks the function as back in the list, which btToEVMouseClicked requires before it
      // will move it again.
      func.id = -1;
      // delete name
      String nazwa = modelEV.getValueAt(rowEV, 0).toString();
      // The EV text is "<label>   <description>"; no label has a space at index 2 or later, so
      // this finds the separator: " -1.0   Focus" is cut at 5 to " -1.0".
      i = nazwa.indexOf(' ', 2);
      nazwa = nazwa.substring(0, i);
      modelEV.setValueAt(nazwa, rowEV, 0);
    }
  }//GEN-LAST:event_btToListMouseClicked

  /**
   * Blanks the function's list row, writes "<EV label>   <description>" into the EV row and stores
   * that row in func.id. rowList must be the function's index in functions, since list rows and
   * functions share indices.
   */
  void moveFunctionToEV(Function func, int rowList, int rowEV) {
    modelList.setValueAt("", rowList, 0);
    String name = modelEV.getValueAt(rowEV, 0).toString();
    // A space after index 1 means the row already holds a function.
    int i = name.indexOf(' ', 2);
    if (i != -1) {
      // The occupant goes back through btToListMouseClicked, which acts on the selected EV row
      // (rowEV when called from btToEVMouseClicked) and returns at once while btToList is
      // disabled, as during loadFile.
      btToListMouseClicked(null);
      name = name.substring(0, i);
    }
    func.id = rowEV;
    modelEV.setValueAt(name+"   "+func.description, rowEV, 0);
  }

  private void btToEVMouseClicked(MouseEvent evt) { //GEN-FIRST:event_btToEVMouseClicked
    if (! btToEV.isEnabled())
      return;
    int rowList = tblFunctions.getSelectedRow();
    if (rowList == -1)
      return;
    Function func = getFunction(rowList);
    // A function already on an EV row (id not -1) has a blank list row and is not moved again.
    if (func.id != -1)
      return;
    int rowEV = tblEV.getSelectedRow();
    if (rowEV == -1) {
      JOptionPane.showMessageDialog(this, "Select destination EV first!");
      return;
    }
    moveFunctionToEV(func, rowList, rowEV);
  }//GEN-LAST:event_btToEVMouseClicked

  private void btFileSaveMouseClicked(MouseEvent evt) { //GEN-FIRST:event_btFileSaveMouseClicked
    // Mouse clicks reach this handler even while Save is disabled, so the check keeps saveFile
    // from running without a loaded driver.
    if (btFileSave.isEnabled())
      saveFile();
  }//GEN-LAST:event_btFileSaveMouseClicked

  private void btFileOpenMouseClicked(MouseEvent evt) { //GEN-FIRST:event_btFileOpenMouseClicked
    // choose file
    fileChooser.setSelectedFile(emptyFile);
    fileChooser.setDialogTitle("Driver load");
    fileChooser.setApproveButtonText("Open");
    int result = fileChooser.showOpenDialog(this);
    if (result == JFileChooser.CANCEL_OPTION)
      return;
    String filename = fileChooser.getSelectedFile().getAbsolutePath();
    // The path is shown before loadFile runs because addProfile refuses to add any profile,
    // including the "auto" row of the PROFILES block, while this field is empty.
    tfFilePath.setText(filename);
    // load file here
    // Enabled even when the driver was reported incompatible, but not when it could not be read.
    btFileSave.setEnabled(loadFile(filename));
  }//GEN-LAST:event_btFileOpenMouseClicked

  /**
   * Parses the hex number after the last space, dropping the final character: "= 4b;" gives 75.
   * Without a space the whole string is parsed, so "0a" gives 10.
   */
  int readHexValue(String line) {
    int res;
    res = line.lastIndexOf(' ');
    if (res != -1)
      line = line.substring(res + 1, line.length() - 1);
    res = Integer.parseInt(line, 16);
    return res;
  }

  /**
   * Keeps the text up to and including the last space, then prints v as two hex digits and ";":
   * line "= 09;" with v 10 gives "= 0a;". The caller prints the parameter name first.
   */
  void writeParam(PrintStream out, String line, int v) {
    int offset = line.lastIndexOf(' ');
    if (offset != -1)
      out.print(line.substring(0, offset + 1));
    writeHex(out, v, 0);
    out.println(";");
  }

  /**
   * Reads one byte in hex as a signed value: "fd" is 253 and is returned as -3, while "0d" stays
   * 13. Surrounding spaces are trimmed first.
   */
  int stringToHex(String line) {
    int v = Integer.parseInt(line.trim(), 16);
    if (v > 127)
      v -= 256;
    return v;
  }

  /**
   * Skips the first three characters, the "// " saveFile writes, and returns the index of the
   * cbModel item equal to the rest, or -1; a line of three characters or fewer also gives -1.
   */
  int getModelID(String line) {
    int res = -1;
    if (line.length() > 3) {
      line = line.substring(3);
      for (int i = 0; i < cbModel.getItemCount(); i++) {
        if (line.equals(cbModel.getItemAt(i))) {
          res = i;
          break;
        }
      }
    }
    return res;
  }

  /**
   * With out null, reads each parameter from data into its control and enables that control; with
   * out set, writes the lines back using the controls' current values. Both start at line, already
   * read by the caller, and continue through data until a line containing "- END".
   */
  void processInitials(PrintStream out, String line) {
    do {
      // Empty lines and lines starting with "//" are read past; in write mode they are not copied
      // to the output.
      if (line.length() == 0 || line.indexOf("//") == 0) {
        line = data.readLine();
        continue;
      }
      // Splits "NAME= value;" at the '=': param is the name and line keeps "= value;" for
      // readHexValue and writeParam.
      int offset = line.indexOf('=');
      String param = line.substring(0, offset);
      line = line.substring(offset);
      if (param.equals("WORK_AS_STANDARD")) {
        if (out == null) {
          int res = readHexValue(line);
          cbDriverType.setSelectedIndex(res);
          cbDriverType.setEnabled(true);
        }
        else {
          out.print(param);
          writeParam(out, line, cbDriverType.getSelectedIndex());
        }
      }
      else if (param.equals("EM_IN_QUALITY")) {
        if (out == null) {
          int res = readHexValue(line);
          cbEMInQ.setSelectedIndex(res);
          cbEMInQ.setEnabled(true);
        }
        else {
          out.print(param);
          writeParam(out, line, cbEMInQ.getSelectedIndex());
        }
      }
      else if (param.equals("SHARPNESS")) {
        if (out == null) {
          int res = readHexValue(line);
          cbSharpness.setSelectedIndex(res); // Value
          cbSharpness.setEnabled(true);
        }
        else {
          out.print(param);
          writeParam(out, line, cbSharpness.getSelectedIndex()); // [ 0 .. 8 ]
        }
      }

      else if (param.equals("BRIGHTNESS")) {
        if (out == null) {
          int res = readHexValue(line);
          cbBrightness.setSelectedIndex(res); // [ 0 .. 3 ]
          cbBrightness.setEnabled(true);
        }
        else {
          out.print(param);
          writeParam(out, line, cbBrightness.getSelectedIndex());
        }
      }

      else if (param.equals("CONTRAST")) {
        if (out == null) {
          int res = readHexValue(line);
          cbContrast.setSelectedIndex(res); // [ 0 .. 3 ]
          cbContrast.setEnabled(true);
        }
        else {
          out.print(param);
          writeParam(out, line, cbContrast.getSelectedIndex());
        }
      }
      else if (param.equals("SATURATION")) {
        if (out == null) {
          int res = readHexValue(line);
          cbSaturation.setSelectedIndex(res); // [ 0 .. 8 ]
          cbSaturation.setEnabled(true);
        }
        else {
          out.print(param);
          writeParam(out, line, cbSaturation.getSelectedIndex());
        }
      }
      else if (param.equals("SATURATION_SS")) {
        if (out == null) {
          int res = readHexValue(line);
          cbSaturationSS.setSelectedIndex(res); // [ 0 .. 6 ]
          cbSaturationSS.setEnabled(true);
        }
        else {
          out.print(param);
          writeParam(out, line, cbSaturationSS.getSelectedIndex());
        }
      }
      else if (param.equals("EXPOSURE")) {
        if (out == null) {
          // 0 = -1.0
          int res = 3 + (readHexValue(line) - 9);
          // File value 9 lands on index 3, "0.0"; 0x0a selects index 4, "+0.3".
          cbExposure.setSelectedIndex(res);
          cbExposure.setEnabled(true);
        }
        else {
          out.print(param);
          // The write side inverts the read mapping: index 0 gives 9 + (0 - 3) = 6 and index 6
          // ("+1.0") gives 12.
          writeParam(out, line, 9 + (cbExposure.getSelectedIndex() - 3));
        }
      }
      else if (param.equals("FOCUS_PREVIEW_ZOOM")) {
        if (out == null) {
          int res = readHexValue(line);
          // Each stored value is 64 divided by the zoom, so 21 maps to x3; the write branch below
          // maps the indices back the same way.
          if (res == 64)
            res = 0;
          else
          if (res == 32)
            res = 1;
          else
          if (res == 21)
            res = 2;
          else
          if (res == 16)
            res = 3;
          else
          if (res == 8)
            res = 4;
          cbFocusZoom.setSelectedIndex(res);
          cbFocusZoom.setEnabled(true);
        }
        else {
          int res = cbFocusZoom.getSelectedIndex();
          if (res == 0)
            res = 64;
          else
          if (res == 1)
            res = 32;
          else
          if (res == 2)
            res = 21;
          else
          if (res == 3)
            res = 16;
          else
          if (res == 4)
            res = 8;
          out.print(param);
          writeParam(out, line, res);
        }
      }
      else if (param.equals("FILTERING")) {
        if (out == null) {
          int res = readHexValue(line);
          cbFilteringNormal.setSelectedIndex(res);
          cbFilteringNormal.setEnabled(true);
        }
        else {
          out.print(param);
          writeParam(out, line, cbFilteringNormal.getSelectedIndex());
        }
      }
      else if (param.equals("AF_MACRO_SCAN_MODE")) {
        if (out == null) {
          int res = readHexValue(line);
          cbScanMode.setSelectedIndex(res);
          // Keeps the driver-type rule: with "standard + manual focus" loaded, the scan mode shows
          // its file value but stays disabled.
          if (cbDriverType.getSelectedIndex() == 2)
            cbScanMode.setEnabled(false);
          else
            cbScanMode.setEnabled(true);
        }
        else {
          out.print(param);
          writeParam(out, line, cbScanMode.getSelectedIndex());
        }
      }
      else if (param.equals("JQ_NORMAL")) {
        if (out == null) {
          int res = readHexValue(line);
          // A zero JQ_NORMAL leaves spQNormal disabled; the write branch then writes 0 again, and
          // the spinner meanwhile follows spQFine.
          if (res != 0) {
            spQNormal.setValue(res);
            spQNormal.setEnabled(true);
          }
        }
        else {
          out.print(param);
          if (spQNormal.isEnabled())
            writeParam(out, line, Integer.parseInt(spQNormal.getValue().
              toString()));
          else
            writeParam(out, line, 0);
        }
      }
      else if (param.equals("JQ_FINE")) {
        if (out == null) {
          int res = readHexValue(line);
          // JQ_FINE enables its spinner and, while the normal one is disabled, copies the value
          // there as well so both calcJpegFs passes have a quality.
          spQFine.setValue(res);
          spQFine.setEnabled(true);
          if (! spQNormal.isEnabled())
            spQNormal.setValue(res);
        }
        else {
          out.print(param);
          writeParam(out, line, Integer.parseInt(spQFine.getValue().toString()));
        }
      }
      else
      if (out != null)
        out.println(param + line);
      line = data.readLine();
    }
    while (line.indexOf("- END") == -1);
    // The "- END" line is written back in write mode; in read mode the caller's loop simply
    // continues after it.
    if (out != null)
      out.println(line);
  }

  /**
   * Resets the GUI, then reads the driver into functions, profiles, wb_correction and the
   * initial-parameter controls. A block starts after a line holding "CUSTOMIZE" plus a keyword,
   * and any other CUSTOMIZE line starts the JPEG file-size block. FUNC NAME must come before
   * FUNCTIONS and PROFILES, since both look functions up by name. Controls stay disabled unless
   * their block was found. Returns false, after an error message, when the file can not be read.
   */
  boolean loadFile(String filename) {
    boolean initialsSupport = false;
    boolean functionsSupport = false;
    boolean profilesSupport = false;
    boolean wbSupport = false;
    boolean jpegFsSupport = false;
    int block = BLOCK_NONE;
    int i;
    String line;
    // New vectors drop the previous driver's functions and profiles before any block is read.
    functions = new Vector();
    profiles = new Vector();
    // is_gui_refresh keeps slider and combo listeners from writing into profiles or wb_correction
    // while controls are reset and filled.
    is_gui_refresh = true;
    // delete old
    setInitialParams();
    Profile.cancelAvailability();
    setProfilesState(false);
    setWBCorrectionState(false);
    setFunctions(false);
    while ( (i = modelList.getRowCount()) > 0)
      modelList.removeRow(i - 1);
    while ( (i = modelEV.getRowCount()) > 0)
      modelEV.removeRow(i - 1);
    // The 13 EV rows are re-created with bare labels from ev_id; the FUNCTIONS block later appends
    // descriptions to them.
    for (i = 0; i < ev_id.length; i++)
      modelEV.addRow(new Object[] {ev_id[i]});
    // With no row selected, removing rows refreshes no profile that profiles no longer holds.
    tblProfiles.clearSelection();
    while ( (i = modelProfiles.getRowCount()) > 0)
      modelProfiles.removeRow(i - 1);
    // load new file
    if (! data.loadData(filename)) {
      is_gui_refresh = false;
      JOptionPane.showMessageDialog(this, "Unexpected error during file load!",
                                    "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // The first line of the file names the model; an unknown name selects "unknown" at index 0.
    i = getModelID(data.readLine());
    if (i == -1)
      i = 0;
    cbModel.setSelectedIndex(i);
    cbModel.setEnabled(true);
    while ( (line = data.readLine()) != null) {
      // Outside a block only lines containing "CUSTOMIZE" matter; the keyword picks the block, and
      // the next line read is the first one that block's branch sees.
      if (block == BLOCK_NONE) {
        i = line.indexOf("CUSTOMIZE");
        if (i != -1) {
          i = line.indexOf("FUNCTIONS");
          if (i != -1)
            block = BLOCK_FUNCTIONS;
          else {
            i = line.indexOf("PROFILES");
            if (i != -1) {
              block = BLOCK_PROFILES;
            }
            else {
              i = line.indexOf("WB CC");
              if (i != -1)
                block = BLOCK_WB_CORR;
              else {
                i = line.indexOf("FUNC NAME");
                if (i != -1)
                  block = BLOCK_FUNC_NAME;
                else {
                  i = line.indexOf("INITIALS");
                  if (i != -1)
                    block = BLOCK_INITIALS;
                  else
                    block = BLOCK_JPEG_FS;
                }
              }
            }
          }
        }
      }
      else if (block == BLOCK_INITIALS) {
        initialsSupport = true;
        processInitials(null, line);
        block = BLOCK_NONE;
      }
      else if (block == BLOCK_FUNC_NAME) {
        // Counts the yellow/blue and the cyan/red correction functions; a slider pair is enabled
        // only with a count of 2, i.e. both functions of the pair present.
        int wb_yellow_blue = 0;
        int wb_cyan_red = 0;
        do {
          // A line is a three-character prefix, the function name up to the next space, then its
          // description: "// F1 Focus" gives name "F1" and description "Focus".
          int space = line.indexOf(' ', 3);
          Function func = new Function();
          func.name = line.substring(3, space);
          func.description = line.substring(space + 1);
          functions.add(func);
          // Profile capabilities
          Profile.is_wb_profile = true;
          if (func.description.equals(txtCCYellow))
            wb_yellow_blue++;
          else if (func.description.equals(txtCCCyan))
            wb_cyan_red++;
          else if (func.description.equals(txtCCBlue))
            wb_yellow_blue++;
          else if (func.description.equals(txtCCRed))
            wb_cyan_red++;
          else if (func.description.equals(txtBrightness))
            Profile.is_brightness = true;
          else if (func.description.equals(txtContrast))
            Profile.is_contrast = true;
          else if (func.description.equals(txtColSatur))
            Profile.is_saturation = true;
          else if (func.description.equals(txtExpComp))
            Profile.is_exposure = true;
          else if (func.description.equals(txtFocus))
            Profile.is_focus = true;
          else if (func.description.equals(txtShutSpeed))
            Profile.is_shutter_speed = true;
          line = data.readLine();
        }
        while (
          line.indexOf("- END") == -1);
        if (wb_yellow_blue == 2)
          Profile.is_wb_yellow_blue = true;
        if (wb_cyan_red == 2)
          Profile.is_wb_cyan_red = true;
        // List rows are added in functions order, so row i shows function i; moveFunctionToEV and
        // btToListMouseClicked rely on that.
        for (i = 0; i < functions.size(); i++)
          modelList.insertRow(i, new Object[] {getFunction(i).description});
        block = BLOCK_NONE;
      }
      else if (block == BLOCK_FUNCTIONS) {
        functionsSupport = true;
        // Thirteen lines, one per EV row in ev_id order. A line with '#' assigns the function
        // named between '#' and its last character (the ';'), e.g. "#F1;" puts F1 on row i.
        for (i = 0; i < 13; i++) {
          int offset = line.indexOf('#');
          if (offset != -1) {
            line = line.substring(offset + 1, line.length() - 1);
            offset = getFunctionIndex(line);
            moveFunctionToEV(getFunction(offset), offset, i);
          }
          line = data.readLine();
        }
        block = BLOCK_NONE;
      }
      else if (block == BLOCK_PROFILES) {
        profilesSupport = true;
        boolean end = false;
        // The "auto" profile becomes row 0, added before any profile from the file.
        addProfile("auto");
        do {
          // Each "$c0" line opens a profile that loadProfile reads from data; it returns true
          // after the last one ("cx;") or on an error, which ends the block.
          if (line.indexOf("$c0") != -1)
            end = loadProfile(line, null);
          else if (line.indexOf("- END") != -1)
            end = true;
          line = data.readLine();
        }
        while (
          ! end);
        block = BLOCK_NONE;
      }
      else if (block == BLOCK_WB_CORR) {
        wbSupport = true;
        // Each "$+" is followed by two characters and then a two-digit value; the first on a line
        // goes to column 1 (cyan-red), the second to column 0 (yellow-blue), and only the second
        // advances set, so values "fd" then "05" give the row {5, -3}.
        int set = 0;
        do {
          for (int z = 0; z < 2; z++) {
            // find "$+"
            int offset = line.indexOf("$+");
            if (offset != -1) {
              line = line.substring(offset + 4);
              wb_correction[set][1 - z] = stringToHex(line.substring(0, 2));
              if (z == 1)
                set++;
            }
          }
          line = data.readLine();
        }
        while (
          line.indexOf("- END") == -1);
        block = BLOCK_NONE;
      }
      else if (block == BLOCK_JPEG_FS) {
        // The JPEG block is only skipped when loading; saveFile recomputes its values from the
        // quality spinners.
        jpegFsSupport = true;
        boolean end = false;
        do {
          line = data.readLine();
          if (line.indexOf("- END") != -1)
            end = true;
        }
        while (
          ! end);
        block = BLOCK_NONE;
      }
    }
    if (! initialsSupport && ! profilesSupport && ! functionsSupport &&
        ! wbSupport && ! jpegFsSupport) {
      JOptionPane.showMessageDialog(this, "This driver is incompatible!",
        "Error", JOptionPane.ERROR_MESSAGE);
    }
    else {
      // Selecting row 0 fires SelectionListener, which shows the "auto" profile and disables the
      // profile editors.
      if (profilesSupport)
        tblProfiles.changeSelection(0, 0, false, false);
      // setSelectedIndex fires the action listener even when 0 is already selected, which puts
      // wb_correction[0] into the two sliders.
      if (wbSupport)
        cbWhiteBalance.setSelectedIndex(0);
      setFunctions(functionsSupport);
      setWBCorrectionState(wbSupport);
    }
    is_gui_refresh = false;
    // true also for a driver reported incompatible; only a read failure returns false, which keeps
    // Save disabled.
    return true;
  }

  /**
   * Reads one profile from data (in null) or from in, beginning with its name line, into a new
   * Profile. Returns false at a line starting "  $cl" (more records follow) and true at a line
   * containing "cx;" or on any exception, including addProfile returning null. The line argument
   * is overwritten before use.
   */
  boolean loadProfile(String line, BufferedReader in) {
    StringBuffer sb = new StringBuffer("");
    try {
      line = (in == null)?data.readLine():in.readLine();
      // The name follows "//" and one more character: "    // Night" gives "Night", the form
      // saveProfile writes.
      int offset = line.indexOf("//");
      line = line.substring(offset + 3);
      Profile prof = addProfile(line);
      boolean isCode = false;
      do {
        line = (in == null)?data.readLine():in.readLine();
        // The "+ code" line switches to code lines; every later line up to the end marker is
        // treated as code.
        if (! isCode && line.indexOf("+ code") != -1) {
          isCode = true;
          continue;
        }
        // "  $cl" counts only at the start of a line and ends this record; "cx;" anywhere ends the
        // last record.
        if (line.indexOf("  $cl") == 0) {
          prof.code = sb.toString();
          return false;
        }
        if (line.indexOf("cx;") != -1) {
          prof.code = sb.toString();
          return true;
        }
        if (isCode) {
          // Code lines lose their first four characters, the indent saveProfile adds.
          line = line.substring(4);
          sb.append(line);
          sb.append('\n');
        } else {
        // Setting lines read "$s0 XX #name": characters 4-5 after the '$' hold the signed hex
        // value, and the function name in the line decides which field it sets, e.g. "$s0 0d #F1".
        line = line.substring(line.indexOf('$'));
        int val = stringToHex(line.substring(4, 6));
        if (line.indexOf(txtWhiteBal) != -1)
          prof.wb_profile = val - 10;
        else if (isLineFunction(line, txtCCCyan))
          prof.wb_cyan_red = white_balance_middle + (val - 10);
        else if (isLineFunction(line, txtCCRed))
          prof.wb_cyan_red = white_balance_middle - (val - 10);
        else if (isLineFunction(line, txtCCYellow))
          prof.wb_yellow_blue = white_balance_middle + (val - 10);
        else if (isLineFunction(line, txtCCBlue))
          prof.wb_yellow_blue = white_balance_middle - (val - 10);
        else if (isLineFunction(line, txtColSatur))
          prof.saturation = val;
        else if (isLineFunction(line, txtContrast))
          prof.contrast = val;
        else if (isLineFunction(line, txtBrightness))
          prof.brightness = val;
        else if (isLineFunction(line, txtExpComp))
          prof.exposure = val - 10;
        else if (isLineFunction(line, txtFocus))
          prof.focus = val;
        else if (isLineFunction(line, txtShutSpeed))
          prof.shutter_speed = val;
        }
      }
      while (
          true);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return true;
    }
  }

  /**
   * Writes a new driver file by replaying data from its first line: lines outside known blocks are
   * copied, and the INITIALS, PROFILES, FUNCTIONS and WB CC blocks are rewritten from the current
   * state. Any other CUSTOMIZE header is handled as the JPEG file-size block. Errors are printed
   * and reported in a message.
   */
  void saveFile() {
    // choose file
    fileChooser.setSelectedFile(emptyFile);
    fileChooser.setDialogTitle("Driver save");
    fileChooser.setApproveButtonText("Save");
    int result = fileChooser.showOpenDialog(this);
    if (result == JFileChooser.CANCEL_OPTION)
      return;
    String filename = fileChooser.getSelectedFile().getAbsolutePath();
    String ext = filename.substring(filename.length() - 4);
    if (!ext.equals(".dat"))
      filename += ".dat";
    // check is exist
    if (new File(filename).exists()) {
      int res = JOptionPane.showConfirmDialog(this, "File exist! Overwrite?",
        "Warning", JOptionPane.YES_NO_OPTION);
      if (res == JOptionPane.NO_OPTION)
        return;
    }
    // save file here (based on data)
    int block = BLOCK_NONE;
    int i;
    String line;
    try (PrintStream out = new PrintStream(new FileOutputStream(filename))) {
      // ptr back to 0 replays the text loadFile read; data is only filled by a successful
      // loadFile.
      data.ptr = 0;
      line = data.readLine();
      i = getModelID(line);
      // A first line that is not a known model line is kept after the new model line.
      if (i == -1) {
        out.println("// " + cbModel.getSelectedItem().toString());
        out.println(line);
      }
      else
        out.println("// " + cbModel.getSelectedItem().toString());
      while ( (line = data.readLine()) != null) {
        if (block == BLOCK_NONE) {
          i = line.indexOf("CUSTOMIZE");
          if (i != -1) {
            i = line.indexOf("FUNCTIONS");
            if (i != -1)
              block = BLOCK_FUNCTIONS;
            else {
              i = line.indexOf("PROFILES");
              if (i != -1) {
                block = BLOCK_PROFILES;
              }
              else {
                i = line.indexOf("WB CC");
                if (i != -1)
                  block = BLOCK_WB_CORR;
                else {
                  i = line.indexOf("INITIALS");
                  if (i != -1)
                    block = BLOCK_INITIALS;
                  else
                    block = BLOCK_JPEG_FS;
                }
              }
            }
          }
          // The header line itself is copied before the block's branch handles the next line.
          out.println(line);
        }
        else if (block == BLOCK_INITIALS) {
          processInitials(out, line); // end of BLOCK_INITIALS
          block = BLOCK_NONE;
        }
        else
        if (block == BLOCK_PROFILES) {
          // Lines up to the "$s0 %0" line are copied; from there the profile list is regenerated.
          while (line.indexOf("$s0 %0") == -1) {
            out.println(line);
            line = data.readLine();
          }
          out.print("  $s0 %0");
          // With only "auto" the "$s0 %0" line ends with ";".
          if (profiles.size() == 1)
            out.println(";");
          else
            out.println();
          // Profile i is opened by "$c0" and 10 + i in hex, e.g. row 1 as "0b", and records are
          // separated by "  $cl"; no separator follows the last one.
          for (i = 1; i < profiles.size(); i++) {
            out.print("  $c0 ");
            writeHex(out, 10 + i, 0);
            out.println();
            saveProfile(i, out);
            if (i != profiles.size() - 1)
              out.println("  $cl");
          }
          // One " $cx" per saved profile closes the list: with two profiles the line is "  $cx
          // $cx;", whose "cx;" is where loadProfile stops.
          if (profiles.size() > 1) {
            out.print(" ");
            for (i = 0; i < profiles.size() - 1; i++)
              out.print(" $cx");
            out.println(";");
          }
          // The old profile lines are skipped up to "- END", which is copied.
          do {
            line = data.readLine();
          }
          while (
            line.indexOf("- END") == -1);
          out.println(line);
          block = BLOCK_NONE;
        }
        else
        if (block == BLOCK_FUNCTIONS) {
          // Copies lines until the one holding "EV_M_20", the first of the 13 EV lines.
          while (line.indexOf("EV_M_20") ==
                 -1) {
            out.println(line);
            line = data.readLine();
          }
          for (i = 0; i < 13; i++) {
            // Each EV line keeps its text up to the first space, then "#name" of the function
            // whose id is i, if any, and ";".
            writeString(out, line, 0, line.indexOf(' ') + 1);
            String name = "";
            // search in functions
            for (int z = 0; z < functions.size(); z++) {
              Function func = getFunction(z);
              if (func.id == i) {
                name = func.name;
                break;
              }
            }
            if (name.length() > 0)
            out.print("#"+name);
            out.println(";");
            line = data.readLine();
          }
          out.println(line);
          block = BLOCK_NONE;
        }
        else
        if (block == BLOCK_WB_CORR) {
          int set = 0;
          do {
            // The two characters four after "$+" are replaced by cyan-red, five characters of the
            // old line are copied, the next two are replaced by yellow-blue, and writeString with
            // len equal to the line length prints the rest with a newline.
            int offset = line.indexOf("$+");
            if (offset != -1) {
              offset = writeString(out, line, 0, offset + 4);
              writeHex(out, wb_correction[set][1], offset); // Cyan - Red
              offset = writeString(out, line, offset + 2, 5);
              writeHex(out, wb_correction[set][0], offset); // Yellow - Blue
              writeString(out, line, offset + 2, line.length());
              set++;
            }
            else
              out.println(line);
            line = data.readLine();
          }
          while (
            line.indexOf("- END") == -1);
          out.println(line);
          block = BLOCK_NONE;
        }
        else
        if (block == BLOCK_JPEG_FS) {
          // Without a ratio set for the chosen model the block is copied unchanged after a
          // warning: this branch prints its first line and the outer loop copies the rest.
          int model = cbModel.getSelectedIndex();
          if (fs_ratio_model[model] == -1)
            JOptionPane.showMessageDialog(this,
              "New file size rules for JPEG encoder can not be calculated for selected Model mark",
              "Warning", JOptionPane.WARNING_MESSAGE);
          else {
            // calcJpegFs fills jpeg_fs from the two quality spinners before any value is written.
            calcJpegFs();

            int q = 0;
            do {
              // "$c1 XX" selects which row of jpeg_fs later "$c0 08" lines use; the value must be
              // 0 (normal) or 1 (fine) to index jpeg_fs.
              int offset = line.indexOf("$c1");
              if (offset != -1)
                q = readHexValue(line.substring(offset + 4, offset + 6));
              offset = line.indexOf("$c0 08");
              if (offset != -1) {
                // The values after the first three '(' are replaced in the order min, max,
                // average; each occupies the five characters "HH,LL" that the offsets skip.
                offset = writeString(out, line, 0, line.indexOf("(", offset) + 1);
                offset = writeJpegFsHex(out, jpeg_fs[q][0], offset); // min.
                offset = writeString(out, line, offset,
                                     line.indexOf("(", offset) + 1 - offset);
                offset = writeJpegFsHex(out, jpeg_fs[q][2], offset); // max.
                offset = writeString(out, line, offset,
                                     line.indexOf("(", offset) + 1 - offset);
                offset = writeJpegFsHex(out, jpeg_fs[q][1], offset); // average
                writeString(out, line, offset, line.length());
              }
              else
                out.println(line);
              line = data.readLine();
            }
            while (
              line.indexOf("- END") == -1);
          }
          out.println(line);
          block = BLOCK_NONE;
        }
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(this, "Unexpected error during file save!",
                                    "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    JOptionPane.showMessageDialog(this, "File saved!");
  }

  /**
   * Writes one profile: a name line, one "$s0 XX #name" line per setting that differs from its
   * default, then the code lines. White balance uses the literal "#SET_WB", and the colour pairs
   * use one function each, chosen by the slider's side of the middle.
   */
  public void saveProfile(int i, PrintStream out) {
    Profile prof = getProfile(i);
    out.println("    // " + tblProfiles.getValueAt(i, 0));
    if (prof.wb_profile != 0) {
      out.print("    $s0 ");
      writeHex(out, 10 + prof.wb_profile, 0);
      out.println(" " + txtWhiteBal);
    }
    if (prof.wb_cyan_red != Profile.DEF_WB) {
      // v > 0 means the slider is below 40: 37 gives v = 3, written as 0d with the red function,
      // and 43 gives v = -3, written as 0d with cyan.
      int v = white_balance_middle - prof.wb_cyan_red;
      out.print("    $s0 ");
      writeHex(out, 10 + Math.abs(v), 0);
      out.println(" #" + getFunctionName( (v > 0) ? txtCCRed : txtCCCyan));
    }
    if (prof.wb_yellow_blue != Profile.DEF_WB) {
      int v = white_balance_middle - prof.wb_yellow_blue;
      out.print("    $s0 ");
      writeHex(out, 10 + Math.abs(v), 0);
      out.println(" #" +
                  getFunctionName( (v > 0) ? txtCCBlue : txtCCYellow));
    }
    if (prof.saturation != Profile.DEF_VAL) {
      out.print("    $s0 ");
      writeHex(out, prof.saturation, 0);
      out.println(" #" + getFunctionName(txtColSatur));
    }
    if (prof.contrast != Profile.DEF_VAL) {
      out.print("    $s0 ");
      writeHex(out, prof.contrast, 0);
      out.println(" #" + getFunctionName(txtContrast));
    }
    if (prof.brightness != Profile.DEF_VAL) {
      out.print("    $s0 ");
      writeHex(out, prof.brightness, 0);
      out.println(" #" + getFunctionName(txtBrightness));
    }
    if (prof.focus != Profile.DEF_VAL) {
      out.print("    $s0 ");
      writeHex(out, prof.focus, 0);
      out.println(" #" + getFunctionName(txtFocus));
    }
    if (prof.exposure != Profile.DEF_EXPOSURE) {
      out.print("    $s0 ");
      // Exposure index e is written as 10 + e, the inverse of loadProfile.
      writeHex(out, 10 + prof.exposure, 0);
      out.println(" #" + getFunctionName(txtExpComp));
    }
    if (prof.shutter_speed != Profile.DEF_VAL) {
      out.print("    $s0 ");
      writeHex(out, prof.shutter_speed, 0);
      out.println(" #" + getFunctionName(txtShutSpeed));
    }
    if (prof.code.length() > 0) {
      out.println("    // + code");
      // A final newline lets the loop treat every line alike; it is appended to prof.code itself.
      if (! prof.code.endsWith("\n"))
        prof.code += "\n";
      int start = 0, end = 0;
      // len is the index of that final newline and the loop stops at it: "a\n\nb\n" prints "a" and
      // "b" with four-space indents and drops the empty line.
      int len = prof.code.length() - 1;
      do {
        end = prof.code.indexOf('\n', start);
        if (end == -1)
          end = len;
        if (end - start > 0)
          out.println("    " + prof.code.substring(start, end));
        start = end + 1;
      }
      while (end != len);
    }
  }

  /**
   * Prints i as two hex digits and returns offset + 2 so callers can track their column: 5 prints
   * "05", 171 "ab", and a negative value its low byte, -3 as "fd".
   */
  public int writeHex(PrintStream out, int i, int offset) {
    String tmp = Integer.toHexString(i);
    int len = tmp.length();
    if (len == 1)
      out.print("0" + tmp);
    else if (len > 2)
      out.print(tmp.substring(6));
    else
      out.print(tmp);
    return offset + 2;
  }
  /**
   * Prints a value up to 0xffff as two comma-separated hex bytes, high byte first, and returns
   * offset + 5 for the five characters "HH,LL": 418 (0x1a2) prints "01,a2" and 10 prints "00,0a".
   */
  public int writeJpegFsHex(PrintStream out, int i, int offset) {
    String tmp = Integer.toHexString(i);
    int len = tmp.length();
    switch (len) {
      case 1:
        out.print("00,0" + tmp);
        break;
      case 2:
        out.print("00," + tmp);
        break;
      case 3:
        out.print("0" + tmp.substring(0, 1) + "," + tmp.substring(1));
        break;
      case 4:
        out.print(tmp.substring(0, 2) + "," + tmp.substring(2));
        break;
    }
    return offset + 5;
  }

  /**
   * Prints len characters from offset and returns offset + len. When len equals the line's length
   * it is taken as the end index instead, and the rest of the line is printed with a newline,
   * which is how callers finish a line.
   */
  public int writeString(PrintStream out, String line, int offset, int len) {
    if (line.length() != len)
      out.print(line.substring(offset, offset + len));
    else
      out.println(line.substring(offset, len));
    return offset + len;
  }

  /**
   * n is a profile table row; row 0 is "auto".
   */
  public Profile getProfile(int n) {
    return (Profile)profiles.elementAt(n);
  }

  /**
   * Adds an empty profile and its table row under the same index, so profiles and the table grow
   * together. The limit of 40 counts the "auto" row.
   */
  Profile addProfile(String name) {
    if (tfFilePath.getText().length() == 0)
      return null;
    if (profiles.size() == 40) {
      JOptionPane.showMessageDialog(this, "Profiles limit (40) reached!");
      return null;
    }
    Profile prof = new Profile();
    prof.code = "";
    profiles.add(prof);
    modelProfiles.addRow(new Object[] {name});
    return prof;
  }

  /**
   * Removes the selected rows except row 0 after confirmation, then selects the "auto" row.
   */
  void removeProfile() {
    if (tfFilePath.getText().length() == 0)
      return;
    int[] rows = tblProfiles.getSelectedRows();
    if (rows == null || rows.length == 0)
      return;
    int i = 0;
    // Rows come in ascending order, so "auto" can only be rows[0]; i = 1 raises the loop's lower
    // bound past it.
    if (rows[0] == 0) {
      JOptionPane.showMessageDialog(this, "Yo can not remove \"auto\" profile!",
                                    "Warning", JOptionPane.WARNING_MESSAGE);
      i = 1;
    }
    int res = JOptionPane.showConfirmDialog(this, "Do you really want to remove selected profiles?", "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    if (res != JOptionPane.YES_OPTION) return;
    // Removing from the last selected row down keeps the lower indices in rows valid; the vector
    // and the table lose the same index each step.
    for (int n = rows.length - 1; n >= i; n--) {
      profiles.removeElementAt(rows[n]);
      modelProfiles.removeRow(rows[n]);
    }
    tblProfiles.changeSelection(0, 0, false, false);
  }

  /**
   * Linear search for the function placed on EV row n; -1 when the row is empty, the first match
   * otherwise.
   */
  public int searchForFunctionID(int n) {
    int res = -1;
    for (int i = 0; i < functions.size(); i++) {
      Function func = getFunction(i);
      if (func.id == n) {
        res = i;
        break;
      }
    }
    return res;
  }

  public Function getFunction(int n) {
    return (Function)functions.elementAt(n);
  }

  /**
   * Index of the function with exactly this name, -1 if none; FUNCTIONS lines refer to functions
   * by name.
   */
  public int getFunctionIndex(String name) {
    int res = -1;
    for (int i = 0; i < functions.size(); i++)
      if (name.equals(getFunction(i).name)) {
        res = i;
        break;
      }
    return res;
  }

  /**
   * Descriptions matched against the FUNC NAME block to find capabilities and the function names
   * written into profiles; "#SET_WB" is matched as it stands in profile lines.
   */
  String txtWhiteBal = "#SET_WB";
  String txtZoom = "Zoom";
  String txtBrightness = "Brightness";
  String txtContrast = "Contrast";
  String txtColSatur = "Colors saturation";
  String txtExpComp = "Exposure compensation";
  String txtFocus = "Focus";
  String txtShutSpeed = "Shutter speed";
  String txtLiMeMe = "Light metering method";
  String txtProfile = "Profile";
  String txtCCCyan = "Color correction cyan";
  String txtCCRed = "Color correction red";
  String txtCCYellow = "Color correction yellow";
  String txtCCBlue = "Color correction blue";
  String txtColGreen = "Green color cast";
  String txtColMagenta = "Magenta color cast";
  String txtColOrange = "Orange color cast";

  /**
   * JPEG quality levels from config.txt; calcJpegFs's bracket search assumes they ascend.
   */
  int[] jpeg_q_val;
  /**
   * Size values from config.txt per ratio set, quality level and column (min, average, max).
   */
  int[][][] jpeg_fs_ratio;
  /**
   * The ratio set used by each cbModel index, or -1 when none is configured.
   */
  int[] fs_ratio_model;

  /**
   * Returns null when no function has this description; isLineFunction then reports no match.
   */
  public String getFunctionName(String desc) {
    for (int i = 0; i < functions.size(); i++)
      if (desc.equals(getFunction(i).description))
        return getFunction(i).name;
    return null;
  }

  /**
   * True when the line contains the name of the function with this description; the check is a
   * substring match.
   */
  public boolean isLineFunction(String line, String func_desc) {
    boolean res = false;
    String name = getFunctionName(func_desc);
    if (name != null && line.indexOf(name) != -1)
      res = true;
    return res;
  }

  /**
   * null when no row is selected, otherwise the profile at the selected row.
   */
  public Profile getSelectedProfile() {
    int index = tblProfiles.getSelectedRow();
    return (index == -1) ? null : (Profile) profiles.elementAt(index);
  }

  /**
   * Pushes every field of profile n into the editors with is_gui_refresh set, so their listeners
   * redraw labels but write nothing back.
   */
  void refreshProfileGUI(int n) {
    Profile prof = getProfile(n);
    is_gui_refresh = true;
    cbPWBProfile.setSelectedIndex(prof.wb_profile);
    sbPYellowBlue.setValue(prof.wb_yellow_blue);
    sbPCyanRed.setValue(prof.wb_cyan_red);
    sbPBrightness.setValue(prof.brightness);
    sbPContrast.setValue(prof.contrast);
    sbPSaturation.setValue(prof.saturation);
    sbPFocus.setValue(prof.focus);
    cbPExposure.setSelectedIndex(prof.exposure);
    sbPShutter.setValue(prof.shutter_speed);
    taPCode.setText(prof.code);
    is_gui_refresh = false;
  }

  /**
   * Each editor is enabled only when state is true and the driver declared that capability in its
   * FUNC NAME block; the code area depends on state alone.
   */
  void setProfilesState(boolean state) {
    cbPWBProfile.setEnabled(Profile.is_wb_profile ? state : false);
    sbPYellowBlue.setEnabled(Profile.is_wb_yellow_blue ? state : false);
    sbPCyanRed.setEnabled(Profile.is_wb_cyan_red ? state : false);
    sbPBrightness.setEnabled(Profile.is_brightness ? state : false);
    sbPContrast.setEnabled(Profile.is_contrast ? state : false);
    sbPSaturation.setEnabled(Profile.is_saturation ? state : false);
    cbPExposure.setEnabled(Profile.is_exposure ? state : false);
    sbPFocus.setEnabled(Profile.is_focus ? state : false);
    sbPShutter.setEnabled(Profile.is_shutter_speed ? state : false);
    taPCode.setEnabled(state);
  }

  void setWBCorrectionState(boolean state) {
    cbWhiteBalance.setEnabled(state);
    sbYellowBlue.setEnabled(state);
    sbCyanRed.setEnabled(state);
  }

  void setFunctions(boolean state) {
    btToEV.setEnabled(state);
    btToList.setEnabled(state);
  }

  /**
   * Selects "unknown" and disables every initial-parameter control; processInitials enables each
   * one whose parameter it reads.
   */
  void setInitialParams() {
    // all disabled
    cbModel.setSelectedIndex(0);
    cbModel.setEnabled(false);
    cbDriverType.setEnabled(false);
    cbEMInQ.setEnabled(false);
    cbFilteringNormal.setEnabled(false);
    cbScanMode.setEnabled(false);
    cbFocusZoom.setEnabled(false);
    cbExposure.setEnabled(false);
    cbSharpness.setEnabled(false);
    cbContrast.setEnabled(false);
    cbBrightness.setEnabled(false);
    cbSaturation.setEnabled(false);
    cbSaturationSS.setEnabled(false);
    spQNormal.setEnabled(false);
    spQFine.setEnabled(false);
  }

  /**
   * Output of calcJpegFs: row 0 normal, row 1 fine; columns min, average, max.
   */
  int[][] jpeg_fs = new int[2][3];
  // === Block names identifiers
  private static final int BLOCK_NONE = 0;
  /**
   * Parser states of loadFile and saveFile; the values only need to differ from each other.
   */
  public static final int BLOCK_INITIALS = 1;
  public static final int BLOCK_WB_CORR = 2;
  public static final int BLOCK_FUNCTIONS = 3;
  public static final int BLOCK_FUNC_NAME = 31;
  public static final int BLOCK_PROFILES = 4;
  public static final int BLOCK_JPEG_FS = 5;

  /**
   * Reads config.txt: model names, the JPEG quality levels and the size-ratio sets with the models
   * that use them. Any error is only printed.
   */
  public void loadConfig() {
    try (BufferedReader in = new BufferedReader(new FileReader("config.txt"))) {
      String line;
      // Lines that are empty or contain "//" are skipped before the model list.
      do {
        line = in.readLine();
      }
      while (line.length() == 0 || line.indexOf("//") != -1);
      // Each model line adds the text after its first space as the next cbModel item, until an
      // empty line: a line "1 ModelX" adds "ModelX" at index 1, after "unknown".
      do {
        line = line.substring(line.indexOf(' ') + 1);
        cbModel.insertItemAt(line, cbModel.getItemCount());
        line = in.readLine();
      }
      while (line.length() > 0);
      fs_ratio_model = new int[cbModel.getItemCount()];
      for (int i = 0; i < fs_ratio_model.length; i++)
        fs_ratio_model[i] = -1;
      // JPEG file size class
      line = in.readLine();
      int n = Integer.parseInt(line);
      jpeg_q_val = new int[n];
      int m, i, j, offset;
      offset = 0;
      line = in.readLine();
      for (i = 0; i < n; i++) {
        jpeg_q_val[i] = Integer.parseInt(line.substring(offset, offset + 2));
        offset = line.indexOf(" ", offset) + 1;
      }
      line = in.readLine();
      // Then the count of ratio sets, each on one line: comma-separated cbModel indices, '=', one
      // character, then per level three 3-digit numbers each followed by one separator and one
      // more character per level, e.g. "1,2= 010 020 030  015 025 035" for two levels.
      int n2 = Integer.parseInt(line);
      jpeg_fs_ratio = new int[n2][n][3];
      m = 0;
      while (m < n2) {
        line = in.readLine();
        offset = 0;
        // * read model mark
        String model = line.substring(0, line.indexOf('='));
        // Peels one model index per pass from the comma list; the last index reads the numbers and
        // moves on to the next set.
        while (true) {
          offset = model.indexOf(',');
          if (offset == -1) {
            int model_index = Integer.parseInt(model);
            fs_ratio_model[model_index] = m;
            // read params
            offset = line.indexOf('=') + 2;
            for (i = 0; i < n; i++) {
              for (j = 0; j < 3; j++) {
                jpeg_fs_ratio[m][i][j] = Integer.parseInt(line.substring(offset,
                  offset + 3));
                offset += 4;
              }
              offset++;
            }
            m++;
            break;
          }
          int model_index = Integer.parseInt(model.substring(0, offset));
          fs_ratio_model[model_index] = m;
          model = model.substring(offset + 1);
        }
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * For normal (i = 0) and fine (i = 1) quality, finds the levels around the spinner value and
   * interpolates min, average and max between those rows of the model's ratio set. With levels 75,
   * 85, 95 and quality 80: qlow 0, q 5, f 10, grow 0.5, so ratios 100 and 150 give 125.
   */
  public void calcJpegFs() {
    int qlow = 0, qhigh = 0;
    for (int i = 0; i < 2; i++) {
      int index = cbModel.getSelectedIndex();
      int q;
      if (i == 0) // normal
        q = Integer.parseInt(spQNormal.getValue().toString());
      else // fine
        q = Integer.parseInt(spQFine.getValue().toString());
      // find q value
      int n = jpeg_q_val.length - 1;
      // Below the second level the first interval is used; a quality equal to the top level uses
      // that row alone, since f = 0 makes grow 0.
      if (q < jpeg_q_val[1]) {
        qlow = 0;
        q -= jpeg_q_val[0];
      }
      else if (q != jpeg_q_val[n])
        for (int j = 1; j < n; j++) {
          if (q >= jpeg_q_val[j] && q < jpeg_q_val[j + 1]) {
            qlow = j;
            q -= jpeg_q_val[j];
            break;
          }
        }
      else {
        qlow = n;
        q = 0;
      }
      qhigh = qlow;
      if (qlow < n)
        qhigh++;
      // index becomes the ratio set of the selected model; saveFile checks it is not -1 before
      // calling.
      index = fs_ratio_model[index];
      // calc min. max. and average jpeg file size
      int f = jpeg_q_val[qhigh] - jpeg_q_val[qlow];
      double div = ((f > 0) ? 1 / (double) f : 0);
      double grow = q * div;
      for (int j = 0; j < 3; j++) {
        jpeg_fs[i][j] = jpeg_fs_ratio[index][qlow][j];
        // The cast truncates toward zero: a difference of -7 at grow 0.5 adds -3.
        jpeg_fs[i][j] += (int) ((jpeg_fs_ratio[index][qhigh][j] -
                          jpeg_fs_ratio[index][qlow][j]) * grow);
      }
      System.out.print("Q" + ( (i == 0) ? "normal: " : "fine:   "));
      System.out.println("min " + jpeg_fs[i][0] + ", avg " + jpeg_fs[i][1] +
                         ", max " + jpeg_fs[i][2]);
    }
  }

  /**
 * @param args the command line arguments
 */
  public static void main(String[] args) {
    // check for -cross parameter
    try {
      // Set cross-platform Java L&F (also called "Metal")
      if (args.length > 0) {
        // "-cross" picks the cross-platform look and feel, any other first argument keeps the
        // default, and no arguments select the system look; failures are ignored.
        if (args[0].equals("-cross"))
          javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.
            getCrossPlatformLookAndFeelClassName());
      }
      else
        javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.
          getSystemLookAndFeelClassName());
    }
    catch (Exception ex) {
    }
    // The frame is built and shown on the event dispatch thread, where all its listeners then run.
    java.awt.EventQueue.invokeLater(new Runnable() {
      public void run() {
        new MainFrm().setVisible(true);
      }
    });
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JButton btFileOpen;
  private javax.swing.JButton btFileSave;
  private javax.swing.JButton btToEV;
  private javax.swing.JButton btToList;
  private javax.swing.JComboBox cbBrightness;
  private javax.swing.JComboBox cbContrast;
  private javax.swing.JComboBox cbDriverType;
  private javax.swing.JComboBox cbEMInQ;
  private javax.swing.JComboBox cbExposure;
  private javax.swing.JComboBox cbFilteringNormal;
  private javax.swing.JComboBox cbFocusZoom;
  private javax.swing.JComboBox cbModel;
  private javax.swing.JComboBox cbPExposure;
  private javax.swing.JComboBox cbPWBProfile;
  private javax.swing.JComboBox cbSaturation;
  private javax.swing.JComboBox cbSaturationSS;
  private javax.swing.JComboBox cbScanMode;
  private javax.swing.JComboBox cbSharpness;
  private javax.swing.JComboBox cbWhiteBalance;
  private javax.swing.JCheckBox cbxWBHex;
  private javax.swing.JFileChooser fileChooser;
  private javax.swing.JComboBox jComboBox2;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel10;
  private javax.swing.JLabel jLabel11;
  private javax.swing.JLabel jLabel12;
  private javax.swing.JLabel jLabel13;
  private javax.swing.JLabel jLabel14;
  private javax.swing.JLabel jLabel15;
  private javax.swing.JLabel jLabel16;
  private javax.swing.JLabel jLabel17;
  private javax.swing.JLabel jLabel18;
  private javax.swing.JLabel jLabel19;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JLabel jLabel20;
  private javax.swing.JLabel jLabel21;
  private javax.swing.JLabel jLabel22;
  private javax.swing.JLabel jLabel23;
  private javax.swing.JLabel jLabel25;
  private javax.swing.JLabel jLabel28;
  private javax.swing.JLabel jLabel29;
  private javax.swing.JLabel jLabel3;
  private javax.swing.JLabel jLabel4;
  private javax.swing.JLabel jLabel5;
  private javax.swing.JLabel jLabel6;
  private javax.swing.JLabel jLabel7;
  private javax.swing.JLabel jLabel8;
  private javax.swing.JLabel jLabel9;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanel3;
  private javax.swing.JPanel jPanel4;
  private javax.swing.JPanel jPanel5;
  private javax.swing.JPopupMenu jPopupMenu1;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JSeparator jSeparator2;
  private javax.swing.JLabel lbBlueYellow;
  private javax.swing.JLabel lbPBrightness;
  private javax.swing.JLabel lbPContrast;
  private javax.swing.JLabel lbPFocus;
  private javax.swing.JLabel lbPCyanRed;
  private javax.swing.JLabel lbPSaturation;
  private javax.swing.JLabel lbPShutter;
  private javax.swing.JLabel lbPYellowBlue;
  private javax.swing.JLabel lbRedCyan;
  private javax.swing.JMenuItem miExport;
  private javax.swing.JMenuItem miImport;
  private javax.swing.JMenuItem miPDown;
  private javax.swing.JMenuItem miPNew;
  private javax.swing.JMenuItem miPRemove;
  private javax.swing.JMenuItem miPUp;
  private javax.swing.JScrollBar sbCyanRed;
  private javax.swing.JScrollBar sbPBrightness;
  private javax.swing.JScrollBar sbPContrast;
  private javax.swing.JScrollBar sbPCyanRed;
  private javax.swing.JScrollBar sbPFocus;
  private javax.swing.JScrollBar sbPSaturation;
  private javax.swing.JScrollBar sbPShutter;
  private javax.swing.JScrollBar sbPYellowBlue;
  private javax.swing.JScrollBar sbYellowBlue;
  private javax.swing.JScrollPane spEV;
  private javax.swing.JScrollPane spList;
  private javax.swing.JScrollPane spProfiles;
  private javax.swing.JSpinner spQFine;
  private javax.swing.JSpinner spQNormal;
  private javax.swing.JTextArea taPCode;
  private javax.swing.JTable tblEV;
  private javax.swing.JTable tblFunctions;
  private javax.swing.JTable tblProfiles;
  private javax.swing.JTextField tfFilePath;
  // End of variables declaration//GEN-END:variables

  public class DataHolder {
    /**
     * Holds the whole driver text for the read pass in loadFile and the rewrite pass in saveFile.
     * The element after the last line is null, so readLine returns null once at the end, which
     * ends the outer loops. Reading further throws. loadData returns false when the file can not
     * be read.
     */
    Vector data;
    /**
     * Index of the next line readLine returns; loadData sets it to 0 and saveFile resets it to
     * replay the file.
     */
    int ptr;
    public boolean loadData(String filename) {
      data = new Vector();
      try (BufferedReader in = new BufferedReader(new FileReader(filename))) {
        String line;
        do {
          line = in.readLine();
          // The final null from the reader is stored too, as the end marker.
          data.add(line);
        }
        while (line != null);
      }
      catch (Exception ex) {
        ex.printStackTrace();
        return false;
      }
      ptr = 0;
      return true;
    }
    String readLine() {
      // Post-increment hands out the current line and moves on, so each line is returned once per
      // pass.
      return (String)data.elementAt(ptr++);
    }
  }

  /**
   * Middle of the profile colour sliders (10..70): a slider at 40 means no correction and is shown
   * as 10.
   */
  int white_balance_middle = 40;
  /**
   * Set while code fills controls, so listeners refresh labels but leave profiles and
   * wb_correction unchanged.
   */
  boolean is_gui_refresh = false;
  /**
   * One row per cbWhiteBalance entry; column 0 holds yellow-blue and column 1 cyan-red, as signed
   * byte values.
   */
  int[][] wb_correction = new int[5][2];
  /**
   * Function objects in list-row order, filled from the FUNC NAME block.
   */
  Vector functions;
  /**
   * Profile objects in profile-table row order; index 0 is "auto".
   */
  Vector profiles;
  SpinnerNumberModel modelQNormal;
  SpinnerNumberModel modelQFine;
  /**
   * Labels of the 13 EV rows in FUNCTIONS-block order; none has a space at index 2 or later, so
   * indexOf(' ', 2) finds the separator before an assigned description.
   */
  String[] ev_id = { " -2.0", " -1.7", " -1.3", " -1.0", " -0.7", " -0.3",
      "  0.0", "+0.3", "+0.7", "+1.0", "+1.3", "+1.7", "+2.0"};
  /**
   * Selected in the shared chooser before each dialog to clear the previous file name.
   */
  File emptyFile = new File("");
  /**
   * Driver text shared by loadFile, processInitials, loadProfile and saveFile through its read
   * position.
   */
  DataHolder data = new DataHolder();

  // ------- the name of tool
  String version = " v0.5.3";
  String copyright = " Copyright (C) 2007 Alex Sample";
  /**
   * Window title, set in init.
   */
  String name = "Sony Ericsson camera driver configuration tool" + version + copyright;
}
