package com.syrilor;

/** GlgDouble is used to pass "double" values by reference to GLG methods and object attributes
as well as "double" fields in other datatypes (e.g. GlgPoint). */

public
class GlgDouble
{
    /** Public data */
    public double dvalue;

    /** Default constructor. */
    public GlgDouble() {}

    /** Create and initialize GlgDouble from the "double" value. */
    public GlgDouble( double value ) {
	dvalue = value;
    }

    /** Create and initialize GlgDouble from the "Double" value (wrapper object for "double").
      Set to 0 if the supplied value is null.*/
    public GlgDouble( Double value ) {
	// A null argument leaves dvalue at its default of 0.
	if( value != null )
	  dvalue = value.doubleValue();
    }

    /** Copy constructor - create and initialize GlgDouble from another instance.
      Set to 0 if the supplied argument is null. */
    public GlgDouble( GlgDouble value ) {
	if( value != null )
	  dvalue = value.dvalue;
    }

    /** Copy content from another GlgDouble instance. */
    public void CopyFrom( GlgDouble value ) {
	// Requires a non-null argument, unlike the copy constructor.
	dvalue = value.dvalue;
    }
}
