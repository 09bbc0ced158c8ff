/*
 * Builds an editable property sheet from the exported resources of a bean's viewport.
 * ExtractAliases walks the viewport's custom data, and AddProperty turns each resource reference
 * whose name starts with "$export" into a GlgPropertyRecord cached in bean.property_list.
 * SetNumRows sizes the Series rows and shows or hides them, and SetLabels writes each record's
 * name and formatted value into Series/RowN. InputCallback goes the other way: when a TextEntry
 * row is activated or loses focus, it parses the text by the record's resource type, sets the
 * changed value on the bean and rewrites the field in normalized form. The list is built once and
 * reused while it is non-null; ExtractAliases resets it to null only when the bean has no
 * viewport.
 */
package com.syrilor;

import java.awt.Dimension;
import java.text.NumberFormat;
import java.util.StringTokenizer;
import java.util.Vector;

class GlgPropertySheetBean extends GlgBean
{
  static final long serialVersionUID = 0;

  /**
   * Supplies both the viewport to read exports from and the property_list that caches their
   * records; every method here dereferences it without a null check, so it must be set before any
   * callback runs.
   */
  GlgBeanComponent bean;

  GlgCustomPropertyEditor custom_editor;

  /**
   * Collects the exported properties, then resizes the row series to their count; ExtractAliases
   * does nothing when the list already exists.
   */
  public void HCallback( GlgObject viewport )
  {
    /* Extract aliases. */
    ExtractAliases();

    SetNumRows();
  }

  public void VCallback()
  {
  }

  /**
   * Runs after the base class, filling each row with its name and value and then updating so the
   * new strings are drawn.
   */
  public void ReadyCallback()
  {
    super.ReadyCallback();

    /* Set field labels and values. */
    SetLabels();

    /* Manually execute rebinding and update. */
    Update();
  }

  /**
   * An existing list is left untouched, so later changes to the viewport's exports are not seen
   * until property_list is cleared; with no viewport, the list is dropped.
   */
  void ExtractAliases()
  {
    if( bean.viewport == null )
      bean.property_list = null;

    else if( bean.property_list == null )
    {
      // Both global color flags are saved here and restored at the end, so the lookups made by
      // AddProperty run with them off and callers see their settings unchanged.
      boolean previous_color_extending = GlgGlobal.load_colors_ext;
      boolean previous_color_mapping = GlgGlobal.load_colors_int;

      /* Disable color extending for the duration of this function. */
      GlgGlobal.load_colors_ext = false;

      /* Disable color mapping for the duration of this function. */
      GlgGlobal.load_colors_int = false;

      // Custom data is either a single object of type 17, taken as one property, or a GlgDynArray
      // whose elements are each offered to AddProperty.
      GlgObject data_obj = ( (GlgDrawable) bean.viewport ).custom_data;
      if( data_obj != null )
      {
        if( data_obj.type == 17 )
          AddProperty( data_obj );
        else
        {
          int size = ( (GlgDynArray) data_obj ).size;
          int i;
          ( (GlgDynArray) data_obj ).current_index = -1;
          for( i = 0; i < size; i++ )
            AddProperty( (GlgObject)
                 ( (GlgDynArray) data_obj ).array[++( (GlgDynArray)
                 data_obj ).current_index] );
        }
      }

      /* Restore the color extending and mapping settings. */
      GlgGlobal.load_colors_ext = previous_color_extending;
      GlgGlobal.load_colors_int = previous_color_mapping;
    }
  }

  /**
   * Resources not named with the "$export" prefix are skipped silently. The target is looked up on
   * the viewport by the reference's from_name; a null result or an object type other than 2 or 3
   * reports an error and adds nothing.
   */
  void AddProperty( GlgObject resource )
  {
    if( resource.name == null || !resource.name.startsWith( "$export" ) )
      return;

    GlgPropertyRecord property_record = new GlgPropertyRecord();

    // Any resource with the "$export" prefix must be a GlgResourceReference, or this cast throws.
    property_record.resource_name = ( (GlgResourceReference) resource ).from_name;

    GlgObject value =
     (GlgObject) GlgResUtil.obGetTypedResourceGen( bean.viewport,
     property_record.resource_name, 4,
     false, false, false );

    property_record.changed = false;

    if( value == null )
    {
      Error( "Null property object: " + property_record.resource_name );
      return;
    }

    if( value.type != 2 && value.type != 3 )
    {
      Error( "Invalid property object type: " + property_record.resource_name );
      return;
    }

    // The list is created only after validation, so a viewport with no valid exports keeps
    // property_list null and GetNumRows falls back to counting custom data entries.
    if( bean.property_list == null )
      bean.property_list = new Vector<>();

    // resource_type comes from the data point's or data value's own type field and selects string,
    // double or three-coordinate handling below.
    property_record.resource_type =
     value instanceof GlgDataPoint ? ( (GlgDataPoint) value ).type
     : ( (GlgDataValue) value ).type;

    switch( property_record.resource_type )
    {
    case 1:
      // When the object type is 2 the data value is read directly; otherwise the object is a data
      // point whose data_obj holds the data value. Each case repeats this choice.
      property_record.string_value = value.type == 2 ?
       ( (GlgSDataValue) value ).value
       : ( (GlgSDataValue) ( (GlgDataPoint) value ).data_obj ).value;
      break;
    case 2:
      property_record.x = value.type == 2 ?
       ( (GlgDDataValue) value ).value
       : ( (GlgDDataValue) ( (GlgDataPoint) value ).data_obj ).value;
      break;
    // Only resource type 3 fills all three coordinates; types 1 and 2 leave y and z unused.
    case 3:
      property_record.x = value.type == 2 ?
       ( (GlgGDataValue) value ).value.x
       : ( (GlgGDataValue) ( (GlgDataPoint) value ).data_obj ).value.x;
      property_record.y = value.type == 2 ?
       ( (GlgGDataValue) value ).value.y
       : ( (GlgGDataValue) ( (GlgDataPoint) value ).data_obj ).value.y;
      property_record.z = value.type == 2 ?
       ( (GlgGDataValue) value ).value.z
       : ( (GlgGDataValue) ( (GlgDataPoint) value ).data_obj ).value.z;
      break;
    default:
      // The error goes to the global handler, and the record is still added with no value filled
      // in.
      GlgGlobal.ErrorHandler( "Invalid default case.", true );
      break;
    }

    bean.property_list.addElement( property_record );
  }

  /**
   * Rows are sized and updated before the loop so the Series/RowN objects exist when their strings
   * are set. Example: a double record named Speed with x = 2.5 gives Row0 the label "Speed" and
   * the text "2.5" in a locale with a dot decimal separator.
   */
  void SetLabels()
  {
    /* Extract aliases. */
    ExtractAliases();

    /* Set field labels and values. */
    int i;
    // n counts records only; if the list is null, SetNumRows may still show rows counted from
    // custom data, but none of them gets a label here.
    int n = bean.property_list == null ? 0 : bean.property_list.size();

    SetNumRows();

    /* Manually execute rebinding and update. */
    Update();

    for( i = 0; i < n; i++ )
    {
      GlgPropertyRecord record = (GlgPropertyRecord)
           bean.property_list.elementAt( i );

      // A record with an unknown resource type shows "Undefined".
      String t = "Undefined";

      switch( record.resource_type )
      {
      case 1:
        t = record.string_value;
        break;
      case 2:
        t = DoubleToString( record.x );
        break;
      case 3:
        // Three numbers separated by single spaces, the same form InputCallback parses back.
        t = DoubleToString( record.x ) + " "
         + DoubleToString( record.y ) + " " + DoubleToString( record.z );
        break;
      default:
        break;
      }

      SetSResource( "Series/Row" + i + "/Label/String",
       record.resource_name );
      SetSResource( "Series/Row" + i + "/TextEntry/TextString", t );
    }
  }

  /**
   * Shared by every instance and created on first use with the default locale.
   */
  static NumberFormat number_format = null;

  /**
   * Grouping is off and at most five fraction digits are kept, so 1234.567891 gives "1234.56789"
   * and 3.0 gives "3" in a locale with a dot separator.
   */
  static String DoubleToString( double d )
  {
    if( number_format == null )
    {
      number_format = NumberFormat.getInstance();
      number_format.setGroupingUsed( false );
      number_format.setMaximumFractionDigits( 5 );
    }
    return number_format.format( d );
  }

  /**
   * One 30-pixel row per property at a fixed width of 400, so 4 rows give 400 by 120; with no
   * properties the height is 0 even though SetNumRows keeps one hidden row.
   */
  public Dimension getPreferredSize()
  {
    int n = GetNumRows();
    return new Dimension( GetWidth(), n * GetRowHeight() );
  }

  int GetWidth()
  {
    return 400;
  }

  int GetRowHeight()
  {
    return 30;
  }

  /**
   * Reports the preferred size as the minimum as well.
   */
  public Dimension getMinimumSize()
  {
    return getPreferredSize();
  }

  /**
   * Acts only on text messages from an object whose name starts with TextEntry, for Activate or
   * LosingFocus; any other message returns after the base class has handled it.
   */
  public void InputCallback( GlgObject viewport, GlgObject message_obj )
  {
    super.InputCallback( viewport, message_obj );

    String origin = message_obj.GetSResource( "Origin" );
    String full_origin = message_obj.GetSResource( "FullOrigin" );
    String format = message_obj.GetSResource( "Format" );
    String action = message_obj.GetSResource( "Action" );

    if( !"Text".equals( format ) )
      return;

    if( !"Activate".equals( action ) && !"LosingFocus".equals( action ) )
      return;

    if( !origin.startsWith( "TextEntry" ) )
      return;

    String text = message_obj.GetSResource( "TextString" );

    // The row number is the text between "Series/Row" and "/TextEntry" in the full origin: for
    // "Series/Row3/TextEntry", start becomes 10, end is 11 and index_str is "3".
    int start = full_origin.indexOf( "Series/Row" );
    if( start == -1 )
    {
      Error( "Invalid TextEntry (start) " + full_origin );
      return;
    }

    start += "Series/Row".length();

    int end = full_origin.indexOf( "/TextEntry" );
    if( end == -1 )
    {
      Error( "Invalid TextEntry (end) " + full_origin );
      return;
    }

    String index_str = full_origin.substring( start, end );

    int row_num;
    try
    {
      row_num = Integer.parseInt( index_str );
    }
    catch( NumberFormatException exc )
    {
      Error( "Invalid TextEntry index: " + origin );
      return;
    }

    // With no property list there is no record to edit.
    if( bean.property_list == null )
      return;
    GlgPropertyRecord record = (GlgPropertyRecord)
         bean.property_list.elementAt( row_num );

    // Path of the field that sent the message, used to write the reformatted value back.
    String res = full_origin + "/TextString";

    switch( record.resource_type )
    {
    case 1:
      // A string is applied only when it differs; the field is not rewritten because it already
      // holds exactly this text.
      if( !text.equals( record.string_value ) )
      {
        record.changed = true;
        record.string_value = text;
        bean.SetSResource( record.resource_name, text );
        bean.Update();
      }
      break;
    case 2:
      try
      {
        // Double.parseDouble ignores the display locale, so a decimal point is expected; text it
        // cannot parse reports an error and leaves the record and the field as they were.
        double dval = Double.parseDouble( text );
        if( dval != record.x )
        {
          record.changed = true;
          record.x = dval;
          bean.SetDResource( record.resource_name, dval );
          bean.Update();
          // The field is rewritten in formatted form, so an entry of "2.50" is shown back as
          // "2.5".
          SetSResource( res, DoubleToString( dval ) );
          Update();
        }
      }
      catch( NumberFormatException e )
      {
        Error( "Invalid D value, supply a floating point number." );
        break;
      }
      break;
    case 3:
      // A three-coordinate entry needs at least three whitespace-separated numbers, and any extra
      // tokens are ignored. Example: "1 2 3" gives x = 1, y = 2, z = 3, while "1 2" or "1 a 3"
      // reports an error.
      double dvalx = 0, dvaly = 0, dvalz = 0;

      StringTokenizer stok;
      if( text.length() == 0 )
        stok = null;
      else
      {
        stok = new StringTokenizer( text );
        if( stok.countTokens() == 0 )
          stok = null;
      }

      boolean parsed;
      try
      {
        if( stok == null )
          parsed = false;
        else if( !stok.hasMoreTokens() )
          parsed = false;
        else
        {
          dvalx = Double.parseDouble( stok.nextToken() );

          if( !stok.hasMoreTokens() )
            parsed = false;
          else
          {
            dvaly = Double.parseDouble( stok.nextToken() );

            if( !stok.hasMoreTokens() )
              parsed = false;
            else
            {
              dvalz = Double.parseDouble( stok.nextToken() );
              parsed = true;
            }
          }
        }
      }
      catch( NumberFormatException e )
      {
        parsed = false;
      }

      // The resource is set only when at least one coordinate differs from the record.
      if( !parsed )
        Error( "Invalid G value, supply 3 floating point numbers." );
      else if( dvalx != record.x || dvaly != record.y || dvalz != record.z )
      {
        record.changed = true;
        record.x = dvalx;
        record.y = dvaly;
        record.z = dvalz;
        bean.SetGResource( record.resource_name, dvalx, dvaly, dvalz );
        bean.Update();
        SetSResource( res, DoubleToString( dvalx ) + " "
         + DoubleToString( dvaly ) + " " + DoubleToString( dvalz ) );
        Update();
      }
      break;
    default:
      GlgGlobal.ErrorHandler( "Invalid default case.", true );
      break;
    }
  }

  /**
   * Prints the message to standard output and sounds the bell; it throws nothing, so each caller
   * decides whether to return.
   */
  void Error( String msg )
  {
    System.out.println( msg );
    Bell();
  }

  /**
   * Counts records when the list exists. Otherwise it counts from the viewport's custom data, 1
   * for a single type 17 object or the array size, which can include entries AddProperty would
   * skip.
   */
  int GetNumRows()
  {
    if( bean.property_list != null )
      return bean.property_list.size();
    else if( bean.viewport != null )
    {
      GlgObject data_obj = ( (GlgDrawable) bean.viewport ).custom_data;
      if( data_obj != null )
      {
        if( data_obj.type == 17 )
          return 1;
        else
          return( (GlgDynArray) data_obj ).size;
      }
    }
    return 0;
  }

  /**
   * With no properties one row is kept but the series is hidden, so Series/Rows never drops to 0.
   */
  void SetNumRows()
  {
    int rows = GetNumRows();

    if( rows == 0 )
    {
      /* Hide the series if there are no properties. */
      rows = 1;
      SetDResource( "Series/Visibility", 0.0 );
    }
    else
      SetDResource( "Series/Visibility", 1.0 );

    // Rows is written only when the count actually changes.
    if( (int) GetDResource( "Series/Rows" ) != rows )
      SetDResource( "Series/Rows", rows );
  }
}
