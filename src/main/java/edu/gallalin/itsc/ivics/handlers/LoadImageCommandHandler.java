package edu.gallalin.itsc.ivics.handlers;

import edu.gallalin.itsc.ivics.ImageViewRGB;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Asks for a Glider (.gld) or GSF (.gsf) image and shows it in a new image view.
 */
public class LoadImageCommandHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		FileDialog fd = new FileDialog(HandlerUtil.getActiveShellChecked(event), SWT.OPEN);
		fd.setFilterExtensions(new String[] { "*.gld;*.gsf", "*.gld", "*.gsf" });
		fd.setFilterNames(new String[] { "Glider and GSF images", "Glider images", "GSF images" });
		String filename = fd.open();
		if (filename == null) {
			return null;
		}

		IWorkbenchPage page = HandlerUtil.getActiveWorkbenchWindowChecked(event).getActivePage();
		try {
			// The views that follow the image view rebuild when a new image view is activated, so
			// the old view is closed and the new one is activated once it holds the image.
			IViewPart oldView = page.findView(ImageViewRGB.ID);
			if (oldView != null) {
				page.hideView(oldView);
			}
			ImageViewRGB imageViewRGB = (ImageViewRGB) page.showView(ImageViewRGB.ID, null, IWorkbenchPage.VIEW_VISIBLE);
			imageViewRGB.setImage(filename);
			page.activate(imageViewRGB);
		} catch (PartInitException e) {
			throw new ExecutionException("Cannot open the image view", e);
		}
		return null;
	}
}
