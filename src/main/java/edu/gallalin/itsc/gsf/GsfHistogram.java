package edu.gallalin.itsc.gsf;

import edu.gallalin.itsc.constants.GliderHeaderConstants;

/**
 * Histogram settings of GSF images: one bin for each value of a byte.
 */
public class GsfHistogram {

	public static short NumHistogramBins = GliderHeaderConstants.NumHistogramBins;
}
