/*
 * Rebuilds a full-resolution latitude or longitude grid from a coarse grid of navigation points
 * held in static fields. Callers set the counts, the start offset and interval, the source Array
 * and, for latitude, the validation check, then call interpolateLatitude or interpolateLongitude,
 * which replaces Lat or Lon. Each runs two passes: down every navigation column from
 * NonInterpolatedScans to InterpolatedScans rows, then along every resulting row from NumNavPts to
 * Max_EV_frames samples. Both passes use the same StartNavPoint and NavPointInterval, and all of
 * this state is shared by every caller of the class.
 */
package edu.gallalin.itsc.utilityfunctions;

import java.io.IOException;

import ucar.ma2.Array;
import ucar.ma2.Index;

public class InterpolationUtility {

	private static int			NonInterpolatedScans;
	private static int			InterpolatedScans;
	private static int			NumNavPts;
	private static int			StartNavPoint;
	private static int			NavPointInterval;
	private static int			Max_EV_frames;
	/**
	 * Read as a two-dimensional grid indexed (scan, navigation point); it needs at least
	 * NonInterpolatedScans rows and NumNavPts columns.
	 */
	private static Array		OriginalDataBuffer;
	private static float[][]	Lat;
	private static float[][]	Lon;
	/**
	 * Consulted only by interpolateRowCol, so it must be set before interpolateLatitude; the
	 * longitude path never reads it.
	 */
	private static ValidateValue ValidationFunction;


	public static void setValidationFunction(ValidateValue validationFunction) {
		ValidationFunction = validationFunction;
	}

	public int getNonInterpolatedScans() {
		return NonInterpolatedScans;
	}

	public static void setNonInterpolatedScans(int nonInterpolatedScans) {
		NonInterpolatedScans = nonInterpolatedScans;
	}

	public int getInterpolatedScans() {
		return InterpolatedScans;
	}

	public static void setInterpolatedScans(int interpolatedScans) {
		InterpolatedScans = interpolatedScans;
	}

	// Number of Interpolation points
	public static int getNumNavPts() {
		return NumNavPts;
	}

	public static void setNumNavPts(int numNavPts) {
		NumNavPts = numNavPts;
	}

	//  first navigation point index in number of scans
	public static int getStartNavPoint() {
		return StartNavPoint;
	}

	public static void setStartNavPoint(int startNavPoint) {
		StartNavPoint = startNavPoint;
	}

	public static int getNavPointInterval() {
		return NavPointInterval;
	}

	// distance between nav points - fixed interval
	public static void setNavPointInterval(int navPointInterval) {
		NavPointInterval = navPointInterval;
	}

	public static int getMax_EV_frames() {
		return Max_EV_frames;
	}

	// number of scan lines to process less even multiple of
	// interpolation interval.
	public static void setMax_EV_frames(int maxEVFrames) {
		Max_EV_frames = maxEVFrames;
	}

	public static Array getOriginalDataBuffer() {
		return OriginalDataBuffer;
	}

	public static void setOriginalDataBuffer(Array originalDataBuffer) {
		OriginalDataBuffer = originalDataBuffer;
	}

	public static float[][] getLat() {
		return Lat;
	}

	public static float[][] getLon() {
		return Lon;
	}
	
	//! Routine to read and interpolate the latitude values
	/**
	 * This routine reads and interpolates the nav geo values
	 */
	public  static void interpolateLatitude() throws IOException
	{
		float[] ColumnLatBuffer = new float[NonInterpolatedScans];
		float[] ColumnLat = new float[InterpolatedScans];
		float[][] LineLat = new float[InterpolatedScans][NumNavPts];
		Index index = OriginalDataBuffer.getIndex();
		
		for (int ind1 = 0; ind1 < NumNavPts; ind1++)
		{
			for (int ind2 = 0; ind2 < NonInterpolatedScans; ind2++)
			{
                                try {
                                    // A failed read only prints the error, so that entry keeps the
                                    // value from the previous column, or 0 on the first column.
                                    ColumnLatBuffer[ind2] = OriginalDataBuffer.getFloat(index.set(ind2, ind1));
                                }
                                catch (Exception e) { System.out.println(e.toString());}
			}
		                
			// Column pass: the NonInterpolatedScans values of one navigation column are treated as
			// nav points and spread over InterpolatedScans rows.
			interpolateRowCol(ColumnLatBuffer, ColumnLat, NonInterpolatedScans,
					InterpolatedScans, StartNavPoint, NavPointInterval);
			
			for (int ind2 = 0; ind2 < InterpolatedScans; ind2++)
			{             
				LineLat[ind2][ind1] = ColumnLat[ind2];
			}
		}
		System.out.printf("interpolatedscans %d maxevframes %d\n",
			 InterpolatedScans, Max_EV_frames);
		
		Lat = new float[InterpolatedScans][Max_EV_frames];
		float[] RowLat = new float[Max_EV_frames];
		
		for (int ind1 = 0; ind1 < InterpolatedScans; ind1++)
		{
			interpolateRowCol(LineLat[ind1], RowLat, NumNavPts, Max_EV_frames,
					StartNavPoint, NavPointInterval);
			
			for (int ind2 = 0; ind2 < Max_EV_frames; ind2++)
			{
				Lat[ind1][ind2] = RowLat[ind2];
			}
			// A row starting at exactly 0 only prints a message; its values are kept as computed.
			if (Lat[ind1][0] == 0)
			{
				System.out.println("errot");
			}
		}
		System.out.println("finished one row");
	}
	
	//! Routine to read and interpolate the longitude values
	/**
	 * This routine reads and interpolates the nav geo values
	 */
	public  static void interpolateLongitude() throws IOException
	{
		float[] ColumnLonBuffer = new float[NonInterpolatedScans];
		float[] ColumnLon = new float[InterpolatedScans];
		float[][] LineLon = new float[InterpolatedScans][NumNavPts];
		Index index = OriginalDataBuffer.getIndex();

		for (int ind1 = 0; ind1 < NumNavPts; ind1++)
		{
			for (int ind2 = 0; ind2 < NonInterpolatedScans; ind2++)
			{
				// No catch here, so a failed read ends the longitude interpolation with the
				// exception instead of reusing the previous value.
				ColumnLonBuffer[ind2] = OriginalDataBuffer.getFloat(index.set(ind2, ind1));
			}
		                
			interpolateRowColForLongitude(ColumnLonBuffer, ColumnLon, NonInterpolatedScans, 
					InterpolatedScans, StartNavPoint, NavPointInterval);
			
			for (int ind2 = 0; ind2 < InterpolatedScans; ind2++)
			{             
				LineLon[ind2][ind1] = ColumnLon[ind2];
			}
		}
		System.out.printf("interpolatedscans %d maxevframes %d\n",
			 InterpolatedScans, Max_EV_frames);
		
		Lon = new float[InterpolatedScans][Max_EV_frames];
		float[] RowLon = new float[Max_EV_frames];
		
		for (int ind1 = 0; ind1 < InterpolatedScans; ind1++)
		{
			interpolateRowColForLongitude(LineLon[ind1], RowLon, NumNavPts, Max_EV_frames,
					StartNavPoint, NavPointInterval);
			
			for (int ind2 = 0; ind2 < Max_EV_frames; ind2++)
			{
				Lon[ind1][ind2] = RowLon[ind2];
			}
		}
	}
	
	//! function to interpolate values along a row
		/**
		 *
		 * @param LatBuffer
		 * @param Lat
		 * @param NumNavPoints
		 * @param NumInterpolatedSamples
		 * @param start
		 * @param interval
		 */
	public static void interpolateRowCol(float[] LatBuffer, float[] Lat, int NumNavPoints,
		  int NumInterpolatedSamples, int start, int interval)
	{        
		// Linear interpolation that puts nav point 0 at output index start and each later nav
		// point interval samples further on. Only value[0] is copied; later points are reached by
		// adding per-segment steps, so a segment with an invalid end gets step 0 and every later
		// value shifts from it. Example with values 10, 12, 16, start 1, interval 2 and seven
		// samples: output 9, 10, 11, 12, 14, 16, 18.
		int j = 0;
		float[] value = LatBuffer;
		float dvalue;

		// The first segment's step is also used to extrapolate backwards over the indices before
		// start; value must hold at least two entries.
		if(ValidationFunction.isValid(value[0]) && ValidationFunction.isValid(value[1]))
			dvalue = (value[1] - value[0]) / interval;
		else
			dvalue = 0;  //if missingdata flag)
		
		Lat[start] = (value[0]);
		
		for (int i = start - 1; i >= 0; i--) //first few values
		{
			Lat[i] = (Lat[i + 1] - dvalue);
		}

		for (int i = 0; i < NumNavPoints - 1; i++)
		{
			if (ValidationFunction.isValid(value[i]) && ValidationFunction.isValid(value[i+1]))
				dvalue = (value[i + 1] - value[i]) / interval;
			else
				dvalue = 0;  //if missingdata flag)
			
			// Segment i fills indices start+i*interval+1 through start+(i+1)*interval, stopping at
			// the output length.
			for (j = start + i * interval + 1; j <= start + (i + 1) * interval; j++)
			{
				if (j >= NumInterpolatedSamples)
					break;
				Lat[j] = (Lat[j - 1] + dvalue);
			}
		}

		// After the last segment j is one past the last filled index, and the remaining samples
		// continue with the last segment's step.
		for (; j < NumInterpolatedSamples; j++)
		{
			Lat[j] = Lat[j - 1] + dvalue;
		}
	}
	
	//! function to interpolate values along a row
	/**
	 * Note it appears that lons after interpolation could be less than
	 * -180 or above 180 and need to test for
	 *
	 * @param LonBuffer 
	 * @param Lon       
	 * @param NumNavPoints
	 * @param NumInterpolatedSamples
	 * @param start
	 * @param interval
	 */
	public static void interpolateRowColForLongitude(float[]LonBuffer, float[] Lon, int NumNavPoints,
		  int NumInterpolatedSamples, int start, int interval)
	{
		int j = 0;
		float[] value = LonBuffer;
		// Same placement as interpolateRowCol, but a difference above 180 degrees in magnitude is
		// treated as a date-line crossing and taken the short way round.
		float dvalue = value[1] - value[0]; //step over pixel

		if (Math.abs(dvalue) > 180.0) // crossing the date line
		{
			// From positive to negative the step becomes eastward: 179 to -179 gives -358, plus
			// 360 is 2, so with interval 2 the values run 179, 180, then 181 wrapped to -179.
			if (value[0] > 0) 
			{
				dvalue = (360.0f + dvalue) / interval;
			}
			else
			{
				// From negative to positive, subtracting 360 gives a westward step, for -179 to
				// 179 a total of -2.
				dvalue = (dvalue - 360.0f) / interval;
			}
		}
		else
		{
			dvalue = dvalue / (float) interval;
		}

		Lon[start] = value[0];
		
		// Backward extrapolation wraps in both directions to keep values within -180 to 180.
		for (int i = start - 1; i >= 0; i--)
		{
			Lon[i] = Lon[i + 1] - dvalue;

			if (Lon[i] < -180)
			{
				Lon[i] = Lon[i] + 360;
			}

			if (Lon[i] > 180)
			{
				Lon[i] = Lon[i] - 360;
			}
		}
		
		for (int i = 0; i < NumNavPoints - 1; i++)
		{
			dvalue = value[i + 1] - value[i];

			if (Math.abs(dvalue) > 180.0f)
			{
				if (value[i] > 0) 
				{
					dvalue = (360.0f + dvalue) / interval; 
					
					for (j = start + i * interval + 1; j <= start + (i + 1) * 
							interval; j++)
					{
						if (j >= NumInterpolatedSamples)
							break;
						Lon[j] = Lon[j - 1] + dvalue;

						// An eastward crossing can only overshoot +180, so only that side is
						// wrapped.
						if (Lon[j] > 180.0f)
						{
							Lon[j] = (Lon[j] - 360.0f);
						}
					}
				}
				else
				{
					dvalue = (dvalue - 360.0f) / interval;
					
					for (j = start + i * interval + 1; j <= start + (i + 1) *
							interval; j++)
					{
						if (j >= NumInterpolatedSamples)
							break;
						Lon[j] = Lon[j - 1] + dvalue;

						if (Lon[j] < -180)
						{
							Lon[j] = Lon[j] + 360.0f;
						}
					}
				}
			}
			else
			{
				dvalue = dvalue / interval;
				
				for (j = start + i * interval + 1; j <= 
					start + (i + 1) * interval; j++)
				{
					if (j >= NumInterpolatedSamples)
					 break;
					Lon[j] = Lon[j - 1] + dvalue;
				}
			}
		}
		
		// Trailing samples reuse the last segment's step and wrap on either side.
		for (; j < NumInterpolatedSamples; j++)
		{
			Lon[j] = (Lon[j - 1] + dvalue);

			if (Lon[j] > 180.0f)
			{
				Lon[j] = Lon[j] - 360.0f;
			}
			
			if (Lon[j] < -180)
			{
				Lon[j] = Lon[j] + 360.0f;
			}
		}
	}

}
