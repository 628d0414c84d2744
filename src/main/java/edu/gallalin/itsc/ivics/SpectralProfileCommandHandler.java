/*
 * Toggles the spectral profile mode in the image view. Turning it on clears the histogram,
 * transect and scatter plot flags so only this mode is set. Both branches leave the canvas with no
 * drag mode, which sets this mode apart from the box and line modes.
 */
package edu.gallalin.itsc.ivics;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.PlatformUI;

public class SpectralProfileCommandHandler implements IHandler {

	public SpectralProfileCommandHandler() {
	}

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public Object execute(ExecutionEvent m_event) throws ExecutionException {
		ImageViewRGB vi = (ImageViewRGB) PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage()
				.findView(ImageViewRGB.ID);

		// Turn on/off selection Spectral Profile mode.
		if (vi.spectralProfileMode) {
			// Only this flag is cleared; the other mode flags are left as they are.
			vi.spectralProfileMode = false;
			vi.canvas.setDragMode(null);
		} else {
			vi.spectralProfileMode = true;
			vi.histogramMode = false;
			vi.transectProfileMode = false;
			vi.scatterPlotMode = false;

			// This mode sets no drag mode, unlike the BOX drag mode of the histogram and scatter
			// plot modes or the LINE drag mode of the transect mode. This also clears any drag
			// mode a previous mode left behind.
			vi.canvas.setDragMode(null);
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
