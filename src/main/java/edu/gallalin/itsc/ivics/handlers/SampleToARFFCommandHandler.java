package edu.gallalin.itsc.ivics.handlers;

import edu.gallalin.itsc.ivics.ImageGlider;
import edu.gallalin.itsc.ivics.ImageViewRGB;
import edu.gallalin.itsc.ivics.sample.GliderSampleMap;
import edu.gallalin.itsc.ivics.sample.SampleToARFFDialog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.PlatformUI;

/**
 * This is the handler class responsible for capturing the SampleToARFF command and opening the
 * sample to ARFF dialog for the image shown in the ImageViewRGB view.
 */
public class SampleToARFFCommandHandler implements IHandler {

	/**
	 * Process the sample to ARFF command
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// access the image view
		ImageViewRGB imageViewRGB = (ImageViewRGB) PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage()
				.findView(ImageViewRGB.ID);
		// instanceof is false for null, so a view with no image also returns here without opening
		// the dialog.
		if (!(imageViewRGB.getImage() instanceof ImageGlider)){
			// cannot get glider sample map from anything other than image glider
			return null;
		}
		// The check above guarantees this cast succeeds.
		ImageGlider imageGlider = (ImageGlider)imageViewRGB.getImage();
		GliderSampleMap sampleMap = imageGlider.getGliderSampleMap();
		// open the dialog for the current sample map
		SampleToARFFDialog dlg = new SampleToARFFDialog(imageViewRGB.getSite().getShell());
		// The dialog works on the sample map of the image shown when the command runs.
		dlg.open(sampleMap);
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
		// Always enabled, so the command is offered even for non-glider images; execute then does
		// nothing.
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
