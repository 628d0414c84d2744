package edu.gallalin.itsc.ivics;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Variables used for Image display and other Image related dialog
 */
public class ImageConstants {
    // Identifiers of the image display modes
    public static String SELECT_RGB = "RGB";
    public static String SELECT_GRAYSCALE = "GRAYSCALE";
    
    // Array of possible Modes of Image displays
    public static String[][] modeOptions = {
        { "RGB", SELECT_RGB },
        { "Grayscale", SELECT_GRAYSCALE }
    };
    
    /**
     * These fields are not final, and the option arrays took their values at class load.
     * Reassigning a field later leaves the arrays unchanged.
     */
    public static String DEFAULT_MODE = SELECT_RGB;
    
    public static String SCALE_TO_FILE = "SCALE_TO_FILE";

	public static String SCALE_TO_DATA_RANGE = "SCALE_TO_DATA_RANGE";
	
	public static String SCALE_TO_VIEW = "SCALE_TO_VIEW";
	
	// Array of possible Scaling options
    public static String[][] scaleOptions = {
        { "Scale To File", SCALE_TO_FILE },
        { "Scale To Data Range", SCALE_TO_DATA_RANGE },
        { "Scale To View", SCALE_TO_VIEW }
    };
    
    public static String DEFAULT_SCALING = SCALE_TO_FILE;
    
    
    public static final int IAC_FRAME_WIDTH = 300;
    public static final int IAC_FRAME_HEIGHT = 250;
    
    // default and active image part colors
    public static final Color DEFAULT_IMAGE_PART_COLOR = new Color(Display.getDefault(), 255, 255, 255);
    /**
     * Both colors are built from Display.getDefault() when this class first loads, so the first
     * access belongs on the UI thread.
     */
    public static final Color ACTIVE_IMAGE_PART_COLOR = new Color(Display.getDefault(), 255, 0, 0);
    
    public enum IMAGE_VIEW_MODE {NONE, HISTOGRAM, SCATTER_PLOT, TRANSECT_PROFILE, SPECTRAL_PROFILE, SAMPLE, SUBSET};
}
