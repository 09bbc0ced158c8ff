/*
 * Runs JavaScript transformation scripts through a javax.script engine held in one lazily created
 * global context, which loads the configured script file once and is reference-counted by the
 * transformations using it. A transformation's data is set up by xfCreateScriptData, compiled on
 * demand by xfCompileScript and evaluated by xfExecuteScript. xfExecuteScript binds parameters as
 * $1, $2 and so on, and converts the result to a string, number or point. The data is released by
 * xfDeleteCompiledScript and xfDestroyScriptData. With interning on, identical script texts share
 * one compiled script kept in the context's array with its own reference count.
 */
package com.syrilor;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

class GlgJScript
{
/**
 * Shared by all transformations: the parameter count of the previous execution, used to null out
 * $-variables that a later call with fewer parameters would otherwise inherit from the shared
 * engine.
 */
static int last_num_args = 0;
/**
 * Precomputed names for the first nine parameters; later indexes are built as "$" + (i + 1).
 */
static String names9[] = { "$1", "$2", "$3", "$4", "$5", "$6", "$7",
       "$8", "$9" };

// ----------------------------------------------------------------
synchronized static GlgScriptContext jsGetGlobalContext()
{
    // The method is synchronized on the class, so concurrent first calls create only one context
    // and load the file only once.
    if( GlgGlobal.JScriptContext != null )
	return GlgGlobal.JScriptContext;

    GlgScriptContext context = jsCreateContext();

    // Stored before loading the file because jsLoadScriptFile calls back into this method; with
    // the field set, that nested call returns this context instead of recursing.
    GlgGlobal.JScriptContext = context;

    jsLoadScriptFile( ( ( GlgSDataValue )
       GlgGlobal.JScriptFile ).value, null );

    return GlgGlobal.JScriptContext;
}

// ----------------------------------------------------------------
static GlgScriptContext jsCreateContext()
{
    GlgScriptContext context;

    context = new GlgScriptContext();
    // Starts at 1 for the global holder; each xfCreateScriptData adds one and each
    // xfDestroyScriptData removes one, so matched pairs leave the count at 1.
    context.ref_count = 1;
    context.intern_scripts = ( ( GlgDDataValue )
       GlgGlobal.InternScripts ).value != 0.;

    context.context = new ScriptEngineManager().getEngineByName( "js" );

    // Without an engine named "js", the context is still returned with script_init_error set, so
    // loading, compiling and executing are skipped instead of failing.
    if( context.context == null )
    {
	GlgGlobal.ErrorHandler( "Can't initialize JavaScript engine.", 
           1, null );
	context.script_init_error = true;
	return context;
    }
    
    context.script_init_error = false;

    // The intern array exists only with interning on; G_find_script treats a null array as no
    // match.
    if( context.intern_scripts )
	context.script_array = new GlgDynArray( 10, 0, 0 );

    return context;
}

// ----------------------------------------------------------------
static void jsLoadScriptFile( String script_file, GlgObject viewport )
{
    if( script_file == null || script_file.length() == 0 )
	return;

    String load_path = null;

    // Relative script paths are resolved against the viewport screen's load path; with no
    // viewport, load_path stays null.
    if( viewport != null )
	load_path = ( ( GlgScreen ) ( ( GlgViewport )
	   viewport ).screen ).load_path;

    GlgScriptContext context = jsGetGlobalContext();

    if( context.script_init_error )
	return;

    InputStream input = GlgUtil.OpenInputPath( load_path, script_file );

    if( input == null )
    {
	GlgGlobal.ErrorHandler( "Can't open script file: " +
           script_file, 2, null );
	return;
    }

    InputStreamReader reader = new InputStreamReader( input );

    try {
	// Evaluated in the shared engine, so definitions made by the file stay in the engine that
	// every transformation script later runs in.
	context.context.eval( reader );
    } catch( ScriptException e )
    {
	GlgGlobal.ErrorHandler( "JavaScript error in script file: <" +
           script_file + ">", 3, null );
	GlgGlobal.ErrorHandler( "JavaScript eval error: " + e.getMessage(),
           3, null );
    }

    // The reader is closed after both success and script errors; a failure to close is ignored.
    try {
	reader.close();
    } catch( IOException e ) {}
}

// ----------------------------------------------------------------
static void jsDestroyContext( GlgScriptContext context )
{
    if( context == null )
        return;

    // Only the intern array is emptied; the engine stays in the context.
    if( context.script_array != null )
	( ( GlgBasicContainer ) context.script_array ).FlushI( 0 );
}

// ----------------------------------------------------------------
static void xfCreateScriptData( GlgObject datapoint1,
   GlgMessage message )
{
    GlgScriptContext context;

    context = GlgJScript.jsGetGlobalContext();

    // Guarded by the class lock because xfDestroyScriptData decrements the same count under that
    // lock.
    synchronized( GlgJScript.class )
    {
        ++context.ref_count;
    }

    GlgXformJData script_data = new GlgXformJData();
    script_data.script_context = context;
    script_data.compiled = false;
    script_data.compile_error = false;
    // Marked empty and uncompiled until xfCompileScript reads the script text.
    script_data.empty = true;

    ( ( GlgXform ) datapoint1 ).timer_data = script_data;
}

// ----------------------------------------------------------------
static void xfDestroyScriptData( GlgObject datapoint1 )
{
    // The compiled script is released first, while timer_data is still set, because
    // xfDeleteCompiledScript reads it.
    xfDeleteCompiledScript( datapoint1 );

    GlgXformJData script_data;

    script_data = ( GlgXformJData ) ( ( GlgXform ) 
       datapoint1 ).timer_data;

    GlgScriptContext context = script_data.script_context;

    synchronized( GlgJScript.class )
    {
        --context.ref_count;

        if( context.ref_count == 0 )
            GlgJScript.jsDestroyContext( context );
    }

    ( ( GlgXform ) datapoint1 ).timer_data = null;
}

// ----------------------------------------------------------------
static boolean xfCompileScript( GlgObject datapoint1 )
{
    GlgXformJData script_data = ( GlgXformJData ) ( ( GlgXform )
       datapoint1 ).timer_data;

    if( script_data.compiled )
	return true;

    // Set before any check, so a failed or empty compilation is remembered and not retried until
    // xfDeleteCompiledScript clears the flag.
    script_data.compiled = true;

    GlgScriptContext context = script_data.script_context;

    if( context.script_init_error )
    {
	script_data.compile_error = true;
	return false;
    }

    script_data.compile_error = false;

    String script = ( ( GlgSDataValue ) ( ( GlgDataPoint )
       ( ( GlgXform ) datapoint1 ).obj1 ).data_obj ).xf_value;

    // An empty script is not an error: execution later returns "" for type 1 and null for the
    // other types.
    if( script == null || script.length() == 0 )
    {
	script_data.empty = true;
	return false;
    }
    else
    	script_data.empty = false;

    // With interning, an entry whose text equals this script is reused and its count incremented,
    // which skips compilation.
    if( context.intern_scripts )
    {
	synchronized( GlgJScript.class )
	{
	    GlgScriptData data = G_find_script( context, script );
	    if( data != null )
	    {
		++data.ref_count;
		script_data.script_data = data;
		return true;
	    }
	}
    }

    CompiledScript exe_script = G_compile_script( context,
       script );

    if( exe_script == null )
    {
	script_data.compile_error = true;
	return false;
    }

    // A new compilation is added to the intern array with a count of 1, or, without interning,
    // kept on this transformation alone.
    if( context.intern_scripts )
    {
        GlgScriptData data = G_add_script( context, script,
           exe_script );
        script_data.script_data = data;
    }
    else
        script_data.script_exe = exe_script;

    return true;
}

// ----------------------------------------------------------------
synchronized static Object xfExecuteScript( GlgObject datapoint1,
   int type )
{
    int  i;
    boolean error = false;
    String errmsg = null;

    GlgXformJData script_data = ( GlgXformJData ) ( ( GlgXform ) 
       datapoint1 ).timer_data;

    // Requires a prior xfCompileScript call; compile errors return null here silently because they
    // were reported at compile time.
    if( !script_data.compiled )
    {
	GlgGlobal.ErrorHandler( "Can't execute uncompiled script.",
           1, null );
	return null;
    }

    if( script_data.compile_error )
	return null;

    if( script_data.empty )
    {
	if( type == 1 )
	    return "";
	else
	    return null;
    }

    Object result = null;

    GlgScriptContext script_context = script_data.script_context;

    // A point result (type 3) needs a helper script that copies $rvalG.x, .y and .z into separate
    // variables. The helper is compiled once per context; if that compile failed, every later type
    // 3 call returns null.
    if( type == 3 )
    synchronized( GlgJScript.class )
    {
	// We need to get x, y, z of the result. Create
	// G script that will do that and evaluate it.

	if( !script_context.script_get_g_compiled )
	{
	    script_context.script_get_g_compiled = true;

	    script_context.script_get_g_exe = G_compile_script(
	       script_context,
               "$rvalX = $rvalG.x; $rvalY = $rvalG.y; $rvalZ = $rvalG.z;" );

	    if( script_context.script_get_g_exe == null )
	    {
		GlgGlobal.ErrorHandler( "Can't compile internal G script.",
		   1, null );
		return null;
	    }
	}
	else if( script_context.script_get_g_exe == null )
	    return null;
    }

    GlgObject obj2 = ( ( GlgXform ) datapoint1 ).obj2;

    // Get all script parameters, one after another.

    int num_args = obj2.type == 10 ? ( ( GlgList ) obj2 ).size :
       ( ( GlgDynArray ) obj2 ).size;

    // To prevent variable leaks from previous invocations,
    // we must assign $<i> to null for params not set explicitly.

    int max_args;
    // Example: a previous call with 5 parameters and this call with 2 gives max_args 5, so $1 and
    // $2 get new values and $3 to $5 are set to null.
    if( num_args > last_num_args )
        max_args = num_args;
    else
        max_args = last_num_args;

    // Resets iteration to the first element; a type of 10 selects the list form.
    if( obj2.type == 10 )
        ( ( GlgList ) obj2 ).current_index =
           ( ( GlgList ) obj2 ).start;
    else
        ( ( GlgDynArray ) obj2 ).current_index = -1;

    GlgObject param_object = null;
    // The array form pre-increments current_index, so the -1 reset makes the first read use index
    // 0.
    for( i = 0; i < max_args; ++i )
    {
        if( i < num_args )
        {
            if( obj2.type == 10 )
                param_object = ( GlgObject ) ( ( GlgList ) obj2
                   ).lsGetElemSetNext();
            else
                param_object = ( GlgObject ) ( ( GlgDynArray ) obj2
                   ).array[ ++( ( GlgDynArray ) obj2 ).current_index ];
        }
        else
            param_object = null;

	String param_name;
	// Parameter i is bound as $(i+1); for example, i = 9 becomes "$10".
	if( i < 9 )
	    param_name = names9[ i ];
	else
	    param_name = "$" + ( i + 1 );

        G_script_add_param( script_context, param_object, param_name );
    }

    // Recorded after binding so the next call knows how many stale variables to clear.
    last_num_args = num_args;

    CompiledScript exe_script;

    if( script_context.intern_scripts )
        exe_script = script_data.script_data.script_exe;
    else
        exe_script = script_data.script_exe;

    Object eval_result = null;

    try {
	// Runs against the engine variables just bound; the method's class-level lock keeps other
	// executions from rebinding them mid-run.
	eval_result = exe_script.eval();
    } catch( ScriptException e )
    {
	errmsg = "JavaScript eval error: " + e.getMessage();
	error = true;
    }

    if( !error ) 
    switch( type )
    {
    // Type 1 expects a String; any other result type is reported as an error.
    case 1:
	try {
	    result = ( String ) eval_result;
	} catch( ClassCastException e )
        {
	    errmsg = "Script result is not a string: " +
               eval_result.getClass().getName();
	    error = true;
	} catch( Exception e )
        {
	    errmsg = "Script result is not a string: " +
               eval_result.getClass().getName();
	    error = true;
	}
	break;

    case 2:
	try {
	    // Type 2 accepts any Number, converted to double by ObjToDouble.
	    result = GlgUtil.NewDoubleValue( ObjToDouble( eval_result ) );
	} catch( ClassCastException e )
        {
	    errmsg = "Script result is not a number: " +
               eval_result.getClass().getName();
	    error = true;
	} catch( Exception e )
        {
	    errmsg = "Script result is not a number: " +
               ( eval_result == null ? "null" :
                 eval_result.getClass().getName() );
	    error = true;
	}
	break;
    
    case 3:
	// We now have the result corresponding to $rvalG.

	ScriptEngine context = script_context.context;
	// The main script's value is handed to the helper script as $rvalG, and its x, y and z are
	// then read back from the engine as Numbers.
	context.put( "$rvalG", eval_result );

	try {
	    // We have x, y, z in $rvalX, $rvalY and $rvalZ variables.
	    eval_result = script_context.script_get_g_exe.eval();
	} catch( ScriptException e )
        {
	    errmsg = "JavaScript eval error getting x,y,z" + e.getMessage();
	    error = true;
	    break;
	}

	GlgPoint pt = ( GlgPoint ) GlgUtil.GetCacheObject( 3 );

	try {
	    // A missing property reads as null and fails with NullPointerException, and a non-number
	    // fails with ClassCastException; both end in an error and a null result.
	    pt.x = ObjToDouble( context.get( "$rvalX" ) );
	    pt.y = ObjToDouble( context.get( "$rvalY" ) );
	    pt.z = ObjToDouble( context.get( "$rvalZ" ) );
	    result = pt;
	} catch( IllegalArgumentException iae )
        {
	    errmsg = "Script result is missing x, y and z properties: " +
               eval_result.getClass().getName();
	    error = true;
	} catch( ClassCastException cce )
        {
	    errmsg = "Script result's x, y or z property is missing or not a number: " +
               ( eval_result == null ? "null" :
                 eval_result.getClass().getName() );
	    error = true;
	} catch( NullPointerException npe )
        {
	    errmsg = "Script result's x, y or z property is missing or not a number.";
	    error = true;
	}
	break;

    default:
	GlgGlobal.ErrorHandler( "Invalid default case.",
           1, null );
    }

    // Each failure after compilation is reported with the script source and the message, and the
    // caller gets null.
    if( error )
    {
	String script = ( ( GlgSDataValue ) ( ( GlgDataPoint )
	   ( ( GlgXform ) datapoint1 ).obj1 ).data_obj ).xf_value;

	GlgGlobal.ErrorHandler( "JavaScript error source:\n<" +
           script + ">", 3, null );

	GlgGlobal.ErrorHandler( "Script eval error: " + errmsg,
           3, null );
	return null;
    }

    return result;
}


// ----------------------------------------------------------------
static double ObjToDouble( Object obj )
{
    // Throws ClassCastException for non-Number values and NullPointerException for null; callers
    // turn both into script errors.
    Number nbr = ( Number ) obj;
    return nbr.doubleValue();
}

// ----------------------------------------------------------------
// Free compiled script if it was initiated.
//
static void xfDeleteCompiledScript( GlgObject datapoint1 )
{
    GlgXformJData script_data;

    script_data = ( GlgXformJData ) ( ( GlgXform ) 
       datapoint1 ).timer_data;

    GlgScriptContext script_context = script_data.script_context;

    // Only a successful, non-empty compilation holds a script reference, so only then is anything
    // released.
    if( script_data.compiled && !script_data.compile_error &&
        !script_data.empty )
    {
	if( script_context.intern_scripts )
	{
            GlgScriptData data = script_data.script_data;

	    // Find script in the array and delete it if its reference
	    // count goes to zero. This will also delete the script
	    // executable.

	    synchronized( GlgJScript.class )
            {
                // The shared entry's count is decremented, and the entry is removed from the array
                // once no transformation uses it.
                if( ( ( GlgContainer ) script_context.script_array ).Find(
                   data, 0, 0, null, 0, 0, false ) != null )
		{
		    --data.ref_count;
		    if( data.ref_count == 0 )
			GlgJScript.G_delete_script_data( script_context,
 	                   data );
		}
                else
                    GlgGlobal.ErrorHandler(
                       "Can't find interned script.", 1, null );
            }
	}
	else
            script_data.script_exe = null; // Free executable script.
    }

    // Clearing compiled lets a later xfCompileScript compile again.
    script_data.compiled = false;
    script_data.script_data = null;
    script_data.script_exe = null;
}

// ----------------------------------------------------------------
// Compile script body (slow operation).

static CompiledScript G_compile_script(
   GlgScriptContext context, String script )
{
    CompiledScript exe_script;

    try {
	// Casts the engine to Compilable; on a compile error the source and message are reported and
	// null is returned.
	exe_script = ( ( Compilable ) context.context ).compile( script );
    } catch( ScriptException e )
    {
	GlgGlobal.ErrorHandler( "JavaScript error source:\n<" +
           script + ">", 3, null );
	GlgGlobal.ErrorHandler( "Script compile error: " + e.getMessage(),
           3, null );
	return null;
    }

    return exe_script;
}

// ----------------------------------------------------------------
static void G_script_add_param( GlgScriptContext context,
   GlgObject param_object, String param_name )
{
    ScriptEngine eng_context = context.context;

    if( param_object == null )
    {
	// Assign to null to avoid variable leaks in sequential
	// invocations.

	eng_context.put( param_name, null );
	return;
    }

    // Subtype 1 binds the xf_value of the GlgSDataValue data object, 2 the GlgDDataPoint's
    // xf_value and 3 the GlgGDataPoint's xf_value object as is; any other subtype is reported and
    // bound to null.
    switch( ( ( GlgDataPoint ) param_object ).type )
    {
    case 1:
	eng_context.put( param_name, ( ( GlgSDataValue )
	   ( ( GlgDataPoint ) param_object ).data_obj ).xf_value );
	break;

    case 2:
	eng_context.put( param_name, ( ( GlgDDataPoint )
	   param_object ).xf_value );
	break;

    case 3:
	Object g_val = ( ( GlgGDataPoint )
	   param_object ).xf_value;
	eng_context.put( param_name, g_val );
	break;

    default:
	GlgGlobal.ErrorHandler( "Invalid param dv subtype.",
           1, null );
	eng_context.put( param_name, null );
	break;
    }
}

// ----------------------------------------------------------------
// Adds script data to the context array.
//
static GlgScriptData G_add_script( GlgScriptContext context,
   String xf_value, CompiledScript compiled_script )
{
    GlgScriptData script_data;

    script_data = new GlgScriptData();
    script_data.ref_count = 1;
    script_data.script = xf_value;
    script_data.script_exe = compiled_script;

    // Added under the class lock, which also guards lookups and reference count changes on the
    // same array.
    synchronized( GlgJScript.class )
    {
        ( ( GlgContainer ) context.script_array ).Add( script_data, 0, 0,
           null, null );
    }

    return script_data;
}

// ----------------------------------------------------------------
// Find interned script data.
//
synchronized static GlgScriptData G_find_script(
   GlgScriptContext context, String xf_value )
{
    GlgObject script_array = context.script_array;

    if( script_array == null ) return null;

    int count = script_array.type == 10 ? ( ( GlgList )
       script_array ).size : ( ( GlgDynArray ) script_array ).size;

    if( count == 0 ) return null;

    if( script_array.type == 10 )
        ( ( GlgList ) script_array ).current_index =
           ( ( GlgList ) script_array ).start;
    else
        ( ( GlgDynArray ) script_array ).current_index = -1;

    Object object = null;
    GlgScriptData script_data = null;
 
    // Linear search by exact text equality, so the cost grows with the number of distinct interned
    // scripts.
    for( int i = 0; i < count; ++i )
    {
        if( script_array.type == 10 )
            object = ( ( GlgList ) script_array ).lsGetElemSetNext();
        else
            object = ( ( GlgDynArray )
               script_array ).array[ ++( ( GlgDynArray )
               script_array ).current_index ];

	script_data = ( GlgScriptData ) object;

	if( xf_value.equals( script_data.script ) )
	    return script_data;
    }

    return null;
}

// ----------------------------------------------------------------
// Delete script data completely.
//
synchronized static void G_delete_script_data(
   GlgScriptContext context, GlgScriptData script_data )
{
    if( script_data == null )
	return;

    GlgUtil.cpDeleteObject( context.script_array, script_data );
}

}
