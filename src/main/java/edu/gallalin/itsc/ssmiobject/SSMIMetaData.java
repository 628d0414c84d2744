/*
 * Fills a glider header for SSMI input. The data source is the title's characters at indexes 1 and
 * 2, and the altitude is 849.5 when that text is "13" and 854.5 otherwise. Pixel count, spatial
 * resolution and comment are fixed.
 */
package edu.gallalin.itsc.ssmiobject;

import edu.gallalin.itsc.gliderobject.GliderHeader;

import java.io.IOException;

import ucar.nc2.NetcdfFile;

public class SSMIMetaData extends GliderHeader {


	
	SSMIOptions mSsmiOptions;
	
	public void init(NetcdfFile ncfile, String NCFileName, SSMIOptions opt )throws IOException
	{
		mSsmiOptions = opt;
		setDataType("SSMI");		
		setDataSource( new String(ncfile.getTitle().substring(1,3)));
		float altitude = 0;
		if(getDataSource().equals("13"))
		{
			altitude = 849.5f;
			setSatelliteAltitude(altitude);
		}
		else
		{
			altitude = 854.5f;
			setSatelliteAltitude(altitude);
		}	
		setNumPix(128);
		setSpatialResolution(25000.0f);
		setDataComment("SMMI DATA");
	}

	
	
}
