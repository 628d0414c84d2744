package edu.gallalin.itsc.ivics.handlers;

import edu.gallalin.itsc.ivics.ImageConstants;
import edu.gallalin.itsc.ivics.ImageViewRGB;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.PlatformUI;

/**
 * This is the handler class responsible for capturing the SpectralProfile command and activating the
 * command in the ImageViewRGB view.
 */
public class SpectralProfileCommandHandler implements IHandler, IImageViewCommand {

	/**
	 * Set the spectral profile command for the image view
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// access the image view
		ImageViewRGB imageViewRGB = (ImageViewRGB) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ImageViewRGB.ID);
		// set the view mode to spectral profile mode
		imageViewRGB.processCommand(this);
		// Nothing is profiled yet. Profiles come from the points the user selects while in
		// spectral profile mode.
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
		// Instruction for the user while spectral profile mode is active.
		return "Select points on the screen to profile";
	}

	@Override
	public ImageConstants.IMAGE_VIEW_MODE getImageViewMode() {
		// This mode makes the view take clicks as profile points.
		return ImageConstants.IMAGE_VIEW_MODE.SPECTRAL_PROFILE;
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
