package com.syrilor;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class GlgBrowserHandler implements GlgHandler, ItemListener, ActionListener,
    MouseListener, ListSelectionListener
{
  GlgObject viewport;
  Object list;

  /**
   * The clone starts empty; viewport and list are set again by its own init call.
   */
  public GlgHandler Clone()
  {
    return new GlgBrowserHandler();
  }

  public void EntryPoint( GlgCallEvent e )
  {
    GlgObject vp = viewport, handler_data, menu, path, filter, path_display;
    GlgObject msg, obj;
    int browser_type;
    String str;

    switch ( e.type )
    {

    /* Init intercept. */
    case 1:

      vp = viewport = e.object; /* viewport */

      // Only a viewport can host the browser. Menu and Path are required below; Filter and
      // PathDisplay are optional.
      if ( vp.type != 13 )
      {
        GlgGlobal.ErrorHandler( "Invalid viewport of the handler.", true );
        return;
      }

      menu = GlgResUtil.obGetTypedResource( vp, "Menu", 13,
                                            0, true, true );
      path = GlgResUtil.obGetTypedResource( vp, "Path", 13,
                                            0, true, true );

      if ( menu == null || path == null )
        return;

      filter = GlgResUtil.obGetTypedResource( vp, "Filter", 13,
                                              0, false, true );

      path_display = GlgResUtil.obGetTypedResource( vp, "PathDisplay",
         2, 1, false, true );

      // Without a PathDisplay resource, a detached one is created so that the handler data always
      // holds one for the resource browser to read its current level from.
      if ( path_display == null )
      {
        path_display = new GlgSDataValue( (String)null );
        path_display.name = "PathDisplay";
      }

      browser_type = GetBrowserType( vp );

      /* Create a message to hold the resources. */
      handler_data = GlgIHUtil.CreateMessage( vp );

      ((GlgViewport)vp).hdata = handler_data;

      GlgResUtil.obSetTypedResourceGen( handler_data, "Format", 1,
         browser_type == 4 ? "TagBrowser" : "Browser",
         false, false );

      GlgResUtil.obSetTypedResourceGen( handler_data, "Origin", 1,
                                        vp.name, false, false );

      if ( menu != null )
        ((GlgContainer)handler_data).Add( menu, 0, 0, null, null );

      if ( path != null )
        ((GlgContainer)handler_data).Add( path, 0, 0, null, null );

      if ( filter != null )
        ((GlgContainer)handler_data).Add( filter, 0, 0, null, null );

      if ( path_display != null )
        ((GlgContainer)handler_data).Add( path_display, 0, 0, null, null );

      if ( browser_type == 4 )
      {
        // The tag browser keeps its selection in this reference. It starts empty and is set by
        // SetBrowserTag and BrowserCallback.
        obj = new GlgResourceReference( "SelectedTagObject", null, handler_data );
        ((GlgResourceReference)obj).object = null;
        obj.name = "SelectedTagObjectRef";
        ((GlgContainer)handler_data).Add( obj, 0, 0, null, null );
      }

      /* Initialize the path. Set it to '/' for the resource browser,
         or to empty otherwise. */
      if ( browser_type == 2 )
        SetBrowserPath( vp, "/", vp, true );
      else
        SetBrowserPath( vp, "", vp, true );

      // When no drawing area is set, the first browser initialized becomes it; later browsers
      // leave these globals alone.
      if ( GlgGlobal.main_drawing_area_vp == null )
        GlgGlobal.main_drawing_area_vp = vp;

      if ( GlgGlobal.drawing_area_vp == null )
        GlgGlobal.drawing_area_vp = vp;

      /* Set the initial filter. Use the default '*' filter. */
      SetBrowserFilter( vp, "*", vp );

      /* Initialize the menu. */
      UpdateBrowserMenu( vp, vp );

      // A Motif list reports selections through listeners rather than messages, so the Menu
      // message branch below ignores it.
      if ( ((GlgScreen)((GlgViewport)menu).screen).widget_type == 25 )
      {
        /* Enable the callback handlers for the Motif list widget. */
        list = GlgAWT.GetMotifListWidget( menu );
        GlgAWT.AddListSelectionListener( list, this );
      }

      break; /* case INIT */

    /* Exit (cleanup) callback. */
    case 4:
      ((GlgViewport)vp).hdata = null;
      // With viewport cleared, later event callbacks return early.
      viewport = null;
      break;

    /* Event callback. */
    case 5:

      if ( vp == null )
        return;

      handler_data = (GlgObject)((GlgViewport)vp).hdata;

      if ( handler_data == null )
        return;

      switch ( e.event.getID() )
      {
      // These two event ids only move or drop the Path focus, and abort button processing is
      // skipped for them.
      case 102:
        SetBrowserFocus( handler_data, "Path", true );
        return;
      case 103:
        ResetBrowserFocus( handler_data, "Path" );
        return;
      }

      /* Process the abort button. */
      GlgIHUtil.ProcessAbortButton( e.event, vp, handler_data );

      break;

    /* Message callback. */
    case 6:

      handler_data = (GlgObject)((GlgViewport)vp).hdata;

      if ( handler_data == null )
        return;

      browser_type = GetBrowserType( vp );

      /* Process the received message. Find the action and the origin
         resources of the message and act accordingly. */

      msg = e.message;

      str = (String)GlgResUtil.obGetTypedResourceGen( msg, "Action",
                                         1, true, false, false );

      if ( GlgIHUtil.ProcessStandardActions( str, vp, handler_data ) )
        return;

      String origin = (String)GlgResUtil.obGetTypedResourceGen( msg,
                 "Origin", 1, true, false, false );

      String format = (String)GlgResUtil.obGetTypedResourceGen( msg,
                 "Format", 1, true, false, false );

      /* Process only certain msg actions; pass other messages to the
         parent. */
      if ( origin == null || ( !( "Activate".equals( str ) ) &&
           !( "ValueChanged".equals( str ) ) ) || ( "ValueChanged".equals( str ) ) &&
           ( !"Button".equals( format ) ) )
      {
        // Reached when the origin is missing, the action is neither Activate nor ValueChanged, or
        // a ValueChanged comes from anything but a Button. Every other message is handled below.
        GlgIHUtil.SendParentMessage( vp, msg );
        return;
      }

      /* Name of the menu object that generated a message (called an
         origin), is specified in the message Origin resource. */
      if ( "Menu".equals( origin ) )
      {
        /* Find which item have been activated. MenuBar returns
           the name of the activated item in the message
           SelectedString resource when it sends its user message. */

        menu = GlgResUtil.obGetTypedResource( handler_data, "Menu",
                         13, 0, true, false );

        if ( menu == null )
          return;

        // Selections in a Motif list are handled by BrowserCallback instead.
        if ( ((GlgScreen)((GlgViewport)menu).screen).widget_type == 25 )
        {
          /* Ignore for a Motif list widget. */
          return;
        }

        str = (String)GlgResUtil.obGetTypedResourceGen( msg,
                         "SelectedString", 1, true, false, false );

        if ( str == null || str.length() == 0 )
          return;

        /* Retrieve the current path from the handler data. */
        GlgObject path_value = (GlgObject)GlgResUtil.obGetTypedResourceGen(
           handler_data, "Path", 4, true, false, false );

        String path_str = GlgTextHandler.GetTextString( path_value );

        if ( browser_type == 4 )
        {
          // In the tag browser the selected string is the tag itself and becomes the path
          // unchanged, without a menu rebuild.
          SetBrowserPath( vp, str, vp, true );
        }
        else
        {
          str = BrowserCreateNewPath( browser_type, path_str, str );

          /* Set the current path and the path display to the new value. */
          SetBrowserPath( vp, str, vp, true );

          /* Updates the MenuBar button labels. */
          UpdateBrowserMenu( vp, vp );
        }

        /* Notify the client application. */
        GlgIHUtil.UpdateSendMessage( vp, handler_data, browser_type !=
           2 && browser_type != 4 ?
           "Update" : "Select", null, true );

        return;
      }

      if ( "Path".equals( origin ) )
      {
        String path_typed = (String)GlgResUtil.obGetTypedResourceGen( msg,
                    "TextString", 1, true, false, false );

        if ( browser_type == 4 )
        {
          // The typed name is looked up in TagList, and the result, possibly null, becomes the
          // selected tag.
          SetBrowserTag( vp, handler_data, path_typed );
        }

        if ( browser_type == 4 )
        {
          /* Set the keyboard focus to the Path. */
          SetBrowserFocus( handler_data, "Path", false );

          /* Send an Activate message. */
          GlgIHUtil.UpdateSendMessage( vp, handler_data, "Activate",
                                       null, false );
        }
        else
        {
          /* Set the path display to the new value. */
          SetBrowserPathDisplay( vp, path_typed, vp );

          /* Set the default '*' filter. */
          SetBrowserFilter( vp, "*", vp );

          /* Update the MenuBar button labels. */
          UpdateBrowserMenu( vp, vp );

          /* Send an update message. */
          menu = GlgResUtil.obGetTypedResource( handler_data, "Menu",
                           13, 0, false, false );

          if ( menu != null && ((GlgScreen)((GlgViewport)menu).screen).widget_type == 25 )
          {
            GlgIHUtil.UpdateSendMessage( vp, handler_data, "Select", null, true );
          }
          else
          {
            GlgIHUtil.UpdateSendMessage( vp, handler_data, "Update", null, true );
          }
        }

        return;
      }

      if ( "Filter".equals( origin ) )
      {
        /* User changed the filter expression: update the menu and notify
           the main program. */
        if ( browser_type == 4 )
        {
          /* Since the filter changes, the old path is no longer applicable. */
          SetBrowserPath( vp, "", vp, true );
        }
        else
        {
          /* Copy the path to the path display. */
          GlgObject path_value = (GlgObject)GlgResUtil.obGetTypedResourceGen(
            handler_data, "Path", 4, true, false, false );

          String path_str = GlgTextHandler.GetTextString( path_value );

          SetBrowserPathDisplay( vp, path_str, vp );
        }

        /* Update the menu. */
        UpdateBrowserMenu( vp, vp );

        /* Notify the main program. */
        GlgIHUtil.UpdateSendMessage( vp, handler_data, "Update", null, true );
        return;
      }

      if ( "Reset".equals( origin ) )
      {
        /* User pressed Reset. */

        if ( browser_type == 4 )
          SetBrowserPath( vp, "", vp, true );
        else
          SetBrowserPath( vp, "/", vp, true );

        SetBrowserFilter( vp, "*", vp );
        UpdateBrowserMenu( vp, vp );
        GlgIHUtil.UpdateSendMessage( vp, handler_data, "Update", null, true );

        return;
      }

      if ( browser_type == 4 && ( "Done".equals( origin ) ) )
      {
        /* Remember the path of the currently selected tag. */
        obj = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
                   "Path", 4, true, false, false );

        // Path is copied to PathDisplay and read back, so the tag lookup uses exactly what the
        // display holds. A missing PathDisplay is reported.
        String path_str = GlgTextHandler.GetTextString( obj );

        SetBrowserPathDisplay( vp, path_str, vp );

        str = (String)GlgResUtil.obGetTypedResourceGen( handler_data,
                   "PathDisplay", 1, true, false, false );

        if ( str == null )
        {
          GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", false );
          return;
        }

        SetBrowserTag( vp, handler_data, str );
        GlgIHUtil.UpdateSendMessage( vp, handler_data, "Select", null, true );

        return;
      }

      if ( (( "ListNamed".equals( origin ) )
           || ( "ListDefault".equals( origin ) )
           || ( "ListAliases".equals( origin ) )
           || ( "UniqueTags".equals( origin ) ) ) )
      {
        /* List parameters have changed; update the menu and send
           the update to the main callback. */
        UpdateBrowserMenu( vp, vp );
        GlgIHUtil.UpdateSendMessage( vp, handler_data, "Update", null, true );
        return;
      }

      if ( browser_type == 2
           && GlgGlobal.run_mode == 1
           && ( "Activate".equals( str ) ) && ( "Done".equals( origin ) ) )
      {
        /* For a Motif list: a double click on a navigation entry or on an
           entry with sub-resources steps into the selected entry. */
        String path_value, path_str, current_item;
        boolean dbl_click = false;

        menu = GlgResUtil.obGetTypedResource( vp, "Menu", 13,
                                              0, false, false );

        if ( menu != null && ((GlgScreen)((GlgViewport)menu).screen).widget_type == 25 )
        {
          current_item = GlgAWT.MotifGetListObjCurrString( menu );

          if ( current_item != null )
          {
            // Entries ending in " >>" have sub-resources. The suffix is stripped before the name
            // is joined to the path, so "Point >>" gives "Point". The four navigation entries also
            // step in.
            if ( current_item.endsWith( " >>" ) )
            {
              current_item = current_item.substring( 0, current_item.length()
                                                     - " >>".length() );
              dbl_click = true;
            }
            else if ( ( "..".equals( current_item ) ) || ( "/".equals( current_item ) ) ||
                        ( ".".equals( current_item ) ) || ( "~".equals( current_item ) ) )
            {
              dbl_click = true;
            }

            if ( dbl_click )
            {
              /* Step into the selected entry. */

              path_value = (String)GlgResUtil.obGetTypedResourceGen(
                               handler_data, "PathDisplay", 1,
                               true, false, false );

              if ( path_value == null )
              {
                GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", false );
                return;
              }

              path_str = BrowserCreateNewPath( browser_type, path_value,
                                               current_item );

              SetBrowserPath( vp, path_str, vp, true );
              SetBrowserFilter( vp, "*", vp );
              UpdateBrowserMenu( vp, vp );

              GlgIHUtil.UpdateSendMessage( vp, handler_data, "Update",
                                     "DoubleClick", true );
            }
          }
        }

        // Any other entry, or a menu that is not a Motif list, forwards Activate and passes the
        // origin along.
        if ( !dbl_click )
        {
          /* Send the original callback message. */
          GlgIHUtil.UpdateSendMessage( vp, handler_data, "Activate", origin,
                                       false );
        }

        return;
      }

      /* Messages not processed by the standard origins are sent to the
         parent. */
      if ( !GlgIHUtil.ProcessStandardOrigins( str, origin, vp, handler_data ) )
        GlgIHUtil.SendParentMessage( vp, msg );

      break;
    }
  }

  /**
   * Example: with path "a/b", ".." gives "a", "c" is joined to "a/b" with '/', and "/", "." or "~"
   * replace the path outright.
   */
  static String BrowserCreateNewPath( int browser_type, String path, String current_item )
  {
    if ( "..".equals( current_item ) )
    {
      /* Step back; pop name from the old path. */
      return CreateStepBackName( path, false );
    }
    else if ( ( !"/".equals( current_item ) )
              && ( !".".equals( current_item ) )
              && ( !"~".equals( current_item ) ) )
    {
      /* Concatenate the new item with the path, separating by '/'. */
      return GlgUtil.ConcatSeparatedNames( path, current_item, "/" );
    }
    else
      return current_item;
  }

  /**
   * Shared handler for Swing and Motif list events. It first builds the new path from the current
   * list line, then acts by event kind: a selection sends Select, and a Return or double click
   * sends Update with "DoubleClick".
   */
  void BrowserCallback( EventObject e )
  {
    int browser_type, type;
    GlgObject tag_list;
    GlgObject tag_obj;
    String path_value;
    GlgObject handler_data;

    if ( viewport == null )
      return;

    // In run mode 1, a browser that obIsChildOf reports inside the main drawing area viewport
    // ignores list events.
    if ( GlgGlobal.run_mode == 1 &&
         GlgHUtil.obIsChildOf( viewport, GlgGlobal.main_drawing_area_vp ) )
      return;

    handler_data = (GlgObject)((GlgViewport)viewport).hdata;

    if ( handler_data == null )
      return;

    String str = GlgAWT.MotifGetListCurrString( list );

    if ( str == null || str.length() == 0 )
      return;

    browser_type = GetBrowserType( viewport );
    String path = null; /* New path. */

    if ( browser_type == 4 )
    {
      /* Tag, not path. */
      int index = GlgAWT.MotifGetListCurrIndex( list );

      if ( index == -1 )
        return;

      tag_list = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
         "TagList", 4, false, false, false );

      if ( tag_list == null )
      {
        GlgGlobal.ErrorHandler( "No tag list", true );
      }
      else
      {
        tag_obj = (GlgObject)((GlgContainer)tag_list).FindBy( index, 0, null );

        if ( tag_obj == null )
        {
          GlgGlobal.ErrorHandler( "No tag found", true );
        }
        else if ( tag_obj.type != 2 && tag_obj.type != 3 )
        {
          GlgGlobal.ErrorHandler( "Invalid tag object type.", true );
          // An object of the wrong type is stored as null so that an earlier selection does not
          // survive.
          tag_obj = null;
        }

        GlgResourceReference ref = (GlgResourceReference)GlgResUtil.
           obGetTypedResourceGen( handler_data, "SelectedTagObjectRef",
              4, true, false, false );

        ref.object = tag_obj;
      }

      path = str;
    }
    else /* Not TAG. */
    {
      /* Remove ' >>' postfix from the currently selected line, if any. */
      if ( str.endsWith( " >>" ) )
        str = str.substring( 0, str.length() - " >>".length() );

      /* Get the current path from the handler data. */
      path_value = (String)GlgResUtil.obGetTypedResourceGen( handler_data,
        "PathDisplay", 1, true, false, false );

      if ( path_value == null )
      {
        GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", false );
        return;
      }

      /* Build the new path. */
      path = BrowserCreateNewPath( browser_type, path_value, str );
    }

    /* type is the event type provided by the corresponding
       underlying Java AWT/Swing object. The Motif List widget events
       are converted into known AWT events: Selection = List Selected,
       Double Click = Return. */

    type = 0;

    // Return and double click map to ACTION_PERFORMED, and a Swing list selection maps to 1. Any
    // other id matches no case below and leaves the path unchanged.
    if ( e instanceof ActionEvent || e instanceof ItemEvent )
      type = ((AWTEvent)e).getID();
    else if ( e instanceof MouseEvent )
      type = ActionEvent.ACTION_PERFORMED;
    else if ( e instanceof ListSelectionEvent )
      type = 1;

    switch ( type )
    {
    case 1: /* List Selected. */
      /*
       * Set the Path to the full path of the selected item, and send
       * Select to the client.
       */
      if ( browser_type == 4 )
      {
        /* Set both the path and the path display for the tag browser. */
        SetBrowserPath( viewport, path, viewport, true );
      }
      else
      {
        /* For the resource browser, only change the Path, not the
           PathDisplay. */
        SetBrowserPath( viewport, path, viewport, false );
      }

      GlgIHUtil.UpdateSendMessage( viewport, handler_data, "Select", null, true );

      break;

    case ActionEvent.ACTION_PERFORMED: /* Return or double click. */
      SetBrowserPath( viewport, path, viewport, true );

      if ( browser_type != 4 )
        UpdateBrowserMenu( viewport, viewport );

      GlgIHUtil.UpdateSendMessage( viewport, handler_data, "Update",
                             "DoubleClick", true );
      break;
    }
  }

  /* Update the navigation menu for the Resource Browser or the Tag Browser. */
  static int UpdateBrowserMenu( GlgObject vp, GlgObject menu_vp )
  {
    // Returns the last filter status. It returns 0 when there is no handler data, no resource
    // object or no drawing, or when nothing was filtered.
    GlgObject entries = null, hdata, highlights = null, object, filter_text_obj;
    String path, filter_str = null;
    int browser_type, status = 0;

    hdata = (GlgObject)((GlgViewport)vp).hdata;

    if ( hdata == null )
      return 0;

    browser_type = GetBrowserType( vp );

    if ( browser_type != 4 )
    {
      /* Get the current path. */
      path = (String)GlgResUtil.obGetTypedResourceGen( hdata, "PathDisplay",
            1, true, false, false );

      if ( path == null )
      {
        GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", false );
        return 0;
      }

      // The trailing '/' is dropped so the navigation checks in AddEntries compare the bare path.
      path = GlgUtil.RemoveTrailingSeparator( path, '/' );
    }
    else /* TAG browser. */
    {
      // The tag list does not depend on a path, so a fixed "." is used.
      path = ".";
    }

    filter_text_obj = (GlgObject)GlgResUtil.obGetTypedResourceGen( hdata,
        "Filter", 4, false, false, false );

    if ( filter_text_obj != null )
      filter_str = GlgTextHandler.GetTextString( filter_text_obj );

    /* Create the contents of the drop-down. */

    switch ( browser_type )
    {
    case 1:
      entries = null;
      highlights = null;
      break;

    case 2:

      GlgObjectRef obj_ref;
      String stoken;

      /* Obtain the object by the path. */
      obj_ref = ((GlgDynArray)GlgGlobal.object_ref_array).size == 0 ?
         new GlgObjectRef() : (GlgObjectRef)GlgUtil.GetCacheObjectFast(
         GlgGlobal.object_ref_array );

      object = GlgResUtil.GetResourceObject( path, obj_ref );
      stoken = (String)obj_ref.ptr;

      // A path that no longer resolves falls back to the root. This rewrites both Path and
      // PathDisplay before the lookup is retried.
      if ( object == null )
      {
        path = "/";
        SetBrowserPath( vp, path, vp, true );

        object = GlgResUtil.GetResourceObject( path, obj_ref );
        stoken = (String)obj_ref.ptr;
      }

      // The reference goes back to the shared pool and is cleared before any later return,
      // including the one just below.
      if ( obj_ref != null )
      {
        GlgUtil.FreeCacheObject( GlgGlobal.object_ref_array, obj_ref );
        obj_ref.init();
        obj_ref = null;
      }

      if ( object == null )
        return 0;

      /* Create the flat list of resources. */
      GlgDouble list_named = GlgIHUtil.GetHandlerDValue( vp, "ListNamed/OnState" );
      if ( list_named == null ) list_named = GlgUtil.NewDoubleValue( 1. );

      GlgDouble list_default = GlgIHUtil.GetHandlerDValue( vp, "ListDefault/OnState" );
      if ( list_default == null ) list_default = GlgUtil.NewDoubleValue( 1. );

      GlgDouble list_aliases = GlgIHUtil.GetHandlerDValue( vp, "ListAliases/OnState" );
      if ( list_aliases == null ) list_aliases = GlgUtil.NewDoubleValue( 1. );

      // stoken is the last path token that GetResourceObject left in obj_ref.ptr. When it is set,
      // the list comes from that sub-resource of the object, and entries stays null if there is no
      // such sub-resource.
      if ( stoken == null || stoken.length() == 0 )
      {
        /* If path is empty, create the flat list for the object itself. */
        entries = object.obCreateResourceList( (int)list_named.dvalue != 0,
                                               (int)list_default.dvalue != 0,
                                               (int)list_aliases.dvalue != 0,
                                               true );
      }
      else
      {
        /* If path is not empty, check if there is a subresource specified
           by the last token. */
        GlgObject resource = (GlgObject)GlgResUtil.obGetTypedResourceGen( object,
          stoken, 4, true, false, false );

        if ( resource != null )
        {
          entries = resource.obCreateResourceList( (int)list_named.dvalue != 0,
                                                   (int)list_default.dvalue != 0,
                                                   (int)list_aliases.dvalue != 0,
                                                   true );
        }
      }

      // The three doubles go back to the shared double pool with their values zeroed; they are not
      // read after this.
      if ( list_named != null )
      {
        GlgUtil.FreeCacheObject( GlgGlobal.double_array, list_named );
        list_named.dvalue = 0.;
        list_named = null;
      }

      if ( list_default != null )
      {
        GlgUtil.FreeCacheObject( GlgGlobal.double_array, list_default );
        list_default.dvalue = 0.;
        list_default = null;
      }

      if ( list_aliases != null )
      {
        GlgUtil.FreeCacheObject( GlgGlobal.double_array, list_aliases );
        list_aliases.dvalue = 0.;
        list_aliases = null;
      }

      /* Apply filter if any to the resource array. */
      if ( entries != null )
      {
        ((GlgList)entries).lsFilter( filter_str, 2, false, " >>" );

        /* Do not allow to step into MovePoint and MValue sub-resources. */
        ((GlgList)entries).lsFilter( "$MovePoint", 2, true, " >>" );
        ((GlgList)entries).lsFilter( "$MValue", 2, true, " >>" );

        /* Exclude entries matching the "*&<" and "*&>" patterns. */
        ((GlgList)entries).lsFilter( "*&<", 2, true, " >>" );
        // Only the status of this last filter call is returned to the caller.
        status = ((GlgList)entries).lsFilter( "*&>", 2, true, " >>" );
      }

      /* Add navigation entries to the resource array. */
      entries = AddEntries( entries, path, browser_type );

      // An empty list is passed on as null, so SetBrowserMenu and CreateHighlightArray see no
      // entries.
      if ( entries != null &&
           ( entries.type == 10 ? ((GlgList)entries).size :
          ((GlgDynArray)entries).size ) == 0 )
        entries = null;

      if ( entries != null )
      {
        /* Sort the new reference array. */
        ((GlgList)entries).lsSort( 2, true, null );

        /* Move the important navigation entries to the array beginning. */
        ((GlgList)entries).lsMoveToTop( "..", 2 );
        ((GlgList)entries).lsMoveToTop( ".", 2 );
        ((GlgList)entries).lsMoveToTop( "~", 2 );
        ((GlgList)entries).lsMoveToTop( "/", 2 );
      }

      highlights = CreateHighlightArray( vp, browser_type, path, entries );
      break;

    case 4:

      // Tags come from the selected object, or from the drawing area viewport when nothing is
      // selected. With neither, the menu is left unchanged.
      GlgObject drawing = GlgGlobal.selected_object;
      if ( drawing == null )
        drawing = GlgGlobal.drawing_area_vp;

      if ( drawing == null )
        return 0;

      GlgDouble unique_tags = GlgIHUtil.GetHandlerDValue( vp, "UniqueTags/OnState" );
      if ( unique_tags == null ) unique_tags = GlgUtil.NewDoubleValue( 1. );

      GlgObject tag_array = drawing.obGetTagArray();

      // Whichever list results is stored in the handler data as TagList by SetBrowserMenu,
      // replacing the previous one.
      if ( tag_array != null )
        entries = GlgUtil.cpFlatClone( tag_array, true );
      else /* Create a local array of tag data points. */
        entries = drawing.obCreateTagList( null, (int)unique_tags.dvalue != 0,
                                           false, false );

      /* Apply filter. */
      if ( entries != null )
      {
        status = ((GlgList)entries).lsFilter( filter_str, 6,
                                              false, null );
      }

      if ( entries != null &&
         ( entries.type == 10 ? ((GlgList)entries).size :
           ((GlgDynArray)entries).size ) == 0 )
        entries = null;

      /* Sort the array. */
      if ( entries != null )
      {
        ((GlgList)entries).lsSort( 6, (int)unique_tags.dvalue != 0, null );
      }

      break;

    default:
      GlgGlobal.ErrorHandler( "Invalid default case.", true );
    }

    SetBrowserMenu( vp, browser_type, entries, highlights, menu_vp );

    /* Set the keyboard focus to the Path. */
    SetBrowserFocus( hdata, "Path", false );

    return status;
  }

  /**
   * Collects the entries whose labels use HighlightLabel: navigation entries (except in a Motif
   * list) and, for the resource browser, resources that can be stepped into. Returns null when
   * entries is null or any of Menu, HighlightLabel or RegularLabel is missing, which turns
   * highlighting off.
   */
  static GlgObject CreateHighlightArray( GlgObject vp, int browser_type,
                                         String path, GlgObject entries )
  {
    GlgObject highlight_list, object = null;
    GlgObject menu, highlight_label, regular_label;
    int valid = 0;
    String name = null;

    if ( entries == null )
      return null;

    /* If 2 labels are not provided, we have no highlighting
       capability. */
    menu  = GlgResUtil.obGetTypedResource( vp, "Menu",
                                           13, 0, true, false );

    highlight_label = GlgResUtil.obGetTypedResource( vp, "HighlightLabel",
                                           15, 0, false, false );

    regular_label = GlgResUtil.obGetTypedResource( vp, "RegularLabel",
                                           15, 0, false, false );

    if ( menu == null || highlight_label == null || regular_label == null )
      return null;

    highlight_list = new GlgDynArray( 4, 0, 0 );
    highlight_list.name = "HighlightList";

    // Rewind the cursor. A list restarts from its start; a dynamic array restarts from -1 because
    // the loop preincrements the index.
    if ( entries.type == 10 )
      ((GlgList)entries).current_index = ((GlgList)entries).start;
    else
      ((GlgDynArray)entries).current_index = -1;

    int size = entries.type == 10 ? ((GlgList)entries).size :
           ((GlgDynArray)entries).size;

    for ( int i = 0; i < size; i++ )
    {
      /* Get the next array element. */
      switch ( entries.type == 10 ? ((GlgList)entries).type :
             ((GlgDynArray)entries).type )
      {
      case 1:
        if ( entries.type == 10 )
          object = (GlgObject)( ((GlgList)entries).lsGetElemSetNext() );
        else
          object = (GlgObject) ( ((GlgDynArray)entries).array[
                                ++((GlgDynArray)entries).current_index ] );

        name = object.name;
        break;
      default:
        GlgGlobal.ErrorHandler( "Invalid default case.", true );
      }

      if ( ( "~".equals( name ) ) || ( ".".equals( name ) ) || ( "..".equals( name ) ) ||
           ( "/".equals( name ) ) )
      {
        /* Navigation entries are highlighted unless the menu is a Motif
           list widget. */
        valid = ((GlgScreen)((GlgViewport)menu).screen).widget_type != 25 ? 1 : 0;
      }
      else
      {
        /* Determine if this resource is browsable. */
        switch ( browser_type )
        {
        case 2:

          // A local data point cannot be browsed. Any other data point is judged by the data
          // object it holds.
          if ( object.type == 3 )
          {
            if ( object.is_not_resource ) /* Not browsable. */
            {
              valid = 0;
              break;
            }
            object = ( (GlgDataPoint)object ).data_obj;
          }
          /* Data values are not browsable. */
          valid = object.type == 2 && !object.is_not_resource ? 0 : 1;
          break;

        default:
          GlgGlobal.ErrorHandler( "Invalid default case.", true );
        }
      }

      if ( valid != 0 )
        ((GlgContainer)highlight_list).Add( object, 0, 0, null, null );
    }

    return highlight_list;
  }

  /**
   * Fills the menu. A Motif list gets the entries and highlights directly with the " >>" suffix.
   * Any other menu gets a LabelList stored in its adata. For the tag browser the entries also
   * replace TagList in the handler data, which BrowserCallback and SetBrowserTag later search.
   */
  static void SetBrowserMenu( GlgObject vp, int browser_type, GlgObject entries,
                 GlgObject highlights, GlgObject menu_vp )
  {
    GlgObject object;
    String name = null;

    GlgObject menu = GlgResUtil.obGetTypedResource( vp, "Menu",
                                           13, 0, true, false );

    if ( menu == null )
      return;

    int n = entries != null ? ( entries.type == 10 ? ((GlgList)entries).size :
                        ((GlgDynArray)entries).size ) : 0;

    if ( ((GlgScreen)((GlgViewport)menu).screen).widget_type == 25 )
    {
      GlgAWT.MotifListAddItems( menu, browser_type, entries, null, highlights, " >>" );
    }
    else /* Generic menu. */
    {
      GlgObject labels = new GlgDynArray( 1, n, 0 );
      labels.name = "LabelList";

      if ( entries != null )
      {
        if ( entries.type == 10 )
          ((GlgList)entries).current_index = ((GlgList)entries).start;
        else
          ((GlgDynArray)entries).current_index = -1;

        for ( int i = 0; i < n; i++ )
        {
          /* Get the next array element. */
          Object elem;
          if ( entries.type == 10 )
            elem = ((GlgList)entries).lsGetElemSetNext();
          else
            elem = ((GlgDynArray)entries).array[
                      ++((GlgDynArray)entries).current_index ];

          switch ( entries.type == 10 ? ((GlgList)entries).type :
             ((GlgDynArray)entries).type )
          {
          case 1:
          case 10: // A tag list holds references to the drawing's data.
            object = (GlgObject)elem;

            if ( browser_type == 4 )
            {
              if ( object.type == 3 )
                object = ((GlgDataPoint)object).data_obj;

              // An entry that is not a data value after unwrapping is reported and skipped, so
              // labels can end up shorter than n.
              if ( object.type != 2 )
              {
                GlgGlobal.ErrorHandler( "Invalid object type for a tag list.", true );
                continue;
              }

              name = ((GlgDataValue)object).tag;
            }
            else
            {
              name = object.name;
            }
            break;

          case 2:
            name = (String)elem;
            break;

          default:
            GlgGlobal.ErrorHandler( "Invalid type of the labels array.", true );
          }

          // Each label is a local data point whose value object, named LabelString, holds the
          // text; a null name gives a null label.
          GlgObject data_point = new GlgSDataPoint( 0, null );

          ((GlgDataPoint)data_point).is_not_resource = true;

          GlgObject data_value = ((GlgDataPoint)data_point).data_obj;

          data_value.name = "LabelString";
          ((GlgSDataValue)data_value).value = name;

          ((GlgContainer)labels).Add( data_point, 0, 0, null, null );
        }
      }

      if ( highlights != null )
      {
        GlgObject highlight_label = GlgResUtil.obGetTypedResource( vp,
                            "HighlightLabel", 15, 0, true, false );

        GlgObject regular_label = GlgResUtil.obGetTypedResource( vp,
                            "RegularLabel", 15, 0, true, false );

        GlgObject labels2 = new GlgDynArray( 1, 0, 0 );

        /* The first element of the labels2 array is the array
           of button labels. The second is the array of objects
           that point to highlighted labels. The third is the
           new label for the highlighted objects. The fourth is
           the regular label. */
        ((GlgContainer)labels2).Add( labels, 0, 0, null, null );
        ((GlgContainer)labels2).Add( highlights, 0, 0, null, null );
        ((GlgContainer)labels2).Add( highlight_label, 0, 0, null, null );
        ((GlgContainer)labels2).Add( regular_label, 0, 0, null, null );

        // Whenever highlights exist, adata holds this four-element wrapper instead of the bare
        // label array.
        labels = labels2;
      }

      /* Store the labels in the menu. */
      ((GlgViewport)menu).adata = (GlgDynArray)labels;

      /* Set the MenuBar button labels. */
      GlgMenuHandler.SetMenuLabels( menu, menu_vp );
    }

    /* Attach the new array to the hdata. */
    if ( browser_type == 4 )
    {
      GlgObject handler_data = (GlgObject)((GlgViewport)vp).hdata;

      if ( handler_data != null )
      {
        GlgObject o = (GlgObject)GlgResUtil.obGetTypedResourceGen( handler_data,
           "TagList", 4, false, false, false );

        // The old list is deleted first, so the handler data holds at most one TagList. With no
        // entries, none remains.
        if ( o != null )
          GlgUtil.cpDeleteObject( handler_data, o );

        if ( entries != null )
        {
          entries.name = "TagList";
          ((GlgContainer)handler_data).Add( entries, 0, 0, null, null );
        }
      }
    }
  }

  /**
   * Path is always updated. PathDisplay is updated only when set_path_display is true.
   * UpdateBrowserMenu builds the resource list from PathDisplay, so leaving it alone keeps the
   * listed level.
   */
  static void SetBrowserPath( GlgObject ih_vp, String path,
                              GlgObject browser_vp, boolean set_path_display )
  {
    GlgIHUtil.SetSubTextString( ih_vp, path, "Path", browser_vp, true );

    if ( set_path_display )
      SetBrowserPathDisplay( ih_vp, path, browser_vp );
  }

  static void SetBrowserFilter( GlgObject ih_vp, String filter, GlgObject browser_vp )
  {
    GlgIHUtil.SetSubTextString( ih_vp, filter, "Filter", browser_vp, false );
  }

  /**
   * Works on the handler data, or on the viewport when hdata is not set yet. It does nothing when
   * PathDisplay is absent.
   */
  static void SetBrowserPathDisplay( GlgObject ih_vp, String path, GlgObject browser_vp )
  {
    GlgObject obj, obj2;

    /* Use the handler data, or the viewport itself if it has none. */
    obj = (GlgObject)((GlgViewport)ih_vp).hdata;

    if ( obj == null )
      obj = ih_vp;

    obj2 = GlgResUtil.obGetTypedResource( obj, "PathDisplay",
              2, 1, false, false );

    // Only a changed value is written and pushed to browser_vp. Two nulls, or equal strings, count
    // as unchanged.
    if ( obj2 != null && ( ( ( GlgSDataValue ) obj2 ).value == null ? path
         != null : !( ( GlgSDataValue ) obj2 ).value.equals( path ) ) )
    {
      ((GlgSDataValue)obj2).value = path;
      obj2.obChangeLocalVP( browser_vp );
    }
  }

  static GlgObject AddEntries( GlgObject entries, String path, int browser_type )
  {
    boolean parent_outside, current_outside, root_outside, home_outside;
    int n, i;
    GlgSDataValue data_value;

    switch ( browser_type )
    {
    case 1:
      break;

    /* Add the navigation entries for the resource browser. */
    case 2:

      // ".." is offered only below a top path, "/" unless already at the root, "~" unless already
      // at home, and "." only when an object is selected and the path is not "." itself. Example:
      // path "a/b" with a selected object gives all four, n = 4.
      parent_outside =  !IsTopResource( path );
      current_outside =  GlgGlobal.selected_object != null &&
            ( !".".equals( path ) );
      root_outside =  ( !"/".equals( path ) );
      home_outside =  ( !"~".equals( path ) );

      n = ( parent_outside ? 1 : 0 ) + ( root_outside ? 1 : 0 )
          + ( current_outside ? 1 : 0 ) + ( home_outside ? 1 : 0 );

      if ( n == 0 )
        break;

      /* Create a list. */
      if ( entries == null )
        entries = new GlgList( 6 );

      /* Allocate n new elements of the array. */
      for ( i = 0; i < n; i++ )
      {
        data_value = new GlgSDataValue( ( String )null );
        ( ( GlgContainer ) entries ).Add( data_value, 2,
                                          0, null, null );
      }

      if ( entries.type == 10 )
        ((GlgList)entries).current_index = ((GlgList)entries).start;
      else
        ((GlgDynArray)entries).current_index = -1;

      // Each set flag takes the next element from the cursor reset above, so the names go out in
      // the fixed order "..", "/", ".", "~". The count n must equal the number of flags tested
      // here.
      if ( parent_outside )
        ((GlgObject)(entries.type == 10 ? ((GlgList)entries).lsGetElemSetNext() :
          ((GlgDynArray)entries).array[++((GlgDynArray)entries).current_index])).name =  "..";

      if ( root_outside )
        ((GlgObject)(entries.type == 10 ? ((GlgList)entries).lsGetElemSetNext() :
          ((GlgDynArray)entries).array[++((GlgDynArray)entries).current_index])).name =  "/";

      if ( current_outside )
        ((GlgObject)(entries.type == 10 ? ((GlgList)entries).lsGetElemSetNext() :
          ((GlgDynArray)entries).array[++((GlgDynArray)entries).current_index])).name =  ".";

      if ( home_outside )
        ((GlgObject)(entries.type == 10 ? ((GlgList)entries).lsGetElemSetNext() :
          ((GlgDynArray)entries).array[++((GlgDynArray)entries).current_index])).name =  "~";

      break;
    default:
      GlgGlobal.ErrorHandler( "Invalid default case.", true );
    }

    return entries;
  }

  /* Returns true for an empty path or for the "/", "." and "~" paths. */

  static boolean IsTopResource( String path )
  {
    // path must not be null, since its length is read before any other check.
    if ( path.length() != 0 && ( !"/".equals( path ) )
         && ( !".".equals( path ) ) &&
         ( !"~".equals( path ) ) )
      return false;

    return true;
  }

  static String CreateStepBackName( String path, boolean append_separator )
  {
    String new_path;

    new_path = CreateStepBackNameGen( path );

    if ( append_separator && new_path != null &&  new_path.length() != 0 &&
         new_path.charAt( new_path.length() - 1 ) != '/' )
    {
      /* Append a separator. */
      new_path = new StringBuffer( String.valueOf( new_path ) ).append
         ( "/" ).toString();
    }

    return new_path;
  }

  /**
   * Returns the parent of a '/' separated path. Examples: "a/b/c" gives "a/b", "/a" gives "/",
   * "abc" gives "", an empty path gives "..", "~" gives "~/..", and a path already ending in ".."
   * grows another one, so "x/.." gives "x/../..".
   */
  static String CreateStepBackNameGen( String path )
  {
    int n, i;

    n = path.length();

    if ( n == 0 )
      return "..";

    /* Stepping back from a path ending with ".." appends another "..". */
    if ( n >= 2 && path.charAt( n - 1 ) == '.' && path.charAt( n - 2 ) == '.' )
      return ( path+"/.." );

    for ( i = n - 1; i >= 0; i-- )
    {
      if ( path.charAt( i ) == '/' )
        break;
    }

    // With no '/' found the scan ends at -1. Clamping it to 0 lets the checks below see the first
    // character, which decides between root, home and a bare name.
    if ( i < 0 )
      i = 0;

    if ( i == 0 )
    {
      if ( path.charAt( i ) == '/' ) return "/";
      if ( path.charAt( i ) == '~' ) return ( path+"/.." );
      if ( n != 0 )         return path.substring( 0, i );

      return "..";
    }

    return path.substring( 0, i );
  }

  /**
   * Maps the TypeObject value "Resource" to 2 and "Tag" to 4. Any other value, null included, is
   * reported and treated as the resource browser.
   */
  static int GetBrowserType( GlgObject ih_vp )
  {
    int browser_type;
    GlgObject obj;

    /* The browser type is stored in the TypeObject resource. */
    obj = GlgResUtil.obGetTypedResource( ih_vp, "TypeObject",
                            2, 1, false, true );

    if ( obj == null )
      return 2;

    if ( "Resource".equals( ((GlgSDataValue)obj).value ) )
      browser_type = 2;
    else if ( "Tag".equals( ((GlgSDataValue)obj).value ) )
      browser_type = 4;
    else
    {
      GlgGlobal.ErrorHandler( "Unknown browser type.", false );
      browser_type = 2;
    }

    return browser_type;
  }

  /**
   * Returns false for a null name or a missing TypeObject, and true otherwise even when the value
   * is unchanged. The handler is set up again only on an actual change, and only when the viewport
   * asks for it.
   */
  static boolean SetBrowserType( GlgObject ih_vp, String name )
  {
    GlgObject obj;

    if ( name == null )
      return false;

    obj = GlgResUtil.obGetTypedResource( ih_vp, "TypeObject",
                               2, 1, true, true );

    if ( obj == null )
      return false;

    /* Change only if the value differs. */
    if ( ( ( GlgSDataValue ) obj ).value == null ? name != null :
         !( ( GlgSDataValue ) obj ).value.equals( name ) )
    {
      /* Set the new value. */
      ((GlgSDataValue)obj).value = name;

      /* Re-setup the handler if needed. */
      if ( ih_vp.reSetupOnChange && ((GlgViewport)ih_vp).handler != null )
        GlgHUtil.obReSetup( ((GlgViewport)ih_vp).handler, null, false );
    }

    return true;
  }

  static void SetBrowserFocus( GlgObject hdata, String res_name, boolean consider_visible )
  {
    GlgObject widget_vp = (GlgObject)GlgResUtil.obGetTypedResourceGen( hdata,
         res_name, 4, true, false, false );

    // Only native widgets take the focus. With consider_visible true the visibility check is
    // skipped; with false the widget must be visible.
    if ( widget_vp != null && ((GlgScreen)((GlgViewport)widget_vp).screen).scNativeWidget() &&
         ( consider_visible || ((GlgScreen)((GlgViewport)widget_vp).screen).visible ) )
      GlgTextHandler.SetFocus( widget_vp );
  }

  static void ResetBrowserFocus( GlgObject hdata, String res_name )
  {
    GlgObject widget_obj = (GlgObject)GlgResUtil.obGetTypedResourceGen( hdata,
      res_name, 4, true, false, false );

    // The focus is cleared only when this widget holds it, so focus held elsewhere is kept.
    if ( widget_obj == null || !( (GlgScreen)((GlgViewport)widget_obj).screen ).
         scNativeWidget() || GlgTextHandler.GetFocus() != widget_obj )
      return;

    GlgTextHandler.SetFocus( null );
  }

  /**
   * Looks up tag_name in TagList and stores the match, or null, in SelectedTagObjectRef. A null or
   * empty name clears the selection. A missing list, an unknown tag, or an object that is neither
   * a data value (2) nor a data point (3) also stores null.
   */
  void SetBrowserTag( GlgObject vp, GlgObject hdata, String tag_name )
  {
    GlgObject tag_list, tag_obj;

    /* Find the tag object and store it in SelectedTagObjectRef. */
    if ( tag_name == null || tag_name.length() == 0 )
    {
      tag_obj  = null;
    }
    else
    {
      tag_list = (GlgObject)GlgResUtil.obGetTypedResourceGen( hdata, "TagList",
         4, false, false, false );

      if ( tag_list == null )
      {
        tag_obj  = null;
        GlgGlobal.ErrorHandler( "No tag list", false );
      }
      else
      {
        tag_obj  = (GlgObject)((GlgContainer)tag_list).Find( tag_name, 0, 0, null, 6 );
        if ( tag_obj == null )
        {
          tag_obj  = null;
          GlgGlobal.ErrorHandler( "Tag not found", false );
        }
        else if ( tag_obj.type != 2 &&
                  tag_obj.type != 3 )
        {
          tag_obj = null;
          GlgGlobal.ErrorHandler( "Invalid tag object type", true );
        }
      }
    }

    GlgResourceReference ref  = (GlgResourceReference)GlgResUtil.obGetTypedResourceGen( hdata,
      "SelectedTagObjectRef", 4, true, false, false );

    if ( ref != null )
      ref.object = tag_obj;
  }

  /****** Callback functions specific to the Java version: ****************/

  public void itemStateChanged( ItemEvent e )
  {
    // Only selection, not deselection, reaches BrowserCallback.
    if ( e.getStateChange() == ItemEvent.SELECTED )
      BrowserCallback( e );
  }

  public void actionPerformed( ActionEvent e )
  {
    BrowserCallback( e );
  }

  /* Simulates the list activate event on a double click of the pointer
     button. */
  public void mouseClicked( MouseEvent e )
  {
    // Only double clicks on an actual item count; a click on empty list space gives index -1.
    if ( e.getClickCount() == 2 )
    {
      if ( GlgSwing.LocationToIndex( list, e ) != -1 )
        BrowserCallback( e );
    }
  }

  public void mouseEntered( MouseEvent e ) {}
  public void mouseExited( MouseEvent e ) {}
  public void mousePressed( MouseEvent e ) {}
  public void mouseReleased( MouseEvent e ) {}

  public void valueChanged( ListSelectionEvent e )
  {
    JList list = (JList)e.getSource();

    // Events that leave nothing selected are ignored.
    if ( list.getSelectedIndex() != -1 )
      BrowserCallback( e );
  }
}
