/*
 * A placeholder command handler that reports itself disabled and returns null if it is executed.
 */
package edu.gallalin.itsc.ivics;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

public class DummyMenuHandler extends AbstractHandler implements IHandler {

	public DummyMenuHandler() {
	}

	/**
	 * Returning false marks the handler disabled, so the workbench does not run it through the
	 * command.
	 */
	public boolean isEnabled() {
		return false;

	}

	public Object execute(ExecutionEvent m_event) throws ExecutionException {
		return null;
	}

}
