/*
 * Helpers that read values for a Glider header: the text behind a URL, the first and last time
 * stamps of a one-dimensional time variable turned into calendar fields and fractional hours, and
 * the four corner values of a two-dimensional variable. Each read is an origin/shape section of
 * size one, and the header supplies the line and pixel counts that locate the last entries.
 */
package edu.gallalin.itsc.utilityfunctions;

import edu.gallalin.itsc.gliderobject.GliderHeader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import ucar.ma2.Array;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;
import ucar.nc2.Variable;

public class UtilityFunctions 
{

	/**
	 * Concatenates every line of the response without separators, echoing each to the console.
	 */
	public static String readURLSingleValue(String u)
	{
		String str="";
		StringBuilder contents = new StringBuilder();
		try
		{
			URL url = new URL(u);
			InputStream is = url.openStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader r = new BufferedReader(isr);
			// The reader, and with it the URL stream, is closed whether or not the read succeeds.
			try
			{
			do
			{
				str = r.readLine();
				if (str != null)
				{
					contents.append(str);
					System.out.println(str);
				}
			} while (str != null);
			}
			finally
			{
				r.close();
			}
			return contents.toString();
		} 
		catch (MalformedURLException e)
		{
			System.out.println("Must enter a valid URL");
		} 
		catch (IOException e)
		{
			System.out.println("Can not connect");
		}
		
		// Reached only after an error; returns whatever str last held, the initial empty string
		// when the URL is malformed or cannot be opened.
		return str;
	}
	
	
	/**
	 * Method sets the time values of the files through auxillary vars
	 * @param var
	 * @param header
	 */
	public static void setHeaderTimeValues(Variable var, GliderHeader header) throws IOException
	{
			List<Dimension> dims = var.getDimensions(); //gets number of dims in each time var
			// Variables with any other number of dimensions leave the header untouched.
			if(dims.size() == 1)
			{
				int origin[] = new int[1];
				int shape[] = new int[1];
				shape[0] = 1;

				try 
				{ 
					Array data = var.read(origin, shape).reduce();
					System.out.println(data.getFloat(0));
					// The value is truncated to whole seconds and added to the fixed UTC epoch set
					// on the next lines.
					int sec = (int)data.getDouble(0);
					GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
					cal.set(1993,0,1,0,0,0);
					cal.add(Calendar.SECOND,sec);
					
					header.setDayOfYear(cal.get(Calendar.DAY_OF_YEAR));
					header.setYear(cal.get(Calendar.YEAR));
					// Calendar months are zero-based, hence the +1.
					header.setMonth(cal.get(Calendar.MONTH) + 1);
					header.setDay(cal.get(Calendar.DAY_OF_MONTH));
						
					float hours = cal.get(Calendar.HOUR_OF_DAY);
					float mins = cal.get(Calendar.MINUTE);
					float seconds = cal.get(Calendar.SECOND);
						
					// Fractional hour of day, e.g. 13:30:36 gives 13 + 0.5 + 0.01 = 13.51.
					float fracHour = (float) (hours + (mins/60.0) + (seconds/3600.0));
					System.out.println(fracHour);
					header.setStartTime(fracHour);
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
					throw e;
				} 
				catch (InvalidRangeException e) 
				{
					e.printStackTrace();
					throw new IOException(e);
				}
			
				// The last time stamp sits at index getNumLines()-1; from it only the end time is
				// set, not the date fields.
				origin[0] = header.getNumLines()-1;
			
				System.out.println(origin[0]);
				
			
				try 
				{
					Array data = var.read(origin, shape).reduce();
					int sec = (int)data.getDouble(0);
					GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
					cal.set(1993,0,1,0,0,0);
					cal.add(Calendar.SECOND,sec);
					
					float hours = cal.get(Calendar.HOUR_OF_DAY);
					float mins = cal.get(Calendar.MINUTE);
					float seconds = cal.get(Calendar.SECOND);
						
					float fracHour = (float) (hours + (mins/60.0) + (seconds/3600.0));
					header.setEndTime(fracHour);
					System.out.println(fracHour);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					throw e;
				}
				catch (InvalidRangeException e) 
				{
					e.printStackTrace();
					throw new IOException(e);
				}
			}
	}
	
	/**
	 * Method sets the latlongbox values
	 * @param var
	 * @param header
	 */
	
	public static float[] setLatLongBox(Variable var, GliderHeader header)
	{
		// Corners are ordered first line first pixel, first line last pixel, last line first
		// pixel, last line last pixel; a failed read leaves that corner at 0 and the others are
		// still read.
		float corners[] = new float[4];
		int origin[] = new int[2];
		int shape[] = new int[2];
		shape[0] = 1;
		shape[1] = 1;

		try
		{
			// Origin starts at (0, 0) because new int arrays are zero-filled.
			Array data = var.read(origin, shape).reduce();
			corners[0] = data.getFloat(0);
			
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (InvalidRangeException e)
		{
			e.printStackTrace();
		}
		
		
		origin[0] = 0;
		origin[1] = header.getNumPix()-1;
		
		
		try
		{
			Array data = var.read(origin, shape).reduce();
			corners[1] = data.getFloat(0);
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (InvalidRangeException e)
		{
			e.printStackTrace();
		}
		
		origin[0] = header.getNumLines()-1;
		origin[1] = 0;
		
		
		try 
		{ 
			Array data = var.read(origin, shape).reduce();
			corners[2] = data.getFloat(0);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		catch (InvalidRangeException e)
		{
			e.printStackTrace();
		}
		
		origin[0] = header.getNumLines()-1;
		origin[1] = header.getNumPix()-1;
		

		try
		{
			Array data = var.read(origin, shape).reduce();
			corners[3] = data.getFloat(0);
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		} 
		catch (InvalidRangeException e)
		{
			e.printStackTrace();
		}

		return corners;
	}
}
