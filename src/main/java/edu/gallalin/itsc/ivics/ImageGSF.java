/*
 * Loads a GSF file and turns three chosen channels into an RGB composite in a BufferedImage. The
 * constructor opens the file, then takes its header, scan-line reader, channel map and image size.
 * readImage(int, int, int, int) ignores its arguments and reads every scan line. Each selected
 * channel is scaled to one byte per pixel using that channel's min and max, and the latitude and
 * longitude of every pixel are saved. It also builds histogram-equalization tables.
 * createScreenImage then colours the BufferedImage from those byte buffers, so channel numbers
 * must be set before a read, because readImage looks them up in the channel map.
 */
package edu.gallalin.itsc.ivics;

import edu.gallalin.itsc.gsf.GsfChannel;
import edu.gallalin.itsc.gsf.GsfHeader;
import edu.gallalin.itsc.gsf.GsfHistogram;
import edu.gallalin.itsc.gsf.GsfObject;
import edu.gallalin.itsc.gsf.GsfScanLine;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

import org.eclipse.swt.graphics.Point;

/**
 * Image read from a GSF file and shown as an RGB composite of three of its channels.
 */
public class ImageGSF extends ImageRGB
{

  /**
   * Opened in the constructor; it supplies the header, the scan-line reader and the line count,
   * and disposeImage closes it.
   */
  private GsfObject mGsfData;
  /**
   * Keyed by channel number, which mRedChan, mGreenChan and mBlueChan index; readImage fetches
   * each channel's values again after every ReadLine and treats them as the current line.
   */
  Map<Integer,GsfChannel> mChannels;
  
  /**
   * One unsigned byte per pixel at index line * mNumPix + pixel, holding the channel scaled to
   * 0..255 by readImage.
   */
  protected ByteBuffer mRedChannel;
  protected ByteBuffer mGreenChannel;
  protected ByteBuffer mBlueChannel;
  /**
   * Same row-major layout as the channel buffers; null until readImage has run.
   */
  protected float mLatitude[] = null;           //Latitude and Longitude arrays
  protected float mLongitude[] = null;
  int DisplayType;
  int LUTChan;
  int ColorbarChan;
  int GroupSelectFlag;
  float minLat,
          maxLat,
          minLon,
          maxLon;
  int LUTChannelsPresent;

  GsfHeader mHeader;
  GsfScanLine mScanLine;
  
  public ImageGSF(String filename)
  {
    super(filename);
    GsfObject gsf = new GsfObject();
    try
    {
      // Any open failure ends the JVM with status -1 rather than throwing to the caller.
      gsf.OpenReadOnlyFile(mFilename);
    } catch (FileNotFoundException e)
    {
      System.out.println("File " + mFilename + " not found");
      System.exit(-1);
    } catch (IOException e)
    {
      System.out.println("Cannot read file " + mFilename);
      System.exit(-1);
    }
    
    //Print the header  
    gsf.PrintFullHeader();
    
    mGsfData = gsf;
    
    mHeader = mGsfData.GetHeader();
    mScanLine = mGsfData.GetScanLine();
    
    // Needs mHeader and mScanLine, so it must follow the two assignments above.
    InitGSFImage();
  }

  public Map<Integer,GsfChannel> getChannels()
  {
    return mChannels;
  }
  
  public void setRGB(int red, int green, int blue)
  {
    this.mRedChan = red;
    this.mGreenChan = green;
    this.mBlueChan = blue;
  }
  
 
  /**
   * Get the image dimensions and channels
   */
  void InitGSFImage()
  {
    mNumLines = mGsfData.GetNumLines();
    mNumPix = mHeader.GetPixelsPerLine();
    mChannels = mScanLine.GetChannels();
    mNumChan = mChannels.size();
    // Sized from the header's pixels per line and the file's line count; pixels stay black until
    // createScreenImage fills them.
    mBufferedImage = new BufferedImage(mNumPix, mNumLines, BufferedImage.TYPE_INT_RGB);
  }
  
  private void readImage()
  {
    // An int holding a byte-cast value, so it ranges -128..127 and is masked with 0xff before use.
    int RedPix = 0;
    byte GreenPix = 0;
    byte BluePix = 0;
    int pixCnt = 0;

    float redCDF[] = new float[GsfHistogram.NumHistogramBins];
    float greenCDF[] = new float[GsfHistogram.NumHistogramBins];
    float blueCDF[] = new float[GsfHistogram.NumHistogramBins];
    mRedChannel = ByteBuffer.allocate(mNumPix * mNumLines);
    mGreenChannel = ByteBuffer.allocate(mNumPix * mNumLines);
    mBlueChannel = ByteBuffer.allocate(mNumPix * mNumLines);
    mLatitude = new float[mNumPix * mNumLines];
    mLongitude = new float[mNumPix * mNumLines];
    
    // Per-channel min and max map raw values onto 0..255; with min 200 and max 300, a value of 250
    // gives 127.5, stored as 127.
    float RedMax = mChannels.get(mRedChan).GetMax();
    float RedMin = mChannels.get(mRedChan).GetMin();
    float GreenMax = mChannels.get(mGreenChan).GetMax();
    float GreenMin = mChannels.get(mGreenChan).GetMin();
    float BlueMax = mChannels.get(mBlueChan).GetMax();
    float BlueMin = mChannels.get(mBlueChan).GetMin();
    
    long delT;

    long startTime = System.currentTimeMillis();
    long timeForReadLine = 0L;

    //Read lat lons from top line and bottom line
    mScanLine.SetCurrentLine(0);
    try
    {
      mScanLine.ReadLine();
    } catch (IOException e1)
    {
      e1.printStackTrace();
    }
    mTopLeftLat = mScanLine.GetLat()[0];
    mTopLeftLon = mScanLine.GetLon()[0];
    mTopRightLat = mScanLine.GetLat()[mNumPix-1];
    mTopRightLon = mScanLine.GetLon()[mNumPix-1];
    
    mScanLine.SetCurrentLine(mNumLines-1);
    try
    {
      mScanLine.ReadLine();
    } catch (IOException e1)
    {
      e1.printStackTrace();
    }
    mBottomLeftLat = mScanLine.GetLat()[0];
    mBottomLeftLon = mScanLine.GetLon()[0];
    mBottomRightLat = mScanLine.GetLat()[mNumPix-1];
    mBottomRightLon = mScanLine.GetLon()[mNumPix-1];
    System.err.println("latlon read");
    System.err.printf("TopLeft %f %f TopRight %f %f\n", mTopLeftLat,mTopLeftLon,mTopRightLat,mTopRightLon);
    System.err.printf("BottomLeft %f %f BottomRight %f %f\n", mBottomLeftLat,mBottomLeftLon,mBottomRightLat,mBottomRightLon);
    
    //Loop on the lines and read them in
    mScanLine.SetCurrentLine(0);
    for (int ind1 = 0; ind1 < mNumLines; ind1++)
    {
      try
      {
        delT = System.currentTimeMillis();
        mScanLine.ReadLine();
        timeForReadLine += System.currentTimeMillis() - delT;
      } catch (IOException e)
      {
        e.printStackTrace();
      }

      float redBuff[] = mChannels.get(mRedChan).GetChannelValues();
      float greenBuff[] = mChannels.get(mGreenChan).GetChannelValues();
      float blueBuff[] = mChannels.get(mBlueChan).GetChannelValues();
      
      // ind3 always equals ind2.
      for (int ind2 = 0, ind3 = 0; ind2 < mNumPix; ind2++)
      {
        //latitude and longitude arrays
        mLatitude[ind1*mNumPix + ind2] = mScanLine.GetLat()[ind2];
        mLongitude[ind1*mNumPix + ind2] = mScanLine.GetLon()[ind2];
        pixCnt++;

        // The double is cast to int and then to its low 8 bits, so a value at the channel max
        // (255) is stored as -1 and recovered by the 0xff masks.
        RedPix = (byte) (255.0 * (redBuff[ind2] - RedMin) / (RedMax - RedMin));
        GreenPix = (byte) (255.0 * (greenBuff[ind2] - GreenMin) / (GreenMax - GreenMin));
        BluePix = (byte) (255.0 * (blueBuff[ind2] - BlueMin) / (BlueMax - BlueMin));

        // Indices reach 255, so the histogram arrays need at least 256 bins.
        redCDF[RedPix & 0xff]++;
        greenCDF[GreenPix & 0xff]++;
        blueCDF[BluePix & 0xff]++;
        // Absolute puts leave the buffer position at 0.
        mRedChannel.put(ind1 * mNumPix + ind3, (byte) RedPix);
        mGreenChannel.put(ind1 * mNumPix + ind3, GreenPix);
        mBlueChannel.put(ind1 * mNumPix + ind3, BluePix);
        
        ++ind3;
      }

    }
    System.err.println("Done reading the scan lines and created image buffer");
    System.err.println("ScanLines: " + mNumLines + "\nPixels per line: " + mNumPix);
    long elapsedTime = System.currentTimeMillis() - startTime;
    // For example, 125340 ms prints as 2 minutes 5.340 seconds.
    System.err.println("Total Time consumed : " + elapsedTime / (60 * 1000) + " minutes " + (elapsedTime / 1000) % 60 + "." + elapsedTime % 1000 + " seconds");
    System.err.println("Time consumed by GsfScanLine.ReadLine() : " + timeForReadLine / (60 * 1000) + " minutes " + (timeForReadLine / 1000) % 60 + "." + timeForReadLine % 1000 + " seconds");

    mRedChannel.rewind();
    mGreenChannel.rewind();
    mBlueChannel.rewind();

    //cumulative distribution function
    for (int ind1 = 1; ind1 < GsfHistogram.NumHistogramBins; ind1++)
    {
      redCDF[ind1] += redCDF[ind1 - 1];
      greenCDF[ind1] += greenCDF[ind1 - 1];
      blueCDF[ind1] += blueCDF[ind1 - 1];
    }
    for (int ind1 = 0; ind1 < GsfHistogram.NumHistogramBins; ind1++)
    {
      redCDF[ind1] /= (float) pixCnt;
      greenCDF[ind1] /= (float) pixCnt;
      blueCDF[ind1] /= (float) pixCnt;
    }

    // Each byte value maps to (bins - 1) * CDF; with 256 bins, a value whose CDF is 0.5 becomes
    // 127.
    for (int ind1 = 0; ind1 < GsfHistogram.NumHistogramBins; ind1++)
    {
      mRedEqTable[ind1] = (int) (((float) (GsfHistogram.NumHistogramBins - 1) * redCDF[ind1]));
      mGreenEqTable[ind1] = (int) (((float) (GsfHistogram.NumHistogramBins - 1) * greenCDF[ind1]));
      mBlueEqTable[ind1] = (int) (((float) (GsfHistogram.NumHistogramBins - 1) * blueCDF[ind1]));
    }

  }

  /**
   * Works only from the byte buffers and the eq, scale and flip settings, so changing those needs
   * no file read.
   */
  private void createScreenImage()
  {
    byte RedPix = 0, GreenPix = 0, BluePix = 0;
    System.out.println("create redflip " + mRedFlip + " greenflip " + mGreenFlip + " blueflip " + mBlueFlip);
    for (int ind1 = 0; ind1 < mNumLines; ind1++)
    {
      for (int ind2 = 0, ind3 = 0; ind2 < mNumPix; ++ind2)
      {
        int RedVal = 0xff & mRedChannel.get(ind1 * mNumPix + ind3);
        int GreenVal = 0xff & mGreenChannel.get(ind1 * mNumPix + ind3);
        int BlueVal = 0xff & mBlueChannel.get(ind1 * mNumPix + ind3);

        if (mRedEq)
        {
          RedVal = mRedEqTable[RedVal];
        } else
        {
          // A linear stretch between the scale limits, clamped to 0..255; with limits 50 and 150,
          // a value of 100 gives 127.
          RedVal = (int) (255.0 * ((float) RedVal - mRedScaleMin) / (mRedScaleMax - mRedScaleMin));
          if (RedVal > 255)
          {
            RedVal = 255;
          }
          if (RedVal < 0)
          {
            RedVal = 0;
          }
        }

        if (mGreenEq)
        {
          GreenVal = mGreenEqTable[GreenVal];
        } else
        {
          GreenVal = (int) (255.0 * ((float) GreenVal - mGreenScaleMin) / (mGreenScaleMax - mGreenScaleMin));
          if (GreenVal > 255)
          {
            GreenVal = 255;
          }
          if (GreenVal < 0)
          {
            GreenVal = 0;
          }
        }

        if (mBlueEq)
        {
          BlueVal = mBlueEqTable[BlueVal];
        } else
        {
          BlueVal = (int) (255.0 * ((float) BlueVal - mBlueScaleMin) / (mBlueScaleMax - mBlueScaleMin));
          if (BlueVal > 255)
          {
            BlueVal = 255;
          }
          if (BlueVal < 0)
          {
            BlueVal = 0;
          }
        }

        // Flipping inverts the channel, so 0 becomes 255.
        if (mRedFlip)
        {
          RedPix = (byte) (255 - RedVal);
        } else
        {
          RedPix = (byte) RedVal;
        }

        if (mGreenFlip)
        {
          GreenPix = (byte) (255 - GreenVal);
        } else
        {
          GreenPix = (byte) GreenVal;
        }

        if (mBlueFlip)
        {
          BluePix = (byte) (255 - BlueVal);
        } else
        {
          BluePix = (byte) BlueVal;
        }

        // Packs the values as 0xRRGGBB; the 0xff masks stop sign extension of negative bytes.
        int RGBval = ((RedPix & 0xff) << 16) | ((GreenPix & 0xff) << 8) | (BluePix & 0xff);
        RGBval &= 0x00ffffff;
        mBufferedImage.setRGB(ind2, ind1, RGBval);
        ++ind3;
      }
    }
  }

  @Override
  public void readImage(int stPix, int stLine, int width, int height)
  {
    // The region arguments are not used; the whole file is read and redrawn.
    readImage();
    createScreenImage();
  }

  @Override
  public void setBlueChan(int chan)
  {
    mBlueChan = chan;
  }

  @Override
  public void setGreenChan(int chan)
  {
    mGreenChan = chan;
  }

  @Override
  public void setRedChan(int chan)
  {
    mRedChan = chan;
  }

  @Override
  public void setRGBChans(int red, int green, int blue)
  {
    mRedChan = red;
    mGreenChan = green;
    mBlueChan = blue;
  }

  @Override 
  public void updateImage()
  {
    // The file is re-read only when the changed flag is set, for example after a channel change;
    // otherwise only the colours are recomputed.
    if( getImageChanged()){
      readImage();
      setImageChanged(false);
    }
    createScreenImage();
  }
  
  @Override
  public Point2D.Float getLatLon(Point XY)
  {
    // Reads line XY.y from the file on every call instead of using mLatitude; an XY.x outside the
    // line throws ArrayIndexOutOfBoundsException.
    mScanLine.SetCurrentLine(XY.y);
    try
    {
      mScanLine.ReadLine();
    } catch (IOException e1)
    {
      e1.printStackTrace();
    }
    return new Point2D.Float(mScanLine.GetLat()[XY.x], mScanLine.GetLon()[XY.x]);
  }

  @Override
  public float[] getLatitudes()
  {
    return mLatitude;
  }

  @Override
  public float[] getLongitudes()
  {
    return mLongitude;
  }

  @Override
  public void disposeImage()
  {
    // Releases the GSF file opened in the constructor.
    mGsfData.close();
  }
}

//end of class ImageGSF
