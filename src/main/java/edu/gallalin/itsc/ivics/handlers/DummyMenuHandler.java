package edu.gallalin.itsc.ivics.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

/**
 * Placeholder menu handler that is always disabled, so its item shows but cannot be chosen.
 */
public class DummyMenuHandler extends AbstractHandler implements IHandler {

	/**
	 * Constructor
	 */
	public DummyMenuHandler() {
		super();
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	/**
	 * Executes the selected menu item.
	 * @param event
	 * @return null
	 * @throws ExecutionException
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		return null;
	}
}
