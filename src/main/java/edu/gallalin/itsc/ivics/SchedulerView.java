/*
 * Keeps a static list of background tasks, each a thread with a name, a dialog and a state, which
 * any thread may add to, remove from or update through the synchronized static methods. Each
 * change queues a refresh on the display thread that refills the table of the open view, if there
 * is one. openView is set when the view's controls are built and cleared when the view is
 * disposed, so the list outlives the view. The Show, Hide and Cancel buttons act on the dialog of
 * the selected task.
 */
package edu.gallalin.itsc.ivics;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.part.ViewPart;

/**
 * Lists the background tasks (band math, subset) with their state, and shows, hides or cancels a
 * task's dialog. The task list is kept whether or not the view is open.
 */
public class SchedulerView extends ViewPart {

	public static final String ID = "SchedulerView.view";

	public enum TASK_STATE {RUNNING, COMPLETE, ERROR, CANCELLED};

	/**
	 * Every task starts as RUNNING; the notify methods change its state.
	 */
	static class Task {
		Thread thread;
		String name;
		GliderTaskDialog dialog;
		TASK_STATE state = TASK_STATE.RUNNING;

		Task(Thread thread, String name, GliderTaskDialog dialog) {
			this.thread = thread;
			this.name = name;
			this.dialog = dialog;
		}
	}

	static final List<Task> tasks = new ArrayList<Task>();
	private static SchedulerView openView = null;

	private Table table;

	public static synchronized void addThread(Thread thread, String name, GliderTaskDialog dialog) {
		tasks.add(new Task(thread, name, dialog));
		refresh();
	}

	public static synchronized void removeThread(Thread thread) {
		// For an unknown thread findTask gives null, which matches no entry, so the list stays
		// unchanged.
		tasks.remove(findTask(thread));
		refresh();
	}

	public static void notifyComplete(Thread thread) {
		setState(thread, TASK_STATE.COMPLETE);
	}

	public static void notifyError(Thread thread) {
		setState(thread, TASK_STATE.ERROR);
	}

	public static void notifyCancel(Thread thread) {
		setState(thread, TASK_STATE.CANCELLED);
	}

	private static synchronized void setState(Thread thread, TASK_STATE state) {
		Task task = findTask(thread);
		if (task != null) {
			task.state = state;
		}
		refresh();
	}

	/**
	 * Matches by thread identity and returns the first match, or null; removeThread and setState
	 * call it while holding the class lock.
	 */
	private static Task findTask(Thread thread) {
		for (Task task : tasks) {
			if (task.thread == thread) {
				return task;
			}
		}
		return null;
	}

	private static void refresh() {
		// Task threads never touch the widgets: the refill runs later on the display thread, and
		// only when a view is open and its table is not disposed.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (openView != null && !openView.table.isDisposed()) {
					openView.fillTable();
				}
			}
		});
	}

	private synchronized void fillTable() {
		table.removeAll();
		for (Task task : tasks) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[] { task.name, task.state.toString() });
			item.setData(task);
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		// Three equal columns: the table spans all three, and each button takes one.
		parent.setLayout(new GridLayout(3, true));
		table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		TableColumn nameColumn = new TableColumn(table, SWT.NONE);
		nameColumn.setText("Task");
		nameColumn.setWidth(220);
		TableColumn stateColumn = new TableColumn(table, SWT.NONE);
		stateColumn.setText("State");
		stateColumn.setWidth(100);
		createButton(parent, "Show", 0);
		createButton(parent, "Hide", 1);
		createButton(parent, "Cancel", 2);
		// Registered before the first fill, so later refreshes reach this view.
		openView = this;
		fillTable();
	}

	/**
	 * Action 0 shows the task's dialog, 1 hides it, and any other value disposes it, which is how
	 * Cancel acts.
	 */
	private void createButton(Composite parent, String text, final int action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// With nothing selected a button does nothing; SINGLE allows at most one selected
				// row.
				if (table.getSelectionCount() == 0) {
					return;
				}
				Task task = (Task) table.getSelection()[0].getData();
				if (action == 0) {
					task.dialog.showDialogFromEDT();
				} else if (action == 1) {
					task.dialog.hideDialogFromEDT();
				} else {
					task.dialog.disposeDialogFromEDT();
				}
			}
		});
	}

	@Override
	public void setFocus() {
		table.setFocus();
	}

	@Override
	public void dispose() {
		openView = null;
		super.dispose();
	}
}
