/*
 * Opens an AlgorithmDialog for the menu command that fired, passing the command's name and its
 * category's name so the dialog knows which entry was chosen.
 */
package edu.gallalin.itsc.ivics.handlers;

import edu.gallalin.itsc.ivics.AlgorithmDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class MenuHandler extends AbstractHandler implements IHandler {

	/**
	 * Constructor
	 */
	public MenuHandler() {
		super();
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// Open the algorithm dialog for the selected menu item and its category.
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		String command = null, category = null;
		// If the command or its category is undefined, the exception is only printed, and
		// whichever name was not read stays null for the dialog.
		try {
			command  = event.getCommand().getName();
			category = event.getCommand().getCategory().getName();
			 
		} catch (NotDefinedException e1) {
			e1.printStackTrace();
		}
		
		AlgorithmDialog adamDialog = new AlgorithmDialog(window);
		System.out.println("menuhandler command " + command);
		adamDialog.open(command, category);
		
		return null;
	}
}
