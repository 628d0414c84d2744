/*
 * Extends GliderChannel with the netCDF variable a channel is read from, along with its name, fill
 * value, scale and a missing-data mask.
 */
package edu.gallalin.itsc.opendapall;

import edu.gallalin.itsc.gliderobject.BitMask;
import edu.gallalin.itsc.gliderobject.GliderChannel;

import ucar.nc2.Variable;

public class OpendapNcAllHDFChannel extends GliderChannel {

	private Variable var;
	private String channelName;
	private float fillValue;
	private float scale;
	/**
	 * Null until a BitMask is assigned; it is package-private so code in the same package can
	 * create and fill it.
	 */
	BitMask mMissingData = null;
	
	/**
	 * @return the var
	 */
	public Variable getVar() {
		return var;
	}

	/**
	 * @param var
	 *            the var to set
	 */
	public void setVar(Variable var) {
		this.var = var;
	}

	/**
	 * @return the channelName
	 */
	public String getChannelName() {
		return channelName;
	}

	/**
	 * @param channelName
	 *            the channelName to set
	 */
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public float getFillValue() {
		return fillValue;
	}

	public void setFillValue(float fillValue) {
		this.fillValue = fillValue;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * Writes the same field as setVar, so either setter replaces the variable the other one set.
	 */
	public void setVariable(Variable name) {
		this.var = name;

	}

	public Variable getVariable() {
		return var;
	}

}
