/*
 * Output channel that keeps its source netCDF variable and a missing-data mask, which are read
 * later when the channel's data and mask are written.
 */
package edu.gallalin.itsc.ssmiobject;

import edu.gallalin.itsc.gliderobject.BitMask;
import edu.gallalin.itsc.gliderobject.GliderChannel;

import ucar.nc2.Variable;

public class SsmiHDFChannel extends GliderChannel {	

	private Variable var = null;
	BitMask mMissingData = null;

	public void setVariable(Variable variable) {
		this.var = variable;
	}

	public Variable getVariable() {
		return var;
	}

}
