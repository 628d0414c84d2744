/*
 * Fills the shared glider header for OPeNDAP input with a fixed data type and comment and an empty
 * data source, and logs that no source was given.
 */
package edu.gallalin.itsc.opendapall;

import edu.gallalin.itsc.gliderobject.GliderHeader;

import java.io.IOException;

import ucar.nc2.NetcdfFile;

public class OpendapNcAllMetaData extends GliderHeader {



	OpendapNcAllOptions mOpendapOptions;

	
	public void init(NetcdfFile ncfile, String NCFileName ) throws IOException{
		setDataType("Opendap");		
		setDataComment("Opendap DATA");
		
		setDataSource("");
		OpendapNcAllLog.Log("Data Source not specified");
		
	}

}
