package edu.gallalin.itsc.ivics.handlers;

import edu.gallalin.itsc.ivics.ImageConstants;
import edu.gallalin.itsc.ivics.ImageViewRGB;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.PlatformUI;

/**
 * This is the handler class responsible for capturing the TransectProfile command and activating the
 * command in the ImageViewRGB view.
 */
public class TransectProfileCommandHandler implements IHandler, IImageViewCommand {
	/**
	 * Set the mode of the image view to select a transect
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// access the image view
		ImageViewRGB imageViewRGB = (ImageViewRGB) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ImageViewRGB.ID);
		// Only switches the view into transect mode. The profile is made from the line the user
		// drags next.
		imageViewRGB.processCommand(this);
		return null;
	}

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	@Override
	public void dispose() {
	}
	
	@Override
	public String getCommandInfo() {
		// Instruction for the user while transect mode is active.
		return "Drag a line across the screen representing the transect to profile";
	}

	@Override
	public ImageConstants.IMAGE_VIEW_MODE getImageViewMode() {
		// TRANSECT_PROFILE makes the view take the next dragged line as the transect.
		return ImageConstants.IMAGE_VIEW_MODE.TRANSECT_PROFILE;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isHandled() {
		return true;
	}

	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) {
	}

}
