/*
 * Shows one SWT image in a scrollable canvas, with image parts drawn over it and, in a drag mode,
 * a box or line that follows the left-button drag. The scroll bar selections fix the image origin,
 * the negative scroll offset, through which painting, mouse tracking and every part convert
 * between canvas and image coordinates. The mouse handlers keep drag start, drag end and mouse
 * position in image coordinates, clamped to the image, for callers to read after a drag. Resizing
 * or scrolling recomputes the scroll bars and the visible image rectangle.
 */
package edu.gallalin.itsc.ivics;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Scrolling canvas that shows an image with its image parts. It follows the mouse in image
 * coordinates and, in a drag mode, draws the box or line being dragged.
 */
public class IvicsCanvas extends Canvas {

	public enum DRAG_MODE {BOX, LINE};

	private Image sourceImage = null;
	private List<ImagePart> imageParts = new ArrayList<ImagePart>();
	private DRAG_MODE dragMode = null;

	/**
	 * True while the left button is held down.
	 */
	public boolean mouseDown = false;

	// Image coordinates of the drag and of the mouse
	private int imageDragStartX, imageDragStartY, imageDragEndX, imageDragEndY;
	private int imageMouseX, imageMouseY;

	/**
	 * Visible part of the image, kept in plain fields so that other threads can read it.
	 */
	private volatile Rectangle viewableImageBounds = new Rectangle(0, 0, 0, 0);

	public IvicsCanvas(Composite parent, int style) {
		// With NO_BACKGROUND the canvas is not cleared before painting, so paint fills the whole
		// client area itself; DOUBLE_BUFFERED keeps the frequent drag redraws from flickering.
		super(parent, style | SWT.H_SCROLL | SWT.V_SCROLL | SWT.NO_BACKGROUND | SWT.DOUBLE_BUFFERED);

		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paint(e.gc);
			}
		});
		addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event e) {
				// A new client size changes the thumb sizes, whether each bar is shown and the
				// visible part of the image.
				updateScrollBars();
			}
		});
		Listener scroll = new Listener() {
			public void handleEvent(Event e) {
				// Scrolling moves the image origin, so the visible bounds are brought up to date
				// before the repaint.
				updateViewableBounds();
				redraw();
			}
		};
		getHorizontalBar().addListener(SWT.Selection, scroll);
		getVerticalBar().addListener(SWT.Selection, scroll);

		addMouseListener(new MouseListener() {
			public void mouseDown(MouseEvent e) {
				setFocus();
				// Only the left button starts a drag; the other buttons just take the focus.
				if (e.button == 1) {
					mouseDown = true;
					trackMouse(e.x, e.y);
					// Start and end begin at the same pixel, so a click without motion gives a
					// zero-size box or line.
					imageDragStartX = imageDragEndX = imageMouseX;
					imageDragStartY = imageDragEndY = imageMouseY;
				}
			}
			public void mouseUp(MouseEvent e) {
				if (e.button == 1) {
					mouseDown = false;
					// The release position becomes the final drag end; the redraw removes the
					// dragged outline, which paint draws only while the button is down.
					trackMouse(e.x, e.y);
					imageDragEndX = imageMouseX;
					imageDragEndY = imageMouseY;
					redraw();
				}
			}
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
		addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				trackMouse(e.x, e.y);
				// The drag end follows the mouse only while the button is held, and the canvas
				// redraws only when there is a drag outline to show.
				if (mouseDown) {
					imageDragEndX = imageMouseX;
					imageDragEndY = imageMouseY;
					if (dragMode != null) {
						redraw();
					}
				}
			}
		});
	}

	/**
	 * Shows a new image, keeping the image parts.
	 */
	public void setImage(BufferedImage image) throws IOException {
		// The new image is in place before the old one is disposed, so a paint never meets a
		// disposed image.
		Image old = sourceImage;
		sourceImage = new Image(getDisplay(), toImageData(image));
		if (old != null) {
			old.dispose();
		}
		updateScrollBars();
		redraw();
	}

	/**
	 * An AWT image as SWT image data (through PNG, so the palette is direct RGB).
	 */
	static ImageData toImageData(BufferedImage image) throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return new ImageData(new ByteArrayInputStream(png.toByteArray()));
	}

	public Image getSourceImage() {
		return sourceImage;
	}

	private void paint(GC gc) {
		Rectangle client = getClientArea();
		// Anything outside the image, when it is smaller than the client area, stays dark gray.
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		gc.fillRectangle(client);
		if (sourceImage == null) {
			return;
		}
		Point origin = getImageOrigin();
		gc.drawImage(sourceImage, origin.x, origin.y);
		// Parts are drawn in the order they were added, so later ones lie on top.
		for (ImagePart part : imageParts) {
			part.doPaint(gc, origin);
		}
		if (mouseDown && dragMode != null) {
			gc.setForeground(ImageConstants.ACTIVE_IMAGE_PART_COLOR);
			gc.setLineStyle(SWT.LINE_SOLID);
			int x1 = imageDragStartX + origin.x, y1 = imageDragStartY + origin.y;
			int x2 = imageDragEndX + origin.x, y2 = imageDragEndY + origin.y;
			if (dragMode == DRAG_MODE.BOX) {
				// Min and abs let the box be dragged in any direction: start (50, 40) and end (20,
				// 10) draw a 30 by 30 box at (20, 10).
				gc.drawRectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
			} else {
				gc.drawLine(x1, y1, x2, y2);
			}
		}
	}

	/**
	 * Canvas position of the image's top-left pixel.
	 */
	public Point getImageOrigin() {
		// A horizontal selection of 120 puts image pixel 120 at canvas x 0, so the origin is
		// (-120, y).
		return new Point(-getHorizontalBar().getSelection(), -getVerticalBar().getSelection());
	}

	public Rectangle getViewableImageBounds() {
		// The caller gets a copy, so changing it cannot alter the bounds held here.
		return new Rectangle(viewableImageBounds.x, viewableImageBounds.y, viewableImageBounds.width, viewableImageBounds.height);
	}

	private void updateScrollBars() {
		Rectangle client = getClientArea();
		Rectangle image = sourceImage == null ? new Rectangle(0, 0, 0, 0) : sourceImage.getBounds();
		updateScrollBar(getHorizontalBar(), image.width, client.width);
		updateScrollBar(getVerticalBar(), image.height, client.height);
		updateViewableBounds();
		redraw();
	}

	private void updateScrollBar(ScrollBar bar, int imageSize, int clientSize) {
		// Keeps the range and thumb at least 1 even with no image; when the client is larger than
		// the image the thumb covers the whole range.
		bar.setMaximum(Math.max(imageSize, 1));
		bar.setThumb(Math.max(1, Math.min(imageSize, clientSize)));
		bar.setPageIncrement(Math.max(1, clientSize));
		// The bar shows only when the image is larger than the client area in that direction.
		bar.setVisible(imageSize > clientSize);
	}

	private void updateViewableBounds() {
		if (sourceImage == null) {
			return;
		}
		Rectangle client = getClientArea();
		Rectangle image = sourceImage.getBounds();
		int x = getHorizontalBar().getSelection();
		int y = getVerticalBar().getSelection();
		// Width is what remains of the image from the scroll position, limited by the client:
		// client 400, image 1000, selection 700 gives 300; at least 1.
		viewableImageBounds = new Rectangle(x, y, Math.max(1, Math.min(client.width, image.width - x)),
				Math.max(1, Math.min(client.height, image.height - y)));
	}

	/**
	 * Image coordinates of a canvas position, kept inside the image.
	 */
	private void trackMouse(int x, int y) {
		if (sourceImage == null) {
			return;
		}
		Rectangle image = sourceImage.getBounds();
		Point origin = getImageOrigin();
		// Pointer at canvas x 10 with origin -120 gives image x 130; positions beyond the edges
		// clamp to 0..width-1, so a drag outside the image stops at its edge.
		imageMouseX = Math.max(0, Math.min(image.width - 1, x - origin.x));
		imageMouseY = Math.max(0, Math.min(image.height - 1, y - origin.y));
	}

	public DRAG_MODE getDragMode() {
		return dragMode;
	}

	public void setDragMode(DRAG_MODE mode) {
		dragMode = mode;
	}

	public void addImagePart(ImagePart part) {
		// The part keeps its canvas so that removePart can take it off again.
		part.canvas = this;
		imageParts.add(part);
		redraw();
	}

	public void removeImagePart(ImagePart part) {
		imageParts.remove(part);
		redraw();
	}

	public void removeImageParts(List<ImagePart> parts) {
		imageParts.removeAll(parts);
		redraw();
	}

	@Override
	public void dispose() {
		// The SWT image holds native resources, so it is released with the canvas.
		if (sourceImage != null) {
			sourceImage.dispose();
		}
		super.dispose();
	}

	public int getImageDragStartX() {
		return imageDragStartX;
	}

	public int getImageDragStartY() {
		return imageDragStartY;
	}

	public int getImageDragEndX() {
		return imageDragEndX;
	}

	public int getImageDragEndY() {
		return imageDragEndY;
	}

	public int getImageMouseX() {
		return imageMouseX;
	}

	public int getImageMouseY() {
		return imageMouseY;
	}
}
