package edu.gallalin.itsc.tmiobject;

import edu.gallalin.itsc.gliderobject.BitMask;
import edu.gallalin.itsc.gliderobject.GliderChannel;

import ucar.nc2.Variable;

/**
 * This class is used as an interface to the TMI Scientific Data Set to glider
 * channels.
 * 
 * 
 */
public class TmiHDFChannel extends GliderChannel
{
    /** Source variable of this channel **/
    private Variable var;
    
    /** Missing Data Flag mask **/
    BitMask mMissingData = null;
    
    
    /**
     * 
     * This method sets the variable for the Scientific Data Set.
     * 
     * @param name
     */
    public void setVariable(Variable name)
    {
        var = name;
    }
     
    /**
     * 
     * This methods returns the Variable.
     * 
     * @return Variable
     */
    
    public Variable getVariable()
    {
        return var;
    }

}
