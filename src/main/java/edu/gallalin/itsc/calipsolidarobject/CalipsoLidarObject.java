/*
 * Converts an opened CALIPSO lidar file into a GLIDER output file. openFile keeps the input handle
 * in the inherited mFptr. convertToGlider then builds the metadata and channels from that handle,
 * writes every definition, creates the output and writes each channel image with its mask. The
 * progress methods and isCanceled here only print or return false, and CalipsoLidarObjectMonitor
 * overrides them to report to a progress monitor.
 */
package edu.gallalin.itsc.calipsolidarobject;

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
 * CalipsoLidarObject extends the GliderObject and is used for CalipsoLidar processing 
 */
public class CalipsoLidarObject extends GliderObject {
	/**
	 * The path given to openFile, used both for opening and in error messages.
	 */
	String NCFileName;
	CalipsoLidarMetaData header;
	CalipsoLidarChannels mCalipsoLidarChannels;
	int mTotalWork;
	int mWorkProgress;

	public void openFile(String filename) throws IOException, FileNotFoundException {
	    	System.out.println("openfile "+filename);

		File file = new File(filename);

		NCFileName = new String(filename);

		try {
			mFptr = NetcdfFile.open(NCFileName);
			// The title is set to the bare file name without directories, and dumpInfo prints it.
			mFptr.setTitle(file.getName());
		}
		catch (IOException e) {
			System.out.println("file " + NCFileName + " not found");
			// The original IOException is replaced by a new one that carries only the file name.
			throw new IOException("Error, cannot open file " + NCFileName);
		}
	}

	public void closeFile() throws IOException {
		
	    try {
			if (mFptr != null) {
			mFptr.close();
		}
		} catch (IOException e) {
		  throw new IOException("Error, cannot close file " + NCFileName);

		}
	   super.close();	
	 
	}

  	/**
  	 * Order matters. The header is read before the channels, which size themselves from it. All
  	 * header and channel definitions are written before create(), and image data only after it.
  	 * Any read or write failure ends the conversion and reaches the caller; the output is closed
  	 * and the progress ended on every path, a cancel included.
  	 */
  	public void convertToGlider(String GliderFilename) throws IOException {

               NetcdfFileWriteable fptrOut = null;

			try {
			     
			    header = new CalipsoLidarMetaData();
			    header.init(mFptr, NCFileName);

			    mCalipsoLidarChannels = new CalipsoLidarChannels();
			    mCalipsoLidarChannels.init(mFptr, NCFileName, this.header);

			    // init either throws or registers six channels, so this count is six here.
			    header.setNumberOfChannels(mCalipsoLidarChannels.getHDFChannel().size());
			    
			    this.progressStart(mCalipsoLidarChannels.getHDFChannel().size());
			    
			    System.out.println("Converting CalipsoLidar file to Glider...");

			    // Returning here still runs the finally block, which ends the progress; fptrOut is
			    // still null, so nothing is closed.
			    if (mCalipsoLidarChannels.getHDFChannel().size() <= 0) 
			    {
				return;
			    }
			    
		            try {
                        fptrOut = NetcdfFileWriteable.createNew(GliderFilename, false);
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    }
                            
                            try {
                                this.header.write(fptrOut);
                            } catch (IOException e) {
                                e.printStackTrace();
                                throw e;
                            }
            
		
			    // The first pass only defines; key order puts the backscatter channels before the
			    // navigation ones.
			    Collection<Integer> c = mCalipsoLidarChannels.getHDFChannel().keySet();
			    Iterator<Integer> itr = c.iterator();

			    while (itr.hasNext()) {

				// A cancel returns after a partial definition, and finally still closes the
				// output.
				if (this.isCanceled())
				    return;

				int chanIndex = itr.next();
				GliderChannel chan = mCalipsoLidarChannels.getHDFChannel().get(chanIndex);

				try {
					chan.writeHeader(fptrOut);
					
					chan.addMissingData(fptrOut);

				} catch (IOException e) {

					e.printStackTrace();
					throw e;
				}
				
				System.out.println(chan.getMetadata());
			}				
			
				   
		    		try {
			            fptrOut.create();
			        } catch (IOException e ) {
			            e.printStackTrace();
			            throw e;
			        } 

				// write all of the channel images
				
			    c = mCalipsoLidarChannels.getHDFChannel().keySet();
			    itr = c.iterator();

				// The second pass reads each channel just before writing it.
				while (itr.hasNext()) {
			    if (this.isCanceled())
					    return;

					int chanIndex = itr.next();

					try {
						float[] channel = null;
						channel = mCalipsoLidarChannels.readCalipsoLidar(mFptr, chanIndex);
						CalipsoLidarHDFChannel chan = mCalipsoLidarChannels.getHDFChannel().get(chanIndex);
						chan.writeImage(fptrOut, channel);
						
						// readCalipsoLidar never gives navigation channels a mask, so only the
						// backscatter channels write one here.
						if(chan.getMissingData() != null )
						   chan.writeMissingData(fptrOut, chan.getMissingData());
						
					} catch (IOException e) {
						e.printStackTrace();
						throw e;
					} 
					catch (InvalidRangeException e) {
						e.printStackTrace();
						// Wrapped so that the method keeps a single IOException signature.
						throw new IOException(e);
					}
					
					// One unit per channel, matching the total given to progressStart.
					this.progressUpdate(1);

				   }
		} catch (IOException e) {
			e.printStackTrace();

			// Every failure lands here and reaches the caller once the finally block has closed
			// the output file.
			super.close();
			throw e;
		} finally {
									try {
										if (fptrOut != null)
											fptrOut.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
				this.progressEnd();
		}
			}

	/**
	 * Needs openFile first; prints the input's title, variables and global attributes.
	 */
	public void dumpInfo() {
	    
	    String Title;
	    List<Variable> vars;
	    List<Attribute> attr;
	    
	    Title = mFptr.getTitle();
	    vars  = mFptr.getVariables();
	    attr  = mFptr.getGlobalAttributes();
		
	    
	    System.out.println("Title: " + Title);
	    System.out.println(vars);
	    System.out.println(attr);
		return;
	}

	public void progressStart(int totalWork) {
		mWorkProgress = 0;
		mTotalWork = totalWork;
	}

	public void progressUpdate(int update) {
		mWorkProgress += update;
		// Percent of channels done, e.g. 3 of 6 prints 50.0%.
		System.out.println("" + ((100.0 * ((float) mWorkProgress / (float) mTotalWork))) + "%");
	}

	public void progressEnd() {
		System.out.println("Finished");
	}

	/**
	 * Never cancels; CalipsoLidarObjectMonitor asks its progress monitor instead.
	 */
	public boolean isCanceled() {
		return false;
	}
}
