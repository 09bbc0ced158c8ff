/*
 * Supplies a JavaBeans property editor that paints a "Click to Edit" box in the property sheet.
 * When asked for its custom editor, it wraps the bean value in a GlgPropertySheetBean built from a
 * template drawing that all instances share. getCustomEditor stores the bean that CreateEditor
 * hands to the sheet, so it must run before CreateEditor. The returned scroll pane shows at most
 * ten rows.
 */
package com.syrilor;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.beans.PropertyEditorSupport;

public
class GlgCustomPropertyEditor extends PropertyEditorSupport
{
    /**
     * Loaded on first use and shared by all instances of this class; CreateEditor gives each sheet
     * a CopyObject of it rather than the template itself.
     */
    static GlgObject drawing_template;
    GlgObject drawing;
    GlgPropertySheetBean editor;
    ScrollPane scroll_pane;
    GlgBeanComponent bean;

    public boolean isPaintable() {
        return true;
    }

    /**
     * Fills the box white, outlines it in black and centres the label. The baseline sits half the
     * spare height above the bottom: with height 20 and ascent 12, y = box.y + 20 - 4, so the
     * glyphs span rows 4 to 16 of the box.
     */
    public void paintValue( Graphics gfx, Rectangle box )
    {
        gfx.setColor( Color.white );
        gfx.fillRect( box.x, box.y, box.width, box.height );
        gfx.setColor( Color.black );
        gfx.drawRect( box.x, box.y, box.width, box.height );

        FontMetrics fn = gfx.getFontMetrics( gfx.getFont() );
        String label = "Click to Edit";
        int width = fn.stringWidth( label );
        int height = fn.getAscent();
        gfx.drawString( label,
			box.x + (box.width - width)/2,
			box.y + box.height - (box.height-height)/2 );
    }

    /**
     * Returning null tells property sheets that the value has no text form, so the custom editor
     * is the only way to edit it.
     */
    public String getAsText() {
        return null;
    }

    public String getJavaInitializationString() {
        return null;
    }

    public boolean supportsCustomEditor() {
        return true;
    }

    /**
     * Takes the current property value as the bean to edit; the cast throws ClassCastException if
     * the value isn't a GlgBeanComponent.
     */
    public Component getCustomEditor() { 
	bean = (GlgBeanComponent) getValue();
	return CreateEditor();
    }

    Component CreateEditor()
    {
	// Colour extensions are off only while the drawing loads; this saved value is put back just
	// before returning.
	boolean load_colors_ext = GlgGlobal.load_colors_ext;
	GlgGlobal.load_colors_ext = false;  // don't load color extensions

	if( drawing_template == null ) {  // load the template drawing once
	    drawing_template = GlgObject.LoadWidget( "/property_sheet_drawing.txt", 1 );
	    // Blanks this label string once in the template, so every copy starts with it empty.
	    drawing_template.SetSResource( "Series/Row/Label/String", "" );
	}

	editor = new GlgPropertySheetBean();
	editor.bean = bean;
	editor.custom_editor = this;

	// Each property sheet gets its own copy of the drawing.
	drawing = drawing_template.CopyObject();

	editor.SetDrawingObject( drawing );
	editor.setLocation( 0, 0 );

	scroll_pane = new ScrollPane( ScrollPane.SCROLLBARS_AS_NEEDED );

	// Caps the visible height at ten rows, and longer sheets scroll. For example, 25 rows of
	// height 20 with a left inset of 2 give a pane of (width + 24) by (200 + 4 + 5) = 209.
	int num_rows = editor.GetNumRows();
	if( num_rows > 10 ) 
	  num_rows = 10;

	int insets = 2*editor.getInsets().left; // left and right have the same insets.
	scroll_pane.setSize(
	  editor.GetWidth()  + insets + 20,
	  editor.GetRowHeight()*num_rows + insets + 5 );

	scroll_pane.add( editor );

	GlgGlobal.load_colors_ext = load_colors_ext;

	return scroll_pane;
    }

}
