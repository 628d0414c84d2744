/*
 * Marks one clicked image pixel with a small cross, offset by the image origin so it moves with
 * scrolling.
 */
package edu.gallalin.itsc.ivics;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

/**
 * A clicked pixel, drawn as a small cross.
 */
public class ImagePoint extends ImagePart {

	private Point mPoint;

	public ImagePoint(Point point) {
		mPoint = point;
	}

	@Override
	public void doPaint(GC gc, Point imageOrigin) {
		int x = mPoint.x + imageOrigin.x;
		int y = mPoint.y + imageOrigin.y;
		gc.setForeground(ImageConstants.ACTIVE_IMAGE_PART_COLOR);
		// Each arm reaches 3 pixels either side: a point at (10, 5) with origin (-4, 0) draws from
		// (3, 5) to (9, 5) and from (6, 2) to (6, 8).
		gc.drawLine(x - 3, y, x + 3, y);
		gc.drawLine(x, y - 3, x, y + 3);
	}
}
