/*
 * Shows a scatter plot for the viewable part of the image. It clears every selection mode and the
 * drag mode on the ImageViewRGB view, then passes the canvas's viewable image bounds to
 * displayScatterPlot.
 */
package edu.gallalin.itsc.ivics;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.PlatformUI;

public class ScatterPlotVICommandHandler implements IHandler {

	public ScatterPlotVICommandHandler() {
	}

	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	public void dispose() {
	}

	public Object execute(ExecutionEvent m_event) throws ExecutionException {

		ImageViewRGB vi = (ImageViewRGB) PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage()
				.findView(ImageViewRGB.ID);

		// Turn off any other modes
		if (vi.histogramMode || vi.scatterPlotMode || vi.transectProfileMode
				|| vi.spectralProfileMode) {
			// Resetting all four flags and the drag mode stops an earlier selection mode from
			// staying active. The block is skipped when none is set.
			vi.histogramMode = false;
			vi.scatterPlotMode = false;
			vi.transectProfileMode = false;
			vi.spectralProfileMode = false;
			vi.canvas.setDragMode(null);
		}

		// The viewable bounds are used here, not the full source image bounds that the EI variant
		// passes.
		vi.displayScatterPlot(vi.canvas.getViewableImageBounds());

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
