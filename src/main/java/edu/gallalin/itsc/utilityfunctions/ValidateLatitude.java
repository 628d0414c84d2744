package edu.gallalin.itsc.utilityfunctions;

public class ValidateLatitude implements ValidateValue 
{

	/**
	 * 
	 * 
	 * This method determines if a value is in range for valid latitude values, that is between -90 to 90
	 */
	@Override
	public boolean isValid(float value) 
	{
		// The bounds are inclusive. NaN passes, because both comparisons are false for it.
		if (value < -90 || value > 90)
		{
			return false;
		}
		else
		{
			return true;
		}
		
	}

}
