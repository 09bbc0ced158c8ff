package com.syrilor;

public class GlgUtmMgrs {

    /**
     * Zone numbers cycle through this many letter sets; see Get100kSet.
     */
    static private final long NUM_100K_SETS = 6;

// Indicates precision of the MGR coordinate as 10 km.
    static public final int GLM_10000_METER = 1;
// Indicates precision of the MGR coordinate as 1 km.
    static public final int GLM_1000_METER = 2;
// Indicates precision of the MGR coordinate as 100 m.
    static public final int GLM_100_METER = 3;
// Indicates precision of the MGR coordinate as 10 m.
    static public final int GLM_10_METER = 4;
// Indicates precision of the MGR coordinate as 1 m.
    static public final int GLM_1_METER = 5;

    /**
     * One past the finest precision, so 10 to the power GLM_MAX_ACCURACY-p-1 gives the meters per
     * digit for p digits per axis: p=3 gives 100 and p=5 gives 1. Each precision constant equals
     * its digit count.
     */
    static private final int GLM_MAX_ACCURACY = GLM_1_METER + 1;


    /**
     * Column letter of the first 100 km column, easting 100,000 to 199,999, for sets 1 to 6,
     * indexed by set number minus one.
     */
    static private final char COLUMN_ORIGIN_LETTERS[] = {
	    'A', 'J', 'S',
	    'A', 'J', 'S'
    };

    /**
     * Row letter at northing zero, taken modulo the 2,000,000 m row cycle, for sets 1 to 6.
     */
    static private final char ROW_ORIGIN_LETTERS[] = {
	    'A', 'F', 'A',
	    'F', 'A', 'F'
    };

    /**
     * Raises x to the power n by squaring, recursing on n-1 when n is odd and on n/2 when it is
     * even; n must not be negative. Example: IPow(10,3) = 10*IPow(10,2) = 10*100 = 1000.
     */
    private static long IPow(long x, long n)
      {
		long r;
		long n2;
		if (n == 0)
		  r = 1;
		else if (n%2 == 1)
		  r = x * IPow(x, n-1);
		else
		{
		  n2 = n>>1;
		  r = IPow(x, n2);
		  r = r * r;
		}
		return r;
      }

    /**
     * Lowest northing, in meters, of the latitude band named by the letter; letters not listed
     * give 0. MgrsToUtm uses it to pick which 2,000,000 m row cycle holds the point.
     */
    private static long GetMinNorthing(char zone_letter)
      {
	long northing;
	
	switch (zone_letter)
	{
	case 'C':
	  northing = 1100000L;
	  break;
	case 'D':
	  northing = 2000000L;
	  break;
	case 'E':
	  northing = 2800000L;
	  break;
	case 'F':
	  northing = 3700000L;
	  break;
	case 'G':
	  northing = 4600000L;
	  break;
	case 'H':
	  northing = 5500000L;
	  break;
	case 'J':
	  northing = 6400000L;
	  break;
	case 'K':
	  northing = 7300000L;
	  break;
	case 'L':
	  northing = 8200000L;
	  break;
	case 'M':
	  northing = 9100000L;
	  break;
	case 'N':
	  northing = 0;
	  break;
	case 'P':
	  northing = 800000L;
	  break;
	case 'Q':
	  northing = 1700000L;
	  break;
	case 'R':
	  northing = 2600000L;
	  break;
	case 'S':
	  northing = 3500000L;
	  break;
	case 'T':
	  northing = 4400000L;
	  break;
	case 'U':
	  northing = 5300000L;
	  break;
	case 'V':
	  northing = 6200000L;
	  break;
	case 'W':
	  northing = 7000000L;
	  break;
	case 'X':
	  northing = 7900000L;
	  break;
	default:
	  northing = 0;
	  break;
	}
	return northing;
      }

    private static long GetMgrsFalseEasting(char col, long set_number)
      {
	long c = COLUMN_ORIGIN_LETTERS[(int)set_number-1];
	long i = 100000L;
	
	for(;;)
	{
	  if(c == col)
	    break;
	  ++c;
	  
	  if(c == 'I')
	    ++c;
	
	  if(c == 'O')
	    ++c;
	
	  if(c > (long)'Z')
	    c = 'A';
	    
	  i += 100000L;
	}
	return i;
      }

    private static long GetMgrsFalseNorthing(char row, long set_number)
      {
	long r = ROW_ORIGIN_LETTERS[(int)set_number-1];
	long i = 0;
	
	for(;;)
	{
	  if(r == row)
	    break;
	  ++r;
	  
	  if(r == 'I')
	    ++r;
	
	  if(r == 'O')
	    ++r;
	
	  if(r > (long)'V')
	    r = 'A';
	    
	  i += 100000L;
	}
	return i;
      }

  /** Convert MGRS coordinates to UTM point.
  * @param mgrs the coordinates to be converted.
  * @param utm_pt the conversion result.
  * @return the precision of the MGRS coordinates:
  *  {@link GlgUtmMgrs#GLM_10000_METER}, {@link GlgUtmMgrs#GLM_1000_METER},
  *  {@link GlgUtmMgrs#GLM_100_METER}, {@link GlgUtmMgrs#GLM_10_METER},
  *  or {@link GlgUtmMgrs#GLM_1_METER}.
  * Return -1 if the error occurs.
  */

    static public int MgrsToUtm(String mgrs, GlgUtmPoint utm_pt)
      {
	char column_letter;
	char row_letter;
	long set_number;
	long eastingstart;
	long northingstart;
	String eastingstartstr;
	String northingstartstr;
	long i;
	long eastingplaces;
	long northingplaces;
	long multiplier;
	String digits;
	long easting;
	long northing;

	// The leading digits form the zone number; what follows must be the band letter, the column
	// letter, the row letter and an even count of digits.
	i = 0;
	StringBuffer buffer = new StringBuffer();
	for (;;)
	{
	  if(i >= mgrs.length())
	    break;
	  if (!Character.isDigit(mgrs.charAt((int)i)))
	    break;
	  buffer.append(mgrs.charAt((int)i));
	  i += 1;
	}
	mgrs = mgrs.substring((int)i);
	long zone_number = Integer.parseInt(buffer.toString());
	char zone_letter = mgrs.charAt(0);
	column_letter = mgrs.charAt(1);
	row_letter = mgrs.charAt(2);
	digits = mgrs.substring(3);
	if (zone_letter <= 'A' || zone_letter == 'B' || zone_letter == 'Y' || zone_letter >= 'Z' || zone_letter == 'I' || zone_letter == 'O')
	  return -1;
	// Easting and northing must have the same number of digits, so the total must be even, with at
	// most five per axis.
	if ((digits.length() % 2) == 1)
	  return -1;
	eastingplaces = (digits.length()) / 2;
	if (eastingplaces > GLM_1_METER)
	  return -1;
	northingplaces = eastingplaces;
	// Meters per digit; four digits per axis give 10^(6-4-1) = 10.
	multiplier = IPow(10, (GLM_MAX_ACCURACY-eastingplaces-1));
	eastingstartstr = digits.substring(0, (int)eastingplaces);
	eastingstart = Integer.parseInt(eastingstartstr);
	northingstartstr = digits.substring((int)northingplaces,(int)(2 * northingplaces));
	northingstart = Integer.parseInt(northingstartstr);
	set_number = Get100kSet(zone_number);
	// These checks also ensure that the letter-stepping loops in GetMgrsFalseEasting and
	// GetMgrsFalseNorthing reach their target letter and end.
	if (column_letter > 'Z' || column_letter < 'A' || row_letter > 'V' || row_letter < 'A' ||
	    column_letter == 'I' || column_letter == 'O' || row_letter == 'I' || row_letter == 'O')
	{
	  return -1;
	}
	easting = GetMgrsFalseEasting(column_letter, set_number); //start of easting block in meters
	northing = GetMgrsFalseNorthing(row_letter, set_number); //start of northing block in meters
	// Row letters repeat every 2,000,000 m, so cycles are added until the band floor is reached.
	// Example: for 18SUJ23480647, set 6 gives 300,000 for both axes; band S starts at 3,500,000,
	// so two cycles give 4,300,000; adding 2348*10 and 647*10 yields 323,480 and 4,306,470.
	while (northing < GetMinNorthing(zone_letter))
	{
	  northing += 2000000L;
	}
	easting += eastingstart * multiplier;
	northing += northingstart * multiplier;
	utm_pt.easting = easting;
	utm_pt.northing = northing;
	utm_pt.zone_number = zone_number;
	utm_pt.zone_letter = zone_letter;
	// The number of digits per axis is returned directly as the precision constant; four digits
	// give GLM_10_METER.
	return (int)eastingplaces;
      }

  /** Convert UTM to MGRS coordinates.
  * @param utm_pt the original UTM point.
  * @param accuracy the requested precision of the result:
  *  {@link GlgUtmMgrs#GLM_10000_METER}, {@link GlgUtmMgrs#GLM_1000_METER},
  *  {@link GlgUtmMgrs#GLM_100_METER}, {@link GlgUtmMgrs#GLM_10_METER},
  *  or {@link GlgUtmMgrs#GLM_1_METER}.
  * @return the string with resulting MGRS coordinates.
  */

    static public String UtmToMgrs(GlgUtmPoint utm_pt, int accuracy)
      {
	long easting;
	long northing;

	StringBuffer buffer = new StringBuffer();

	// Only the position inside the 100 km square is written as digits, because the two letters
	// from Get100kIDFromUtm encode the square itself. The zone number is written without padding.
	easting = utm_pt.easting % 100000;
	northing = utm_pt.northing % 100000;
	buffer.append(utm_pt.zone_number);
	buffer.append(utm_pt.zone_letter);
	buffer.append(Get100kIDFromUtm(utm_pt));

	// accuracy must be 1 to 5; the divisor is the size in meters of the last kept digit, so
	// accuracy 3 gives 100.
	long divisor = IPow(10, (GLM_MAX_ACCURACY-accuracy-1));

	String high1string = new Integer((int)(easting / divisor)).toString();
	long high1size = high1string.length();

	String high2string = new Integer((int)(northing / divisor)).toString();
	long high2size = high2string.length();

	StringBuffer el = new StringBuffer();
	StringBuffer nl = new StringBuffer();

	// Each quotient is left-padded with zeros to five characters, and then the first 5-accuracy
	// characters are dropped, which keeps exactly accuracy digits. Example: easting 405,123 at
	// accuracy 3 gives 5123/100 = 51, padded to 00051 and cut to 051.
	long i = 0;
	for (;;)
	{
	  if (!(i < GLM_1_METER - high1size))
	    break;
	  el.append('0');
	  i += 1;
	}

	i = 0;
	for (;;)
	{
	  if (!(i < GLM_1_METER - high2size))
	    break;
	  nl.append('0');
	  i += 1;
	}
    
	el.append(new StringBuffer().append(easting / divisor).toString());
	nl.append(new StringBuffer().append(northing / divisor).toString());
	high1string = el.substring(GLM_1_METER-accuracy);
	high2string = nl.substring(GLM_1_METER-accuracy);
	buffer.append(high1string);
	buffer.append(high2string);

  	return buffer.toString();
    }

    /**
     * Maps zone numbers to sets 1 to 6 in turn; zone 18 gives remainder 0, which becomes 6, and
     * zone 7 gives 1.
     */
    static private long Get100kSet(long zone_number)
      {
	long set_number;
	
	set_number = zone_number % NUM_100K_SETS;
	if (set_number == 0)
	  set_number = NUM_100K_SETS;
	return set_number;
      }

    /**
     * Reverses the letter stepping used by MgrsToUtm, finding the column and row letters of the
     * point's 100 km square.
     */
    static private String Get100kIDFromUtm(GlgUtmPoint utm_pt)
      {
	long set_number;
	long column;
	long row;
	long col_letter;
	long row_letter;
	boolean rollover;
	StringBuffer buffer;

	set_number = Get100kSet(utm_pt.zone_number);

	// The column is the 100 km index of the easting, counted from 1 at 100,000; the row is the
	// northing index within the 20-letter, 2,000,000 m cycle.
	column = utm_pt.easting / 100000;
	row = (utm_pt.northing / 100000) % 20;

	col_letter = COLUMN_ORIGIN_LETTERS[(int)(set_number-1)];
	row_letter = ROW_ORIGIN_LETTERS[(int)(set_number-1)];

	col_letter += column - 1;
	row_letter += row;

	rollover = false;

	if (col_letter > 'Z') {
	  col_letter = col_letter - 'Z' + 'A' - 1;
	  rollover = true;
    	}

	if (col_letter == 'I' || (COLUMN_ORIGIN_LETTERS[(int)(set_number-1)] < 'I' && col_letter > 'I') || ((col_letter > 'I' || COLUMN_ORIGIN_LETTERS[(int)(set_number-1)] < 'I') && rollover)) {
	  col_letter += 1;
    	}

	if (col_letter == 'O' || (COLUMN_ORIGIN_LETTERS[(int)(set_number-1)] < 'O' && col_letter > 'O') || ((col_letter > 'O' || COLUMN_ORIGIN_LETTERS[(int)(set_number-1)] < 'O') && rollover)) {
	  col_letter += 1;

	  // The extra step for O can land on I, which is then skipped as well.
	  if (col_letter == 'I') {
	    col_letter += 1;
      	  }
     	}

	if (col_letter > 'Z') {
	  col_letter = col_letter - 'Z' + 'A' - 1;
	}

	rollover = false;

	if (row_letter > 'V')
	{
	  row_letter = row_letter - 'V' + 'A' - 1;
	  rollover = true;
    	}

	if (row_letter == 'I' || (ROW_ORIGIN_LETTERS[(int)(set_number-1)] < 'I' && row_letter > 'I') || ((row_letter > 'I' || ROW_ORIGIN_LETTERS[(int)(set_number-1)] < 'I') && rollover)) {
	  row_letter += 1;
    	}

	if (row_letter == 'O' || (ROW_ORIGIN_LETTERS[(int)(set_number-1)] < 'O' && row_letter > 'O') || ((row_letter > 'O' || ROW_ORIGIN_LETTERS[(int)(set_number-1)] < 'O') && rollover)) {
         
	  row_letter += 1;

	  if (row_letter == 'I') {
             row_letter += 1;
     	  }
	}

	// A final wrap catches letters that the skips pushed past V.
	if (row_letter > 'V')
	{
	  row_letter = row_letter - 'V' + 'A' - 1;
    	}

	buffer = new StringBuffer();
	buffer.append((char)col_letter);
	buffer.append((char)row_letter);
	return buffer.toString();
      }
  

    static private double ToRad(double deg) {
      return (deg / 180.0 * Math.PI);
    }

    static private double ToDeg(double rad) {
      return (rad / Math.PI * 180.0);
    }

  /** Convert UTM to latitude and longitude coordinates.
  * @param utm_pt the UTM point providing the data to be converted:
  *  ( northing, easting, zone_number, zone_letter )
  * @param ll_pt the conversion result: ( longitude, latitude ).
  * @return true if the conversion is performed, or false if the
  * zone letter is invalid.
  */

    static public boolean UtmToLatLon(GlgUtmPoint utm_pt, GlgLatLonPoint ll_pt)
      {
	double k0;
	double a;
	double eSquared;
	double e1;
	double LongOrigin;

	// Ellipsoid semi-major and semi-minor axes, in meters.
	a = 6378136.0;
	double b = 6356752.0;

	k0 = 0.9996;

	// eSquared is the first eccentricity squared and ePrimeSquared the second; e1 feeds the
	// footpoint latitude series.
	eSquared = 1 - (b/a)*(b/a);
	double ePrimeSquared = (eSquared)/(1-eSquared);

	e1 = (1-Math.sqrt(1-eSquared))/(1+Math.sqrt(1-eSquared));

	// Any letter from A to Z is accepted; anything else returns false and leaves ll_pt unchanged.
	if (utm_pt.zone_letter >= 'A' && utm_pt.zone_letter <= 'Z') {

    	  double x = utm_pt.easting - 500000.0;
    	  double y = utm_pt.northing;

	  // Letters below N are southern bands, whose northings carry the 10,000,000 m false northing.
	  if (utm_pt.zone_letter < 'N')
	    y -= 10000000.0;

  	  // This is the zone's central meridian in degrees; zone 18 gives 17*6-180+3 = -75.
  	  LongOrigin = (utm_pt.zone_number -1)*6-180+3;

    	  // mu1 is the rectifying latitude of the meridian arc, and phi1Rad1 is the footpoint
    	  // latitude, which the series below correct using the scaled easting offset D1.
    	  double M1 = y / k0;
    	  double mu1 = M1 / (a*(1-eSquared/4-3*eSquared*eSquared/64-5*eSquared*eSquared*eSquared/256));
      
    	  double phi1Rad1 = mu1 + (3*e1/2-27*e1*e1*e1/32)*Math.sin(2*mu1)
                       + (21*e1*e1/16-55*e1*e1*e1*e1/32)*Math.sin(4*mu1)
                       + (151*e1*e1*e1/96)*Math.sin(6*mu1);

    	  double C2 = ePrimeSquared*Math.cos(phi1Rad1)*Math.cos(phi1Rad1);
    	  double T2 = Math.tan(phi1Rad1)*Math.tan(phi1Rad1);
    	  double N2 = a/Math.sqrt(1-eSquared*Math.sin(phi1Rad1)*Math.sin(phi1Rad1));
    	  double R2 = a*(1-eSquared)/Math.pow(1-eSquared*Math.sin(phi1Rad1)*Math.sin(phi1Rad1), 1.5);
    	  double D1 = x/(N2*k0);

    	  double latitude = ToDeg(phi1Rad1 - (N2*Math.tan(phi1Rad1)/R2)*(D1*D1/2-
                                         (5+3*T2+10*C2-4*C2*C2-9*ePrimeSquared)*D1*D1*D1*D1/24
                                         +(61+90*T2+298*C2+45*T2*T2-252*ePrimeSquared-3*C2*C2)*D1*D1*D1*D1*D1*D1/720));
    	  double longitude = LongOrigin + ToDeg((D1-(1+2*T2+C2)*D1*D1*D1/6+(5-2*C2+28*T2-3*C2*C2+8*ePrimeSquared+24*T2*T2)
                 *D1*D1*D1*D1*D1/120)/Math.cos(phi1Rad1));
                       
	  ll_pt.lat = latitude;
	  ll_pt.lon = longitude;
	  return true;
	}
	return false;
      }


/** Convert latitude and longitude coordinates to UTM coordinates.
 * @param ll_pt the latitude and longitude coordinates to be converted.
 * @param utm_pt the conversion result, representing (northing, easting,
 zone_number, zone_letter).
 */

      static public void LatLonToUtm(GlgLatLonPoint ll_pt, GlgUtmPoint utm_pt)
      {
	// Delegates to the overload below with the point's lat and lon.
	LatLonToUtm(ll_pt.lat, ll_pt.lon, utm_pt);
      }


/** Convert latitude and longitude coordinates to UTM coordinates.
 * @param lat the latitude coordinate to be converted.
 * @param lon the longitude coordinate to be converted.
 * @param utm_pt the conversion result, representing (northing, easting,
 zone_number, zone_letter).
 */

      static public void LatLonToUtm(double lat, double lon, GlgUtmPoint utm_pt)
      {
	 double k0;
	 double a;
	 double eSquared;
	 double ePrimeSquared;
	 double b;
	 long zone_number;
	 double LongRad;
	 double LatRad;
	 double LongOrigin;
	 double LongOriginRad;
	 double N, T, C, A, M;

	// Ellipsoid semi-major and semi-minor axes, in meters.
	 a = 6378136.0;
	 b = 6356752.0;
	 eSquared = 1 - (b/a)*(b/a);
	 ePrimeSquared = (eSquared)/(1-eSquared);

	 k0 = 0.9996;

         /*Zones are 6 degrees wide, numbered from longitude -180*/
	 zone_number = (long)((lon + 180) / 6) + 1;

	 // The cast truncates to the zone index: lon -75.5 gives 104.5/6 = 17.4, so zone 18. A lon of
	 // 180 would give 61, which is set to 60 here.
	 if (lon == 180)
	    zone_number = 60;

	// Special zone for Norway
	 if (lat >= 56.0 && lat < 64.0 && lon >= 3.0 && lon < 12.0)
	    zone_number = 32;

	// Special zones for Svalbard
	 if (lat >= 72.0 && lat < 84.0)
	 {
	    // Inside this band only these odd zones are used; longitudes outside 0 to 42 keep the
	    // standard zone.
	    if (lon >= 0.0  && lon <  9.0) 
	      zone_number = 31;
	    else if (lon >= 9.0  && lon < 21.0)
	          zone_number = 33;
	    else if (lon >= 21.0 && lon < 33.0)
	          zone_number = 35;
	    else if (lon >= 33.0 && lon < 42.0)
		  zone_number = 37;
	 }

	 LongOrigin = (zone_number - 1)*6-180+3;  //+3 puts origin in middle of zone
	 LongOriginRad = ToRad( LongOrigin );

	 LatRad = ToRad( lat );
	 LongRad = ToRad( lon );

	 // N is the radius of curvature in the prime vertical, T the squared tangent, C the second
	 // eccentricity term, A the longitude offset from the central meridian scaled by cos(lat), and
	 // M the meridian arc length from the equator.
	 N = a/Math.sqrt(1-eSquared*Math.sin(LatRad)*Math.sin(LatRad));
	 T = Math.tan(LatRad)*Math.tan(LatRad);
	 C = ePrimeSquared*Math.cos(LatRad)*Math.cos(LatRad);
	 A = Math.cos(LatRad)*(LongRad-LongOriginRad);

         M = a*((1              - eSquared/4      - 3*eSquared*eSquared/64    - 5*eSquared*eSquared*eSquared/256)*LatRad
               - (3*eSquared/8 + 3*eSquared*eSquared/32 + 45*eSquared*eSquared*eSquared/1024)*Math.sin(2*LatRad)
                             + (15*eSquared*eSquared/256 + 45*eSquared*eSquared*eSquared/1024)*Math.sin(4*LatRad)
                                         - (35*eSquared*eSquared*eSquared/3072)*Math.sin(6*LatRad));
         
	 // The 500,000 m false easting keeps points west of the central meridian positive.
	 double easting = (
                       (k0*N*(A+(1-T+C)*A*A*A/6
                                 +(5-18*T+T*T+72*C-58*ePrimeSquared)*A*A*A*A*A/120)
                       + 500000.0));

         double northing = (
                       (k0*(M+N*Math.tan(LatRad)*(A*A/2+(5-T+9*C+4*C*C)*A*A*A*A/24
                                  +(61-58*T+T*T+600*C-330*ePrimeSquared)*A*A*A*A*A*A/720))));

	 if(lat < 0)
	    northing += 10000000.0; //10000000 meter offset for southern hemisphere

	 // Both values are rounded to whole meters to fit the long fields.
	 utm_pt.northing = Math.round(northing);
	 utm_pt.easting = Math.round(easting);
	 utm_pt.zone_number = zone_number;
	 // The letter depends only on latitude; the Norway and Svalbard rules above change only the
	 // number.
	 utm_pt.zone_letter = GetUtmLatLetter(lat);
      }

    /**
     * Bands are 8 degrees wide from -80 up to 72, and X covers 72 to 84 inclusive. Latitudes below
     * -80 give A, and any other value outside the bands, including those above 84, gives Z.
     * Example: 40.7 lies in 40 to 48 and gives T.
     */
    static private char GetUtmLatLetter(double lat) {
      int L = 'Z';

      if ((lat >= 72 && lat <= 84))
	L = 'X';
      else if ((lat >= 64 && lat < 72))
	L = 'W';
      else if ((lat >= 56 && lat < 64))
	L = 'V';
      else if ((lat >= 48 && lat < 56))
	L = 'U';
      else if ((lat >= 40 && lat < 48))
	L = 'T';
      else if ((lat >= 32 && lat < 40))
	L = 'S';
      else if ((lat >= 24 && lat < 32))
	L = 'R';
      else if ((lat >= 16 && lat < 24))
	L = 'Q';
      else if ((lat >= 8 && lat < 16))
	L = 'P';
      else if ((lat >= 0 && lat < 8))
	L = 'N';
      else if ((lat >= -8 && lat < 0))
	L = 'M';
      else if ((lat >= -16 && lat < -8))
	L = 'L';
      else if ((lat >= -24 && lat < -16))
	L = 'K';
      else if ((lat >= -32 && lat < -24))
	L = 'J';
      else if ((lat >= -40 && lat < -32))
	L = 'H';
      else if ((lat >= -48 && lat < -40))
	L = 'G';
      else if ((lat >= -56 && lat < -48))
	L = 'F';
      else if ((lat >= -64 && lat < -56))
	L = 'E';
      else if ((lat >= -72 && lat < -64))
	L = 'D';
      else if ((lat >= -80 && lat < -72))
	L = 'C';
      else if (lat < -80)
	L = 'A';
      else
	L = 'Z';

      return (char)L;
    }

}
