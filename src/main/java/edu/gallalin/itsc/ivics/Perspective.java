package edu.gallalin.itsc.ivics;

import edu.gallalin.itsc.ivics.bandmath.BandMathView;
import edu.gallalin.itsc.ivics.sample.SampleSelectView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The IVICS perspective: the image view in the middle, the tool views around it.
 */
public class Perspective implements IPerspectiveFactory {

	public static final String ID = "edu.gallalin.itsc.ivics.perspective";

	@Override
	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		layout.setEditorAreaVisible(false);

		// The image view opens when an image is loaded.
		layout.addPlaceholder(ImageViewRGB.ID, IPageLayout.LEFT, 0.68f, editorArea);

		IFolderLayout tools = layout.createFolder("tools", IPageLayout.RIGHT, 0.68f, editorArea);
		tools.addView(LayerEditorView.ID);
		tools.addView(ColorMapView.ID);
		tools.addView(BandMathView.ID);
		tools.addPlaceholder(SampleSelectView.ID);

		layout.addView(SchedulerView.ID, IPageLayout.BOTTOM, 0.75f, "tools");
	}
}
