package com.syrilor;

import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.text.DecimalFormat;
import java.text.ParsePosition;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;

/**
 * Handler for a text field or password field widget. It keeps TextString in step with the widget
 * and, for "integer" and "double" input formats, also keeps Value and InputInvalid in step.
 * suspend makes the listeners ignore changes the handler makes itself. entered marks that the
 * handler is processing user input.
 */
class GlgNTextHandler implements GlgHandler,TextListener,ActionListener,
                                 DocumentListener
{
    boolean suspend;
    boolean entered;
    boolean SupressStringUpdate,update_string_from_value;
    GlgObject viewport;
    /**
     * These parse objects are shared by every handler instance. The index and error index are
     * reset before each parse.
     */
    static DecimalFormat decimal_format = null;
    static ParsePosition parse_position = null;

    public GlgHandler Clone()
    {
	// Returns a fresh handler with no state copied; all fields are set again when case 1 runs.
	return new GlgNTextHandler();
    }

    public void EntryPoint( GlgCallEvent call_event ) 
    {
	GlgObject active_state=null;
	GlgObject input_format,value,input_invalid,min_value,max_value,
	    value_format,max_length,hmsg,text_obj,text_string;
	String input_format_s;

	viewport = call_event.object;
	switch( call_event.type )
	{
	case 1:
	    // Setup stops here without setting hdata, so every later event that checks hdata returns
	    // early.
	    if( viewport.type != 13 )
	    {
		GlgGlobal.ErrorHandler( "Invalid viewport of the handler.",
					true );
		break;
	    }

	    // Only text field (19) and password field (26) widgets are supported
	    if( ((GlgScreen) ((GlgViewport)viewport).screen).widget_type != 19 &&
                ((GlgScreen) ((GlgViewport)viewport).screen).widget_type != 26 )
	    {
		GlgGlobal.ErrorHandler( "Invalid widget type for GlgNText handler.", false );
		break;
	    }

	    suspend = false;
	    entered = false;
	    SupressStringUpdate = false;
	    update_string_from_value = false;

	    text_string = GlgResUtil.obGetTypedResource( viewport, "TextString",
							 2, 1, false, true );
	    text_obj = null;
	    // With no TextString, the text object's data value is used, or a new string value is
	    // created. Either way it is renamed TextString, so the message always holds one that can
	    // be found by name.
	    if( text_string == null )
	    {
		text_obj = GlgResUtil.obGetTypedResource( viewport, "TextObject",
							  15, 0, false, true );
		if( text_obj != null )
		{
		    text_string = ((GlgDataPoint) ((GlgText) text_obj).text_data_obj).data_obj;
		    text_string.name = "TextString";
		}
		else
		{
		    text_string = new GlgSDataValue( (String) null );
		    text_string.name = "TextString";
		}
	    }
		    
	    active_state = GlgResUtil.obGetTypedResource( viewport, "ActiveState",
							  2, 2, false, true );
	    max_length = GlgResUtil.obGetTypedResource( viewport, "MaxLength",
							2, 2, false, true );
	    input_format = GlgResUtil.obGetTypedResource( viewport, "InputFormat",
							  2, 1, false, true );
            {
		// Numeric resources are gathered only for "integer" and "double". For any other format
		// they stay null and are never added to the message.
		input_invalid = value = min_value = max_value = value_format = null;
		if( input_format != null && 
		    (input_format_s = ((GlgSDataValue) input_format).value) != null )
		{
		    if( input_format_s.equals( "integer" ) ||
			input_format_s.equals( "double" ) )
		    {
			input_invalid = GlgResUtil.obGetTypedResource( viewport, "InputInvalid", 2, 2, false, true );
			// InputInvalid and Value are created when absent, so validation always has somewhere
			// to store its results.
			if( input_invalid == null )
			{
			    input_invalid = new GlgDDataValue( null );
			    input_invalid.name = "InputInvalid";
			}
			value = GlgResUtil.obGetTypedResource( viewport, "Value", 2, 2, false, true );
			if( value == null )
			{
			    value = new GlgDDataValue( null );
			    value.name = "Value";
			}
			min_value = GlgResUtil.obGetTypedResource( viewport, "MinValue", 2, 2, false, true );
			max_value = GlgResUtil.obGetTypedResource( viewport, "MaxValue", 2, 2, false, true );
			value_format = GlgResUtil.obGetTypedResource( viewport, 
					  "ValueFormat", 2, 1, false, true );

			// Makes the next case 2 event regenerate the text from Value.
			update_string_from_value = true;
		    }
		    else
		    {
			// An unknown format is reported, but setup goes on and the field behaves as a string
			// field.
			if( !input_format_s.equals( "string" ) )
			    GlgGlobal.ErrorHandler( "Invalid InputFormat value.", false );
		    }
		}
            }

	    // Create a message
	    hmsg = GlgIHUtil.CreateMessage( viewport );

	    ((GlgViewport)viewport).hdata = hmsg; // set tag

	    // Set the message format and origin
	    GlgResUtil.obSetTypedResourceGen( hmsg, "Format", 1, 
					      "Text", false, false );
	    GlgResUtil.obSetTypedResourceGen( hmsg, "Origin", 1,
					      viewport.name, false, false );
	    
	    // Add the handler's resources to the message
	    if( text_string != null )
		((GlgContainer) hmsg).Add( text_string, 0, 0, null, null );
	    if( text_obj != null )
		((GlgContainer) hmsg).Add( text_obj, 0, 0, null, null );
	    if( active_state != null )
		((GlgContainer) hmsg).Add( active_state, 0, 0, null, null );
	    if( max_length != null )
		((GlgContainer) hmsg).Add( max_length, 0, 0, null, null );
	    if( input_format != null )
	    {
		if( input_format != null )
		    ((GlgContainer) hmsg).Add( input_format, 0, 0, null, null );
		if( input_invalid != null )
		    ((GlgContainer) hmsg).Add( input_invalid, 0, 0, null, null );
		if( value != null )
		    ((GlgContainer) hmsg).Add( value, 0, 0, null, null );
		if( min_value != null )
		    ((GlgContainer) hmsg).Add( min_value, 0, 0, null, null );
		if( max_value != null )
		    ((GlgContainer) hmsg).Add( max_value, 0, 0, null, null );
		if( value_format != null )
		    ((GlgContainer) hmsg).Add( value_format, 0, 0, null, null );
	    }

	    // Add listeners
	    Object widget = ((GlgScreen) ((GlgViewport) viewport).screen).widget;
	    GlgAWT.AddDocumentListener( widget, this );

	    // Only the text field (19) gets an ActionListener, so a password field never sends
	    // Activate.
	    if( ((GlgScreen)((GlgViewport)viewport).screen).widget_type == 19 )
		// Add ActionListener to notify of Activate messages
		GlgAWT.AddActionListener( widget, this ); 

	    // input_invalid is non-null only for numeric formats. Only a Swing text component takes a
	    // filter; an AWT field is checked by the validation alone.
	    if( GlgGlobal.use_swing && ( max_length != null || input_invalid != null ) )
	    {
		// Add Swing document filter
		GlgDocumentFilter filter = new GlgDocumentFilter( max_length,
								  input_format );
		((AbstractDocument) ((JTextComponent) widget).getDocument()).
		    setDocumentFilter( filter );
	    }
	    break;

	case 2:
	    // Check for the tag, it should be a pointer to message
	    hmsg = (GlgObject) ((GlgViewport)viewport).hdata;
	    if( hmsg == null )
		break;

	    // Skip while the handler itself is processing input
	    if( entered )
		break;

	    int textInputFormat = GetTextInputFormat( hmsg );
	    if( textInputFormat == 105 ||
		textInputFormat == 100 )
	    {
		if( update_string_from_value )
		{
		    // First clamps the current Value (118, so no text is parsed). Then it rebuilds the
		    // text from Value and parses that text back to refresh InputInvalid.
		    NValidateText( viewport, hmsg, textInputFormat, null,
			   true, 118 );

		    String upd_string=NUpdateStringFromValue( viewport, hmsg,
						     textInputFormat, true );

		    if( upd_string != null )
			NValidateText( viewport, hmsg, textInputFormat, 
				       upd_string, true, 115 );
		}
	    }
	    else // string format
	    {
		// Update the widget from the TextString resource
		NUpdateTextString( viewport );
	    }
	    break;

	case 3:
	    // Check for the tag, it should be a pointer to message
	    hmsg = (GlgObject) ((GlgViewport)viewport).hdata;
	    if( hmsg == null )
		break;

	    // Schedule a string update when the Value resource changes
	    ((GlgViewport)viewport).handler.setup_valid = false;
	    textInputFormat = GetTextInputFormat( hmsg );
	    if( textInputFormat == 105 ||
		textInputFormat == 100 )
	    {
		value = (GlgObject)
		    GlgResUtil.obGetTypedResourceGen( hmsg, "Value",
					      4, true, false,
					      false );

		// Only a change to Value schedules a text rebuild. SupressStringUpdate is true while
		// NValidateText stores a value parsed from unclamped typing, so the user's text is not
		// reformatted mid-edit.
		if( ((GlgBaseChangeMessage) call_event.msg).changed_obj ==
		    value )
		{
		    if( SupressStringUpdate )
			update_string_from_value = false;
		    else
			update_string_from_value = true;
		}
	    }
	    break;

	case 4:
	    // Clear the handler data
	    ((GlgViewport)viewport).hdata = null;
	    viewport = null;
	    break;

	case 5:
	    // Case 4 may already have cleared viewport.
	    if( viewport == null ) // may be reset already due to root change evtn.
		break;

	    hmsg = (GlgObject) ((GlgViewport)viewport).hdata;
	    if( hmsg != null && !GlgIHUtil.IsDisabled( hmsg ) )
	    {
		// Process Widget's events and send messages
		switch( call_event.event.getID() )
		{
		case FocusEvent.FOCUS_GAINED:
		    GlgIHUtil.UpdateSendMessage( viewport, hmsg,
					 "Focus", null, true );
		    break;
		case FocusEvent.FOCUS_LOST:
		    // Clamps and reformats the typed value before LosingFocus is sent.
		    NValidateActivate( viewport, hmsg ); // set validated val
		    GlgIHUtil.UpdateSendMessage( viewport, hmsg,
					 "LosingFocus", null, true );
		    break;
		}
	    }
	    break;
	    
	case 6:
	    // Check for the tag, it should be a pointer to message
	    hmsg = (GlgObject) ((GlgViewport)viewport).hdata;
	    if( hmsg == null )
		break;

	    // Process incoming messages
	    GlgObject msg=call_event.message;
	    String action = (String)
		GlgResUtil.obGetTypedResourceGen( msg,	"Action", 1,
						  true, false, false );
	    // Actions not handled as standard actions go to the parent.
	    if( !GlgIHUtil.ProcessStandardActions( action, viewport, hmsg ) )
		// Forward all other messages to the parent
		GlgIHUtil.SendParentMessage( viewport, msg );
	    break;
	}
    }

    // Sets the given viewport's TextString to string_value and notifies
    // change_vp of the change.
    // If 'set_widget' is True, will also update the widget itself.
    static void NSetTextString( GlgObject viewport, String string_value,
				GlgObject change_vp, boolean set_widget )
    {
	GlgObject txt_obj;

	// When hi_setup is set, TextString is taken from the handler message; otherwise it is taken
	// from the viewport.
	if( viewport.hi_setup )
	{
	    txt_obj = (GlgObject)
		GlgResUtil.obGetTypedResourceGen( (GlgObject)((GlgViewport)viewport).hdata,
			"TextString", 4, true, false, false );
	}
	else
	    txt_obj = GlgResUtil.obGetTypedResource( viewport, "TextString", 2,
		1, false, true );
	// Assigns and notifies only on a real change; null counts as different from any string.
	if( txt_obj != null &&
	    (((GlgSDataValue) txt_obj).value == null ? string_value != null :
	     !((GlgSDataValue) txt_obj).value.equals( string_value ) ) )
	{
	    ((GlgSDataValue) txt_obj).value = string_value;
	    txt_obj.obChangeLocalVP(change_vp);
	    // The widget is written only when set_widget is true and hi_setup is set.
	    if( set_widget && viewport.hi_setup )
		SetMotifTextString( viewport, string_value );
	}
    }

    // Return the text entered by the user
    static String NGetTextString( GlgObject viewport )
    {
	return GetText( ((GlgScreen) ((GlgViewport)viewport).screen).widget );
    }

    // Sets the widget's text to match the TextString object.
    // Returns the TextString value.
    static String NUpdateTextString( GlgObject viewport )
    {
	GlgObject hmsg=(GlgObject) ((GlgViewport)viewport).hdata;
	GlgObject text_str_obj;
	if( hmsg == null )
	    return null;

	text_str_obj = (GlgObject)
	    GlgResUtil.obGetTypedResourceGen( hmsg, "TextString",
					      4, true, false, false );

	// The message built in case 1 always holds TextString, so it can only be missing after a
	// resource was renamed.
	if( text_str_obj == null )
	{
	    GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", false );
	    return null;
	}

	String text_string_val=((GlgSDataValue) text_str_obj).value;
	String widget_text_val=NGetTextString( viewport );

	if( text_string_val == null ? widget_text_val != null :
	    !text_string_val.equals( widget_text_val ) )
	    SetMotifTextString( viewport, text_string_val ); // update widget only if needed

	return text_string_val;
    }

    // Sets the text string to the widget. The string can only have
    // one line when used with TextFields, and the extra characters at the
    // end will be automatically stripped-off.
    static void SetMotifTextString( GlgObject viewport, String string_value )
    {
	// Only a text field (19) is cut at the first line break, and a '\r' just before it is removed
	// too. For example "ab\r\ncd" becomes "ab".
	if( ((GlgScreen) ((GlgViewport)viewport).screen).widget_type == 19 &&
	    string_value != null )
	{
	    // If single-line, truncate at \n
	    int crpos=string_value.indexOf( '\n' );

	    if( crpos != -1 )
	    {
		// If found, truncate!
		if( crpos != 0 && string_value.charAt(crpos-1) == '\r' )
		    crpos--;
		string_value = string_value.substring( 0, crpos );
	    }
	}

	GlgObject handler=((GlgViewport)viewport).handler;
	// suspend stays true during SetText, so the document events it causes do not come back in
	// through textValueChanged.
	if( handler != null && ((GlgFunction) handler).func instanceof GlgNTextHandler )
	{
	    ((GlgNTextHandler) ((GlgFunction) handler).func).suspend = true;
	    SetText( ((GlgScreen) ((GlgViewport)viewport).screen).widget,
		     string_value );
	    ((GlgNTextHandler) ((GlgFunction) handler).func).suspend = false;
	}
	else
	    SetText( ((GlgScreen) ((GlgViewport)viewport).screen).widget,
		     string_value );
    }

    static String GetText( Object textWidget )
    {
	// use_swing selects the Swing or AWT text component cast; the widget must match it.
	if( GlgGlobal.use_swing )
	    return ((JTextComponent) textWidget).getText();
	else
	    return ((TextComponent) textWidget).getText();
    }

    static void SetText( Object textWidget, String text )
    {
	if( GlgGlobal.use_swing )
	    ((JTextComponent) textWidget).setText( text );
	else
	    ((TextComponent) textWidget).setText( text );
    }

    public void actionPerformed( ActionEvent event )
    {
	// Ignored while suspended, after reset cleared viewport, and when run_mode is 1 and the
	// viewport is inside main_drawing_area_vp.
	if( suspend || viewport == null ||
	    ( GlgGlobal.run_mode == 1 &&
	      GlgHUtil.obIsChildOf( viewport, GlgGlobal.main_drawing_area_vp ) ) )
	    return;

	// Ignore actions on non-running objects
	GlgObject hmsg=(GlgObject) ((GlgViewport)viewport).hdata;
	if( hmsg == null )
	    return;

	// entered makes case 2 events raised during validation and sending skip the text refresh.
	entered = true;

	// Perform validation
	NValidateActivate( viewport, hmsg );

	if( GlgGlobal.run_mode == 1 )
	{
	    // When run_mode is 1, listener callbacks caused by the send are ignored.
	    suspend = true; 	// ignore listener callbacks while sending
	    GlgIHUtil.UpdateSendMessage( viewport, hmsg, "Activate", null, false );
	    suspend = false;
	}
	else
	{
	    GlgIHUtil.UpdateSendMessage( viewport, hmsg, "Activate", null, false );
	}
	entered = false;
    }

    // Called whenever the text changes; updates TextString and sends
    // an Update (numeric formats) or ValueChanged message.
    public void textValueChanged( TextEvent event )
    {
	// Called from the document listeners with a null event. The event argument is never read.
	if( suspend || viewport == null ||
	    ( GlgGlobal.run_mode == 1 &&
	      GlgHUtil.obIsChildOf( viewport, GlgGlobal.main_drawing_area_vp ) ) )
	    return;

	// Ignore actions on non-running objects
	GlgObject hmsg=(GlgObject) ((GlgViewport)viewport).hdata;
	if( hmsg == null )
	    return;

	// AWT reports the handler's own change of the text only after suspend is over: a text that
	// already is the TextString is no input.
	if( !GlgGlobal.use_swing && NGetTextString( viewport ).equals( ((GlgSDataValue)
	      GlgResUtil.obGetTypedResourceGen( hmsg, "TextString", 4, true, false, false )).value ) )
	    return;

	entered = true;
	String string_value = NGetTextString( viewport ); 

	String msg_type_name=null;
	int textInputFormat = GetTextInputFormat( hmsg );
	if( textInputFormat == 105 ||
	    textInputFormat == 100 )
	{
	    // Validation here does not clamp. Unparsable text sets InputInvalid to 1 and an
	    // out-of-range value sets it to 2, while the typed text stays as it is.
	    msg_type_name = "Update";
	    // Validate the entered text without clamping
	    NValidateText( viewport, hmsg, textInputFormat, string_value,
			   false, 115 );
	}
	else
	    msg_type_name = "ValueChanged"; // for text format

	// The TextString has changed too, update it
	NSetTextString( viewport, string_value, viewport, false );
	GlgIHUtil.UpdateSendMessage( viewport, hmsg, msg_type_name,
				     null, false );

	entered = false;
    }

    // Returns 105 for integer, 100 for double, 115 for string, 0 if not set
    // and '0' for an invalid value.
    static int GetTextInputFormat( GlgObject hmsg )
    {
	String input_format_s;
	GlgObject input_format = (GlgObject) 
	    GlgResUtil.obGetTypedResourceGen( hmsg, "InputFormat", 4, 
                                              false, false, false );
	if( input_format == null ||
	    (input_format_s = ((GlgSDataValue) input_format).value) == null )
	    return(0); // default - string

	if( input_format_s.equals( "integer" ) )
	    return( 105 );
	else if( input_format_s.equals( "double" ) )
	    return( 100 );
	else if( input_format_s.equals( "string" ) )
	    return( 115 );
	else
	{
	    GlgGlobal.ErrorHandler( "Invalid InputFormat value.", false );
	    // '0' is the char value 48. It matches neither numeric code, so callers treat the field as
	    // a string field.
	    return( ('0') );
	}
    }

    // Converts the Value resource into a string, sets it as TextString
    // and updates the widget. Returns the updated string.
    // If 'force' is false, does nothing unless a string update is pending.
    String NUpdateStringFromValue( GlgObject viewport, GlgObject hmsg,
			  int textInputFormat, boolean force )
    {
	GlgObject value,value_format;
	String string_value,value_format_s;

	// Value is read even when the function returns early below.
	value = (GlgObject)
	    GlgResUtil.obGetTypedResourceGen( hmsg, "Value",
					      4, true, false, false );
	if( !force && !update_string_from_value )
	    return null;

	value_format_s = null;
	if( (value_format = (GlgObject)
	     GlgResUtil.obGetTypedResourceGen( hmsg, "ValueFormat",
			   4, false, false, false )) != null )
	    value_format_s = ((GlgSDataValue) value_format).value;

	switch( textInputFormat )
	{
	case 105:
	    // The cast truncates toward zero, so 3.7 becomes "3". In the double case 2.0 becomes
	    // "2.0".
	    if( value_format_s == null ) // no format supplied
		string_value = Integer.toString( (int) ((GlgDDataValue) value).value );
	    else
		string_value = GlgUtil.printf( 
			   value_format_s, ((GlgDDataValue) value).value );
	    break;
	case 100:
	    if( value_format_s == null ) // no format supplied
		string_value = Double.toString( ((GlgDDataValue) value).value );
	    else
		string_value = GlgUtil.printf( 
			   value_format_s, ((GlgDDataValue) value).value );
	    break;
	default:
	    // Reached for string format. Nothing is changed and null is returned.
	    GlgGlobal.ErrorHandler( "Invalid InputFormat value.", true );
	    return(null);
	}

	// Set the new string to the TextString resource
	NSetTextString( viewport, string_value, viewport, false );
	update_string_from_value = false; // reset indicator
	// Returns the text now shown in the widget, after NUpdateTextString pushes it there.
	return( NUpdateTextString( viewport ) ); // read updated string
    }

    /**
     * Parses the typed text with clamping, always rebuilds the text from the result, then sends
     * ValueChanged.
     */
    void NValidateActivate( GlgObject viewport, GlgObject hmsg )
    {
	int textInputFormat = GetTextInputFormat( hmsg );
	if( textInputFormat != 105 &&
	    textInputFormat != 100 )
	    return; // If string, no validation is needed

	// Validate, convert to double, clamp if out of range, reconvert,
	// set the validated val, update InputInvalid etc.
	NValidateText( viewport, hmsg, textInputFormat, NGetTextString( viewport ),
		       true, 115 );
	NUpdateStringFromValue( viewport, hmsg,
				textInputFormat, true );
	GlgIHUtil.UpdateSendMessage( viewport, hmsg, "ValueChanged",
				     null, false );
    }

    // If 'force_clamping' is TRUE, will always set to valid numeric values.
    // If 'set_text' is 115, the value is parsed from string_value;
    // otherwise the current value is validated.
    void NValidateText( GlgObject viewport, GlgObject hmsg,
			int textInputFormat, String string_value,
			boolean force_clamping, int set_text )
    {
	if( textInputFormat != 105 &&
	    textInputFormat != 100 )
	{
	    GlgGlobal.ErrorHandler( "Invalid format.", false );
	    return;
	}

	GlgObject input_invalid=(GlgObject) GlgResUtil.obGetTypedResourceGen(
				      hmsg, "InputInvalid", 4, true, false, false );

	GlgObject value = (GlgObject) GlgResUtil.obGetTypedResourceGen(
				      hmsg, "Value", 4, true, false, false );
	
	if( input_invalid == null || value == null )
	{
	    GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", false );
	    return;
	}

	boolean bell_on_error=false; 
	double new_val = 0.0;
	double new_invalid = 0.0;

	// With text input, the value starts out invalid (1) and becomes valid only after a clean
	// parse. Null, empty or all-space text stays invalid.
	if( set_text == 115 )
	{
	    String parsed_string = null;
	    new_invalid = 1.0;

	    // First, check for the proper format
	    if( string_value != null && 
		string_value.length() != 0 )
	    {
		int first = 0;
		int last = string_value.length() - 1;

		// The outer loop skips leading spaces and the inner loop skips trailing ones; tabs are not
		// trimmed. A single leading '+' is dropped. Text that is only "+", or that goes on with a
		// second sign as in "+-5", stays invalid. For example "  +12 " is parsed as "12".
		do
		{
		    if( string_value.charAt(first) != ' ' )
		    {
			do
			{
			    if( string_value.charAt(last) != ' ' )
			    {
				if( string_value.charAt(first) == '+' )
				{
				    if( ++first > last || string_value.charAt(first) == '+' ||
					string_value.charAt(first) == '-' )
					break;
				}
				parsed_string = string_value.substring( first, last + 1 );
				if( parsed_string.length() == 0 )
				    break;
				
				switch( textInputFormat )
				{
				case 100:
				{
				    Number number_obj=null;
				    // Parses with the default locale's symbols, and the whole string must be used
				    // up, so "1.5x" is invalid.
				    if( decimal_format == null )
					decimal_format = new DecimalFormat();
				    if( parse_position == null )
					parse_position = new ParsePosition( 0 );

				    parse_position.setIndex( 0 );
				    parse_position.setErrorIndex( -1 );
				    number_obj = decimal_format.parse( parsed_string , parse_position );

				    if( number_obj != null &&
					parse_position.getIndex() == parsed_string.length() )
				    {
					new_invalid = 0.0;
					new_val = number_obj.doubleValue();
				    }
				    break;
				}
				case 105:
				{
				    try
				    {
					// A leading '-' is accepted. Values outside the int range throw and leave the
					// text invalid.
					Integer number_obj = Integer.valueOf( parsed_string );
					new_invalid = 0.0;
					new_val = number_obj.intValue();
				    }
				    catch( NumberFormatException ex ) { }
				    break;
				}
				default:
				    GlgGlobal.ErrorHandler( "Invalid InputFormat value.", true );
				    return;
				}
				break;
			    }
			}
			while( --last >= first );
			break;
		    }
		}
		while( ++first != string_value.length() );
	    }
	}
	else // use current value, don't use string
	{
	    new_val = ((GlgDDataValue) value).value;
	}
	
	GlgObject min_value,max_value;
	double min_val,max_val;

	// Get MinValue and MaxValue; some or both can be null
	min_value = (GlgObject)
	    GlgResUtil.obGetTypedResourceGen( hmsg, "MinValue",
					      4, false, false, false );
	// A missing bound means no limit on that side. The transformed value is used only when
	// hi_setup and di_setup are both set.
	min_val = 0.0;
	if( min_value != null )
	    min_val = !min_value.hi_setup || !min_value.di_setup ?
		((GlgDDataValue) min_value).value :
		((GlgDDataValue) min_value).xf_value;

	max_value = (GlgObject)
	    GlgResUtil.obGetTypedResourceGen( hmsg, "MaxValue",
					      4, false, false, false );
	max_val = 0.0;
	if( max_value != null )
	    max_val = !max_value.hi_setup || !max_value.di_setup ?
		((GlgDDataValue) max_value).value :
		((GlgDDataValue) max_value).xf_value;

	// We have the new value; validate it and modify if neccessary
	if( new_invalid != 0.0 && force_clamping )
	{
	    // Make the invalid string valid
	    new_invalid = 0.0;
	    new_val = 0.0;
	    bell_on_error = true;
	}

	// The range check is skipped when both bounds exist and min exceeds max.
	if( new_invalid == 0.0 && ( min_value == null || max_value == null ||
				    !(min_val > max_val) ) )
	{
	    if( min_value != null && new_val < min_val )
	    {
		if( force_clamping )
		{
		    bell_on_error = true;
		    new_val = min_val;
		}
		else
		    new_invalid = 2.0;
	    }
	    else if( max_value != null && new_val > max_val )
	    {
		if( force_clamping )
		{
		    bell_on_error = true;
		    new_val = max_val;
		}
		else
		    new_invalid = 2.0;
	    }
	}

	// Set the new value to the validated value
	if( ((GlgDDataValue) value).value != new_val )
	{
	    // Suppress updating the string from the number unless
	    // clamping was forced
	    if( !force_clamping )
		SupressStringUpdate = true;
	    else
		SupressStringUpdate = false;

	    ((GlgDDataValue) value).value = new_val;
	    // The change notification triggers case 3, which reads SupressStringUpdate; it is reset
	    // right after.
	    value.obChangeLocalVP(viewport);

	    SupressStringUpdate = false;
	}

	// Did the invalid state change?
	if( ((GlgDDataValue) input_invalid).value != new_invalid )
	{
	    ((GlgDDataValue) input_invalid).value = new_invalid;
	    input_invalid.obChangeLocalVP(viewport);
	}

	// Bell on validation error
	if( bell_on_error )
	    GlgObject.Bell();
    }

    public void insertUpdate( DocumentEvent e ) 
    {
	textValueChanged( null );
    }

    public void removeUpdate( DocumentEvent e )
    {
	textValueChanged( null );
    }

    /**
     * Attribute changes do not change the text.
     */
    public void changedUpdate( DocumentEvent e ) {}
}
