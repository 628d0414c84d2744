/*
 * Tests SchedulerView's static task registry and its table together. Tasks registered with
 * addThread, before or after the view exists, appear as rows with their name and state.
 * notifyComplete, notifyError and removeThread update those rows once pending events run. The
 * Show, Hide and Cancel buttons call the dialog of the selected task. The tasks list is static and
 * shared, so the test clears it first.
 */
package edu.gallalin.itsc.ivics;

import static edu.gallalin.itsc.ivics.ViewTestSupport.button;
import static edu.gallalin.itsc.ivics.ViewTestSupport.find;
import static edu.gallalin.itsc.ivics.ViewTestSupport.select;
import static org.junit.Assert.assertEquals;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.After;
import org.junit.Test;

public class SchedulerViewTest {

	@After
	public void close() {
		ViewTestSupport.closeAll();
	}

	@Test
	public void tasksAreListedWithTheirStateAndTheirDialogsShownHiddenCancelled() {
		// Removes tasks left in the static list by other tests, so the row counts start from zero.
		SchedulerView.tasks.clear();
		final StringBuilder calls = new StringBuilder();
		// Records each dialog call in order instead of showing anything.
		GliderTaskDialog dialog = new GliderTaskDialog() {
			public void showDialogFromEDT() {
				calls.append("show ");
			}
			public void hideDialogFromEDT() {
				calls.append("hide ");
			}
			public void disposeDialogFromEDT() {
				calls.append("dispose ");
			}
		};
		// The threads are never started; they only identify the tasks in the notify and remove
		// calls.
		Thread subset = new Thread();
		Thread bandMath = new Thread();
		// tasks added before the view opens are listed too
		SchedulerView.addThread(subset, "Subset Image", dialog);

		Shell shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		SchedulerView view = new SchedulerView();
		view.createPartControl(shell);
		SchedulerView.addThread(bandMath, "Band Math [a+b]", dialog);
		SchedulerView.notifyComplete(subset);
		SchedulerView.notifyError(bandMath);
		// The table is read only after pending events have run, so every addThread, notify and
		// removeThread call above is already reflected.
		ViewTestSupport.flush();

		Table table = find(shell, Table.class).get(0);
		assertEquals(2, table.getItemCount());
		assertEquals("Subset Image", table.getItem(0).getText(0));
		assertEquals("COMPLETE", table.getItem(0).getText(1));
		assertEquals("ERROR", table.getItem(1).getText(1));

		// Row 1 is the Band Math task; its dialog receives all three button calls, Cancel ending
		// in dispose.
		table.select(1);
		select(button(shell, "Show"));
		select(button(shell, "Hide"));
		select(button(shell, "Cancel"));
		assertEquals("show hide dispose ", calls.toString());

		SchedulerView.removeThread(subset);
		ViewTestSupport.flush();
		assertEquals(1, table.getItemCount());
		assertEquals("Band Math [a+b]", table.getItem(0).getText(0));
	}
}
