package edu.gallalin.itsc.ivics;

import org.eclipse.swt.widgets.Shell;
import org.jfree.chart.JFreeChart;

/**
 * Shows the histogram charts of a region of the image.
 */
public class HistogramDialog extends ChartDialog {

	public HistogramDialog(Shell parent, int style) {
		super(parent, style);
	}

	public void open(JFreeChart[] charts, ImagePart region) {
		open("Histogram", charts, region);
	}
}
