/*
 * Single check that interpolation uses to decide whether a sample is valid.
 */
package edu.gallalin.itsc.utilityfunctions;

public interface ValidateValue {

	boolean isValid(float value);

}
