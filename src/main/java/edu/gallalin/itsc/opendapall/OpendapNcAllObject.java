package edu.gallalin.itsc.opendapall;

import edu.gallalin.itsc.gliderobject.GliderChannel;
import edu.gallalin.itsc.gliderobject.GliderObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import ucar.ma2.InvalidRangeException;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFileWriteable;
import ucar.nc2.Variable;
import ucar.nc2.dataset.NetcdfDataset;

public class OpendapNcAllObject extends GliderObject {
	
	String NCFileName;
	OpendapNcAllMetaData header;
	OpendapNcAllChannels mOpendapNcChannels;
    OpendapNcAllOptions tOptions = new OpendapNcAllOptions();
    
	
	 @Override
	 public OpendapNcAllMetaData  getHeader() {return header;}
	 public void setHeader(OpendapNcAllMetaData header)  {this.header = header;}
	
	 
	public OpendapNcAllChannels getmOpendapNcChannels() {
		return mOpendapNcChannels;
	}

	public void setmOpendapNcChannels(OpendapNcAllChannels mOpendapNcChannels) {
		this.mOpendapNcChannels = mOpendapNcChannels;
	}

	public 	OpendapNcAllObject(OpendapNcAllMetaData header,OpendapNcAllChannels mOpendapChannels)
	{this.header = header;this.mOpendapNcChannels=mOpendapChannels;}
	
	
	/**
	 * Uses two passes over the same channel keys. The first defines every channel, and the second
	 * writes data after create(), because NetCDF definitions must all be in place before create().
	 * Any read or write failure ends the conversion and reaches the caller; the output is closed
	 * and the progress ended on every path.
	 */
	public void convertToGlider(String GliderFilename) throws IOException{
		
		// read the header, then each channel's metadata and data, and write them out
		
		NetcdfFileWriteable fptrOut=null;
		try{
			// The header and channels are built from mFptr, so openFile must have succeeded first.
			header = new OpendapNcAllMetaData();
			header.init(mFptr,NCFileName);
			
			mOpendapNcChannels = new OpendapNcAllChannels();
			mOpendapNcChannels.init(mFptr,header);
			
			header.setNumberOfChannels(mOpendapNcChannels.getHDFChannel().size());
			progressStart(mOpendapNcChannels.getHDFChannel().size());
			
			System.out.println("Converting Opendap file to Glider...");

			// With no channels, no output file is made; the finally block still ends the progress.
			if(mOpendapNcChannels.getHDFChannel().size()<=0) return;
						
			
			try {
				fptrOut =   NetcdfFileWriteable.createNew(GliderFilename, false);
			} catch (IOException e1) {System.out.println(e1.toString()); throw e1;}
	

			try {	header.write(fptrOut); } catch (IOException e) { System.out.println(e.toString()); throw e;}


			Collection<Integer> c = mOpendapNcChannels.getHDFChannel().keySet();
			Iterator<Integer> itr = c.iterator();
					
			// define each channel in the output file
			while (itr.hasNext()) {
				if(isCanceled()) return;    
				
				int chanIndex = itr.next();
				GliderChannel chan = mOpendapNcChannels.getHDFChannel().get(chanIndex);
								
				try {
					chan.writeHeader(fptrOut);
					chan.addMissingData(fptrOut);					
				} catch (IOException e) {
					System.out.println(e.toString());
					throw e;
				}
				
				System.out.println(chan.getMetadata());
			}


			// Leaves define mode, so no channel header or missing-data variable can be added after
			// this point.
			try{fptrOut.create();} catch(IOException e){ System.out.println( e.toString()); throw e;}
			

			c = mOpendapNcChannels.getHDFChannel().keySet();
			itr = c.iterator();

			while (itr.hasNext()) {
				if(isCanceled()) return;
				
				int chanIndex = itr.next();
				System.out.println(chanIndex);     
				float[] channel = null;

				try {
					// read channel from Opendap
					channel = mOpendapNcChannels.readOpendap(chanIndex);					
					// try to write it out
					GliderChannel chan = mOpendapNcChannels.getHDFChannel().get(chanIndex);
					
					
					chan.writeImage(fptrOut, channel);
					
					// write the missing data mask
					chan.writeMissingData(fptrOut, mOpendapNcChannels.getHDFChannel().get(chanIndex).mMissingData );
				} catch (IOException e1) {
					e1.printStackTrace();
					throw e1;
				} catch (InvalidRangeException e1) {
					e1.printStackTrace();
					throw new IOException(e1);
				}
				
				// One unit per channel, matching the total given to progressStart.
				progressUpdate(1);
			}

		
		} catch (IOException e) {
			e.printStackTrace();
			super.close();
			throw e;
		} finally {
		
		try {
			if (fptrOut != null) fptrOut.close();
		} catch (IOException e) {
			e.printStackTrace();			
		}
	 	progressEnd();
		}
	}
	
	
	
	public void openFile(String filename) throws IOException, FileNotFoundException  
	{
		
		System.out.println("openfile "+filename);
		NCFileName= new String(filename);
		try {
			mFptr = NetcdfDataset.openFile(NCFileName, null);
		} catch (IOException e) {
			OpendapNcAllLog.Log("file "+NCFileName+" not found");
			throw new IOException("Error, cannot open file "+NCFileName);
		}
	}

	
	public void dumpInfo(){
		String Title = mFptr.getTitle();
		List<Variable> vars = mFptr.getVariables();
		List<Attribute> attr = mFptr.getGlobalAttributes();
		
		System.out.println("Title: "+Title);
		System.out.println(vars);
		System.out.println(attr);
		
	}

	int mTotalWork;
	int mWorkProgress;
	
	public void progressStart(int totalWork)   {
		mWorkProgress = 0;
		mTotalWork= totalWork;
	}
	
	public void progressUpdate(int update) {
        mWorkProgress += update;
        // Percent of channels done; for example, 3 of 12 prints 25.0. A total of zero never gets
        // here because convertToGlider returns first.
        System.out.println("" + (100.0 * ((float)(mWorkProgress) / (float) mTotalWork)) + "%");
	}
	
	public void progressEnd() {
		System.out.println("Finished");
	}
	
	/**
	 * Always false, so the cancel checks in convertToGlider never stop the loops.
	 */
	public boolean isCanceled() {    
		return false;
	}
	
}
