/*
 * Interprets one line of a data script against a viewport. Commands set resources or tags as
 * numbers, strings or points, redraw or reset the drawing, and manage named records of format
 * lines. read_records makes one record active, and from then on every line except end_read is
 * parsed by vpReadRecord as a data line using that record's formats. Because active_record and
 * record_array are kept on the viewport between calls, lines must be fed in script order. Set
 * commands return the result of the set call; most other commands return true, and errors return
 * false.
 */
package com.syrilor;

import java.util.StringTokenizer;

class GlgScript
{

/**
 * Null, empty, '#'-prefixed and all-blank lines return true without doing anything.
 */
public static boolean obInterpretMessage( GlgObject vo, String script_line,
                                          GlgObject source_parent )
{
    boolean quick_return = false;

    if( script_line == null )
      return true;
    
    if( script_line.length() == 0 || script_line.charAt( 0 ) == '#' )
      return true;

    StringTokenizer tok = new StringTokenizer( script_line );
    if( tok.countTokens() == 0 )
      return true;

    String token = tok.nextToken();

    // end_read is tested before the active-record check, because it is the only command still
    // recognized while a record is active.
    if( "end_read".equals( token ) )
    {
	((GlgViewport )vo).active_record = null;
	return true;
    }

    if( ((GlgViewport )vo).active_record != null )
	return vpReadRecord( vo, ((GlgViewport )vo).active_record,
			     script_line );

    // Both commands take the form "command name format value"; set_value addresses the resource by
    // name and set_tag addresses it by tag.
    boolean set_value = "set_value".equals( token );
    boolean set_tag = !set_value && "set_tag".equals( token );
    boolean replace_text = false;
    if( set_value || set_tag )
    {
	if( !tok.hasMoreTokens() )
	    quick_return = true;
	else
	{
	    String name = tok.nextToken();

	    if( !tok.hasMoreTokens() )
		quick_return = true;
	    else
	    {
		String format = tok.nextToken();

		// The format must be exactly one character; multi-character formats are rejected as ill
		// formed.
		if( format.length() != 1 )
		    quick_return = true; /* ill formed */
		else
	    
		    switch( format.charAt( 0 ) )
		    {
		    case 'd':
			if( !tok.hasMoreTokens() )
			    quick_return = true;
			else
			{
			    String dvalue_s = tok.nextToken();
			    double dvalue;
			    try
			    {
				dvalue = Double.parseDouble( dvalue_s );
			    }
			    catch( NumberFormatException ex )
			    {
                                // This break leaves the switch with quick_return set, so the line
                                // is reported as a syntax error and nothing is set.
                                quick_return = true;
                                break;
                            }
			    if( set_value )
				replace_text =
				    GlgResUtil.obSetTypedResourceGen
					( vo, name, 2,
					  dvalue, false, false );
			    else
			    {
				replace_text =
				    GlgResUtil.obSetDTag( vo, name, dvalue,
                                                          false );
			    }
			}
			break;

		    case 's':
			{
			    // The string value is the rest of the line, inner spaces included. For "set_value
			    // a/b s hello world": the command is at 0, the name is found at 10, the format "s"
			    // is found at 14 after the name, and the value starts at 14+1+1=16, giving "hello
			    // world".
			    String svalue;
			    if( !tok.hasMoreTokens() )
			    {
				/* Nothing is set for an empty value. */
				svalue = "";
				// The missing value leaves replace_text false and quick_return unset, so the line
				// returns false without a syntax message.
				break;
			    }

			    int format_pos =
				script_line.indexOf( token );
			    if( format_pos == -1 )
			    {
				quick_return = true;
				break;
			    }

			    int name_pos =
				script_line.indexOf(
			           name, format_pos + token.length() );
			    if( name_pos == -1 )
			    {
				quick_return = true;
				break;
			    }

			    int svalue_pos =
				script_line.indexOf(
				   format,
				   name_pos + name.length() );
			    if( svalue_pos == -1 )
			    {
				quick_return = true;
				break;
			    }

			    svalue = script_line.substring(
                                  svalue_pos + format.length() + 1 );

			    if( set_value )
				replace_text =
				    GlgResUtil.obSetTypedResourceGen
					( vo, name, 1,
					  svalue, false, false );
			    else
				replace_text =
				    GlgResUtil.obSetSTag
					( vo, name, svalue, false );
			}
			break;

		    case 'g':
			// At least three numeric tokens are required, one each for x, y and z.
			if( tok.countTokens() < 3 )
			    quick_return = true;
			else
			{
			    String token_x = tok.nextToken();
			    String token_y = tok.nextToken();
			    String token_z = tok.nextToken();
			    double x_value;
			    double y_value;
			    double z_value;
			    try
			    {
				x_value = Double.parseDouble(token_x);
				y_value = Double.parseDouble(token_y);
				z_value = Double.parseDouble(token_z);
			    }
			    catch( NumberFormatException ex )
			    {
				quick_return = true;
				break;
			    }

			    GlgPoint point_val = GlgUtil.NewPointValue
				( x_value, y_value, z_value );
			    if( set_value )
				replace_text =
				    GlgResUtil.obSetTypedResourceGen
					( vo, name, 3,
					  point_val, false, false );
			    else
				replace_text = GlgResUtil.obSetGTag
				    ( vo, name, point_val, false );

			    // The point comes from a cache and is handed back and reset right after the set
			    // call, so it must not be used past this point.
			    if( point_val != null )
			    {
				GlgUtil.FreeCacheObject
				    ( GlgGlobal.j_point_array, point_val );
				point_val.init();
				point_val = null;
			    }
			}
			break;

		    default:
			quick_return = true;
			break;
		    }
	    }
	}
    }
    else if( "update".equals( token ) )
    {
	((GlgViewport )vo).vpUpdateDraw();
	// Yielding after the redraw gives other threads a chance to run between script lines.
	Thread.yield();
	return true;
    }
    else if( "reset".equals( token ) )
    {
	// Clearing setup_valid makes the next draw redo setup.
	GlgMessage.msChange( vo );
	vo.setup_valid = false;
	((GlgViewport )vo).vpUpdateDraw();
	return true;
    }
    else if( "sync".equals( token ) )
    {
	Thread.yield();
	return true;
    }
    else if( "@Sync@".equals( token ) )
    {
	return true;
    }
    else if( ( "get_value".equals( token ) ) ||
	     ( "get_tag".equals( token ) ) )
    {
	// Queries produce no value here; they only report an error when no source parent is given, and
	// return true either way.
	if( source_parent == null )
	    GlgGlobal.ErrorHandler( "Can't query resources from a script.",
				    false );
	return true;
    }
    else if( "print".equals( token ) )
    {
	GlgGlobal.ErrorHandler(
	   "Script Print command is not supported in Java environment.", false );
	return false;
    }
    else if( ( "nop".equals( token ) ) ||
	     ( "get_link_name".equals( token ) ) ||
	     ( "set_double".equals( token ) ) )
    {
	// These commands are accepted and ignored.
	return true;
    }
    else if( ( "read_records".equals( token ) ) ||
	     ( "create_record".equals( token ) ) ||
	     ( "delete_record".equals( token ) ) ||
	     ( "add_field".equals( token ) ) )
    {
	if( !tok.hasMoreTokens() )
	    quick_return = true;
	else
	{
	    // The record list is created on first use, so every record command can assume it exists.
	    String record_name = tok.nextToken();

	    if( ((GlgViewport )vo).record_array == null )
		((GlgViewport )vo).record_array = new GlgDynArray( 1, 0, 0 );

	    if( "read_records".equals( token ) )
	    {
		GlgObject record = (GlgObject)
		    ((GlgContainer )((GlgViewport )vo).record_array).Find
			( record_name, 0, 0, null, 2 );
		if( record == null )
		{
		    GlgGlobal.ErrorHandler( "Record <" + record_name +
			    "> doesn't exist, ignoring read_record command.",
			    false );
		    return false;
		}
		((GlgViewport )vo).active_record = record;
		return true;
	    }

	    if( "create_record".equals( token ) )
	    {
		if( (GlgObject)
		    ((GlgContainer )((GlgViewport )vo).record_array).Find
			( record_name, 0, 0, null, 2 ) != null )
		{
		    GlgGlobal.ErrorHandler( "Record <" + record_name +
			    "> already exists, ignoring create_record command.",
			    false );
		    return false;
		}
		// A new record is an empty dynamic array named after the record; add_field appends its
		// format lines.
		GlgObject record = new GlgDynArray( 2, 0, 0 );
		record.name = record_name;
		((GlgContainer )((GlgViewport )vo).record_array).Add
		    ( record, 0, 0, null, null );
		return true;
	    }

	    if( "delete_record".equals( token ) )
	    {
		// "*" flushes every record; any other name deletes that record if it exists and silently
		// succeeds if it does not.
		if( "*".equals( record_name ) )
		{
		    ((GlgDynArray )((GlgViewport )vo).record_array).Flush( 0 );
		    return true;
		}
		GlgObject record = (GlgObject)
		    ((GlgContainer )((GlgViewport )vo).record_array).Find
			( record_name, 0, 0, null, 2 );
		if( record != null )
		    GlgUtil.cpDeleteObject( ((GlgViewport )vo).record_array,
					    record );
		return true;
	    }

	    /* add_field */
	    GlgObject record = (GlgObject)
		((GlgContainer )((GlgViewport )vo).record_array).Find
		    ( record_name, 0, 0, null, 2 );
	    if( record == null )
	    {
		GlgGlobal.ErrorHandler( "Record <" + record_name +
			"> doesn't exist, ignoring add_field command.", false );
		return false;
	    }

	    // The field is the rest of the line after the record name and one separator character. For
	    // "add_field r1 speed d <,>", the name is found at 10, so the field is substring(13),
	    // which is "speed d <,>".
	    if( !tok.hasMoreTokens() )
		quick_return = true;
	    else
	    {
		int command_pos = script_line.indexOf( token );
		if( command_pos == -1 )
		    quick_return = true;
		else
		{
		    int name_pos = script_line.indexOf
			( record_name, command_pos + token.length() );
		    if( name_pos == -1 )
			quick_return = true;
		    else
		    {
			String field = script_line.substring
			    ( name_pos + record_name.length() + 1 );
			((GlgContainer )record).Add( field, 0, 0, null, null );
			return true;
		    }
		}
	    }
	}
    }
    else
	quick_return = true;

    // Case 1 falls through into case 0, so a syntax error is printed and replace_text, which is
    // still false on those paths, is returned.
    switch( quick_return ? 1 : 0 )
    {
    case 1:
      GlgGlobal.ErrorHandler( "Syntax error in the data script.", false );
    case 0:
  	return replace_text;

    default:
      GlgGlobal.ErrorHandler( "Invalid default case.", true );
      return false;
    }
    
}

/* Parses a data line according to the format lines of the active record. */
static boolean vpReadRecord
                   ( GlgObject vo, GlgObject record, String script_line )
{
  Object fmt_record;
  boolean replace_text, quick_return;
  int fmt_rec_size, fmt_line_size, i;
  char sep_char = '\0';

  replace_text = quick_return = false;

  StringTokenizer main_tok = null;

  // The record may be a list (type 10) or a dynamic array. Its cursor is reset on every call, so
  // each data line walks the format lines from the first.
  fmt_rec_size = ( ( record.type==10 ) ?
		   ((GlgList )record).size : ((GlgDynArray )record).size );
  if( record.type==10 )
	((GlgList )record).current_index = ((GlgList) record).start;
  else
	((GlgDynArray )record).current_index = -1;

  for( fmt_line_size = 0; fmt_line_size < fmt_rec_size; fmt_line_size++ )
  {
    if( record.type==10 )
      fmt_record = ((GlgList ) record).lsGetElemSetNext();
    else
      fmt_record =
	      ((GlgDynArray ) record ).array[++((GlgDynArray ) record).current_index];

    String fmt_record_str = (String)fmt_record;

    // Empty format lines are skipped without using any data tokens.
    if( fmt_record_str==null || fmt_record_str.length() == 0 )
      continue;

    // Each format line reads "resource format <sep>", for example "speed d <,>".
    StringTokenizer tok = new StringTokenizer( fmt_record_str );

    parse_line:
    {
    if( !tok.hasMoreTokens() )
      quick_return = true;
    else
    {
      String res_name = tok.nextToken();

      if( !tok.hasMoreTokens() )
	quick_return = true;
      else
      {
	String format = tok.nextToken();

	if( !tok.hasMoreTokens() )
	  quick_return = true;
	else
	{
	  String tmpl_str = tok.nextToken();

	  // The template must start with '<'; if it is longer than that, it must end with '>'. A bare
	  // "<" means whitespace-separated fields, and otherwise the second character is the
	  // separator, so "<,>" splits on ','.
	  if( !tmpl_str.startsWith("<") ||
	      ( tmpl_str.length() > 1 && !tmpl_str.endsWith(">") ) )
	    quick_return = true;
	  else
	  {
	    char tmpl_sep;

	    if( tmpl_str.length() == 1 )
	      tmpl_sep = ' ';
	    else
	      tmpl_sep = tmpl_str.charAt( 1 );

	    boolean no_item = false;
	    char item_type;
	    if( format.length() == 0 )
	      quick_return = true;
	    else
	    {
	      // A format is an optional '*', which consumes items without setting them, then an
	      // optional count, then a type letter. Type 't' must be followed by one more character,
	      // the sub-separator. For example, "*2d" skips two numbers, and "3t:" sets three items
	      // from the text before ':'. A bare trailing 't', as in "2t", is a syntax error.
	      if( format.length() >= 2 &&
		  format.charAt( format.length() - 2 ) == 't' )
	      {
		item_type = 't';
		sep_char = format.charAt( format.length() - 1 );
	      }
	      else
	      {
		item_type = format.charAt( format.length() - 1 );
		if( item_type == 't' )
		{
		  quick_return = true;
		  break parse_line;
		}
	      }

	      int format_ind = 0;
	      if( format.charAt( 0 ) == '*' )
	      {
		no_item = true;
		format_ind++;
	      }

	      int item_count = 1;
	      // The count is parsed only when a digit follows the optional '*' and precedes the type.
	      if( format.length() > format_ind + 1 &&
		  Character.isDigit(format.charAt(format_ind)) )
	      {
		try
		{
		  // The count is the text between the optional '*' and the type: "*2d" gives
		  // substring(1,2), which is "2", and "3t:" gives substring(0,1), which is "3".
		  item_count = new Integer(
			  format.substring
				  ( format_ind, format.length() -
				    ( item_type != 't' ? 1 : 2 ) ) ).intValue();
		}
		catch( NumberFormatException ex )
		{ 
		  quick_return = true;
		  break parse_line;
		}
	      }

	      /* The data line tokenizer is created once and shared by all
		 format lines of the record. */
	      StringTokenizer tmpl_tok = null;
	      // Only the template of the first non-empty format line chooses the separator for the
	      // whole data line; the templates of later lines are parsed but do not change how it is
	      // split.
	      if( main_tok == null )
	      {
		if( tmpl_sep == ' ' )
		  tmpl_tok = new StringTokenizer( script_line );
		else
		  tmpl_tok = new StringTokenizer
		    ( script_line, (new Character( tmpl_sep )).toString() );
		main_tok = tmpl_tok;
	      }
	      else
		tmpl_tok = main_tok;

	      String value_str, token_str;

	      for( i = 0; i < item_count; i++ )
	      {
		switch( item_type )
		{
		// Type 'u' uses no data token; it redraws and yields once per counted item.
		case 'u':
		  ((GlgViewport ) vo).vpUpdateDraw();
		  Thread.yield();
		  break;

		case 's':
		  if( !tmpl_tok.hasMoreTokens() )
		  {
		    quick_return = true;
		    break parse_line;
		  }

		  value_str = tmpl_tok.nextToken();
		  if( !no_item )
		  {
		    replace_text =
			GlgResUtil.obSetTypedResourceGen
                            ( vo, res_name, 1,
                              value_str, false, false );
		    // A failed set ends parsing with quick_return still false, so the method returns false
		    // without a syntax message.
		    if( !replace_text )
		      break parse_line;
		  }
		  break;

		case 't':
		  if( !tmpl_tok.hasMoreTokens() )
		  {
		    quick_return = true;
		    break parse_line;
		  }

		  value_str = tmpl_tok.nextToken();
		  // Only the part before the first sub-separator is used; with ':' a field "12:30" sets
		  // "12". sep_char keeps its value from the last 't' format seen in this call.
		  StringTokenizer tok_tok =
			  new StringTokenizer
		              ( value_str,
				(new Character( sep_char )).toString() );
		  if( !tok_tok.hasMoreTokens() )
		  {
		    quick_return = true;
		    break parse_line;
		  }
		  token_str = tok_tok.nextToken();

		  if( !no_item )
		  {
		    replace_text =
			GlgResUtil.obSetTypedResourceGen
			    ( vo, res_name, 1,
			      token_str, false, false );
		    if( !replace_text )
		      break parse_line;
		  }
		  break;

		case 'd':
		  if( !tmpl_tok.hasMoreTokens() )
		  {
		    quick_return = true;
		    break parse_line;
		  }

		  value_str = tmpl_tok.nextToken();
		  double dvalue;
		  try
		  {
		    dvalue = Double.parseDouble( value_str );
		  }
		  catch( NumberFormatException ex )
		  {
		    quick_return = true;
		    break parse_line;
		  }

		  if( !no_item )
		  {
		    replace_text =
			GlgResUtil.obSetTypedResourceGen
			    ( vo, res_name, 2,
			      dvalue, false, false );
		    if( !replace_text )
		      break parse_line;
		  }
		  break;

		case 'g':
		  // A point needs three remaining data tokens, which are parsed as x, y and z.
		  if( tmpl_tok.countTokens() < 3 )
		  {
		    quick_return = true;
		    break parse_line;
		  }

		  String token_x = tmpl_tok.nextToken();
		  String token_y = tmpl_tok.nextToken();
		  String token_z = tmpl_tok.nextToken();
		  double x_value;
		  double y_value;
		  double z_value;
		  try
		  {
		    x_value = Double.parseDouble( token_x );
		    y_value = Double.parseDouble( token_y );
		    z_value = Double.parseDouble( token_z );
		  }
		  catch( NumberFormatException ex )
		  {
		    quick_return = true;
		    break parse_line;
		  }

		  if( !no_item )
		  {
		    GlgPoint point_val = 
			GlgUtil.NewPointValue( x_value, y_value, z_value );
		    replace_text =
			GlgResUtil.obSetTypedResourceGen
			    ( vo, res_name, 3,
			      point_val, false, false );

		    if( point_val != null )
		    {
		      GlgUtil.FreeCacheObject
			      ( GlgGlobal.j_point_array, point_val );
		      point_val.init();
		      point_val = null;
		    }

		    if( !replace_text )
		      break parse_line;
		  }
		  break;

		// An unknown type letter stops parsing and returns false without a syntax message.
		default:
		  break parse_line;
		}
	      }

	      // The next format line is reached only after all of this line's items succeed; every
	      // break out of parse_line falls to the switch below and returns false.
	      continue;
	    }
	  }
	}
      }
    }
    }

    switch( quick_return ? 1 : 0 )
    {
    case 1:
	GlgGlobal.ErrorHandler( "Syntax error in the data script.", false );
        /* No Break */
    case 0:
	return false;

    default:
	GlgGlobal.ErrorHandler( "Invalid default case.", true );
	return false;
    }
  }

  // True is returned only when every format line has been applied in full.
  return true;
}

}
