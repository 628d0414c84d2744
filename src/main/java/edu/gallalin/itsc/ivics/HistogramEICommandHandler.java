/*
 * Shows a histogram for the whole source image. It finds the ImageViewRGB view on the active page
 * and clears every interactive selection mode and the canvas drag mode. It then passes the source
 * image's full bounds to displayHistogram. It differs from HistogramVICommandHandler only in which
 * bounds it uses.
 */
package edu.gallalin.itsc.ivics;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.PlatformUI;

public class HistogramEICommandHandler implements IHandler {

	public HistogramEICommandHandler() {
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
			// All four flags and the drag mode are reset together so no selection mode stays
			// active. When no flag is set, the reset is skipped.
			vi.histogramMode = false;
			vi.scatterPlotMode = false;
			vi.transectProfileMode = false;
			vi.spectralProfileMode = false;
			vi.canvas.setDragMode(null);
		}

		// The full source image bounds are used here, not the viewable bounds that the VI variant
		// passes.
		vi.displayHistogram(vi.canvas.getSourceImage().getBounds());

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
