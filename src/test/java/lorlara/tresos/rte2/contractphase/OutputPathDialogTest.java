/*
 * Drives the output path dialog from inside its own blocking open(): a task queued with asyncExec
 * finds the dialog shell, fills the widgets and fires Selection events, and then the test reads
 * back the dialog's results. Widgets are picked by their position among same-kind children in
 * creation order, and buttons by their label. OK must return the header and source paths joined
 * with ';', along with the chosen meta model version and the merge flag. Cancel must leave the
 * header path and the version null and the source path empty.
 */
package lorlara.tresos.rte2.contractphase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The output path dialog, driven through its widgets while its open() blocks: OK returns what was
 * typed and chosen, Cancel gives no header path. Needs a display (run under xvfb-run).
 */
public class OutputPathDialogTest {

  private Display m_display;
  private Shell m_parent;

  @Before
  public void setUp() {
    // A fresh Display per test, and disposing it in tearDown also disposes the parent shell and
    // any dialog shell.
    m_display = new Display();
    m_parent = new Shell(m_display);
  }

  @After
  public void tearDown() {
    m_display.dispose();
  }

  @Test
  public void okReturnsTypedPathsVersionAndMerge() {
    OutputPathDialog dialog = new OutputPathDialog(m_parent);
    // The queued task runs only once an event loop dispatches, so it runs inside open() after the
    // dialog shell exists.
    m_display.asyncExec(() -> {
      // The dialog's shell is taken as the parent's first child shell.
      Shell shell = m_parent.getShells()[0];
      // The first Text is the header path and the second is the source path.
      type(shell, 0, "/tmp/contract/include");
      type(shell, 1, "/tmp/contract/src");
      Combo version = find(shell, Combo.class, 0);
      // Selecting in code sends no Selection event, so the listener is fired by hand, and index 1
      // must give 4.0.3.
      version.select(1);
      version.notifyListeners(SWT.Selection, new Event());
      Button merge = button(shell, "Merge component template source code files");
      // As with the combo, setSelection alone does not notify the dialog.
      merge.setSelection(true);
      merge.notifyListeners(SWT.Selection, new Event());
      button(shell, "OK").notifyListeners(SWT.Selection, new Event());
    });
    assertEquals("/tmp/contract/include;/tmp/contract/src", dialog.open("", "", false));
    assertEquals("/tmp/contract/include", dialog.getHeaderPath());
    assertEquals("/tmp/contract/src", dialog.getSourcePath());
    assertEquals("4.0.3", dialog.getMetaModelVersion());
    assertTrue(dialog.isComponentTemplateMerge());
  }

  @Test
  public void cancelGivesNoPath() {
    OutputPathDialog dialog = new OutputPathDialog(m_parent);
    m_display.asyncExec(() -> {
      Shell shell = m_parent.getShells()[0];
      type(shell, 0, "/tmp/contract/include");
      type(shell, 1, "/tmp/contract/src");
      button(shell, "Cancel").notifyListeners(SWT.Selection, new Event());
    });
    dialog.open("/old/include", "/old/src", false);
    assertNull(dialog.getHeaderPath());
    assertEquals("", dialog.getSourcePath());
    assertNull(dialog.getMetaModelVersion());
  }

  private static void type(Shell shell, int index, String text) {
    find(shell, Text.class, index).setText(text);
  }

  private static Button button(Shell shell, String text) {
    // The loop has no bound of its own, because find throws an AssertionError once the Buttons run
    // out.
    for (int i = 0;; i++) {
      Button button = find(shell, Button.class, i);
      if (text.equals(button.getText())) {
        return button;
      }
    }
  }

  /** The index-th child of the given kind, in creation order. */
  private static <T extends Control> T find(Shell shell, Class<T> kind, int index) {
    int found = 0;
    for (Control child : shell.getChildren()) {
      // The count grows only for children of the wanted kind, and the post-increment compares the
      // value before the step; index 1 returns the second Text.
      if (kind.isInstance(child) && found++ == index) {
        return kind.cast(child);
      }
    }
    throw new AssertionError("no " + kind.getSimpleName() + " #" + index);
  }
}
