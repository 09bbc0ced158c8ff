/*
 * Hosts a loaded drawing (a GlgObject viewport) inside a bean component and manages its life
 * cycle, its script data feeds and access to its resources. Start, Stop, AddNotify, RemoveNotify
 * and Destroy are posted to the Swing event thread through GlgStartStop. A drawing loads only
 * after AddNotify has set was_added, and every load first tears down the previous drawing together
 * with its timers and data stream. After setup, a 100 ms init timer waits for first-exposure paint
 * events; then SetupDataURL is read once and DataURL is read, and re-read on a repeating timer
 * when UpdatePeriod is positive, each line running as a script command. actionPerformed and run
 * both pick the job for a tick by testing LoadThread, then InitThread, then DataThread.
 */
package com.syrilor;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Registers itself on the viewport as input, select and trace listener and forwards those events
 * to user listeners. As AppletStub it answers applet queries through parent_applet. Runtime state
 * is transient, so a deserialized instance starts with no drawing, timers or listeners.
 */
class GlgBeanComponent implements ActionListener, GlgInputListener,
    GlgSelectListener, GlgTraceListener, GlgErrorHandler, 
    AppletStub, Runnable, Serializable
{
    /**
     * A fixed stream id; changing it makes streams written with the old value unreadable.
     */
    static final long serialVersionUID = 0;

    /**
     * Host bean. It supplies parameters, size, status line, applet context and the ready and
     * update callbacks; null_bean sets it to null, and CallReady checks for that.
     */
    GlgBeanInterface bean;

    boolean light_weight = false;

// Bean settings
    String DrawingURL = "";
    /**
     * Drawing sources. load_viewport uses the first non-empty one in the order DrawingURL,
     * DrawingFile, DrawingName, DrawingResource, and DrawingObject overrides them all.
     */
    String DrawingFile = "";
    String DrawingName = "";
    String DrawingResource = "";
    /**
     * Script read once, after the drawing has been painted and before DataURL.
     */
    String SetupDataURL = "";
    /**
     * Script read after SetupDataURL; it is read again every UpdatePeriod seconds when that period
     * is positive.
     */
    String DataURL = "";
    /**
     * Each H entry is passed as "set_value <entry>" before SetupHierarchy; empty entries are
     * skipped.
     */
    String HResource0 = "";
    String HResource1 = "";
    String HResource2 = "";
    String HResource3 = "";
    String HResource4 = "";
    /**
     * V entries are applied the same way, but after SetupHierarchy.
     */
    String VResource0 = "";
    String VResource1 = "";
    String VResource2 = "";
    String VResource3 = "";
    String VResource4 = "";
    /**
     * Reader over the open script; stop_data closes it and sets it to null, which makes ReadData
     * return.
     */
    transient BufferedReader DataStream;

    /**
     * The drawing now shown, or null. Most forwarding methods return false, null or 0 while it is
     * null.
     */
    transient GlgObject viewport;
    /**
     * Drawing supplied directly through SetDrawingObject; when set, load_viewport uses it without
     * loading anything.
     */
    transient GlgObject DrawingObject;
   
    /**
     * Debug switches: JavaLog covers life-cycle messages, ResourceLog covers script lines, APILog
     * covers calls to the public methods.
     */
    boolean JavaLog;
    boolean ResourceLog;
    boolean APILog;

    /**
     * When set, SetIgnoreErrors installs this object as error handler, and its Error method
     * discards every message.
     */
    boolean IgnoreErrors;

// Data Updates
    double UpdatePeriod = 0;

// Href tracing
    boolean TraceHRef;
    /**
     * Target window name passed to showDocument for href clicks.
     */
    String HRefTarget = null;

// Bean Ready Flag
    transient boolean IsReadyFlag;
    /**
     * Number of "FirstExposure" window events seen since the last load.
     */
    transient int NumPaintEvents = 0;
    /**
     * Paint events needed before the drawing counts as ready, when ReadyName is empty.
     */
    public int ReadyCount = 1;
    public String ReadyName = null; // name of a viewport for a paint event
    /**
     * Seconds; values of zero or below disable the limit, because init_callback checks it only
     * when it is above zero.
     */
    public double ReadyWaitTime = -1; // max waiting period for first paint

    /**
     * GlgPropertyRecord entries applied at each load; any change of drawing source sets it to
     * null.
     */
    Vector property_list;
    /**
     * Becomes true when a FirstExposure event's Origin equals ReadyName.
     */
    transient boolean GotReadyName = false;

    /**
     * True while an href is shown in the status line with the hand cursor, so it can be cleared
     * later.
     */
    transient boolean TraceMessage = false;

// Threads
    transient Object LoadThread = null;
    /**
     * Timer handles from GlgSwing.CreateTimer. Whichever one is non-null tells actionPerformed
     * which job a tick belongs to.
     */
    transient Object InitThread = null;
    transient Object DataThread = null;

// Misc
    transient String LoadMessage;
    /**
     * Tick counter used to make the status messages blink.
     */
    transient int counter = 0;
    /**
     * Time in milliseconds when the init timer started; ReadyWaitTime is measured from here.
     */
    transient long start_time;

// Internal Settings

// True if Input, User, and Trace callbacks are set and should be 
// called.
    transient boolean UseInput;
    transient boolean UseSelect;
    transient boolean UseTrace;
    transient boolean UseTrace2;

    /**
     * User listeners, each set through AddListener with its own type code.
     */
    transient GlgSelectListener SelectListener;
    transient GlgInputListener InputListener;
    transient GlgTraceListener TraceListener;
    transient GlgTraceListener Trace2Listener;
    transient GlgReadyListener ReadyListener;
    transient GlgHListener HListener;
    transient GlgVListener VListener;

    /**
     * When non-null, the browser-only behaviour (status messages, parameter parsing, font
     * defaults) is skipped.
     */
    transient Applet parent_applet;
    /**
     * load_drawing does nothing until this is true.
     */
    transient boolean was_added = false;
    /**
     * Set by Stop. The data and init loops check it and give up.
     */
    transient boolean stopped = false;
    /**
     * Start overrides the font defaults only on its first call.
     */
    transient boolean first_time = true;
    /**
     * When true, loading runs the garbage collector and holds the GlgObject lock during the load.
     */
    transient boolean SyncLoading = true;
    /**
     * Controls the viewport update that InputCallback makes after each input event.
     */
    boolean InputUpdates = true;

    /**
     * Package-private, so only classes in this package can create the component.
     */
    GlgBeanComponent()
    {
	// The field initializer sets this to null; the constructor replaces it with an empty target.
	HRefTarget = "";

    // Start initializing GlgGlobal and GlgObject before AppletContext is
    // available.
	GlgObject.Init();
    }

    /**
     * Applet context answers delegate to parent_applet and fall back to false or null when there
     * is none.
     */
    public boolean isActive()
    {
	if( parent_applet != null )
	    return parent_applet.isActive();

	return false;
    }

    public URL getDocumentBase()
    {
	if( parent_applet != null )
	    return parent_applet.getDocumentBase();

	return null;
    }

    public URL getCodeBase()
    {
	if( parent_applet != null )
	    return parent_applet.getCodeBase();

	return null;
    }

    /**
     * Always returns null; parse_settings reads its values through bean.getParameter instead.
     */
    public String getParameter( String name )
    {
// Access parameters through the bean
	return null;
    }

    public AppletContext getAppletContext()
    {
	if( parent_applet != null )
	    return parent_applet.getAppletContext();

	return null;
    }

    /**
     * Resize requests are ignored; resize_viewport takes its size from the bean.
     */
    public void appletResize( int width, int height ) {}

// Sets the parent applet, returns the old parent applet.
    Applet SetParentApplet( Applet applet )
    {
	// The previous applet is returned so the caller can restore it.
	Applet old = parent_applet;
	parent_applet = applet;
	return old;
    }

    /**
     * All three log helpers write one prefixed line to standard output.
     */
    void LogJavaMessage( String message )
    {
	System.out.println( "GlgApplet: " + message );
    }

    void LogAPIMessage( String message )
    {
	System.out.println( "GlgApplet API: " + message );
    }

    void LogResourceMessage( String message )
    {
	System.out.println( "GlgApplet: " + message );
    }

    /**
     * Returns a fixed descriptive string.
     */
    String getAppletInfo()
    {  
	return "Sample Vendor Real-Time Dynamic Graphics Bean, v. 2.11, support@vendor.example";
    }

    /**
     * One row per documented parameter: name, type and description.
     */
    String[][] getParameterInfo()
    {
	return new String[][]
	{
	    {"DrawingURL", "String", "URL of the Glg drawing to display."},
	    {"DrawingFile", "String", "Filename of the Glg drawing to display."},
	    {"DrawingName", "String", "Glg drawing to display (filename or URL)."},
	    {"DrawingResource", "String", "Name of a resource drawing in a jar file"},
	    {"SetupDataURL", "String", "Setup data script URL"},
	    {"DataURL", "String", "Data script URL"},
	    {"UpdatePeriod", "double", "Update period for reloading DataURL"},
	    {"TraceHRef", "boolean", "Enables tracing hot spots for hrefs"},
	    {"HRefTarget", "boolean", "Defines target for showing hrefs"},
	    {"IgnoreErrors", "boolean", "Set to true to disable error messages"},
	    {"JavaLog", "boolean", "Enables debugging output to Java console"},
	    {"ResourceLog", "boolean", "Enables debugging output for resource setting"},
	    {"APILog", "boolean", "Enables debugging output for API calls"},
	    {"ReadyCount", "int", "Number of paint events to wait for"},
	    {"ReadyName", "String", "Name of the viewport to wait for the paint event from"},
	    {"ReadyWaitTime", "double", "Max waiting period for first paint (sec)"}
	};
    }

    /**
     * Each of these five entry points only queues a GlgStartStop with a stage code. The real work
     * runs later on the Swing event thread, in the order the calls were posted.
     */
    void start()
    {
	SwingUtilities.invokeLater( new GlgStartStop( this, 0 ) );
    }

    void stop()
    {
	SwingUtilities.invokeLater( new GlgStartStop( this, 1 ) );
    }

    void addNotify()
    {
	SwingUtilities.invokeLater( new GlgStartStop( this, 2 ) );
    }

    void removeNotify()
    {
	SwingUtilities.invokeLater( new GlgStartStop( this, 3 ) );
    }

    void destroy()
    {
	SwingUtilities.invokeLater( new GlgStartStop( this, 4 ) );
    }

    /**
     * Runnable that maps stage 0 to 4 onto Start, Stop, AddNotify, RemoveNotify and Destroy.
     */
    class GlgStartStop implements Runnable
    {
	GlgBeanComponent	bean;
	int	stage;

	/**
	 * Keeps its own reference to the component, separate from the outer instance.
	 */
	public GlgStartStop( GlgBeanComponent _bean, int _stage )
	{
	    bean = _bean;
	    stage = _stage;
	}

	public void run()
	{
	    // Any other stage value goes to the global error handler.
	    switch( stage )
	    {
	    case 0:
		bean.Start();
		break;
	    case 1:
		bean.Stop();
		break;
	    case 2:
		bean.AddNotify();
		break;
	    case 3:
		bean.RemoveNotify();
		break;
	    case 4:
		bean.Destroy();
		break;
	    default:
		GlgGlobal.ErrorHandler( "Invalid StartStop timer case.", true );
		break;
	    }
	}
    }

    /**
     * Applies the settings, then reloads the drawing; the reload draws only if the component has
     * already been added.
     */
    void Start()
    {
	// The font defaults are overridden once: only on the first Start, only with no parent applet,
	// and only when an applet context exists.
	if( first_time )
	{
	    first_time = false;

// Override defaults when running inside the browser.
	    if( parent_applet == null && bean.getAppletContext() != null )
	    {
		((GlgDDataValue)GlgGlobal.DefaultNumFontTypes).value = 12;
		((GlgDDataValue)GlgGlobal.DefaultNumFontSizes).value = 7;

		((GlgSDataValue)GlgGlobal.DefaultFontFile).value = "";
		((GlgSDataValue)GlgGlobal.DefaultFontURL).value = "";
		((GlgSDataValue)GlgGlobal.DefaultPSFontFile).value = "";
		((GlgSDataValue)GlgGlobal.DefaultPSFontURL).value = "";
	    }
	}

	// Settings must be parsed before loading so that the drawing source parameters take effect.
	parse_settings();
	load_drawing();

	// Cleared after the load so that the data timers started during it can run.
	stopped = false;
    }

    /**
     * Releases the drawing, its timers and its data stream; the settings are kept for the next
     * Start.
     */
    void Stop()
    {
	if( JavaLog )
	    LogJavaMessage( "Stop." );

	// Drops everything before the flag is set; loops already running see stopped and quit.
	destroy_drawing();

	stopped = true;
    }

    /**
     * The flag has to be set before load_drawing, because load_drawing loads only when it is true.
     */
    void AddNotify()
    {
	was_added = true;

	load_drawing();
    }

    /**
     * The drawing is released while the component is not on screen.
     */
    void RemoveNotify()
    {
	was_added = false;

	destroy_drawing();
    }

    /**
     * Stop has to run first so the timers and the drawing are released before the references are
     * cleared.
     */
    void Destroy()
    {
	Stop();
	null_bean();
    }

    /**
     * Clears references so they can be garbage-collected. Afterwards bean is null, and CallReady
     * returns early.
     */
    void null_bean()
    {
	bean = null;
	DrawingURL = null;
	DrawingFile = null;
	DrawingName = null;
	DrawingResource = null;
	DataURL = null;
	SetupDataURL = null;
	HResource0 = null;
	HResource1 = null;
	HResource2 = null;
	HResource3 = null;
	HResource4 = null;
	VResource0 = null;
	VResource1 = null;
	VResource2 = null;
	VResource3 = null;
	VResource4 = null;
	DataStream = null;
	viewport = null;
	ReadyName = null;
	LoadThread = null;
	InitThread = null;
	DataThread = null;
	LoadMessage = null;
	SelectListener = null;
	InputListener = null;
	TraceListener = null;
	Trace2Listener = null;
	ReadyListener = null;
	HListener = null;
	VListener = null;
	HRefTarget = null;
	parent_applet = null;
    }

    /**
     * Reads parameters only when the component runs on its own in a browser: no parent applet, but
     * an applet context present. A missing parameter leaves the current value as it is.
     */
    void parse_settings()
    {
// Access parameters through the bean
	if( parent_applet != null || bean.getAppletContext() == null )
	    return;

// Immediate
	String param_value = bean.getParameter( "JavaLog" );
	// JavaLog is read first, so the logging of every later parameter follows its value.
	if( param_value != null )
	{
	    // A flag is true only for "true" in any letter case: "TRUE" gives true, while "yes" or "1"
	    // gives false.
	    JavaLog = "True".equalsIgnoreCase( param_value );

	    if( JavaLog )
		LogJavaMessage( "JavaLog: " + JavaLog );
	}

	param_value = bean.getParameter( "SyncLoading" );
	if( param_value != null )
	{
	    SyncLoading = "True".equalsIgnoreCase( param_value );

	    if( JavaLog )
		LogJavaMessage( "SyncLoading: " + SyncLoading );
	}

	param_value = bean.getParameter( "ResourceLog" );
	if( param_value != null )
	{
	    ResourceLog = "True".equalsIgnoreCase( param_value );

	    if( JavaLog )
		LogJavaMessage( "ResourceLog: " + ResourceLog );
	}

	param_value = bean.getParameter( "APILog" );
	if( param_value != null )
	{
	    APILog = "True".equalsIgnoreCase( param_value );

	    if( JavaLog )
		LogJavaMessage( "APILog: " + APILog );
	}

// Load
	param_value = bean.getParameter( "TraceHRef" );
	// The drawing source and resource parameters are copied as given; relative paths are resolved
	// later, in load_viewport.
	if( param_value != null )
	{
	    TraceHRef = "True".equalsIgnoreCase( param_value );

	    if( JavaLog )
		LogJavaMessage( "TraceHRef: " + TraceHRef );
	}

	param_value = bean.getParameter( "DrawingURL" );
	if( param_value != null )
	{
	    DrawingURL = param_value;

	    if( JavaLog )
		LogJavaMessage( "DrawingURL: " + DrawingURL );
	}

	param_value = bean.getParameter( "DrawingFile" );
	if( param_value != null )
	{
	    DrawingFile = param_value;

	    if( JavaLog )
		LogJavaMessage( "DrawingFile: " + DrawingFile );
	}

	param_value = bean.getParameter( "DrawingName" );
	if( param_value != null )
	{
	    DrawingName = param_value;

	    if( JavaLog )
		LogJavaMessage( "DrawingName: " + DrawingName );
	}

	param_value = bean.getParameter( "DrawingResource" );
	if( param_value != null )
	{
	    DrawingResource = param_value;
	    if( JavaLog )
		LogJavaMessage( "DrawingResource: " + DrawingResource );
	}

	param_value = bean.getParameter( "DataURL" );
	if( param_value != null )
	{
	    DataURL = param_value;

	    if( JavaLog )
		LogJavaMessage( "DataURL: " + DataURL );
	}

	param_value = bean.getParameter( "SetupDataURL" );
	if( param_value != null )
	{
	    SetupDataURL = param_value;

	    if( JavaLog )
		LogJavaMessage( "SetupDataURL: " + SetupDataURL );
	}

	param_value = bean.getParameter( "HResource0" );
	if( param_value != null )
	{
	    HResource0 = param_value;

	    if( JavaLog )
		LogJavaMessage( "HResource0: " + HResource0 );
	}

	param_value = bean.getParameter( "HResource1" );
	if( param_value != null )
	{
	    HResource1 = param_value;

	    if( JavaLog )
		LogJavaMessage( "HResource1: " + HResource1 );
	}

	param_value = bean.getParameter( "HResource2" );
	if( param_value != null )
	{
	    HResource2 = param_value;

	    if( JavaLog )
		LogJavaMessage( "HResource2: " + HResource2 );
	}

	param_value = bean.getParameter( "HResource3" );
	if( param_value != null )
	{
	    HResource3 = param_value;

	    if( JavaLog )
		LogJavaMessage( "HResource3: " + HResource3 );
	}

	param_value = bean.getParameter( "HResource4" );
	if( param_value != null )
	{
	    HResource4 = param_value;

	    if( JavaLog )
		LogJavaMessage( "HResource4: " + HResource4 );
	}

	param_value = bean.getParameter( "VResource0" );
	if( param_value != null )
	{
	    VResource0 = param_value;

	    if( JavaLog )
		LogJavaMessage( "VResource0: " + VResource0 );
	}

	param_value = bean.getParameter( "VResource1" );
	if( param_value != null )
	{
	    VResource1 = param_value;

	    if( JavaLog )
		LogJavaMessage( "VResource1: " + VResource1 );
	}

	param_value = bean.getParameter( "VResource2" );
	if( param_value != null )
	{
	    VResource2 = param_value;

	    if( JavaLog )
		LogJavaMessage( "VResource2: " + VResource2 );
	}

	param_value = bean.getParameter( "VResource3" );
	if( param_value != null )
	{
	    VResource3 = param_value;

	    if( JavaLog )
		LogJavaMessage( "VResource3: " + VResource3 );
	}

	param_value = bean.getParameter( "VResource4" );
	if( param_value != null )
	{
	    VResource4 = param_value;

	    if( JavaLog )
		LogJavaMessage( "VResource4: " + VResource4 );
	}

	// An HRefTarget parameter replaces the empty default target.
	param_value = bean.getParameter( "HRefTarget" );

	if( param_value != null )
	{
	    HRefTarget = param_value;

	    if( JavaLog )
		LogJavaMessage( "HRefTarget: " + HRefTarget );
	}

// Refreshing
	param_value = bean.getParameter( "UpdatePeriod" );

	if( param_value != null )
	{
	    // A value that does not parse is reported without a fatal flag, and the previous period
	    // stays.
	    try
	    {
		// Seconds: "0.5" sets 0.5, which later becomes a 500 ms data timer.
		UpdatePeriod = Double.parseDouble( param_value );

		if( JavaLog )
		    LogJavaMessage( "UpdatePeriod: " + UpdatePeriod );
	    }
	    catch( NumberFormatException ex )
	    {
		GlgGlobal.ErrorHandler( "Invalid UpdatePeriod", false );
	    }
	}

// Ready Properties
	param_value = bean.getParameter( "ReadyCount" );
	if( param_value != null )
	{
	    try
	    {
		// For example "3" means the drawing is ready after its third first-exposure event.
		ReadyCount = Integer.parseInt( param_value );

		if( JavaLog )
		    LogJavaMessage( "ReadyCount: " + ReadyCount );
	    }
	    catch( NumberFormatException ex )
	    {
		GlgGlobal.ErrorHandler( "Invalid ReadyCount", false );
	    }
	}

	// A non-null name switches readiness from counting paint events to waiting for this viewport.
	param_value = bean.getParameter( "ReadyName" );
	if( param_value != null )
	{
	    ReadyName = param_value;

	    if( JavaLog )
		LogJavaMessage( "ReadyName: " + ReadyName );
	}

	param_value = bean.getParameter( "ReadyWaitTime" );
	if( param_value != null )
	{
	    try
	    {
		// For example "2.5" lets init wait 2500 ms before it goes on without a paint event.
		ReadyWaitTime = Double.parseDouble( param_value );

		if( JavaLog )
		    LogJavaMessage( "ReadyWaitTime: " + ReadyWaitTime );
	    }
	    catch( NumberFormatException ex )
	    {
		GlgGlobal.ErrorHandler( "Invalid ReadyWaitTime", false );
	    }
	}
    }

// Timers used as threads
    static Object CreateThread( int delay, Object listener )
    {
	// Creates a repeating timer with the given period in milliseconds; the listener has to be an
	// ActionListener, and in this file it is always this.
	return GlgSwing.CreateTimer( delay, true, (ActionListener)listener );
    }

    static void StartThread( Object thread )
    {
	// All timer control goes through GlgSwing.
	GlgSwing.StartTimer( thread, 0, false );
    }

    static void StopThread( Object thread )
    {
	GlgSwing.StopTimer( thread );
    }

// Loads the drawing specified by the bean settings.
    void load_viewport()
    {
// 1 if the drawing is loaded from a URL or a resource.
	String buf = null;
	// The flag passed to LoadWidget: 1 for a URL or a resource, 0 for a plain file path.
	int buf_is_resource = 0;

	// A drawing object set directly takes priority, and nothing is loaded.
	if( DrawingObject != null )
	{
	    viewport = DrawingObject;
	    return;
	}

	// A URL is resolved against the document base first, so relative values work.
	if( DrawingURL != null && DrawingURL.length() != 0 )
	{
	    buf = GetFullPath( DrawingURL );
	    buf_is_resource = 1;
	}
	else if( DrawingFile != null && DrawingFile.length() != 0 )
	    buf = DrawingFile;

	else if( DrawingName != null && DrawingName.length() != 0 )
	{
// If we're executing within applet's context, get the full path for the DrawingName,
// otherwise use DrawingName as is.
	    if( bean.getAppletContext() != null )
	    {
		buf = GetFullPath( DrawingName );
		buf_is_resource = 1;
	    }
	    else
		buf = DrawingName;
	}

	else if( DrawingResource != null && DrawingResource.length() != 0 )
	{
	    // A resource name gets a leading slash: "dial.g" becomes "/dial.g".
	    buf = "/" + DrawingResource;
	    buf_is_resource = 1;
	}

	// With no usable source the viewport stays null, and set_viewport only logs.
	if( buf == null || buf.length() == 0 )
	{
// No drawings were specified
	    viewport = null;
	    return;
	}

	counter = 0;
	// In browser mode a 500 ms timer makes a loading message blink during the load.
	if( parent_applet == null && bean.getAppletContext() != null )
	{
	    LoadMessage = "Loading applet's drawing...";
	    LoadThread = CreateThread( 500, this );
	    StartThread( LoadThread );
	}

	// Readiness is reset before the load, so paint events of the old drawing do not count.
	IsReadyFlag = false;
	NumPaintEvents = 0;
	GotReadyName = false;

	// Frees memory before a large load; the lock taken here is released right after LoadWidget.
	if( SyncLoading )
	{
// Free as much memory as possible before loading.
	    System.gc();
	    System.runFinalization();
	    GlgObject.Lock( 89, false );
	}

	// The loaded drawing is null when loading fails; set_viewport handles that case.
	viewport = GlgObject.LoadWidget( buf, buf_is_resource );

	if( SyncLoading )
	    GlgObject.Unlock();

	// The blinking timer is stopped once loading returns.
	if( parent_applet == null && bean.getAppletContext() != null &&
	    LoadThread != null )
	{
	    StopThread( LoadThread );
	    LoadThread = null;
	}
    }

    /**
     * Resolves a path against the document base. For example, with a base of ".../app/page.html",
     * "dwg/a.g" becomes ".../app/dwg/a.g". The input is returned unchanged when there is no
     * context, no base, or the combination is malformed.
     */
    public String GetFullPath( String file_path )
    {
	if( bean.getAppletContext() == null )
	    return file_path;

	URL url = bean.getDocumentBase();

	if( url == null )
	    return file_path;

	if( JavaLog )
	    LogJavaMessage( "Document Base: " + url.toString() );

	URL new_url;
	try
	{
	    // An absolute URL given as file_path replaces the base completely.
	    new_url = new URL( url, file_path );
	}
	catch( MalformedURLException ex )
	{
	    return file_path;
	}

	String full_path = new_url.toString();

	if( JavaLog )
	    LogJavaMessage( "Expanded URL: " + full_path );

	return new_url.toString();
    }

    /**
     * Releases the old drawing first, so its timers and stream never overlap the new one.
     */
    void load_drawing()
    {
// First destroy outgoing drawing
	destroy_drawing();

	// Before AddNotify only the teardown happens; the load waits for the component to be added.
	if( was_added )
	{
	    load_viewport();
	    set_viewport();
	    stopped = false;
	}
    }

    /**
     * Prepares a freshly loaded drawing. Under the lock it attaches the bean, registers listeners,
     * sizes the drawing, applies H resources, sets up the hierarchy, applies V resources and
     * draws; then it starts the init timer.
     */
    void set_viewport()
    {
	// Clears any href status and hand cursor left over from the previous drawing.
	if( TraceMessage )
	{
	    if( bean.getAppletContext() != null )
		bean.showStatus( "" );

	    if( viewport != null )
		SetGoCursor( viewport, false );

	    TraceMessage = false;
	}

	if( viewport != null )
	{
	    counter = 0;
	    // In browser mode the blinking timer runs again, this time while the drawing is being set
	    // up.
	    if( parent_applet == null && bean.getAppletContext() != null )
	    {
		LoadMessage = "Realizing applet's drawing...";
		LoadThread = CreateThread( 500, this );
		StartThread( LoadThread );
	    }

	// We lock here because we're modifying the viewport
	    GlgObject.Lock( 3, false );

	    ((GlgScreen)((GlgViewport)viewport).screen).parent_widget = bean;

	    // The component registers on the viewport only here, so a Use flag turned on after loading
	    // takes effect at the next load.
	    if( UseInput )
		viewport.AddListener( 1, this );
	    if( UseSelect )
		viewport.AddListener( 2, this );
	    if( UseTrace )
		viewport.AddListener( 3, this );
	    if( UseTrace2 )
		viewport.AddListener( 8, this );

	    // Passes false so that only the size hints are set; the widget bounds are not touched yet.
	    resize_viewport( false );

	    // H resources are applied before SetupHierarchy, which builds the drawing with them.
	    SetResource( HResource0, false );
	    SetResource( HResource1, false );
	    SetResource( HResource2, false );
	    SetResource( HResource3, false );
	    SetResource( HResource4, false );
	    // The filter pr.v_type == !v_type means false picks the records whose v_type is true.
	    SetCustomProperties( false );

// execute custom built-in code to set the resources
	    if( HListener != null )
		HListener.HCallback( viewport );

	    // Splits the two phases: H settings before this call, V settings after it.
	    viewport.SetupHierarchy();

// Set V resources after the hierarchy setup
	    SetResource( VResource0, false );
	    // V resources are applied to the hierarchy that is already set up.
	    SetResource( VResource1, false );
	    SetResource( VResource2, false );
	    SetResource( VResource3, false );
	    SetResource( VResource4, false );

	    // With true, the records whose v_type is false are applied.
	    SetCustomProperties( true );
	    
// execute custom built-in code to set the resources
	    if( VListener != null )
		VListener.VCallback( viewport );

	    // Draws the drawing with all resources applied before the lock is released.
	    viewport.Update();

	    GlgObject.Unlock();
	    if( parent_applet == null && bean.getAppletContext() != null &&
		LoadThread != null )
	    {
		StopThread( LoadThread );
		LoadThread = null;
	    }

	    // The data scripts run only after the init timer sees the drawing painted or times out.
	    start_init_thread();
	}
	else if( JavaLog )
	    LogJavaMessage( "Null drawing." );
    }

    /**
     * Returns at once when nothing is loaded or running. Otherwise, under the lock, it stops every
     * timer, closes the data stream, resets the drawing and detaches it from the bean.
     */
    void destroy_drawing()
    {
	if( LoadThread == null && InitThread == null && DataThread == null && 
	    viewport == null )
	    return;

	GlgObject.Lock( 77, false );

	if( LoadThread != null )
	{
	    StopThread( LoadThread );
	    LoadThread = null;
	}

	if( InitThread != null )
	{
	    StopThread( InitThread );
	    InitThread = null;
	}

	if( DataThread != null )
	{
	    StopThread( DataThread );
	    DataThread = null;
	}

	// Closes the data stream as well, so no ReadData loop keeps feeding the old drawing.
	stop_data();

	if( viewport != null )
	{
	    if( JavaLog )
		LogJavaMessage( "Destroying drawing." );
	    // Resets the drawing before the reference is dropped, and unhooks the bean from its
	    // screen.
	    viewport.ResetHierarchy();
	    ((GlgScreen)((GlgViewport)viewport).screen).parent_widget = null;
	    viewport = null;
	}

	GlgObject.Unlock();
    }

    /**
     * Copies the bean size into the screen's width and height hints. setBounds on the widget is
     * called only when resize_widget is true and the widget exists.
     */
    void resize_viewport( boolean resize_widget )
    {
	if( viewport == null )
	    return;

	if( JavaLog )
	    LogJavaMessage( "Resizing the drawing." );

	Dimension size = bean.getSize();
	GlgObject screen = ((GlgViewport)viewport).screen;

	((GlgScreen)screen).width_hint = size.width;
	((GlgScreen)screen).height_hint = size.height;

	if( resize_widget && ((GlgScreen)((GlgViewport)viewport).screen).widget != null )
	    ((Component)((GlgScreen)((GlgViewport)viewport).screen).widget).setBounds
		( 0, 0, size.width, size.height );

	if( JavaLog )
	    LogJavaMessage( "Done resizing the drawing." );
    }

// Data: DataURL

    void start_data()
    {
	// Closes any earlier stream and timer, so at most one data timer runs.
	stop_data();

	// Nothing starts after Stop.
	if( stopped )
	    return;

	// If DataURL opens, it is read once in full, then the ready callback runs, then the repeat
	// timer starts. If DataURL is empty or fails to open, the ready callback still runs.
	if( OpenDataURL( DataURL ) )
	{
	    ReadData();

	    // The stream can be null here if stop_data ran while the script was being read.
	    if( stopped || DataStream == null )
		return;

	    CallReady();

	    if( UpdatePeriod > 0 && ! stopped )
	    {
		if( JavaLog )
		    LogJavaMessage( "Starting data thread." );
		// The period is truncated to whole milliseconds: 0.25 s gives 250 and 1.5 s gives 1500.
		DataThread = CreateThread( (int)( 1000 * UpdatePeriod ), this );
		StartThread( DataThread );
	    }
	}
	else
	    CallReady();
    }

    void stop_data()
    {
	// Close errors are ignored; the stream is dropped either way.
	if( DataStream != null )
	{
	    try
	    {
		DataStream.close();
	    }
	    catch( IOException ex ) {}

	    DataStream = null;
	}

	if( DataThread != null )
	{
	    if( JavaLog )
		LogJavaMessage( "Stopping data thread." );

	    // The handle is cleared under the lock before the timer is stopped, so other callers see
	    // null at once.
	    GlgObject.Lock( 78, false );
	    Object thread = DataThread;
	    DataThread = null;
	    GlgObject.Unlock();
	    StopThread( thread );
	}
    }

    /**
     * Marks the drawing ready, then, under the lock, calls the bean's ready callback and then the
     * optional ReadyListener.
     */
    void CallReady()
    {
	// Set before the stop check, so IsReady reports true even when the callbacks are skipped.
	IsReadyFlag = true;

	if( JavaLog )
	    LogJavaMessage( "Is ready." );

	GlgObject.Lock( 76, false );

	// After Stop or null_bean, no callbacks are delivered.
	if( stopped || bean == null )
	{
	    GlgObject.Unlock();
	    return;
	}

	bean.ReadyCallback();

	if( ReadyListener != null )
	    ReadyListener.ReadyCallback( viewport );

	GlgObject.Unlock();
    }

    /**
     * Resets the tick count and the clock that ReadyWaitTime is measured from, then polls every
     * 100 ms.
     */
    void start_init_thread()
    {
	if( JavaLog )
	    LogJavaMessage( "Starting init thread." );

	counter = 0;
	start_time = System.currentTimeMillis();
	InitThread = CreateThread( 100, this );
	StartThread( InitThread );
    }

    /**
     * Clears the handle under the lock and stops the timer outside it, the same as stop_data.
     */
    void stop_init_thread()
    {
	if( InitThread != null )
	{
	    if( JavaLog )
		LogJavaMessage( "Stopping init thread." );
	    GlgObject.Lock( 79, false );
	    Object thread = InitThread;
	    InitThread = null;
	    GlgObject.Unlock();
	    StopThread( thread );
	}
    }

    /**
     * On even ticks the message is shown and on odd ticks it is cleared; at 500 ms per tick it
     * blinks once a second.
     */
    void load_callback()
    {
    // Notify the user if we are taking too long:
	if( parent_applet == null && bean.getAppletContext() != null )
	{
	    if( counter % 2 == 0 )
		bean.showStatus( LoadMessage );
	    else
		bean.showStatus( "" );
	}
    }

    /**
     * With 100 ms ticks, ticks 10, 20 and so on show the message, and ticks 15, 25 and so on clear
     * it. Returns false once more than ReadyWaitTime has passed, which ends the wait.
     */
    boolean init_callback()
    {
    // Notify the user if we are taking too long:
	if( parent_applet == null && bean.getAppletContext() != null )
	{
	    if( counter % 10 == 0 )
		bean.showStatus( "Initializing, please wait..." );
	    else if( counter % 5 == 0 )
		bean.showStatus( "" );
	}

	if( ReadyWaitTime > 0 )
	{
	    long time = System.currentTimeMillis() - start_time;

	    // For example, ReadyWaitTime 3 gives a limit of 3000 ms, so the wait ends on the first
	    // tick after 3 s.
	    if( time > (int)( 1000 * ReadyWaitTime ) )
	    {
		if( JavaLog )
		    LogJavaMessage( "Couldn't wait for paint any longer." );
		return false;
	    }
	}

	return true;
    }

    /**
     * Runs once, when the drawing is ready or the wait has timed out. It reads SetupDataURL once,
     * then starts the DataURL cycle and stops the init timer.
     */
    void init_finished_callback()
    {
    // Remove msg
	if( parent_applet == null && bean.getAppletContext() != null )
	    bean.showStatus( "" );

	if( JavaLog )
	    LogJavaMessage( "Got paint event." );

	// InitThread is still set here, so OpenDataURL logs this as the setup script.
	if( OpenDataURL( SetupDataURL ) )
	{
	    ReadData();

	    if( stopped || DataStream == null )
		return;
	}

	// The handle is cleared before start_data, so later ticks reach the data branch of
	// actionPerformed.
	Object thread = InitThread;
	InitThread = null;

	start_data();

	if( JavaLog )
	    LogJavaMessage( "Stopping init thread." );
	StopThread( thread );
    }

    /**
     * Re-reads DataURL on each tick and calls the bean's UpdateCallback. Returns false, which
     * stops polling, when the URL does not open, the stream was dropped, or UpdatePeriod is no
     * longer positive.
     */
    boolean data_callback()
    {
	if( OpenDataURL( DataURL ) )
	{
	    ReadData();

	    if( stopped || DataStream == null )
		return false;

	    bean.UpdateCallback( viewport );

	    // Setting UpdatePeriod to zero ends polling after the next read.
	    if( UpdatePeriod <= 0 )
		return false;
	}
	else
	    return false;

	return true;
    }

    /**
     * Timer tick dispatch with load first, then init, then data; exactly one job runs per tick.
     */
    public void actionPerformed( ActionEvent aev )
    {
	if( LoadThread != null )
	{
	    counter++;
	    load_callback();
	}
	else if( InitThread != null )
	{
	    // While not ready, each tick counts and checks the timeout. Readiness or a timeout both
	    // finish the init phase.
	    if( ! IsReadyInternal() )
	    {
		counter++;
		if( ! init_callback() )
		    init_finished_callback();
	    }
	    else
		init_finished_callback();
	}
	else
	{
	    // A data tick that returns false closes the stream and stops the data timer.
	    if( ! data_callback() )
		stop_data();
	}
    }

    /**
     * Loop-based counterpart of actionPerformed for use as a thread: it sleeps for the same
     * periods and checks the same handles, and ignores interruptions.
     */
    public void run()
    {
// This method is executed by a thread to manage all timers
	if( LoadThread != null )
	{
	    while( LoadThread != null )
	    {
		try
		{
		    Thread.sleep( 500 );
		}
		catch( java.lang.InterruptedException ex )
		{
		}

		// Quits when Stop ran or the load timer was cleared during the sleep.
		if( stopped || LoadThread == null )
		    return;

		counter++;
		load_callback();
	    }
	}
	else if( InitThread != null )
	{
	    // Polls every 100 ms until ready, cleared or timed out; a break on timeout still reaches
	    // init_finished_callback.
	    while( ! IsReadyInternal() && InitThread != null )
	    {
		try
		{
		    Thread.sleep( 100 );
		}
		catch( java.lang.InterruptedException ex )
		{
		}

		counter++;
		if( stopped || InitThread == null )
		    return;

		if( ! init_callback() )
		    break;
	    }

	    init_finished_callback();
	}
	else if( DataThread != null )
	{
	    while( DataThread != null )
	    {
		try
		{
		    // The period is read again on every pass, so a changed UpdatePeriod applies from the
		    // next sleep.
		    Thread.sleep( (int)( 1000 * UpdatePeriod ) );
		}
		catch( java.lang.InterruptedException ex )
		{
		}

		if( stopped || DataThread == null )
		    return;

		if( ! data_callback() )
		    stop_data();
	    }
	}
    }

    /**
     * Opens a script URL and replaces DataStream with a reader over it. Returns false for an empty
     * name, a malformed URL or a failed connection, and reports the last two.
     */
    boolean OpenDataURL( String url )
    {
	// An empty name means no script; it is not an error.
	if( url == null || url.length() == 0 )
	    return false;

	// Only the log text depends on whether the init timer is active.
	if( InitThread != null )
	{
	    if( JavaLog )
		LogJavaMessage( "Opening SetupDataURL: " + url );
	}
	else
	{
	    if( JavaLog )
		LogJavaMessage( "Opening DataURL: " + url );
	}

	// Relative names resolve against the document base; what remains has to be an absolute URL.
	String url_path = GetFullPath( url );
	URL base = null;
	try
	{
// Complain if the url is wrongly formed.
	    base = new URL( url_path );
	}
	catch( MalformedURLException ex )
	{
	    GlgGlobal.ErrorHandler( "Malformed URL: " + url_path, false );
	    return false;
	}

	InputStream is;

	// The lock taken here is released on both the failure path and the success path below.
	if( SyncLoading )
	{
// Free as much memory as possible before loading.
	    System.gc();
	    System.runFinalization();
	    GlgObject.Lock( 90, false );
	}

	try
	{
	    URLConnection conn = base.openConnection();
	    // Turning caching off makes every poll fetch the current content.
	    conn.setUseCaches( false );
	    is = conn.getInputStream();
	}
	catch( IOException ex )
	{
	    GlgGlobal.ErrorHandler( "Can't open data URL: " + url_path, false );
	    if( SyncLoading )
		GlgObject.Unlock();
	    return false;
	}

	if( SyncLoading )
	    GlgObject.Unlock();

	// An earlier stream is closed before it is replaced.
	if( DataStream != null )
	{
	    try
	    {
		DataStream.close();
	    }
	    catch( IOException ex ) {}
	}

	// InputStreamReader without a charset uses the platform default encoding.
	DataStream = new BufferedReader( new InputStreamReader( is ) );
	return true;
    }

    /**
     * Runs each line of DataStream as a script command on the viewport. Ends at end of stream,
     * when the stream or viewport becomes null, or after a read error, which leaves buf null.
     */
    void ReadData()
    {
	while( true )
	{
	    String buf = null;
	    try
	    {
		if( DataStream == null )
		    return;

		buf = DataStream.readLine();
	    }
	    catch( IOException ex )
	    {
		if( DataStream == null )
		    return;

		// The message is chosen by whether the data timer exists.
		if( DataThread == null )
		    GlgGlobal.ErrorHandler( "Error reading SetupDataURL.", false );
		else
		    GlgGlobal.ErrorHandler( "Error reading DataURL.", false );
	    }

	    if( buf != null && viewport != null )
	    {
		if( ResourceLog )
		    LogResourceMessage( "Script command: " + buf );

		// The viewport is checked again under the lock, because destroy_drawing sets it to null
		// while holding the same lock.
		GlgObject.Lock( 5, false );
		if( viewport == null )
		{
		    GlgObject.Unlock();
		    return;
		}

		// One line is run per lock hold, so other work can take the lock between lines.
		GlgScript.obInterpretMessage( viewport, buf, null );
		GlgObject.Unlock();
	    }
	    else
		break;
	}

	// The log label follows the same DataThread test as the error message.
	if( DataThread == null )
	{
	    if( JavaLog )
		LogJavaMessage( "Finished reading SetupDataURL." );
	}
	else
	{
	    if( JavaLog )
		LogJavaMessage( "Finished reading DataURL." );
	}
    }

// Internal resource methods use the set_value script command.

    void SetResource( String resource, boolean update )
    {
	// Null or empty entries are skipped, so unset H and V slots cost nothing.
	if( viewport == null || resource == null || resource.length() == 0 )
	    return;

	GlgObject.Lock( 6, false );
	// For example, an entry "X" runs as the script line "set_value X".
	GlgScript.obInterpretMessage( viewport, "set_value " + resource, null );

	// The update runs while the lock is still held.
	if( update )
	    UpdateViewport();

	GlgObject.Unlock();
    }

    /**
     * Applies the records marked changed whose v_type fits the phase. Resource type 1 sets a
     * string, 2 a double and 3 a point; any other type is reported as fatal.
     */
    void SetCustomProperties( boolean v_type )
    {
	if( property_list == null )
	    return;

	for( int i = 0; i < property_list.size(); i++ )
	{
	    GlgPropertyRecord pr = (GlgPropertyRecord)property_list.elementAt( i );

	    // Records not marked changed are skipped, so defaults stored in the drawing are kept.
	    if( pr.changed && pr.v_type == !v_type )
	    {
		switch( pr.resource_type )
		{
		case 1: // string
		    SetSResource( pr.resource_name, pr.string_value );
		    break;
		case 2: // double
		    SetDResource( pr.resource_name, pr.x );
		    break;
		case 3: // point
		    SetGResource( pr.resource_name, pr.x, pr.y, pr.z );
		    break;
		default:
		    GlgGlobal.ErrorHandler( "Invalid default case.", true );
		    break;
		}
	    }
	}
    }

    /**
     * print, not println: no line break is added.
     */
    void PrintToJavaConsole( String str )
    {
	System.out.print( str );
    }

    /**
     * Returns the previous setting so the caller can restore it.
     */
    boolean SetSyncLoading( boolean sync_loading )
    {
	boolean old = SyncLoading;
	SyncLoading = sync_loading;

	return old;
    }

    /**
     * Only logs; this class never evaluates the expression.
     */
    void EvalJavaExpression( String expr )
    {
	if( JavaLog )
	    LogJavaMessage( "Use GlgNetscapeBean to use JavaScript  callbacks." );
    }

// Resource Accessor Methods
    Object GetDrawingResource() { return DrawingResource; }

    /**
     * The value has to be a String or null. An equal value returns early without reloading; any
     * other value clears the custom properties and reloads.
     */
    void SetDrawingResource( Object value )
    {
	String val = (String)value;
	if( JavaLog )
	    LogJavaMessage( "Setting DrawingResource: " + val );

	// Compares so that nulls are handled: null equals null, and null never equals a string.
	if( DrawingResource == null? val == null:
	    DrawingResource.equals( val ) )
	    return;
	DrawingResource = val;

// Drop the properties set for the previous drawing.
	property_list = null;

	load_drawing();
    }

    /**
     * Same rules as SetDrawingResource: no reload for an equal value, otherwise the properties are
     * dropped and the drawing reloads.
     */
    void SetDrawingURL( String value )
    {
	if( JavaLog )
	    LogJavaMessage( "Setting DrawingURL: " + value );

// Do not reload, if the string was just reset to the same value.
	if( DrawingURL == null? value == null:
	    DrawingURL.equals( value ) )
	    return;
	DrawingURL = value;

// Drop the properties set for the previous drawing.
	property_list = null;

	load_drawing();
    }

    String GetDrawingURL() { return DrawingURL; }

    /**
     * Same equal-value check, property reset and reload for the file source.
     */
    void SetDrawingFile( String value )
    {
	if( JavaLog )
	    LogJavaMessage( "Setting DrawingFile: " + value );

	if( DrawingFile == null? value == null:
	    DrawingFile.equals( value ) )
	    return;
	DrawingFile = value;

	property_list = null;

	load_drawing();
    }

    String GetDrawingFile() { return DrawingFile; }

    /**
     * Same equal-value check, property reset and reload for DrawingName.
     */
    void SetDrawingName( String value )
    {
	if( JavaLog )
	    LogJavaMessage( "Setting DrawingName: " + value );

	if( DrawingName == null? value == null:
	    DrawingName.equals( value ) )
	    return;
	DrawingName = value;

	property_list = null;

	load_drawing();
    }

    String GetDrawingName() { return DrawingName; }

    /**
     * Before the drawing is ready, the new URL is simply used when init finishes. Once ready, the
     * data cycle restarts at once.
     */
    void SetDataURL( String value )
    {
	if( JavaLog )
	    LogJavaMessage( "Setting DataURL: " + value );
	DataURL = value;
	if( IsReady() )
	{
	    // Cleared so that CallReady marks ready again after the new script has been read.
	    IsReadyFlag = false;
	    start_data();
	}
    }

    String GetDataURL() { return DataURL; }

    /**
     * Takes effect only at the next load, since the setup script runs once per load.
     */
    void SetSetupDataURL( String value )
    {
	if( JavaLog )
	    LogJavaMessage( "Setting SetupDataURL: " + value );
	SetupDataURL = value;
    }

    String GetSetupDataURL() { return SetupDataURL; }

    /**
     * Starts polling only when the period is positive, the drawing is ready and no data timer is
     * running; a running timer keeps going.
     */
    void SetUpdatePeriod( double value )
    {
	if( JavaLog )
	    LogJavaMessage( "Setting UpdatePeriod = " + value );

	UpdatePeriod = value;

	if( UpdatePeriod > 0 && IsReady() )
	{
	    if( DataThread == null )
	    {
		IsReadyFlag = false;
		start_data();
	    }
	}
    }

    double GetUpdatePeriod() { return UpdatePeriod; }

    boolean GetTraceHRef() { return TraceHRef; }

    /**
     * Turns trace forwarding on even when value is false; the viewport registration still happens
     * only at load.
     */
    void SetTraceHRef( boolean value ) 
    { 
	TraceHRef = value;
	UseTrace = true;
    }

    String GetHRefTarget() { return HRefTarget; }

    /**
     * A null target makes ShowURL open left clicks in the current window.
     */
    void SetHRefTarget( String value ) 
    { 
	HRefTarget = value;
    }

    boolean GetIgnoreErrors() { return IgnoreErrors; }

    /**
     * Installs this object, whose Error discards messages, or restores the default handler with
     * null.
     */
    void SetIgnoreErrors( boolean value ) 
    {
	IgnoreErrors = value; 

	if( IgnoreErrors )
	    GlgObject.SetErrorHandler( this );
	else 
	    GlgObject.SetErrorHandler( null );
    }

    /**
     * Returns the component itself as the property holder.
     */
    Object GetCustomProperties() { return this; }

    /**
     * Differs from the boolean SetCustomProperties; this one only prints a message.
     */
    void SetCustomProperties( Object value )
    {
	System.out.println( "Can't set CustomProperties using " +
	    "SetCustomProperties, use SetResource methods instead." );
    }

    /**
     * Discards every message while installed as handler.
     */
    public void Error( String message )
    {
// Errors are ignored when IgnoreErrors is set.
    }

// Internal Methods
    boolean IsReady() { return( IsReadyFlag ); }

    /**
     * With ReadyName empty, the drawing is ready once NumPaintEvents reaches ReadyCount;
     * ReadyCount 2 means ready on the second exposure. Otherwise it waits for the named viewport's
     * first exposure.
     */
    boolean IsReadyInternal()
    {
	boolean ready;
	if( ReadyName == null || ReadyName.length() == 0 )
	{
	    ready = NumPaintEvents >= ReadyCount;
	}
	else
	    ready = GotReadyName;

	return ready;
    }

    /**
     * Counts first-exposure events since the last load.
     */
    int GetPaintCount()
    {
	return NumPaintEvents;
    }

    /**
     * Sends all seven callback types to the bean. Input and select are then switched on and both
     * trace types switched off, although AddListener had set them.
     */
    void InitListeners()
    {
	AddListener( 1, bean );
	AddListener( 2, bean );
	AddListener( 3, bean );
	AddListener( 8, bean );
	AddListener( 4, bean );
	AddListener( 5, bean );
	AddListener( 6, bean );

	UseInput = true;
	UseSelect = true;

	UseTrace = false;
	UseTrace2 = false;
    }

    /**
     * Stores a listener under its type code and returns the previous one. Passing null clears the
     * matching Use flag; an unknown type is reported and returns null.
     */
    Object AddListener( int type, Object listener )
    {
	Object old = null;

	switch( type )
	{
	case 1: // input
	    old = InputListener;
	    InputListener = (GlgInputListener)listener;
	    // The Use flags for input, select and trace follow whether a listener is set; ready, H and
	    // V have no flag.
	    UseInput = InputListener != null;
	    break;
	case 2: // select
	    old = SelectListener;
	    SelectListener = (GlgSelectListener)listener;
	    UseSelect = SelectListener != null;
	    break;
	case 3: // trace
	    old = TraceListener;
	    TraceListener = (GlgTraceListener)listener;
	    UseTrace = TraceListener != null;
	    break;
	case 8: // trace2
	    old = Trace2Listener;
	    Trace2Listener = (GlgTraceListener)listener;
	    UseTrace2 = Trace2Listener != null;
	    break;
	case 4: // ready
	    old = ReadyListener;
	    ReadyListener = (GlgReadyListener)listener;
	    break;
	case 5: // H resources
	    old = HListener;
	    HListener = (GlgHListener)listener;
	    break;
	case 6: // V resources
	    old = VListener;
	    VListener = (GlgVListener)listener;
	    break;
	default:
	    GlgGlobal.ErrorHandler( "Invalid GlgBean callback type.", false );
	    return null;
	}

	return old;
    }

// Uses InputCallback for bean's internal implementation.
    public void InputCallback( GlgObject viewport, GlgObject message_obj )
    {
	// Events that arrive after the drawing is destroyed are dropped.
	if( this.viewport == null )
	    return;

	// Format and Action together decide which of the cases below apply.
	String data_format = message_obj.GetSResource( "Format" );
	String action = message_obj.GetSResource( "Action" );

	if( "Window".equals( data_format ) )
	{
	    if( "FirstExposure".equals( action ) )
	    {
		// Every first exposure counts, whatever viewport it comes from.
		NumPaintEvents++;

		if( ReadyName != null )
		{
		    String origin = message_obj.GetSResource( "Origin" );
		    // Compares so that nulls are handled; a null Origin matches only when ReadyName is
		    // null.
		    if( origin == null? ReadyName == null:
			origin.equals( ReadyName ) )
			GotReadyName = true;
		}
	    }
	}

	// Checked again before the update, since UpdateViewport does not check for null.
	if( this.viewport == null )
	    return;

// Update the drawing after the input event.
	if( InputUpdates )
	    UpdateViewport();

// Pass the event to the user's input listener.
	if( UseInput && InputListener != null )
	    InputListener.InputCallback( viewport, message_obj );

	// The user listener may have replaced or dropped the drawing, so the check is repeated.
	if( this.viewport == null )
	    return;

// Trace hrefs of the selected objects.
	if( TraceHRef && ( "ObjectSelection".equals( data_format ) ) )
	{
	    // Empty when the pointer has left all objects.
	    GlgObject selection_array = (GlgObject)GlgResUtil.obGetTypedResourceGen
		( message_obj, "SelectionArray", 4, false, false, false );

	    // For example, a selection of a rectangle without href inside a group with href yields the
	    // group's href.
	    if( selection_array != null )
	    {
		int i, size = selection_array.GetSize();
		GlgObject base_obj;
		String href;

		// Takes the first selected element with a non-empty href and stops there.
		for( i = 0; i < size; i++ )
		{
		    base_obj = (GlgObject)selection_array.GetElement( i );
		    if( ( href = GetHref( base_obj ) ) != null && href.length() != 0 )
		    {
			// Hovering shows the hand cursor and the href; a click opens it with the mouse button
			// index.
			if( "MouseMove".equals( action ) )
			{
			    SetGoCursor( viewport, true );
			    if( bean.getAppletContext() != null )
				bean.showStatus( "href:" + href );
			    TraceMessage = true;
			}
			else if( "MouseClick".equals( action ) )
			{
			    int button = message_obj.GetDResource( "ButtonIndex" ).intValue();
			    ShowURL( href, button );
			}
			// Returns early, so the status reset below does not run.
			return;
		    }
		}
	    }

// If we are at this point, object selection did not have any URL trace hrefs
	    if( bean.getAppletContext() != null )
		bean.showStatus( "" );
	    // No href under the pointer: the cursor and status go back to normal.
	    SetGoCursor( viewport, false );
	    TraceMessage = false;
	}
    }

// This is the handler for the selection triggers.
    public void SelectCallback( GlgObject viewport, Object[] selection, int type )
    {
	// Forwarded only when select forwarding is on and a listener is set.
	if( UseSelect && SelectListener != null )
	    SelectListener.SelectCallback( viewport, selection, type );
    }
    
// This is the handler for the Trace callbacks
    public void TraceCallback( GlgObject viewport, GlgTraceData trace_data )
    {
	// The component is the viewport's trace and trace2 listener; the flag marks trace2 events.
	if( trace_data.trace2 )
	    Trace2Callback( viewport, trace_data );
	else if( UseTrace && TraceListener != null )
	    TraceListener.TraceCallback( viewport, trace_data );
    }

    public void Trace2Callback( GlgObject viewport, GlgTraceData trace_data )
    {
	// Forwarded only when trace2 forwarding is on and a listener is set.
	if( UseTrace2 && Trace2Listener != null )
	    Trace2Listener.TraceCallback( viewport, trace_data );
    }

    /**
     * Opens an href through the applet context. Without a context, or for a malformed URL, it
     * returns false and shows nothing.
     */
    boolean ShowURL( String url, int button )
    {
	if( bean.getAppletContext() == null )
	    return false;

	String url_path = GetFullPath( url );
	URL base = null;
	try
	{
	    base = new URL( url_path );
	}
	catch( MalformedURLException ex )
	{
	    GlgGlobal.ErrorHandler( "Malformed URL: " + url_path, false );
	    return false;
	}

	// A left click with a null target opens the page in the current window. Anything else goes to
	// HRefTarget, or to "_blank" when HRefTarget is null.
	if( button == 1 && HRefTarget == null )
	    // If the Left button was pressed, load the page in a current window.
	    bean.getAppletContext().showDocument( base );
	else
	    bean.getAppletContext().showDocument( base, HRefTarget == null? "_blank": 
		HRefTarget );
	return true;
    }

    /**
     * Sets the hand or the default cursor on the viewport's screen widget.
     */
    static void SetGoCursor( GlgObject viewport, boolean status )
    {
	Cursor cursor;
	if( status )
	    cursor = Cursor.getPredefinedCursor( Cursor.HAND_CURSOR );
	else
	    cursor = Cursor.getDefaultCursor();

	((Component)((GlgScreen)((GlgViewport)viewport).screen).widget).setCursor( cursor );
    }

// Returns the $href of the object or of its closest parent that has one.
// Invisible objects have no href.
    static String GetHref( GlgObject base_obj )
    {
	// A null parent ends the recursion at the top of the tree.
	if( base_obj == null )
	    return null;

// Skip the invisible elements
	if( base_obj.GetDResource( "Visibility" ).doubleValue() == 0.0 )
	    return null;

	// A string lookup of the object's own $href; a null result moves on to the parent.
	String href = (String)GlgResUtil.obGetTypedResourceGen
	    ( base_obj, "$href", 1, false, false, false );
	if( href != null )
	    return href;

	// An object without an href takes the nearest ancestor's href; an invisible object gives null
	// for itself.
	return GetHref( GlgHUtil.obGetParent( base_obj ) );
    }

// Resources
// Without a viewport, only $config/ variables are accessible.

    double GetDResource( String name )
    {
	if( APILog )
	    LogAPIMessage( "GetDResource( " + name + ")" );

	// Reads from the viewport or, without one, from a $config/ global. Any other name gives 0.
	GlgDouble double_obj = null;
	if( viewport != null )
	    double_obj = viewport.GetDResourceObj( name );
	else if( name != null && name.startsWith( "$config/" ) )
	    double_obj = (GlgDouble)GlgResUtil.obGetTypedResourceGen
		( null, name, 2, true, false, false );

	// A missing resource and a stored 0 both return 0.
	double value = 0.;
	if( double_obj != null )
	{
	    // The value is copied before the temporary holder goes back to the cache and is zeroed.
	    value = double_obj.dvalue;
	// Return the temporary object to the cache
	    if( double_obj != null ) { GlgUtil.FreeCacheObject( GlgGlobal.double_array, 
		double_obj ); double_obj.dvalue = 0; double_obj = null; }
	}

	return value;
    }

    String GetSResource( String name )
    {
	if( APILog )
	    LogAPIMessage( "GetSResource( " + name + ")" );

	// Same rule as GetDResource: viewport first, otherwise only $config/ names, otherwise null.
	if( viewport != null )
	    return viewport.GetSResource( name );
	else if( name != null && name.startsWith( "$config/" ) )
	    return (String)GlgResUtil.obGetTypedResourceGen
		( null, name, 1, true, false, false );
	return null;
    }

    GlgPoint GetGResource( String name )
    {
	if( APILog )
	    LogAPIMessage( "GetGResource( " + name + ")" );

	// Returns the point from the viewport or a $config/ point; null when neither applies.
	if( viewport != null )
	    return viewport.GetGResource( name );
	else if( name != null && name.startsWith( "$config/" ) )
	    return (GlgPoint)GlgResUtil.obGetTypedResourceGen
		( null, name, 3, true, false, false );
	return null;
    }

    double GetXResource( String name )
    {
	if( APILog )
	    LogAPIMessage( "GetXResource( " + name + ")" );

	// The X, Y and Z getters read the same point and return one coordinate, or 0 when it is
	// missing.
	GlgPoint point = null;
	if( viewport != null )
	    point = viewport.GetGResource( name );
	else if( name != null && name.startsWith( "$config/" ) )
	    point = (GlgPoint)GlgResUtil.obGetTypedResourceGen
		( null, name, 3, true, false, false );

	if( point != null )
	    return point.x;
	else
	    return 0.;
    }

    double GetYResource( String name )
    {
	if( APILog )
	    LogAPIMessage( "GetYResource( " + name + ")" );

	GlgPoint point = null;
	if( viewport != null )
	    point = viewport.GetGResource( name );
	else if( name != null && name.startsWith( "$config/" ) )
	    point = (GlgPoint)GlgResUtil.obGetTypedResourceGen
		( null, name, 3, true, false, false );

	if( point != null )
	    return point.y;
	else
	    return 0.;
    }

    double GetZResource( String name )
    {
	if( APILog )
	    LogAPIMessage( "GetZResource( " + name + ")" );

	GlgPoint point = null;
	if( viewport != null )
	    point = viewport.GetGResource( name );
	else if( name != null && name.startsWith( "$config/" ) )
	    point = (GlgPoint)GlgResUtil.obGetTypedResourceGen
		( null, name, 3, true, false, false );

	if( point != null )
	    return point.z;
	else
	    return 0.;
    }

    /**
     * With a viewport, any name is passed on. Without one, only $config/ names are set; others
     * return false.
     */
    boolean SetDResource( String name, double value )
    {
	if( APILog )
	    LogAPIMessage( "SetDResource( " + name + ")" );

	if( viewport == null )
	{
// Without a viewport, only $config/ variables can be set.
	    if( name != null && name.startsWith( "$config/" ) )
		return GlgResUtil.obSetTypedResourceGen( null, name,
		    2, value, false, false );
	    else
		return false;
	}

	return viewport.SetDResource( name, value );
    }

    /**
     * The same as the two-argument form, passing the update flag through.
     */
    boolean SetDResource( String name, double value, boolean update )
    {
	if( APILog )
	    LogAPIMessage( "SetDResource( " + name + ")" );

	if( viewport == null )
	{
// Without a viewport, only $config/ variables can be set.
	    if( name != null && name.startsWith( "$config/" ) )
		return GlgResUtil.obSetTypedResourceGen( null, name,
		    2, value, update, false );
	    else
		return false;
	}

	return viewport.SetDResource( name, value, update );
    }

    /**
     * The string setters follow the same viewport-or-$config/ rule.
     */
    boolean SetSResource( String name, String value )
    {
	if( APILog )
	    LogAPIMessage( "SetSResource( " + name + ")" );

	if( viewport == null )
	{
// Without a viewport, only $config/ variables can be set.
	    if( name != null && name.startsWith( "$config/" ) )
		return GlgResUtil.obSetTypedResourceGen( null, name,
		    1, value, false, false );
	    else
		return false;
	}

	return viewport.SetSResource( name, value );
    }

    boolean SetSResource( String name, String value, boolean update )
    {
	if( APILog )
	    LogAPIMessage( "SetSResource( " + name + ")" );

	if( viewport == null )
	{
// Without a viewport, only $config/ variables can be set.
	    if( name != null && name.startsWith( "$config/" ) )
		return GlgResUtil.obSetTypedResourceGen( null, name,
		    1, value, update, false );
	    else
		return false;
	}

	return viewport.SetSResource( name, value, update );
    }

    boolean SetGResource( String name, double x, double y, double z )
    {
	if( APILog )
	    LogAPIMessage( "SetGResource( " + name + ")" );

	if( viewport == null )
	{
// Without a viewport, only $config/ variables can be set.
	    if( name != null && name.startsWith( "$config/" ) )
	    {
		// A temporary point carries the coordinates and goes back to the cache after the call.
		GlgPoint value = GlgUtil.NewPointValue( x, y, z );

		boolean result = GlgResUtil.obSetTypedResourceGen( null, name,
		    3, value, false, false );

	    // Free the tmp allocated point
		if( value != null ) { GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, value );
		    value.init(); value = null; }

		return result;
	    }
	    else
		return false;
	}

	return viewport.SetGResource( name, x, y, z );
    }

    /**
     * The update flag is passed through to the $config/ or viewport setter.
     */
    boolean SetGResource( String name, double x, double y, double z, boolean update )
    {
	if( APILog )
	    LogAPIMessage( "SetGResource( " + name + ")" );

	if( viewport == null )
	{
// Without a viewport, only $config/ variables can be set.
	    if( name != null && name.startsWith( "$config/" ) )
	    {
		GlgPoint value = GlgUtil.NewPointValue( x, y, z );

		boolean result = GlgResUtil.obSetTypedResourceGen( null, name,
		    3, value, update, false );

	    // Free the tmp allocated point
		if( value != null ) { GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, value );
		    value.init(); value = null; }

		return result;
	    }
	    else
		return false;
	}

	return viewport.SetGResource( name, x, y, z, update );
    }

// Resource Conversion Functions
    boolean SetSResourceFromD( String name, String format, double value )
    {
	if( APILog )
	    LogAPIMessage( "SetSResourceFromD( " + name + ")" );

	// No $config/ route: returns false without a drawing.
	if( viewport == null )
	    return false;
	else
	    return viewport.SetSResourceFromD( name, format, value );
    }

    boolean SetSResourceFromD( String name, String format, double value, boolean update )
    {
	if( APILog )
	    LogAPIMessage( "SetSResourceFromD( " + name + ")" );

	if( viewport == null )
	    return false;
	else
	    return viewport.SetSResourceFromD( name, format, value, update );
    }

    /**
     * False when no drawing is loaded.
     */
    boolean HasResourceObject( String name )
    {
	if( APILog )
	    LogAPIMessage( "HasResourceObject( " + name + ")" );

	if( viewport == null )
	    return false;
	else
	    return viewport.HasResourceObject( name );
    }

// Tags
    double GetDTag( String name )
    {
	if( APILog )
	    LogAPIMessage( "GetDTag( " + name + ")" );

	// Tags are read only from a loaded drawing; missing tags read as 0.
	GlgDouble double_obj = null;
	if( viewport != null )
	    double_obj = viewport.GetDTagObj( name );

	double value = 0.;
	if( double_obj != null )
	{
	    value = double_obj.dvalue;
	// Return the temporary object to the cache
	    if( double_obj != null ) { GlgUtil.FreeCacheObject( GlgGlobal.double_array, 
		double_obj ); double_obj.dvalue = 0; double_obj = null; }
	}

	return value;
    }

    String GetSTag( String name )
    {
	if( APILog )
	    LogAPIMessage( "GetSTag( " + name + ")" );

	// Null without a drawing or when the tag is missing.
	if( viewport != null )
	    return viewport.GetSTag( name );
	return null;
    }

    GlgPoint GetGTag( String name )
    {
	if( APILog )
	    LogAPIMessage( "GetGTag( " + name + ")" );

	if( viewport != null )
	    return viewport.GetGTag( name );
	return null;
    }

    boolean SetDTag( String name, double value, boolean update )
    {
	if( APILog )
	    LogAPIMessage( "SetDTag( " + name + ")" );

	// Tag setters return false without a drawing.
	if( viewport == null )
	    return false;
	else
	    return viewport.SetDTag( name, value, update );
    }

    boolean SetSTag( String name, String value, boolean update )
    {
	if( APILog )
	    LogAPIMessage( "SetSTag( " + name + ")" );

	if( viewport == null )
	    return false;
	else
	    return viewport.SetSTag( name, value, update );
    }

    boolean SetGTag( String name, GlgPoint value, boolean update )
    {
	if( APILog )
	    LogAPIMessage( "SetGTag( " + name + ")" );

	if( viewport == null )
	    return false;
	else
	    return viewport.SetGTag( name, value, update );
    }

// Tag Conversion Functions
    boolean SetSTagFromD( String name, String format, double value, boolean update )
    {
	if( APILog )
	    LogAPIMessage( "SetSTagFromD( " + name + ")" );

	// Formats the double through the viewport; false without a drawing.
	if( viewport == null )
	    return false;
	else
	    return viewport.SetSTagFromD( name, format, value, update );
    }

    /**
     * False when no drawing is loaded.
     */
    boolean HasTagObject( String name )
    {
	if( APILog )
	    LogAPIMessage( "HasTagObject( " + name + ")" );

	if( viewport == null )
	    return false;
	else
	    return viewport.HasTagObject( name );
    }

// Utilities

    void Update()
    {
	if( APILog )
	    LogAPIMessage( "Update" );

	// Skips the update when no drawing is loaded.
	if( viewport != null )
	    UpdateViewport();
    }

    /**
     * Does not check for null; callers check viewport first.
     */
    void UpdateViewport()
    {
	viewport.Update();
    }

    /**
     * Does nothing without a drawing.
     */
    void Reset()
    {
	if( APILog )
	    LogAPIMessage( "Reset" );

	if( viewport != null )
	    viewport.Reset();
    }

    void Bell()
    {
	GlgObject.Bell();
    }

    /**
     * Prints the loaded drawing; false without one.
     */
    boolean Print( String printer_name, double x, double y, double width, double height, 
	boolean portrait, boolean stretch )
    {
	if( APILog )
	    LogAPIMessage( "Print" );

	if( viewport == null )
	    return false;
	return viewport.Print( printer_name, x, y, width, height, portrait, stretch );
    }

// JS API
    String CreateIndexedName( String prefix, int index )
    {
	if( APILog )
	    LogAPIMessage( "CreateIndexedName(" + prefix + "," + index + ")" );

	// Calls the static helper directly; no drawing is needed.
	return GlgObject.CreateIndexedName( prefix, index );
    }

    boolean IsDemo()
    {
	// Returns the global flag unchanged.
	return GlgGlobal.load_colors;
    }

// GlgGraphics API

    GlgObject GetViewport()
    {
	if( APILog )
	    LogAPIMessage( "GetViewport" );

	return viewport;
    }

    /**
     * Another name for SetDrawingObject.
     */
    boolean SetViewport( GlgObject new_viewport )
    {
	return SetDrawingObject( new_viewport );
    }

    GlgObject GetDrawingObject()
    {
	if( APILog )
	    LogAPIMessage( "GetDrawingObject" );

	return DrawingObject;
    }

    /**
     * Compares by reference: only a different object clears the properties and reloads, and the
     * result is always true. Null falls back to the string sources.
     */
    boolean SetDrawingObject( GlgObject new_viewport )
    {
	if( APILog )
	    LogAPIMessage( "SetDrawingObject" );

	if( new_viewport != DrawingObject )
	{
	    DrawingObject = new_viewport;
	    property_list = null;
	    load_drawing();
	}

	return true;
    }

// Loads a widget from a path expanded relative to the document base.
    GlgObject LoadWidget( String drawing_name, int is_resource )
    {
	if( APILog )
	    LogAPIMessage( "LoadWidget(" + drawing_name + ")" );

	// The path is resolved against the document base. The widget is returned without being shown.
	return GlgObject.LoadWidget( GetFullPath( drawing_name ), is_resource );
    }

    GlgObject LoadWidget( GlgObject drawing_object )
    {
	if( APILog )
	    LogAPIMessage( "LoadWidgetFromObject" );

	// Wraps an existing object as a widget; the current drawing stays.
	return GlgObject.LoadWidget( drawing_object );
    }

// Methods that operate on the given object or, if it is null, on the viewport

    void InitialDraw( GlgObject viewport )
    {
	// The methods from here on act on the given object, or on the viewport when it is null, and
	// return a default when both are null.
	if( APILog )
	    LogAPIMessage( "InitialDraw" );

	// A null argument falls back to the current drawing.
	if( viewport == null )
	    viewport = this.viewport;
	if( viewport != null )
	    viewport.InitialDraw();
    }

    void SetupHierarchy( GlgObject top_object )
    {
	if( APILog )
	    LogAPIMessage( "SetupHierarchy" );

	// Same fallback to the current drawing.
	if( top_object == null )
	    top_object = viewport;
	if( top_object != null )
	    top_object.SetupHierarchy();
    }

    /**
     * Same fallback; ResetHierarchy on the main drawing is also part of destroy_drawing.
     */
    void ResetHierarchy( GlgObject top_object )
    {
	if( APILog )
	    LogAPIMessage( "ResetHierarchy" );

	if( top_object == null )
	    top_object = viewport;
	if( top_object != null )
	    top_object.ResetHierarchy();
    }

// Returns a copy of the object.
    GlgObject CopyObject( GlgObject object )
    {
	if( APILog )
	    LogAPIMessage( "CopyObject" );

	// A null argument copies the whole drawing.
	if( object == null )
	    object = viewport;

	if( object == null )
	    return null;

	return object.CopyObject();
    }

    GlgObject CloneObject( GlgObject object, int shallow_deep )
    {
	if( APILog )
	    LogAPIMessage( "CloneObject" );

	// A null argument clones the whole drawing with the given depth.
	if( object == null )
	    object = viewport;

	if( object == null )
	    return null;

	return object.CloneObject( shallow_deep );
    }

// Returns the object unchanged.
    GlgObject ReferenceObject( GlgObject object )
    {
	if( APILog )
	    LogAPIMessage( "ReferenceObject" );

	// Only logs and returns the argument.
	return object;
    }

// Does nothing besides logging.
    void DropObject( GlgObject object )
    {
	// Only logs; the object is not changed.
	if( APILog )
	    LogAPIMessage( "DropObject" );
    }

// Load a drawing as an object.
    GlgObject LoadObject( String drawing_name, int is_resource )
    {
	if( APILog )
	    LogAPIMessage( "LoadObject" );

	// Loads through a resolved path, as LoadWidget does.
	return GlgObject.LoadObject( GetFullPath( drawing_name ), is_resource );
    }

// Save the given object into a file of the given name.
    boolean SaveObject( GlgObject object, String drawing_name )
    {
	if( APILog )
	    LogAPIMessage( "SaveObject" );

	// A null object saves the whole drawing.
	if( object == null )
	    object = viewport;

	if( object == null )
	    return false;

	return object.SaveObject( drawing_name );
    }

// Container methods
// Add the object to the top or to the bottom of a group
    boolean AddObjectToTop( GlgObject container, Object add_object )
    {
	// Top and bottom differ only in the where value: 2 here, 1 for bottom.
	return AddObject( container, add_object, 2, 2 );
    }

    boolean AddObjectToBottom( GlgObject container, Object add_object )
    {
	// The bottom counterpart of AddObjectToTop.
	return AddObject( container, add_object, 1, 2 );
    }

// Add the given object at the specified location
    boolean AddObjectAt( GlgObject container, Object add_object, int index )
    {
	if( APILog )
	    LogAPIMessage( "AddObjectAt" );

	// A null container falls back to the drawing.
	if( container == null )
	    container = viewport;

	if( container == null )
	    return false;

	return container.AddObjectAt( add_object, index );
    }

// Add the object to the group
    boolean AddObject( GlgObject container, Object add_object, int where, int what )
    {
	// Passes where and what on to the container unchanged.
	if( APILog )
	    LogAPIMessage( "AddObject" );

	if( container == null )
	    container = viewport;

	if( container == null )
	    return false;

	return container.AddObject( add_object, where, what );
    }

// Delete the top or the bottom object in the group
    boolean DeleteTopObject( GlgObject container )
    {
	// Uses the same where values as the add helpers: 2 for top, 1 for bottom.
	return DeleteObject( container, null, 2, 2 );
    }

    boolean DeleteBottomObject( GlgObject container )
    {
	// The bottom counterpart of DeleteTopObject.
	return DeleteObject( container, null, 1, 2 );
    }

// Delete the object at the specified location.
    boolean DeleteObjectAt( GlgObject container, int index )
    {
	// Index-based delete in the container.
	if( APILog )
	    LogAPIMessage( "DeleteObjectAt" );

	if( container == null )
	    container = viewport;

	if( container == null )
	    return false;

	return container.DeleteObjectAt( index );
    }

// Delete an object from the group
    boolean DeleteObject( GlgObject container, Object delete_object )
    {
	if( APILog )
	    LogAPIMessage( "DeleteObject" );

	if( container == null )
	    container = viewport;

	if( container == null )
	    return false;

	// Returns false without deleting anything when the object is not in the container.
	if( ! container.ContainsObject( delete_object ) )
	    return false;

	return DeleteObject( container, null, 3, 2 );
    }

// Delete an object from the group; delete_object is not used.
    boolean DeleteObject( GlgObject container, Object delete_object, int where, int what )
    {
	// The where and what codes go to the container unchanged.
	if( APILog )
	    LogAPIMessage( "DeleteObject" );

	if( container == null )
	    container = viewport;

	if( container == null )
	    return false;

	return container.DeleteObject( where, what );
    }

// Find an object inside a group.
// For *what* 100, *what_object* is a Double or GlgDouble holding the index.
    Object FindObject( GlgObject container, 
	Object what_object, int what, Object conversion_data )
    {
	if( APILog )
	    LogAPIMessage( "FindObject" );

	if( container == null )
	    container = viewport;

	if( container == null )
	    return null;

	// For what 100 the index is truncated: a Double or GlgDouble of 2.9 looks up index 2. What 1
	// and 2 search by object with different modes; anything else is reported as fatal.
	switch( what )
	{
	case 100:
	    int index;
	    // Any other index type is reported and returns null.
	    if( what_object instanceof Double )
		index = ( (Double)what_object ).intValue();
	    else if( what_object instanceof GlgDouble )
		index = (int)( (GlgDouble)what_object ).dvalue;
	    else
	    {
		GlgGlobal.ErrorHandler( "Invalid type of the index object.", false );
		return null;
	    }
	    return ((GlgContainer)container).FindBy( index, 0, null );
	case 1:
	    return ((GlgContainer)container).Find( 
		what_object, 0, 0, null, 0 );
	case 2:
	    return ((GlgContainer)container).Find( 
		what_object, 0, 0, null, 2 );
	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    return null;
	}
    }

// Searches for an object with the given name in a container.
    Object FindNamedObject( GlgObject container, String name )
    {
	if( APILog )
	    LogAPIMessage( "FindNamedObject" );

	// Same as GetNamedObject, with its own log line.
	return GetNamedObject( container, name );
    }

// Returns true if object_to is found inside container.
    boolean ContainsObject( GlgObject container, Object object_to )
    {
	if( APILog )
	    LogAPIMessage( "ContainsObject" );

	// A null container falls back to the drawing.
	if( container == null )
	    container = viewport;

	if( container == null )
	    return false;

	return container.ContainsObject( object_to );
    }

// Returns the nth element in a group.
    Object GetElement( GlgObject container, int index )
    {
	if( APILog )
	    LogAPIMessage( "GetElement" );

	// Null when neither a container nor a drawing exists.
	if( container == null )
	    container = viewport;

	if( container == null )
	    return null;

	return container.GetElement( index );
    }

// Returns the index of the element in a group
    int GetIndex( GlgObject container, Object object )
    {
	if( APILog )
	    LogAPIMessage( "GetIndex" );

	if( container == null )
	    container = viewport;

	// 0 is also returned when there is no container, which looks the same as index 0.
	if( container == null )
	    return 0;

	return container.GetIndex( object );
    }

// Gets an object in the container by its name, returns null if not found
    GlgObject GetNamedObject( GlgObject container, String object_name )
    {
	if( APILog )
	    LogAPIMessage( "GetNamedObject" );

	// A null container searches the whole drawing.
	if( container == null )
	    container = viewport;

	if( container == null )
	    return null;

	return container.GetNamedObject( object_name );
    }

// Moves an element within the container's list of children.
    boolean ReorderElement( GlgObject container, int new_index, int old_index )
    {
	if( APILog )
	    LogAPIMessage( "ReorderElement" );

	if( container == null )
	    container = viewport;

	if( container == null )
	    return false;

	// The container moves the element from old_index to new_index.
	return container.ReorderElement( new_index, old_index );
    }

// Sets the starting point for looping through the group
    void SetStart( GlgObject container )
    {
	if( APILog )
	    LogAPIMessage( "SetStart" );

	// Call before Iterate so iteration starts from the first element.
	if( container == null )
	    container = viewport;
	if( container != null )
	    container.SetStart();
    }

// Returns the next object in the group.
    Object Iterate( GlgObject container )
    {
	if( APILog )
	    LogAPIMessage( "Iterate" );

	if( container == null )
	    container = viewport;

	if( container == null )
	    return null;

	// Continues from the position set by SetStart.
	return container.Iterate();
    }

// Returns the number of elements in a group
    int GetSize( GlgObject container )
    {
	if( APILog )
	    LogAPIMessage( "GetSize" );

	if( container == null )
	    container = viewport;

	// 0 without a container or drawing.
	if( container == null )
	    return 0;

	return container.GetSize();
    }

// Xform
// Sets the transformation of an object.
    boolean SetXform( GlgObject new_el, GlgObject from_el )
    {
	if( APILog )
	    LogAPIMessage( "SetXform" );

	// No viewport fallback: a null target returns false.
	if( new_el == null )
	    return false;

	return new_el.SetXform( from_el );
    }
// Resources
// Returns a pointer to GlgObject for a specified resource name.
    GlgObject GetResourceObject( GlgObject object, String resource_name )
    {
	if( APILog )
	    LogAPIMessage( "GetResourceObject" );

	// A null object looks up the resource in the whole drawing.
	if( object == null )
	    object = viewport;

	if( object == null )
	    return null;

	return object.GetResourceObject( resource_name );
    }

// Returns the value of the named resource.
    Object GetResource( GlgObject object, String resource_name )
    {
	if( APILog )
	    LogAPIMessage( "GetResourceObject" );

	// Returns the value itself, not the resource object.
	if( object == null )
	    object = viewport;

	if( object == null )
	    return null;

	return object.GetResource( resource_name );
    }

    boolean SetResourceObject( GlgObject object, String resource_name, 
	GlgObject value )
    {
	if( APILog )
	    LogAPIMessage( "SetResourceObject" );

	// Sets the named resource object on the object or the drawing.
	if( object == null )
	    object = viewport;

	if( object == null )
	    return false;

	return object.SetResourceObject( resource_name, value );
    }

// Constraints

    boolean ConstrainObject( GlgObject object, GlgObject new_constraint_object )
    {
	if( APILog )
	    LogAPIMessage( "ConstrainObject" );

	// The constraint methods have no viewport fallback and reject a null object.
	if( object == null )
	    return false;

	return object.ConstrainObject( new_constraint_object );
    }

    boolean UnconstrainObject( GlgObject object )
    {
	if( APILog )
	    LogAPIMessage( "UnconstrainObject" );

	if( object == null )
	    return false;

	return object.UnconstrainObject();
    }

    GlgObject SuspendObject( GlgObject object )
    {
	if( APILog )
	    LogAPIMessage( "SuspendObject" );

	// Null in gives null out.
	if( object == null )
	    return null;

	return object.SuspendObject();
    }

    void ReleaseObject( GlgObject object, GlgObject old_constraint_object )
    {
	if( APILog )
	    LogAPIMessage( "ReleaseObject" );

	// Does nothing for a null object.
	if( object != null )
	    object.ReleaseObject( old_constraint_object );
    }

// Returns the parent of the object.
    GlgObject GetParent( GlgObject object )
    {
	if( APILog )
	    LogAPIMessage( "GetParent" );

	// No viewport fallback: null for a null object.
	if( object == null )
	    return null;

	return object.GetParent();
    }

    void Inverse( GlgObject object )
    {
	if( APILog )
	    LogAPIMessage( "Inverse" );

	// A null object inverts the whole drawing.
	if( object == null )
	    object = viewport;

	if( object != null )
	    object.Inverse();
    }

// Resource access for the given object or, if it is null, for the viewport.

    double GetDResource( GlgObject object, String resource_name )
    {
	if( APILog )
	    LogAPIMessage( "GetDResource" );

	if( object == null )
	    object = viewport;

	GlgDouble double_obj;
	// Returns 0 when no object or no resource is found; the holder goes back to the cache after
	// the value is copied.
	if( object != null && ( double_obj = object.GetDResourceObj( resource_name ) ) != null )
	{
	    double value = double_obj.dvalue;
	// Return the temporary object to the cache
	    if( double_obj != null ) { GlgUtil.FreeCacheObject( GlgGlobal.double_array, 
		double_obj ); double_obj.dvalue = 0; double_obj = null; }

	    return value;
	}

	return 0;
    }

    String GetSResource( GlgObject object, String resource_name )
    {
	if( APILog )
	    LogAPIMessage( "GetSResource" );

	// A null object falls back to the drawing.
	if( object == null )
	    object = viewport;

	if( object == null )
	    return null;

	return object.GetSResource( resource_name );
    }

    GlgPoint GetGResource( GlgObject object, String resource_name )
    {
	if( APILog )
	    LogAPIMessage( "GetGResource" );

	// Null when neither an object nor a drawing exists.
	if( object == null )
	    object = viewport;

	if( object == null )
	    return null;

	return object.GetGResource( resource_name );
    }

    double GetXResource( GlgObject object, String resource_name )
    {
	if( APILog )
	    LogAPIMessage( "GetXResource" );

	if( object == null )
	    object = viewport;

	GlgPoint point;
	// X, Y and Z read one coordinate of the point, or give 0 when it is missing.
	if( object != null && ( point = object.GetGResource( resource_name ) ) != null )
	    return point.x;

	return 0;
    }

    double GetYResource( GlgObject object, String resource_name )
    {
	if( APILog )
	    LogAPIMessage( "GetYResource" );

	if( object == null )
	    object = viewport;

	GlgPoint point;
	if( object != null && ( point = object.GetGResource( resource_name ) ) != null )
	    return point.y;

	return 0;
    }

    double GetZResource( GlgObject object, String resource_name )
    {
	if( APILog )
	    LogAPIMessage( "GetZResource" );

	if( object == null )
	    object = viewport;

	GlgPoint point;
	if( object != null && ( point = object.GetGResource( resource_name ) ) != null )
	    return point.z;

	return 0;
    }

    boolean SetDResource( GlgObject object, String resource_name, double value )
    {
	if( APILog )
	    LogAPIMessage( "SetDResource" );

	// The setters take the drawing for a null object and return false when neither exists.
	if( object == null )
	    object = viewport;

	if( object == null )
	    return false;

	return object.SetDResource( resource_name, value );
    }

    boolean SetSResource( GlgObject object, String resource_name, String value )
    {
	if( APILog )
	    LogAPIMessage( "SetSResource" );

	if( object == null )
	    object = viewport;

	if( object == null )
	    return false;

	return object.SetSResource( resource_name, value );
    }

    boolean SetGResource( GlgObject object, String resource, 
	double x, double y, double z )
    {
	if( APILog )
	    LogAPIMessage( "SetGResource" );

	if( object == null )
	    object = viewport;

	if( object == null )
	    return false;

	return object.SetGResource( resource, x, y, z );
    }

// Updates the object or the viewport.
    void Update( GlgObject object )
    {
	if( APILog )
	    LogAPIMessage( "Update" );

	// A null object updates the whole drawing.
	if( object == null )
	    object = viewport;

	if( object != null )
	    object.Update();
    }

    boolean Print( GlgObject object, String printer_name, double x, double y, 
	double width, double height, boolean portrait, boolean stretch )
    {
	if( APILog )
	    LogAPIMessage( "Print" );

	// A null object prints the whole drawing.
	if( object == null )
	    object = viewport;

	if( object == null )
	    return false;

	return object.Print( printer_name, x, y, width, height, portrait, stretch );
    }

// Resource Conversion Functions
    boolean SetResourceFromObject( GlgObject object, 
	String resource_name, GlgObject source_object )
    {
	if( APILog )
	    LogAPIMessage( "SetResourceFromObject" );

	// Copies the resource from source_object into the object or the drawing.
	if( object == null )
	    object = viewport;

	if( object == null )
	    return false;

	return object.SetResourceFromObject( resource_name, source_object );
    }

    boolean SetSResourceFromD( GlgObject object, String resource_name, 
	String format, double value )
    {
	if( APILog )
	    LogAPIMessage( "SetSResourceFromD" );

	// Formats the double into the string resource through the chosen object.
	if( object == null )
	    object = viewport;

	if( object == null )
	    return false;

	return object.SetSResourceFromD( resource_name, format, value );
    }

    boolean HasResourceObject( GlgObject object, String resource_name )
    {
	if( APILog )
	    LogAPIMessage( "HasResourceObject" );

	// False when neither an object nor a drawing exists.
	if( object == null )
	    object = viewport;

	if( object == null )
	    return false;

	return object.HasResourceObject( resource_name );
    }

    int GetNumParents( GlgObject object )
    {
	if( APILog )
	    LogAPIMessage( "GetNumParents" );

	if( object == null )
	    object = viewport;

	// 0 when neither an object nor a drawing exists.
	if( object == null )
	    return 0;

	return object.GetNumParents();
    }

    boolean SetZoom( String generic_name, char zoom_dir, double zoom_factor )
    {
	// Zooms only the loaded drawing; false without one.
	if( viewport == null )
	    return false;

	return viewport.SetZoom( generic_name, zoom_dir, zoom_factor );
    }

    boolean IsDemoExt()
    {
	// Returns the global flag unchanged.
	return GlgGlobal.load_colors_ext;
    }

// Sets a flag to enable or disable automatic update after input events.
// Returns the old value of this flag.

    boolean SetInputUpdate( boolean flag )
    {
	// Returns the previous value so the caller can restore it.
	boolean old = InputUpdates;

	InputUpdates = flag;
	return old;
    }

} // GlgBeanComponent
