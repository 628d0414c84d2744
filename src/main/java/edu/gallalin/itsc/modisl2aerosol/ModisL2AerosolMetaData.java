/*
 * Header for MODIS level 2 aerosol data; init keeps the options and sets fixed type, source,
 * resolution, altitude and comment values, while counts, corners and times are filled later by
 * ModisL2AerosolChannels.
 */
package edu.gallalin.itsc.modisl2aerosol;

import edu.gallalin.itsc.gliderobject.GliderHeader;

import java.io.IOException;

import ucar.nc2.NetcdfFile;

public class ModisL2AerosolMetaData extends GliderHeader {
	
	ModisL2AerosolOptions mModisOptions;
	
	
	
	
	// All the get/set methods are in GliderHeader
	
	public void init(NetcdfFile ncfile, String NCFileName, ModisL2AerosolOptions opt) throws IOException{

		mModisOptions = opt;
		this.setDataType("MODIS_AEROSOL");
		this.setDataSource(new String("0"));
		this.setSpatialResolution(10000.0f);
		this.setSatelliteAltitude(0.0f);
		this.setDataComment("MODIS LEVEL 2 AEROSAL DATA");
		
	}
	
}
