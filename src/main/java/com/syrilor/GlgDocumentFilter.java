/*
 * Screens every insert and replace on a Swing text document. The length the document would have
 * afterwards is checked against an optional maximum. For integer or double formats, the inserted
 * text itself may hold only signs and digits, plus the default locale's grouping and decimal
 * separators for doubles. A rejected edit is dropped and the bell sounds.
 */
package com.syrilor;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

// Filters text input according to the specified maximum length and format.

public
class GlgDocumentFilter extends DocumentFilter 
{
    int max_length, format;
    char comma, dot;
    final int GLG_STRING_FORMAT = 0, GLG_INTEGER_FORMAT = 1, GLG_DOUBLE_FORMAT = 2;

    public GlgDocumentFilter( GlgObject max_len_obj, GlgObject format_obj )
    {
	// The maximum is a double value truncated to int, or -1 when absent; AcceptInput treats
	// anything below 1 as no limit.
	if( max_len_obj != null )
	    max_length = (int) ((GlgDDataValue) max_len_obj).value;
	else
	    max_length = -1;

	// Any format string other than "integer" or "double" keeps the plain string format, which
	// checks only length.
	format = GLG_STRING_FORMAT;

	if( format_obj != null ) {
	    String format_str = ((GlgSDataValue) format_obj).value;
	    if( format_str.equals( "integer" ) )
		format = GLG_INTEGER_FORMAT;
	    else if( format_str.equals( "double" ) )
		format = GLG_DOUBLE_FORMAT;

	    // The separators come from a DecimalFormat shared through GlgNTextHandler and created here
	    // on first need; they are read only for numeric formats.
	    if( format != GLG_STRING_FORMAT ) {
		if( GlgNTextHandler.decimal_format == null )
		    GlgNTextHandler.decimal_format = new DecimalFormat();
		DecimalFormatSymbols dfs =
		  GlgNTextHandler.decimal_format.getDecimalFormatSymbols();

		comma = dfs.getGroupingSeparator();
		dot = dfs.getDecimalSeparator();
	    }
	}
    }

    public void insertString( FilterBypass fb, int offset, String string,
			      AttributeSet attr ) throws BadLocationException
    {
	// The projected length is the current length plus the inserted text, so 4 + 2 = 6 is refused
	// under a maximum of 5.
	if( AcceptInput( string,
			 fb.getDocument().getLength() + string.length() ) )
	    super.insertString( fb, offset, string, attr );
	else
	    GlgObject.Bell();
    }

    public void replace( FilterBypass fb, int offset, int remove_len,
			 String new_string, AttributeSet attr )
      throws BadLocationException
    {
	// A null replacement is treated as a pure deletion, and the removed span is subtracted:
	// replacing 2 of 5 characters with 2 new ones keeps the length at 5.
	if( new_string == null )
	    new_string = "";
	if( AcceptInput( new_string,
			 fb.getDocument().getLength() + new_string.length() - remove_len ) )
	    super.replace( fb, offset, remove_len, new_string, attr );
	else
	    GlgObject.Bell();
    }

    boolean AcceptInput( String new_string, int new_length )
    {
	if( max_length >= 1 && new_length > max_length ) return false;

	if( format == GLG_STRING_FORMAT ) return true;

	int new_str_len = new_string.length();

	// Nothing is inserted, e.g. when the text is cleared.
	if( new_str_len == 0 ) return true;

	char ch;

	int first, last;

	// Trims spaces from both ends and rejects a string made only of spaces: for "  ", first
	// reaches 2, equal to the length.
	for( first = 0, last = new_str_len-1;; ) {
	    if( (ch = new_string.charAt( first )) == ' ' ) {  // trim spaces
	      if( ++first == new_str_len ) return false;
	      continue;
	    }
	    if( new_string.charAt( last ) == ' ' ) {
	      if( --last < first ) return false;
	      continue;
	    }

	    break;
	}

	// Only the inserted fragment is checked, not the resulting text, so a sign passes at any
	// position. With '.' as the decimal separator, " 12.5 " passes as a double but fails as an
	// integer.
	for( int i = first; i <= last; i++ ) {
	    ch = new_string.charAt( i );
	    if( ch == '\0' ) return false;
	    if( ch == '-' || ch == '+' ) continue;
	    if( Character.isDigit( ch ) ) continue;
	    if( format == GLG_DOUBLE_FORMAT ) {
		if( ch == dot || ch == comma ) continue;
	    }
	    return false;
	}
	return true;
    }
}
