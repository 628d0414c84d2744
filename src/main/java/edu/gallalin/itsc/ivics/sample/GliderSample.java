package edu.gallalin.itsc.ivics.sample;

import edu.gallalin.itsc.ivics.ImageConstants;
import edu.gallalin.itsc.ivics.ImagePart;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

/**
 * This class is responsible for storing the glider samples that are used in the glider mode
 */
public class GliderSample extends ImagePart {
	// label of the glider sample
	private String mLabel;
	// class label index of sample
	private int mClassIndex;
	// the width of this glider sample
	protected int mWidth;

	/**
	 * These accessors work on fields declared further down and apply no range checks.
	 */
	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int mWidth) {
		this.mWidth = mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	public int getStartPixel() {
		return mStartPixel;
	}

	public void setStartPixel(int mStartPixel) {
		this.mStartPixel = mStartPixel;
	}

	public int getStartLine() {
		return mStartLine;
	}

	public void setStartLine(int mStartLine) {
		this.mStartLine = mStartLine;
	}

	// the height of this image part
	protected int mHeight;
	// the start pixel for this image part
	protected int mStartPixel;
	// the start line for this image part
	protected int mStartLine;
	// color used to display this image part on the canvas
	private Color displayColor = null;

	/**
	 * Leaves the label and displayColor null. displayColor stays null until activatePart assigns
	 * one.
	 */
	public GliderSample() {
	}

	public GliderSample(int startLine, int startPixel, int height, int width, String label, int classIndex) {
		this.mStartLine = startLine;
		this.mStartPixel = startPixel;
		this.mHeight = height;
		this.mWidth = width;
		this.mLabel = label;
		this.mClassIndex = classIndex;
		this.displayColor = ImageConstants.DEFAULT_IMAGE_PART_COLOR;
	}

	/**
	 * Get the label of the sample
	 */
	public String getLabel() {
		return this.mLabel;
	}

	/**
	 * Set the label of this glider sample
	 */
	public void setLabel(String label) {
		// Stores a distinct copy. A null label throws NullPointerException here, while the
		// constructor stores whatever it is given.
		this.mLabel = new String(label);
	}

	/**
	 * Set the class index of this glider sample
	 */
	public void setClassIndex(int ind) {
		this.mClassIndex = ind;
	}

	/**
	 * Get the class index (label map index) of this glider sample
	 */
	public int getClassIndex() {
		return this.mClassIndex;
	}

	/**
	 * Get the label that is used for the sample legend display
	 */
	public String getDisplayLabel() {
		String retVal = "";
		// Pixel comes before line. For example, label "water", pixel 10, line 20, width 5, height
		// 4 gives "water (10:20 - 5x4)".
		retVal = mLabel + " (" + mStartPixel + ":" + mStartLine + " - " + mWidth + "x" + mHeight + ")";
		return retVal;
	}

	/**
	 * Paint the glider sample onto the canvas
	 */
	@Override
	public void doPaint(GC gc, org.eclipse.swt.graphics.Point imageOrigin) {
		gc.setForeground(displayColor);
		gc.setLineStyle(SWT.LINE_SOLID);
		// Adds the image origin to turn image coordinates into canvas coordinates. SWT draws the
		// edges at x and x + width, so the outline covers width + 1 pixels.
		gc.drawRectangle(this.mStartPixel + imageOrigin.x, this.mStartLine + imageOrigin.y, mWidth, mHeight);
	}

	/**
	 * Activate the part and perform any screen updates that are necessary
	 */
	@Override
	public void activatePart(boolean activate) {
		// Colors are compared by reference, so a repaint happens only when the color actually
		// changes.
		if (activate && ImageConstants.ACTIVE_IMAGE_PART_COLOR != displayColor) {
			// set the image part color to active
			displayColor = ImageConstants.ACTIVE_IMAGE_PART_COLOR;
			// Paints at once with a new GC on the canvas instead of waiting for a full canvas
			// repaint. The GC is released after painting.
			GC gc = new GC(canvas);
			doPaint(gc, canvas.getImageOrigin());
			gc.dispose();
		}
		// reset the image part color
		if (!activate && ImageConstants.DEFAULT_IMAGE_PART_COLOR != displayColor) {
			// reset the default display color
			displayColor = ImageConstants.DEFAULT_IMAGE_PART_COLOR;
			GC gc = new GC(canvas);
			doPaint(gc, canvas.getImageOrigin());
			gc.dispose();
		}
	}

	/**
	 * Remove this part from the canvas
	 */
	@Override
	public void removePart() {
		canvas.removeImagePart(this);
	}

	@Override
	public boolean equals(Object obj) {
		// same reference
		if (this == obj)
			return true;
		// null object
		if (obj == null)
			return false;
		// different class type
		if (getClass() != obj.getClass())
			return false;
		// compare the basic bounding boxes
		GliderSample other = (GliderSample) obj;
		// Only the bounding box counts. Two samples with the same box but different labels or
		// class indexes are equal.
		if (other.getStartPixel() == this.mStartPixel && other.getStartLine() == this.mStartLine && other.getWidth() == this.mWidth && other.getHeight() == this.mHeight)
			return true;
		return false;
	}

	@Override
	public int hashCode() {
		// Uses the same four fields as equals, so equal samples share a hash. The sum collides
		// often: pixel 1, line 2, 3x4 and pixel 4, line 3, 2x1 both give 10.
		return this.mStartPixel + this.mStartLine + this.mWidth + this.mHeight;
	}
}
