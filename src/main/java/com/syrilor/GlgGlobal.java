/*
 * Holds the toolkit's process-wide state as static fields. Init sets that state up once, later
 * calls leave it alone, and Terminate clears the flag and drops most of the references. Init
 * builds the pooled dynamic arrays, the handler link table and config_array, where each tunable
 * setting is a named data object that is also kept in its own static field. ErrorHandler,
 * SetErrorHandler and UserErrorNoThrow send the errors reported through them to the single
 * error_handler, which SetErrorHandler never leaves null. Most fields stay null until Init runs,
 * so it must be called before they are used.
 */
package com.syrilor;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;

class GlgGlobal {
    /**
     * Set by Init and not cleared by Terminate; ErrorHandler beeps through it only when it is
     * non-null, so errors reported before Init still work without sound.
     */
    static Toolkit toolkit;

    static GlgObject compatibility_mode;
    static GlgObject ps_level;
    static boolean ps_debug;
    static boolean ps_portrait;
    static boolean ps_stretch = false;

    static GlgObject config_array;
    static GlgObject font_array;
    static GlgObject image_array;
    static GlgObject ref_array;

    static GlgCube ps_layout;

    static GlgObject grid_polygon = null;

    static GlgObject arrow_shape = null;

    static GlgObject anti_aliasing = null;

    static GlgObject pick_resolution = null;

    static GlgObject arrow_precision = null;

    static GlgObject button_timeout = null;
    static GlgObject mouse_timeout = null;

    /**
     * Holds either a GlgList or a GlgDynArray; Terminate tells them apart by type 10 before
     * reading the size.
     */
    static GlgObject timer_array;

    static GlgObject timer_vp_array;

    static GlgObject timer_message;

    static boolean load_font = false;

    static GlgObject LimitZoom;
    static GlgObject ScrollbarWidth;

    static GlgObject DefaultFontFile;
    static GlgObject DefaultFontURL;
    static GlgObject DefaultPSFontFile;
    static GlgObject DefaultPSFontURL;
    static GlgObject DefaultNumFontTypes;
    static GlgObject DefaultNumFontSizes;

    static GlgObject DefaultFillColor;

    static double DimCoeff;

    protected static boolean load_colors = false;
    protected static boolean load_colors_ext = false;
    static boolean load_colors_int = false;
    static boolean load_tables = false;

    static boolean initialized = false;

    static GlgThreadLock thread_lock_obj = new GlgThreadLock();
 
    static boolean busy = false;

    static GlgObject link_table;

    static GlgCallback select_cb = null;
    static GlgCallback input_cb = null;
    static GlgCallback trace_cb = null;
    static GlgCallback custom_draw_cb = null;

    static int run_mode = 0;

    static boolean input_activity = false;

    /**
     * Starts as a default handler; SetErrorHandler swaps it and replaces a null argument with a
     * new default handler.
     */
    static GlgErrorHandler error_handler = new GlgDefaultErrorHandler();

    /**
     * throw_exception_on_system_error only decides whether ErrorHandler dumps the stack for
     * internal errors; nothing in this method throws on its account.
     */
    static boolean throw_exception_on_error = true;
    static boolean throw_exception_on_system_error = true;

    static GlgObject main_drawing_area_vp = null;

    static GlgObject drawing_area_vp = null;

    static GlgObject selected_object = null;

    /**
     * Falls back to a backslash when the property is missing, and file_separator keeps only its
     * first character.
     */
    static String file_separator_str = System.getProperty("file.separator", "\\");
    static char file_separator = file_separator_str.charAt(0);

    /**
     * Only the first character is kept, so a separator of carriage return plus line feed yields
     * the carriage return alone.
     */
    static char line_separator =
        System.getProperty("line.separator", "\n").charAt(0);

    static Image pixmap;
    static int pixmap_width;
    static int pixmap_height;

    static Graphics text_gc;

    static GlgObject cube_array;
    static GlgObject rect_array;
    static GlgObject j_point_array;
    static GlgObject misc_array;
    static GlgObject double_array;
    static GlgObject message_array[];
    static GlgObject segment_array;
    static GlgObject object_ref_array;
    static GlgObject typed_value_array;
    static GlgObject ddata_value_array;
    static GlgObject sdata_value_array;
    static GlgObject call_event_array;
    static GlgObject matrix_array;

    static GlgPanInfo pan_info;

    static boolean graphics2D = false;
    static FontRenderContext font_render_context;

    static boolean use_swing = true;

    static boolean display_setup = false;

    static boolean use_lock = false;

    static GlgObject black_color = null;
    static GlgObject white_color = null;

    static boolean is_true_color;

    static GlgObject grad_xform;

    static int FillPtArrayX[];
    static int FillPtArrayY[];
    static GlgPoint FillPtArray[];
    static GlgPoint FillPtArray1[];

    static boolean native_gradient = true;

    static boolean sync_image_loading = false;

    static boolean Rounding = false;

    static int SelectionButton = 0;

    static GlgObject MessageObject = null;

    /**
     * Thirty-two entries: index 0 is null, and each of the other entries holds one to four
     * positive lengths, such as {1, 2} or {3, 1, 1, 1}.
     */
    static float dash_array[][] =
    {
        null, {1}, {1, 2}, {1, 3}, {1, 5}, {1, 7}, {1, 11},
        {2, 1}, {2, 2}, {2, 4}, {2, 6}, {2, 10},
        {3, 1}, {3, 3}, {3, 5}, {3, 9},
        {4, 2}, {4, 4}, {4, 8},
        {5, 7},
        {6, 2}, {6, 6},
        {7, 5},
        {8, 4},
        {9, 3},
        {10, 2},
        {11, 1},
        {3, 1, 1, 1},
        {3, 2, 1, 2},
        {5, 1, 1, 1},
        {7, 2, 1, 2},
        {9, 1, 1, 1}
    };

    /**
     * Each row holds a name and a default string value, and the row of two nulls ends the table;
     * Init turns each earlier row into a named string data object in config_array.
     */
    static String GlgConfigTable[][] =
    {
        {"GlgSaveFormat",     "ascii"},
        {"GlgCompressFormat", "compressed"},
        {null,                null}
    };

    /**
     * Idempotent: the flag is set before any work, so a repeated call returns at once, and both
     * exits return true.
     */
    static boolean Init()
    {
        if (initialized)
            return true;

        initialized = true;

        toolkit = Toolkit.getDefaultToolkit();

        // Each pool is created with a first argument of 10 and starts empty; Terminate nulls most
        // of them again.
        cube_array = new GlgDynArray(10, 0, 0);
        rect_array = new GlgDynArray(10, 0, 0);
        j_point_array = new GlgDynArray(10, 0, 0);
        misc_array = new GlgDynArray(10, 0, 0);
        double_array = new GlgDynArray(10, 0, 0);
        segment_array = new GlgDynArray(10, 0, 0);
        object_ref_array = new GlgDynArray(10, 0, 0);
        typed_value_array = new GlgDynArray(10, 0, 0);
        ddata_value_array = new GlgDynArray(10, 0, 0);
        sdata_value_array = new GlgDynArray(10, 0, 0);
        call_event_array = new GlgDynArray(10, 0, 0);
        matrix_array = new GlgDynArray(10, 0, 0);

        // One slot per message type from 0 to 46; a slot gets its own array only when
        // NewTypedMessage returns an object for that type, so the slots of the other types stay
        // null.
        message_array = new GlgDynArray[47];

        for (int i = 0; i < 47; i++)
        {
            if (GlgMessage.NewTypedMessage(i) == null)
                continue;

            message_array[i] = new GlgDynArray(10, 0, 0);
        }

        // With display_setup set the color test is skipped; otherwise any pixel size over 3 bits,
        // such as 8 or 24, counts as true color.
        if (display_setup)
            is_true_color = true;
        else
            is_true_color = toolkit.getColorModel().getPixelSize() > 3;

        // Check Java version for Graphics2D support

        try
        {
            // A missing property reads as 1.1 and turns Graphics2D off. For example, 1.1.8 gives
            // false, while 1.8.0, 11.0.2 or 17 give true, because none of them starts with 0, 1.0
            // or 1.1; any exception also leaves it false.
            String java_version = System.getProperty("java.version", "1.1");

            graphics2D = !java_version.startsWith("0") &&
                !java_version.startsWith("1.0") &&
                !java_version.startsWith("1.1");

            if (graphics2D)
            {
                Object test_obj = new Integer(0);

                if (!(test_obj instanceof Graphics2D))
                    graphics2D = true;
            }
        }
        catch (SecurityException ex) {graphics2D = false;}
        catch (RuntimeException ex) {graphics2D = false;}
        catch (Exception ex) {graphics2D = false;}

        // The context uses the identity transform (null), anti-aliased text and no fractional
        // metrics, and it stays null when Graphics2D is off.
        if (graphics2D)
            font_render_context = new FontRenderContext(null, true, false);

        Rounding = false;

        // Rounding records whether GlgUtil.printf writes 0.5 with no decimals as 1; any other
        // result, such as 0, leaves it false.
        if (GlgUtil.printf("%.0lf", 0.5).equals("1"))
            Rounding = true;
        else
            Rounding = false;

        // The notice is shown only when load_colors is set and display_setup is off.
        if (load_colors && !display_setup)
        {
            GlgObject.Display("HMH!Uppmlju!w/!" + "3/22" +
                "!)xxx/hfomphjd/dpn*",
                "Gsff!Dpnnvojuz!Fejujpo!gps!Opo.Dpnnfsdjbm!Vtf/", true);
        }

        // Handler messages reach the viewport's input listener through this callback.
        input_cb = new GlgMainInputCallback();
        // Mouse presses reach the select listener, raw events the trace listeners.
        select_cb = new GlgMainSelectCallback();
        trace_cb = new GlgMainTraceCallback();
        // After a viewport's drawing, on screen and in print, its custom draw listener draws.
        custom_draw_cb = new GlgMainCustomDrawCallback();

        // Each entry pairs a name with a handler instance, making sixteen entries in all; the
        // table is named GlgIHArray and is later also added to config_array as its last child.
        link_table = new GlgDynArray(1, 0, 0);

        link_table.name = "GlgIHArray";

        ((GlgContainer)link_table).Add(new GlgFunction("GlgSlider",
            new GlgSliderHandler(), null),
            0, 0, null, null);

        ((GlgContainer)link_table).Add(new GlgFunction("GlgNSlider",
            new GlgNSliderHandler(), null),
            0, 0, null, null);

        ((GlgContainer)link_table).Add(new GlgFunction("GlgButton",
            new GlgButtonHandler(), null),
            0, 0, null, null);

        ((GlgContainer)link_table).Add(new GlgFunction("GlgNButton",
            new GlgNButtonHandler(), null),
            0, 0, null, null);

        ((GlgContainer)link_table).Add(new GlgFunction("GlgKnob",
            new GlgKnobHandler(), null),
            0, 0, null, null);

        ((GlgContainer)link_table).Add(new GlgFunction("GlgClock",
            new GlgClockHandler(), null),
            0, 0, null, null);

        ((GlgContainer)link_table).Add(new GlgFunction("GlgTimer",
            new GlgTimerHandler(), null),
            0, 0, null, null);

        ((GlgContainer)link_table).Add(new GlgFunction("GlgPalette",
            new GlgPaletteHandler(), null),
            0, 0, null, null);

        ((GlgContainer)link_table).Add(new GlgFunction("GlgMenu",
            new GlgMenuHandler(), null),
            0, 0, null, null);

        ((GlgContainer)link_table).Add(new GlgFunction("GlgNText",
            new GlgNTextHandler(), null),
            0, 0, null, null);

        ((GlgContainer)link_table).Add(new GlgFunction("GlgText",
            new GlgTextHandler(), null),
            0, 0, null, null);

        ((GlgContainer)link_table).Add(new GlgFunction("GlgFontBrowser",
            new GlgFontBrowserHandler(), null),
            0, 0, null, null);

        ((GlgContainer)link_table).Add(new GlgFunction("GlgBrowser",
            new GlgBrowserHandler(), null),
            0, 0, null, null);

        ((GlgContainer)link_table).Add(new GlgFunction("GlgNList",
            new GlgNListHandler(), null),
            0, 0, null, null);

        ((GlgContainer)link_table).Add(new GlgFunction("GlgNOption",
            new GlgNOptionHandler(), null),
            0, 0, null, null);

        ((GlgContainer)link_table).Add(new GlgFunction("GlgSpinner",
            new GlgSpinnerHandler(), null),
            0, 0, null, null);

        font_array = new GlgDynArray(6, 0, 0);

        image_array = new GlgDynArray(6, 0, 0);

        ref_array = new GlgDynArray(6, 0, 0);

        ps_debug = false;

        ps_portrait = true;

        // The layout box spans x from -900 to 900 and y from -800 to 800, a box 1800 wide and 1600
        // high centred on the origin.
        ps_layout = new GlgCube();

        ps_layout.p1.x = -900.;
        ps_layout.p1.y = -800.;
        ps_layout.p2.x = 900.;
        ps_layout.p2.y = 800.;

        config_array = new GlgDynArray(6, 0, 0);

        config_array.has_resources = true;

        // The loop stops at the row whose name is null; with the two rows shown, GlgSaveFormat
        // gets "ascii" and GlgCompressFormat gets "compressed".
        for (int i = 0; GlgConfigTable[i][0] != null; i++)
        {
            GlgObject obj;

            obj = new GlgSDataValue(GlgConfigTable[i][1]);
            obj.name = GlgConfigTable[i][0];
            ((GlgContainer)config_array).Add(obj, 0, 0, null, null);
        }

        // The starting value equals Integer.MAX_VALUE held as a double.
        compatibility_mode = new GlgDDataValue(2.147483647E09);

        compatibility_mode.name = "GlgCompatibilityMode";

        ((GlgContainer)config_array).Add(compatibility_mode, 0, 0, null, null);

        ps_level = new GlgDDataValue(2.0);

        ps_level.name = "GlgPSLevel";

        ((GlgContainer)config_array).Add(ps_level, 0, 0, null, null);

        anti_aliasing = new GlgDDataValue(-1.0);

        anti_aliasing.name = "GlgAntiAliasing";

        ((GlgContainer)config_array).Add(anti_aliasing, 0, 0, null, null);

        pick_resolution = new GlgDDataValue(5.0);

        pick_resolution.name = "GlgPickResolution";

        ((GlgContainer)config_array).Add(pick_resolution, 0, 0, null, null);

        arrow_precision = new GlgDDataValue(10.0);

        arrow_precision.name = "GlgArrowPrecision";

        ((GlgContainer)config_array).Add(arrow_precision, 0, 0, null, null);

        arrow_shape = new GlgGDataValue(15.0, 5.0, 0.0);

        arrow_shape.name = "GlgArrowShape";

        ((GlgContainer) config_array).Add(arrow_shape, 0, 0,
            null, null);

        grid_polygon = new GlgPolygon(2, null);

        grid_polygon.name = "GlgGridPolygon";

        ((GlgContainer) config_array).Add(grid_polygon, 0, 0,
            null, null);

        // Both tooltip timeouts start at 0.5 and are stored under separate names, so each can be
        // changed on its own.
        button_timeout = new GlgDDataValue(0.5);
        button_timeout.name = "GlgButtonTooltipTimeout";
        ((GlgContainer) config_array).Add(button_timeout, 0, 0,
            null, null);

        mouse_timeout = new GlgDDataValue(0.5);
        mouse_timeout.name = "GlgMouseTooltipTimeout";
        ((GlgContainer) config_array).Add(mouse_timeout, 0, 0,
            null, null);

        DefaultNumFontTypes = new GlgDDataValue(12.0);

        DefaultNumFontTypes.name = "GlgDefaultNumFontTypes";

        ((GlgContainer) config_array).Add(DefaultNumFontTypes,
            0, 0, null, null);

        DefaultNumFontSizes = new GlgDDataValue(7.0);

        DefaultNumFontSizes.name = "GlgDefaultNumFontSizes";

        ((GlgContainer) config_array).Add(DefaultNumFontSizes,
            0, 0, null, null);

        // The four default font file and URL settings start with a null string and are added to
        // config_array under their names.
        DefaultFontFile = new GlgSDataValue((String)null);

        DefaultFontFile.name = "GlgDefaultFontFile";

        ((GlgContainer) config_array).Add(DefaultFontFile,
            0, 0, null, null);

        DefaultFontURL = new GlgSDataValue((String)null);

        DefaultFontURL.name = "GlgDefaultFontURL";

        ((GlgContainer) config_array).Add(DefaultFontURL,
            0, 0, null, null);

        DefaultPSFontFile = new GlgSDataValue((String)null);

        DefaultPSFontFile.name = "GlgDefaultPSFontFile";

        ((GlgContainer) config_array).Add(DefaultPSFontFile,
            0, 0, null, null);

        DefaultPSFontURL = new GlgSDataValue((String)null);

        DefaultPSFontURL.name = "GlgDefaultPSFontURL";

        ((GlgContainer) config_array).Add(DefaultPSFontURL,
            0, 0, null, null);

        DefaultFillColor = new GlgGDataValue(-1.0, -1.0, -1.0);

        DefaultFillColor.name = "GlgDefaultDialogColor";

        ((GlgContainer) config_array).Add(DefaultFillColor,
            0, 0, null, null);

        LimitZoom = new GlgDDataValue(0.0);

        LimitZoom.name = "GlgLimitZoom";

        ((GlgContainer) config_array).Add(LimitZoom, 0, 0, null, null);

        ScrollbarWidth = new GlgDDataValue(15.0);

        ScrollbarWidth.name = "GlgScrollbarWidth";

        ((GlgContainer) config_array).Add(ScrollbarWidth,
            0, 0, null, null);

        ((GlgContainer) config_array).Add(link_table, 0, 0, null, null);

        pan_info = new GlgPanInfo();
        grad_xform = new GlgXform(1, 17, null,
            null);

        // Four scratch slots in each of the int and point arrays; every GlgPoint slot is filled
        // here, so none is null after Init.
        FillPtArrayX = new int[4];
        FillPtArrayY = new int[4];
        FillPtArray = new GlgPoint[4];
        FillPtArray1 = new GlgPoint[4];

        for (int i = 0; i < 4; i++)
        {
            FillPtArray[i] = new GlgPoint();
            FillPtArray1[i] = new GlgPoint();
        }

        // xf_value is set from value, so for these fixed colors the two fields match from the
        // moment they are created.
        black_color = new GlgGDataValue(0.0, 0.0, 0.0);
        ((GlgGDataValue)black_color).xf_value =
            ((GlgGDataValue)black_color).value;

        white_color = new GlgGDataValue(1.0, 1.0, 1.0);
        ((GlgGDataValue)white_color).xf_value =
            ((GlgGDataValue)white_color).value;

        MessageObject = null;

        DimCoeff = 1.0;

        return true;
    }

    /**
     * Does nothing unless Init has run; it clears the flag first, so a later Init rebuilds
     * everything.
     */
    static void Terminate()
    {
        if (!initialized)
            return;

        initialized = false;

        link_table = null;

        // Resets the default font table kept by GlgFontTable before the font array is dropped.
        GlgFontTable.ftResetDefFontTable();
        link_table = null;

        config_array = null;
        font_array = null;
        image_array = null;
        ref_array = null;

        ps_level = null;

        ps_layout = null;

        pick_resolution = null;

        arrow_shape = null;

        grid_polygon = null;

        button_timeout = null;
        mouse_timeout = null;

        cube_array = null;
        rect_array = null;
        j_point_array = null;
        misc_array = null;
        double_array = null;
        message_array = null;
        segment_array = null;
        object_ref_array = null;
        typed_value_array = null;
        call_event_array = null;

        pan_info = null;

        grad_xform = null;

        FillPtArrayX = null;
        FillPtArrayY = null;
        FillPtArray = null;
        FillPtArray1 = null;

        white_color = null;
        black_color = null;

        MessageObject = null;

        // A timer array that is not empty is reported as an internal error, but its reference is
        // dropped either way.
        int size = 0;

        if (timer_array != null)
        {
            // Type 10 is a list, otherwise a dynamic array.
            if (timer_array.type == 10)
                size = ((GlgList)timer_array).size;
            else
                size = ((GlgDynArray)timer_array).size;

            if (size != 0)
                ErrorHandler("Not empty timer array.", true);
            timer_array = null;
        }

        timer_vp_array = null;
        timer_message = null;
    }

    /**
     * Internal errors beep when a toolkit exists, print to standard output, and dump the current
     * stack when throw_exception_on_system_error is set. They then pass the message with the
     * INTERNAL ERROR prefix to error_handler, while other errors reach it unchanged. This method
     * itself throws nothing, so any exception comes from error_handler.Error.
     */
    static void ErrorHandler(String param, boolean internal_error)
    {
        if (internal_error)
        {
            if (toolkit != null)
                toolkit.beep();

            System.out.println("INTERNAL ERROR: " + param);

            if (throw_exception_on_system_error)
            {
                System.out.println(
                    "Stack trace for diagnostics (no exception thrown):");

                Thread.dumpStack();
            }

            error_handler.Error("INTERNAL ERROR: " + param);
        }
        else
            error_handler.Error(param);
    }

    /**
     * Returns the handler that was in place, so a caller can restore it later; a null argument
     * leaves a fresh default handler installed.
     */
    static GlgErrorHandler SetErrorHandler(GlgErrorHandler handler)
    {
        GlgErrorHandler old_handler = error_handler;

        error_handler = handler;

        if (error_handler == null)
            error_handler = new GlgDefaultErrorHandler();

        return old_handler;
    }

 //////////////////////////////////////////////////////////////
 // Generate a UserError without throwing an exception
 //////////////////////////////////////////////////////////////

    static void UserErrorNoThrow(String param)
    {
        // Both branches end in error_handler.Error with the unprefixed message, since ErrorHandler
        // with internal_error false passes the text through unchanged.
        if (error_handler instanceof GlgDefaultErrorHandler)
            // Issue the warning without throwing an exception.
            error_handler.Error(param);
        else
            ErrorHandler(param, false);
    }

} // End GlgGlobal
