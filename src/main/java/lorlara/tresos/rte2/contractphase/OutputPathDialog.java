/*
 * Modal SWT dialog that collects the header and source output directories, a meta model version
 * and the component template merge flag. open builds the widgets, centres the shell over its
 * parent and runs the event loop until the shell is disposed. The widget listeners store the
 * user's choices in fields that the getters read afterwards, so the getters are meaningful only
 * after open returns. Pressing OK copies both text fields into the path fields, while Cancel or
 * closing the window leaves the header path null, which callers test to detect cancellation.
 */
package lorlara.tresos.rte2.contractphase;

import lorlara.tresos.sysdimporter.api.SystemDescriptionParser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 *  Output path dialog for contract Phase generation to set path of output header files and path of output source files
 */
public class OutputPathDialog extends Dialog {
  
  /**
   * m_pathHeader and m_pathSource hold the confirmed paths, the m_default fields prefill the text
   * boxes, and the version is null for auto-detect.
   */
  private String m_pathHeader = "";
  private String m_defaultPathHeader = "";
  private String m_pathSource = "";
  private String m_defaultPathSource = "";
  private String m_metaModelVersion = null;
  private boolean m_isComponentTemplateMerge = false;
  
  private static final String OUTPUT_DIR_DIALOG_TITLE = "Please specify output path";
  private static final String OUTPUT_DIR_HEADER = "Output directory (header files)";
  private static final String OUTPUT_DIR_SOURCE = "Output directory (source files)";
  private static final String META_MODEL_VERSION_TITLE = "Meta Model Version";
  private static final String AUTO_DETECT = "Auto-detect";
  private static final String COMPONENT_TEMPLATE_MERGE_TITEL = "Merge component template source code files";
  
  public OutputPathDialog(Shell parent) {
    this(parent, 16844896);
  }
  
  /**
   * @wbp.parser.constructor
   */
  public OutputPathDialog(Shell parent, int style) {
    super(parent, style);
    setText("Contract Phase Generation");
  }
  
  /**
   * Opens the dialog and returns the input
   * @return A ';' separated string of both paths (header path; source path), the header path part is null if cancelled
   */
  public String open(String headerPath, String sourcePath, boolean templateMerge) {
    
    // The defaults and merge flag must be set before createContents, which reads them to fill the
    // widgets.
    m_defaultPathHeader = headerPath;
    m_defaultPathSource = sourcePath;
    m_isComponentTemplateMerge = templateMerge;
    // Stays null unless OK is pressed, so closing the window also reads as cancel.
    m_pathHeader = null;
    
    Shell shell = new Shell(getParent(), getStyle());
    shell.setText(getText());
    createContents(shell);
    shell.pack();
    
    Rectangle parentSize = getParent().getBounds();
    Rectangle mySize = shell.getBounds();

    // Centres the shell over the parent: a 1000-pixel-wide parent at x = 100 and a 600-pixel
    // dialog give (1000 - 600) / 2 + 100 = 300.
    int locationX = (parentSize.width - mySize.width)/2 + parentSize.x;
    int locationY = (parentSize.height - mySize.height)/2 + parentSize.y;

    shell.setLocation(new Point(locationX, locationY));
    shell.open();
    Display display = getParent().getDisplay();
    // Blocks until the shell is disposed, which happens when OK or Cancel closes it or the user
    // closes the window.
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch())
        display.sleep();
    }
    
    return m_pathHeader + ";" + m_pathSource; //$NON-NLS-1$
    
  }
  
  /** 
   * Creates the layout
   */
  private void createContents(final Shell shell) {
    // Four columns: each directory row is a label, a text spanning two columns and a Select
    // button; the version row is a label and a combo spanning three.
    GridLayout layout = new GridLayout(4, false);
    layout.marginTop = 15;
    layout.verticalSpacing = 15;
    layout.marginLeft = 15;
    layout.marginRight = 15;
    shell.setLayout(layout);
    
    final Label headerLabelDir = new Label(shell, SWT.NONE);
    headerLabelDir.setText(OUTPUT_DIR_HEADER);
    headerLabelDir.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 1));

    final Text headerDirInputText = new Text(shell, SWT.BORDER);
    // Prefilled with the default passed to open; the field stays editable, so a typed path is
    // accepted as well as a chosen one.
    headerDirInputText.setText(m_defaultPathHeader);
    GridData data = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1);
    data.widthHint = 400; 
    headerDirInputText.setLayoutData(data);
    
    Button headerSelectButton = new Button(shell, SWT.PUSH);
    headerSelectButton.setText("Select ...");
    data = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 1);
    data.widthHint = 75;
    headerSelectButton.setLayoutData(data);
    
    headerSelectButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        // A chosen directory replaces the text; cancelling the directory dialog leaves the text as
        // it was.
        DirectoryDialog dd = new DirectoryDialog(shell);
        dd.setText(OUTPUT_DIR_DIALOG_TITLE);
        if (null != dd.open()) {
          String path = dd.getFilterPath();
          headerDirInputText.setText(path);
        }
      }
    });
    
    final Label sourceLabelDir = new Label(shell, SWT.NONE);
    sourceLabelDir.setText(OUTPUT_DIR_SOURCE);
    sourceLabelDir.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 1));

    final Text sourceDirInputText = new Text(shell, SWT.BORDER);
    sourceDirInputText.setText(m_defaultPathSource);
    data = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1);
    data.widthHint = 400; 
    sourceDirInputText.setLayoutData(data);
    
    Button sourceSelectButton = new Button(shell, SWT.PUSH);
    sourceSelectButton.setText("Select ...");
    data = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 1);
    data.widthHint = 75;
    sourceSelectButton.setLayoutData(data);

    sourceSelectButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        DirectoryDialog dd = new DirectoryDialog(shell);
        dd.setText(OUTPUT_DIR_DIALOG_TITLE);
        if (null != dd.open()) {
          String path = dd.getFilterPath();
          sourceDirInputText.setText(path);
        }
      }
    });
    
    Label metaModelVersionLabel = new Label(shell, SWT.NONE);
    metaModelVersionLabel.setText(META_MODEL_VERSION_TITLE);
    metaModelVersionLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 1));
   
    final Combo metaModelVersionCombo = new Combo(shell, SWT.READ_ONLY);
    data = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 3, 1);
    data.widthHint = 470; 
    metaModelVersionCombo.setLayoutData(data);
    
    // Auto-detect is the first entry and maps to itself, so selecting it is recognised in the
    // listener below.
    metaModelVersionCombo.add(AUTO_DETECT);
    metaModelVersionCombo.setData(AUTO_DETECT, AUTO_DETECT);    
    metaModelVersionCombo.setText(AUTO_DETECT);
    
    // Each entry shows the parser's description but stores the version key under that description,
    // so the listener maps the shown text back to the key.
    for (String metaModelVersion: SystemDescriptionParser.getSupportedMetaModelVersions()) {
      String descr = SystemDescriptionParser.getMetaModelVersionDescription(metaModelVersion);
      metaModelVersionCombo.add(descr);
      metaModelVersionCombo.setData(descr, metaModelVersion);
    }
    
    metaModelVersionCombo.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // The field is written only on a selection event, so if the user never touches the combo
        // it keeps its initial null, meaning auto-detect.
        if (AUTO_DETECT.equals(metaModelVersionCombo.getData(metaModelVersionCombo.getText()))) {
          m_metaModelVersion = null;
        } else {
          m_metaModelVersion = (String)metaModelVersionCombo.getData(metaModelVersionCombo.getText());
        }
      }
    });
    
    final Button templateMerge = new Button(shell, SWT.CHECK);
    templateMerge.setText(COMPONENT_TEMPLATE_MERGE_TITEL);
    data = new GridData(SWT.LEFT, SWT.BEGINNING, false, false, 3, 1);
    data.widthHint=230;
    templateMerge.setLayoutData(data);
    // Starts from the flag passed to open and tracks every toggle, so the getter returns the last
    // state whether OK or Cancel was pressed.
    templateMerge.setSelection(m_isComponentTemplateMerge);
    templateMerge.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        m_isComponentTemplateMerge = templateMerge.getSelection();
      }
    });
    
    Button okButton = new Button(shell, SWT.PUSH);
    okButton.setText("OK");
    // OK spans three columns aligned right and Cancel takes the last one, completing the bottom
    // row.
    data = new GridData(SWT.RIGHT, SWT.BEGINNING, false, false,3, 1);
    data.widthHint = 75;
    okButton.setLayoutData(data);
    okButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        // Text is read only here, on OK; edits are not captured if the dialog is cancelled.
        m_pathHeader = headerDirInputText.getText();
        m_pathSource = sourceDirInputText.getText();
        shell.close();
      }
    });
    
    Button cancelButton = new Button(shell, SWT.PUSH);
    cancelButton.setText("Cancel");
    data = new GridData(SWT.LEFT, SWT.BEGINNING, false, false, 1, 1);
    data.widthHint = 75;
    cancelButton.setLayoutData(data);
    cancelButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        m_pathHeader = null;
        shell.close();
      }
    });

    // Makes Enter trigger OK.
    shell.setDefaultButton(okButton);
    shell.pack();
  }
  
  /**
   * @return path for header files
   */  
  public String getHeaderPath() {
    // Null after Cancel or a closed window, otherwise the header text as typed, possibly empty.
    return m_pathHeader;
  }

  /**
   * @return path for source files
   */
  public String getSourcePath() {
    return m_pathSource;
  }
  
  /**
   * @return true, whether contract phase template shall be merged
   */
  public boolean isComponentTemplateMerge() {
    return m_isComponentTemplateMerge;
  }
  
  /**
   * @return selected meta model version (null for auto-detect)
   */
  public String getMetaModelVersion() {
    // Holds the version key stored in the combo data, not the description shown.
    return m_metaModelVersion;
  }
}
