package edu.gallalin.itsc.ssmiobject;

import edu.gallalin.itsc.gliderobject.GliderChannel;
import edu.gallalin.itsc.gliderobject.GliderObject;

import java.io.File;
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
 * Converts an SSMI granule opened with openFile into a Glider file. Subclasses replace the
 * progress and cancel hooks at the bottom of the class.
 */
public class SSMIObject extends GliderObject {

	// Options for SSMI conversion
	SSMIOptions tOptions = new SSMIOptions(); 

	// Class members
	String NCFileName;   // SSMI granule file
	int mTotalWork; 		// total units of work for division
	int mWorkProgress; 		// units of work to complete

	SSMIMetaData header;

	SSMIChannels mSsmiChannels; // channel data

	public SSMIObject () {
	} 

	/**
	 * Must run before convertToGlider or dumpInfo, which both use mFptr. On failure the
	 * IOException is replaced by one naming the file, and the original cause is not attached.
	 */
	public void openFile(String filename)throws IOException, FileNotFoundException
	{
		System.out.println("openfile " + filename);
		File file = new File(filename);
		this.NCFileName = new String(filename);
		try {		
			mFptr = NetcdfFile.open(NCFileName);
			mFptr.setTitle(file.getName());

		} catch (IOException e) {
			System.out.println("file " + NCFileName + " not found");
			throw new IOException("Error, cannot open file " +  NCFileName);
		}
	}	

	/**
	 * Works in two passes over the channels. The first pass defines the header and every channel
	 * variable. After create() leaves define mode, the second pass writes the data.
	 * NetcdfFileWriteable needs this order: variables cannot be added after create(), and data
	 * cannot be written before it. Any read or write failure ends the conversion and reaches the
	 * caller; the output is closed and the progress ended on every path, a cancel included.
	 */
	public void convertToGlider(String GliderFilename) throws IOException
	{

		// Output file pointer
		NetcdfFileWriteable fptrOut = null;

		try {
			// initalize the SMMI meta-data
			header = new SSMIMetaData();
			header.init(mFptr, NCFileName, tOptions);

			// initialize the SSMI channels information
			mSsmiChannels = new SSMIChannels();
			mSsmiChannels.init(mFptr, NCFileName, tOptions, header);
			// Set before header.write so the channel count written into the output header is
			// final.
			header.setNumberOfChannels( mSsmiChannels.getHDFChannel().size() );

			// One unit of work per channel; the second loop reports one unit after each channel.
			progressStart(mSsmiChannels.getHDFChannel().size());

			System.out.println("Converting SSMI file to Glider...");
			Collection<Integer> c = mSsmiChannels.getHDFChannel().keySet();
			Iterator<Integer> itr = c.iterator();

			// With no channels, no output file is created and the method returns here, ending the
			// progress.
			if (mSsmiChannels.getHDFChannel().size() <= 0)
				return;
			
			try {
				// The second argument is the fill flag; false means variables are not pre-filled.
				fptrOut = NetcdfFileWriteable.createNew(GliderFilename, false);
			} catch (IOException e){
				e.printStackTrace();
				throw e;
			}

			// define the glider header
			try {
				header.write(fptrOut);
			} catch (IOException e){
				e.printStackTrace();
				throw e;
			}

			while (itr.hasNext()) {
				if (isCanceled()) {
					return;
				}

				int chanIndex = itr.next();
				GliderChannel chan = (GliderChannel)(mSsmiChannels.getHDFChannel().get(chanIndex));
				try {
					chan.writeHeader(fptrOut);
					chan.addMissingData(fptrOut);
				} catch (IOException e){
					e.printStackTrace();
					throw e;
				}

				System.out.println(chan.getMetadata());
			}

			try {
				fptrOut.create();
			} catch (IOException e){
				e.printStackTrace();
				throw e;
			}

			// Fresh iterator over the same map, so data is written in the same key order the
			// headers were defined.
			c = mSsmiChannels.getHDFChannel().keySet();
			itr = c.iterator();


			while (itr.hasNext()) {
				if (isCanceled()) {
					return;
				}
				int chanIndex = itr.next();
				
				try {
					float[] channel = null;
					channel = mSsmiChannels.readSsmi(mFptr, chanIndex);
					GliderChannel  chan = (GliderChannel)(mSsmiChannels.getHDFChannel().get(chanIndex));
					chan.writeImage(fptrOut, channel);
					// Read after readSsmi for this channel, so the mask written is the one
					// recorded for that read.
					chan.writeMissingData(fptrOut, mSsmiChannels.getHDFChannel().get(chanIndex).mMissingData );
				} catch (IOException e){
					e.printStackTrace();
					throw e;
				} catch (InvalidRangeException e){
					e.printStackTrace();
					throw new IOException(e);
				}				
				progressUpdate(1);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A failure ends the conversion and closes the base object.
			super.close();		
			throw e;
		} finally {
			// close SSMI glider object
			try {
				if (fptrOut != null) {
					fptrOut.close();
				}
			} catch (IOException e){
				e.printStackTrace();
			}

			// close the progress meter
			progressEnd();
		}
	}

	public void dumpInfo()
	{

		String Title = mFptr.getTitle();
		List<Variable> vars = mFptr.getVariables();
		List<Attribute> attr = mFptr.getGlobalAttributes();

		System.out.println("Title: " + Title);
		System.out.println(vars);
		System.out.println(attr);
	}

	public void closeFile() throws IOException{
		try {
			if (mFptr != null) {
				mFptr.close();
			}
		} catch (IOException e) {
			throw new IOException("Error, cannot close file " +  NCFileName);
		}

		super.close();
	}

	// progress status functions
	public void progressStart(int totalWork){ 
		mWorkProgress = 0;
		mTotalWork = totalWork;
	}

	public void progressUpdate( int update) {
		mWorkProgress += update;
		// Prints the percentage done, for example 3 of 4 channels prints 75.0%.
		System.out.println(100.0 * ((float)mWorkProgress / (float)mTotalWork) + "%");
	}

	public void progressEnd() {
		System.out.println("Finished");
	}

	/**
	 * The base class never cancels; SSMIObjectMonitor asks its monitor instead.
	 */
	public boolean isCanceled() { return false; }

}
