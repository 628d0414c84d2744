/*
 * Toggles the transect profile mode in the image view. Turning it on clears the histogram, scatter
 * plot and spectral flags and puts the canvas into LINE drag mode. Turning it off clears only this
 * flag and removes the drag mode.
 */
package edu.gallalin.itsc.ivics;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.PlatformUI;

public class TransectProfileCommandHandler implements IHandler {

	public TransectProfileCommandHandler() {
	}

	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	public void dispose() {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		ImageViewRGB vi = (ImageViewRGB) PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage()
				.findView(ImageViewRGB.ID);

		// Turn on/off selection Transect Profile mode.
		if (vi.transectProfileMode) {
			// Only this flag is cleared; the other mode flags are not changed on this path.
			vi.transectProfileMode = false;
			vi.canvas.setDragMode(null);
		} else {
			vi.transectProfileMode = true;
			vi.histogramMode = false;
			vi.scatterPlotMode = false;
			vi.spectralProfileMode = false;

			// LINE drag mode lets a line be drawn instead of the box used by the histogram and
			// scatter plot modes.
			vi.canvas.setDragMode(IvicsCanvas.DRAG_MODE.LINE);
		}

		return null;
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean isHandled() {
		return true;
	}

	public void removeHandlerListener(IHandlerListener handlerListener) {
	}

}
