package edu.gallalin.itsc.ivics;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A box on the image, drawn as its outline.
 */
public class RegionOfInterest extends ImagePart {

	private Rectangle mBounds;
	private Color mColor;

	public RegionOfInterest(Rectangle bounds) {
		this(0, null, bounds, ImageConstants.DEFAULT_IMAGE_PART_COLOR);
	}

	/**
	 * The index and label name the region for its caller; only the bounds and colour are drawn.
	 */
	public RegionOfInterest(int index, String label, Rectangle bounds, Color color) {
		mBounds = bounds;
		mColor = color;
	}

	public Rectangle getBounds() {
		return mBounds;
	}

	@Override
	public void doPaint(GC gc, Point imageOrigin) {
		gc.setForeground(mColor);
		gc.setLineStyle(SWT.LINE_DASH);
		gc.drawRectangle(mBounds.x + imageOrigin.x, mBounds.y + imageOrigin.y, mBounds.width - 1, mBounds.height - 1);
	}
}
