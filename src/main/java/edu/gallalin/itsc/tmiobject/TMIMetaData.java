/*
 * When init is called, fills the header with fixed TMI values: type label, source, spatial
 * resolution, satellite altitude and comment, plus a default of 104 pixels per line.
 */
package edu.gallalin.itsc.tmiobject;

import edu.gallalin.itsc.gliderobject.GliderHeader;

import java.io.IOException;

import ucar.nc2.NetcdfFile;

public class TMIMetaData extends GliderHeader {

	TMIOptions mTmiOptions;

	public TMIMetaData() {}

	public void init(NetcdfFile ncfile, String NCFileName, TMIOptions opt) throws IOException  {  

		mTmiOptions = opt;

		setDataType("TMI");
		setDataSource(new String("0"));
		setSpatialResolution(480.7600f);  
		setSatelliteAltitude(350.837f);
		setNumPix(104);
		setDataComment("TMI DATA");

	}	
}
