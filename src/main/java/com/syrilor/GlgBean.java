/*
 * Gives hosts an applet whose only own field is glg_comp. Apart from the size hints and the empty
 * callbacks, each method hands its arguments to that component and returns its result unchanged,
 * so any state these calls keep lives in the component. The constructor and readObject create or
 * restore the two-way link and install the component as the stub. The layout and bounds overrides
 * turn each size change into a viewport resize. The HResource and VResource setters record a name
 * on the component before applying it.
 */
package com.syrilor;

import java.applet.Applet;
import java.awt.Container;

   /**
    * This is an applet wrapper whose state and behaviour live in glg_comp, and each method
    * forwards to it. The listener interfaces are implemented with empty bodies, so this class acts
    * on none of those callbacks itself. A subclass can override them to handle events.
    */
   public class GlgBean extends Applet implements
          GlgInputListener,
          GlgSelectListener,
          GlgTraceListener,
          GlgReadyListener,
          GlgHListener,
          GlgVListener,
          GlgBeanInterface
{
   /**
    * Every call on this bean is forwarded to this component, which also acts as the applet stub.
    * Serialization writes the component's settings with the bean, such as the HResource,
    * VResource and log settings kept on it.
    */
   public GlgBeanComponent glg_comp;
   /**
    * The component and the applet are linked both ways, and the component is made the stub, before
    * the component's listeners are initialized.
    */
   public GlgBean()
   {
      // The component must exist before setStub, InitListeners and setSize run, because setSize
      // goes through Component.resize to the overridden setBounds, which calls resize_viewport on
      // glg_comp.
      glg_comp = new GlgBeanComponent();
      // readObject sets this back link again after deserialization.
      glg_comp.bean = this;
      // From here on, applet calls such as getParameter, getCodeBase and getDocumentBase are
      // answered by the component acting as the AppletStub.
      setStub( glg_comp );
      // Runs only here; readObject does not call it again for a deserialized bean.
      glg_comp.InitListeners();

      // The bean starts at 10 by 10. Because getPreferredSize reports the current size, this is
      // also the preferred size until something resizes the bean.
      setSize( 10, 10 );
   }

   /**
    * cont is ignored: the resize applies to this bean's viewport whichever container is passed,
    * and no child component is positioned here.
    */
   public void layoutContainer( Container cont )
   {
   // When the container lays out its subcomponents, resize the viewport.
      resize_viewport( true );
   }

   /**
    * doLayout, validate, setBounds and layoutContainer all end in the same viewport resize. Layout
    * passes and direct bounds changes therefore both reach the component.
    */
   public void doLayout()
   {
      // super.doLayout is not called, so the applet's layout manager does not place any children;
      // only the viewport is resized.
      resize_viewport( true );
   }

   public void validate()
   {
      // super.validate is not called, so AWT's usual validation of this container and its children
      // does not happen through this method; each call resizes the viewport instead.
      resize_viewport( true );
   }

   public void setBounds( int x, int y, int width, int height )
   {
      // The new bounds are applied first, so the resize runs after the applet reports its new
      // size.
      super.setBounds( x, y, width, height );
      // Component.setLocation and setSize also end up here, so even a pure move resizes the
      // viewport, and the constructor's 10 by 10 size already reaches the component.
      resize_viewport( true );
   }

   /**
    * This runs on deserialization. It removes child components restored with the applet, then
    * links the component back to this instance and makes it the stub again, as the constructor
    * does.
    */
   private void readObject(java.io.ObjectInputStream in)
         throws ClassNotFoundException, java.io.IOException
   {
      // Restores glg_comp along with the other serializable fields; the lines after it assume
      // glg_comp came back non-null.
      in.defaultReadObject();

      removeAll();
      glg_comp.bean = this;
      // The applet's stub is not part of its serialized state, so without this line getParameter
      // and the base URLs would have no stub to answer them.
      setStub( glg_comp );      
   }


   public void addNotify()
   {
      // The applet's peer is created before the component is notified.
      super.addNotify();
      glg_comp.addNotify();
   }

   public void removeNotify()
   {
      // The applet's peer is released before the component is notified.
      super.removeNotify();
      glg_comp.removeNotify();
   }

   public java.awt.Dimension getMinimumSize()
   {
      // The minimum size is a fixed 5 by 5, independent of any loaded drawing.
      return new java.awt.Dimension( 5, 5 );
   }

   public java.awt.Dimension getPreferredSize()
   {
      // This returns whatever size the bean already has. A layout manager that honours preferred
      // sizes therefore leaves the bean at its current size.
      return getSize();
   }

   public String getAppletInfo()
   {
      // Applet's own defaults are not used; the component's strings are returned as they are.
      return glg_comp.getAppletInfo();
   }

   public String[][] getParameterInfo()
   {
      return glg_comp.getParameterInfo();
   }

   public void start()
   {
      // init is not overridden in this class, so a host's init call runs Applet's empty init, and
      // start is the first lifecycle call that reaches the component.
      glg_comp.start();
   }

   public void stop()
   {
      // The bean does no stopping of its own; it only relays the call.
      glg_comp.stop();
   }

   public void destroy()
   {
      // Nothing here clears glg_comp or the back link, so the bean still forwards calls after
      // destroy returns.
      glg_comp.destroy();
   }

   public void resize_viewport( boolean resize )
   {
      // Public, so a caller can force the same resize that layout triggers; the four layout and
      // bounds paths in this class all pass true.
      glg_comp.resize_viewport( resize );
   }
   
   public Applet SetParentApplet( Applet applet )
   {
      // The bean keeps no reference to applet; the returned applet is the component's result.
      return glg_comp.SetParentApplet( applet );
   }
   
   public String GetFullPath( String file )
   {
      // file is passed unchanged; building the full path is left to the component.
      return glg_comp.GetFullPath( file );
   }

   public void PrintToJavaConsole( String text )
   {
      glg_comp.PrintToJavaConsole( text );
   }
   
   public void EvalJavaExpression( String exp )
   {
      // The expression string is passed unchanged; any evaluation happens in the component.
      glg_comp.EvalJavaExpression( exp );
   }

   public boolean SetSyncLoading(
      boolean sync )
   {
      // Returns the component's result for the new setting.
      return glg_comp.SetSyncLoading( sync );
   }

   public void SetDrawingURL(
      String drawing_file )
   {
      // The three string setters share one parameter name but reach three separate component
      // methods: SetDrawingURL, SetDrawingFile and SetDrawingName.
      glg_comp.SetDrawingURL( drawing_file );
   }

   public void SetDrawingFile(
      String drawing_file )
   {
      glg_comp.SetDrawingFile( drawing_file );
   }

   public void SetDrawingName(
      String drawing_file )
   {
      glg_comp.SetDrawingName( drawing_file );
   }

   public void SetDrawingResource(
      Object drawing_resource )
   {
      // Takes an Object rather than a string; the bean does not check its type.
      glg_comp.SetDrawingResource( drawing_resource );
   }

   public void SetSetupDataURL(
      String setup_data_file )
   {
      glg_comp.SetSetupDataURL( setup_data_file );
   }

   public void SetDataURL(
      String setup_data_file )
   {
      // SetSetupDataURL and SetDataURL both name their value setup_data_file, yet they reach
      // different component methods.
      glg_comp.SetDataURL( setup_data_file );
   }

   public void SetUpdatePeriod(
      double update_period )
   {
      // No range check is made here; a zero or negative period reaches the component as given.
      glg_comp.SetUpdatePeriod( update_period );
   }

   public void SetTraceHRef(
      boolean yesno )
   {
      glg_comp.SetTraceHRef( yesno );
   }

   public void SetHRefTarget(
      String target )
   {
      glg_comp.SetHRefTarget( target );
   }

   public void SetIgnoreErrors(
      boolean yesno )
   {
      glg_comp.SetIgnoreErrors( yesno );
   }

   public String GetDrawingURL()
   {
      // Each getter returns the component's current value directly and the bean caches none of
      // them, so a value changed on the component elsewhere shows up here too.
      return glg_comp.GetDrawingURL();
   }

   public String GetDrawingFile()
   {
      return glg_comp.GetDrawingFile();
   }

   public String GetDrawingName()
   {
      return glg_comp.GetDrawingName();
   }

   public Object GetDrawingResource()
   {
      return glg_comp.GetDrawingResource();
   }

   public String GetSetupDataURL()
   {
      return glg_comp.GetSetupDataURL();
   }

   public String GetDataURL()
   {
      return glg_comp.GetDataURL();
   }

   public double GetUpdatePeriod()
   {
      return glg_comp.GetUpdatePeriod();
   }

   public boolean GetTraceHRef()
   {
      return glg_comp.GetTraceHRef();
   }

   public String GetHRefTarget()
   {
      return glg_comp.GetHRefTarget();
   }

   public boolean GetIgnoreErrors()
   {
      return glg_comp.GetIgnoreErrors();
   }

   public void SetCustomProperties(
      Object obj )
   {
      glg_comp.SetCustomProperties( obj );
   }

   public Object GetCustomProperties()
   {
      return glg_comp.GetCustomProperties();
   }

   /**
    * The log flags are plain fields on the component. Reading or setting one calls nothing else.
    */
   public boolean GetJavaLog()
   {
      return glg_comp.JavaLog;
   }

   public void SetJavaLog(
      boolean value )
   {
      glg_comp.JavaLog = value;
   }

   public boolean GetResourceLog()
   {
      return glg_comp.ResourceLog;
   }

   public void SetResourceLog(
      boolean value )
   {
      glg_comp.ResourceLog = value;
   }

   public boolean GetAPILog()
   {
      return glg_comp.APILog;
   }

   public void SetAPILog(
      boolean value )
   {
      glg_comp.APILog = value;
   }

   public String GetHResource0()
   {
      return glg_comp.HResource0;
   }

   public void SetHResource0(
      String name )
   {
      // The name is stored before SetResource is called and is kept whatever that call returns.
      // GetHResource0 returns this stored name, not a resource value. The other HResource and
      // VResource setters follow the same pattern.
      glg_comp.HResource0 = name;
      // SetResource's result is discarded, so the caller cannot tell whether name was applied; a
      // later GetHResource0 returns name either way.
      glg_comp.SetResource( name, true );
   }

   public String GetHResource1()
   {
      return glg_comp.HResource1;
   }

   public void SetHResource1(
      String name )
   {
      glg_comp.HResource1 = name;
      glg_comp.SetResource( name, true );
   }

   public String GetHResource2()
   {
      return glg_comp.HResource2;
   }

   public void SetHResource2(
      String name )
   {
      glg_comp.HResource2 = name;
      glg_comp.SetResource( name, true );
   }

   public String GetHResource3()
   {
      return glg_comp.HResource3;
   }

   public void SetHResource3(
      String name )
   {
      glg_comp.HResource3 = name;
      glg_comp.SetResource( name, true );
   }

   public String GetHResource4()
   {
      return glg_comp.HResource4;
   }

   public void SetHResource4(
      String name )
   {
      glg_comp.HResource4 = name;
      glg_comp.SetResource( name, true );
   }

   public String GetVResource0()
   {
      return glg_comp.VResource0;
   }

   public void SetVResource0(
      String name )
   {
      // The V setters pass the same arguments to SetResource as the H setters, so the ten slots
      // differ only in which component field keeps the name.
      glg_comp.VResource0 = name;
      glg_comp.SetResource( name, true );
   }

   public String GetVResource1()
   {
      return glg_comp.VResource1;
   }

   public void SetVResource1(
      String name )
   {
      glg_comp.VResource1 = name;
      glg_comp.SetResource( name, true );
   }

   public String GetVResource2()
   {
      return glg_comp.VResource2;
   }

   public void SetVResource2(
      String name )
   {
      glg_comp.VResource2 = name;
      glg_comp.SetResource( name, true );
   }

   public String GetVResource3()
   {
      return glg_comp.VResource3;
   }

   public void SetVResource3(
      String name )
   {
      glg_comp.VResource3 = name;
      glg_comp.SetResource( name, true );
   }

   public String GetVResource4()
   {
      return glg_comp.VResource4;
   }

   public void SetVResource4(
      String name )
   {
      glg_comp.VResource4 = name;
      glg_comp.SetResource( name, true );
   }

   public boolean IsReady()
   {
      // Readiness is decided entirely by the component.
      return glg_comp.IsReady();
   }

   public int GetPaintCount()
   {
      return glg_comp.GetPaintCount();
   }

   public double GetDResource(
      String name )
   {
      // This name-only form carries no reference object; the overloads further down take
      // reference_object explicitly.
      return glg_comp.GetDResource( name );
   }

   public String GetSResource(
      String name )
   {
      return glg_comp.GetSResource( name );
   }

   public GlgPoint GetGResource(
      String name )
   {
      return glg_comp.GetGResource( name );
   }

   public double GetXResource(
      String name )
   {
      return glg_comp.GetXResource( name );
   }

   public double GetYResource(
      String name )
   {
      return glg_comp.GetYResource( name );
   }

   public double GetZResource(
      String name )
   {
      return glg_comp.GetZResource( name );
   }

   public boolean SetDResource(
      String name,
      double value )
   {
      // Calls the component's own two-argument overload, not the three-argument one with a chosen
      // update flag.
      return glg_comp.SetDResource( name, value );
   }

   /**
    * The update flag is passed through as given. The two-argument form leaves that choice to the
    * component.
    */
   public boolean SetDResource(
      String name,
      double value,
      boolean update )
   {
      return glg_comp.SetDResource( name, value, update );
   }

   public boolean SetSResource(
      String name,
      String value )
   {
      return glg_comp.SetSResource( name, value );
   }

   public boolean SetSResource(
      String name,
      String value,
      boolean update )
   {
      return glg_comp.SetSResource( name, value, update );
   }

   public boolean SetGResource(
      String name,
      double x,
      double y,
      double z )
   {
      // x, y and z go to the component in that order, with no update argument.
      return glg_comp.SetGResource( name, x, y, z );
   }

   public boolean SetGResource(
      String name,
      double x,
      double y,
      double z,
      boolean update )
   {
      return glg_comp.SetGResource( name, x, y, z, update );
   }

   public boolean HasResourceObject(
      String name )
   {
      return glg_comp.HasResourceObject( name );
   }

   public double GetDTag(
      String tag )
   {
      // Tag lookups take a tag string where the resource calls take a resource name; both reach
      // the component unchanged.
      return glg_comp.GetDTag( tag );
   }

   public String GetSTag(
      String tag )
   {
      return glg_comp.GetSTag( tag );
   }

   public boolean SetDTag(
      String tag,
      double value,
      boolean update )
   {
      // The tag setters have no overload without update, so callers choose the flag on every call.
      return glg_comp.SetDTag( tag, value, update );
   }

   public boolean SetSTag(
      String tag,
      String value,
      boolean update )
   {
      return glg_comp.SetSTag( tag, value, update );
   }

   public boolean SetGTag(
      String tag,
      GlgPoint value,
      boolean update )
   {
      // SetGTag takes a GlgPoint where SetGResource takes three doubles.
      return glg_comp.SetGTag( tag, value, update );
   }

   public boolean HasTagObject(
      String tag )
   {
      return glg_comp.HasTagObject( tag );
   }

   public void Update()
   {
      // This no-argument Update names no object; Update(obj) further down does.
      glg_comp.Update();
   }

   public void Reset()
   {
      glg_comp.Reset();
   }

   public void Bell()
   {
      glg_comp.Bell();
   }

   public boolean Print(
      String output_file,
      double top_margin_cm,
      double bottom_margin_cm,
      double left_margin_cm,
      double right_margin_cm,
      boolean landscape,
      boolean to_printer )
   {
      // The seven arguments are forwarded in the order given; the eight-argument Print below adds
      // viewport_ext in front of them.
      return glg_comp.Print( output_file, top_margin_cm, bottom_margin_cm,
                             left_margin_cm, right_margin_cm, landscape,
                             to_printer );
   }

   public String CreateIndexedName(
      String name,
      int index )
   {
      // The bean adds no formatting of its own to name or index.
      return glg_comp.CreateIndexedName( name, index );
   }

   public boolean IsDemo()
   {
      return glg_comp.IsDemo();
   }

   public GlgObject GetDrawingObject()
   {
      // The drawing object and the viewport have separate getters here, with matching setters
      // below.
      return glg_comp.GetDrawingObject();
   }

   public GlgObject GetViewport()
   {
      return glg_comp.GetViewport();
   }

   /**
    * Each Ext method forwards to the same component method as its plain counterpart, so both names
    * give identical results. IsDemoExt is the exception.
    */
   public GlgObject GetViewportExt()
   {
      return glg_comp.GetViewport();
   }

   public boolean SetDrawingObject( GlgObject obj )
   {
      // Returns the component's success flag; the bean keeps no copy of obj.
      return glg_comp.SetDrawingObject( obj );
   }

   public boolean SetViewport( GlgObject obj )
   {
      return glg_comp.SetViewport( obj );
   }

   public boolean SetViewportExt( GlgObject obj )
   {
      return glg_comp.SetViewport( obj );
   }

   public GlgObject LoadWidget(
      String widget_name,
      int load_flags )
   {
      // load_flags is passed as is; instead of a name and flags, the overload below takes a single
      // params_obj.
      return glg_comp.LoadWidget( widget_name, load_flags );
   }

   public GlgObject LoadWidgetExt(
      String widget_name,
      int load_flags )
   {
      return glg_comp.LoadWidget( widget_name, load_flags );
   }

   public GlgObject LoadWidget(
      GlgObject params_obj )
   {
      return glg_comp.LoadWidget( params_obj );

   }

   public GlgObject LoadWidgetExt(
      GlgObject params_obj )
   {
      return glg_comp.LoadWidget( params_obj );

   }

   public void InitialDraw( GlgObject obj )
   {
      // InitialDraw, SetupHierarchy and ResetHierarchy return nothing, so no failure is reported
      // back through the bean.
      glg_comp.InitialDraw( obj );
   }

   public void InitialDrawExt( GlgObject obj )
   {
      glg_comp.InitialDraw( obj );
   }

   public void SetupHierarchy( GlgObject obj )
   {
      glg_comp.SetupHierarchy( obj );
   }

   public void SetupHierarchyExt( GlgObject obj )
   {
      glg_comp.SetupHierarchy( obj );
   }

   public void ResetHierarchy( GlgObject obj )
   {
      glg_comp.ResetHierarchy( obj );
   }

   public void ResetHierarchyExt( GlgObject obj )
   {
      glg_comp.ResetHierarchy( obj );
   }

   public GlgObject CopyObject( GlgObject obj )
   {
      return glg_comp.CopyObject( obj );
   }

   public GlgObject CopyObjectExt( GlgObject obj )
   {
      return glg_comp.CopyObject( obj );
   }

   public GlgObject CloneObject( GlgObject obj, int num_clones )
   {
      // num_clones is not checked here; a zero or negative count reaches the component as given.
      return glg_comp.CloneObject( obj, num_clones );
   }

   public GlgObject CloneObjectExt( GlgObject obj, int num_clones )
   {
      return glg_comp.CloneObject( obj, num_clones );
   }

   public GlgObject LoadObject( String filename, int flags )
   {
      // LoadObject returns a GlgObject, while SaveObject below reports only a boolean.
      return glg_comp.LoadObject( filename, flags );
   }

   public GlgObject LoadObjectExt( String filename, int flags )
   {
      return glg_comp.LoadObject( filename, flags );
   }

   public boolean SaveObject( GlgObject obj, String filename )
   {
      return glg_comp.SaveObject( obj, filename );
   }

   public boolean SaveObjectExt( GlgObject obj, String filename )
   {
      return glg_comp.SaveObject( obj, filename );
   }

   public boolean AddObjectToTop(
      GlgObject obj,
      Object element_to_add )
   {
      // element_to_add is typed Object, so the bean puts no limit on what is added; the component
      // decides what it accepts.
      return glg_comp.AddObjectToTop( obj, element_to_add );
   }

   public boolean AddObjectToTopExt(
      GlgObject obj,
      Object element_to_add )
   {
      return glg_comp.AddObjectToTop( obj, element_to_add );
   }

   public boolean AddObjectToBottom(
      GlgObject obj,
      Object element_to_add )
   {
      return glg_comp.AddObjectToBottom( obj, element_to_add );
   }

   public boolean AddObjectToBottomExt(
      GlgObject obj,
      Object element_to_add )
   {
      return glg_comp.AddObjectToBottom( obj, element_to_add );
   }

   public boolean AddObjectAt(
      GlgObject obj,
      Object element_to_add,
      int index )
   {
      // index is not range-checked here.
      return glg_comp.AddObjectAt( obj, element_to_add, index );
   }

   public boolean AddObjectAtExt(
      GlgObject obj,
      Object element_to_add,
      int index )
   {
      return glg_comp.AddObjectAt( obj, element_to_add, index );
   }

   public boolean AddObject(
      GlgObject obj,
      Object element_to_add,
      int index,
      int relative_pos )
   {
      // This general form takes both index and relative_pos; the Top, Bottom and At forms take
      // fewer arguments.
      return glg_comp.AddObject( obj, element_to_add, index, relative_pos );
   }

   public boolean AddObjectExt(
      GlgObject obj,
      Object element_to_add,
      int index,
      int relative_pos )
   {
      return glg_comp.AddObject( obj, element_to_add, index, relative_pos );
   }

   public boolean DeleteTopObject( GlgObject obj )
   {
      return glg_comp.DeleteTopObject( obj );
   }

   public boolean DeleteTopObjectExt( GlgObject obj )
   {
      return glg_comp.DeleteTopObject( obj );
   }

   public boolean DeleteBottomObject( GlgObject obj )
   {
      return glg_comp.DeleteBottomObject( obj );
   }

   public boolean DeleteBottomObjectExt( GlgObject obj )
   {
      return glg_comp.DeleteBottomObject( obj );
   }

   public boolean DeleteObjectAt( GlgObject obj, int index )
   {
      // As with AddObjectAt, index is not range-checked here.
      return glg_comp.DeleteObjectAt( obj, index );
   }

   public boolean DeleteObjectAtExt( GlgObject obj, int index )
   {
      return glg_comp.DeleteObjectAt( obj, index );
   }

   public boolean DeleteObject( GlgObject obj, Object element_to_delete )
   {
      // element_to_delete is matched by the component, not by this bean.
      return glg_comp.DeleteObject( obj, element_to_delete );
   }

   public boolean DeleteObjectExt( GlgObject obj, Object element_to_delete )
   {
      return glg_comp.DeleteObject( obj, element_to_delete );
   }

   public boolean DeleteObject(
      GlgObject reference_object,
      Object object_to_delete,
      int index,
      int relative_pos )
   {
      // This four-argument delete has the same argument shape as the four-argument AddObject.
      return glg_comp.DeleteObject( reference_object, object_to_delete,
                                  index, relative_pos );
   }

   public boolean DeleteObjectExt(
      GlgObject reference_object,
      Object object_to_delete,
      int index,
      int relative_pos )
   {
      return glg_comp.DeleteObject( reference_object, object_to_delete,
                                  index, relative_pos );
   }

   public Object FindObject(
      GlgObject obj,
      Object element_to_find,
      int options,
      Object start_iter )
   {
      // options and start_iter pass through unchanged, and the result is typed Object, not
      // GlgObject.
      return glg_comp.FindObject( obj, element_to_find, options, start_iter );
   }

   public Object FindObjectExt(
      GlgObject obj,
      Object element_to_find,
      int options,
      Object start_iter )
   {
      return glg_comp.FindObject( obj, element_to_find, options, start_iter );
   }

   public Object FindNamedObject(
      GlgObject obj,
      String name )
   {
      // Returns Object, unlike GetNamedObject below, which returns GlgObject.
      return glg_comp.FindNamedObject( obj, name );
   }

   public Object FindNamedObjectExt(
      GlgObject obj,
      String name )
   {
      return glg_comp.FindNamedObject( obj, name );
   }

   public boolean ContainsObject(
      GlgObject obj, Object element_to_find )
   {
      return glg_comp.ContainsObject( obj, element_to_find );
   }

   public boolean ContainsObjectExt(
      GlgObject obj, Object element_to_find )
   {
      return glg_comp.ContainsObject( obj, element_to_find );
   }

   public Object GetElement( GlgObject obj, int index )
   {
      // index is not range-checked here; GetIndex below returns the component's int result for an
      // element.
      return glg_comp.GetElement( obj, index );
   }

   public Object GetElementExt( GlgObject obj, int index )
   {
      return glg_comp.GetElement( obj, index );
   }

   public int GetIndex( GlgObject obj, Object element_to_find )
   {
      return glg_comp.GetIndex( obj, element_to_find );
   }

   public int GetIndexExt( GlgObject obj, Object element_to_find )
   {
      return glg_comp.GetIndex( obj, element_to_find );
   }

   public GlgObject GetNamedObject( GlgObject obj, String name )
   {
      return glg_comp.GetNamedObject( obj, name );
   }

   public GlgObject GetNamedObjectExt( GlgObject obj, String name )
   {
      return glg_comp.GetNamedObject( obj, name );
   }

   public boolean ReorderElement( GlgObject obj, int from_pos, int to_pos )
   {
      // from_pos and to_pos are forwarded in that order without checks.
      return glg_comp.ReorderElement( obj, from_pos, to_pos );
   }

   public boolean ReorderElementExt( GlgObject obj, int from_pos, int to_pos )
   {
      return glg_comp.ReorderElement( obj, from_pos, to_pos );
   }

   public void SetStart( GlgObject obj )
   {
      // Whatever SetStart records stays in the component, since the bean has no field of its own
      // besides glg_comp.
      glg_comp.SetStart( obj );
   }

   public void SetStartExt( GlgObject obj )
   {
      glg_comp.SetStart( obj );
   }

   public Object Iterate( GlgObject obj )
   {
      return glg_comp.Iterate( obj );
   }

   public Object IterateExt( GlgObject obj )
   {
      return glg_comp.Iterate( obj );
   }

   public int GetSize( GlgObject obj )
   {
      return glg_comp.GetSize( obj );
   }

   public int GetSizeExt( GlgObject obj )
   {
      return glg_comp.GetSize( obj );
   }

   public boolean SetXform(
      GlgObject viewport,
      GlgObject rectangle )
   {
      // viewport and rectangle go to the component in that order.
      return glg_comp.SetXform( viewport, rectangle );
   }

   public boolean SetXformExt(
      GlgObject viewport,
      GlgObject rectangle )
   {
      return glg_comp.SetXform( viewport, rectangle );
   }

   public GlgObject GetResourceObject(
      GlgObject reference_object,
      String resource_name )
   {
      // Returns a GlgObject, while GetResource below returns a plain Object.
      return glg_comp.GetResourceObject( reference_object, resource_name );
   }

   public GlgObject GetResourceObjectExt(
      GlgObject reference_object,
      String resource_name )
   {
      return glg_comp.GetResourceObject( reference_object, resource_name );
   }

   public Object GetResource(
      GlgObject reference_object,
      String resource_name )
   {
      return glg_comp.GetResource( reference_object, resource_name );
   }

   public Object GetResourceExt(
      GlgObject reference_object,
      String resource_name )
   {
      return glg_comp.GetResource( reference_object, resource_name );
   }

   public boolean SetResourceObject(
      GlgObject reference_object,
      String resource_name,
      GlgObject res_obj )
   {
      return glg_comp.SetResourceObject( reference_object, resource_name,
                                         res_obj );
   }

   public boolean SetResourceObjectExt(
      GlgObject reference_object,
      String resource_name,
      GlgObject res_obj )
   {
      return glg_comp.SetResourceObject( reference_object, resource_name,
                                         res_obj );
   }

   public boolean ConstrainObject(
      GlgObject obj,
      GlgObject cobj )
   {
      return glg_comp.ConstrainObject( obj, cobj );
   }

   public boolean ConstrainObjectExt(
      GlgObject obj,
      GlgObject cobj )
   {
      return glg_comp.ConstrainObject( obj, cobj );
   }

   public boolean UnconstrainObject( GlgObject obj )
   {
      return glg_comp.UnconstrainObject( obj );
   }

   public boolean UnconstrainObjectExt( GlgObject obj )
   {
      return glg_comp.UnconstrainObject( obj );
   }

   public GlgObject SuspendObject( GlgObject obj )
   {
      // Returns the component's GlgObject result; ReleaseObject below also takes a target and
      // returns nothing.
      return glg_comp.SuspendObject( obj );
   }

   public GlgObject SuspendObjectExt( GlgObject obj )
   {
      return glg_comp.SuspendObject( obj );
   }
   
   public void ReleaseObject( GlgObject obj, GlgObject target )
   {
      glg_comp.ReleaseObject( obj, target );
   }

   public void ReleaseObjectExt( GlgObject obj, GlgObject target )
   {
      glg_comp.ReleaseObject( obj, target );
   }

   public GlgObject GetParent( GlgObject obj )
   {
      return glg_comp.GetParent( obj );
   }

   public GlgObject GetParentExt( GlgObject obj )
   {
      return glg_comp.GetParent( obj );
   }

   public void Inverse( GlgObject obj )
   {
      glg_comp.Inverse( obj );
   }

   public void InverseExt( GlgObject obj )
   {
      glg_comp.Inverse( obj );
   }

   public double GetDResource(
      GlgObject reference_object,
      String resource_name )
   {
      // Same component method name as the one-argument GetDResource above, but this overload also
      // passes reference_object.
      return glg_comp.GetDResource( reference_object, resource_name );
   }

   public double GetDResourceExt(
      GlgObject reference_object,
      String resource_name )
   {
      return glg_comp.GetDResource( reference_object, resource_name );
   }

   public String GetSResource(
      GlgObject reference_object,
      String resource_name )
   {
      return glg_comp.GetSResource( reference_object, resource_name );
   }

   public String GetSResourceExt(
      GlgObject reference_object,
      String resource_name )
   {
      return glg_comp.GetSResource( reference_object, resource_name );
   }

   public GlgPoint GetGResource(
      GlgObject reference_object,
      String resource_name )
   {
      return glg_comp.GetGResource( reference_object, resource_name );
   }

   public GlgPoint GetGResourceExt(
      GlgObject reference_object,
      String resource_name )
   {
      return glg_comp.GetGResource( reference_object, resource_name );
   }

   public double GetXResource(
      GlgObject reference_object,
      String resource_name )
   {
      return glg_comp.GetXResource( reference_object, resource_name );
   }

   public double GetXResourceExt(
      GlgObject reference_object,
      String resource_name )
   {
      return glg_comp.GetXResource( reference_object, resource_name );
   }

   public double GetYResource(
      GlgObject reference_object,
      String resource_name )
   {
      return glg_comp.GetYResource( reference_object, resource_name );
   }

   public double GetYResourceExt(
      GlgObject reference_object,
      String resource_name )
   {
      return glg_comp.GetYResource( reference_object, resource_name );
   }

   public double GetZResource(
      GlgObject reference_object,
      String resource_name )
   {
      return glg_comp.GetZResource( reference_object, resource_name );
   }

   public double GetZResourceExt(
      GlgObject reference_object,
      String resource_name )
   {
      return glg_comp.GetZResource( reference_object, resource_name );
   }

   public boolean SetDResource(
      GlgObject reference_object,
      String resource_name,
      double value )
   {
      // The reference_object setters have no update flag, unlike SetDResource(name, value, update)
      // above.
      return glg_comp.SetDResource( reference_object, resource_name, value );
   }

   public boolean SetDResourceExt(
      GlgObject reference_object,
      String resource_name,
      double value )
   {
      return glg_comp.SetDResource( reference_object, resource_name, value );
   }

   public boolean SetSResource(
      GlgObject reference_object,
      String resource_name,
      String value )
   {
      return glg_comp.SetSResource( reference_object, resource_name, value );
   }

   public boolean SetSResourceExt(
      GlgObject reference_object,
      String resource_name,
      String value )
   {
      return glg_comp.SetSResource( reference_object, resource_name, value );
   }

   public boolean SetGResource(
      GlgObject reference_object,
      String resource_name,
      double x,
      double y,
      double z )
   {

      return glg_comp.SetGResource( reference_object, resource_name, x, y, z );
   }

   public boolean SetGResourceExt(
      GlgObject reference_object,
      String resource_name,
      double x,
      double y,
      double z )
   {

      return glg_comp.SetGResource( reference_object, resource_name, x, y, z );
   }

   public void Update( GlgObject obj )
   {
      // Names the object to update, unlike the no-argument Update above.
      glg_comp.Update( obj );
   }

   public void UpdateExt( GlgObject obj )
   {
      glg_comp.Update( obj );
   }

   public boolean Print(
      GlgObject viewport_ext,
      String output_file,
      double top_margin_cm,
      double bottom_margin_cm,
      double left_margin_cm,
      double right_margin_cm,
      boolean landscape,
      boolean to_printer )
   {
      // viewport_ext comes first, followed by the same seven arguments as the shorter Print.
      return glg_comp.Print( viewport_ext, output_file,
                             top_margin_cm, bottom_margin_cm, left_margin_cm,
                             right_margin_cm, landscape, to_printer );
   }

   public boolean PrintExt(
      GlgObject viewport_ext,
      String output_file,
      double top_margin_cm,
      double bottom_margin_cm,
      double left_margin_cm,
      double right_margin_cm,
      boolean landscape,
      boolean to_printer )
   {
      // This calls this class's Print rather than the component directly, unlike the other Ext
      // methods. An override of Print in a subclass therefore also changes what PrintExt does.
      return Print( viewport_ext, output_file,
                    top_margin_cm, bottom_margin_cm, left_margin_cm,
                    right_margin_cm, landscape, to_printer );
   }

   public boolean SetResourceFromObject(
      GlgObject reference_object,
      String resource_name,
      GlgObject source_obj )
   {
      // source_obj is handed over unchanged; the bean does not read it.
      return glg_comp.SetResourceFromObject( reference_object, resource_name,
                                             source_obj );
   }

   public boolean SetResourceFromObjectExt(
      GlgObject reference_object,
      String resource_name,
      GlgObject source_obj )
   {
      return glg_comp.SetResourceFromObject( reference_object, resource_name,
                                             source_obj );
   }

   public boolean SetSResourceFromD(
      GlgObject reference_object,
      String resource_name,
      String format,
      double value )
   {
      // format is passed as given and is not checked here.
      return glg_comp.SetSResourceFromD( reference_object, resource_name,
                                         format, value );
   }

   public boolean SetSResourceFromDExt(
      GlgObject reference_object,
      String resource_name,
      String format,
      double value )
   {
      return glg_comp.SetSResourceFromD( reference_object, resource_name,
                                         format, value );
   }

   public boolean HasResourceObject(
      GlgObject reference_object,
      String resource_name )
   {
      return glg_comp.HasResourceObject( reference_object, resource_name );
   }

   public int GetNumParents( GlgObject obj )
   {
      return glg_comp.GetNumParents( obj );
   }

   public int GetNumParentsExt( GlgObject obj )
   {
      return glg_comp.GetNumParents( obj );
   }

   public boolean SetZoom(
      String graphics_resource_name,
      char graphics_obj_attr,
      double zoom_factor )
   {
      // graphics_obj_attr is a single char, passed unchanged along with zoom_factor.
      return glg_comp.SetZoom( graphics_resource_name, graphics_obj_attr,
                               zoom_factor );
   }

   /**
    * Unlike the other Ext methods, this forwards to a separate component method, IsDemoExt, not to
    * IsDemo.
    */
   public boolean IsDemoExt()
   {
      return glg_comp.IsDemoExt();
   }

   public boolean SetInputUpdate( boolean InputUpdate )
   {
      // The bean keeps no copy of the flag; the boolean returned is the component's.
      return glg_comp.SetInputUpdate( InputUpdate );
   }
  
   public Object AddListener(
      int lid,
      Object listener )
   {
      // lid and listener reach the component unchanged; listener may be this bean, whose callbacks
      // are all empty unless a subclass overrides them.
      return glg_comp.AddListener( lid, listener );
   }

   // Implementations of GlgInputListener, not used
   //
   public void InputCallback( GlgObject viewport,
                                 GlgObject message_obj )
   {
   }

   // Implementations of GlgSelectListener, not used
   //
   public void SelectCallback(
      GlgObject viewport,
      Object[] sobjs,
      int nsobjs )
   {
   }

   // Implementations of GlgTraceListener, not used
   //
   public void TraceCallback( GlgObject viewport,
                                 GlgTraceData trace_info )
   {
   }

   /**
    * This second trace callback is also left empty.
    */
   public void Trace2Callback( GlgObject viewport,
                                  GlgTraceData trace_info )
   {
   }

   // Implementations of GlgReadyListener, not used
   //
   public void ReadyCallback( GlgObject viewport )
   {
   }
   
   /**
    * This no-argument overload is also empty.
    */
   public void ReadyCallback()
   {
   }

   // Implementations of GlgHListener, not used
   //
   public void HCallback( GlgObject viewport )
   {
   }

   // Implementations of GlgVListener, not used
   //
   public void VCallback( GlgObject viewport )
   {
   }

   // Empty callback implementations
   // 
   public void UpdateCallback( GlgObject viewport )
   {
   }

   /**
    * This is empty as well, so calls to it have no effect here.
    */
   public void HRefCallback( String arg, int object_id )
   {
   }

   /**
    * This is fixed at zero, so serialized forms are matched by this value and not by a computed
    * hash. Changes to the serialized fields are not caught by a version mismatch.
    */
   static final long serialVersionUID = 0L;
}
