/*
 * Shows a histogram for the viewable part of the image. It finds the ImageViewRGB view on the
 * active page and clears every selection mode and the canvas drag mode. It then passes the
 * canvas's viewable image bounds to displayHistogram. It mirrors HistogramEICommandHandler apart
 * from the bounds.
 */
package edu.gallalin.itsc.ivics;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.PlatformUI;

public class HistogramVICommandHandler implements IHandler {

	public HistogramVICommandHandler() {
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

		// Turn off any other modes
		if (vi.histogramMode || vi.scatterPlotMode || vi.transectProfileMode
				|| vi.spectralProfileMode) {
			// Resetting all four flags and the drag mode keeps any earlier selection mode from
			// staying active. The block is skipped when none is set.
			vi.histogramMode = false;
			vi.scatterPlotMode = false;
			vi.transectProfileMode = false;
			vi.spectralProfileMode = false;
			vi.canvas.setDragMode(null);
		}

		// The viewable image bounds are used here, not the full source image bounds that the EI
		// variant passes.
		vi.displayHistogram(vi.canvas.getViewableImageBounds());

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
