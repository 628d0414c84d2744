package edu.gallalin.itsc.ivics.handlers;

import edu.gallalin.itsc.ivics.ImageConstants;
import edu.gallalin.itsc.ivics.ImageViewRGB;
import edu.gallalin.itsc.ivics.sample.SampleSelectView;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * This is the handler class responsible for capturing the Sample command: it shows the samples view
 * and sets the image view to sample mode.
 */
public class SampleCommandHandler implements IHandler, IImageViewCommand {

	/**
	 * Set the mode of the image view to sample selection
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// access the image view
		ImageViewRGB imageViewRGB = (ImageViewRGB) page.findView(ImageViewRGB.ID);
		try {
			page.showView(SampleSelectView.ID);
		} catch (PartInitException e) {
			throw new ExecutionException("Cannot open the samples view", e);
		}
		// The samples are made from the boxes the user drags next.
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
		// Instruction for the user while sample mode is active.
		return "Drag a box across the screen and add it to a sample class";
	}

	@Override
	public ImageConstants.IMAGE_VIEW_MODE getImageViewMode() {
		// SAMPLE makes the view keep each dragged box as the pending sample region.
		return ImageConstants.IMAGE_VIEW_MODE.SAMPLE;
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
