/*
 * Subclasses call open with a title, the charts and the image part they belong to. open builds a
 * modeless, resizable shell with one equal-width column per chart, so all the charts sit in one
 * row. run then pumps events itself until the shell is disposed.
 */
package edu.gallalin.itsc.ivics;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jfree.chart.JFreeChart;

/**
 * A dialog that shows JFreeChart charts side by side for an image part. Closing it removes the
 * part from the image. open blocks until the dialog is closed, while the workbench keeps running.
 */
public abstract class ChartDialog extends Dialog {

	protected Shell shell;

	public ChartDialog(Shell parent, int style) {
		super(parent, style);
	}

	protected void open(String title, JFreeChart[] charts, final ImagePart part) {
		createShell(title, charts.length);
		for (JFreeChart chart : charts) {
			new ChartCanvas(shell, chart);
		}
		// The part is removed whenever the shell is disposed, whether by its close button or by
		// other code.
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				part.removePart();
			}
		});
		run();
	}

	protected void createShell(String title, int columns) {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MODELESS);
		shell.setText(title);
		shell.setLayout(new GridLayout(columns, true));
	}

	protected void run() {
		// pack sizes the shell from each canvas's 360 by 280 hint before the shell is shown.
		shell.pack();
		shell.open();
		Display display = shell.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Draws a chart at the size of the control.
	 */
	public static class ChartCanvas extends Canvas {

		private JFreeChart chart;

		public ChartCanvas(Composite parent, JFreeChart chart) {
			super(parent, SWT.NONE);
			this.chart = chart;
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			data.widthHint = 360;
			data.heightHint = 280;
			setLayoutData(data);
			addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					Rectangle area = getClientArea();
					// A zero or negative size leaves nothing to draw, so painting stops here.
					if (area.width <= 0 || area.height <= 0) {
						return;
					}
					try {
						// The chart is rendered afresh at the current client size on every paint,
						// so resizing the shell rescales it.
						Image image = new Image(getDisplay(), IvicsCanvas.toImageData(
								ChartCanvas.this.chart.createBufferedImage(area.width, area.height)));
						e.gc.drawImage(image, 0, 0);
						// The SWT Image holds native resources, so it is disposed right after it
						// is drawn.
						image.dispose();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			});
		}

		public JFreeChart getChart() {
			return chart;
		}

		public void setChart(JFreeChart chart) {
			this.chart = chart;
			// redraw makes the next paint render the new chart.
			redraw();
		}
	}
}
