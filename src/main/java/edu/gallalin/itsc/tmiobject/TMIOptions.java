package edu.gallalin.itsc.tmiobject;

/**
 * 
 * 
 * Holder for options used when converting TMI data
 *
 */
public class TMIOptions
{
}
