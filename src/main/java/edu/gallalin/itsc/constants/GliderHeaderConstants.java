package edu.gallalin.itsc.constants;

public class GliderHeaderConstants {

	/**
	 * This is not final, so any assignment changes the bin count for every user. 256 equals the
	 * number of values one byte can hold.
	 */
	public static short NumHistogramBins = 256;

	public static final int GSF_CHAR_LENGTH = 120;

	// File access modes
	public static final int GSF_READ_ONLY = 1;
	public static final int GSF_WRITE_ONLY = 2;
	public static final int GSF_APPEND = 3;

	public static final int GSF_GENERIC = 0;
	public static final int GSF_AVHRR_LAC = 1;
	public static final int GSF_AVHRR_GAC = 2;
	public static final int GSF_MAS = 3;
	public static final int GSF_VIRS = 4;
	public static final int GSF_LANDSAT_TM = 5;
	public static final int GSF_GOES = 6;
	public static final int GSF_MODIS = 7;
	public static final int GSF_ASTER = 8;
	public static final int GSF_CLOUD_VIS_VIRS = 9;
	public static final int GSF_CLOUD_VIS_MODIS = 10;
	public static final int GSF_LANDSAT_MSS = 11;
	public static final int GSF_LANDSAT_ETM = 12;
	public static final int GSF_IKONOS = 13;
	public static final int GSF_MSG = 14;
	/**
	 * GSF_UNSUPPORTED sits between valid codes, with 16 to 18 after it. A test like "code >=
	 * GSF_UNSUPPORTED" does not detect unsupported sensors.
	 */
	public static final int GSF_UNSUPPORTED = 15;

	public static final int GSF_TMI = 16;
	public static final int GSF_SSMI = 17;
	public static final int GSF_AMSU = 18;

	// *** Special Spatial ID codes for the AVHRR with Gac Format ***
	public static final int GSF_AVHRR_NUMCHAN = 6;

	// *** Special Spatial ID codes for the Mas Format ***
	public static final int MAS_START_CHANNEL = 100;

	public static final int DATACOMMENTLENGTH = 2000;
	public static final int GSF_MAX_COMPOSITES = 100;

	/** This constant is the current version of Glider database file */
	public static String VersionText = "2.3";
	public static String GSFString = "GSF";

	// METADATA lengths
	public static final int GSF_METADATALENGTH = 20000;
	/**
	 * These are metadata type codes, separate from the GSF_METADATALENGTH size above.
	 */
	public static final int GSF_METADATA_NONE = 0;
	public static final int GSF_METADATA_NLAPS = 1;
	public static final int GSF_METADATA_LSAT_GTIF = 2;
	public static final int GSF_METADATA_ERDAS = 3;

	/**
	 * The number of navigation points to save off per scan line.
	 */
	public static final int NUM_NAV_PTS = 51;

	public static final int NUM_LAC_PIX = 2048;
	public static final int GSF_MAX_CHAN = 1000;
}
