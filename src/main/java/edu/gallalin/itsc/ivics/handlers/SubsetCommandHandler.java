package edu.gallalin.itsc.ivics.handlers;

import edu.gallalin.itsc.ivics.ImageConstants;
import edu.gallalin.itsc.ivics.ImageViewRGB;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.PlatformUI;

/**
 * This is the handler class responsible for capturing the Subset command and activating the
 * command in the ImageViewRGB view.
 */
public class SubsetCommandHandler implements IHandler, IImageViewCommand {
	/**
	 * Set the mode of the image view to Subset
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// access the image view
		ImageViewRGB imageViewRGB = (ImageViewRGB) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ImageViewRGB.ID);
		// Only switches the view into subset mode. The subset itself is made from the box the user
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
		// Instruction for the user while subset mode is active.
		return "Drag a box across the screen representing the area to subset";
	}

	@Override
	public ImageConstants.IMAGE_VIEW_MODE getImageViewMode() {
		// SUBSET makes the view take the next dragged box as the subset area.
		return ImageConstants.IMAGE_VIEW_MODE.SUBSET;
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
