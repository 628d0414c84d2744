/*
 * Computes, for one ground point, three angles in degrees: solar zenith, viewing zenith and
 * azimuth. It then turns such a triple into a percentage chance of sunglint. calculateAngles looks
 * up two per-julian tables, works out an hour angle and solves spherical and planar triangles.
 * calculateSunglint consumes its output, which is why the all-zero triple means "no result" in
 * both methods. The static tables and constants are the only shared state and are never written.
 */
package edu.gallalin.itsc.gliderobject;

public class GliderNavigate
{
   /**
    * Dividing a degree value by rad2deg converts it to radians, so 90 / rad2deg gives about
    * 1.5708; multiplying by deg2rad does the same.
    */
   public static final double rad2deg = 180.0 / Math.PI;
   public static final double deg2rad = Math.PI / 180.0;


   /**
    * Solar declination in degrees, read at index julian - 1, so julian must start at 1. A julian
    * of 0 or past the table's end throws ArrayIndexOutOfBoundsException.
    */
   static double[] declination = 
   {
   -23.0672,-22.9871,-22.8993,-22.8039,-22.7009,-22.5905,
   -22.4726,-22.3473,-22.2147,-22.0749,-21.9278,-21.7736,
   -21.6124,-21.4442,-21.2691,-21.0871,-20.8985,-20.7032,
   -20.5014,-20.2931,-20.0784,-19.8575,-19.6304,-19.3973,
   -19.1582,-18.9132,-18.6625,-18.4061,-18.1441,-17.8768,
   -17.6041,-17.3262,-17.0432,-16.7552,-16.4623,-16.1647,
   -15.8624,-15.5555,-15.2443,-14.9287,-14.6090,-14.2852,
   -13.9574,-13.6258,-13.2905,-12.9515,-12.6091,-12.2632,
   -11.9141,-11.5619,-11.2066,-10.8484,-10.4874, -10.1237,
   -9.7575, -9.3887, -9.0176, -8.6443, -8.2688, -7.8914,
   -7.5120, -7.1308, -6.7479, -6.3635, -5.9775, -5.5903,
   -5.2017, -4.8121, -4.4213, -4.0297, -3.6372, -3.2440,
   -2.8502, -2.4558, -2.0611, -1.6660, -1.2708, -0.8754,
   -0.4800, -0.0848,  0.3103,  0.7051,  1.0994,  1.4933,
   1.8865,  2.2791,  2.6709,  3.0617,  3.4516,  3.8404,
   4.2280,  4.6143,  4.9992,  5.3826,  5.7645,  6.1447,
   6.5231,  6.8997,  7.2743,  7.6468,  8.0172,  8.3854,
   8.7512,  9.1146,  9.4754,  9.8337, 10.1892, 10.5419,
   10.8917, 11.2386, 11.5823, 11.9229, 12.2602, 12.5942,
   12.9247, 13.2516, 13.5750, 13.8946, 14.2104, 14.5222,
   14.8302, 15.1340, 15.4336, 15.7290, 16.0201, 16.3067,
   16.5888, 16.8664, 17.1392, 17.4073, 17.6705, 17.9288,
   18.1821, 18.4302, 18.6733, 18.9110, 19.1435, 19.3705,
   19.5920, 19.8081, 20.0184, 20.2231, 20.4220, 20.6151,
   20.8023, 20.9836, 21.1588, 21.3279, 21.4909, 21.6477,
   21.7982, 21.9424, 22.0802, 22.2117, 22.3367, 22.4551,
   22.5671, 22.6724, 22.7711, 22.8631, 22.9485, 23.0271,
   23.0990, 23.1641, 23.2224, 23.2739, 23.3185, 23.3563,
   23.3872, 23.4112, 23.4283, 23.4386, 23.4420, 23.4384,
   23.4280, 23.4107, 23.3866, 23.3555, 23.3177, 23.2730,
   23.2215, 23.1632, 23.0982, 23.0264, 22.9480, 22.8628,
   22.7711, 22.6727, 22.5678, 22.4564, 22.3385, 22.2142,
   22.0836, 21.9466, 21.8033, 21.6538, 21.4982, 21.3365,
   21.1687, 20.9950, 20.8153, 20.6298, 20.4385, 20.2415,
   20.0389, 19.8307, 19.6170, 19.3978, 19.1733, 18.9436,
   18.7086, 18.4685, 18.2234, 17.9733, 17.7183, 17.4585,
   17.1940, 16.9248, 16.6511, 16.3729, 16.0903, 15.8034,
   15.5123, 15.2171, 14.9178, 14.6145, 14.3073, 13.9964,
   13.6818, 13.3635, 13.0417, 12.7164, 12.3879, 12.0560,
   11.7209, 11.3828, 11.0417, 10.6976, 10.3507, 10.0011,
   9.6489,  9.2941,  8.9368,  8.5771,  8.2151,  7.8510,
   7.4847,  7.1164,  6.7462,  6.3741,  6.0003,  5.6249,
   5.2478,  4.8693,  4.4894,  4.1082,  3.7258,  3.3422,
   2.9577,  2.5722,  2.1859,  1.7988,  1.4111,  1.0228,
   0.6341,  0.2450,  -0.1444, -0.5340, -0.9236, -1.3133,
   -1.7028, -2.0922, -2.4812, -2.8699, -3.2580, -3.6456,
   -4.0325, -4.4186, -4.8038, -5.1880, -5.5712, -5.9531,
   -6.3338, -6.7130, -7.0908, -7.4670, -7.8415, -8.2141,
   -8.5849, -8.9536, -9.3202, -9.6845, -10.0466,-10.4061,
   -10.7632,-11.1175,-11.4691,-11.8178,-12.1635,-12.5061,
   -12.8455,-13.1815,-13.5141,-13.8432,-14.1685,-14.4902,
   -14.8079,-15.1216,-15.4312,-15.7366,-16.0376,-16.3342,
   -16.6262,-16.9135,-17.1960,-17.4737,-17.7463,-18.0138,
   -18.2761,-18.5330,-18.7845,-19.0304,-19.2707,-19.5052,
   -19.7338,-19.9564,-20.1730,-20.3834,-20.5876,-20.7854,
   -20.9767,-21.1614,-21.3396,-21.5110,-21.6756,-21.8333,
   -21.9840,-22.1277,-22.2643,-22.3937,-22.5158,-22.6306,
   -22.7380,-22.8380,-22.9304,-23.0154,-23.0927,-23.1624,
   -23.2244,-23.2787,-23.3253,-23.3640,-23.3950,-23.4182,
   -23.4336,-23.4411,-23.4407,-23.4325,-23.4165,-23.3926,
   -23.3609,-23.3213,-23.2740,-23.2189,-23.1560,-23.0672
   };


   /**
    * Longitude offsets in degrees, indexed by julian - 1 like declination and subtracted from the
    * point's longitude before the hour angle is formed.
    */
   static double[] delon = 
   {
   0.768,0.887,1.004,1.120,1.234,1.347,1.458,1.567,1.674,
   1.778,1.881,1.981,2.078,2.173,2.266,2.356,2.442,2.526,
   2.608,2.686,2.761,2.833,2.901,2.967,3.029,3.088,3.144,
   3.196,3.245,3.291,3.333,3.372,3.407,3.439,3.468,3.493,
   3.515,3.533,3.548,3.560,3.568,3.573,3.575,3.574,3.570,
   3.562,3.552,3.538,3.521,3.502,3.480,3.455,3.427,3.396,
   3.363,3.327,3.289,3.248,3.205,3.160,3.113,3.063,3.012,
   2.958,2.903,2.846,2.787,2.726,2.664,2.600,2.535,2.469,
   2.401,2.333,2.263,2.192,2.120,2.048,1.975,1.901,1.827,
   1.752,1.677,1.601,1.525,1.450,1.374,1.298,1.222,1.147,
   1.071,0.997,0.922,0.848,0.775,0.702,0.631,0.560,0.490,
   0.420,0.352,0.286,0.220,0.155,0.092,0.031,-0.030,-0.088,
   -0.145,-0.201,-0.255,-0.307,-0.357,-0.405,-0.451,-0.496,
   -0.538,-0.579,-0.617,-0.653,-0.687,-0.719,-0.748,-0.775,
   -0.800,-0.823,-0.843,-0.861,-0.877,-0.890,-0.901,-0.909,
   -0.915,-0.919,-0.920,-0.919,-0.916,-0.910,-0.902,-0.891,
   -0.878,-0.863,-0.846,-0.827,-0.805,-0.782,-0.756,-0.728,
   -0.698,-0.667,-0.633,-0.598,-0.561,-0.523,-0.482,-0.441,
   -0.397,-0.353,-0.307,-0.260,-0.212,-0.163,-0.112,-0.061,
   -0.010,0.043, 0.096, 0.149, 0.203, 0.257, 0.312, 0.366,
   0.420, 0.475, 0.529, 0.583, 0.636, 0.689, 0.741, 0.793,
   0.844, 0.893, 0.942, 0.990, 1.037, 1.082, 1.127, 1.169,
   1.211, 1.250, 1.288, 1.325, 1.359, 1.392, 1.423, 1.451,
   1.478, 1.503, 1.525, 1.546, 1.564, 1.579, 1.593, 1.604,
   1.613, 1.619, 1.623, 1.624, 1.623, 1.620, 1.614, 1.605,
   1.594, 1.580, 1.564, 1.545, 1.524, 1.500, 1.474, 1.445,
   1.414, 1.380, 1.344, 1.306, 1.265, 1.222, 1.177, 1.129,
   1.079, 1.027, 0.973, 0.916, 0.858, 0.798, 0.736, 0.671,
   0.606, 0.538, 0.468, 0.397, 0.325, 0.251, 0.175, 0.098,
   0.020, -0.060,-0.140,-0.222,-0.305,-0.389,-0.473,-0.559,
   -0.645,-0.732,-0.819,-0.907,-0.995,-1.084,-1.173,-1.262,
   -1.351,-1.440,-1.529,-1.618,-1.706,-1.794,-1.882,-1.969,
   -2.056,-2.142,-2.227,-2.312,-2.395,-2.477,-2.559,-2.639,
   -2.717,-2.795,-2.871,-2.945,-3.018,-3.089,-3.158,-3.226,
   -3.291,-3.355,-3.416,-3.475,-3.532,-3.587,-3.639,-3.689,
   -3.736,-3.781,-3.823,-3.862,-3.898,-3.932,-3.962,-3.990,
   -4.014,-4.036,-4.054,-4.069,-4.081,-4.090,-4.095,-4.097,
   -4.095,-4.090,-4.082,-4.070,-4.055,-4.036,-4.013,-3.987,
   -3.958,-3.925,-3.888,-3.848,-3.805,-3.757,-3.707,-3.653,
   -3.595,-3.535,-3.470,-3.403,-3.332,-3.258,-3.181,-3.101,
   -3.018,-2.931,-2.842,-2.751,-2.656,-2.559,-2.460,-2.358,
   -2.253,-2.147,-2.038,-1.928,-1.815,-1.701,-1.585,-1.468,
   -1.349,-1.230,-1.109,-0.987,-0.864,-0.741,-0.617,-0.493,
   -0.369,-0.244,-0.120,0.005, 0.128, 0.252, 0.375, 0.497,
   0.618, 0.738
   };

   /**
    * Same kilometre units as ScanAltitude, since the two are added to get the satellite's distance
    * from the Earth's centre.
    */
   public static final double earth_radius = 6371.030;


   /**
    * Returns {solar zenith, viewing zenith, azimuth}. Zenith (centerLat, centerLon) is the point
    * directly below the satellite and (lat, lon) is the viewed point; all angles are in degrees.
    */
   public static double[] calculateAngles (float lat, float lon, float ScanAltitude,
                                     int julian, float centerLat, float centerLon,
                                     double scanTime
                                    )
   {
      double[] sz_vz_az = new double[3];
      // The int cast truncates, so any altitude strictly between -1 and 1 counts as zero. That
      // input, or a scanTime of exactly 0.0, yields the all-zero triple that calculateSunglint
      // treats as no data.
      if ((int)ScanAltitude == 0 || scanTime == 0.0)
      {
         sz_vz_az[0] = 0.0;
         sz_vz_az[1] = 0.0;
         sz_vz_az[2] = 0.0;
         return sz_vz_az;
      }
      double sz;          // Solar Zenith angle
      double vz;          // Viewing Zenith angle
      double az;          // Azimuth angle

      // Satellite distance from Earth center - kilometers
      double sat_dis = earth_radius + ScanAltitude;

      // Subtracting 1 from julian maps it onto the tables' zero-based index.
      double sol_dec = declination[julian-1];
      double sinDec = Math.sin(sol_dec / rad2deg);
      double cosDec = Math.cos(sol_dec / rad2deg);

      double sinCenLat = Math.sin(centerLat / rad2deg);
      double cosCenLat = Math.cos(centerLat / rad2deg);

      double dlon = delon[julian-1];
      // Each unit of scanTime adds 15 degrees. Example: scanTime 12, lon 30, julian 1 (dlon 0.768)
      // gives 15 * (0 + 29.232 / 15) = 29.232 degrees.
      double hour_angle = 15.0 * (scanTime - 12.0 + ((lon - dlon) / 15.0));

      double sinLat = Math.sin(lat / rad2deg);
      double cosLat = Math.cos(lat / rad2deg);

      //Solar Zenith Angle
      sz = sinDec * sinLat + cosDec * cosLat * (Math.cos(hour_angle / rad2deg));

      // Floating point, round-off error fix for +/-1.0
      sz = sz > 1.0 ? 1.0 : sz < -1.0 ? -1.0 : sz;

      // Spherical law of cosines for the angle B at the Earth's centre between the viewed point
      // and the point below the satellite. Equal points give cosB 1 and B 0.
      double cosB = sinCenLat * sinLat + cosCenLat * cosLat * Math.cos((lon - centerLon) / rad2deg);
                                                // Floating point, round-off error fix for +/-1.0
      cosB = cosB > 1.0 ? 1.0 : cosB < -1.0 ? -1.0 : cosB;

      double B = Math.acos(cosB);
      double sinB = Math.sin(B);
      // tmp is a radius that shrinks as |lat| grows, used in place of earth_radius for the viewed
      // point in the next distance.
      double tmp = 6378.388 * (0.99999788 - 0.00335208 * sinLat * sinLat);
      // Planar law of cosines: D1 is the straight-line distance from the viewed point to the
      // satellite, across angle B between radii tmp and sat_dis.
      double D1 = Math.sqrt(tmp * tmp + sat_dis * sat_dis - 2.0 * sat_dis * tmp * cosB);

      //Viewing Zenith Angle
                                            // Floating point, round-off error fix for +/-1.0
      double ratio = (sat_dis * (sinB / D1) > 1.0 ? 1.0 : sat_dis * (sinB / D1) < -1.0 ? -1.0 : sat_dis * (sinB / D1));
      // Law of sines in the same triangle. For B = 0, sinB is 0, so the viewing zenith is 0.
      vz = Math.asin(ratio) * rad2deg;

      double cosaz;       // cos(Azimuth)

      // The azimuth formula divides by sinB * sqrt(1 - sz * sz), which is zero exactly when either
      // cosine is ±1. Those cases are routed to az 0 instead of producing a division by zero.
      if (Math.abs(cosB) != 1.0 && Math.abs(sz) != 1.0)
      {
         //Azimuth Angle
         double delta = (lon - centerLon - hour_angle) / rad2deg;
         tmp = sinCenLat * sinDec + cosCenLat * cosDec * Math.cos(delta);
         // sz still holds the cosine of the solar zenith here. It is converted to degrees only
         // afterwards, and the formula depends on that order.
         cosaz =  (tmp - cosB * sz) / (sinB * Math.sqrt(1.0 - sz * sz));
                                                // Floating point, round-off error fix for +/-1.0
         cosaz = cosaz > 1.0 ? 1.0 : cosaz < -1.0 ? -1.0 : cosaz;
         az = Math.acos(cosaz) * rad2deg;
         // The result is 180 minus an acos value, so az stays between 0 and 180.
         az = 180.0 - az;
      }
      else
      {
         // No azimuth when the sun or the point directly below the satellite is overhead
         az = 0.;
      }

      // From here sz holds degrees in [0, 180], because it was clamped to [-1, 1] before acos.
      sz = Math.acos(sz) * rad2deg;

      sz_vz_az[0] = sz;
      sz_vz_az[1] = vz;
      sz_vz_az[2] = az;

      return sz_vz_az;
   }


   /**
    * Takes the three degrees that calculateAngles returns; unlike it, this method is not static.
    */
   double calculateSunglint(double sol_zen_deg, double view_zen_deg, double azimuth_deg)
   {
      double prob;
      double sol_zen = 0.0, view_zen = 0.0, azimuth_c = 0.0;
      double cos_big_theta, cos_half_big_theta, theta;

      // Catches the all-zero triple that calculateAngles returns for a zero altitude or scanTime.
      if(sol_zen_deg == 0.0 && view_zen_deg == 0.0 && azimuth_deg == 0.0)
         return 0.0;

      //convert to radians
      sol_zen = sol_zen_deg * deg2rad;
      view_zen = view_zen_deg * deg2rad;
      // Undoes the 180 - az step of calculateAngles, so azimuth_c is the raw acos angle in
      // radians.
      azimuth_c = deg2rad * (180.0 - azimuth_deg);

      // Using law of cosines to determine the big angle.
      cos_big_theta = Math.cos(sol_zen) * Math.cos(view_zen) +
                      Math.sin(sol_zen) * Math.sin(view_zen) * Math.cos(azimuth_c);

      // Half-angle identity cos(t/2) = sqrt((1 + cos t) / 2): cos_big_theta 1 gives 1, and -1
      // gives 0.
      cos_half_big_theta = Math.sqrt((cos_big_theta + 1.0) / 2.0);

      double a1, a3, b1, b2, b3, c1, c2, denom, n3;

      a1 = Math.sin(sol_zen);
      a3 = Math.cos(sol_zen);
      b1 = Math.sin(view_zen) * Math.cos(azimuth_c);
      b2 = Math.sin(view_zen) * Math.sin(azimuth_c);
      b3 = Math.cos(view_zen);

      // Backscatter vector is cross product n1 x n2.
      c1 = - a3 * b2;
      // With a = (a1, 0, a3) and b = (b1, b2, b3), c1 and c2 are the first two components of a ×
      // b. The third, a1 * b2, is not computed.
      c2 = a3 * b1 - a1 * b3;

      // Expands to (a3*b1 - a1*b3)² + b2², which equals the squared length of a × b because a1² +
      // a3² is 1.
      denom = b1*a3*(b1*a3) + b2*b2 + b3*a1*(b3*a1)-2.0*a1*a3*b1*b3;

      // n3 is unit angle bisector. The cross product of n1 x n3 gives normal to facet
      // using projection on facet horizontal plane ( n3 . k ) to determine theta.
      // Theta is angle between facet normal and zenith.
      n3 = (cos_half_big_theta * ((b1 * c2) - (b2 * c1) - (a1 * c2))) / denom;
      // theta is in radians. The next line converts it to degrees with theta / deg2rad and divides
      // by 8.4932 as the spread of the Gaussian.
      theta = Math.acos(n3);

  //      probability of sunglint as a Gaussian of the facet tilt theta
        prob = 100 * Math.exp(-0.5 * ( theta / deg2rad / 8.4932) * (theta / deg2rad / 8.4932));
      // The result is a percentage: 100 at theta 0, 50 at 10 degrees and about 6.3 at 20
      // degrees.
      return prob;
   }
}
