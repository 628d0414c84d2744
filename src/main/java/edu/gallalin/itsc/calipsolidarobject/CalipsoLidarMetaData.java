/*
 * Reads the granule-wide metadata the channels depend on: mean spacecraft altitude, the altitude
 * of each profile bin, per-profile latitude and longitude, start and stop times, and the profile
 * count. init must run before CalipsoLidarChannels.init, which sizes its images from the line and
 * pixel counts set here and reads the latitude, longitude and altitude arrays. Start and stop
 * strings come from the coremetadata text through getMetadataObjectValue and are parsed at fixed
 * character positions.
 */
package edu.gallalin.itsc.calipsolidarobject;

import edu.gallalin.itsc.gliderobject.GliderHeader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import ucar.ma2.Array;
import ucar.ma2.ArrayFloat;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

//Class functions:
//create date object, then get julian day

public class CalipsoLidarMetaData extends GliderHeader {
	
	/**
	 * One entry per image line; its length sets the line count.
	 */
	private float LidarDataAltitudes[];
	private float Latitude[];
        private float Longitude[];

        String mCoreMetaData = null;

        public float[] getLat() {
                return Latitude;
        }

         public float[] getLon() {
                return Longitude;
        }

          public float[] getElevation() {
                return LidarDataAltitudes;
        }

		
	  public void init(NetcdfFile ncfile, String NCFileName) throws IOException {
				
	        Variable var;
		
		setDataType("Calipso Lidar");
		setVerticalOrientation(true);
		
		/* read satellite altitude */
	        var = ncfile.findVariable("/Spacecraft_Altitude");
		if (var == null) {
			   System.out.println("Error: cannot find variable Spacecraft_Altitude");
			   throw new IOException();
		}
			ArrayFloat altitude;
			// reduce() drops length-1 dimensions, and the cast needs float data in the file or it
			// throws ClassCastException.
			altitude = (ArrayFloat)var.read().reduce();
			
			float satHeight = 0.0f;
			int ind1;
			
			for (ind1=0;ind1<altitude.getSize();++ind1)
                                satHeight += altitude.getFloat(ind1);
			// After the loop ind1 equals the element count, so this gives the mean; an empty array
			// gives 0/0, which is NaN.
			satHeight /= ind1;
			setSatelliteAltitude(satHeight);		
		
		
		/* read Lidar Data Altitudes */
	        var = ncfile.findVariable("/metadata.Lidar_Data_Altitudes");
		if (var == null) {
			   System.out.println("Error: cannot find variable metadata/Lidar_Data_Altitudes");
			   throw new IOException();
		}
	        LidarDataAltitudes = (float [])var.read().copyTo1DJavaArray();
		setNumLines(LidarDataAltitudes.length);
		
                
                /* read Latitude and Longitude */
		var = ncfile.findVariable("/Latitude");
		if (var == null) {
			System.out.println("Error: cannot find variable Latitude");
			throw new IOException();
		}
		// reduce() drops any length-1 dimension so that copyTo1DJavaArray yields one value per
		// profile.
		Latitude = (float[]) var.read().reduce().copyTo1DJavaArray();
		
		var = ncfile.findVariable("/Longitude");
		if (var == null) {
			   System.out.println("Error: cannot find variable Longitude");
			   throw new IOException();
		}
		Longitude = (float[]) var.read().reduce().copyTo1DJavaArray();
                 
                // read start and end dates and times 
		
                /* get file startdate and enddate */
		var = ncfile.findVariable("/coremetadata");
		if (var == null) {
			   System.out.println("Error: cannot find variable coreMetadata");
			   throw new IOException();
		}

                Array MetaBuffer = null;
                
                try {
                    MetaBuffer = var.read();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
                try {
                    // The variable's raw bytes are decoded as one UTF-8 string that
                    // getMetadataObjectValue searches.
                    mCoreMetaData = new String(MetaBuffer.getDataAsByteBuffer().array(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                
                String startDate = getMetadataObjectValue("START_DATE");
                if (startDate == null) {
                    System.out.printf("start date not found\n");
                    throw new IOException();
                }
                String endDate = getMetadataObjectValue("STOP_DATE");
                if (endDate == null) {
                    System.out.printf("end date not found\n");
                    throw new IOException();
                }
                // The date string is read by fixed position: characters 0-3 year, 5-6 month, 8-9
                // day, 11-12 hour, 14-15 minute and 17-24 seconds. A shorter string throws
                // StringIndexOutOfBoundsException.
                String tempStr = startDate.substring(0, 4);
                setYear(Integer.parseInt(tempStr));
                tempStr = startDate.substring(5, 7);
                setMonth(Integer.parseInt(tempStr));
                tempStr = startDate.substring(8, 10);
                setDay(Integer.parseInt(tempStr));

		// get day of year
		Calendar calendar = new GregorianCalendar();
		// The calendar starts at the current time, and only year, month and date are replaced.
		// Calendar months are zero-based, hence the minus one.
		calendar.set(Calendar.YEAR, getYear());
		calendar.set(Calendar.MONTH, getMonth() - 1);
		calendar.set(Calendar.DATE, getDay());
		
		int DayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
		setDayOfYear(DayOfYear);		
		System.out.printf("start date %s:  year %d month %d day %d,  jday %d\n",
		      startDate, getYear(), getMonth(), getDay(), DayOfYear);

                // get start time
     		tempStr = startDate.substring(11, 13);
     		int  hour = Integer.parseInt(tempStr);
     		
		tempStr = startDate.substring(14,16);
		int minute = Integer.parseInt(tempStr);
		
		tempStr = startDate.substring(17, 25);
		float second = Float.parseFloat(tempStr);

		// Time is kept as fractional hours, e.g. hour 10, minute 30 and second 36.0 give 10 + 0.5
		// + 0.01 = 10.51.
		float beginTime = hour + minute / 60.0f + second / 3600.0f;

	        System.out.printf("begin time %f\n", beginTime);

		setStartTime(beginTime);

		// get end time
		tempStr = endDate.substring(11, 13);
		hour = Integer.parseInt(tempStr);
		
		tempStr = endDate.substring(14,16);
		minute = Integer.parseInt(tempStr);
		
		tempStr = endDate.substring(17, 25);

		second = Float.parseFloat(tempStr);


		float endTime = hour + minute / 60.0f + second / 3600.0f;
		
		// A stop time earlier than the start is taken as the next day, e.g. start 23.9 and stop
		// 0.1 make the end 24.1.
		if (endTime < beginTime)
		    endTime += 24.0;

		
		System.out.printf("end time %f\n", endTime);

		setEndTime(endTime);

		
		/* get total ray paths */
		int Sizes[] = null;
		var = ncfile.findVariable("/Total_Attenuated_Backscatter_532");
		if (var == null) {
			   System.out.println("Error: cannot find variable Total_Attenuated_Backscatter_532");
			   throw new IOException();
		}
		
		Sizes = var.getShape();
		// The profile count is dimension 0 of the 532 nm total backscatter, the same dimension
		// CalipsoLidarChannels uses as its pixel count.
		setNumPix(Sizes[0]);
		
		System.out.println("heights (lines) "+ LidarDataAltitudes.length + " scans (pix) " + Sizes[0]);
		
		/* get spatial resolution */
		setSpatialResolution(70.0f);
		
		/* compute location information */
		setDataComment("Calipso Lidar DATA");
		// Both start pairs take the first profile's position and both end pairs the last.
		setStartLat1(Latitude[0]);
		setStartLat2(Latitude[0]);
		setStartLon1(Longitude[0]);
		setStartLon2(Longitude[0]);
		setEndLat1(Latitude[Latitude.length - 1]);
		setEndLat2(Latitude[Latitude.length - 1]);
		setEndLon1(Longitude[Longitude.length - 1]);
		setEndLon2(Longitude[Longitude.length - 1]);
		setDataSource("Standard");
	}
	
    /**
     * Returns the text between the first and second double quote after the first occurrence of
     * attrName anywhere in the metadata, e.g. NAME = "value" yields value. It returns null if the
     * metadata is unread or the name is absent. At least one quote must follow the name, or
     * indexing the split array throws.
     */
    String getMetadataObjectValue(String attrName) {
        if (mCoreMetaData == null) {
            System.out.println("getMetadataObjectValue: CoreMetaData.0 not defined");
            return null;
        }
        int index = mCoreMetaData.indexOf(attrName);
        if (index < 0) {
            System.out.printf("getOneTextObjectValue: cannot find attribute %s\n", attrName);
            return null;
        }
        String tempStr  = mCoreMetaData.substring(index);
        String[] splitStr = tempStr.split("\"");
        System.out.printf("attribute %s value %s\n", attrName, splitStr[1]);
        return splitStr[1];

    }

}
