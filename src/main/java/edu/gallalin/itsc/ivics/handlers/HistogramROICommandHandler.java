/*
 * Starts the region histogram command by handing this handler to the RGB image view through
 * processCommand and doing nothing more. Unlike the whole-image and visible-image handlers, it
 * requests no histogram itself. Instead it reports HISTOGRAM as its mode and a drag instruction as
 * its info text, which the view receives through IImageViewCommand.
 */
package edu.gallalin.itsc.ivics.handlers;

import edu.gallalin.itsc.ivics.ImageConstants;
import edu.gallalin.itsc.ivics.ImageViewRGB;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.PlatformUI;

public class HistogramROICommandHandler implements IHandler, IImageViewCommand {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ImageViewRGB imageViewRGB = (ImageViewRGB) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ImageViewRGB.ID);
		
		// Tell ImageViewRGB what image view command is executing.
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

	@Override
	public ImageConstants.IMAGE_VIEW_MODE getImageViewMode() {
		// Among the three histogram handlers, this is the only one that reports a mode other than
		// NONE.
		return ImageConstants.IMAGE_VIEW_MODE.HISTOGRAM;
	}

	@Override
	public String getCommandInfo() {
		return "Drag a box across the screen representing the area to compute histogram";
	}
}
