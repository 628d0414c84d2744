/*
 * Validator that accepts every value, so no sample counts as missing.
 */
package edu.gallalin.itsc.utilityfunctions;

public class ValidateOthers  implements ValidateValue{

	@Override
	public boolean isValid(float value) {
		return true;
	}

}
