/*
 * Gathers the shared constants of the band math code: an int result code for a valid expression
 * (0) and one for each kind of malformed expression (1 to 10), sentinel values for an empty or
 * full stack, and three operator priority levels.
 */
package edu.gallalin.itsc.ivics.bandmath;

/*
 * This class defines the various constants used by 
 * the bandMath evaluator and dialog classes
 * 
 */
public interface BandMathConstants {

	public static final int OK = 0;
	public static final int ERROR_OPENING_PARENTHESIS_AFTER_VARIABLE = 1;
	public static final int ERROR_CLOSING_PARENTHESIS_AFTER_OPERATOR = 2;
	public static final int ERROR_CONSECUTIVE_OPERATORS = 3;
	public static final int ERROR_MISSING_LEFT_PARENTHESIS = 4;
	public static final int ERROR_MISSING_RIGHT_PARENTHESIS = 5;
	public static final int ERROR_INVALID_IDENTIFIER_AFTER_OPENING_PARENTHESIS = 6;
	public static final int ERROR_INVALID_OPERATORS = 7;
	public static final int ERROR_INVALID_DECIMAL_POSITION = 8;
	public static final int ERROR_INVALID_IDENTIFIER_AFTER_OPERATOR = 9;
	public static final int ERROR_INVALID_TERMINATION_OF_EXPRESSION = 10;

	public static final String STACK_EMPTY_STRING = "256";
	/**
	 * The evaluator's pop returns this value whenever its stack is empty.
	 */
	public static final float STACK_EMPTY_FLOAT = -1f;
	public static final int STACK_FULL = 11;

	/**
	 * The priority codes continue after the error and stack codes, so no two int constants here
	 * share a value.
	 */
	public static final int LOW_PRIORITY = 12;
	public static final int HIGH_PRIORITY = 13;
	public static final int HIGHEST_PRIORITY = 14;
}
