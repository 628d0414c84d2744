package edu.gallalin.itsc.modisl2aerosol;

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
 * Converts an opened file into a GLIDER file: it defines the header and every channel first,
 * creates the file, then writes the data.
 */
public class ModisL2AerosolObject extends GliderObject {
	
	ModisL2AerosolChannels mModisChannels;

	String NCFileName;
	ModisL2AerosolMetaData header;
	
	// User options
	ModisL2AerosolOptions mOptions = new ModisL2AerosolOptions();
	
	//variables for progressStart,Update,End
	int mTotalWork;
	int mWorkProgress;
	
	/**
	 * Open modis file
	 */
	public void openFile(String filename) throws IOException, FileNotFoundException
	{
		System.out.println("openfile " + filename);
		
		NCFileName = new String(filename);
		
		try
		{
			mFptr = NetcdfFile.open(NCFileName);		
		}catch(Exception e)
		{System.out.println("file " + NCFileName + " not found");
		// Any failure to open is reported as an IOException naming the file.
		throw new IOException("Error, cannot open file " + NCFileName);
		}
		
		
	}
	
	public void closeFile() throws IOException
	{
		
		// close file
		try
		{
			if(mFptr != null)
			{
				mFptr.close();
			}
		} catch(IOException e)
		{	throw new IOException("Error, cannot close file " + NCFileName);}

		super.close();
	}
	
	/**
	 * Any read or write failure ends the conversion and reaches the caller, after the output is
	 * closed and the progress ended.
	 */
	public void convertToGlider(String GliderFilename) throws IOException
	{
		
		NetcdfFileWriteable fptrOut = null;
		try
		{

			// Parse header information
			header = new ModisL2AerosolMetaData();
			header.init(mFptr, NCFileName, mOptions);
			
						
			//===================================================================================================
			// Parse channels and subchannels 
			//===================================================================================================	
			
			mModisChannels = new ModisL2AerosolChannels();
			mModisChannels.init(mFptr, NCFileName, mOptions, header);
			
			// Channels must be parsed before this point, so the count and the progress total match
			// the channel map.
			header.setNumberOfChannels( mModisChannels.getHDFChannel().size());
				
			progressStart(mModisChannels.getHDFChannel().size());
			
			//===================================================================================================
			// Create GLIDER file and add header metadata
			//===================================================================================================
			try {
				fptrOut = NetcdfFileWriteable.createNew(GliderFilename, false);
			} catch (IOException e1) {
				e1.printStackTrace();
				throw e1;
			}

			// write header
			try {
				// Header, channel headers and masks are declared before create(). In a
				// NetcdfFileWriteable, definitions come before create() and data writes come after
				// it.
				header.write(fptrOut);
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} 				
			
			//===================================================================================================
			// Add channel metadata and missing data masks
			//===================================================================================================	
			Collection<Integer> c = mModisChannels.getHDFChannel().keySet();
			Iterator<Integer> itr = c.iterator();
			while(itr.hasNext()){
				int chanIndex = itr.next();
				GliderChannel chan = mModisChannels.getHDFChannel().get(chanIndex);
				try {
					chan.writeHeader(fptrOut);
					chan.addMissingData(fptrOut);
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
				System.out.println(chan.getMetadata());			
			}
			
			// This actually creates the GLIDER file on disk. 
			try {
				fptrOut.create();		
			} catch (IOException e1) {
				e1.printStackTrace();
				throw e1;
			}  				
				
			//===================================================================================================
			//	Now that we have all of the channel metadata, lets read/write the channel data
			//===================================================================================================	
			
			c = mModisChannels.getHDFChannel().keySet();
			itr = c.iterator();
			// The second pass reads and writes each channel in key order. Each channel is one unit
			// of progress.
			while(itr.hasNext()){
				int chanIndex = itr.next();
				try {
					
					float[] channel = null;
					channel = mModisChannels.readModis(mFptr, chanIndex);
					
					GliderChannel chan = mModisChannels.getHDFChannel().get(chanIndex);
				
					// write out the channel data
					chan.writeImage(fptrOut, channel);
					
					//	Write out bit mask
					chan.writeMissingData(fptrOut, mModisChannels.getHDFChannel().get(chanIndex).mMissingData);
					
					// Counted only when the read and both writes succeed.
					progressUpdate(1);
							
				} catch (IOException e1) {
					e1.printStackTrace();
					throw e1;
				} catch (InvalidRangeException e1) {
					e1.printStackTrace();
					throw new IOException(e1);
				}					
			}			
			
			
			} catch (IOException e) {
			e.printStackTrace();
			super.close();
			throw e;
	} finally {
		
		try {
			// Runs after an IOException in the block above too, so the output, when it was
			// created, is closed in both paths.
			if (fptrOut != null)
				fptrOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		progressEnd();
	}
		

	}
	
	public void dumpInfo()
	{

		String Title;
		Title = mFptr.getTitle();	
    
		// print out all available information
		List<Variable> vars =  mFptr.getVariables();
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
		// Example: 3 of 12 channels done prints 25.0%.
		System.out.println((100.0*((float)mWorkProgress/mTotalWork) + "%") );	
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
