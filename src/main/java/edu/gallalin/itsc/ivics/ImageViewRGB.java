/*
 * Shows a GSF or glider image file in an Eclipse view, runs mouse-driven analysis tools on it, and
 * mirrors it as a georeferenced GliderImage in any open World Wind earth views. setImage picks the
 * image class from the file extension, reads every pixel, and paints the canvas. It then starts a
 * background thread that aligns the bitmap to its latitudes and longitudes and builds the glider
 * image with a white outline of the visible area. processCommand clears every mode and sets at
 * most one mode flag plus a canvas drag mode; on mouse-up, those flags send a click or drag to the
 * histogram, scatter plot, transect, spectral profile, sample or subset code. Scroll and resize
 * events recompute the outline so the earth views follow what the canvas shows.
 */
package edu.gallalin.itsc.ivics;

import edu.gallalin.itsc.gliderobject.GliderChannel;
import edu.gallalin.itsc.ivics.handlers.IImageViewCommand;
import edu.gallalin.itsc.ivics.sample.GliderSample;
import edu.gallalin.itsc.ivics.subset.SubsetImageDialog;

import gov.nasa.worldwindx.applications.glider.GliderImage;
import gov.nasa.worldwindx.applications.glider.GliderRegionOfInterest;
import gov.nasa.worldwind.eclipse.views.EarthView;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.util.ImageUtil;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYDotRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.xy.DefaultXYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.util.ShapeUtilities;

import ucar.ma2.InvalidRangeException;

public class ImageViewRGB extends ViewPart {
	public static final String ID = "ImageViewRGB.view";

	public static final int IMAGE_TYPE_UNDEFINED	= 0;
	public static final int IMAGE_TYPE_GSF			= 1;
	public static final int IMAGE_TYPE_GLIDER		= 2;
	public static final int IMAGE_TYPE_GEOTIF		= 3;
	
	/**
	 * Draws the bitmap and reports mouse and drag positions in image pixel coordinates; overlays
	 * such as regions, transects, points and samples are added to it as image parts.
	 */
	IvicsCanvas canvas;
	/**
	 * The loaded image; it stays null until setImage recognises an extension, and dispose calls
	 * disposeImage on it.
	 */
	ImageRGB mImage;
	/**
	 * Built on the alignment thread, so it stays null if latitudes or longitudes are missing or
	 * the thread is interrupted first; dispose checks for that.
	 */
	GliderImage mGliderImage = null;

	/**
	 * Holds the full path passed to setImage until the UI-thread runnable there replaces it with
	 * the short file name, so the glider image gets whichever value is current when it is built.
	 */
	private String imageName = null;
	/**
	 * Outline of the visible canvas area attached to the glider image; updateWWRegionOfInterest
	 * replaces its locations in place.
	 */
	private GliderRegionOfInterest regionOfInterest;
	/**
	 * A release whose box is at most this many pixels wide and high counts as a click; because
	 * sizes are |end-start|+1, a value of 1 means only a release on the pressed pixel.
	 */
	private int	DRAG_THRESHOLD = 1;

	/**
	 * The most recent alignment thread; repaintView and dispose interrupt it while it is alive.
	 */
	Thread gliderImageAlignThread = null;
	
	// Various viewing modes for the image - start, all modes are false
	boolean histogramMode = false;
	boolean scatterPlotMode = false;
	boolean transectProfileMode = false;
	boolean spectralProfileMode = false;
	/**
	 * Besides routing drags, this flag decides whether Escape clears only the pending region or
	 * the whole command.
	 */
	boolean sampleSelectMode = false;
	boolean subsetMode = false;
	// Various viewing modes for the image - end

	// Current Region of Interest
	RegionOfInterest currentROI = null;
	
	// Spectral Profile Dialog
	private SpectralProfileDialog spectralProfileDialog = null;
	/**
	 * One category dataset per channel unit string; each row is a clicked point ("Point n") and
	 * each column a channel label.
	 */
	private Map<String, DefaultCategoryDataset> dcdsMap = null;	
	/**
	 * Number used in the next "Point n" row key; it restarts at 1 whenever the datasets are
	 * rebuilt.
	 */
	private int spCnt = 0;
	/**
	 * Set by clearSpectralProfileCharts so the next spectral click starts fresh datasets instead
	 * of adding to the cleared ones.
	 */
	private boolean emptySpectralProfileDialog = false;
	/**
	 * Markers for the clicked spectral points, passed to the dialog and removed from the canvas
	 * when the charts are cleared.
	 */
	private List<ImagePart> imagePoints = null;
	
	// Status Bar
	private Composite statusBar = null;
	/**
	 * The message label shows the active command's info text, the mouse label the pixel under the
	 * cursor, and the drag label the box size while dragging.
	 */
	private Label infoMsgLabel = null;
	private Label mouseLocLabel = null;
	private Label dragSizeLabel = null;
	
	
	/**
	 * Needs createPartControl to have run first, because painting writes to the canvas.
	 */
	public void setImage(String name) {
		System.out.println("Setting image name for IVICS "+name);

		imageName = name;

		// Create the image
		String[] tempName = imageName.split("\\.");

		// The extension is the text after the last dot, so "a.b.gld" loads a glider image; any
		// other extension leaves mImage as it was.
		if (tempName[tempName.length-1].equals("gsf")) {
			mImage = new ImageGSF(name);
		} else if (tempName[tempName.length-1].equals("gld")) {
			mImage = new ImageGlider(name);
		}

		// Set window title so we know which image we are looking at
		synchronized (this) {
			// The title change is posted to the UI thread and runs later, so the rest of this
			// method still sees the full path in imageName.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// Backslash is searched first and forward slash only when none is found; for
					// "C:\data\scan.gld" the index points at the last backslash, giving
					// "scan.gld".
					int index = ImageViewRGB.this.imageName.lastIndexOf("\\");
					if (index == -1) {
						index = ImageViewRGB.this.imageName.lastIndexOf("/");
					}

					// With no separator at all the index is -1 and substring(0) keeps the whole
					// name.
					String shortName =  ImageViewRGB.this.imageName.substring( index+1 );

					ImageViewRGB.this.setPartName(shortName);
					ImageViewRGB.this.setTitleToolTip(ImageViewRGB.this.imageName);

					ImageViewRGB.this.imageName = shortName;
				}});
		}

		// Get the data
		mImage.readImage(0, 0, mImage.getNumPix(), mImage.getNumLines());

		// Display the image
		paintView();
		System.err.println("Ending initial paint on IVICS canvas ... ");

		// Alignment runs on its own thread; the handle is stored so a later repaint or closing the
		// view can interrupt it.
		Runnable r = new Runnable(){
			public void run(){
				System.err.println("Starting Thread for generateGliderImage... " + Thread.currentThread().getId());
				generateGliderImage();
				System.err.println("Ending Thread for generateGliderImage... " + Thread.currentThread().getId());
			}};
			gliderImageAlignThread = new Thread(r, "CreateGliderImageThread");
			gliderImageAlignThread.start();
	}

	/**
	 * Aligns the current bitmap and creates the glider image from it; it returns without a glider
	 * image when either coordinate array is null or when an interrupt has arrived by the time
	 * alignment returns.
	 */
	void generateGliderImage() {
 		ImageUtil.AlignedImage alignedGlider = null;
		try {
			float[] lat = mImage.getLatitudes();
			float[] lon = mImage.getLongitudes();
			if (lat == null || lon == null)
			{
				System.err.println("Lat/lon info missing from file ... returning now");
				return;
			}

			// Projects the bitmap onto its latitude and longitude arrays, giving an
			// ImageUtil.AlignedImage.
			alignedGlider = GliderImage.alignImage(mImage.getBufferedImage(), lat, lon);
			// An alignment that completes after an interrupt is stale: a newer update replaces it.
			if (Thread.interrupted())
				throw new InterruptedException();

		} catch (InterruptedException ie) {
			System.err.println("This generate thread was interrupted ... returning now");
			return;
		}
		// Reached only when alignment finished without an interrupt; Thread.interrupted also
		// clears the flag it tests.
		createGliderImage(alignedGlider);
	}

	/**
	 * Wraps the aligned image in a new GliderImage and attaches a white outline built from the
	 * part of the image currently visible on the canvas.
	 */
	private void createGliderImage(ImageUtil.AlignedImage alignedImg){
		System.err.println("createGliderImage() : creating new glider image");
		
		mGliderImage = new GliderImage(imageName, alignedImg, 0.0);

		regionOfInterest = new GliderRegionOfInterest(getRegionOfInterestBorder(), Color.WHITE);

		mGliderImage.addRegionOfInterest(regionOfInterest);
	}

	/**
	 * Swaps only the image source, so the existing glider image and its outline stay the same
	 * objects in the earth views that show them.
	 */
	private void updateGliderImage(ImageUtil.AlignedImage alignedImg){
		System.err.println("updateGliderImage() : updating image source in glider image");
		mGliderImage.setImageSource(imageName, alignedImg.image);
	}

	/**
	 * Lays out the canvas above a five-column status bar and wires the mouse, scrollbar, resize
	 * and key listeners that drive the analysis modes.
	 */
	public void createPartControl(Composite parent) {

		parent.setLayout(new GridLayout(1,true));

		// This is the main canvas on which the image is drawn
		canvas = new IvicsCanvas(parent, SWT.NONE);
		canvas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		canvas.addMouseListener(new MouseListener(){
			public void mouseDown(MouseEvent e) {
				// Right button (3) brings the layer editor view forward; a failure to find the
				// active page is only printed.
				if (e.button == 3) {
					try {
						getCurrentActivePage().showView( LayerEditorView.ID, null, IWorkbenchPage.VIEW_ACTIVATE);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			public void mouseDoubleClick(MouseEvent e) {}
			public void mouseUp(MouseEvent e) {
				System.err.println("Mouse UP fired in ImageViewRGB");
				// Left-button release; sizes are inclusive, so a drag from (10,20) to (4,25) gives
				// width 7, height 6 and bounds starting at (4,20).
				if (e.button == 1) {
					int startX = canvas.getImageDragStartX();
					int startY = canvas.getImageDragStartY();
					int endX = canvas.getImageDragEndX();
					int endY = canvas.getImageDragEndY();

					int width = Math.abs(endX-startX) + 1;
					int height = Math.abs(endY-startY) + 1;

					// Click
					if (width <= DRAG_THRESHOLD && height <= DRAG_THRESHOLD) {
						if (spectralProfileMode) {
							displaySpectralProfile(new Point(endX, endY));
						}
					}

					// Drag
					else {
						// The rectangle starts at the smaller corner so drags in any direction
						// yield the same bounds.
						Rectangle bounds = new Rectangle(Math.min(startX, endX), Math.min(startY, endY), width, height);

						if (histogramMode) {
							displayHistogram(bounds);
						}
						else if (scatterPlotMode) {
							displayScatterPlot(bounds);
						}
						else if (transectProfileMode) {
							// Transect takes the raw start and end points instead of the box,
							// keeping the direction of the drag.
							displayTransectProfile(new Point(startX, startY), new Point(endX, endY));
						}
						else if (sampleSelectMode) {
							createRegionOfInterest(bounds);
						}
						else if (subsetMode) {
							createSubset(bounds);
						}
					}
				}
			}

		});

		canvas.addMouseMoveListener(new MouseMoveListener(){
			public void mouseMove(MouseEvent e) {
				// The size label is filled only while a box drag has the button down, using the
				// same inclusive size as mouseUp; otherwise it is blanked.
				mouseLocLabel.setText(canvas.getImageMouseX()+", "+canvas.getImageMouseY());

				if (canvas.getDragMode() == IvicsCanvas.DRAG_MODE.BOX && canvas.mouseDown) {
					int width = Math.abs(canvas.getImageMouseX()-canvas.getImageDragStartX()) + 1;
					int height = Math.abs(canvas.getImageMouseY()-canvas.getImageDragStartY()) + 1;

					dragSizeLabel.setText(width+" x "+height);
				}
				else {
					dragSizeLabel.setText("");
				}
			}
		});

		// Scrolling or resizing changes the visible part of the image, so the outline in the earth
		// views is recomputed.
		canvas.getHorizontalBar().addListener(SWT.Selection,       
				   new Listener () {       
					   public void handleEvent (Event event) {   
						   ImageViewRGB.this.updateWWRegionOfInterest();
					   }});

		canvas.getVerticalBar().addListener (SWT.Selection,       
				   new Listener () {       
					   public void handleEvent (Event event) {   
						   ImageViewRGB.this.updateWWRegionOfInterest();          
					   }});

		canvas.addListener (SWT.Resize,       
				   new Listener () {       
					   public void handleEvent (Event event) {   
						   ImageViewRGB.this.updateWWRegionOfInterest();          
					   }});

		// Status Bar
		statusBar = new Composite(parent, SWT.NONE);
		statusBar.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		// Columns are the message, the "Pixel " caption, the position, the "Region Size " caption
		// and the size; only the message label takes spare width.
		statusBar.setLayout(new GridLayout(5, false));

		infoMsgLabel = new Label(statusBar, SWT.BORDER);
		infoMsgLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label pixelLabel = new Label(statusBar, SWT.BORDER);
		pixelLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true));
		pixelLabel.setText("Pixel ");

		mouseLocLabel = new Label(statusBar, SWT.BORDER);
		mouseLocLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true));
		// The blank text gives the label its starting width before any coordinates are written.
		mouseLocLabel.setText("                    ");

		Label regionSizeLabel = new Label(statusBar, SWT.BORDER);
		regionSizeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true));
		regionSizeLabel.setText("Region Size ");

		dragSizeLabel = new Label(statusBar, SWT.BORDER);
		dragSizeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true));
		dragSizeLabel.setText("                    ");

		
		// Escape key handling
		canvas.addKeyListener(new KeyListener(){
			public void keyReleased(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {
				// In sample mode Escape drops only the pending region and stays in sample mode; in
				// any other state it ends the whole command.
				if (e.keyCode == SWT.ESC) {
		            if (sampleSelectMode)
		                cancelCommand(true);
		            else
		                cancelCommand(false);
		        }			
			}
		});
	}

	
	public void setFocus() {
		canvas.setFocus();
	}
	
	@Override
	public void dispose() {
		
		// interrupt only sets a flag; the alignment thread sees it after alignImage returns and
		// stops before creating the glider image, and checkAccess throws SecurityException when
		// the caller is not allowed to modify the thread.
		if (gliderImageAlignThread != null && gliderImageAlignThread.isAlive()) {
			try {
				gliderImageAlignThread.checkAccess();
				gliderImageAlignThread.interrupt();
				System.err.println("closing image view - so canceling the image align thread currently in progress");
			} catch (SecurityException se) {
				System.err.println("SecurityException: closing image view ... but couldn't interrupt the gliderImageAlignThread");
			}
		}
		
		mImage.disposeImage();

		// The glider image may not exist yet if alignment never completed
		if (mGliderImage != null) {
			mGliderImage.releaseImageSource();
		}
		canvas.dispose();

		// Removes the glider image from every earth view that still shows it, so none keeps
		// drawing a closed image.
		EarthView[] activeEarthViews = getActiveEarthViews();
		
		for(EarthView ev : activeEarthViews){
			if(ev.containsImage(mGliderImage)){
				ev.removeImage(mGliderImage);
			}
		}
		
		super.dispose();
	}
	
	public ImageRGB getImage() {
		return mImage;
	}
	
	public RegionOfInterest getCurrentRegionOfInterest() {
		return currentROI;
	}
	
	/**
	 * Paints this image.
	 * 
	 * Calls getBufferedImage to get the image array and then paint it to canvas.
	 */
	private void paintView(){
		try {
			// On IOException the trace is printed and the canvas keeps whatever image it had.
			canvas.setImage(mImage.getBufferedImage());
		} catch(IOException ioe){
			ioe.printStackTrace();
		}
	}
	
	/**
	 * Repaints the canvas at once, then restarts alignment in the background; an older thread
	 * stops without touching the glider image if its interrupt flag is set by the time alignImage
	 * returns.
	 */
	public void repaintView() {
		paintView();
		
		if (gliderImageAlignThread != null && gliderImageAlignThread.isAlive()) {
			try {
				gliderImageAlignThread.checkAccess();
				gliderImageAlignThread.interrupt();
				System.err.println("found a newer update ... issued an interrupt for the older update");
			} catch (SecurityException se) {
				System.err.println("found a newer update ... but couldn't interrupt the gliderImageAlignThread");
			}
		}

		Runnable r = new Runnable(){
			public void run(){
				System.err.println("Starting Thread for updateWWImage... " + Thread.currentThread().getId());
				updateWWImage();
				System.err.println("Ending Thread for updateWWImage... " + Thread.currentThread().getId());
			}};
			gliderImageAlignThread = new Thread(r, "UpdateGliderImageThread");
			gliderImageAlignThread.start();
	}
	
	public void refreshCanvas() {
		canvas.redraw();
	}
	
	/**
	 * Realigns the repainted bitmap, then updates the existing glider image or creates one when
	 * the first alignment never produced it.
	 */
	private void updateWWImage(){
		ImageUtil.AlignedImage alImg = null;
		try {
			alImg = GliderImage.alignImage(mImage.getBufferedImage(), mImage.getLatitudes(), mImage.getLongitudes());
			if (Thread.interrupted())
				throw new InterruptedException();
		} catch (InterruptedException ie) {
			System.err.println(
			"This update thread was interrupted ... returning now");
			return;
		}

		if (mGliderImage != null) {
			updateGliderImage(alImg);
		} else {
			createGliderImage(alImg);
		}
	}
	
	/**
	 * Runs the lookup on the UI thread through syncExec so any thread can call it; an exception
	 * there is kept as text and rethrown here as a plain Exception, with an empty message meaning
	 * success.
	 */
	public static IWorkbenchPage getCurrentActivePage() throws Exception{
        /**
         * The active page
         */
        final IWorkbenchPage[] page = new IWorkbenchPage[1];
        
        /**
         * Error message during sync exec
         */
        final String[] errorMessages = new String[1];
          
        errorMessages[0] = "";
        Display.getDefault().syncExec(new Runnable() {
               public void run() {
                    try {
               			page[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                    } catch (Exception e) {
                         errorMessages[0] = e.toString();
                    }
               }
        });
        
        if (errorMessages[0].length() > 0){
               throw new Exception(errorMessages[0]);
        }
  
        return page[0];
	}

	/**
	 * Maps the four corners of the visible area, clockwise from top-left, to LatLon; the -1 keeps
	 * the right and bottom corners on the last visible pixel, and the point's x is used as
	 * latitude and y as longitude.
	 */
	private List<LatLon> calculateRegionOfInterestBounds(){
		Rectangle rect = canvas.getViewableImageBounds();
		System.err.println(rect);
		Point2D.Float p1 = mImage.getLatLon(new Point(rect.x, rect.y));

		Point2D.Float p2 = mImage.getLatLon(new Point(rect.x+rect.width-1, rect.y));

		Point2D.Float p3 = mImage.getLatLon(new Point(rect.x+rect.width-1, rect.y+rect.height-1));

		Point2D.Float p4 = mImage.getLatLon(new Point(rect.x, rect.y+rect.height-1));

		List<LatLon> regionBounds = new ArrayList<LatLon>();
		regionBounds.add(LatLon.fromDegrees(p1.x, p1.y));
		regionBounds.add(LatLon.fromDegrees(p2.x, p2.y));
		regionBounds.add(LatLon.fromDegrees(p3.x, p3.y));
		regionBounds.add(LatLon.fromDegrees(p4.x, p4.y));

		return regionBounds;
	}

	/**
	 * Walks the visible rectangle's edges clockwise, sampling every tenth pixel, and starts each
	 * edge at a corner; for x=0 and width 25 the top edge samples x = 0, 10, 20 and the bottom
	 * edge runs back through 24, 14, 4.
	 */
	private List<LatLon> getRegionOfInterestBorder() {
		List<LatLon> latLons = new ArrayList<LatLon>();
		LatLon l;

		Rectangle rect = canvas.getViewableImageBounds();

		for(int i=rect.x;i<rect.x+rect.width;i+=10){
			Point2D.Float latlon = mImage.getLatLon(new Point(i, rect.y));
			l = LatLon.fromDegrees(latlon.x, latlon.y);
			latLons.add(l);
		}
		for(int i=rect.y;i<rect.y+rect.height;i+=10){
			Point2D.Float latlon = mImage.getLatLon(new Point(rect.x+rect.width-1, i));
			l = LatLon.fromDegrees(latlon.x, latlon.y);
			latLons.add(l);
		}
		for(int i=rect.x+rect.width-1;i>=rect.x;i-=10){
			Point2D.Float latlon = mImage.getLatLon(new Point(i, rect.y+rect.height-1));
			l = LatLon.fromDegrees(latlon.x, latlon.y);
			latLons.add(l);
		}
		for(int i=rect.y+rect.height-1;i>=rect.y;i-=10){
			Point2D.Float latlon = mImage.getLatLon(new Point(rect.x, i));
			l = LatLon.fromDegrees(latlon.x, latlon.y);
			latLons.add(l);
		}

		return latLons;
	}

	/**
	 * This method finds all active EarthView's and checks to see if the currently open image is contained
	 * in them.  If so, it updates the ROI.
	 */
	void updateWWRegionOfInterest(){
		// The border is computed at most once, and only if some earth view contains the glider
		// image; later views skip it because regionBounds is no longer null.
		List<LatLon> regionBounds = null;

		for(EarthView earthView : getActiveEarthViews()){

			if(earthView.containsImage(mGliderImage) && regionBounds == null){
				regionBounds = getRegionOfInterestBorder();
				regionOfInterest.setLocations(regionBounds);
			}
		}
	}
	
	/**
	 * Checks the active page of each workbench window and, when that page has the World Wind
	 * perspective open, adds the earth view found on the page.
	 */
	public static EarthView[] getActiveEarthViews(){
		ArrayList<EarthView> earthViews = new ArrayList<EarthView>();
		
		for(IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()){

			// Get a list of pages that are open in the current perspective
			IWorkbenchPage page = window.getActivePage();

			if(page != null){
				for(IPerspectiveDescriptor perspectiveDesc: page.getOpenPerspectives()){

					if("gov.nasa.worldwind.eclipse.perspective".equals(perspectiveDesc.getId())){
						System.err.print("found a WW perspective ... ");

						EarthView tempEV = (EarthView) page.findView("gov.nasa.worldwind.eclipse.views.EarthView");

						if(tempEV != null){
							System.err.println("and a WW view in it ... ");
							
							earthViews.add(tempEV);
						}
					}
				}
			}
		}
		
		// Returns an empty array when no earth view is open.
		return earthViews.toArray(new EarthView[0]);
	}

	/**
	 * Uses only the part of the image currently scrolled into view.
	 */
	public void displayHistogramForVisibleImage() {
		displayHistogram(canvas.getViewableImageBounds());
	}
	
	/**
	 * Passing the whole image's bounds lets getTargetRegionImageData return the source data
	 * without copying.
	 */
	public void displayHistogramForEntireImage() {
		displayHistogram(canvas.getSourceImage().getBounds());
	}

	/**
	 * Splits the region's pixels into red, green and blue arrays; if every pixel has equal
	 * channels the image is treated as grayscale and one histogram is shown instead of three.
	 */
	public void displayHistogram(Rectangle bounds) {
		
		// Get pixel data according to the bounds for the histogram
		int size = bounds.width * bounds.height;
		// The returned data has exactly bounds.width by bounds.height pixels, matching size for
		// the arrays.
		ImageData imageData = getTargetRegionImageData(bounds);

		// Separate into channels and check for grayscale image
		double[] redArray = new double[size];
		double[] greenArray = new double[size];
		double[] blueArray = new double[size];
		boolean similarHistograms = true;

		int arrayWriteIndex = 0;
		RGB rgb = null;
		for (int y = 0; y < imageData.height; y++) {
			for (int x = 0; x < imageData.width; x++) {
				// The palette turns the raw pixel value into RGB components, so this works for
				// both direct and indexed image data.
				rgb = imageData.palette.getRGB(imageData.getPixel(x, y));

				redArray[arrayWriteIndex] = rgb.red;
				greenArray[arrayWriteIndex] = rgb.green;
				blueArray[arrayWriteIndex] = rgb.blue;

				if (similarHistograms &&
					(blueArray[arrayWriteIndex] != greenArray[arrayWriteIndex] || 
					greenArray[arrayWriteIndex] != redArray[arrayWriteIndex])) {
					similarHistograms = false;
				}

				arrayWriteIndex++;
			}
		}

		// Create dataset
		HistogramDataset redDataset = new HistogramDataset();
		HistogramDataset greenDataset = new HistogramDataset();
		HistogramDataset blueDataset = new HistogramDataset();

		String name;
		if (similarHistograms) {
			name = "Grayscale";
			// 255 bins spanning 0 to 255 give each bin a width of 1, so each intensity falls in
			// its own bin; 255 joins the last bin.
			redDataset.addSeries(name, redArray, 255, 0, 255);
		}
		else {
			name = "Red";
			redDataset.addSeries(name, redArray, 255, 0, 255);
		}

		if (!similarHistograms) {
			name = "Green";
			greenDataset.addSeries(name, greenArray, 255, 0, 255);
			name = "Blue";
			blueDataset.addSeries(name, blueArray, 255, 0, 255);
		}

		// Create histogram channel labels
		String redChLabel = null;
		String greenChLabel = null;
		String blueChLabel = null;
		// Channel labels exist only for glider images; for other images they stay null.
		if (mImage instanceof ImageGlider) {
			Map<Integer, GliderChannel> channels = ((ImageGlider)mImage).getChannels();
			
			redChLabel = channels.get(mImage.getRedChan()).getChannelLabel();
			greenChLabel = channels.get(mImage.getGreenChan()).getChannelLabel();
			blueChLabel = channels.get(mImage.getBlueChan()).getChannelLabel();
		}
	
		// Create histogram charts
		ArrayList<JFreeChart> charts = new ArrayList<JFreeChart>();
		JFreeChart redChart = null;

		if (similarHistograms) {
			redChart = createChart(redDataset, java.awt.Color.white,
								   redChLabel+" in all 3 channels");
		}
		else {
			redChart = createChart(redDataset, java.awt.Color.red, redChLabel);
		}

		charts.add(redChart);
		
		if (!similarHistograms) {
			JFreeChart greenChart = createChart(greenDataset, java.awt.Color.green, greenChLabel);
			charts.add(greenChart);
			JFreeChart blueChart = createChart(blueDataset, java.awt.Color.blue, blueChLabel);
			charts.add(blueChart);
		}

		// The region is drawn on the canvas and handed to the dialog together with the charts.
		RegionOfInterest roi = new RegionOfInterest(bounds);
		canvas.addImagePart(roi);
		HistogramDialog histogramDialog = new HistogramDialog(Display.getDefault().getActiveShell(), SWT.NONE);
		histogramDialog.open(charts.toArray(new JFreeChart[0]), roi);	
	}

	/**
	 * Builds a histogram with no title or legend, colorName as the axis label, a black background,
	 * and flat, unshadowed bars in the given colour; count tick labels are hidden.
	 */
	private JFreeChart createChart(HistogramDataset histDataset, java.awt.Color color, String colorName) {
		// Create chart
		JFreeChart chart = ChartFactory.createHistogram(null, colorName,
														null, histDataset,
														PlotOrientation.VERTICAL, false, false, false);

		// Alter chart with more features
		XYPlot xyplot = (XYPlot) chart.getPlot();
        xyplot.setBackgroundPaint(java.awt.Color.black);
        NumberAxis rangeaxis = (NumberAxis) xyplot.getRangeAxis();
        rangeaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        rangeaxis.setTickLabelsVisible(false);
        rangeaxis.setTickMarksVisible(true);
        NumberAxis binaxis = (NumberAxis) xyplot.getDomainAxis();
        binaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        binaxis.setTickLabelsVisible(true);
        binaxis.setTickMarksVisible(true);
        binaxis.setMinorTickMarksVisible(true);
        XYBarRenderer xybarrenderer = (XYBarRenderer) xyplot.getRenderer();
        xybarrenderer.setDrawBarOutline(false);
        xybarrenderer.setBarPainter(new StandardXYBarPainter());
        xybarrenderer.setShadowVisible(false);
        xybarrenderer.setSeriesPaint(0, color);
        
        return chart;
	}
	
	public void displayScatterPlotForVisibleImage() {
		displayScatterPlot(canvas.getViewableImageBounds());
	}
	
	public void displayScatterPlotForEntireImage() {
		displayScatterPlot(canvas.getSourceImage().getBounds());
	}
	
	/**
	 * Plots channel pairs red against green, green against blue and blue against red; a grayscale
	 * region gets only the first pair, since the others would show the same diagonal.
	 */
	public void displayScatterPlot(Rectangle bounds) {
		
		// Get pixel data according to the bounds for the scatter plot
		int size = bounds.width * bounds.height;
		ImageData imageData = getTargetRegionImageData(bounds);

		// Separate into channels and check for grayscale image
		double[] redArray = new double[size];
		double[] greenArray = new double[size];
		double[] blueArray = new double[size];
		boolean similarHistograms = true;

		int arrayWriteIndex = 0;
		RGB rgb = null;
		for (int y = 0; y < imageData.height; y++) {
			for (int x = 0; x < imageData.width; x++) {
				rgb = imageData.palette.getRGB(imageData.getPixel(x, y));

				redArray[arrayWriteIndex] = rgb.red;
				greenArray[arrayWriteIndex] = rgb.green;
				blueArray[arrayWriteIndex] = rgb.blue;

				if (similarHistograms &&
					(blueArray[arrayWriteIndex] != greenArray[arrayWriteIndex] || 
					greenArray[arrayWriteIndex] != redArray[arrayWriteIndex])) {
					similarHistograms = false;
				}

				arrayWriteIndex++;
			}
		}

		// Create dataset
		DefaultXYDataset scatterDataset1 = new ScatterPlotDataset("Red", "Green", redArray, greenArray);
		DefaultXYDataset scatterDataset2 = null;
		DefaultXYDataset scatterDataset3 = null;

		if (!similarHistograms) {
			scatterDataset2 = new ScatterPlotDataset("Green", "Blue", greenArray, blueArray);
			scatterDataset3 = new ScatterPlotDataset("Blue", "Red", blueArray, redArray);
		}

		// Create scatter plot labels
		String redChLabel = null;
		String greenChLabel = null;
		String blueChLabel = null;
		if (mImage instanceof ImageGlider) {
			Map<Integer, GliderChannel> channels = ((ImageGlider)mImage).getChannels();
			
			redChLabel = channels.get(mImage.getRedChan()).getChannelLabel();
			greenChLabel = channels.get(mImage.getGreenChan()).getChannelLabel();
			blueChLabel = channels.get(mImage.getBlueChan()).getChannelLabel();
		}

		// Create scatter plot charts
		List<JFreeChart> scatterCharts = new ArrayList<JFreeChart>();

		JFreeChart scatterChart0 = ChartFactory.createScatterPlot(null, redChLabel,
				 												  greenChLabel, scatterDataset1,
				 												  PlotOrientation.VERTICAL,
				 												  false, false, false);
		
		scatterCharts.add(scatterChart0);
		
		if (!similarHistograms) {
			JFreeChart scatterChart1 = ChartFactory.createScatterPlot(null, greenChLabel,
					  												  blueChLabel, scatterDataset2,
					  												  PlotOrientation.VERTICAL,
					  												  false, false, false);
			scatterCharts.add(scatterChart1);
			
			JFreeChart scatterChart2 = ChartFactory.createScatterPlot(null, blueChLabel,
					  												  redChLabel, scatterDataset3,
					  												  PlotOrientation.VERTICAL,
					  												  false, false, false);
			scatterCharts.add(scatterChart2);
		}

		// Replaces each chart's renderer with 2 by 2 white dots on a black background without grid
		// lines.
		for (JFreeChart scatterChart: scatterCharts) {
			XYPlot xyplot = (XYPlot)scatterChart.getPlot();
			xyplot.setBackgroundPaint(java.awt.Color.black);
			xyplot.setDomainGridlinesVisible(false);
			xyplot.setRangeGridlinesVisible(false);
			XYDotRenderer xydotrenderer = new XYDotRenderer();
			xydotrenderer.setDotWidth(2);
			xydotrenderer.setDotHeight(2);
			xydotrenderer.setSeriesPaint(0, java.awt.Color.white);
			xyplot.setRenderer(xydotrenderer);
		}

		RegionOfInterest roi = new RegionOfInterest(bounds);
		canvas.addImagePart(roi);
		ScatterPlotDialog scatterPlotDialog = new ScatterPlotDialog(Display.getDefault().getActiveShell(), SWT.NONE);
		scatterPlotDialog.open(scatterCharts.toArray(new JFreeChart[0]), roi);	
	}

	/**
	 * Samples pixels along the dragged line one step per pixel on its longer axis and plots the
	 * red, green and blue values against the step index.
	 */
	private void displayTransectProfile(Point start, Point end) {
		// Generate XYSeries over the line of pixels from start to end and display it
		System.err.println("Start : " + start);
		System.err.println("End : " + end);
		
		// The start and end are specified by the click and drag
		int yDiff = end.y - start.y;
		int xDiff = end.x - start.x;
	
		// Sample count with both endpoints included; the loop writes all but the last and the end
		// point is added after it.
		int plotDistance = Math.max(Math.abs(xDiff), Math.abs(yDiff)) + 1;
		int[] plotData = new int[plotDistance];
		int index = 0;
		double slope = 0;
		// Starting half a pixel in makes truncation round the minor coordinate: from (0,0) to
		// (4,2) the slope is 0.5 and the samples are (0,0), (1,1), (2,1), (3,2) and then (4,2).
		double offset = 0.5;
		
		// Ties, including a zero-length drag, take the y-major branch; for a zero-length drag its
		// loop does not run and only the end pixel is recorded.
		if (Math.abs(xDiff) > Math.abs(yDiff)) {
			int x = start.x;
			double y = start.y + offset;
			int dx = (xDiff<0) ? -1 : 1;
			// Multiplying by the step sign makes y move by yDiff/|xDiff| per step; for xDiff -4
			// and yDiff 2 the slope is 0.5 while x steps by -1.
			slope = dx * ((double)yDiff/(double)xDiff);

			while (x != end.x) {
				plotData[index++] = mImage.getBufferedImage().getRGB(x, (int)y);
				x += dx;
				y += slope;
			}
		}
		else {
			 double x = start.x + offset;
			 int y = start.y;
			 int dy = (yDiff<0) ? -1 : 1;
			 slope = dy * ((double)xDiff/(double)yDiff);

			 while (y != end.y) {
				plotData[index++] = mImage.getBufferedImage().getRGB((int)x, y);
				x += slope;
				y += dy;
			 }
		}
		plotData[index++] = mImage.getBufferedImage().getRGB(end.x, end.y);
		
		// Generate XYSeries
		XYSeries redSeries = new XYSeries("Red");
		XYSeries greenSeries = new XYSeries("Green");
		XYSeries blueSeries = new XYSeries("Blue");
		
		int extracted = 0;
		for(int i=0;i<plotDistance;i++){
			// extract red channel
			extracted = (plotData[i] & 0x00FF0000) >> 16;
			redSeries.add(i, extracted, false);

			// extract green channel
			extracted = (plotData[i] & 0x0000FF00) >> 8;
			greenSeries.add(i, extracted, false);

			// extract blue channel
			extracted = (plotData[i] & 0x000000FF);
			blueSeries.add(i, extracted, false);
		}
		XYSeriesCollection seriesColl = new XYSeriesCollection();
		seriesColl.addSeries(redSeries);
		seriesColl.addSeries(greenSeries);
		seriesColl.addSeries(blueSeries);

		// The horizontal axis counts samples along the line, not Euclidean distance.
		JFreeChart transectProfileChart = ChartFactory.createXYLineChart(null, "Distance",
																	    "Intensity", seriesColl,
																	    PlotOrientation.VERTICAL,
																	    false, true, false);
		XYPlot xyplot = (XYPlot)transectProfileChart.getPlot();
		xyplot.setBackgroundPaint(java.awt.Color.white);
		xyplot.setDomainGridlinesVisible(false);
		xyplot.setRangeGridlinesVisible(false);
		xyplot.getRenderer().setSeriesPaint(0, java.awt.Color.red);
		xyplot.getRenderer().setSeriesPaint(1, java.awt.Color.green);
		xyplot.getRenderer().setSeriesPaint(2, java.awt.Color.blue);
    
		ImageTransect itran = new ImageTransect(start, end);
		canvas.addImagePart(itran);
		TransectProfileDialog transectProfileDialog = new TransectProfileDialog(Display.getDefault().getActiveShell(), SWT.NONE);
		transectProfileDialog.open(transectProfileChart, itran);	
	}
	
	/**
	 * Only glider images get a profile; channels are grouped by units string, and each group
	 * becomes a line chart holding one series per clicked point.
	 */
	private void displaySpectralProfile(Point point) {
		System.err.println("Spectral profile is generated now ............ ");
		
		if (mImage instanceof ImageGlider) {
			ImageGlider gliderImage = (ImageGlider)mImage;
			
			// Sort channels by similar units
			Map<String, List<GliderChannel>> channelGroup = new HashMap<String, List<GliderChannel>>();
			Map<String, String> channelGroupLabels = new HashMap<String, String>();
			
			String key = null;
			List<GliderChannel> channelList = null;
			for (GliderChannel channel: gliderImage.getChannels().values()) {
				key = channel.getUnits();
				if (channelGroup.containsKey(key))  {
					channelGroup.get(key).add(channel);
				}
				else {
					channelList = new ArrayList<GliderChannel>();
					channelList.add(channel);
					channelGroup.put(key, channelList);
					channelGroupLabels.put(key, channel.getUnits());
				}
			}
			System.err.println("Number of groups = "+channelGroup.keySet().size());

			// Create/Get default category dataset
			if (spectralProfileDialog == null || emptySpectralProfileDialog) {
				dcdsMap = new HashMap<String, DefaultCategoryDataset>();
				for (String ch: channelGroup.keySet().toArray(new String[0])) {
					// Get Default Category Dataset for specific channel data
					dcdsMap.put(ch, new DefaultCategoryDataset());
				}
				spCnt = 1;
				emptySpectralProfileDialog = false;
			}
			else {
				spCnt++;
			}
			
			// Add data to Default Category Dataset
			DefaultCategoryDataset dcds = null;
			float tempval = 0;
			for (String ch: channelGroup.keySet().toArray(new String[0])) {
				channelList = channelGroup.get(ch);
				dcds = dcdsMap.get(ch);
				
				for (GliderChannel channel: channelList.toArray(new GliderChannel[0])) {
					try {
						// The value is read at row point.y and column point.x; an IOException
						// stops the rest of this unit group, while a range error skips only this
						// channel.
						tempval = channel.readScaledPixelValue(gliderImage.getGliderObject().getNcfile(), point.y, point.x);
					} catch (IOException e1) {
						e1.printStackTrace();
						break;
					} catch (InvalidRangeException e) {
						e.printStackTrace();
						// The channel is left out of this point rather than given a stale value.
						continue;
					}
					// Row key "Point n" and column channel label; a second channel with the same
					// label in a group overwrites the first value.
					dcds.addValue(tempval, "Point "+spCnt, channel.getChannelLabel());
				}
			}

			// Create charts
			Map<String, JFreeChart> spectralProfileCharts = new HashMap<String, JFreeChart>();
			JFreeChart spChart = null;
			for (String ch: dcdsMap.keySet().toArray(new String[0])) {
				dcds = dcdsMap.get(ch);

				// The legend is on so each clicked point's series can be told apart.
				spChart = ChartFactory.createLineChart(null,"Channel",channelGroupLabels.get(ch),dcds,PlotOrientation.VERTICAL,true,true,false);
				spectralProfileCharts.put(ch, spChart);
				
				// Alter rotation angle
				CategoryPlot categoryPlot = (CategoryPlot)spChart.getPlot();

				CategoryAxis categoryAxis = categoryPlot.getDomainAxis();
				// Channel names are drawn vertically, and tooltips repeat the full name.
				categoryAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
				
				Object[] columnKeys = dcds.getColumnKeys().toArray();
				for (Object columnStr: columnKeys) {
					categoryAxis.addCategoryLabelToolTip((String)columnStr, (String)columnStr);
				}

				// Add fancier data points
				LineAndShapeRenderer lineAndShapeRenderer = (LineAndShapeRenderer)categoryPlot.getRenderer();
				
				// Every series gets 3-pixel diamond markers with white fill and outlines.
				for(int i=0;i<dcds.getRowCount();i++) {
					lineAndShapeRenderer.setSeriesShapesVisible(i, true);
					lineAndShapeRenderer.setSeriesShape(i, ShapeUtilities.createDiamond(3.0f));
				}
				lineAndShapeRenderer.setDrawOutlines(true);
				lineAndShapeRenderer.setUseFillPaint(true);
				lineAndShapeRenderer.setBaseFillPaint(java.awt.Color.white);
			}
			
			// Update current Spectral Profile Window
			ImagePoint iPt = new ImagePoint(point);
			canvas.addImagePart(iPt);
			// With no dialog recorded, a new marker list is started and a dialog opened on the
			// charts; otherwise the point is appended and the dialog's charts replaced.
			if (spectralProfileDialog == null) {
				imagePoints = new ArrayList<ImagePart>();
				imagePoints.add(iPt);
				spectralProfileDialog = new SpectralProfileDialog(Display.getDefault().getActiveShell(), SWT.NONE);
				spectralProfileDialog.open(channelGroupLabels, spectralProfileCharts, imagePoints);
				spectralProfileDialog = null;
			}
			else {
				imagePoints.add(iPt);
				spectralProfileDialog.updateCharts(spectralProfileCharts, imagePoints);
			}
		}
	}
	
	/**
	 * Marks the datasets for rebuilding on the next click, removes the point markers from the
	 * canvas, and sends one empty chart per unit group so the dialog keeps the same groups.
	 */
	public void clearSpectralProfileCharts() {
		emptySpectralProfileDialog = true;
		
		canvas.removeImageParts(imagePoints);
		imagePoints.clear();

		Map<String, JFreeChart> spectralProfileCharts = new HashMap<String, JFreeChart>();
		JFreeChart spChart = null;
		for (String ch: dcdsMap.keySet().toArray(new String[0])) {
			spChart = ChartFactory.createLineChart(null,"Channel","",null,PlotOrientation.VERTICAL,true,true,false); 
			spectralProfileCharts.put(ch, spChart); 
		}
		spectralProfileDialog.updateCharts(spectralProfileCharts, imagePoints);
	}
	
	/**
	 * Only one pending region exists at a time: the previous one is removed before the new green
	 * outline is added.
	 */
	private void createRegionOfInterest(Rectangle bounds) {
		canvas.removeImagePart(currentROI);
		currentROI = new RegionOfInterest(0, null, bounds, canvas.getDisplay().getSystemColor(SWT.COLOR_GREEN));
		canvas.addImagePart(currentROI);
	}
	
	/**
	 * The pending region is dropped once a sample has been made from it.
	 */
	public void addSample(GliderSample sample) {
		if (currentROI != null) {
			canvas.removeImagePart(currentROI);
			currentROI = null;
		}
		canvas.addImagePart(sample);
	}	
	public void removeSample(GliderSample sample) {
		canvas.removeImagePart(sample);
	}

	/**
	 * Hands the dragged bounds, in image pixel coordinates, to the subset dialog with the current
	 * image.
	 */
	private void createSubset(Rectangle bounds) {
		// Open Subset Dialog and fill out with current image   
		
		SubsetImageDialog subsetImageDialog = new SubsetImageDialog(Display.getDefault().getActiveShell());
		subsetImageDialog.open((ImageGlider) mImage, bounds);
	}

	@SuppressWarnings("unused")
	private void toBinary(int data, int offset) {
		StringBuffer buf = new StringBuffer(32);

		for(int i=0;i<32;i++){
			buf.insert(0, (data&0x00000001)==1?'1':'0');
			data >>>= 1;
		}
		buf.insert(8, ' ');
		buf.insert(17, ' ');
		buf.insert(26, ' ');

		if(offset != 0){
			for(int i=0;i<offset;i++)
				System.err.print("         ");
			System.err.println(buf.toString().substring(27));
		} else {
			System.err.println(buf.toString());
		}
	}

	/**
	 * Returns the source data itself for whole-image bounds; otherwise copies the region row by
	 * row into a new ImageData with the same depth and palette.
	 */
	private ImageData getTargetRegionImageData(Rectangle bounds) {

		if (bounds.equals(canvas.getSourceImage().getBounds())) {
			return canvas.getSourceImage().getImageData();
		}
		int[] imgInts = new int[bounds.width];
		ImageData origData = canvas.getSourceImage().getImageData();

		ImageData targetData = new ImageData(bounds.width, bounds.height, origData.depth, origData.palette);

		for(int line = 0;line<bounds.height; line++){
			try{
				// A row that cannot be copied is printed and left as zero pixels in the result.
				origData.getPixels(bounds.x, bounds.y+line, bounds.width, imgInts, 0);
				targetData.setPixels(0, 0+line, bounds.width, imgInts, 0);
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return targetData;
	}

	/**
	 * Clears every mode and the pending region first, so at most one mode is active after this;
	 * spectral profile and NONE use no drag mode, and transect uses a line drag.
	 */
	public void processCommand(IImageViewCommand command) {
		cancelCommand(false);
		
		switch(command.getImageViewMode()) {
		
		case NONE:
			canvas.setDragMode(null);
			break;
			
		case HISTOGRAM:
			histogramMode = true;
			canvas.setDragMode(IvicsCanvas.DRAG_MODE.BOX);
			break;

		case SCATTER_PLOT:
			scatterPlotMode = true;	
			canvas.setDragMode(IvicsCanvas.DRAG_MODE.BOX);
			break;
			
		case TRANSECT_PROFILE:
			transectProfileMode = true;	
			canvas.setDragMode(IvicsCanvas.DRAG_MODE.LINE);
			break;

		case SPECTRAL_PROFILE:
			spectralProfileMode = true;	
			canvas.setDragMode(null);
			break;

		case SAMPLE:
			sampleSelectMode = true;	
			canvas.setDragMode(IvicsCanvas.DRAG_MODE.BOX);
			break;
		
		case SUBSET:
			subsetMode = true;	
			canvas.setDragMode(IvicsCanvas.DRAG_MODE.BOX);
			break;
		
		}
		
		// The status bar shows the new command's info text.
		infoMsgLabel.setText(command.getCommandInfo());
	}
	
	/**
	 * The pending region is always removed; with cancelROIonly false every mode flag, the drag
	 * mode and the status message are reset too.
	 */
	public void cancelCommand(boolean cancelROIonly){
		// Need to track region of interests with views of transect or histogram
		if (currentROI != null) {
			canvas.removeImagePart(currentROI);
			currentROI = null;
		}
		
		if (!cancelROIonly) {
		
			histogramMode = false;
			scatterPlotMode = false;
			transectProfileMode = false;
			spectralProfileMode = false;
			sampleSelectMode = false;
			subsetMode = false;
		
			canvas.setDragMode(null);
			infoMsgLabel.setText("");
		}
	}

}
