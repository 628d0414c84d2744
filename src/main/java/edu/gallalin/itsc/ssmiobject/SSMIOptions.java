/*
 * Options object passed through the SSMI conversion; it holds no settings.
 */
package edu.gallalin.itsc.ssmiobject;

public class SSMIOptions {
}
