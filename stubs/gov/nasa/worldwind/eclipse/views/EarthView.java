package gov.nasa.worldwind.eclipse.views;

import gov.nasa.worldwindx.applications.glider.GliderImage;

import java.util.HashSet;
import java.util.Set;

/**
 * STAND-IN for the World Wind globe view of the World Wind Eclipse plug-in (perspective
 * gov.nasa.worldwind.eclipse.perspective), a renderer that is not served and is not rebuilt here.
 * It holds only the members ImageViewRGB calls; no such view is ever opened in this program.
 */
public class EarthView {

	private Set<GliderImage> images = new HashSet<GliderImage>();

	public boolean containsImage(GliderImage image) {
		return images.contains(image);
	}

	public void removeImage(GliderImage image) {
		images.remove(image);
	}
}
