/*
 * Toggles the box-selection scatter plot mode. Turning it on clears the histogram, transect and
 * spectral flags and sets BOX drag mode. Turning it off clears only this flag and the drag mode.
 * No plot is drawn by this handler itself.
 */
package edu.gallalin.itsc.ivics;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.PlatformUI;

public class ScatterPlotROICommandHandler implements IHandler {

	public ScatterPlotROICommandHandler() {
	}

	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	public void dispose() {
	}

	public Object execute(ExecutionEvent m_event) throws ExecutionException {
		ImageViewRGB vi = (ImageViewRGB) PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage()
				.findView(ImageViewRGB.ID);

		// Turn on/off selection Scatter Plot mode.
		if (vi.scatterPlotMode) {
			// Only this flag is cleared; the other mode flags are not touched here.
			vi.scatterPlotMode = false;
			vi.canvas.setDragMode(null);
		} else {
			vi.scatterPlotMode = true;
			vi.histogramMode = false;
			vi.transectProfileMode = false;
			vi.spectralProfileMode = false;

			// BOX drag mode is the same rectangular selection that the histogram mode uses.
			vi.canvas.setDragMode(IvicsCanvas.DRAG_MODE.BOX);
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
