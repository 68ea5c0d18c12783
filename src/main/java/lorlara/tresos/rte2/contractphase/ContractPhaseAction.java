/*
 * Menu action that runs the RTE contract phase from the workbench. run asks for component
 * description files, then for header and source output directories, the meta model version and the
 * template merge flag, remembering each choice in user preferences, and calls
 * generateContractPhase inside a progress dialog. generateContractPhase parses the files into a
 * new TresosDB, verifies the loaded AUTOSAR model and only then generates the contract output. It
 * collects results in an APIOperationStatus, which it logs and returns.
 */
package lorlara.tresos.rte2.contractphase;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.log.Log;
import lorlara.tresos.lib2.util.InvalidOperationException;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.plugin.IModuleInfo;
import lorlara.tresos.sysdimporter.api.SystemDescriptionParser;
import lorlara.tresos.tresosdb.api.model.TresosDB;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.factory.TresosDBFactory;

import eb.tresos.swcutils.api.asr40.AbstractBaseTypePropertiesAccessor;
import eb.tresos.swcutils.api.asr40.TargetIndepBaseTypePropertiesAccessor;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Dialog action of contract phase menu item
 */
public class ContractPhaseAction implements IWorkbenchWindowActionDelegate {

  /**
   * Preference keys under the IModuleInfo package node; the stored values prefill the dialogs on
   * the next run.
   */
  private static final String PREF_CONTRACT_PHASE_HEADER_OUTPUT_PATH = "CONTRACT_PHASE_HEADER_OUTPUT_PATH";
  private static final String PREF_CONTRACT_PHASE_SOURCE_OUTPUT_PATH = "CONTRACT_PHASE_SOURCE_OUTPUT_PATH";
  private static final String PREF_CONTRACT_INPUT_FILE_PATH = "CONTRACT_INPUT_FILE_PATH";
  private static final String PREF_CONTRACT_PHASE_TEMPLATE_MERGE = "CONTRACT_PHASE_TEMPLATE_MERGE";
  private static final String FILE_DIALOG_TITLE = "Please select Software Component Description files";
  /**
   * FILE_FILTER and FILTER_NAMES are matched by index, so both arrays must keep the same length
   * and order.
   */
  static final String[] FILE_FILTER = new String[] {"*.arxml", "*.xml", "*.*"};
  static final String[] FILTER_NAMES = new String[] {"AUTOSAR XML (*.arxml)", "XML (*.xml)", "all (*.*)"};
  private IWorkbenchWindow m_window = null;
  
  /*
   * (non-Javadoc)
   * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
   */
  public void init(IWorkbenchWindow window) {
    m_window = window;  
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
   */
  public void dispose() {
    //nothing to do
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
   */
  public void run(IAction action) {
    
    final Preferences prefs = Preferences.userNodeForPackage(IModuleInfo.class);
    
    FileDialog fd = new FileDialog(m_window.getShell(), org.eclipse.swt.SWT.OPEN | org.eclipse.swt.SWT.MULTI);
    // An empty stored path means no earlier selection, so the dialog starts from its own default
    // directory.
    String filterPath = prefs.get(PREF_CONTRACT_INPUT_FILE_PATH, "");
    if (!"".equals(filterPath)) {
      fd.setFilterPath(filterPath);
    } else {
      fd.setFilterPath(null); //reset the filter path to null
    }
    
    fd.setFilterExtensions(FILE_FILTER);
    fd.setFilterNames(FILTER_NAMES);
    fd.setText(FILE_DIALOG_TITLE);
    
    // open returns null when the user cancels, and then nothing else happens.
    if (null != fd.open()) {
      prefs.put(PREF_CONTRACT_INPUT_FILE_PATH, fd.getFilterPath());
      final List<File> inputFiles = new ArrayList<File>();
      for (String selectedFilename : fd.getFileNames()) {
        String fileName;
        // The filter path is joined with each selected name, inserting a separator only when the
        // path does not already end in one, so "in" and "a.arxml" give "in" + separator +
        // "a.arxml", while a path ending in a separator is concatenated directly.
        if (fd.getFilterPath().charAt(fd.getFilterPath().length()-1) != File.separatorChar) {
          fileName = fd.getFilterPath() + File.separatorChar + selectedFilename;
        } else {
          fileName = fd.getFilterPath() + selectedFilename;
        }
        inputFiles.add(new File(fileName));
      }

      OutputPathDialog dd = new OutputPathDialog(m_window.getShell());
      final String headerDefaultPath = prefs.get(PREF_CONTRACT_PHASE_HEADER_OUTPUT_PATH, "");
      final String sourceDefaultPath = prefs.get(PREF_CONTRACT_PHASE_SOURCE_OUTPUT_PATH, "");
      final boolean templateMerge = prefs.getBoolean(PREF_CONTRACT_PHASE_TEMPLATE_MERGE, false);
      // A null header or source path means the output dialog was cancelled or closed.
      if ((null != dd.open(headerDefaultPath, sourceDefaultPath, templateMerge)) 
          && (dd.getHeaderPath() != null) 
          && (dd.getSourcePath() != null)) {
        final File headerOutputPath = new File(dd.getHeaderPath());
        final File sourceOutputPath = new File(dd.getSourcePath());
        // mkdirs creates missing directories; the isDirectory check below stops the run if either
        // path is still not a directory, and settings are saved only when both are.
        headerOutputPath.mkdirs();
        sourceOutputPath.mkdirs();
        if (headerOutputPath.isDirectory() && sourceOutputPath.isDirectory()) {
          prefs.put(PREF_CONTRACT_PHASE_HEADER_OUTPUT_PATH, dd.getHeaderPath());
          prefs.put(PREF_CONTRACT_PHASE_SOURCE_OUTPUT_PATH, dd.getSourcePath());
          prefs.putBoolean(PREF_CONTRACT_PHASE_TEMPLATE_MERGE, dd.isComponentTemplateMerge());
          // Copied into final locals so the anonymous runnable can read them.
          final String metaModelVersion = dd.getMetaModelVersion();
          final boolean isComponentTemplateMerge = dd.isComponentTemplateMerge();
          
          ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(m_window.getShell());
          
          try {
            // The first true runs the work outside the UI thread and the second makes it
            // cancellable.
            progressDialog.run(true, true, new IRunnableWithProgress() {
    
              public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                
                monitor.beginTask( "Rte Contract phase ...", 6 );
                
                generateContractPhase(inputFiles.toArray(new File[]{}), 
                    metaModelVersion, 
                    headerOutputPath, sourceOutputPath, isComponentTemplateMerge);
    
              }
            });
            
          } catch (InvocationTargetException e) {
            // An InvalidOperationException thrown inside the runnable arrives wrapped and is
            // logged; other causes only get a stack trace.
            if (e.getTargetException() instanceof InvalidOperationException) {
              Log.log(e.getTargetException());
            } else {
              e.printStackTrace();
            }
          } catch (InterruptedException e) {
          }
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
   */
  public void selectionChanged(IAction action, ISelection selection) {
    //nothing to do
  }
  

  public APIOperationStatus generateContractPhase(File[] inputFiles, String metaModelVersion, File headerPath, File sourcePath, final boolean isContractPhaseTemplateMerge) {
    APIOperationStatus status = APIOperationStatus.getOkStatus();
    // With no input files it returns the OK status without creating a database.
    if(inputFiles.length==0){
      return status;
    }
    final TresosDB tresosDB = TresosDB.newTresosDB(TresosDBFactory.getInstance());
    Map<String,Object> options = new LinkedHashMap<String,Object>();
    options.put("Verify",   "true"); //$NON-NLS-1$ //$NON-NLS-2$
    options.put("Validate", "true"); //$NON-NLS-1$ //$NON-NLS-2$
    // A null version, as the dialog gives for Auto-detect, leaves MetaModelVersion out of the
    // parser options.
    if (metaModelVersion != null) {
      options.put("MetaModelVersion",   metaModelVersion); //$NON-NLS-1$
    }
    SystemDescriptionParser parser = new SystemDescriptionParser(inputFiles, tresosDB, 
        options, status);
    parser.parse(new NullProgressMonitor(), status);
    // A failed parse adds a contract-phase-failed entry, logs the status and returns before the
    // model is loaded.
    if(!status.isOk()){
      status.addStatus(RteOperationStatus.CONTRACT_PHASE_FAILED());
      Log.log(status);
      return status;
    }
    IAUTOSAR autosarRoot = (IAUTOSAR)tresosDB.load(IAUTOSAR.class);
    
    // Verification results go to a separate status, which is logged; generation runs only when it
    // is OK.
    APIOperationStatus sysdVerifyStatus = APIOperationStatus.getOkStatus();
    RteContractGenerator rteContractGen = new RteContractGenerator();
    rteContractGen.verify(autosarRoot, sysdVerifyStatus);
    if(!sysdVerifyStatus.isOk()){
      Log.log(sysdVerifyStatus);
      return status;
    }
    
    // Generation writes headers and sources to the two chosen directories and adds its results to
    // status, which is logged and returned.
    AbstractBaseTypePropertiesAccessor baseTypePropertiesAccessor = new TargetIndepBaseTypePropertiesAccessor();
    rteContractGen.generateContractPhase(autosarRoot, status, isContractPhaseTemplateMerge, null, baseTypePropertiesAccessor, headerPath, sourcePath);
    
    Log.log(status);
    return status;
  }

}
