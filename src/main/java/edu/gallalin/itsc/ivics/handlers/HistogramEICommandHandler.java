/*
 * Handles the command that shows a histogram of the whole image. execute finds the RGB image view
 * on the active page and hands this handler to it through processCommand, reporting mode NONE and
 * empty info through IImageViewCommand. It then asks the view for the entire-image histogram. The
 * handler is always enabled and handled and keeps no listeners.
 */
package edu.gallalin.itsc.ivics.handlers;

import edu.gallalin.itsc.ivics.ImageConstants;
import edu.gallalin.itsc.ivics.ImageViewRGB;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.PlatformUI;

public class HistogramEICommandHandler implements IHandler, IImageViewCommand {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The view must already be open on the active page, because the result is used directly.
		ImageViewRGB imageViewRGB = (ImageViewRGB) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ImageViewRGB.ID);
		
		// Tell ImageViewRGB what image view command is executing.
		imageViewRGB.processCommand(this);

		// Generate a histogram for the entire image.
		imageViewRGB.displayHistogramForEntireImage();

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
		return ImageConstants.IMAGE_VIEW_MODE.NONE;
	}
	
	@Override
	public String getCommandInfo() {
		return "";
	}
}
