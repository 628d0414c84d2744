/*
 * Generic handler that opens an AlgorithmDialog for whichever command fired it. It reads the
 * command's name and the name of its category from the event, then passes both to the dialog's
 * open method. One handler class can therefore serve many menu entries.
 */
package edu.gallalin.itsc.ivics;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class MenuHandler extends AbstractHandler implements IHandler {

	public MenuHandler() {
	}

	@Override
	public Object execute(ExecutionEvent m_event) throws ExecutionException {
		String commandName = null;
		String categoryName = null;
		// The checked lookup throws ExecutionException when there is no active window, before any
		// dialog is built.
		IWorkbenchWindow window = HandlerUtil
				.getActiveWorkbenchWindowChecked(m_event);
		// If a name is not defined, the exception is only printed. The dialog still opens, and any
		// name not yet read stays null.
		try {
			// Finds the Command's Name
			commandName = m_event.getCommand().getName();
			// Finds the Command's Category name
			categoryName = m_event.getCommand().getCategory().getName();
		} catch (NotDefinedException e) {
			e.printStackTrace();
		}

		AlgorithmDialog adamDialog = new AlgorithmDialog(window);
		System.out.println("menuhandler command " + commandName);
		adamDialog.open(commandName, categoryName);
		return null;
	}

}
