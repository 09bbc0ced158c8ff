/*
 * Hosts one GlgBeanComponent inside a JApplet and forwards almost every public call to it, so the
 * applet adds little behaviour of its own. The constructor and readObject both set the component's
 * bean field to this applet and make the component the applet's stub. The constructor also
 * initialises listeners, sets a default size, sets a runtime config resource and installs a
 * GlgBeanContainer as content pane. The Ext methods reach the same component methods as their
 * plain counterparts, and the listener callbacks have empty bodies. The size queries and the H/V
 * resource slots are partly handled here rather than only forwarded.
 */
package com.syrilor;

import java.applet.Applet;
import java.awt.Dimension;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.swing.JApplet;

/** Java Bean wrapper that embeds a GlgBeanComponent in a JApplet and
delegates all calls to it.
*/

public class GlgJBean extends JApplet implements GlgInputListener,
       GlgSelectListener, GlgTraceListener, GlgReadyListener,
       GlgHListener, GlgVListener, GlgBeanInterface {

   /**
    * Fixed at 0 so serialized beans stay readable after this class is rebuilt. Changing it makes
    * beans serialized earlier fail to load.
    */
   static final long serialVersionUID = 0l;

   /**
    * Written out with the bean, which keeps its settings. Every call on this bean forwards to
    * this one instance, so it has to be non-null before any of them runs.
    */
   public GlgBeanComponent glg_comp = new GlgBeanComponent();

   /**
    * Wires the component to this applet in a fixed order: back-reference and stub first, then
    * listeners, then size, runtime configuration and content pane.
    */
   public GlgJBean() {
      // JApplet's constructor finishes before the glg_comp field initializer runs, so glg_comp is
      // already non-null once the statements below execute.
      super();

      // The component serves as this applet's stub.
      glg_comp.bean = this;
      // The bean reference is assigned first, so the component already knows its applet when it
      // takes over as stub. From here on Applet routes getParameter, getDocumentBase and similar
      // queries to the component.
      setStub( glg_comp );

      // Runs after the bean reference is set, so the component already holds this bean when its
      // listeners are initialised.
      glg_comp.InitListeners();

      // Set some default size.
      setSize( 10, 10 );

      // Instruct GLG Runtime to avoid swing controls.
      SetDResource( "$config/GlgSwingUsage", 1. );

      // Replaces JApplet's default content pane with a container built around this bean. This is
      // done after all the component setup above.
      setContentPane( new GlgBeanContainer( this ) );
   }

   /**
    * Custom deserialization hook. After the default state is read, it sets the bean back-reference
    * and the stub again, because Applet keeps its stub in a transient field.
    */
   private void readObject( ObjectInputStream s ) throws ClassNotFoundException,
                                                         IOException {
      // Must come first, so the non-transient fields are restored before the reattachment below
      // runs.
      s.defaultReadObject();

      // Deserialized bean: reattach it to its component.
      removeAll();

      // Same pairing as in the constructor: the bean reference is set before the component becomes
      // the stub.
      glg_comp.bean = this;
      setStub( glg_comp );
   }

   /**
    * The applet gets its native peer from super.addNotify before the component is notified.
    */
   @Override public void addNotify() { super.addNotify(); glg_comp.addNotify(); }

   /**
    * The applet's peer is released by super.removeNotify before the component is told about the
    * removal.
    */
   @Override public void removeNotify() { super.removeNotify(); glg_comp.removeNotify(); }

   /**
    * The force flag is passed through unchanged, and this class keeps no viewport state of its
    * own, so whether a resize happens depends only on the component.
    */
   public void resize_viewport( boolean force ) { glg_comp.resize_viewport( force ); }

   /**
    * Fixed at 5 x 5 whatever drawing is loaded, so a layout may shrink the bean to that size.
    */
   @Override
   public Dimension getMinimumSize() { return new Dimension( 5, 5 ); }

   /**
    * Returns the current size, so the preferred size follows the last setSize or resize call.
    * Right after construction it is 10 x 10.
    */
   @Override
   public Dimension getPreferredSize() { return getSize(); }

   /**
    * Overrides Applet's default getAppletInfo, which returns null, so the description comes from
    * the component instead.
    */
   @Override
   public String getAppletInfo() { return glg_comp.getAppletInfo(); }

   /**
    * Applet's default returns null here too; the component's array replaces it, with each row
    * following Applet's name, type and description layout.
    */
   @Override
   public String[][] getParameterInfo() { return glg_comp.getParameterInfo(); }

   /**
    * The lifecycle hooks go only to the component. Applet's own start, stop and destroy are not
    * called from here.
    */
   public void start() { glg_comp.start(); }

   /**
    * Applet.stop has an empty body by default, so forwarding only to the component loses nothing
    * from the superclass.
    */
   public void stop() { glg_comp.stop(); }

   /**
    * Teardown goes to the component only; the applet itself frees no resources here.
    */
   public void destroy() { glg_comp.destroy(); }

   /**
    * Returns whatever the component returns for the given applet, unchanged; this class stores no
    * parent reference itself.
    */
   public Applet SetParentApplet( Applet appl ) {
      return glg_comp.SetParentApplet( appl );
   }

   /**
    * Path resolution happens in the component, which is also this applet's stub and answers
    * document-base queries.
    */
   public String GetFullPath( String relative_path ) {
      return glg_comp.GetFullPath( relative_path );
   }

   /**
    * Both the console print and the expression evaluation take a raw string and forward it without
    * checks.
    */
   public void PrintToJavaConsole( String s ) { glg_comp.PrintToJavaConsole( s ); }

   public void EvalJavaExpression( String e ) { glg_comp.EvalJavaExpression( e ); }

   /**
    * Hands the new flag to the component and returns its boolean result unchanged.
    */
   public boolean SetSyncLoading( boolean new_sync ) {
      return glg_comp.SetSyncLoading( new_sync );
   }

   /**
    * Each drawing-source setter (URL, file, name, resource) forwards its argument as is; nothing
    * here tracks which source was set last or rejects null.
    */
   public void SetDrawingURL( String url ) { glg_comp.SetDrawingURL( url ); }

   public void SetDrawingFile( String fname ) {
      glg_comp.SetDrawingFile( fname );
   }

   public void SetDrawingName( String name ) {
      glg_comp.SetDrawingName( name );
   }

   /**
    * Takes an untyped Object, so the check on what kind of data it holds is left entirely to the
    * component.
    */
   public void SetDrawingResource( Object data ) {
      glg_comp.SetDrawingResource( data );
   }

   /**
    * Setup data and live data have separate URL setters; each reaches its own component method.
    */
   public void SetSetupDataURL( String url ) {
      glg_comp.SetSetupDataURL( url );
   }

   public void SetDataURL( String url ) { glg_comp.SetDataURL( url ); }

   /**
    * The period is in seconds as a double; zero or negative values are passed on without checks.
    */
   public void SetUpdatePeriod( double secs ) {
      glg_comp.SetUpdatePeriod( secs );
   }

   /**
    * The flag and the target string for hyperlink tracing are stored and interpreted by the
    * component.
    */
   public void SetTraceHRef( boolean enable ) {
      glg_comp.SetTraceHRef( enable );
   }

   public void SetHRefTarget( String target ) {
      glg_comp.SetHRefTarget( target );
   }

   /**
    * Only the flag is forwarded; error reporting itself is not handled in this class.
    */
   public void SetIgnoreErrors( boolean ignore ) {
      glg_comp.SetIgnoreErrors( ignore );
   }

   /**
    * Every getter in this group reads back from the component on each call; no copies are cached
    * in the applet.
    */
   public String GetDrawingURL() { return glg_comp.GetDrawingURL(); }

   public String GetDrawingFile() { return glg_comp.GetDrawingFile(); }

   public String GetDrawingName() { return glg_comp.GetDrawingName(); }

   public Object GetDrawingResource() { return glg_comp.GetDrawingResource(); }

   public String GetSetupDataURL() { return glg_comp.GetSetupDataURL(); }

   public String GetDataURL() { return glg_comp.GetDataURL(); }

   public double GetUpdatePeriod() { return glg_comp.GetUpdatePeriod(); }

   public boolean GetTraceHRef() { return glg_comp.GetTraceHRef(); }

   public String GetHRefTarget() { return glg_comp.GetHRefTarget(); }

   public boolean GetIgnoreErrors() { return glg_comp.GetIgnoreErrors(); }

   /**
    * The properties object is untyped and forwarded as is; GetCustomProperties returns whatever
    * the component holds.
    */
   public void SetCustomProperties( Object properties ) {
      glg_comp.SetCustomProperties( properties );
   }

   public Object GetCustomProperties() { return glg_comp.GetCustomProperties(); }

   /**
    * The log flags are plain fields on the component. Setting them has no other immediate effect
    * in this class.
    */
   public boolean GetJavaLog() { return glg_comp.JavaLog; }

   /**
    * A direct field write; unlike the H/V resource setters, no SetResource call follows.
    */
   public void SetJavaLog( boolean enable ) { glg_comp.JavaLog = enable; }

   public boolean GetResourceLog() { return glg_comp.ResourceLog; }

   public void SetResourceLog( boolean enable ) {
      glg_comp.ResourceLog = enable;
   }

   public boolean GetAPILog() { return glg_comp.APILog; }

   public void SetAPILog( boolean enable ) { glg_comp.APILog = enable; }

   /**
    * Returns the string last stored by SetHResource0, or the component's initial value, not a
    * value read back from the drawing.
    */
   public String GetHResource0() { return glg_comp.HResource0; }

   /**
    * Keeps the string for the matching getter and passes the same value straight to the
    * component's SetResource with true. The same pattern repeats for HResource1-4 and
    * VResource0-4. A null value is passed on unchanged.
    */
   public void SetHResource0( String value ) {
      glg_comp.HResource0 = value;
      // The field is assigned before SetResource runs, so the getter already reports the new
      // string even if SetResource throws.
      glg_comp.SetResource( value, true );
   }

   public String GetHResource1() { return glg_comp.HResource1; }

   public void SetHResource1( String value ) {
      glg_comp.HResource1 = value;
      glg_comp.SetResource( value, true );
   }

   public String GetHResource2() { return glg_comp.HResource2; }

   public void SetHResource2( String value ) {
      glg_comp.HResource2 = value;
      glg_comp.SetResource( value, true );
   }

   public String GetHResource3() { return glg_comp.HResource3; }

   public void SetHResource3( String value ) {
      glg_comp.HResource3 = value;
      glg_comp.SetResource( value, true );
   }

   public String GetHResource4() { return glg_comp.HResource4; }

   public void SetHResource4( String value ) {
      glg_comp.HResource4 = value;
      glg_comp.SetResource( value, true );
   }

   /**
    * The V slots use the same field name pattern and the same true argument as the H slots, so the
    * two sets behave the same.
    */
   public String GetVResource0() { return glg_comp.VResource0; }

   public void SetVResource0( String value ) {
      glg_comp.VResource0 = value;
      glg_comp.SetResource( value, true );
   }

   public String GetVResource1() { return glg_comp.VResource1; }

   public void SetVResource1( String value ) {
      glg_comp.VResource1 = value;
      glg_comp.SetResource( value, true );
   }

   public String GetVResource2() { return glg_comp.VResource2; }

   public void SetVResource2( String value ) {
      glg_comp.VResource2 = value;
      glg_comp.SetResource( value, true );
   }

   public String GetVResource3() { return glg_comp.VResource3; }

   public void SetVResource3( String value ) {
      glg_comp.VResource3 = value;
      glg_comp.SetResource( value, true );
   }

   public String GetVResource4() { return glg_comp.VResource4; }

   public void SetVResource4( String value ) {
      glg_comp.VResource4 = value;
      // This is the last slot; each of the ten slots owns one separate field on the component.
      glg_comp.SetResource( value, true );
   }

   /**
    * Returns the component's readiness flag unchanged.
    */
   public boolean IsReady() { return glg_comp.IsReady(); }

   /**
    * An int counter kept by the component.
    */
   public int GetPaintCount() { return glg_comp.GetPaintCount(); }

   /**
    * These name-only getters address the component's current drawing; the later overloads take an
    * explicit GlgObject to start the lookup from.
    */
   public double GetDResource( String resource_name ) {
      return glg_comp.GetDResource( resource_name );
   }

   public String GetSResource( String resource_name ) {
      return glg_comp.GetSResource( resource_name );
   }

   public GlgPoint GetGResource( String resource_name ) {
      return glg_comp.GetGResource( resource_name );
   }

   public double GetXResource( String resource_name ) {
      return glg_comp.GetXResource( resource_name );
   }

   public double GetYResource( String resource_name ) {
      return glg_comp.GetYResource( resource_name );
   }

   public double GetZResource( String resource_name ) {
      return glg_comp.GetZResource( resource_name );
   }

   /**
    * The constructor calls this method, so a subclass that overrides it runs its override before
    * its own fields have been initialised.
    */
   public boolean SetDResource( String resource_name, double value ) {
      return glg_comp.SetDResource( resource_name, value );
   }

   /**
    * This overload passes force_update explicitly. The two-argument form leaves that choice to the
    * component.
    */
   public boolean SetDResource( String resource_name, double value,
                               boolean force_update ) {
      return glg_comp.SetDResource( resource_name, value, force_update );
   }

   /**
    * The string and point setters follow the same pattern: a short form, and a form that also
    * passes force_update.
    */
   public boolean SetSResource( String resource_name, String value ) {
      return glg_comp.SetSResource( resource_name, value );
   }

   public boolean SetSResource( String resource_name, String value,
                               boolean force_update ) {
      return glg_comp.SetSResource( resource_name, value, force_update );
   }

   /**
    * The point is given as three separate doubles here, while SetGTag takes a GlgPoint.
    */
   public boolean SetGResource( String resource_name, double x, double y,
                               double z ) {
      return glg_comp.SetGResource( resource_name, x, y, z );
   }

   public boolean SetGResource( String resource_name, double x, double y,
                               double z, boolean force_update ) {
      return glg_comp.SetGResource( resource_name, x, y, z, force_update );
   }

   /**
    * Lets a caller check for a resource before a getter or setter is used on it.
    */
   public boolean HasResourceObject( String resource_name ) {
      return glg_comp.HasResourceObject( resource_name );
   }

   /**
    * Tag getters take only the tag name and read from the component's current drawing.
    */
   public double GetDTag( String tag_name ) {
      return glg_comp.GetDTag( tag_name );
   }

   public String GetSTag( String tag_name ) {
      return glg_comp.GetSTag( tag_name );
   }

   /**
    * Tag setters exist here only in the force_update form.
    */
   public boolean SetDTag( String tag_name, double value,
                          boolean force_update ) {
      return glg_comp.SetDTag( tag_name, value, force_update );
   }

   public boolean SetSTag( String tag_name, String value,
                          boolean force_update ) {
      return glg_comp.SetSTag( tag_name, value, force_update );
   }

   public boolean SetGTag( String tag_name, GlgPoint pt,
                          boolean force_update ) {
      // Takes a GlgPoint object rather than separate x, y, z values.
      return glg_comp.SetGTag( tag_name, pt, force_update );
   }

   public boolean HasTagObject( String tag_name ) {
      return glg_comp.HasTagObject( tag_name );
   }

   /**
    * The no-argument Update targets the component's own drawing; Update(GlgObject) below names the
    * viewport explicitly.
    */
   public void Update() { glg_comp.Update(); }

   /**
    * Reset and Bell take no arguments and forward directly.
    */
   public void Reset() { glg_comp.Reset(); }

   public void Bell() { glg_comp.Bell(); }

   /**
    * The bounds go in as min_x, min_y, max_x, max_y, along with both flags, and the component's
    * boolean result is returned.
    */
   public boolean Print( String job_name, double min_x, double min_y,
                        double max_x, double max_y,
                        boolean enable_width_adjustment,
                        boolean use_print_dialog ) {
      return glg_comp.Print( job_name, min_x, min_y, max_x, max_y,
                            enable_width_adjustment, use_print_dialog );
   }

   /**
    * The name and the int index are passed unchanged; the combined string is built by the
    * component.
    */
   public String CreateIndexedName( String name, int index ) {
      return glg_comp.CreateIndexedName( name, index );
   }

   /**
    * Returns the component's answer unchanged.
    */
   public boolean IsDemo() {
      return glg_comp.IsDemo();
   }

   /**
    * The drawing object and the viewport have separate accessors, each forwarded to its own
    * component method.
    */
   public GlgObject GetDrawingObject() { return glg_comp.GetDrawingObject(); }

   public GlgObject GetViewport() { return glg_comp.GetViewport(); }

   /**
    * Each Ext method in this class forwards to the same component method as its plain counterpart,
    * so both names behave identically. GetViewportExt returns exactly what GetViewport returns.
    */
   public GlgObject GetViewportExt() { return glg_comp.GetViewport(); }

   /**
    * Returns the component's boolean result for installing the given object.
    */
   public boolean SetDrawingObject( GlgObject object ) {
      return glg_comp.SetDrawingObject( object );
   }

   /**
    * SetViewportExt just below is routed to this same component method.
    */
   public boolean SetViewport( GlgObject object ) {
      return glg_comp.SetViewport( object );
   }

   public boolean SetViewportExt( GlgObject object ) {
      return glg_comp.SetViewport( object );
   }

   /**
    * set_viewport is an int, not a boolean; it goes to the component without being converted.
    */
   public GlgObject LoadWidget( String fname, int set_viewport ) {
      return glg_comp.LoadWidget( fname, set_viewport );
   }

   public GlgObject LoadWidgetExt( String fname, int set_viewport ) {
      return glg_comp.LoadWidget( fname, set_viewport );
   }

   /**
    * This overload loads from an existing object rather than a file name.
    */
   public GlgObject LoadWidget( GlgObject data_obj ) {
      return glg_comp.LoadWidget( data_obj );
   }

   public GlgObject LoadWidgetExt( GlgObject data_obj ) {
      return glg_comp.LoadWidget( data_obj );
   }

   /**
    * InitialDraw, SetupHierarchy and ResetHierarchy each take the object to act on and return
    * nothing.
    */
   public void InitialDraw( GlgObject viewport ) {
      glg_comp.InitialDraw( viewport );
   }

   public void InitialDrawExt( GlgObject viewport ) {
      glg_comp.InitialDraw( viewport );
   }

   public void SetupHierarchy( GlgObject container ) {
      glg_comp.SetupHierarchy( container );
   }

   public void SetupHierarchyExt( GlgObject container ) {
      glg_comp.SetupHierarchy( container );
   }

   public void ResetHierarchy( GlgObject container ) {
      glg_comp.ResetHierarchy( container );
   }

   public void ResetHierarchyExt( GlgObject container ) {
      glg_comp.ResetHierarchy( container );
   }

   /**
    * CopyObject takes only the source; CloneObject also passes an int include_children value
    * unchanged.
    */
   public GlgObject CopyObject( GlgObject source ) {
      return glg_comp.CopyObject( source );
   }

   public GlgObject CopyObjectExt( GlgObject source ) {
      return glg_comp.CopyObject( source );
   }

   public GlgObject CloneObject( GlgObject source, int include_children ) {
      return glg_comp.CloneObject( source, include_children );
   }

   public GlgObject CloneObjectExt( GlgObject source, int include_children ) {
      return glg_comp.CloneObject( source, include_children );
   }

   /**
    * Both the file name and the int init_interactive_objs flag are passed through.
    */
   public GlgObject LoadObject( String fname, int init_interactive_objs ) {
      return glg_comp.LoadObject( fname, init_interactive_objs );
   }

   public GlgObject LoadObjectExt( String fname, int init_interactive_objs ) {
      return glg_comp.LoadObject( fname, init_interactive_objs );
   }

   /**
    * Returns the component's boolean result for saving the object to fname.
    */
   public boolean SaveObject( GlgObject object, String fname ) {
      return glg_comp.SaveObject( object, fname );
   }

   public boolean SaveObjectExt( GlgObject object, String fname ) {
      return glg_comp.SaveObject( object, fname );
   }

   /**
    * The element to add is an untyped Object; the add variants differ only in how the position is
    * given.
    */
   public boolean AddObjectToTop( GlgObject container, Object object ) {
      return glg_comp.AddObjectToTop( container, object );
   }

   public boolean AddObjectToTopExt( GlgObject container, Object object ) {
      return glg_comp.AddObjectToTop( container, object );
   }

   public boolean AddObjectToBottom( GlgObject container, Object object ) {
      return glg_comp.AddObjectToBottom( container, object );
   }

   public boolean AddObjectToBottomExt( GlgObject container, Object object ) {
      return glg_comp.AddObjectToBottom( container, object );
   }

   /**
    * The index is not range-checked here, so out-of-range values go to the component as they are.
    */
   public boolean AddObjectAt( GlgObject container, Object object, int index ) {
      return glg_comp.AddObjectAt( container, object, index );
   }

   public boolean AddObjectAtExt( GlgObject container, Object object,
                                 int index ) {
      return glg_comp.AddObjectAt( container, object, index );
   }

   /**
    * pos_type and pos together select the position, with both ints forwarded unchanged.
    */
   public boolean AddObject( GlgObject container, Object object,
                            int pos_type, int pos ) {
      return glg_comp.AddObject( container, object, pos_type, pos );
   }

   public boolean AddObjectExt( GlgObject container, Object object,
                               int pos_type, int pos ) {
      return glg_comp.AddObject( container, object, pos_type, pos );
   }

   /**
    * The delete variants mirror the add variants: top, bottom, by index, by object, and by object
    * with a position.
    */
   public boolean DeleteTopObject( GlgObject container ) {
      return glg_comp.DeleteTopObject( container );
   }

   public boolean DeleteTopObjectExt( GlgObject container ) {
      return glg_comp.DeleteTopObject( container );
   }

   public boolean DeleteBottomObject( GlgObject container ) {
      return glg_comp.DeleteBottomObject( container );
   }

   public boolean DeleteBottomObjectExt( GlgObject container ) {
      return glg_comp.DeleteBottomObject( container );
   }

   public boolean DeleteObjectAt( GlgObject container, int index ) {
      return glg_comp.DeleteObjectAt( container, index );
   }

   public boolean DeleteObjectAtExt( GlgObject container, int index ) {
      return glg_comp.DeleteObjectAt( container, index );
   }

   /**
    * Removes by identity of the given object; the four-argument overload below adds a position
    * type and a position.
    */
   public boolean DeleteObject( GlgObject container, Object object ) {
      return glg_comp.DeleteObject( container, object );
   }

   public boolean DeleteObjectExt( GlgObject container, Object object ) {
      return glg_comp.DeleteObject( container, object );
   }

   public boolean DeleteObject( GlgObject container, Object object,
                               int pos_type, int pos ) {
      return glg_comp.DeleteObject( container, object, pos_type, pos );
   }

   public boolean DeleteObjectExt( GlgObject container, Object object,
                                  int pos_type, int pos ) {
      return glg_comp.DeleteObject( container, object, pos_type, pos );
   }

   /**
    * Returns an untyped Object; flags and the second search object are passed through unchanged.
    */
   public Object FindObject( GlgObject start_obj, Object search_object,
                            int flags, Object search_object2 ) {
      return glg_comp.FindObject( start_obj, search_object, flags,
                                 search_object2 );
   }

   public Object FindObjectExt( GlgObject start_obj, Object search_object,
                               int flags, Object search_object2 ) {
      return glg_comp.FindObject( start_obj, search_object, flags,
                                 search_object2 );
   }

   /**
    * Returns Object, while GetNamedObject below returns GlgObject for a similar lookup.
    */
   public Object FindNamedObject( GlgObject parent_obj,
                                 String search_name ) {
      return glg_comp.FindNamedObject( parent_obj, search_name );
   }

   public Object FindNamedObjectExt( GlgObject parent_obj,
                                    String search_name ) {
      return glg_comp.FindNamedObject( parent_obj, search_name );
   }

   /**
    * Returns the component's boolean for whether the container holds the object.
    */
   public boolean ContainsObject( GlgObject container, Object object ) {
      return glg_comp.ContainsObject( container, object );
   }

   public boolean ContainsObjectExt( GlgObject container, Object object ) {
      return glg_comp.ContainsObject( container, object );
   }

   /**
    * GetElement and GetIndex are inverse lookups, by position and by object, and both forward
    * unchanged.
    */
   public Object GetElement( GlgObject container, int index ) {
      return glg_comp.GetElement( container, index );
   }

   public Object GetElementExt( GlgObject container, int index ) {
      return glg_comp.GetElement( container, index );
   }

   public int GetIndex( GlgObject container, Object object ) {
      return glg_comp.GetIndex( container, object );
   }

   public int GetIndexExt( GlgObject container, Object object ) {
      return glg_comp.GetIndex( container, object );
   }

   /**
    * Returns a GlgObject looked up by name in the given container.
    */
   public GlgObject GetNamedObject( GlgObject container, String object_name ) {
      return glg_comp.GetNamedObject( container, object_name );
   }

   public GlgObject GetNamedObjectExt( GlgObject container,
                                    String object_name ) {
      return glg_comp.GetNamedObject( container, object_name );
   }

   /**
    * Both indexes are forwarded without checks.
    */
   public boolean ReorderElement( GlgObject container, int from_index,
                                 int to_index ) {
      return glg_comp.ReorderElement( container, from_index, to_index );
   }

   public boolean ReorderElementExt( GlgObject container, int from_index,
                                    int to_index ) {
      return glg_comp.ReorderElement( container, from_index, to_index );
   }

   /**
    * SetStart and Iterate keep no position in this class; any iteration state they share is held
    * by the component.
    */
   public void SetStart( GlgObject container ) {
      glg_comp.SetStart( container );
   }

   public void SetStartExt( GlgObject container ) {
      glg_comp.SetStart( container );
   }

   public Object Iterate( GlgObject container ) {
      return glg_comp.Iterate( container );
   }

   public Object IterateExt( GlgObject container ) {
      return glg_comp.Iterate( container );
   }

   /**
    * A different method from AWT's getSize() (lower case), which getPreferredSize calls; this one
    * takes a container and returns an int.
    */
   public int GetSize( GlgObject container ) {
      return glg_comp.GetSize( container );
   }

   public int GetSizeExt( GlgObject container ) {
      return glg_comp.GetSize( container );
   }

   /**
    * Passes both the target object and the source object through unchanged.
    */
   public boolean SetXform( GlgObject object, GlgObject src_object ) {
      return glg_comp.SetXform( object, src_object );
   }

   public boolean SetXformExt( GlgObject object, GlgObject src_object ) {
      return glg_comp.SetXform( object, src_object );
   }

   /**
    * GetResourceObject returns a GlgObject, while GetResource below returns an untyped Object for
    * the same arguments.
    */
   public GlgObject GetResourceObject( GlgObject glgobj, String resource_name ) {
      return glg_comp.GetResourceObject( glgobj, resource_name );
   }

   public GlgObject GetResourceObjectExt( GlgObject glgobj,
                                        String resource_name ) {
      return glg_comp.GetResourceObject( glgobj, resource_name );
   }

   public Object GetResource( GlgObject glgobj, String resource_name ) {
      return glg_comp.GetResource( glgobj, resource_name );
   }

   public Object GetResourceExt( GlgObject glgobj, String resource_name ) {
      return glg_comp.GetResource( glgobj, resource_name );
   }

   /**
    * The data object passed in is handed to the component as the named resource of glgobj.
    */
   public boolean SetResourceObject( GlgObject glgobj, String resource_name,
                                    GlgObject data_obj ) {
      return glg_comp.SetResourceObject( glgobj, resource_name, data_obj );
   }

   public boolean SetResourceObjectExt( GlgObject glgobj, String resource_name,
                                     GlgObject data_obj ) {
      return glg_comp.SetResourceObject( glgobj, resource_name, data_obj );
   }

   /**
    * Constrain, Unconstrain, Suspend and Release all take the host object first; only Suspend
    * returns an object.
    */
   public boolean ConstrainObject( GlgObject host_obj, GlgObject const_obj ) {
      return glg_comp.ConstrainObject( host_obj, const_obj );
   }

   public boolean ConstrainObjectExt( GlgObject host_obj, GlgObject const_obj ) {
      return glg_comp.ConstrainObject( host_obj, const_obj );
   }

   public boolean UnconstrainObject( GlgObject host_obj ){
      return glg_comp.UnconstrainObject( host_obj );
   }

   public boolean UnconstrainObjectExt( GlgObject host_obj ){
      return glg_comp.UnconstrainObject( host_obj );
   }

   public GlgObject SuspendObject( GlgObject host_obj ){
      return glg_comp.SuspendObject( host_obj );
   }

   public GlgObject SuspendObjectExt( GlgObject host_obj ){
      return glg_comp.SuspendObject( host_obj );
   }

   /**
    * Takes both the host and the object to release, and returns nothing.
    */
   public void ReleaseObject( GlgObject host_obj, GlgObject const_obj ) {
      glg_comp.ReleaseObject( host_obj, const_obj );
   }

   public void ReleaseObjectExt( GlgObject host_obj, GlgObject const_obj ) {
      glg_comp.ReleaseObject( host_obj, const_obj );
   }

   /**
    * GetParent returns one object, while GetNumParents below returns the count as an int.
    */
   public GlgObject GetParent( GlgObject object ){
      return glg_comp.GetParent( object );
   }

   public GlgObject GetParentExt( GlgObject object ){
      return glg_comp.GetParent( object );
   }

   /**
    * Returns nothing; the call only goes to the component.
    */
   public void Inverse( GlgObject glgobj ) { glg_comp.Inverse( glgobj ); }

   public void InverseExt( GlgObject glgobj ) { glg_comp.Inverse( glgobj ); }

   /**
    * Object-scoped getters: the lookup starts at glgobj instead of the component's own drawing.
    */
   public double GetDResource( GlgObject glgobj, String resource_name ) {
      return glg_comp.GetDResource( glgobj, resource_name );
   }

   public double GetDResourceExt( GlgObject glgobj, String resource_name ) {
      return glg_comp.GetDResource( glgobj, resource_name );
   }

   public String GetSResource( GlgObject glgobj, String resource_name ) {
      return glg_comp.GetSResource( glgobj, resource_name );
   }

   public String GetSResourceExt( GlgObject glgobj, String resource_name ) {
      return glg_comp.GetSResource( glgobj, resource_name );
   }

   public GlgPoint GetGResource( GlgObject glgobj, String resource_name ) {
      return glg_comp.GetGResource( glgobj, resource_name );
   }

   public GlgPoint GetGResourceExt( GlgObject glgobj, String resource_name ) {
      return glg_comp.GetGResource( glgobj, resource_name );
   }

   public double GetXResource( GlgObject glgobj, String resource_name ) {
      return glg_comp.GetXResource( glgobj, resource_name );
   }

   public double GetXResourceExt( GlgObject glgobj, String resource_name ) {
      return glg_comp.GetXResource( glgobj, resource_name );
   }

   public double GetYResource( GlgObject glgobj, String resource_name ) {
      return glg_comp.GetYResource( glgobj, resource_name );
   }

   public double GetYResourceExt( GlgObject glgobj, String resource_name ) {
      return glg_comp.GetYResource( glgobj, resource_name );
   }

   public double GetZResource( GlgObject glgobj, String resource_name ) {
      return glg_comp.GetZResource( glgobj, resource_name );
   }

   public double GetZResourceExt( GlgObject glgobj, String resource_name ) {
      return glg_comp.GetZResource( glgobj, resource_name );
   }

   /**
    * Object-scoped setters here have no force_update overload, unlike the name-only setters above.
    */
   public boolean SetDResource( GlgObject glgobj, String resource_name,
                               double d_value ) {
      return glg_comp.SetDResource( glgobj, resource_name, d_value );
   }

   public boolean SetDResourceExt( GlgObject glgobj, String resource_name,
                                  double d_value ) {
      return glg_comp.SetDResource( glgobj, resource_name, d_value );
   }

   public boolean SetSResource( GlgObject glgobj, String resource_name,
                               String s_value ) {
      return glg_comp.SetSResource( glgobj, resource_name, s_value );
   }

   public boolean SetSResourceExt( GlgObject glgobj, String resource_name,
                                  String s_value ) {
      return glg_comp.SetSResource( glgobj, resource_name, s_value );
   }

   public boolean SetGResource( GlgObject glgobj, String resource_name,
                               double x, double y, double z ) {
      return glg_comp.SetGResource( glgobj, resource_name, x, y, z );
   }

   public boolean SetGResourceExt( GlgObject glgobj, String resource_name,
                                  double x, double y, double z ) {
      return glg_comp.SetGResource( glgobj, resource_name, x, y, z );
   }

   /**
    * Updates the viewport passed in rather than the component's default drawing.
    */
   public void Update( GlgObject viewport ) {
      glg_comp.Update( viewport );
   }

   public void UpdateExt( GlgObject viewport ) {
      glg_comp.Update( viewport );
   }

   /**
    * Same as the earlier Print, with the target viewport given first.
    */
   public boolean Print( GlgObject viewport, String job_name,
                        double min_x, double min_y, double max_x, double max_y,
                        boolean enable_width_adjustment,
                        boolean use_print_dialog ) {
      return glg_comp.Print( viewport, job_name, min_x, min_y, max_x, max_y,
          enable_width_adjustment, use_print_dialog );
   }

   /**
    * Unlike the other Ext methods, this one calls this class's Print rather than the component. A
    * subclass that overrides Print therefore changes PrintExt as well.
    */
   public boolean PrintExt( GlgObject viewport, String job_name,
                           double min_x, double min_y, double max_x, double max_y,
                           boolean enable_width_adjustment,
                           boolean use_print_dialog ) {
      return Print( viewport, job_name, min_x, min_y, max_x, max_y,
          enable_width_adjustment, use_print_dialog );
   }

   /**
    * The target is named by a string, and its value comes from the source resource object.
    */
   public boolean SetResourceFromObject( GlgObject container,
                                      String target_resource_name,
                                      GlgObject source_resource_obj ) {
      return glg_comp.SetResourceFromObject( container,
          target_resource_name, source_resource_obj );
   }

   public boolean SetResourceFromObjectExt( GlgObject container,
                                         String target_resource_name,
                                         GlgObject source_resource_obj ) {
      return glg_comp.SetResourceFromObject( container,
          target_resource_name, source_resource_obj );
   }

   /**
    * The format string and the double are passed unchanged; turning the number into text happens
    * in the component.
    */
   public boolean SetSResourceFromD( GlgObject container,
                                 String target_resource_name, String format,
                                 double source_resource_d_value ) {
      return glg_comp.SetSResourceFromD( container, target_resource_name,
          format, source_resource_d_value );
   }

   public boolean SetSResourceFromDExt( GlgObject container,
                                    String target_resource_name, String format,
                                    double source_resource_d_value ) {
      return glg_comp.SetSResourceFromD( container, target_resource_name,
          format, source_resource_d_value );
   }

   /**
    * One of the few object-scoped methods here without an Ext twin.
    */
   public boolean HasResourceObject( GlgObject container, String resource_name ) {
      return glg_comp.HasResourceObject( container, resource_name );
   }

   /**
    * The count is returned as an int straight from the component.
    */
   public int GetNumParents( GlgObject object ) {
      return glg_comp.GetNumParents( object );
   }

   public int GetNumParentsExt( GlgObject object ) {
      return glg_comp.GetNumParents( object );
   }

   /**
    * The axis is a single char and the factor a double, both forwarded unchanged along with the
    * selection string.
    */
   public boolean SetZoom( String selection, char axis, double factor ) {
      return  glg_comp.SetZoom( selection, axis, factor );
   }

   /**
    * Forwards to the component's own IsDemoExt. It does not map onto IsDemo the way the other Ext
    * methods map onto their base names.
    */
   public boolean IsDemoExt() {
      return glg_comp.IsDemoExt();
   }

   /**
    * Returns the component's boolean result for the redraw flag.
    */
   public boolean SetInputUpdate( boolean redraw ) {
      return glg_comp.SetInputUpdate( redraw );
   }

   /**
    * Registration is handled entirely by the component; the int type picks the kind of listener,
    * and the component's Object result is returned.
    */
   public Object AddListener( int type, Object listener ) {
      return glg_comp.AddListener( type, listener );
   }

   /**
    * The listener interfaces are implemented with empty bodies. This class takes no action on
    * these events, and subclasses may override any of them.
    */
   @Override
   public void InputCallback( GlgObject viewport, GlgObject message_obj ) {}

   @Override
   public void SelectCallback( GlgObject viewport, Object[] arr, int arr_cnt ) {}

   @Override
   public void TraceCallback( GlgObject viewport,
                             GlgTraceData trace_data ) {}

   @Override
   public void Trace2Callback( GlgObject viewport,
                              GlgTraceData trace_data ) {}

   public void ReadyCallback( GlgObject viewport ) {}

   @Override
   public void ReadyCallback() {}

   @Override
   public void HCallback( GlgObject viewport ) {}

   @Override
   public void VCallback( GlgObject viewport ) {}

   /**
    * Like the other callbacks, it is empty here; overriding it in a subclass is the only way to
    * act on the event in this class.
    */
   @Override
   public void UpdateCallback( GlgObject viewport ) {}

   /**
    * Receives the anchor name and an int button state, and both are ignored by this empty body.
    */
   @Override
   public void HRefCallback( String anchor_name, int button_state ) {}
}
