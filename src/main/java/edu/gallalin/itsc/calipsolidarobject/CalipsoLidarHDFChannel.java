/*
 * Adds to the generic channel a link to its source variable, a missing-data mask and a fill value,
 * all set or read by CalipsoLidarChannels.
 */
package edu.gallalin.itsc.calipsolidarobject;

import edu.gallalin.itsc.gliderobject.BitMask;
import edu.gallalin.itsc.gliderobject.GliderChannel;

import ucar.nc2.Variable;

public class CalipsoLidarHDFChannel extends GliderChannel {
    
	/**
	 * Stays null for navigation channels, which are built from header arrays instead.
	 */
	private Variable var;
	BitMask mMissingData = null; //!<mask of missing data areas
	float mFillValue = -9999.0f;
	
       public void setVariable(Variable v) {
             var=v;
       }
       
       public Variable getVariable() {
           return var;
       }

	public BitMask getMissingData() {
		return mMissingData;
	}
	
	    public CalipsoLidarHDFChannel(int index, float max, float min, int type, String units, String label,
		    String comment, float wavelength, float resolution, int Pix, int Lines) {
		/* call parent constructor */
		super(index, max, min, type, units, label, comment, wavelength, resolution, Pix, Lines);

	    }
	

	public CalipsoLidarHDFChannel() {
	}

}
