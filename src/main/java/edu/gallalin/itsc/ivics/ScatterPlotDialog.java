package edu.gallalin.itsc.ivics;

import org.eclipse.swt.widgets.Shell;
import org.jfree.chart.JFreeChart;

/**
 * Shows the scatter plot charts of a region of the image.
 */
public class ScatterPlotDialog extends ChartDialog {

	public ScatterPlotDialog(Shell parent, int style) {
		super(parent, style);
	}

	public void open(JFreeChart[] charts, ImagePart region) {
		open("Scatter Plot", charts, region);
	}
}
