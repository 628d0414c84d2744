/*
 * Options holder for the OPeNDAP converter; it declares no fields or methods.
 */
package edu.gallalin.itsc.opendapall;

public class OpendapNcAllOptions {

}
