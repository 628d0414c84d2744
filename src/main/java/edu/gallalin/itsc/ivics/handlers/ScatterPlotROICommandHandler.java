package edu.gallalin.itsc.ivics.handlers;

import edu.gallalin.itsc.ivics.ImageConstants;
import edu.gallalin.itsc.ivics.ImageViewRGB;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.PlatformUI;

/**
 * This is the handler class responsible for capturing the ScatterPlotROI command and activating the
 * command in the ImageViewRGB view.
 */
public class ScatterPlotROICommandHandler implements IHandler, IImageViewCommand {

	/**
	 * Set the mode of the image view to scatter plot for a selected region
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// access the image view
		ImageViewRGB imageViewRGB = (ImageViewRGB) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ImageViewRGB.ID);
		// Only the view mode is set here. The plot is computed later, from the box the user drags,
		// unlike the entire and visible image commands.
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
		// Instruction for the user while the view is in scatter plot mode.
		return "Drag a box across the screen representing the area to compute scatter plot";
	}

	@Override
	public ImageConstants.IMAGE_VIEW_MODE getImageViewMode() {
		// SCATTER_PLOT makes the view take the next dragged box as the plot region.
		return ImageConstants.IMAGE_VIEW_MODE.SCATTER_PLOT;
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
