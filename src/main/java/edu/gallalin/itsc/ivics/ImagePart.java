package edu.gallalin.itsc.ivics;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

/**
 * Something drawn over the image on an IvicsCanvas (a region, a point, a transect, a sample), in
 * image coordinates.
 */
public abstract class ImagePart {

	/**
	 * The canvas the part was added to; set by IvicsCanvas.addImagePart.
	 */
	protected IvicsCanvas canvas;

	/**
	 * Draws the part; imageOrigin is where the image's top-left pixel is on the canvas.
	 */
	public abstract void doPaint(GC gc, Point imageOrigin);

	/**
	 * Marks the part as the active one or not.
	 */
	public void activatePart(boolean activate) {
	}

	public void removePart() {
		canvas.removeImagePart(this);
	}
}
