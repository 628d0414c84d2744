/*
 * Tests that MenuHandler shows a dialog naming the command and the category of the event it is
 * given. The command is defined in a fresh CommandManager. It is passed with an evaluation context
 * that holds a proxied workbench window. The dialog spins its own event loop inside execute. So a
 * runnable is queued beforehand to record the dialog's title and labels, then close it, letting
 * execute return.
 */
package edu.gallalin.itsc.ivics;

import static org.junit.Assert.assertEquals;

import edu.gallalin.itsc.ivics.handlers.MenuHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISources;
import org.junit.After;
import org.junit.Test;

public class MenuHandlerTest {

	private final Display display = Display.getDefault();

	@After
	public void close() {
		ViewTestSupport.closeAll();
	}

	@Test
	public void algorithmItemOpensTheDialogForItsCommandAndCategory() throws Exception {
		CommandManager commands = new CommandManager();
		commands.getCategory("classification").define("Classification", null);
		Command command = commands.getCommand("kMeans");
		command.define("K-Means Clustering", null, commands.getCategory("classification"));
		final Shell shell = new Shell(display);
		// The context holds only the active-window variable, set to the proxied window whose
		// getShell answers the test shell.
		EvaluationContext context = new EvaluationContext(null, new Object());
		context.addVariable(ISources.ACTIVE_WORKBENCH_WINDOW_NAME, ViewTestSupport.site(null, shell).getWorkbenchWindow());

		final List<String> shown = new ArrayList<String>();
		// Queued work runs only once the handler's dialog dispatches events, so it finds the
		// dialog among the display's shells.
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					if (s != shell) {
						shown.add(s.getText());
						for (Label label : ViewTestSupport.find(s, Label.class)) {
							shown.add(label.getText());
						}
						s.close();
					}
				}
			}
		});
		new MenuHandler().execute(new ExecutionEvent(command, Collections.emptyMap(), null, context));

		// The title comes first, then the label texts in creation order.
		assertEquals("[K-Means Clustering, Algorithm:, K-Means Clustering, Category:, Classification]", shown.toString());
	}
}
