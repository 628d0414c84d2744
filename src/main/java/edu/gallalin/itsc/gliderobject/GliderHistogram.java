package edu.gallalin.itsc.gliderobject;

import edu.gallalin.itsc.constants.GliderHeaderConstants;

import java.io.IOException;

/**
 * Fixed-bin histogram over [Min, Max]. Bin i stands for the value Min + i * BinIncrement, so the
 * first bin is Min and the last bin is Max.
 */
public class GliderHistogram
{
	
	/**
	 * Each histogram has its own bin count, so read() replaces it for this instance alone.
	 */
	public short NumHistogramBins = GliderHeaderConstants.NumHistogramBins;	//common number of bins from Gliders point of view.
	float		Max = 0, Min = 0, BinIncrement, Mean, Sigma, NumPixels = 0;	// max depends on data set
	int Histogram[];
	
	
	public GliderHistogram() {
		Histogram = new int[NumHistogramBins];
		}
	
	/**
	 * The histogram keeps the passed array itself, not a copy, and bins must hold at least
	 * NumHistogramBins entries. A null min throws when it is unboxed.
	 */
	public GliderHistogram(float max,Float min,int bins[]) {
		Max = max;
		Min = min;
		Histogram = bins;
		calculateStats();
		System.out.println("GliderHistogram new: max " + Max + " min " + Min + " binIncrement " + BinIncrement
				 + " mean " + Mean + " sigma " + Sigma);
		}

	/**
	 * Example: Min 0, Max 255 and 256 bins give a BinIncrement of 1. Sigma divides by NumPixels -
	 * 1, or by 1 for a single pixel. An empty histogram leaves Mean and Sigma at 0.
	 */
	public void calculateStats() {
		// calculate bin increment
		BinIncrement = (Max - Min)/(NumHistogramBins - 1);
		
		// calculate mean and sigma from histogram
		NumPixels = 0;
		Mean = 0;
		for (int ind1 = 0; ind1 < NumHistogramBins; ind1++) {
			NumPixels += (float) Histogram[ind1];
			Mean += (Min + ind1 * BinIncrement) * Histogram[ind1];
		}
		if(NumPixels > 0) {
			Mean /= NumPixels;
			Sigma = 0;
			for (int ind1 = 0; ind1 < NumHistogramBins; ind1++) {
				float pixelValue = Min + ind1 * BinIncrement;
				for (int ind2 = 0; ind2 < Histogram[ind1]; ind2++) {
					Sigma += (pixelValue - Mean) * (pixelValue - Mean);
				}
			}
			Sigma /= (NumPixels > 1 ? NumPixels - 1 : 1);
			Sigma = (float) Math.sqrt(Sigma);
		}
		else {
			Mean = 0;
			Sigma = 0;
		}
	}

/******************************************************************************
* Reads a histogram from DDL (binary) file
* Input:
		 GliderBinaryIO	fptr - binary file.  Assumes that fptr is at 
						correct position to read histogram.
******************************************************************************/
	public void read(GliderBinaryIO fptr) throws IOException
		{
		// read number of bins
		NumHistogramBins = fptr.readShort(1)[0];

		// read image max and min of data set
		Max = fptr.readFloat(1)[0];
		Min = fptr.readFloat(1)[0];

        // read in histogram.
        if (NumHistogramBins <= 0)
			return;
		// clone gives this histogram its own array. A bin count of zero or less returns before
		// this line and keeps the previous counts and stats.
		Histogram = fptr.readInt(NumHistogramBins).clone();
		calculateStats();
		System.out.println("readHistogram: max " + Max + " min " + Min + " binIncrement " + BinIncrement
 				 + " mean " + Mean + " sigma " + Sigma);
		}

		
/******************************************************************************
* Writes a histogram to DDL (binary) file
* Input:
		 GliderBinaryIO	fptr - binary file.  Assumes that fptr is at 
						correct position to write histogram.
******************************************************************************/
	public void write(GliderBinaryIO fptr) throws IOException
		{
		// write number of bins
		fptr.writeShort(NumHistogramBins);

		// write image max and min of data set
		fptr.writeFloat(Max);
		// The field order must match read(): bin count, Max, Min, then the counts. Mean and Sigma
		// are not stored; read() recomputes them.
		fptr.writeFloat(Min);

        // write histogram
        if (NumHistogramBins > 0)
        	fptr.writeInt(Histogram, NumHistogramBins);
				
		return;
		}

/******************************************************************************
* Rescales a histogram.
* Input:
		float NewMax - new maximum value
		float NewMin - new minimum value
******************************************************************************/
	public void rescale(float NewMax,float NewMin) {
		// process no histogram bins
		if (NumPixels == 0) {
			// With no counts only the range changes. Equal NewMax and NewMin give a BinIncrement
			// of 0.
			Max = NewMax;
			Min = NewMin;
			BinIncrement = (NewMax - NewMin)/(float)(NumHistogramBins - 1.0);
			return;
		}
			
		// create temporary histogram to hold all the bins
		int NewHistogram[] = new int[NumHistogramBins];
		
		// calculate new BinIncrement
		float NewBinIncrement = (NewMax - NewMin)/(float)(NumHistogramBins - 1.0);

		// put everything into the new bins
		for (int ind1=0; ind1 < NumHistogramBins; ind1++) {
			int count = Histogram[ind1];

			// get the bin integer positions corresponding to the bins' minimum values
			float value = ind1 * BinIncrement + Min;
			// Truncation maps each old bin onto a new bin. If any old bin falls outside the new
			// range, the method returns with the range and counts unchanged.
			int NewBin = (int) ((NumHistogramBins - 1) * (value - NewMin) / (NewMax - NewMin));

			// out of range
			if (NewBin < 0 || NewBin >= NumHistogramBins)
				return;

			// emplace bins in the new histogram
			NewHistogram[NewBin] += count;
		}

		// assign new histogram to the image's histogram
		Max = NewMax;
		Min = NewMin;
		BinIncrement = NewBinIncrement;
		Histogram = NewHistogram;
		return;
	}

/******************************************************************************
* Update histogram for an image.
* Input:
		float[] Pixels - pixel values to update the histogram
******************************************************************************/
	public void increment (float[] Pixels) {
		for (int ind1=0; ind1 < Pixels.length; ++ind1)
		increment(Pixels[ind1]);
	}
	
	public void increment (float Pixel){
		boolean foundNewMax = false;
		boolean foundNewMin = false;

		// skip invalid or infinite pixel
		if (Pixel == Float.MAX_VALUE || Float.isNaN(Pixel) || Pixel == Float.POSITIVE_INFINITY
				|| Pixel == Float.NEGATIVE_INFINITY)
			return;

		// assign local max and min values
		float NewMax, NewMin;
		if (NumPixels > 0) {
			NewMax = Max;
			NewMin = Min;
		}
		else {
			// initialize histogram with first pixel
			NewMax = Pixel;
			NewMin = Pixel;
			// The first valid pixel sets both Max and Min to itself.
			rescale(NewMax, NewMin);
		}
		
		if (Pixel > NewMax) {
			foundNewMax = true;
			NewMax = Pixel;
		}
		if (Pixel < NewMin)
		{
			foundNewMin = true;
			NewMin = Pixel;
		}
		if (foundNewMin || foundNewMax) {
			NewMax = NewMax > Max ? NewMax : Max;
			NewMin = NewMin < Min ? NewMin : Min;
			rescale(NewMax, NewMin);
		}
		
		// The bin is computed against the range as it stands after any widening. When Max equals
		// Min, as after the first pixel, 0/0 gives NaN and the cast turns it into bin 0.
		int BinIndex = (int)((NumHistogramBins - 1) * (Pixel - Min )/ (Max - Min));
		if (BinIndex < NumHistogramBins && BinIndex >= 0)
		{
			Histogram[BinIndex]++;
			NumPixels++;
		}
	}
	
	/**
	 * Returns the live array, not a copy.
	 */
	public int[] get() {
		return Histogram;
	}
	
	public float getNumPixels() {
		return NumPixels;
	}
	
	/**
	 * A value of zero makes rescale and increment treat the histogram as empty.
	 */
	public void setNumPixels(float numPixels) {
		this.NumPixels = numPixels;
	}

	public short getNumBins() {
		return NumHistogramBins;
	}

	public float getMax() {
		return Max;
	}

	public void setMax(float max) {
		this.Max = max;
	}

	public float getMin() {
		return Min;
	}

	public void setMin(float min) {
		this.Min = min;
	}

	/**
	 * Uses the same mapping as increment; a result outside the bins becomes -1.
	 */
	public int getIndex(float value)
	{
		int index = (int)((value - Min) / (Max - Min) * (NumHistogramBins - 1));
		if(index >= NumHistogramBins || index < 0)
			index = -1;
		return index;
	}
}
