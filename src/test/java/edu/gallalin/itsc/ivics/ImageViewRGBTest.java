/*
 * Opens an ImageViewRGB on a plain shell before each test and drives it by loading Glider and GSF
 * files, asking for histogram and scatter charts, and using the transect and spectral profile
 * modes. Chart jobs block in a dialog, so chartsShownBy queues a runnable with asyncExec before
 * running the job; that runnable runs in the dialog's event loop, takes the chart from each
 * ChartCanvas on the other shells and closes them, which lets the job return. Mouse and key input
 * are sent as SWT events.
 */
package edu.gallalin.itsc.ivics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static edu.gallalin.itsc.ivics.ViewTestSupport.drag;
import static edu.gallalin.itsc.ivics.ViewTestSupport.mouse;

import edu.gallalin.itsc.gliderobject.GliderTestFiles;
import edu.gallalin.itsc.gsf.GsfTestFiles;
import edu.gallalin.itsc.ivics.ChartDialog.ChartCanvas;
import edu.gallalin.itsc.ivics.handlers.HistogramROICommandHandler;
import edu.gallalin.itsc.ivics.handlers.SpectralProfileCommandHandler;
import edu.gallalin.itsc.ivics.handlers.TransectProfileCommandHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The image view's jobs on a plain shell (no workbench): open, the charts, the modes.
 */
public class ImageViewRGBTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Display display;
	private Shell shell;
	private ImageViewRGB view;

	@Before
	public void openView() {
		display = Display.getDefault();
		shell = new Shell(display);
		shell.setSize(700, 500);
		view = ViewTestSupport.openImageView(shell);
	}

	@After
	public void close() {
		ViewTestSupport.closeAll();
	}

	private void flush() {
		// Dispatches events until none are pending.
		while (display.readAndDispatch()) {
		}
	}

	private File glider() throws Exception {
		// 4 data channels plus latitude and longitude, 30 lines of 40 pixels.
		return GliderTestFiles.writeGlider(tmp.newFile("scene.gld"), 4, 30, 40);
	}

	/**
	 * Runs the job, which blocks in a chart dialog, and returns the charts that dialog showed.
	 */
	private List<JFreeChart> chartsShownBy(Runnable job, final Runnable whileOpen) {
		ViewTestSupport.forceActive(shell);
		final List<JFreeChart> charts = new ArrayList<JFreeChart>();
		// The runnable has to be queued first because job.run() does not return until its dialog
		// closes; the dialog's event loop runs it.
		display.asyncExec(new Runnable() {
			public void run() {
				if (whileOpen != null) {
					// whileOpen runs before the charts are taken, so it can still act on the open
					// dialog.
					whileOpen.run();
				}
				for (Shell s : display.getShells()) {
					if (s != shell) {
						for (Control c : s.getChildren()) {
							if (c instanceof ChartCanvas) {
								charts.add(((ChartCanvas) c).getChart());
							}
						}
						// Closing the dialog ends its event loop, so job.run() can return.
						s.close();
					}
				}
			}
		});
		job.run();
		return charts;
	}

	@Test
	public void openGliderShowsItsRgbComposite() throws Exception {
		File file = glider();
		view.setImage(file.getPath());
		flush();
		assertTrue(view.getImage() instanceof ImageGlider);
		assertEquals("scene.gld", view.getPartName());
		assertEquals(40, view.canvas.getSourceImage().getBounds().width);
		assertEquals(30, view.canvas.getSourceImage().getBounds().height);
		int rgb = view.getImage().getBufferedImage().getRGB(10, 20);
		// The SWT pixel, looked up in its palette, must equal the low 24 bits of the rendered
		// image's colour at the same place.
		RGB shown = view.canvas.getSourceImage().getImageData().palette.getRGB(view.canvas.getSourceImage().getImageData().getPixel(10, 20));
		assertEquals(rgb & 0xffffff, (shown.red << 16) | (shown.green << 8) | shown.blue);
		// the composite starts with the first three data channels
		assertEquals(0, view.getImage().getRedChan());
		assertEquals(2, view.getImage().getBlueChan());
	}

	@Test
	public void openGsfShowsItsRgbComposite() throws Exception {
		File file = GsfTestFiles.writeGsf(tmp.newFile("scene.gsf"), 3, 20, 30);
		view.setImage(file.getPath());
		flush();
		assertTrue(view.getImage() instanceof ImageGSF);
		assertEquals("scene.gsf", view.getPartName());
		assertEquals(30, view.canvas.getSourceImage().getBounds().width);
	}

	@Test
	public void histogramShowsOneChartPerColourOrOneForGrayscale() throws Exception {
		view.setImage(glider().getPath());
		List<JFreeChart> charts = chartsShownBy(new Runnable() {
			public void run() {
				view.displayHistogramForEntireImage();
			}
		}, null);
		// One chart per colour; green uses Band 1 because the composite starts on channels 0, 1
		// and 2.
		assertEquals(3, charts.size());
		assertEquals("Band 1", charts.get(1).getXYPlot().getDomainAxis().getLabel());

		// Band 3 on all three colours makes the image grayscale; it is marked changed, rendered
		// again and repainted before the region histogram.
		view.getImage().setRGBChans(3, 3, 3);
		view.getImage().setImageChanged(true);
		view.getImage().updateImage();
		view.repaintView();
		// Region histogram mode: the drag below opens the chart.
		view.processCommand(new HistogramROICommandHandler());
		charts = chartsShownBy(new Runnable() {
			public void run() {
				drag(view, 5, 5, 14, 9);
			}
		}, null);
		assertEquals(1, charts.size());
		assertEquals("Band 3 in all 3 channels", charts.get(0).getXYPlot().getDomainAxis().getLabel());
		// the dragged box, both ends included, holds 10 x 5 pixels
		assertEquals(50.0, sum(charts.get(0)), 0.0);
	}

	private double sum(JFreeChart histogram) {
		// Adds the counts of series 0, giving the number of pixels in the histogram.
		double total = 0;
		for (int item = 0; item < histogram.getXYPlot().getDataset().getItemCount(0); item++) {
			total += histogram.getXYPlot().getDataset().getYValue(0, item);
		}
		return total;
	}

	@Test
	public void scatterPlotShowsThreePairsOfColours() throws Exception {
		view.setImage(glider().getPath());
		List<JFreeChart> charts = chartsShownBy(new Runnable() {
			public void run() {
				view.displayScatterPlotForVisibleImage();
			}
		}, null);
		assertEquals(3, charts.size());
		// 40 × 30 = 1200 points, one per pixel.
		assertEquals(1200, charts.get(0).getXYPlot().getDataset().getItemCount(0));
		assertEquals("Band 2", charts.get(1).getXYPlot().getRangeAxis().getLabel());
	}

	@Test
	public void transectProfileFollowsTheDraggedLineAndEscapeLeavesTheMode() throws Exception {
		view.setImage(glider().getPath());
		view.processCommand(new TransectProfileCommandHandler());
		// Transect mode makes the canvas drag a line.
		assertEquals(IvicsCanvas.DRAG_MODE.LINE, view.canvas.getDragMode());
		List<JFreeChart> charts = chartsShownBy(new Runnable() {
			public void run() {
				drag(view, 2, 3, 12, 8);
			}
		}, null);
		assertEquals(1, charts.size());
		// one sample a pixel along the longer axis, both ends included
		assertEquals(11, charts.get(0).getXYPlot().getDataset().getItemCount(0));
		int end = view.getImage().getBufferedImage().getRGB(12, 8);
		// Series 1 follows green, bits 8 to 15 of the colour; its last sample is the end pixel
		// (12, 8).
		assertEquals((end >> 8) & 0xff, charts.get(0).getXYPlot().getDataset().getYValue(1, 10), 0.0);

		Event escape = new Event();
		escape.keyCode = SWT.ESC;
		// A KeyDown with ESC on the canvas leaves transect mode and clears the drag mode.
		view.canvas.notifyListeners(SWT.KeyDown, escape);
		assertFalse(view.transectProfileMode);
		assertEquals(null, view.canvas.getDragMode());
	}

	@Test
	public void spectralProfileAddsAPointPerClick() throws Exception {
		view.setImage(glider().getPath());
		view.processCommand(new SpectralProfileCommandHandler());
		final List<JFreeChart> charts = new ArrayList<JFreeChart>();
		// The first click opens the dialog with Point 1; the second, made while it is open, adds
		// Point 2, and the charts are taken at that point, not from the list chartsShownBy
		// returns.
		chartsShownBy(new Runnable() {
			public void run() {
				mouse(view, SWT.MouseDown, 4, 6);
				mouse(view, SWT.MouseUp, 4, 6);
			}
		}, new Runnable() {
			public void run() {
				// a second click while the dialog is open adds Point 2 to its charts
				mouse(view, SWT.MouseDown, 7, 9);
				mouse(view, SWT.MouseUp, 7, 9);
				for (Shell s : display.getShells()) {
					for (Control c : s.getChildren()) {
						if (c instanceof ChartCanvas) {
							charts.add(((ChartCanvas) c).getChart());
						}
					}
				}
			}
		});
		// channels grouped by units: Albedo, Kelvin, Degrees
		assertEquals(3, charts.size());
		for (JFreeChart chart : charts) {
			CategoryPlot plot = chart.getCategoryPlot();
			if ("Albedo".equals(plot.getRangeAxis().getLabel())) {
				assertEquals(2, plot.getDataset().getRowCount());
				assertEquals(GliderTestFiles.value(2, 9, 7), plot.getDataset().getValue("Point 2", "Band 2").floatValue(), 0f);
				assertEquals(GliderTestFiles.value(0, 6, 4), plot.getDataset().getValue("Point 1", "Band 0").floatValue(), 0f);
			}
		}
	}
}
