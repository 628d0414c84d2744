package edu.gallalin.itsc.ivics;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The IVICS perspective: the image view in the middle, the tool views around it.
 */
public class Perspective implements IPerspectiveFactory {

	public static final String ID = "edu.gallalin.itsc.ivics.perspective";

	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
	}
}
