/*
 * Wraps a drawing component in a lightweight Swing panel so it can be used as a bean. Nearly every
 * public method forwards its arguments unchanged to the one GlgBeanComponent held in glg_comp, and
 * the bean has no instance fields of its own apart from that reference. The constructor links the
 * component back to the bean, marks it lightweight and sets up its listeners before the first
 * resource is set. Swing sizing and layout calls all end in resize_viewport(true), and add and
 * remove notifications reach the component after the panel's own handling. Applet-style queries go
 * to a parent applet given through SetParentApplet and yield null when none is set.
 */
package com.syrilor;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Container;
import java.awt.Dimension;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;

import javax.swing.JPanel;

/**
 * Implementing the listener interfaces lets the bean itself serve as a listener; the handlers at
 * the end of the class have empty bodies, so any event delivered to them is ignored unless a
 * subclass overrides them.
 */
public class GlgJLWBean extends JPanel implements
 GlgInputListener,
 GlgSelectListener,
 GlgTraceListener,
 GlgReadyListener,
 GlgHListener,
 GlgVListener,
 GlgBeanInterface
{
    /**
     * Fixed at zero, so a stream written by one build loads in another build whose serialized
     * fields are compatible; changing the value makes older serialized beans fail to load with an
     * InvalidClassException.
     */
    static final long serialVersionUID = 0L;

    /**
     * All bean behavior lives in this component, and the bean methods below only forward to it.
     * It is written with the bean when the bean is serialized, which keeps its settings.
     */
    public GlgBeanComponent glg_comp = new GlgBeanComponent();

    /**
     * The back-reference and the lightweight flag are set before InitListeners and before the
     * first resource is set, so those calls already work with a component tied to this panel.
     * Because getPreferredSize returns getSize, setSize(10, 10) here also makes the preferred size
     * of a new bean 10 by 10.
     */
    public GlgJLWBean()
    {
	glg_comp.bean = this;
	glg_comp.light_weight = true;

	setStub( glg_comp );
	glg_comp.InitListeners();

	/* Setting default bean size.
	 */
	setSize( 10, 10 );

	/* The following resource sets default behavior for Swing
	 * GLG bean container.
	 */
	SetDResource( "$config/GlgSwingUsage", 1. );
    }

///////////////////////////////////////////////////////////////////////////
// Applet-like methods forwarded to the parent applet
///////////////////////////////////////////////////////////////////////////

    public void showStatus( String msg )
    {
	// With no parent applet set, the message is dropped silently.
	if ( glg_comp.parent_applet != null )
	    glg_comp.parent_applet.showStatus( msg );
    }

    /**
     * Returns null both when no parent applet is set and when the applet has no such parameter, so
     * a caller cannot tell those two cases apart.
     */
    public String getParameter( String name )
    {
	if ( glg_comp.parent_applet != null )
     	    return glg_comp.parent_applet.getParameter( name );

	return null;
    }

    /**
     * Callers that resolve relative locations against this base must handle null, which they get
     * whenever SetParentApplet has not supplied an applet.
     */
    public URL getDocumentBase()
    {
	if ( glg_comp.parent_applet != null )
     	    return glg_comp.parent_applet.getDocumentBase();

	return null;
    }

    public AppletContext getAppletContext()
    {
	if ( glg_comp.parent_applet != null )
     	    return glg_comp.parent_applet.getAppletContext();
	
	return null;
    }

    /**
     * The body is empty, so a stub passed here is not kept; the applet-style queries above read
     * glg_comp.parent_applet instead of any stub.
     */
    public void setStub( AppletStub as ) {}

    /**
     * Lets the bean act in place of a layout callback; the container argument is ignored and only
     * this bean's viewport is resized.
     */
    public void layoutContainer( Container container )
    {
	resize_viewport( true );
    }

    @Override
    public void doLayout()
    {
	// Replaces the panel's layout-manager pass with a viewport resize, so each layout pass pushes
	// the current panel size to the drawing with fire_zoom true.
	resize_viewport( true );
    }

    @Override
    public void validate()
    {
	// Does not call super.validate, so validating this panel does nothing more than a viewport
	// resize.
	resize_viewport( true );
    }

    @Override
    public void setBounds( int x, int y, int width, int height )
    {
	// The superclass call comes first, so the panel already has its new bounds when
	// resize_viewport(true) runs.
	super.setBounds( x, y, width, height );

	resize_viewport( true );
    }

    /**
     * Java serialization calls this hook in place of the constructor, and it does not run the
     * glg_comp field initializer either. The lightweight flag and InitListeners from the
     * constructor are not applied again on this path, so the component keeps only what the stream
     * restored.
     */
    private void readObject( ObjectInputStream stream ) 
     throws ClassNotFoundException, IOException
    {
	// Restores the non-transient fields, including glg_comp with whatever settings it held when it
	// was written.
	stream.defaultReadObject();

	/* If a serialized component included any component-
	 * specific objects, they should be re-created here.
	 */
	removeAll();
	// Links the component read from the stream to this bean, because the constructor that normally
	// sets this link did not run.
	glg_comp.bean = this;
	setStub( glg_comp );
    }

    @Override
    public void addNotify()
    {
	// The panel is made displayable first, so the component's addNotify runs while the bean is
	// already attached to its screen resources.
	super.addNotify();
	glg_comp.addNotify();
    }

    @Override
    public void removeNotify()
    {
	// The panel releases its own screen resources first, so the component is told after the panel
	// is no longer displayable.
	super.removeNotify();
	glg_comp.removeNotify();
    }

    /**
     * The minimum is fixed at 5 by 5 pixels whatever drawing is loaded, so a layout manager may
     * shrink the bean that far.
     */
    @Override
    public Dimension getMinimumSize()
    {
	/* This is a bogus minimum size that needs to be reimplemented.
	 */
	return new Dimension( 5, 5 );
    }

    /**
     * The preferred size echoes the last setSize or setBounds. For example, a new bean reports 10
     * by 10 until it is resized, and a layout manager that sizes by preference keeps whatever size
     * the bean already has.
     */
    @Override
    public Dimension getPreferredSize()
    {
	/* This is a bogus size that needs to be reimplemented.
	 */
	return getSize();	
    }

    public String getAppletInfo()
    {
	return glg_comp.getAppletInfo();
    }
	
    public String [][] getParameterInfo()
    {
	return glg_comp.getParameterInfo();
    }

    /**
     * Swing never calls start, stop or destroy on a panel, so the hosting code must call these
     * itself; each one is passed straight to the component.
     */
    public void start()
    {
	glg_comp.start();
    }

    public void stop()
    {
	glg_comp.stop();
    }

    public void destroy()
    {
	glg_comp.destroy();
    }

    /**
     * Every sizing hook above calls this with true; other callers can pass false through the same
     * path into the component.
     */
    public void resize_viewport( boolean fire_zoom )
    {
	glg_comp.resize_viewport( fire_zoom );
    }

    /**
     * Supplies the applet that showStatus, getParameter, getDocumentBase and getAppletContext
     * consult through glg_comp.parent_applet; the return value is whatever the component returns.
     */
    public Applet SetParentApplet( Applet parent_applet )
    {
	return glg_comp.SetParentApplet( parent_applet );
    }

/////////////////////////////////////////////////////////////////////////
// Low-level core public methods.
/////////////////////////////////////////////////////////////////////////

    public String GetFullPath(
     String path
    )
    {
	return glg_comp.GetFullPath( path );
    }
		
    public void PrintToJavaConsole(
     String str
    )
    {
	glg_comp.PrintToJavaConsole( str );
    }

    public void EvalJavaExpression(
     String str
    )
    {
	glg_comp.EvalJavaExpression( str );
    }

    public boolean SetSyncLoading(
     boolean state
    )
    {
	// The boolean result comes from the component; the bean neither stores nor checks it.
	return glg_comp.SetSyncLoading( state );
    }
		
//////////////////////////////////////////////////////////////////////////
// Convenience methods that call corresponding package-level routines
// and implicitly use the root drawing object of the top-level container.
//////////////////////////////////////////////////////////////////////////

/*----------------------------- Set Methods -------------------------------*/
	
    public void SetDrawingURL( String url )
    {
	// The drawing-source setters only forward, so the component decides which of URL, file, name
	// or resource object takes effect when more than one is set.
	glg_comp.SetDrawingURL( url );
    }
	
    public void SetDrawingFile( String file )
    {
	glg_comp.SetDrawingFile( file );
    }

    public void SetDrawingName( String resource_name )
    {
	glg_comp.SetDrawingName( resource_name );
    }

    public void SetDrawingResource( Object obj )
    {
	glg_comp.SetDrawingResource( obj );
    }

    public void SetSetupDataURL( String url )
    {
	glg_comp.SetSetupDataURL( url );
    }
		
    public void SetDataURL( String url )
    {
	glg_comp.SetDataURL( url );
    }
		
    public void SetUpdatePeriod( double msec )
    {
	glg_comp.SetUpdatePeriod( msec );
    }
		
    public void SetTraceHRef( boolean enable )
    {
	glg_comp.SetTraceHRef( enable );
    }
		
    public void SetHRefTarget( String target )
    {
	glg_comp.SetHRefTarget( target );
    }
		
    public void SetIgnoreErrors( boolean enable )
    {
	glg_comp.SetIgnoreErrors( enable );
    }
		
/*------------------------------ Get Methods -------------------------------*/

    public String GetDrawingURL()
    {
	// Each getter returns the component's current value; after deserialization this is the value
	// read from the stream, not one set through this bean.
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

/*--------------- Resource Getters/Setters for Custom Properties ----------------*/

    public void SetCustomProperties(
     Object custom_exts
    )
    {
	// The custom properties object is typed as Object and handed over without any checking or
	// conversion in the bean.
	glg_comp.SetCustomProperties( custom_exts );
    }

    public Object GetCustomProperties()
    {
	return glg_comp.GetCustomProperties();
    }

    public boolean GetJavaLog()
    {
	// The three log flags are read and written directly on the component's fields, with no method
	// call into it, so the component sees a new value only when its own code next reads the field.
	return glg_comp.JavaLog;
    }

    public void SetJavaLog(
     boolean enable
    )
    {
	glg_comp.JavaLog = enable;
    }

    public boolean GetResourceLog()
    {
	return glg_comp.ResourceLog;
    }

    public void SetResourceLog(
     boolean enable
    )
    {
	glg_comp.ResourceLog = enable;
    }

    public boolean GetAPILog()
    {
	return glg_comp.APILog;
    }

    public void SetAPILog(
     boolean enable
    )
    {
	glg_comp.APILog = enable;
    }

/*----------------------------- HRefs ------------------------------*/
		
    public String GetHResource0()
    {
	return glg_comp.HResource0;
    }

    public void SetHResource0(
     String str
    )
    {
	// The name is stored before SetResource is called, and the getter returns only this stored
	// string. No result of SetResource is checked, so the stored name remains even if the
	// component cannot use it.
	glg_comp.HResource0 = str;
	glg_comp.SetResource( str, true );
    }

    public String GetHResource1()
    {
	return glg_comp.HResource1;
    }

    public void SetHResource1(
     String str
    )
    {
	// Follows the same store-then-SetResource pattern as SetHResource0, with the stored name read
	// back by GetHResource1.
	glg_comp.HResource1 = str;
	glg_comp.SetResource( str, true );
    }

    public String GetHResource2()
    {
	return glg_comp.HResource2;
    }

    public void SetHResource2(
     String str
    )
    {
	glg_comp.HResource2 = str;
	glg_comp.SetResource( str, true );
    }

    public String GetHResource3()
    {
	return glg_comp.HResource3;
    }

    public void SetHResource3(
     String str
    )
    {
	glg_comp.HResource3 = str;
	glg_comp.SetResource( str, true );
    }

    public String GetHResource4()
    {
	return glg_comp.HResource4;
    }

    public void SetHResource4(
     String str
    )
    {
	glg_comp.HResource4 = str;
	glg_comp.SetResource( str, true );
    }

/*----------------------------- VRefs ------------------------------*/
		
    public String GetVResource0()
    {
	return glg_comp.VResource0;
    }

    public void SetVResource0(
     String str
    )
    {
	// The vertical slots follow the same pattern as the horizontal ones and pass the same true
	// flag, so the component's SetResource gets no sign of which slot a name came from.
	glg_comp.VResource0 = str;
	glg_comp.SetResource( str, true );
    }

    public String GetVResource1()
    {
	return glg_comp.VResource1;
    }

    public void SetVResource1(
     String str
    )
    {
	glg_comp.VResource1 = str;
	glg_comp.SetResource( str, true );
    }

    public String GetVResource2()
    {
	return glg_comp.VResource2;
    }

    public void SetVResource2(
     String str
    )
    {
	glg_comp.VResource2 = str;
	glg_comp.SetResource( str, true );
    }

    public String GetVResource3()
    {
	return glg_comp.VResource3;
    }

    public void SetVResource3(
     String str
    )
    {
	glg_comp.VResource3 = str;
	glg_comp.SetResource( str, true );
    }

    public String GetVResource4()
    {
	return glg_comp.VResource4;
    }

    public void SetVResource4(
     String str
    )
    {
	glg_comp.VResource4 = str;
	glg_comp.SetResource( str, true );
    }

/////////////////////////////////////////////////////////////////////////
// Interaction with GLG listeners and high-level callbacks.
/////////////////////////////////////////////////////////////////////////

    public boolean IsReady()
    {
	// Readiness and the paint count are read from the component on each call; the bean keeps no
	// copy.
	return glg_comp.IsReady();
    }

    public int GetPaintCount()
    {
	return glg_comp.GetPaintCount();
    }

    /**
     * The name-only overloads act on the root drawing object, while the overloads further down
     * that take a GlgObject first argument act on the object given.
     */
    public double GetDResource(
     String name
    )
    {
	return glg_comp.GetDResource( name );
    }

    public String GetSResource(
     String name
    )
    {
	return glg_comp.GetSResource( name );
    }

    public GlgPoint GetGResource(
     String name
    )
    {
	return glg_comp.GetGResource( name );
    }

    public double GetXResource(
     String name
    )
    {
	return glg_comp.GetXResource( name );
    }

    public double GetYResource(
     String name
    )
    {
	return glg_comp.GetYResource( name );
    }

    public double GetZResource(
     String name
    )
    {
	return glg_comp.GetZResource( name );
    }

    public boolean SetDResource(
     String name,
     double value
    )
    {
	// Differs from the next overload only in passing no update flag; the component decides what
	// happens without one.
	return glg_comp.SetDResource( name, value );
    }

    public boolean SetDResource(
     String name,
     double value,
     boolean update
    )
    {
	return glg_comp.SetDResource( name, value, update );
    }

    public boolean SetSResource(
     String name,
     String value
    )
    {
	return glg_comp.SetSResource( name, value );
    }

    public boolean SetSResource(
     String name,
     String value,
     boolean update
    )
    {
	return glg_comp.SetSResource( name, value, update );
    }

    public boolean SetGResource(
     String name,
     double x,
     double y,
     double z
    )
    {
	return glg_comp.SetGResource( name, x, y, z );
    }

    public boolean SetGResource(
     String name,
     double x,
     double y,
     double z,
     boolean update
    )
    {
	return glg_comp.SetGResource( name, x, y, z, update );
    }

    public boolean HasResourceObject(
     String resource_name
    )
    {
	return glg_comp.HasResourceObject( resource_name );
    }

    /**
     * The tag setters below, unlike the resource setters, have no overload without the update
     * flag, so every tag change states whether to update.
     */
    public double GetDTag(
     String tag
    )
    {
	return glg_comp.GetDTag( tag );
    }

    public String GetSTag(
     String tag
    )
    {
	return glg_comp.GetSTag( tag );
    }
		
    public boolean SetDTag(
     String tag,
     double value,
     boolean update
    )
    {
	return glg_comp.SetDTag( tag, value, update );
    }

    public boolean SetSTag(
     String tag,
     String value,
     boolean update
    )
    {
	return glg_comp.SetSTag( tag, value, update );
    }
		
    public boolean SetGTag(
     String tag,
     GlgPoint value,
     boolean update
    )
    {
	return glg_comp.SetGTag( tag, value, update );
    }
		
    public boolean HasTagObject(
     String tag
    )
    {
	return glg_comp.HasTagObject( tag );
    }

    public void Update()
    {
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
		
    /**
     * All seven printing arguments are passed on in the same order; the result comes from the
     * component.
     */
    public boolean Print(
     String printer_name,
     double scalex,
     double scaley,
     double resolution,
     double margin,
     boolean center,
     boolean interactive
    )
    {
	return glg_comp.Print( printer_name, scalex, scaley, resolution, margin,
	 center, interactive );
    }

    public String CreateIndexedName(
     String prefix,
     int idx
    )
    {
	return glg_comp.CreateIndexedName( prefix, idx );
    }

    /**
     * IsDemoExt, further down, calls a separate IsDemoExt method on the component rather than this
     * IsDemo.
     */
    public boolean IsDemo()
    {
	return glg_comp.IsDemo();
    }
	
/*--------------------- Low-level package level methods ---------------------*/
		
    public GlgObject GetDrawingObject()
    {
	return glg_comp.GetDrawingObject();
    }

    public GlgObject GetViewport()
    {
	return glg_comp.GetViewport();
    }

    public GlgObject GetViewportExt()
    {
	// Despite the Ext name, this returns exactly what GetViewport returns, as do all the Ext pairs
	// in this section except PrintExt and IsDemoExt, which are handled differently.
	return glg_comp.GetViewport();
    }

    public boolean SetDrawingObject(
     GlgObject drawing
    )
    {
	return glg_comp.SetDrawingObject( drawing );
    }

    public boolean SetViewport(
     GlgObject viewport
    )
    {
	return glg_comp.SetViewport( viewport );
    }

    public boolean SetViewportExt(
     GlgObject viewport
    )
    {
	return glg_comp.SetViewport( viewport );
    }

    public GlgObject LoadWidget(
     String name,
     int top_copy
    )
    {
	// Whether the widget or a copy of it is returned depends on how the component reads top_copy;
	// the bean passes it unchanged.
	return glg_comp.LoadWidget( name, top_copy );
    }

    public GlgObject LoadWidgetExt(
     String name,
     int top_copy
    )
    {
	return glg_comp.LoadWidget( name, top_copy );
    }
	
    public GlgObject LoadWidget(
     GlgObject top_object
    )
    {
	return glg_comp.LoadWidget( top_object );
    }

    public GlgObject LoadWidgetExt(
     GlgObject top_object
    )
    {
	return glg_comp.LoadWidget( top_object );
    }
	
    public void InitialDraw(
     GlgObject top_object
    )
    {
	glg_comp.InitialDraw( top_object );
    }

    public void InitialDrawExt(
     GlgObject top_object
    )
    {
	glg_comp.InitialDraw( top_object );
    }
	
    public void SetupHierarchy(
     GlgObject top_object
    )
    {
	glg_comp.SetupHierarchy( top_object );
    }

    public void SetupHierarchyExt(
     GlgObject top_object
    )
    {
	glg_comp.SetupHierarchy( top_object );
    }

    public void ResetHierarchy(
     GlgObject top_object
    )
    {
	glg_comp.ResetHierarchy( top_object );
    }

    public void ResetHierarchyExt(
     GlgObject top_object
    )
    {
	glg_comp.ResetHierarchy( top_object );
    }
	
    public GlgObject CopyObject(
     GlgObject src
    )
    {
	return glg_comp.CopyObject( src );
    }

    public GlgObject CopyObjectExt(
     GlgObject src
    )
    {
	return glg_comp.CopyObject( src );
    }
	
    public GlgObject CloneObject(
     GlgObject src,
     int top_copy
    )
    {
	return glg_comp.CloneObject( src, top_copy );
    }
	
    public GlgObject CloneObjectExt(
     GlgObject src,
     int top_copy
    )
    {
	return glg_comp.CloneObject( src, top_copy );
    }
	
    public GlgObject LoadObject(
     String name,
     int top_copy
    )
    {
	return glg_comp.LoadObject( name, top_copy );
    }
	
    public GlgObject LoadObjectExt(
     String name,
     int top_copy
    )
    {
	return glg_comp.LoadObject( name, top_copy );
    }
	
    public boolean SaveObject(
     GlgObject obj,
     String filename
    )
    {
	return glg_comp.SaveObject( obj, filename );
    }

    public boolean SaveObjectExt(
     GlgObject obj,
     String filename
    )
    {
	return glg_comp.SaveObject( obj, filename );
    }
	
    public boolean AddObjectToTop(
     GlgObject src,
     Object obj
    )
    {
	return glg_comp.AddObjectToTop( src, obj );
    }

    public boolean AddObjectToTopExt(
     GlgObject src,
     Object obj
    )
    {
	return glg_comp.AddObjectToTop( src, obj );
    }
	
    public boolean AddObjectToBottom(
     GlgObject src,
     Object obj
    )
    {
	return glg_comp.AddObjectToBottom( src, obj );
    }

    public boolean AddObjectToBottomExt(
     GlgObject src,
     Object obj
    )
    {
	return glg_comp.AddObjectToBottom( src, obj );
    }
	
    public boolean AddObjectAt(
     GlgObject src,
     Object obj,
     int idx
    )
    {
	return glg_comp.AddObjectAt( src, obj, idx );
    }

    public boolean AddObjectAtExt(
     GlgObject src,
     Object obj,
     int idx
    )
    {
	return glg_comp.AddObjectAt( src, obj, idx );
    }
	
    public boolean AddObject(
     GlgObject src,
     Object obj,
     int idx,
     int top_copy
    )
    {
	return glg_comp.AddObject( src, obj, idx, top_copy );
    }

    public boolean AddObjectExt(
     GlgObject src,
     Object obj,
     int idx,
     int top_copy
    )
    {
	return glg_comp.AddObject( src, obj, idx, top_copy );
    }
	
    public boolean DeleteTopObject(
     GlgObject src
    )
    {
	return glg_comp.DeleteTopObject( src );
    }

    public boolean DeleteTopObjectExt(
     GlgObject src
    )
    {
	return glg_comp.DeleteTopObject( src );
    }
	
    public boolean DeleteBottomObject(
     GlgObject src
    )
    {
	return glg_comp.DeleteBottomObject( src );
    }

    public boolean DeleteBottomObjectExt(
     GlgObject src
    )
    {
	return glg_comp.DeleteBottomObject( src );
    }
	
    public boolean DeleteObjectAt(
     GlgObject src,
     int idx
    )
    {
	return glg_comp.DeleteObjectAt( src, idx );
    }

    public boolean DeleteObjectAtExt(
     GlgObject src,
     int idx
    )
    {
	return glg_comp.DeleteObjectAt( src, idx );
    }
	
    public boolean DeleteObject(
     GlgObject src,
     Object obj
    )
    {
	return glg_comp.DeleteObject( src, obj );
    }

    public boolean DeleteObjectExt(
     GlgObject src,
     Object obj
    )
    {
	return glg_comp.DeleteObject( src, obj );
    }
	
    public boolean DeleteObject(
     GlgObject src,
     Object obj,
     int idx,
     int top_copy
    )
    {
	return glg_comp.DeleteObject( src, obj, idx, top_copy );
    }

    public boolean DeleteObjectExt(
     GlgObject src,
     Object obj,
     int idx,
     int top_copy
    )
    {
	return glg_comp.DeleteObject( src, obj, idx, top_copy );
    }
	
    public Object FindObject(
     GlgObject src,
     Object obj,
     int idx,
     Object nxt
    )
    {
	return glg_comp.FindObject( src, obj, idx, nxt );
    }

    public Object FindObjectExt(
     GlgObject src,
     Object obj,
     int idx,
     Object nxt
    )
    {
	return glg_comp.FindObject( src, obj, idx, nxt );
    }
	
    public Object FindNamedObject(
     GlgObject src,
     String name
    )
    {
	return glg_comp.FindNamedObject( src, name );
    }

    public Object FindNamedObjectExt(
     GlgObject src,
     String name
    )
    {
	return glg_comp.FindNamedObject( src, name );
    }
	
    public boolean ContainsObject(
     GlgObject src,
     Object obj
    )
    {
	return glg_comp.ContainsObject( src, obj );
    }

    public boolean ContainsObjectExt(
     GlgObject src,
     Object obj
    )
    {
	return glg_comp.ContainsObject( src, obj );
    }
	
    public Object GetElement(
     GlgObject src,
     int idx
    )
    {
	return glg_comp.GetElement( src, idx );
    }

    public Object GetElementExt(
     GlgObject src,
     int idx
    )
    {
	return glg_comp.GetElement( src, idx );
    }

    public int GetIndex(
     GlgObject src,
     Object item
    )
    {
	return glg_comp.GetIndex( src, item );
    }

    public int GetIndexExt(
     GlgObject src,
     Object item
    )
    {
	return glg_comp.GetIndex( src, item );
    }

    public GlgObject GetNamedObject(
     GlgObject src,
     String name
    )
    {
	return glg_comp.GetNamedObject( src, name );
    }

    public GlgObject GetNamedObjectExt(
     GlgObject src,
     String name
    )
    {
	return glg_comp.GetNamedObject( src, name );
    }
	
    public boolean ReorderElement(
     GlgObject src,
     int index,
     int new_index
    )
    {
	return glg_comp.ReorderElement( src, index, new_index );
    }

    public boolean ReorderElementExt(
     GlgObject src,
     int index,
     int new_index
    )
    {
	return glg_comp.ReorderElement( src, index, new_index );
    }
	
    public void SetStart(
     GlgObject src
    )
    {
	// The bean keeps no iteration position, so any traversal state used by SetStart and Iterate
	// for the same src lives behind the component.
	glg_comp.SetStart( src );
    }
	
    public void SetStartExt(
     GlgObject src
    )
    {
	glg_comp.SetStart( src );
    }
	
    public Object Iterate(
     GlgObject src
    )
    {
	return glg_comp.Iterate( src );
    }
	
    public Object IterateExt(
     GlgObject src
    )
    {
	return glg_comp.Iterate( src );
    }
	
    public int GetSize(
     GlgObject src
    )
    {
	return glg_comp.GetSize( src );
    }
	
    public int GetSizeExt(
     GlgObject src
    )
    {
	return glg_comp.GetSize( src );
    }
	
    public boolean SetXform(
     GlgObject src,
     GlgObject src_xform
    )
    {
	return glg_comp.SetXform( src, src_xform );
    }
	
    public boolean SetXformExt(
     GlgObject src,
     GlgObject src_xform
    )
    {
	return glg_comp.SetXform( src, src_xform );
    }
	
    public GlgObject GetResourceObject(
     GlgObject src,
     String resource_name
    )
    {
	return glg_comp.GetResourceObject( src, resource_name );
    }
	
    public GlgObject GetResourceObjectExt(
     GlgObject src,
     String resource_name
    )
    {
	return glg_comp.GetResourceObject( src, resource_name );
    }
		
    public Object GetResource(
     GlgObject src,
     String resource_name
    )
    {
	return glg_comp.GetResource( src, resource_name );
    }

    public Object GetResourceExt(
     GlgObject src,
     String resource_name
    )
    {
	return glg_comp.GetResource( src, resource_name );
    }

    public boolean SetResourceObject(
     GlgObject src,
     String resource_name,
     GlgObject resource_obj
    )
    {
	return glg_comp.SetResourceObject( src, resource_name, resource_obj );
    }

    public boolean SetResourceObjectExt(
     GlgObject src,
     String resource_name,
     GlgObject resource_obj
    )
    {
	return glg_comp.SetResourceObject( src, resource_name, resource_obj );
    }

    public boolean ConstrainObject(
     GlgObject src,
     GlgObject constraint
    )
    {
	return glg_comp.ConstrainObject( src, constraint );
    }
		
    public boolean ConstrainObjectExt(
     GlgObject src,
     GlgObject constraint
    )
    {
	return glg_comp.ConstrainObject( src, constraint );
    }
		
    public boolean UnconstrainObject(
     GlgObject src
    )
    {
	return glg_comp.UnconstrainObject( src );
    }
		
    public boolean UnconstrainObjectExt(
     GlgObject src
    )
    {
	return glg_comp.UnconstrainObject( src );
    }
		
    public GlgObject SuspendObject(
     GlgObject src
    )
    {
	return glg_comp.SuspendObject( src );
    }
		
    public GlgObject SuspendObjectExt(
     GlgObject src
    )
    {
	return glg_comp.SuspendObject( src );
    }
	
    public void ReleaseObject(
     GlgObject src,
     GlgObject suspend_handle
    )
    {
	glg_comp.ReleaseObject( src, suspend_handle );
    }

    public void ReleaseObjectExt(
     GlgObject src,
     GlgObject suspend_handle
    )
    {
	glg_comp.ReleaseObject( src, suspend_handle );
    }
	
    public GlgObject GetParent(
     GlgObject src
    )
    {
	return glg_comp.GetParent( src );
    }
	
    public GlgObject GetParentExt(
     GlgObject src
    )
    {
	return glg_comp.GetParent( src );
    }
	
    public void Inverse(
     GlgObject xform0 
    )
    {
	glg_comp.Inverse( xform0 );
    }
	
    public void InverseExt(
     GlgObject xform0 
    )
    {
	glg_comp.Inverse( xform0 );
    }
	
    public double GetDResource(
     GlgObject src,
     String resource_name
    )
    {
	return glg_comp.GetDResource( src, resource_name );
    }
	
    public double GetDResourceExt(
     GlgObject src,
     String resource_name
    )
    {
	return glg_comp.GetDResource( src, resource_name );
    }
	
    public String GetSResource(
     GlgObject src,
     String resource_name
    )
    {
	return glg_comp.GetSResource( src, resource_name );
    }
	
    public String GetSResourceExt(
     GlgObject src,
     String resource_name
    )
    {
	return glg_comp.GetSResource( src, resource_name );
    }
	
    public GlgPoint GetGResource(
     GlgObject src,
     String resource_name
    )
    {
	return glg_comp.GetGResource( src, resource_name );
    }
	
    public GlgPoint GetGResourceExt(
     GlgObject src,
     String resource_name
    )
    {
	return glg_comp.GetGResource( src, resource_name );
    }

    public double GetXResource(
     GlgObject src,
     String resource_name
    )
    {
	return glg_comp.GetXResource( src, resource_name );
    }
	
    public double GetXResourceExt(
     GlgObject src,
     String resource_name
    )
    {
	return glg_comp.GetXResource( src, resource_name );
    }
	
    public double GetYResource(
     GlgObject src,
     String resource_name
    )
    {
	return glg_comp.GetYResource( src, resource_name );
    }
	
    public double GetYResourceExt(
     GlgObject src,
     String resource_name
    )
    {
	return glg_comp.GetYResource( src, resource_name );
    }
	
    public double GetZResource(
     GlgObject src,
     String resource_name
    )
    {
	return glg_comp.GetZResource( src, resource_name );
    }
	
    public double GetZResourceExt(
     GlgObject src,
     String resource_name
    )
    {
	return glg_comp.GetZResource( src, resource_name );
    }
	
    public boolean SetDResource(
     GlgObject src,
     String resource_name,
     double resource_value
    )
    {
	return glg_comp.SetDResource( src, resource_name, resource_value );
    }
	
    public boolean SetDResourceExt(
     GlgObject src,
     String resource_name,
     double resource_value
    )
    {
	return glg_comp.SetDResource( src, resource_name, resource_value );
    }
	
    public boolean SetSResource(
     GlgObject src,
     String resource_name,
     String resource_value
    )
    {
	return glg_comp.SetSResource( src, resource_name, resource_value );
    }
	
    public boolean SetSResourceExt(
     GlgObject src,
     String resource_name,
     String resource_value
    )
    {
	return glg_comp.SetSResource( src, resource_name, resource_value );
    }
	
    public boolean SetGResource(
     GlgObject src,
     String resource_name,
     double rx,
     double ry,
     double rz
    )
    {
	return glg_comp.SetGResource( src, resource_name, rx, ry, rz );
    }
	
    public boolean SetGResourceExt(
     GlgObject src,
     String resource_name,
     double rx,
     double ry,
     double rz
    )
    {
	return glg_comp.SetGResource( src, resource_name, rx, ry, rz );
    }
		
    public void Update(
     GlgObject obj
    )
    {
	// Unlike the no-argument Update above, this takes the object to update explicitly instead of
	// using the root drawing.
	glg_comp.Update( obj );
    }
	
    public void UpdateExt(
     GlgObject obj
    )
    {
	glg_comp.Update( obj );
    }
	
    public boolean Print(
     GlgObject obj,
     String printer_name,
     double scalex,
     double scaley,
     double resolution,
     double margin,
     boolean center,
     boolean interactive
    )		
    {
	return glg_comp.Print( obj, printer_name, scalex, scaley, resolution,
	 margin, center, interactive );
    }

    public boolean PrintExt(
     GlgObject obj,
     String printer_name,
     double scalex,
     double scaley,
     double resolution,
     double margin,
     boolean center,
     boolean interactive
    )		
    {
	// Calls this bean's own Print overload rather than the component directly, so a subclass that
	// overrides that Print also changes what PrintExt does.
	return Print( obj, printer_name, scalex, scaley, resolution, margin,
	 center, interactive );
    }
	
    public boolean SetResourceFromObject(
     GlgObject src,
     String resource_name,
     GlgObject obj
    )
    {
	return glg_comp.SetResourceFromObject( src, resource_name, obj );
    }
	
    public boolean SetResourceFromObjectExt(
     GlgObject src,
     String resource_name,
     GlgObject obj
    )
    {
	return glg_comp.SetResourceFromObject( src, resource_name, obj );
    }
	
    public boolean SetSResourceFromD(
     GlgObject obj,      
     String resource_name,
     String format,
     double value
    )		
    {
	return glg_comp.SetSResourceFromD( obj, resource_name, format, value );
    }
	
    public boolean SetSResourceFromDExt(
     GlgObject obj,      
     String resource_name,
     String format,
     double value
    )		
    {
        return glg_comp.SetSResourceFromD( obj, resource_name, format, value );
    }

    public boolean HasResourceObject(
     GlgObject obj,      
     String resource_name
    )		
    {
	// This overload takes an explicit object and has no Ext twin, unlike most methods in this
	// section.
	return glg_comp.HasResourceObject( obj, resource_name );
    }

    public int GetNumParents(
     GlgObject obj
    )		
    {
	return glg_comp.GetNumParents( obj );
    }

    public int GetNumParentsExt(
     GlgObject obj
    )		
    {
	return glg_comp.GetNumParents( obj );
    }

    public boolean SetZoom(
     String axis_name,      
     char coord,
     double value
    )		
    {
	// The axis name, the coordinate character and the value are passed on unchanged; the component
	// interprets them and returns the boolean result.
	return glg_comp.SetZoom( axis_name, coord, value );
    }

    public boolean IsDemoExt()
    {
	// This is the only Ext method here that calls a differently named component method, so its
	// result may differ from IsDemo.
	return glg_comp.IsDemoExt();
    }


/////////////////////////////////////////////////////////////////////////
// Helper public methods to simplify GLG interactions.
/////////////////////////////////////////////////////////////////////////

    public boolean SetInputUpdate( boolean update )
    {
	// The returned boolean comes straight from the component; this bean does not keep the update
	// setting.
	return glg_comp.SetInputUpdate( update );
    }

    public Object AddListener(
     int callback_type,
     Object listener
    )
    {
	// callback_type chooses what the listener is added for, and the bean returns whatever object
	// the component returns, without keeping it.
	return glg_comp.AddListener( callback_type, listener );
    }

/////////////////////////////////////////////////////////////////////////
//
// Default Event Handlers for Listener Events.
//
/////////////////////////////////////////////////////////////////////////
	
    public void InputCallback(
     GlgObject viewport,
     GlgObject message_obj
    ) {}

    /**
     * num_elements is passed with the array so the handler knows how many entries to read; the
     * default body reads none of them.
     */
    public void SelectCallback(
     GlgObject viewport,
     Object [] elements,
     int num_elements
    ) {}

    public void TraceCallback(
     GlgObject viewport,
     GlgTraceData trace_info
    ) {}

    public void Trace2Callback(
     GlgObject viewport,
     GlgTraceData trace_info
    ) {}

    public void ReadyCallback(
     GlgObject viewport
    ) {}

    /**
     * The no-argument overload has an empty body as well, so overriding only one of the two
     * ReadyCallback forms leaves the other ignoring its calls.
     */
    public void ReadyCallback() {}

    public void HCallback(
     GlgObject viewport
    ) {}

    public void VCallback(
     GlgObject viewport
    ) {}

    public void UpdateCallback(
     GlgObject viewport
    ) {}

    /**
     * The empty body means hyperlink events reaching the bean do nothing unless a subclass
     * overrides this method.
     */
    public void HRefCallback(
     String href_string,
     int href_target_flag
    ) {}

}
