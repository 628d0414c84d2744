package edu.gallalin.itsc.utilityfunctions;

public class ValidateLongitude  implements ValidateValue 
{
	/**
	 * 
	 * 
	 * This method determines if a value is in range for valid longitude values, that is between -180 to 180
	 */
	@Override
	public boolean isValid(float value) 
	{
		// The bounds are inclusive. NaN passes, because both comparisons are false for it.
		if (value < -180 || value > 180)
		{
			return false;
		}
		else
		{
			return true;
		}	
	}
}
