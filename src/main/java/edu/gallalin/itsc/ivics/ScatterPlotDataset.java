package edu.gallalin.itsc.ivics;

import org.jfree.data.xy.DefaultXYDataset;

/**
 * One series of the values of a colour (x) against those of another (y), pixel by pixel.
 */
public class ScatterPlotDataset extends DefaultXYDataset {

	private static final long serialVersionUID = 1L;

	public ScatterPlotDataset(String xName, String yName, double[] x, double[] y) {
		addSeries(xName + " / " + yName, new double[][] { x, y });
	}
}
