/*
 * Channel that also keeps the file variable it was built from, so its data can be read later, plus
 * a missing-data mask that stays null until readModis fills it.
 */
package edu.gallalin.itsc.modisl2aerosol;

import edu.gallalin.itsc.gliderobject.BitMask;
import edu.gallalin.itsc.gliderobject.GliderChannel;

import ucar.nc2.Variable;

public class  ModisL2AerosolHDFChannel extends GliderChannel {
	
	
	// source variable of the channel
	private Variable var;
	
	// missing data
	BitMask mMissingData = null;
	
	public void setVariable(Variable name){
		var = name;
	}
	
	public Variable getVariable(){
		return var;
	}

 
}
