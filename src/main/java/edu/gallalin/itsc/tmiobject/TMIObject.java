package edu.gallalin.itsc.tmiobject;

import edu.gallalin.itsc.gliderobject.GliderChannel;
import edu.gallalin.itsc.gliderobject.GliderObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import ucar.ma2.InvalidRangeException;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.NetcdfFileWriteable;
import ucar.nc2.Variable;

/**

 * This is the main class that inherits from GliderObject that opens and
 * transforms meta data and images of TMIObjects.
 **/

public class TMIObject extends GliderObject
{
	/**
	 * Path of the open input file, kept for error messages and handed to the metadata and channel
	 * readers.
	 */
	String		NCFileName; //Name of the file

	TMIMetaData header;

	TMIChannels mTmiChannels;

	TMIOptions	tOptions	= new TMIOptions();

	int			     mTotalWork; 
	int			     mWorkProgress; 

	/**
	 * 
	 * 
	 * This function opens a netcdf file
	 * 
	 * 
	 * 
	 * @param filename
	 * 
	 * @throws IOException
	 * 
	 * @throws FileNotFoundException
	 */
	public void openFile(String filename) throws IOException,
			FileNotFoundException
	{
		System.out.println("openfile " + filename);

		// mFptr is inherited from GliderObject; every later method reads from it, so openFile must
		// succeed first.
		NCFileName = new String(filename);
		try
		{
		  mFptr = NetcdfFile.open(NCFileName);
		}
		catch (IOException e)
		{
			System.out.println("file " + NCFileName
					+ " not found");
			// The cause is replaced by a new exception that carries the file name.
			throw new IOException("Error, cannot open file "
					+ NCFileName);		
		}

	}

	/**
	 * 
	 * 
	 * Close the netcdf file
	 * 
	 * 
	 * 
	 * @throws IOException
	 */
	public void closeFile() throws IOException
	{
		try
		{
			if (mFptr != null)
			{
				mFptr.close();
			}
		}
		catch (IOException e)
		{
			throw new IOException("Error, cannot close file "
					+ NCFileName);
		}
		// The parent is closed even when mFptr was never opened.
		super.close();
	}

	/**
	 * 
	 * This function reads the variables and their attributes and convert them
	 * to glider format. Any read or write failure ends the conversion and reaches the caller;
	 * the output is closed and the progress ended on every path, a cancel included.
	 * 
	 * @param GliderFilename
	 */
	public void convertToGlider(String GliderFilename) throws IOException
	{
		NetcdfFileWriteable fptrOut = null;
		try
		{
			header = new TMIMetaData();
			header.init(mFptr, NCFileName, tOptions);
			mTmiChannels = new TMIChannels();
			mTmiChannels.init(mFptr, NCFileName, tOptions, header);
			// The channel count must be on the header before header.write copies it into the
			// output.
			header.setNumberOfChannels(mTmiChannels.getHDFChannel().size());
						
			
			// One unit of work per channel; the data loop below adds exactly 1 per channel.
			progressStart(mTmiChannels.getHDFChannel().size());
			System.out.println("Converting TMI file to Glider...");

			// With no channels, returns before any output file is created.
			if (mTmiChannels.getHDFChannel().size() <= 0)
				return;

			try
			{
				fptrOut = NetcdfFileWriteable.
					createNew(GliderFilename, false);
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
				throw e1;
			}
			/* Write metadata */
			try
			{
				header.write(fptrOut);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}

			/* Write headers */
			Collection<Integer> c = 
				mTmiChannels.getHDFChannel().keySet();
			Iterator<Integer> itr = c.iterator();
			while (itr.hasNext())
			{
				// Cancellation is checked once per channel, before its header is written.
				if (isCanceled())
					return;


				int chanIndex = itr.next();
				GliderChannel chan =
					(GliderChannel) mTmiChannels.getHDFChannel().get(
							chanIndex);
				try
				{
					chan.writeHeader(fptrOut);
					chan.addMissingData(fptrOut);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					throw e;
				}
				System.out.println(chan.getMetadata());
			}

			/* Create file */
			try
			{
				fptrOut.create();
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
				throw e1;
			}

			/* Write channel arrays from HDF to GLIDER */
			c = mTmiChannels.getHDFChannel().keySet();
			itr = c.iterator();
			while (itr.hasNext())
			{

				if (isCanceled())
					return;

				int chanIndex = itr.next();
				try
				{
					float[] channel = null;
					channel = mTmiChannels.readTmi(mFptr, chanIndex);
					GliderChannel chan =
						(GliderChannel) mTmiChannels.getHDFChannel().
							get(chanIndex);
					chan.writeImage(fptrOut, channel);
					// The mask is read straight from the TmiHDFChannel field, so every channel in
					// the map must be a TmiHDFChannel.
					chan.writeMissingData(fptrOut,
							mTmiChannels.getHDFChannel().get(chanIndex).
							  mMissingData);
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
					throw e1;
				}
				catch (InvalidRangeException e1)
				{
					e1.printStackTrace();
					throw new IOException(e1);
				}
				progressUpdate(1);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			super.close();
			throw e;
		}
		finally
		{
			try
			{
				if (fptrOut != null)
					fptrOut.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			progressEnd();
		}
	}

	/********************************************************************************
	 * This method displays the title of the netcdf file, its variables and
	 * the global attributes defined in the file
	 * 
	 * *******************************************************************************/

	public void dumpInfo()
	{
		String Title = mFptr.getTitle();
		
		List<Variable> vars = mFptr.getVariables();		
		List<Attribute> attr = mFptr.getGlobalAttributes();

		System.out.println("Title: " + Title);
		System.out.println(vars);
		System.out.println(attr);
		
	}

	public void progressStart(int totalWork)
	{
		mWorkProgress = 0;
		mTotalWork = totalWork;
	}

	public void progressUpdate(int update)
	{
		mWorkProgress += update;
		// The float cast makes this a floating division: 3 of 4 channels prints 75.0%. A total of
		// 0 prints NaN or Infinity instead of throwing.
		System.out.println((100.0 * ((float) mWorkProgress / mTotalWork)) + "%");
	}

	public void progressEnd()
	{
		System.out.println("Finished");
	}

	public boolean isCanceled()
	{
		return false;
	}
}
