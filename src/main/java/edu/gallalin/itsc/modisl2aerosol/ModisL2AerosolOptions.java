/*
 * Holds no settings; an instance is only passed along and stored.
 */
package edu.gallalin.itsc.modisl2aerosol;

public class ModisL2AerosolOptions{

}
