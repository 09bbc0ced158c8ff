package com.syrilor;

class GlgExp
{
    /**
     * The wildcard characters: '*' matches any run, '?' matches one character.
     */
    static String spec_symbols_array = ( new Character( '*' ).toString() +
					 new Character( '?' ).toString() );

    // Returns true if PatternMatch was successfull, and false if not.
    static boolean PatternMatch( String pattern, String string, String proposed_match )
    {
	// A null pattern matches any string.
	if( pattern == null )
	    return true;

	int index;

	// If a proposed match is given, try it as a suffix of the string; if it
	// matches, match the pattern against the rest of the string.

	if( proposed_match != null ) {
	    int match_len = proposed_match.length();

	    // If the string does not end with proposed_match, fall through to a normal match of the
	    // whole string.
	    if( match_len != 0 && string.length() >= match_len ) {
		index = string.length() - match_len;
		if( string.regionMatches( index, proposed_match, 0, match_len ) )
		    return PatternMatch( pattern, string.substring( 0, index ), null );
	    }
	}

	// Now try to match  the rest against the expression normally.
	if( pattern.length() == 0 ) {
	    if( ( string.length() == 0 ) )
		return true;
	    else
		return false;
	}

	index = GlgUtil.array_index_of( pattern, 0, pattern.length(), spec_symbols_array );

	if( index == -1 ) {	    // search this non-pattern substring

	    if( pattern == null )
		return( string == null );
	    else
		return( pattern.equals( string ) );

	} else if( index != 0 ) {

	    // Compare the literal prefix before the first wildcard. A string shorter than the prefix
	    // fails here, so the substring below stays in range.
	    if( ! pattern.regionMatches( 0, string, 0, index ) )
		return false;

	    return PatternMatch( pattern.substring( index ), string.substring( index ), null );
	}

	switch( pattern.charAt( index ) ) {
	case '*':

	    if( string.length() == 0 )
		return PatternMatch( pattern.substring( 1 ), string, null );

	    pattern = pattern.substring( 1 );

	    int search_oset, length_remaining;

	    // With no wildcard left after '*', the remaining literal only has to match the string's
	    // tail.
	    if( GlgUtil.array_index_of( pattern, 0, pattern.length(), spec_symbols_array ) == -1 ) {
		length_remaining = pattern.length();

		if( length_remaining == 0 )
		    return true;

		search_oset = string.length();
		if( length_remaining > search_oset )
		    return false;

		return pattern.regionMatches( 0, string, search_oset - length_remaining, length_remaining );
	    }

	    // Otherwise try the rest of the pattern at each later starting position.
	    while( string.length() != 0 ) {
		if( PatternMatch( pattern, string, null ) )
		    return true;
		string = string.substring( 1 );
	    }
	    return false;

	case '?':

	    if( string.length() == 0 )
		return false;

	    return PatternMatch( pattern.substring( 1 ), string.substring( 1 ), null );

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    return false;
	}
    }

}
