/*
 * Loads a glider sample file into the image shown in the RGB image view. execute goes on only when
 * that image is an ImageGlider, asks for a .gs file, and loads it into the glider's sample map for
 * its glider object. It then rebuilds the sample selection view, if open, so it shows the new
 * samples.
 */
package edu.gallalin.itsc.ivics.handlers;

import edu.gallalin.itsc.ivics.ImageGlider;
import edu.gallalin.itsc.ivics.ImageViewRGB;
import edu.gallalin.itsc.ivics.sample.SampleSelectView;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;

public class SampleLoadCommandHandler implements IHandler {

	/**
	 * Constructor
	 */
	public SampleLoadCommandHandler() {
		super();
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		ImageViewRGB imageViewRGB = (ImageViewRGB) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ImageViewRGB.ID);

		// instanceof is also false for a null image, so an empty view returns quietly too.
		if (!(imageViewRGB.getImage() instanceof ImageGlider)) {
			return null;
		}

		ImageGlider imageGlider = (ImageGlider) imageViewRGB.getImage();

		FileDialog fd = new FileDialog(Display.getDefault().getActiveShell(), SWT.OPEN);
		fd.setFilterExtensions(new String[] { "*.gs" });
		fd.setFilterNames(new String[] { "Glider Samples" });
		String filename = fd.open();
		
		// A cancelled dialog yields null, which ends the command with nothing loaded.
		if (filename == null) {
			return null;
		}
		
		try {

			imageGlider.getGliderSampleMap().loadSamplesInGlider(imageGlider.getGliderObject(), filename);
			SampleSelectView sampleSelectView = (SampleSelectView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(SampleSelectView.ID);
			// findView gives null when the sample view is not open, and then there is nothing to
			// rebuild.
			if (sampleSelectView != null) {
				sampleSelectView.rebuildPartControl();
			}

		} catch (Exception e) {
			// Load failures are shown, not rethrown, so the command still completes.
			e.printStackTrace();
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Error loading samples", e.toString());
		}

		return null;
	}

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	@Override
	public void dispose() {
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
