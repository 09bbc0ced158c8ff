/*
 * Runs palette selection for a viewport. For event type 1 it builds a handler-data container and
 * stores it in the viewport's hdata; the container holds PaletteObject, the optional ActiveState
 * and DisableMotion, State, Pick and the selection references. Type 4 clears hdata. Mouse events
 * (type 5) read that container: a left press may grab and then selects, motion or drag selects
 * while State is nonzero, and a release or hide ungrabs. ProcessPaletteSelection picks under the
 * mouse with a growing rectangle and records the hit before sending a message. Type 6 messages go
 * to the standard action and origin handling, or else on to the parent.
 */
package com.syrilor;

import java.awt.event.MouseEvent;

class GlgPaletteHandler implements GlgHandler
{
    /**
     * Returns the same instance rather than a copy, because the handler keeps no fields; all
     * per-viewport state lives in the viewport's hdata.
     */
    public GlgHandler Clone()
    {
        return this;
    }

    /**
     * Dispatches on ce.type: 1 builds handler data, 4 drops it, 5 handles AWT input events and 6
     * handles messages.
     */
    public void EntryPoint( GlgCallEvent ce )
    {
        GlgObject o;
        o = ce.object;
        
        switch ( ce.type )
        {
            case 1:

                // Only object types 13 and 46 are accepted; any other type reports an error and no
                // handler data is built.
                if ( o.type != 13 &&
                     o.type != 46 )
                {
                    GlgGlobal.ErrorHandler("Invalid viewport of the handler.",
                                           false );
                }
                else
                {
                    GlgObject po_obj, active_state, disable_motion;
                    GlgObject state, selected_obj, last_obj, selected;
                    GlgObject pick, h_data;
                    
                    // PaletteObject is required; without it setup stops here and hdata is left
                    // unchanged.
                    po_obj = GlgResUtil.obGetTypedResource( o, "PaletteObject", 0, 0,
                                                            true, true );
                    if ( po_obj == null )
                        break;

                    // ActiveState and DisableMotion are optional; a null result just leaves them
                    // out of the container below.
                    active_state = GlgResUtil.obGetTypedResource( o, "ActiveState",
                                      2, 2,
                                      false, true );               
                    disable_motion = GlgResUtil.obGetTypedResource( o, "DisableMotion",
                                      2, 2,
                                      false, true );
                    
                    // State starts at 0, so motion and drag do not select until State is set to a
                    // nonzero value.
                    state = new GlgDDataValue(0.0);
                    state.name = "State";
                    
                    selected = new GlgSDataValue((String)null);
                    selected.name = "SelectedName";
                    
                    // SelectedObject is a hard link named SelectedRefName, paired with the
                    // SelectedName string; ProcessPaletteSelection finds both links by these ref
                    // names.
                    selected_obj = GlgResourceReference.obCreateHardLink( selected,
                                       "SelectedObject", "SelectedRefName" );
                    
                    // LastSelectedObject starts with no target, so the first motion hit always
                    // counts as a new object.
                    last_obj = GlgResourceReference.obCreateHardLink( null,
                                      "LastSelectedObject", "LastSelectedRefName" );
                   
                    h_data = GlgIHUtil.CreateMessage(o);
                    
                    // Storing the container in hdata is what lets the later event and message
                    // cases find it.
                    if ( o.type == 13 )
                        ((GlgViewport)o).hdata = h_data;
                    else
                        ((GlgViewport)o).hdata = h_data;
                    
                    GlgResUtil.obSetTypedResourceGen( h_data, "Format",
                        1, "Palette", false, false );
     
                    // Origin falls back to an empty string when the viewport has no name.
                    GlgResUtil.obSetTypedResourceGen( h_data, "Origin",
                        1,
                        ( o.name != null ) ? o.name : "", false, false );

                    
                    // Pick receives the mouse position on each selection and is the center of the
                    // pick rectangle.
                    pick = new GlgGDataValue(null);
                    pick.name = "Pick";
                     
                    if ( po_obj != null )
                        ((GlgContainer)h_data).Add( po_obj, 0, 0, null, null );
                    if ( active_state != null )
                        ((GlgContainer)h_data).Add( active_state, 0, 0, null, null );
                    if ( disable_motion != null )
                        ((GlgContainer)h_data).Add( disable_motion, 0, 0, null, null );
                    if ( state != null )
                        ((GlgContainer)h_data).Add( state, 0, 0, null, null );
                    if ( pick != null )
                        ((GlgContainer)h_data).Add( pick, 0, 0, null, null );
                    if ( last_obj != null )
                        ((GlgContainer)h_data).Add( last_obj, 0, 0, null, null );
                    if ( selected != null )
                        ((GlgContainer)h_data).Add( selected, 0, 0, null, null );
                    if ( selected_obj != null )
                        ((GlgContainer)h_data).Add( selected_obj, 0, 0, null, null );
                }
                break;

              case 4:

                // With hdata cleared, later events and messages stop at their h_data null checks.
                if ( o.type == 13 )
                    ((GlgViewport)o).hdata = null;
                else
                    ((GlgViewport)o).hdata = null;

                break;
             
              case 5:
              {
                if ( o == null )
                    break;
                
                // Both branches read hdata through a GlgViewport cast.
                GlgObject h_data = ( o.type == 13 ) ?
                                        (GlgObject) ((GlgViewport)o).hdata :
                                            (GlgObject) ((GlgViewport)o).hdata;
                if ( h_data == null )
                    break;

                switch ( ce.event.getID() )
                {
                  // ID 103 is ComponentEvent.COMPONENT_HIDDEN, so hiding the component releases
                  // any grab.
                  case 103:
                    
                    GlgSliderHandler.SliderUngrab( o, h_data );
                    break;

                  // Mouse press (MouseEvent.MOUSE_PRESSED). A press is ignored while o.enabled is
                  // false or while the handler is disabled.
                  case 501:
                   
                    if ( ! o.enabled )
                        break;

                    if ( GlgIHUtil.IsDisabled( h_data ) )
                        break;

                    // Buttons 2 and 3 abort the interaction; button 1 selects; any other button is
                    // ignored.
                    switch ( GlgXScreen.GetButton( ce.event ) )
                    {
                      case 2:
                      case 3:

                        GlgIHUtil.ProcessAbortButton( ce.event, o, h_data );
                        break;

                      case 1:

                        /* Check for DisableMotion. */
                        GlgObject disable_motion = (GlgObject) GlgResUtil.obGetTypedResourceGen(
                                h_data, "DisableMotion", 4, false, false, false );
                        // A missing or zero DisableMotion grabs, so that later drags keep reaching
                        // this handler. The selection below runs either way.
                        if ( disable_motion == null || ((GlgDDataValue)disable_motion).value == 0. )
                        {
                           GlgSliderHandler.SliderGrab( o, h_data ); 
                        }
                        // interrupt is false, so a press always sends Activate/Click, even when
                        // the same object is picked again.
                        ProcessPaletteSelection( ce, h_data, false );
                        break; 
                    }
                    break;

                  case 502:

                    // Only a button 1 release ungrabs; other releases are ignored.
                    switch ( GlgXScreen.GetButton( ce.event ) )
                    {
                      case 1:

                        GlgSliderHandler.SliderUngrab( o, h_data );
                        break;
                    }
                    break; 

                  // Motion and drag (MOUSE_MOVED, MOUSE_DRAGGED) select only while o.enabled is true,
                  // State is nonzero and the handler is enabled.
                  case 503:
                  case 506:
                  {
                    if ( ! o.enabled )
                        break;
                    // A missing State is treated the same as a zero State.
                    GlgObject state = (GlgObject) GlgResUtil.obGetTypedResourceGen( h_data, "State",
                                              4, true, false, false );
                    if ( state == null ||
                         ( ((GlgDDataValue)state).value == 0. ) )
                        break;
                     
                    if ( GlgIHUtil.IsDisabled( h_data ) )
                        break;

                    // interrupt is true, so motion sends a message only when the picked object
                    // changes.
                    ProcessPaletteSelection( ce, h_data, true );

                    break;
                  }
                }
                break;
              }

            case 6:

                {
                    GlgObject h_data = ( o.type == 13 ) ?
                                            (GlgObject) ((GlgViewport)o).hdata :
                                                (GlgObject) ((GlgViewport)o).hdata;

                    if ( h_data == null )
                        break;
                    
                    GlgObject message = ce.message;
                    String command, value;
                   
                    // Action names the command. Standard actions are handled first. A disabled
                    // handler drops the message after that check.
                    command = (String) GlgResUtil.obGetTypedResourceGen(
                                            message, "Action", 1,
                                            true, false, false );
                    if ( GlgIHUtil.ProcessStandardActions( command, o, h_data ) ||
                         GlgIHUtil.IsDisabled( h_data ) )
                       break;
                   
                    value = (String) GlgResUtil.obGetTypedResourceGen(
                                             message, "Origin", 1,
                                             true, false, false );
                    
                    // Standard origin handling is tried only for a non-empty Origin.
                    if ( value != null && value.length() != 0 &&
                         GlgIHUtil.ProcessStandardOrigins( command, value, o, h_data ) )
                       break;

                    // Anything not handled above is forwarded to the parent.
                    GlgIHUtil.SendParentMessage( o, message );
                }

                break;
        }
    }
   
    /**
     * Picks the topmost palette item at the event position and updates SelectedObject,
     * SelectedName and LastSelectedObject. It then sends a message: Activate/Click on a press, or
     * ValueChanged/Motion when interrupt is true and the item differs from the last one.
     */
    void ProcessPaletteSelection( GlgCallEvent ce, GlgObject h_data,
                                  boolean interrupt )
    {
        GlgObject selected;
        GlgObject po_obj;
        GlgObject pick, selected_obj, last_obj;
        
        selected = null;
        
        po_obj= ( GlgObject)GlgResUtil.obGetTypedResourceGen( h_data,
                     "PaletteObject", 4,
                        true, false, false );
        pick = ( GlgObject) GlgResUtil.obGetTypedResourceGen( h_data,
                    "Pick", 4, true, false, false );
        // These are looked up by name in h_data, so an error here means the container no longer
        // matches the names used at setup.
        if ( po_obj == null ||
             pick == null )
        {
            GlgGlobal.ErrorHandler(
                "Reset the handler before running if resource names changed!",
                 false );
            return;
        }
      
        /* Pick at the event position with a growing pick rectangle. */
        GlgObject o = ce.object;
        
        ((GlgGDataValue)pick).value.x = ((MouseEvent)ce.event).getX();
        ((GlgGDataValue)pick).value.y = ((MouseEvent)ce.event).getY(); 
        ((GlgGDataValue)pick).xf_value.CopyFrom( ((GlgGDataValue)pick).value );
       
        int delta;
        
        // Reuses a cached GlgCube when the cache has one; otherwise it allocates a new one. Either
        // way the cube is handed to FreeCacheObject below.
        GlgCube cube = ((GlgDynArray)GlgGlobal.cube_array).size == 0 ? new GlgCube() :
            (GlgCube)GlgUtil.GetCacheObjectFast( GlgGlobal.cube_array );

        // The half-size grows in steps of 1 + delta/10: 0 through 10, then 12, 14, …, 29, 32, …,
        // 76, 84, 93, then stops at 103. Small targets are tried first, and the loop ends at the
        // first non-null selection.
        for ( delta = 0; delta <= 100; delta += 1 + delta / 10 )
        {          
            /* Specify pick rectangle centered around the event position. */ 
            GlgUtil.GetPickRectangle( pick, cube, delta );
                 
            // A null result means nothing in the palette lies inside this rectangle.
            selected = GlgUtil.obCreateSelection( po_obj, cube, ce.event_viewport );
            if ( selected != null )
                break; 
        }       
      
        /* Return the Cube object to the cache. */
        if ( cube != null )
        {
            // Returning the cube before the early returns below keeps the cache from losing it.
            GlgUtil.FreeCacheObject( GlgGlobal.cube_array, cube );
            cube = null;
        }
        
        if ( selected != null )
        {
            /* Use the first object in the selection list. */
            selected = (GlgObject) ((GlgDynArray)selected).array[0];
                
            // These ref-name lookups reach the hard links created at setup.
            selected_obj = (GlgObject) GlgResUtil.obGetTypedResourceGen(
                                h_data, "SelectedRefName", 4,
                                true, false, false );
            last_obj = (GlgObject) GlgResUtil.obGetTypedResourceGen(
                            h_data, "LastSelectedRefName",
                            4, true, false, false );
            
            if ( selected_obj == null ||
                 last_obj == null )
            {
                GlgGlobal.ErrorHandler(
                    "Reset the handler before running if resource names changed!",
                     false );
                return;
            }
      
            ((GlgResourceReference)selected_obj).object = selected;
            
            // SelectedName is updated before the interrupt test, so repeated motion over the same
            // item still refreshes it.
            GlgResUtil.obSetTypedResourceGen( h_data, "SelectedName",
                            1, selected.name, false, false );
              
            // On motion over the same item it returns early: no message is sent and
            // LastSelectedObject stays as it was.
            if ( interrupt )
            {
                /* Check if a new object was selected. */
                if ( ((GlgResourceReference)selected_obj).object != ((GlgResourceReference)last_obj).object )
                    GlgIHUtil.UpdateSendMessage( o, h_data, "ValueChanged", "Motion",
                                                false );
                else
                    return;
            }
            else
                GlgIHUtil.UpdateSendMessage( o, h_data, "Activate", "Click",
                                            false );
            
            ((GlgResourceReference)last_obj).object = selected;
        }
    }
}
