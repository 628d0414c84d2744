package edu.gallalin.itsc.ivics.handlers;

import edu.gallalin.itsc.ivics.ImageConstants;
import edu.gallalin.itsc.ivics.ImageViewRGB;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.PlatformUI;

/**
 * This is the handler class responsible for capturing the ScatterPlotVI command and activating the
 * command in the ImageViewRGB view.
 */
public class ScatterPlotVICommandHandler implements IHandler, IImageViewCommand {
	/**
	 * Set the mode of the image view to scatterplot for visible region
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// access the image view
		ImageViewRGB imageViewRGB = (ImageViewRGB) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ImageViewRGB.ID);
		// Register the command with the view before plotting. No selection follows, so the info
		// text is empty and the mode is NONE.
		imageViewRGB.processCommand(this);
		// Plots only the visible part of the image, immediately.
		imageViewRGB.displayScatterPlotForVisibleImage();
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
		return "";
	}

	@Override
	public ImageConstants.IMAGE_VIEW_MODE getImageViewMode() {
		// NONE because the region is the current view, not a dragged box.
		return ImageConstants.IMAGE_VIEW_MODE.NONE;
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
