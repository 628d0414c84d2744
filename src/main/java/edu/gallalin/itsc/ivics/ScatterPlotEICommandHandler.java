/*
 * Shows a scatter plot for the whole source image. It finds the ImageViewRGB view, clears every
 * selection mode and the drag mode, and passes the source image's full bounds to
 * displayScatterPlot.
 */
package edu.gallalin.itsc.ivics;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.PlatformUI;

public class ScatterPlotEICommandHandler implements IHandler {

	public ScatterPlotEICommandHandler() {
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
			// All four flags and the drag mode are reset together so only the plot request
			// remains. The reset is skipped if no mode was on.
			vi.histogramMode = false;
			vi.scatterPlotMode = false;
			vi.transectProfileMode = false;
			vi.spectralProfileMode = false;
			vi.canvas.setDragMode(null);
		}

		// The full source image bounds are used, unlike the VI variant, which passes the viewable
		// bounds.
		vi.displayScatterPlot(vi.canvas.getSourceImage().getBounds());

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
