/*
 * Asks for a glider sample file and then an ARFF destination for the image in the RGB image view,
 * then refreshes the workspace. isEnabled always returns false, so the workbench treats the
 * command as disabled. When execute does run, it returns null without further steps if the view's
 * image is not an ImageGlider or if either file dialog is cancelled. All remaining handler methods
 * are empty or constant.
 */
package edu.gallalin.itsc.ivics.handlers;

import edu.gallalin.itsc.ivics.ImageGlider;
import edu.gallalin.itsc.ivics.ImageViewRGB;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;

public class SampleSaveAsCommandHandler implements IHandler {

	/**
	 * Constructor
	 */
	public SampleSaveAsCommandHandler() {
		super();
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public boolean isHandled() {
		return true;
	}

	/**
	 * Executes the selected menu item.
	 * @param event
	 * @return null
	 * @throws ExecutionException
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		ImageViewRGB imageViewRGB = (ImageViewRGB) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ImageViewRGB.ID);

		if (!(imageViewRGB.getImage() instanceof ImageGlider)) {
			return null;
		}

		ImageGlider imageGlider = (ImageGlider) imageViewRGB.getImage();
		imageGlider.getGliderSampleMap();

		// The sample file is chosen with an OPEN dialog, while the ARFF name comes from a SAVE
		// dialog.
		FileDialog sampleDialog = new FileDialog(Display.getDefault().getActiveShell(), SWT.OPEN);
		sampleDialog.setFilterExtensions(new String[] { "*.gs" });
		sampleDialog.setFilterNames(new String[] { "Glider samples"});
		String sampleFilename = sampleDialog.open();

		if (sampleFilename == null) {
			return null;
		}

	    FileDialog arffDialog = new FileDialog(Display.getDefault().getActiveShell(), SWT.SAVE);
	    arffDialog.setFilterExtensions(new String[] { "*.arff" });
	    arffDialog.setFilterNames(new String[] { "ARFF files" });
	    String arffFilename = arffDialog.open();


	    if (arffFilename == null) {
	    	return null;
	    }

	try {
		  // Refreshes every resource under the workspace root at infinite depth so the workspace
		  // matches the file system. A CoreException is only printed, and the command still
		  // returns null.
		  ResourcesPlugin.getWorkspace().getRoot().refreshLocal( IResource.DEPTH_INFINITE, null );
	} catch (CoreException e) {
		  e.printStackTrace();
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
	public void removeHandlerListener(IHandlerListener handlerListener) {
	}
}
