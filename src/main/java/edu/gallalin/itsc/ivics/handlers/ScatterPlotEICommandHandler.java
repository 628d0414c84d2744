package edu.gallalin.itsc.ivics.handlers;

import edu.gallalin.itsc.ivics.ImageConstants;
import edu.gallalin.itsc.ivics.ImageViewRGB;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.PlatformUI;

/**
 * This is the handler class responsible for capturing the ScatterPlotEI command and activating the
 * command in the ImageViewRGB view.
 */
public class ScatterPlotEICommandHandler implements IHandler, IImageViewCommand {

	/**
	 * Set the mode of the image view to scatter plot for entire image
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// access the image view
		ImageViewRGB imageViewRGB = (ImageViewRGB) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ImageViewRGB.ID);
		// The command is passed to the view first, then the whole image is plotted at once. No
		// region has to be picked.
		imageViewRGB.processCommand(this);
		// scatter plot the entire image
		imageViewRGB.displayScatterPlotForEntireImage();		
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
		// Empty because this command acts at once and gives the user nothing to do.
		return "";
	}

	@Override
	public ImageConstants.IMAGE_VIEW_MODE getImageViewMode() {
		// NONE rather than SCATTER_PLOT: the entire image is plotted, so the view does not wait
		// for a dragged box.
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
