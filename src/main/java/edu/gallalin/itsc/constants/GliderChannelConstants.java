/*
 * Integer codes that tag a channel's physical units and its stored data size. They are plain
 * constants with no behaviour, so any code that reads or writes channels must compare against
 * these exact values.
 */
package edu.gallalin.itsc.constants;

/**
 * This class contains constants used in Glider
 */
public class GliderChannelConstants {

    /**
     * Unit codes run from 0 to 13 with no gaps. Adding a new unit at 14 leaves the existing codes
     * unchanged.
     */
    public static final int GSF_UNITS_NONE = 0;
    public static final int GSF_UNITS_DEGREE_K = 1;
    public static final int GSF_UNITS_ALBEDO = 2;
    public static final int GSF_UNITS_REFLECTANCE = 3;
    public static final int GSF_UNITS_DEGREE_C = 4;
    public static final int GSF_UNITS_LUT_INDEX = 5;
    public static final int GSF_UNITS_NONE_DAYTIME = 6;
    public static final int GSF_UNITS_RADIANCE = 7;
    public static final int GSF_UNITS_DEGREES = 8;
    public static final int GSF_UNITS_METERS_PER_SECOND = 9;
    public static final int GSF_UNITS_MILLIMETERS_PER_HOUR = 10;
    public static final int GSF_UNITS_MILLIMETERS = 11;
    public static final int GSF_UNITS_GRAM_PER_SQUARE_CENTIMETER = 12;
    public static final int GSF_UNITS_MILLI_GRAM_PER_SQUARE_CENTIMETER = 13;

    /********** Data_size **********/
    public static final int GSF_ONE_BYTE = 1;
    public static final int GSF_TWO_BYTES = 2;
    public static final int GSF_FLOAT = 4;
    /**
     * The data-size values are codes, not byte widths. This one-byte kind is 3 and the two-byte
     * kind below is 5, filling the numbers that 1, 2 and 4 leave free.
     */
    public static final int GSF_ONE_BYTE_NO_SCALE = 3;
    public static final int GSF_TWO_BYTES_NO_SCALE = 5;

}
