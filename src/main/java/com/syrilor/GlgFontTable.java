/*
 * Keeps a font table, a grid of font descriptions indexed by font type and then size, and builds
 * it from cached default name lists. ftSetDefFontTable fills those static lists from the global
 * defaults, optional font files or URLs, and built-in tables, and rebuilds them only when the
 * global settings change. The public constructor calls ftSetDefFontTable first, then fills each
 * grid cell with a GlgFont whose names come from those lists. SendMessage sends stream, traversal
 * and change messages to the three members: the two count objects and the font grid. Traversals
 * keep the cached counts in step with the count objects and trim the grid to match.
 */
package com.syrilor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * GLG FontTable object - contains a two-dimensional array of font descriptions.
 */
public class GlgFontTable extends GlgViewported implements GlgInterface {
    /**
     * Outer GlgDynArray has one row per font type, and each row is a GlgDynArray of GlgFont
     * objects, one per size, so a font is reached as font_array.array[type].array[size].
     */
    GlgObject font_array; // 2-dimensional array of fonts

    // Used to store number of font types and sizes in the file.
    GlgObject num_font_types_obj;
    /**
     * Data points whose numeric values hold the grid size; ftTraverse reads them into the two int
     * fields below, and SetSpecAttribute may replace them or set through them.
     */
    GlgObject num_font_sizes_obj;

    // Actual number of font types and sizes in use.
    int num_font_types;
    /**
     * Set in ftTraverse from the count objects, with 0 replaced by 12 types or 7 sizes; case 7 of
     * that traversal resets both to 0.
     */
    int num_font_sizes;

    // Default FontTable object contents. Loaded from the global defaults
    // and copied to new Font Table objects.
    static int GOftDefaultNumFontTypes = 0;
    static int GOftDefaultNumFontSizes = 0;
    /**
     * Length of each static name list, so a name for type t and size s sits at index t *
     * GOftDefaultNumFontSizes + s.
     */
    static int GOftDefaultNumFonts = 0; // Types*Sizes

    /**
     * These four sources are compared with the matching globals in ftSetDefFontTable, and a match
     * on all of them and both counts skips the rebuild.
     */
    static String GOftDefaultFontFile = null;
    static String GOftDefaultFontURL = null;
    static String GOftDefaultPSFontFile = null;
    static String GOftDefaultPSFontURL = null;

    // Local vars containing the default List Objects:
    static GlgObject font_names_array = null;

    /**
     * Flat name lists in type-major order with GOftDefaultNumFonts entries each, rebuilt together
     * by ftSetDefFontTable; the constructor indexes them without a bounds check, so they must be
     * filled first.
     */
    static GlgObject x_font_names_array = null;
    static GlgObject win_font_names_array = null;
    static GlgObject java_font_names_array = null;
    /**
     * When non-null it also has GOftDefaultNumFonts entries, because the tail is padded with its
     * last read name.
     */
    static GlgObject ps_font_names_array = null;
    // ps_font_names_array stays NULL if no PS font file or URL could be opened.

    // Default java font table.
    static String[] def_java_font_names = {
        "Monospaced-bold-8",
        "Monospaced-bold-10",
        "Monospaced-bold-12",
        "Monospaced-bold-14",
        "Monospaced-bold-18",
        "Monospaced-bold-24",
        "Monospaced-bold-34",
        "Monospaced-bolditalic-8",
        "Monospaced-bolditalic-10",
        "Monospaced-bolditalic-12",
        "Monospaced-bolditalic-14",
        "Monospaced-bolditalic-18",
        "Monospaced-bolditalic-24",
        "Monospaced-bolditalic-34",
        "Monospaced-plain-8",
        "Monospaced-plain-10",
        "Monospaced-plain-12",
        "Monospaced-plain-14",
        "Monospaced-plain-18",
        "Monospaced-plain-24",
        "Monospaced-plain-34",
        "Monospaced-italic-8",
        "Monospaced-italic-10",
        "Monospaced-italic-12",
        "Monospaced-italic-14",
        "Monospaced-italic-18",
        "Monospaced-italic-24",
        "Monospaced-italic-34",
        "SansSerif-bold-8",
        "SansSerif-bold-10",
        "SansSerif-bold-12",
        "SansSerif-bold-14",
        "SansSerif-bold-18",
        "SansSerif-bold-24",
        "SansSerif-bold-34",
        "SansSerif-bolditalic-8",
        "SansSerif-bolditalic-10",
        "SansSerif-bolditalic-12",
        "SansSerif-bolditalic-14",
        "SansSerif-bolditalic-18",
        "SansSerif-bolditalic-24",
        "SansSerif-bolditalic-34",
        "SansSerif-plain-8",
        "SansSerif-plain-10",
        "SansSerif-plain-12",
        "SansSerif-plain-14",
        "SansSerif-plain-18",
        "SansSerif-plain-24",
        "SansSerif-plain-34",
        "SansSerif-italic-8",
        "SansSerif-italic-10",
        "SansSerif-italic-12",
        "SansSerif-italic-14",
        "SansSerif-italic-18",
        "SansSerif-italic-24",
        "SansSerif-italic-34",
        "Serif-bold-8",
        "Serif-bold-10",
        "Serif-bold-12",
        "Serif-bold-14",
        "Serif-bold-18",
        "Serif-bold-24",
        "Serif-bold-34",
        "Serif-bolditalic-8",
        "Serif-bolditalic-10",
        "Serif-bolditalic-12",
        "Serif-bolditalic-14",
        "Serif-bolditalic-18",
        "Serif-bolditalic-24",
        "Serif-bolditalic-34",
        "Serif-plain-8",
        "Serif-plain-10",
        "Serif-plain-12",
        "Serif-plain-14",
        "Serif-plain-18",
        "Serif-plain-24",
        "Serif-plain-34",
        "Serif-italic-8",
        "Serif-italic-10",
        "Serif-italic-12",
        "Serif-italic-14",
        "Serif-italic-18",
        "Serif-italic-24",
        "Serif-italic-34",
        null,
    };

    // The standard default X font names
    //
    static String[] def_x_font_names = {
        "-adobe-courier-bold-r-normal--8-80-75-75-m-*-iso8859-1",
        "-adobe-courier-bold-r-normal--10-100-75-75-m-*-iso8859-1",
        "-adobe-courier-bold-r-normal--12-120-75-75-m-*-iso8859-1",
        "-adobe-courier-bold-r-normal--14-140-75-75-m-*-iso8859-1",
        "-adobe-courier-bold-r-normal--18-180-75-75-m-*-iso8859-1",
        "-adobe-courier-bold-r-normal--24-240-75-75-m-*-iso8859-1",
        "-adobe-courier-bold-r-normal--34-240-*-*-m-*-iso8859-1",
        "-adobe-courier-bold-o-normal--8-80-75-75-m-*-iso8859-1",
        "-adobe-courier-bold-o-normal--10-100-75-75-m-*-iso8859-1",
        "-adobe-courier-bold-o-normal--12-120-75-75-m-*-iso8859-1",
        "-adobe-courier-bold-o-normal--14-140-75-75-m-*-iso8859-1",
        "-adobe-courier-bold-o-normal--18-180-75-75-m-*-iso8859-1",
        "-adobe-courier-bold-o-normal--24-240-75-75-m-*-iso8859-1",
        "-adobe-courier-bold-o-normal--34-240-*-*-m-*-iso8859-1",
        "-adobe-courier-medium-r-normal--8-80-75-75-m-*-iso8859-1",
        "-adobe-courier-medium-r-normal--10-100-75-75-m-*-iso8859-1",
        "-adobe-courier-medium-r-normal--12-120-75-75-m-*-iso8859-1",
        "-adobe-courier-medium-r-normal--14-140-75-75-m-*-iso8859-1",
        "-adobe-courier-medium-r-normal--18-180-75-75-m-*-iso8859-1",
        "-adobe-courier-medium-r-normal--24-240-75-75-m-*-iso8859-1",
        "-adobe-courier-medium-r-normal--34-240-*-*-m-*-iso8859-1",
        "-adobe-courier-medium-o-normal--8-80-75-75-m-*-iso8859-1",
        "-adobe-courier-medium-o-normal--10-100-75-75-m-*-iso8859-1",
        "-adobe-courier-medium-o-normal--12-120-75-75-m-*-iso8859-1",
        "-adobe-courier-medium-o-normal--14-140-75-75-m-*-iso8859-1",
        "-adobe-courier-medium-o-normal--18-180-75-75-m-*-iso8859-1",
        "-adobe-courier-medium-o-normal--24-240-75-75-m-*-iso8859-1",
        "-adobe-courier-medium-o-normal--34-240-*-*-m-*-iso8859-1",
        "-adobe-helvetica-bold-r-normal--8-80-75-75-p-*-iso8859-1",
        "-adobe-helvetica-bold-r-normal--10-100-75-75-p-*-iso8859-1",
        "-adobe-helvetica-bold-r-normal--12-120-75-75-p-*-iso8859-1",
        "-adobe-helvetica-bold-r-normal--14-140-75-75-p-*-iso8859-1",
        "-adobe-helvetica-bold-r-normal--18-180-75-75-p-*-iso8859-1",
        "-adobe-helvetica-bold-r-normal--24-240-75-75-p-*-iso8859-1",
        "-adobe-helvetica-bold-r-normal--34-240-*-*-p-*-iso8859-1",
        "-adobe-helvetica-bold-o-normal--8-80-75-75-p-*-iso8859-1",
        "-adobe-helvetica-bold-o-normal--10-100-75-75-p-*-iso8859-1",
        "-adobe-helvetica-bold-o-normal--12-120-75-75-p-*-iso8859-1",
        "-adobe-helvetica-bold-o-normal--14-140-75-75-p-*-iso8859-1",
        "-adobe-helvetica-bold-o-normal--18-180-75-75-p-*-iso8859-1",
        "-adobe-helvetica-bold-o-normal--24-240-75-75-p-*-iso8859-1",
        "-adobe-helvetica-bold-o-normal--34-240-*-*-p-*-iso8859-1",
        "-adobe-helvetica-medium-r-normal--8-80-75-75-p-*-iso8859-1",
        "-adobe-helvetica-medium-r-normal--10-100-75-75-p-*-iso8859-1",
        "-adobe-helvetica-medium-r-normal--12-120-75-75-p-*-iso8859-1",
        "-adobe-helvetica-medium-r-normal--14-140-75-75-p-*-iso8859-1",
        "-adobe-helvetica-medium-r-normal--18-180-75-75-p-*-iso8859-1",
        "-adobe-helvetica-medium-r-normal--24-240-75-75-p-*-iso8859-1",
        "-adobe-helvetica-medium-r-normal--34-240-*-*-p-*-iso8859-1",
        "-adobe-helvetica-medium-o-normal--8-80-75-75-p-*-iso8859-1",
        "-adobe-helvetica-medium-o-normal--10-100-75-75-p-*-iso8859-1",
        "-adobe-helvetica-medium-o-normal--12-120-75-75-p-*-iso8859-1",
        "-adobe-helvetica-medium-o-normal--14-140-75-75-p-*-iso8859-1",
        "-adobe-helvetica-medium-o-normal--18-180-75-75-p-*-iso8859-1",
        "-adobe-helvetica-medium-o-normal--24-240-75-75-p-*-iso8859-1",
        "-adobe-helvetica-medium-o-normal--34-240-*-*-p-*-iso8859-1",
        "-adobe-times-bold-r-normal--8-80-75-75-p-*-iso8859-1",
        "-adobe-times-bold-r-normal--10-100-75-75-p-*-iso8859-1",
        "-adobe-times-bold-r-normal--12-120-75-75-p-*-iso8859-1",
        "-adobe-times-bold-r-normal--14-140-75-75-p-*-iso8859-1",
        "-adobe-times-bold-r-normal--18-180-75-75-p-*-iso8859-1",
        "-adobe-times-bold-r-normal--24-240-75-75-p-*-iso8859-1",
        "-adobe-times-bold-r-normal--34-240-*-*-p-*-iso8859-1",
        "-adobe-times-bold-i-normal--8-80-75-75-p-*-iso8859-1",
        "-adobe-times-bold-i-normal--10-100-75-75-p-*-iso8859-1",
        "-adobe-times-bold-i-normal--12-120-75-75-p-*-iso8859-1",
        "-adobe-times-bold-i-normal--14-140-75-75-p-*-iso8859-1",
        "-adobe-times-bold-i-normal--18-180-75-75-p-*-iso8859-1",
        "-adobe-times-bold-i-normal--24-240-75-75-p-*-iso8859-1",
        "-adobe-times-bold-i-normal--34-240-*-*-p-*-iso8859-1",
        "-adobe-times-medium-r-normal--8-80-75-75-p-*-iso8859-1",
        "-adobe-times-medium-r-normal--10-100-75-75-p-*-iso8859-1",
        "-adobe-times-medium-r-normal--12-120-75-75-p-*-iso8859-1",
        "-adobe-times-medium-r-normal--14-140-75-75-p-*-iso8859-1",
        "-adobe-times-medium-r-normal--18-180-75-75-p-*-iso8859-1",
        "-adobe-times-medium-r-normal--24-240-75-75-p-*-iso8859-1",
        "-adobe-times-medium-r-normal--34-240-*-*-p-*-iso8859-1",
        "-adobe-times-medium-i-normal--8-80-75-75-p-*-iso8859-1",
        "-adobe-times-medium-i-normal--10-100-75-75-p-*-iso8859-1",
        "-adobe-times-medium-i-normal--12-120-75-75-p-*-iso8859-1",
        "-adobe-times-medium-i-normal--14-140-75-75-p-*-iso8859-1",
        "-adobe-times-medium-i-normal--18-180-75-75-p-*-iso8859-1",
        "-adobe-times-medium-i-normal--24-240-75-75-p-*-iso8859-1",
        "-adobe-times-medium-i-normal--34-240-*-*-p-*-iso8859-1",
        null,
    };

    // The standard default Windows font names
    static String[] def_win_font_names = {
        "Courier New Bold 8",
        "Courier New Bold 10",
        "Courier New Bold 12",
        "Courier New Bold 14",
        "Courier New Bold 18",
        "Courier New Bold 24",
        "Courier New Bold 34",
        "Courier New Bold Italic 8",
        "Courier New Bold Italic 10",
        "Courier New Bold Italic 12",
        "Courier New Bold Italic 14",
        "Courier New Bold Italic 18",
        "Courier New Bold Italic 24",
        "Courier New Bold Italic 34",
        "Courier New 8",
        "Courier New 10",
        "Courier New 12",
        "Courier New 14",
        "Courier New 18",
        "Courier New 24",
        "Courier New 34",
        "Courier New Italic 8",
        "Courier New Italic 10",
        "Courier New Italic 12",
        "Courier New Italic 14",
        "Courier New Italic 18",
        "Courier New Italic 24",
        "Courier New Italic 34",
        "Arial Bold 8",
        "Arial Bold 10",
        "Arial Bold 12",
        "Arial Bold 14",
        "Arial Bold 18",
        "Arial Bold 24",
        "Arial Bold 34",
        "Arial Bold Italic 8",
        "Arial Bold Italic 10",
        "Arial Bold Italic 12",
        "Arial Bold Italic 14",
        "Arial Bold Italic 18",
        "Arial Bold Italic 24",
        "Arial Bold Italic 34",
        "Arial 8",
        "Arial 10",
        "Arial 12",
        "Arial 14",
        "Arial 18",
        "Arial 24",
        "Arial 34",
        "Arial Italic 8",
        "Arial Italic 10",
        "Arial Italic 12",
        "Arial Italic 14",
        "Arial Italic 18",
        "Arial Italic 24",
        "Arial Italic 34",
        "Times New Roman Bold 8",
        "Times New Roman Bold 10",
        "Times New Roman Bold 12",
        "Times New Roman Bold 14",
        "Times New Roman Bold 18",
        "Times New Roman Bold 24",
        "Times New Roman Bold 34",
        "Times New Roman Bold Italic 8",
        "Times New Roman Bold Italic 10",
        "Times New Roman Bold Italic 12",
        "Times New Roman Bold Italic 14",
        "Times New Roman Bold Italic 18",
        "Times New Roman Bold Italic 24",
        "Times New Roman Bold Italic 34",
        "Times New Roman 8",
        "Times New Roman 10",
        "Times New Roman 12",
        "Times New Roman 14",
        "Times New Roman 18",
        "Times New Roman 24",
        "Times New Roman 34",
        "Times New Roman Italic 8",
        "Times New Roman Italic 10",
        "Times New Roman Italic 12",
        "Times New Roman Italic 14",
        "Times New Roman Italic 18",
        "Times New Roman Italic 24",
        "Times New Roman Italic 34",
        null,
    };

    /**
     * Creates a new FontTable object with the specified number of font types and
     * sizes. Uses the default font table.
     *
     * @param num_types Number of font types.
     * @param num_sizes Number of font type sizes.
     * @param font_names A list of font names to copy to the new font table. Specify null to copy the default font names.
     */

    public GlgFontTable(int num_types, int num_sizes, GlgObject font_names) {
        // Every constructor sets the same type and class_level values before filling any members.
        type = 16;
        class_level = 2;

        obCreate();

        // Must run before the loops below, which index the static lists and read the default
        // counts it sets.
        ftSetDefFontTable();

        // Use these objects the same way as other Data Points.
        //
        num_font_types_obj = new GlgDDataPoint(8, null);
        num_font_sizes_obj = new GlgDDataPoint(8, null);

        // Check for possible incorrect values
        if (num_types * num_sizes <= 0) {
            // A zero or negative product, for example 0 types by 5 sizes, falls back to a 12 by 7
            // grid.
            num_types = 12;
            num_sizes = 7;
        }
        ((GlgDDataValue) ((GlgDataPoint) num_font_types_obj).data_obj).value = num_types;
        ((GlgDDataValue) ((GlgDataPoint) num_font_sizes_obj).data_obj).value = num_sizes;

        int type_index, size_index, table_index;

        // Each outer element added below is one size row, so the outer array ends up with
        // num_types rows.
        font_array = new GlgDynArray(6, num_types, 0);

        int list_index = 0;
        for (type_index = 0; type_index < num_types; type_index++) {
            // Types past the last default type reuse the last one. With defaults of 12 by 7 and a
            // request for 14 by 9, type 13 clamps to 11 and size 8 clamps to 6, which gives
            // table_index 11 * 7 + 6 = 83.
            int type_clamped = (type_index < GOftDefaultNumFontTypes - 1 ?
                type_index : GOftDefaultNumFontTypes - 1);
            // A row is added to font_array before it is filled, so rows appear in type order.
            GlgDynArray type_arr = new GlgDynArray(6, num_sizes, 0);
            ((GlgContainer) font_array).Add(type_arr, 0, 0, null, null);
            for (size_index = 0; size_index < num_sizes; size_index++) {
                int size_clamped = (size_index < GOftDefaultNumFontSizes - 1 ?
                    size_index : GOftDefaultNumFontSizes - 1);
                table_index = type_clamped * GOftDefaultNumFontSizes + size_clamped;

                GlgFont font = new GlgFont((String) null, (String) null);

                // First, try to use the name from the specified font_names list.
                // As number of specified names can be less than (num_types * num_sizes),
                // if index is out of bounds use default name from the default list.
                //
                String java_name;
                // list_index counts every cell in row-major order, so font_names entry k lands at
                // type k / num_sizes and size k % num_sizes. Only the Java name can come from
                // font_names; the X, Windows and PS names always come from the defaults.
                if (font_names != null && list_index < ((GlgDynArray)
                    font_names).size)
                    java_name = (String) ((GlgDynArray) font_names).array[list_index];
                else
                    java_name = (String) ((GlgDynArray) java_font_names_array).array[table_index];

                // table_index stays below GOftDefaultNumFonts because both parts are clamped, so
                // this lookup stays inside the default list however large the requested grid is.
                String x_name = (String) ((GlgDynArray) x_font_names_array).array[table_index];
                String win_name = (String) ((GlgDynArray) win_font_names_array).array[table_index];

                ((GlgSDataValue) ((GlgDataPoint) font.x_name_obj).data_obj).value = x_name;
                ((GlgSDataValue) ((GlgDataPoint) font.win_name_obj).data_obj).value = win_name;
                ((GlgSDataValue) ((GlgDataPoint) font.java_name_obj).data_obj).value = java_name;

                // With no PS list loaded, the font's PS name is left as the GlgFont constructor
                // set it.
                if (ps_font_names_array != null) {
                    String ps_name = (String) ((GlgDynArray) ps_font_names_array).array[table_index];
                    ((GlgSDataValue) ((GlgDataPoint) font.ps_name_obj).data_obj).value = ps_name;
                }

                ((GlgContainer) type_arr).Add(font, 0, 0, null, null);
                // Advances across rows as well as within them, so font_names is used as one flat
                // sequence for the whole grid.
                list_index++;
            }
        }
    }

    //-- static FontTable routines

    static void ftResetDefFontTable() {
        // font_names_array is not cleared here, only the four lists that ftSetDefFontTable
        // rebuilds.
        x_font_names_array = null;
        win_font_names_array = null;
        java_font_names_array = null;
        ps_font_names_array = null;

        GOftDefaultFontFile = null;
        GOftDefaultFontURL = null;
        GOftDefaultPSFontFile = null;
        GOftDefaultPSFontURL = null;

        // Clearing the counts and sources makes the cache look empty, so they must be set again
        // before any constructor relies on them.
        GOftDefaultNumFontTypes = 0;
        GOftDefaultNumFontSizes = 0;
        GOftDefaultNumFonts = 0;
    }

    static void ftSetDefFontTable() {
        // last_ps_name stays null unless a PS list was read, and the padding step below uses it.
        String last_font_name, last_ps_name = null;

        // Compares only the counts and source strings, with null equal to null. A changed file
        // behind the same path or URL is therefore not read again until a setting changes.
        if (GOftDefaultNumFontTypes == ((GlgDDataValue) GlgGlobal.DefaultNumFontTypes).value &&
            GOftDefaultNumFontSizes == ((GlgDDataValue) GlgGlobal.DefaultNumFontSizes).value &&
            (GOftDefaultFontFile == null ? ((GlgSDataValue) GlgGlobal.DefaultFontFile).value == null : GOftDefaultFontFile.equals(((GlgSDataValue) GlgGlobal.DefaultFontFile).value)) &&
            (GOftDefaultFontURL == null ? ((GlgSDataValue) GlgGlobal.DefaultFontURL).value == null : GOftDefaultFontURL.equals(((GlgSDataValue) GlgGlobal.DefaultFontURL).value)) &&
            (GOftDefaultPSFontFile == null ? ((GlgSDataValue) GlgGlobal.DefaultPSFontFile).value == null : GOftDefaultPSFontFile.equals(((GlgSDataValue) GlgGlobal.DefaultPSFontFile).value)) &&
            (GOftDefaultPSFontURL == null ? ((GlgSDataValue) GlgGlobal.DefaultPSFontURL).value == null : GOftDefaultPSFontURL.equals(((GlgSDataValue) GlgGlobal.DefaultPSFontURL).value)))
            return;

        ftResetDefFontTable();

        // The counts are copied from the globals' double values and truncated to int.
        GOftDefaultNumFontTypes = (int) ((GlgDDataValue) GlgGlobal.DefaultNumFontTypes).value;
        GOftDefaultNumFontSizes = (int) ((GlgDDataValue) GlgGlobal.DefaultNumFontSizes).value;
        GOftDefaultNumFonts = GOftDefaultNumFontTypes * GOftDefaultNumFontSizes;

        // Zero or negative defaults, such as 0 types, report the error and then end the whole
        // process with System.exit.
        if (GOftDefaultNumFonts <= 0) {
            GlgGlobal.ErrorHandler("Invalid number of default font types " +
                "or sizes.", false);
            System.exit(1);
        }

        GOftDefaultFontFile = ((GlgSDataValue) GlgGlobal.DefaultFontFile).value;
        GOftDefaultFontURL = ((GlgSDataValue) GlgGlobal.DefaultFontURL).value;
        GOftDefaultPSFontFile = ((GlgSDataValue) GlgGlobal.DefaultPSFontFile).value;
        GOftDefaultPSFontURL = ((GlgSDataValue) GlgGlobal.DefaultPSFontURL).value;

        // Give preference to FontFile over FontURL.
        // Source type: 0 - file, 1 - URL.
        //
        int font_src_type, ps_src_type;
        String font_source, ps_source;

        // A null or empty file name selects the URL as the source; type 0 or 1 tells
        // GlgUtil.OpenInputStream how to open it.
        if (GOftDefaultFontFile == null || GOftDefaultFontFile.length() == 0) {
            font_src_type = 1;
            font_source = GOftDefaultFontURL;
        } else {
            font_src_type = 0;
            font_source = GOftDefaultFontFile;
        }

        if (GOftDefaultPSFontFile == null || GOftDefaultPSFontFile.length() == 0) {
            ps_src_type = 1;
            ps_source = GOftDefaultPSFontURL;
        } else {
            ps_src_type = 0;
            ps_source = GOftDefaultPSFontFile;
        }

        // Each list is created with capacity for GOftDefaultNumFonts names and grows only through
        // Add, so its size counts the names added so far.
        x_font_names_array = new GlgDynArray(2, GOftDefaultNumFonts, 0);
        win_font_names_array = new GlgDynArray(2, GOftDefaultNumFonts, 0);
        java_font_names_array = new GlgDynArray(2, GOftDefaultNumFonts, 0);

        String file_name;

        // Set Java default font names
        if ((file_name = font_source) != null && file_name.length() != 0) {
            InputStream stream = GlgUtil.OpenInputStream(font_source, font_src_type);
            if (stream != null) {
                // Lines are decoded with the platform default charset because no charset is given
                // to InputStreamReader.
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                int font_count = 0;
                while (true) {
                    try {
                        last_font_name = reader.readLine();
                    } catch (IOException e) {
                        GlgGlobal.ErrorHandler("Error reading <" +
                            file_name + ">" + " font file.", false);
                        // A read error reports the problem and keeps the names read so far; the
                        // fill loop supplies the rest.
                        break;
                    }

                    if (last_font_name == null)
                        break;

                    // Empty lines and lines starting with '#' are skipped and do not count toward
                    // the limit.
                    if (last_font_name.length() == 0 || last_font_name.charAt(0) == '#')
                        continue;

                    // Lines past GOftDefaultNumFonts usable names are ignored, so the list never
                    // holds more names than the grid has cells.
                    if (font_count >= GOftDefaultNumFonts)
                        break;
                    ((GlgContainer) java_font_names_array).Add(last_font_name, 0,
                        0, null, null);
                    font_count++;
                }
                try {
                    reader.close();
                } catch (IOException e) {
                }
            } else {
                // If the source can't be opened, the Java list stays empty and is later filled
                // entirely from built-ins.
                GlgGlobal.ErrorHandler("Can't open <" + file_name +
                    ">" + " default font file.", false);
            }
        }

        // Set PS default font names
        if ((file_name = ps_source) != null && file_name.length() != 0) {
            InputStream stream = GlgUtil.OpenInputStream(ps_source, ps_src_type);
            if (stream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                // The PS list is created only after the stream opens, so a failed open leaves
                // ps_font_names_array null. That turns off PS names in every font table built
                // later.
                ps_font_names_array = new GlgDynArray(2, GOftDefaultNumFonts, 0);
                int font_count = 0;
                while (true) {
                    try {
                        last_font_name = reader.readLine();
                    } catch (IOException e) {
                        GlgGlobal.ErrorHandler("Error reading <" +
                            file_name + ">" + "PS font file.", false);
                        break;
                    }

                    if (last_font_name == null)
                        break;

                    // Same skip rules as the Java file: blank lines and '#' lines take no slot.
                    if (last_font_name.length() == 0 || last_font_name.charAt(0) == '#')
                        continue;

                    if (font_count >= GOftDefaultNumFonts)
                        break;
                    ((GlgContainer) ps_font_names_array).Add(last_font_name,
                        0, 0, null, null);
                    font_count++;
                }
                try {
                    reader.close();
                } catch (IOException e) {
                }
            } else {
                GlgGlobal.ErrorHandler("Can't open <" + file_name +
                    ">" + " default ps_font file.", false);
            }
        }

        // If the PS font names list does not define font names for all
        // font types and sizes, use its last element for all the rest.
        //
        if (ps_font_names_array != null) {
            // An opened PS source with no usable lines gives an empty list, and last_ps_name is
            // then null, so every padded PS entry is null.
            if (((GlgDynArray) ps_font_names_array).size != 0)
                last_ps_name = (String) ((GlgDynArray) ps_font_names_array).array[((GlgDynArray) ps_font_names_array).size - 1];
            else
                last_ps_name = null;
        }

        int type_index, size_index, list_index, table_index, type_clamped;
        //
        // Fill the rest of the lists from the built-in default tables
        // (12 font types by 7 font sizes).
        for (type_index = list_index = 0; type_index < GOftDefaultNumFontTypes; type_index++) {
            type_clamped = (type_index < 11 ?
                type_index : 11);
            for (size_index = 0; size_index < GOftDefaultNumFontSizes; size_index++) {
                int size_clamped = (size_index < 6 ?
                    size_index : 6);
                table_index = type_clamped * 7 + size_clamped;
                // list_index walks every cell in order and the Java list only grows at its end, so
                // only cells past the names read from the file get a built-in name. With 10 names
                // read, cells 0 to 9 keep them and cell 10 onward take built-ins.
                if (list_index >= ((GlgDynArray) java_font_names_array).size)
                    ((GlgContainer) java_font_names_array).Add(def_java_font_names[table_index], 0, 0, null, null);
                ((GlgContainer) x_font_names_array).Add(def_x_font_names[table_index], 0, 0, null, null);
                ((GlgContainer) win_font_names_array).Add(def_win_font_names[table_index], 0, 0, null, null);
                // Cells past the names read from the PS source repeat the last name read, rather
                // than using a built-in table.
                if (ps_font_names_array != null && list_index >= ((GlgDynArray) ps_font_names_array).size)
                    ((GlgContainer) ps_font_names_array).Add(last_ps_name, 0, 0, null, null);
                list_index++;
            }
        }
    }

    @Override
    public GlgObject Clone(GlgMessage in_message) {
        // The clone is made by the copying constructor, with the message passed on to each
        // member's obClone.
        return new GlgFontTable(this, in_message);
    }

    /**
     * Clones the three members and skips obCreate and ftSetDefFontTable. The two int counts stay 0
     * until a case 5 traversal sets them.
     */
    GlgFontTable(GlgObject orig, GlgMessage in_message) {
        type = 16;
        class_level = 2;

        // Use options supplied in the message.

        num_font_types_obj = ((GlgFontTable) orig).num_font_types_obj == null ? null : ((GlgFontTable) orig).num_font_types_obj.obClone(in_message);
        num_font_sizes_obj = ((GlgFontTable) orig).num_font_sizes_obj == null ? null : ((GlgFontTable) orig).num_font_sizes_obj.obClone(in_message);
        font_array = ((GlgFontTable) orig).font_array == null ? null : ((GlgFontTable) orig).font_array.obClone(in_message);
    }

    GlgFontTable(GlgMessage in_message) {
        type = 16;
        class_level = 2;

        // The message's stream must be a reading stream here; a stream_type of 35 would make
        // ftReadWrite write the still-null members.
        ftReadWrite(in_message);
    }

    /**
     * A stream_type of 35 writes, and any other value reads. Both paths handle the members in the
     * same order (type count, size count, font grid), which keeps saved data readable; changing
     * the order on one side breaks files written by the other.
     */
    int ftReadWrite(GlgMessage in_message) {
        GlgStream out = ((GlgSLMessage) in_message).stream;
        if (out.stream_type == 35)
            out.WriteObject(num_font_types_obj);
        else
            num_font_types_obj = out.ReadObject();

        if (out.stream_type == 35)
            out.WriteObject(num_font_sizes_obj);
        else
            num_font_sizes_obj = out.ReadObject();

        if (out.stream_type == 35)
            out.WriteObject(font_array);
        else
            font_array = out.ReadObject();
        return 0;
    }

    /**
     * Forwards the message to the three members in a fixed order and always returns 0. All three
     * must be non-null, which the read and public constructors provide.
     */
    int ftTraverseSaved(GlgMessage msg) {
        num_font_types_obj.obSendMessage(msg);
        num_font_sizes_obj.obSendMessage(msg);
        font_array.obSendMessage(msg);
        return 0;
    }

    int ftTraverse(GlgMessage msg)
    {
        GlgObject obj0;
        int num1, temp, count;

        obj0 = font_array;

        // The count objects are handled first, so case 5 below reads their values after the
        // message has reached them.
        num_font_types_obj.obSendMessage(msg);
        num_font_sizes_obj.obSendMessage(msg);

        switch (msg.index) {
        case 5:
            num_font_types = (int) ((GlgDDataValue) ((GlgDataPoint) num_font_types_obj).data_obj).value;
            num_font_sizes = (int) ((GlgDDataValue) ((GlgDataPoint) num_font_sizes_obj).data_obj).value;

            // A count of 0 in the data falls back to the 12 by 7 shape also used by the
            // constructor.
            if (num_font_types == 0)
                num_font_types = 12;
            if (num_font_sizes == 0)
                num_font_sizes = 7;

            // Flush excessive elements but don't add more.
            //
            if (num_font_types != ((GlgDynArray) font_array).size)
                ((GlgDynArray) font_array).Flush(num_font_types);

            // Only the first row's length is compared; when it differs, rows 0 to num_font_types-1
            // are each flushed to num_font_sizes.
            if (num_font_sizes != ((GlgDynArray) ((GlgDynArray) font_array).array[0]).size)
                for (temp = 0; temp < num_font_types; temp++) ((GlgDynArray) ((GlgDynArray) font_array).array[temp]).Flush(num_font_sizes);

            break;
        // Case 7 only zeroes the cached counts and leaves the grid and count objects alone; the
        // traversal of rows below still runs.
        case 7:
            // Reset the font counts.
            num_font_types = 0;
            num_font_sizes = 0;
            break;
        // Other traversal messages, such as case 6 from SendMessage, only reach the count objects
        // and rows without changing the cached counts.
        default:
            break;
        }

        // Now, traverse individual fonts.

        for (count = ((GlgDynArray) font_array).size, num1 = 0; num1 < count; num1++)
            GlgMessage.Traverse((GlgObject) ((GlgDynArray) obj0).array[num1], msg);

        return 0;
    }

    int ftChange(GlgMessage msg) {
        GlgBaseChangeMessage change_msg = (GlgBaseChangeMessage) msg;
        // Only the two count objects trigger the reset. A change to a font inside font_array
        // leaves hi_valid as it is.
        if (change_msg.changed_obj == num_font_types_obj ||
            change_msg.changed_obj == num_font_sizes_obj)
            hi_valid = false; // reset
        // Always returns 0, whether or not the change matched.
        return 0;
    }

    //-- Set/Get viewport's specific  attributes

    @Override
    public Object GetSpecAttribute(int attr) {
        // Codes 118, 119 and 120 return the type count object, the size count object and the font
        // grid; the caller gets the live member, not a copy.
        switch (attr) {
        case 118:
            return num_font_types_obj;
        case 119:
            return num_font_sizes_obj;
        case 120:
            return font_array;
        default:
            // Any other code reports an error through the global handler and returns null.
            GlgGlobal.ErrorHandler("Invalid default case.", true);
            return null;
        }
    }

    @Override
    public boolean SetSpecAttribute(int attr, Object param) {
        switch (attr) {
        case 118:
            // If the current count object has type 3, the value is set through it and the object
            // is kept; otherwise param replaces the object, and the method returns false when
            // param is null.
            if (num_font_types_obj != null &&
                num_font_types_obj.type == 3)
                return GlgAttribute.SetAttr(num_font_types_obj, param);
            num_font_types_obj = (GlgObject) param;
            return num_font_types_obj != null;

        case 119:
            if (num_font_sizes_obj != null &&
                num_font_sizes_obj.type == 3)
                return GlgAttribute.SetAttr(num_font_sizes_obj, param);
            num_font_sizes_obj = (GlgObject) param;
            return num_font_sizes_obj != null;

        case 120:
            // The grid is replaced even by null, and the call still reports true.
            font_array = (GlgObject) param;
            return true;
        default:
            // An unknown code reports an error and falls through to return false.
            GlgGlobal.ErrorHandler("Invalid default case.", true);
        } /* switch */

        return false;
    }

    //-- Message Handler

    @Override
    public int SendMessage(GlgMessage msg)
    {
        // Code 35 goes to ftReadWrite and 19 to ftChange. Codes 5 to 7 take the traversal that
        // also updates counts and trims the grid, and codes 29 to 34 and 40 only forward to the
        // members.
        switch (msg.index) {
        case 35:
            return ftReadWrite(msg);

        case 5:
        case 6:
        case 7:
            return ftTraverse(msg);

        case 19:
            return ftChange(msg);

        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 40:
            return ftTraverseSaved(msg);
        }

        // Unlisted message codes are ignored and return 0.
        return 0;
    }

}
