/*
 * Toggles the box-selection histogram mode in the image view. Turning it on clears the scatter,
 * transect and spectral flags so only this mode is set, then puts the canvas into BOX drag mode.
 * Turning it off clears only this flag and removes the drag mode.
 */
package edu.gallalin.itsc.ivics;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.PlatformUI;

public class HistogramROICommandHandler implements IHandler {

	public HistogramROICommandHandler() {
	}

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ImageViewRGB vi = (ImageViewRGB) PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage()
				.findView(ImageViewRGB.ID);

		// Turn on/off selection Histogram mode.
		if (vi.histogramMode) {
			// Only this flag is cleared; the other flags are left as they are.
			vi.histogramMode = false;
			vi.canvas.setDragMode(null);
		} else {
			vi.histogramMode = true;
			vi.scatterPlotMode = false;
			vi.transectProfileMode = false;
			vi.spectralProfileMode = false;

			// BOX drag mode gives the region a rectangular shape. The transect handler uses LINE
			// instead.
			vi.canvas.setDragMode(IvicsCanvas.DRAG_MODE.BOX);
		}

		return null;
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
