/*
 * Draws a straight segment between two points given in image coordinates, both offset by the
 * canvas image origin.
 */
package edu.gallalin.itsc.ivics;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

/**
 * A line on the image from start to end.
 */
public class ImageTransect extends ImagePart {

	private Point mStart;
	private Point mEnd;

	public ImageTransect(Point start, Point end) {
		mStart = start;
		mEnd = end;
	}

	@Override
	public void doPaint(GC gc, Point imageOrigin) {
		gc.setForeground(ImageConstants.DEFAULT_IMAGE_PART_COLOR);
		// Both ends get the same offset, so the line keeps its length and slope on the image
		// however far the view is scrolled.
		gc.drawLine(mStart.x + imageOrigin.x, mStart.y + imageOrigin.y, mEnd.x + imageOrigin.x, mEnd.y + imageOrigin.y);
	}
}
