package edu.gallalin.itsc.ivics;

import org.eclipse.swt.widgets.Shell;
import org.jfree.chart.JFreeChart;

/**
 * Shows the profile of the red, green and blue values along a transect of the image.
 */
public class TransectProfileDialog extends ChartDialog {

	public TransectProfileDialog(Shell parent, int style) {
		super(parent, style);
	}

	public void open(JFreeChart chart, ImagePart transect) {
		open("Transect Profile", new JFreeChart[] { chart }, transect);
	}
}
