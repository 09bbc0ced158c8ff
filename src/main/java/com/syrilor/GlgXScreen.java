/*
 * Binds viewport screens to AWT or Swing windows and widgets, routes their events into the drawing
 * engine, and supplies the color, pan, zoom and timer helpers built on that binding. scOpen builds
 * the window shell with scSetShell and then the drawing widget with scSetWidget, picking Swing or
 * AWT classes by GlgGlobal.use_swing. scClose tears them down in the reverse order. MainEH
 * receives each component, paint, key and mouse event. It holds a lock around geometry and paint
 * work, updates the screen flags and the double buffer, and passes the event on to the zoom,
 * tooltip, selection and message handlers. Shared static state includes PressedViewport, the last
 * pointer position, the cached text border and the global timer arrays.
 */
package com.syrilor;

import java.awt.AWTEvent;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuComponent;
import java.awt.MenuContainer;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.PaintEvent;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;

/**
 * Holds only static members. Every method takes a screen or viewport as a plain GlgObject and
 * casts it to GlgScreen, GlgViewport or another concrete type, so callers must pass objects of the
 * matching kind.
 */
class GlgXScreen {

    /**
     * Set by a button-1 press that reaches the handling stage of MainEH. It is cleared by a
     * button-1 release, and also whenever the pointer leaves a widget, whichever button is down.
     */
    static GlgObject PressedViewport;    // Viewport the mouse button was pressed in
    /**
     * Updated from every mouse press, release, move, enter, exit and drag event given to MainEH,
     * even before the setup checks reject the event. The 'g' key in vpSetZoom selects objects at
     * this position.
     */
    static int LastPositionX = 0;  // Last updated pointer position.
    static int LastPositionY = 0;

    // Border shared by the Swing text widgets
    static Border text_border = null;

    /***************************************************************
    *	The following functions implement the lowest level
    *	of interface with JAVA
    ***************************************************************/

    static boolean scOpen(GlgObject screen) {
	// The shell must exist before the widget, because scSetWidget falls back to the shell as
	// parent and attaches menu bars to it. On either failure scClose releases whatever part was
	// already built.
	if (!scSetShell(screen) || !scSetWidget(screen)) {
	    scClose(screen);
	    return false;
	}
	// Hints are parsed last. They decide double buffering and whether the widget's geometry
	// follows the hints at all.
	scParseHints(screen);
	return true;
    }

    /**
     * Releases resources in the reverse order of scOpen: the double buffer and region first, then
     * the widget, then the shell. This way the widget has left its parent before the shell goes to
     * the dispose timer.
     */
    static void scClose(GlgObject screen) {
	scUnsetDoubleBuffer(screen);
	GlgXDraw.DestroyRegion(screen);
	scUnsetWidget(screen);
	scUnsetShell(screen);
    }

    // Find the top-level ancestor of the JAVA widget.
    static Component GetWidgetShell(Component widget) {
	// Walks getParent until it returns null and returns the last non-null component. A widget with
	// no parent is returned as itself.
	Component prev_ancestor = widget;
	Component ancestor = widget;
	while (true) {
	    ancestor = ancestor.getParent();
	    if (ancestor == null)
		break;
	    prev_ancestor = ancestor;
	}
	return prev_ancestor;
    }

    /**
     * Climbs parent_screen links while top_shell_type is 0. It stops at the first screen with a
     * nonzero type or, when the chain runs out, at the last screen reached. Example: a type-0
     * child whose parent is a type-1 screen returns that parent.
     */
    static GlgObject GetTopScreen(GlgObject screen) {
	GlgObject curr_screen = screen;
	GlgObject prev_screen = curr_screen;
	while (((GlgScreen)curr_screen).top_shell_type == 0) {
	    curr_screen = ((GlgScreen)curr_screen).parent_screen;
	    if (curr_screen == null)
		return prev_screen;
	    prev_screen = curr_screen;
	}
	return curr_screen;
    }

    /***********************************
    * Set scn->shell for top-level screens
    ************************************/
    static boolean scSetShell(GlgObject scn) {
	// With GlgGlobal.display_setup set, no shell is created or assigned, and the call still
	// reports success.
	if (GlgGlobal.display_setup)
	    return true;

	// Child window is created into a specified parent
	if (((GlgScreen)scn).parent_widget != null) {
	    ((GlgScreen)scn).shell = ((GlgScreen)scn).parent_widget;
	}

	// For child viewport source, use the parent's shell.
	else if (((GlgScreen)scn).parent_screen != null && ((GlgScreen)scn).top_shell_type == 0) {
	    ((GlgScreen)scn).shell = ((GlgScreen)((GlgScreen)scn).parent_screen).shell;
	}
	else {
	    // Only screens with no parent widget and either no parent screen or a nonzero
	    // top_shell_type reach here. Type 1 builds a dialog shell and any other value builds a
	    // frame shell.
	    if (((GlgScreen)scn).top_shell_type == 1) {
		// The dialog owner comes from the parent screen's shell. A shell that is neither a Frame
		// nor a Dialog is replaced by its top-level ancestor, so it can be cast below. Without a
		// parent screen the owner stays null.
		Component dialog_parent_widget = null;
		if (((GlgScreen)scn).parent_screen != null) {
		    dialog_parent_widget = (Component) ((GlgScreen)((GlgScreen)scn).parent_screen).shell;
		    if (dialog_parent_widget != null && !(dialog_parent_widget instanceof Frame) &&
			  !(dialog_parent_widget instanceof Dialog))
			dialog_parent_widget = GetWidgetShell(dialog_parent_widget);
		}
		// Swing can take either a Dialog or a Frame as owner. The AWT branch only accepts a Frame,
		// so a Dialog owner is replaced by its parent component before the cast.
		if (GlgGlobal.use_swing) {
		    if (dialog_parent_widget instanceof Dialog)
			((GlgScreen)scn).shell = new GlgSwingDialogDialog(scn, (Dialog) dialog_parent_widget);
		    else
			((GlgScreen)scn).shell = new GlgSwingFrameDialog(scn, (Frame) dialog_parent_widget);
		}
		else {
		    if (dialog_parent_widget instanceof Dialog)
			dialog_parent_widget = dialog_parent_widget.getParent();
		    ((GlgScreen)scn).shell = new GlgAWTFrameDialog(scn, (Frame) dialog_parent_widget);
		}
		((Dialog) ((GlgScreen)scn).shell).addWindowListener(new GlgWindowAdapter(scn));
		((Dialog) ((GlgScreen)scn).shell).setTitle(((GlgScreen)scn).screen_name);
	    }
	    else {
		// Both frame and dialog shells get a window listener bound to this screen and the screen
		// name as title.
		if (GlgGlobal.use_swing)
		    ((GlgScreen)scn).shell = new GlgSwingFrame(scn);
		else
		    ((GlgScreen)scn).shell = new GlgAWTFrame(scn);
		((Frame) ((GlgScreen)scn).shell).addWindowListener(new GlgWindowAdapter(scn));
		((Frame) ((GlgScreen)scn).shell).setTitle(((GlgScreen)scn).screen_name);
	    }
	    ((Component) ((GlgScreen)scn).shell).setVisible(false);
	    // The shell starts hidden; scMap shows it. When ask_for_origin is false, the hinted origin
	    // and size are both applied; otherwise only the size is set. Hints of 10 or less go
	    // through scAdjustedHint, which for a top-level screen raises them to at least 50. A width
	    // hint of 8 becomes 50, while a hint of 300 is used as is.
	    if (!((GlgScreen)scn).ask_for_origin) {
		((Component) ((GlgScreen)scn).shell).setBounds(((GlgScreen)scn).x_orig_hint, ((GlgScreen)scn).y_orig_hint,
		    ((GlgScreen)scn).width_hint > 10 ? ((GlgScreen)scn).width_hint :
		    scAdjustedHint(scn, ((GlgScreen)scn).width_hint),
		    ((GlgScreen)scn).height_hint > 10 ? ((GlgScreen)scn).height_hint :
		    scAdjustedHint(scn, ((GlgScreen)scn).height_hint));
	    }
	    else {
		((Component) ((GlgScreen)scn).shell).setSize(
		    ((GlgScreen)scn).width_hint > 10 ? ((GlgScreen)scn).width_hint :
		    scAdjustedHint(scn, ((GlgScreen)scn).width_hint),
		    ((GlgScreen)scn).height_hint > 10 ? ((GlgScreen)scn).height_hint :
		    scAdjustedHint(scn, ((GlgScreen)scn).height_hint));
	    }
	}
	return true;
    }

    static void scUnsetShell(GlgObject scn) {
	// Mirrors scSetShell: with display_setup set, the shell field is left untouched.
	if (GlgGlobal.display_setup)
	    return;

	// Parent isn't set, shell is toplevel
	if (((GlgScreen)scn).parent_widget == null && (((GlgScreen)scn).parent_screen == null ||
	      ((GlgScreen)scn).top_shell_type != 0)) {
	    // Only top-level screens, the same case in which scSetShell builds a window, empty and
	    // hand off their shell. A child screen's shell belongs to its parent widget or parent
	    // screen, so it is only forgotten.
	    if (((GlgScreen)scn).shell != null) {
		// A root pane container is emptied through its content pane helper, and a plain AWT
		// container is emptied directly.
		if (GlgSwing.IsRootPaneContainer(((GlgScreen)scn).shell))
		    GlgSwing.RootPaneRemoveAll(((GlgScreen)scn).shell);
		else
		    ((Container) ((GlgScreen)scn).shell).removeAll();
		// The shell is disposed of through the dispose timer.
		new GlgDisposeTimer((Window) ((GlgScreen)scn).shell);
	    }
	}
	((GlgScreen)scn).shell = null;
    }

    /***********************************
    * Set scn->widget for the drawing area
    ************************************/
    static boolean scSetWidget(GlgObject scn) {
	int use_shell = 0;
	// Set only by the default branch of the type switch. It marks a panel whose layout manager is
	// removed, so its children keep the absolute bounds given to them.
	int is_container = 0;
	GlgObject vp = ((GlgViewported)scn).viewport;
	Object parent_widget;
	Object parent;

	// Parent resolution matches scSetShell. An explicit parent widget wins, then the parent
	// screen's widget for a type-0 child screen. A top-level screen has no parent widget and falls
	// back to its shell below.
	if (((GlgScreen)scn).parent_widget != null) {
	    parent_widget = ((GlgScreen)scn).parent_widget;
	}
	else if (((GlgScreen)scn).parent_screen != null && ((GlgScreen)scn).top_shell_type == 0) {
	    parent_widget = ((GlgScreen)((GlgScreen)scn).parent_screen).widget;
	}
	else {
	    parent_widget = null;
	}

	if (use_shell != 0) {
	    ((GlgScreen)scn).widget = ((GlgScreen)scn).shell;
	}
	else {
	    if (parent_widget != null)
		parent = parent_widget;
	    else
		parent = ((GlgScreen)scn).shell;

	    // Each widget_type builds a Swing or an AWT widget depending on GlgGlobal.use_swing.
	    // Captioned types take the viewport name as their label, and any type not listed gets a
	    // container panel in the default branch.
	    switch (((GlgScreen)scn).widget_type) {
	    case 1:
		if (GlgGlobal.use_swing)
		    ((GlgScreen)scn).widget = new GlgSwingButton(scn, vp.name);
		// An AWT menu holds menu items, not buttons.
		else if (parent instanceof Menu)
		    ((GlgScreen)scn).widget = new MenuItem(vp.name);
		else
		    ((GlgScreen)scn).widget = new GlgAWTButton(scn, vp.name);
		break;

	    // When the parent resolved above is a ButtonGroup or a CheckboxGroup, the new toggle is
	    // registered with it, which makes selection among its members exclusive.
	    case 3:
		if (GlgGlobal.use_swing)
		    ((GlgScreen)scn).widget = new GlgSwingCheckbox(scn, vp.name);
		else
		    ((GlgScreen)scn).widget = new GlgAWTCheckbox(scn, vp.name);
		// A toggle of a button group joins the group.
		if (parent instanceof ButtonGroup)
		    ((ButtonGroup) parent).add((AbstractButton) ((GlgScreen)scn).widget);
		else if (parent instanceof CheckboxGroup)
		    ((Checkbox) ((GlgScreen)scn).widget).setCheckboxGroup((CheckboxGroup) parent);
		break;

	    case 7:
		if (GlgGlobal.use_swing)
		    ((GlgScreen)scn).widget = new GlgSwingRowColumn(scn);
		else
		    ((GlgScreen)scn).widget = new GlgAWTRowColumn(scn);
		break;

	    // Types 8 to 11 build plain buttons captioned Left, Right, Up and Down, each bound to this
	    // screen.
	    case 8:
		if (GlgGlobal.use_swing)
		    ((GlgScreen)scn).widget = new GlgSwingButton(scn, "Left");
		else
		    ((GlgScreen)scn).widget = new GlgAWTButton(scn, "Left");
		break;
	    case 9:
		if (GlgGlobal.use_swing)
		    ((GlgScreen)scn).widget = new GlgSwingButton(scn, "Right");
		else
		    ((GlgScreen)scn).widget = new GlgAWTButton(scn, "Right");
		break;
	    case 10:
		if (GlgGlobal.use_swing)
		    ((GlgScreen)scn).widget = new GlgSwingButton(scn, "Up");
		else
		    ((GlgScreen)scn).widget = new GlgAWTButton(scn, "Up");
		break;
	    case 11:
		if (GlgGlobal.use_swing)
		    ((GlgScreen)scn).widget = new GlgSwingButton(scn, "Down");
		else
		    ((GlgScreen)scn).widget = new GlgAWTButton(scn, "Down");
		break;

	    // Under Swing, types 12 and 13 make a slider and break out. Under AWT, control falls
	    // through into the scrollbar case, which sets the orientation from the same widget_type.
	    case 12:
	    case 13:
		if (GlgGlobal.use_swing) {
		    ((GlgScreen)scn).widget = new GlgSwingSlider(scn);
		    GlgAWT.SetOrientation(((GlgScreen)scn).widget, ((GlgScreen)scn).widget_type);
		    break;
		}
		// No AWT slider: use a scrollbar.
	    case 14:
	    case 15:
		if (GlgGlobal.use_swing) {
		    ((GlgScreen)scn).widget = new GlgSwingScrollbar(scn);
		}
		else {
		    ((GlgScreen)scn).widget = new GlgAWTScrollbar(scn);
		}
		GlgAWT.SetOrientation(((GlgScreen)scn).widget, ((GlgScreen)scn).widget_type);
		break;

	    // The menu bar is not added as a component. The second switch below attaches it to the
	    // shell.
	    case 16:
		if (GlgGlobal.use_swing) {
		    ((GlgScreen)scn).widget = new GlgSwingMenuBar(scn);
		}
		else {
		    ((GlgScreen)scn).widget = new GlgAWTMenuBar(scn);
		}
		break;

	    // Creates a group object that is not shown. Toggles created later with this group as their
	    // parent join it in case 3.
	    case 17:
		if (GlgGlobal.use_swing) {
		    ((GlgScreen)scn).widget = new GlgSwingButtonGroup(scn);
		}
		else {
		    ((GlgScreen)scn).widget = new GlgAWTCheckboxGroup(scn);
		}
		break;

	    case 19:
		if (GlgGlobal.use_swing) {
		    JComponent text_field = new GlgSwingTextField(scn);
		    ((GlgScreen)scn).widget = text_field;
		    // The first Swing text field created supplies the border cached in text_border. Later
		    // text fields keep their own border.
		    if (text_border == null)
			text_border = text_field.getBorder();
		}
		else {
		    ((GlgScreen)scn).widget = new GlgAWTTextField(scn);
		}
		break;

	    case 20:
		if (GlgGlobal.use_swing)
		    ((GlgScreen)scn).widget = new GlgSwingLabel(scn, vp.name);
		else
		    ((GlgScreen)scn).widget = new GlgAWTLabel(scn, vp.name);
		break;

	    case 21:
		// Lightweight popups are turned off, so the combo box list opens in a heavyweight window.
		if (GlgGlobal.use_swing) {
		    ((GlgScreen)scn).widget = new GlgSwingComboBox(scn);
		    ((JComboBox) ((GlgScreen)scn).widget).setLightWeightPopupEnabled(false);
		}
		else {
		    ((GlgScreen)scn).widget = new GlgAWTChoice(scn);
		}
		break;

	    case 22:
		if (GlgGlobal.use_swing) {
		    ((GlgScreen)scn).widget = new GlgSwingMenu(scn, vp.name);
		}
		else {
		    ((GlgScreen)scn).widget = new GlgAWTMenu(scn, vp.name);
		}
		break;

	    // Under Swing, types 25, 27 and 28 wrap a GlgSwingList in a scroll pane, and the scroll
	    // pane becomes the screen's widget. Under AWT the list itself is the widget. Types 27 and
	    // 28 allow multiple selection; type 25 allows a single one.
	    case 25:
	    case 27:
	    case 28:
		if (GlgGlobal.use_swing) {
		    ((GlgScreen)scn).widget = new GlgSwingScrollPane(scn);
		    JList list = new GlgSwingList(scn);
		    switch (((GlgScreen)scn).widget_type) {
		    case 27:
		    case 28:
			list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			break;
		    default:
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			break;
		    }
		    ((JScrollPane) ((GlgScreen)scn).widget).getViewport().setView(list);
		}
		else {
		    ((GlgScreen)scn).widget = new GlgAWTList(scn);
		    switch (((GlgScreen)scn).widget_type) {
		    case 27:
		    case 28:
			((List) ((GlgScreen)scn).widget).setMultipleMode(true);
			break;
		    default:
			((List) ((GlgScreen)scn).widget).setMultipleMode(false);
			break;
		    }
		}
		break;

	    case 26:
		if (GlgGlobal.use_swing) {
		    JComponent text_area = new GlgSwingTextArea(scn);
		    ((GlgScreen)scn).widget = text_area;
		    // Swing text areas reuse the text field border. If no text field exists yet, a
		    // temporary GlgSwingTextField is built just to read its border.
		    if (text_border == null)
			text_border = new GlgSwingTextField(scn).getBorder();
		    text_area.setBorder(text_border);
		}
		else {
		    ((GlgScreen)scn).widget = new GlgAWTTextArea(scn);
		}
		break;

	    default:
		if (GlgGlobal.use_swing) {
		    ((GlgScreen)scn).widget = new GlgSwingPanel(scn);
		}
		else {
		    ((GlgScreen)scn).widget = new GlgAWTPanel(scn);
		}
		// Only the panels from this branch are flagged as containers, so only they lose their
		// layout manager below.
		is_container = 1;
		break;
	    }
	    // Widgets that can have children
	    if (is_container != 0 && ((GlgScreen)scn).widget instanceof Container) {
		((Container) ((GlgScreen)scn).widget).setLayout(null);
	    }

	    // Every Swing JComponent widget is made opaque, so Swing treats it as painting its full
	    // bounds.
	    if (GlgGlobal.use_swing && GlgSwing.IsJComponent(((GlgScreen)scn).widget)) {
		GlgSwing.SetOpaque(((GlgScreen)scn).widget, true);
	    }

	    // An AWT menu or menu item is no component: the menu bar or menu it is added to places it.
	    if (((GlgScreen)scn).widget instanceof Component) {
		((Component) ((GlgScreen)scn).widget).setSize(
		    ((GlgScreen)scn).width_hint > 10 ? ((GlgScreen)scn).width_hint :
		    scAdjustedHint(scn, ((GlgScreen)scn).width_hint),
		    ((GlgScreen)scn).height_hint > 10 ? ((GlgScreen)scn).height_hint :
		    scAdjustedHint(scn, ((GlgScreen)scn).height_hint));

		// A top-level screen's widget sits at (0,0) inside its shell, with the origin hint applied
		// to the shell instead. Child widgets are placed at the hinted origin inside their parent.
		if (((GlgScreen)scn).parent_widget == null && (((GlgScreen)scn).parent_screen == null ||
		      ((GlgScreen)scn).top_shell_type != 0)) {
		    ((Component) ((GlgScreen)scn).widget).setLocation(0, 0);
		}
		else {
		    ((Component) ((GlgScreen)scn).widget).setLocation(((GlgScreen)scn).x_orig_hint, ((GlgScreen)scn).y_orig_hint);
		}
	    }

	    // Menu bars and menus are attached through dedicated calls instead of being added as
	    // components, and they are not hidden here. A menu bar goes to the frame that is the shell.
	    switch (((GlgScreen)scn).widget_type) {
	    case 16:
		GlgAWT.SetMenuBar(((GlgScreen)scn).shell, ((GlgScreen)scn).widget);
		break;
	    // A menu is attached to its parent through GlgAWT.AddMenu instead of being added as a
	    // component.
	    case 22:
		GlgAWT.AddMenu(parent, ((GlgScreen)scn).widget);
		break;
	    // A button group is no component: only its buttons are shown.
	    case 17:
		break;
	    default:
		// An item of an AWT menu goes to its menu.
		if (((GlgScreen)scn).widget instanceof MenuItem) {
		    GlgAWT.AddMenu(parent, ((GlgScreen)scn).widget);
		    break;
		}
		((Component) ((GlgScreen)scn).widget).setVisible(false);

		// The buttons of a group are shown in the widget that holds the group.
		if (parent instanceof ButtonGroup || parent instanceof CheckboxGroup)
		    parent = ((GlgScreen)((GlgScreen)((GlgScreen)scn).parent_screen).parent_screen).widget;

		// Before this point, a group parent was replaced by the widget of the group screen's own
		// parent screen, which therefore must exist. With display_setup set, the widget is built
		// but not added anywhere.
		if (!GlgGlobal.display_setup) {
		    if (GlgGlobal.use_swing) {
			Container parent_cont = null;

			if (GlgSwing.IsRootPaneContainer(parent))
			    parent_cont = GlgSwing.GetContentPane(parent);
			else if (parent instanceof Container)
			    parent_cont = (Container) parent;

			if (parent_cont != null) {
			    // Index 0 puts the new child first in the container's list, which AWT and Swing
			    // paint above all earlier siblings.
			    parent_cont.add((Component) ((GlgScreen)scn).widget, 0);
			}
			else {
			    // Only an error is reported. The widget stays unparented, and scSetWidget still
			    // returns true.
			    GlgGlobal.ErrorHandler("Can't add a child to a non-container.", false);
			}
		    }
		    else {
			if (parent instanceof Container) {
			    ((Container) parent).add((Component) ((GlgScreen)scn).widget, 0);
			}
			else {
			    GlgGlobal.ErrorHandler("Can't add a child to a non-container.", false);
			}
		    }
		}
		break;
	    }
	}
	return true;
    }

    static void scUnsetWidget(GlgObject scn) {
	// When the widget is the shell itself, it is left for scUnsetShell. Otherwise its children are
	// removed and it is detached from whichever menu or container holds it.
	if (((GlgScreen)scn).widget != null && ((GlgScreen)scn).widget != ((GlgScreen)scn).shell) {
	    if (((GlgScreen)scn).widget instanceof Container) {
		((Container) ((GlgScreen)scn).widget).removeAll();
	    }
	    // An AWT menu or menu item leaves the frame or menu that holds it.
	    if (((GlgScreen)scn).widget instanceof MenuComponent) {
		MenuContainer menu_parent = ((MenuComponent) ((GlgScreen)scn).widget).getParent();
		if (menu_parent != null)
		    menu_parent.remove((MenuComponent) ((GlgScreen)scn).widget);
	    }
	    // A button group is in no container.
	    else if (((GlgScreen)scn).widget instanceof Component) {
		Container parent = ((Component) ((GlgScreen)scn).widget).getParent();
		if (parent != null && parent instanceof Container) {
		    parent.remove((Component) ((GlgScreen)scn).widget);
		}
	    }
	}
	((GlgScreen)scn).widget = null;

	((GlgScreen)scn).drawable = null;
	((GlgScreen)scn).real_drawable = null;
    }

    // Called upon window resize.
    static void scResize(GlgObject scn) {
	// no_geometry screens are never moved or sized here. Top-level screens apply hints only before
	// their first mapping; after that their window is not resized by this method.
	if (((GlgScreen)scn).no_geometry) {
	}
	else if (((GlgScreen)scn).parent_widget != null || (((GlgScreen)scn).parent_screen != null &&
	      ((GlgScreen)scn).top_shell_type == 0) ||
	      !((GlgScreen)scn).was_mapped_once) {
	    // A top-level screen gets its shell bounds and widget size from the hints, adjusted the
	    // same way as in scSetShell.
	    if (((GlgScreen)scn).parent_widget == null && (((GlgScreen)scn).parent_screen == null ||
		  ((GlgScreen)scn).top_shell_type != 0)) {
		((Component) ((GlgScreen)scn).shell).setBounds(((GlgScreen)scn).x_orig_hint, ((GlgScreen)scn).y_orig_hint,
		    ((GlgScreen)scn).width_hint > 10 ? ((GlgScreen)scn).width_hint :
		    scAdjustedHint(scn, ((GlgScreen)scn).width_hint),
		    ((GlgScreen)scn).height_hint > 10 ? ((GlgScreen)scn).height_hint :
		    scAdjustedHint(scn, ((GlgScreen)scn).height_hint));
		((Component) ((GlgScreen)scn).widget).setSize(((GlgScreen)scn).width_hint > 10 ? ((GlgScreen)scn).width_hint :
		    scAdjustedHint(scn, ((GlgScreen)scn).width_hint),
		    ((GlgScreen)scn).height_hint > 10 ? ((GlgScreen)scn).height_hint :
		    scAdjustedHint(scn, ((GlgScreen)scn).height_hint));
	    }
	    else {
		switch (((GlgScreen)scn).widget_type) {
		// Combo boxes are only moved and take the size of their items, which an AWT choice knows
		// only once it is shown.
		case 21:
		    ((Component) ((GlgScreen)scn).widget).setLocation(((GlgScreen)scn).x_orig_hint, ((GlgScreen)scn).y_orig_hint);
		    ((Component) ((GlgScreen)scn).widget).setSize(((Component) ((GlgScreen)scn).widget).getPreferredSize());
		    break;
		// Other child widgets take the hinted origin and size. A zero size hint becomes the type's
		// minimum from scAdjustedHint; for example, 0 becomes 3 for type 14.
		default:
		    ((Component) ((GlgScreen)scn).widget).setBounds(((GlgScreen)scn).x_orig_hint, ((GlgScreen)scn).y_orig_hint,
			((GlgScreen)scn).width_hint > 10 ? ((GlgScreen)scn).width_hint :
			scAdjustedHint(scn, ((GlgScreen)scn).width_hint),
			((GlgScreen)scn).height_hint > 10 ? ((GlgScreen)scn).height_hint :
			scAdjustedHint(scn, ((GlgScreen)scn).height_hint));
		    break;
		}
		// Swing sliders, scrollbars and lists are revalidated after resize.
		if (GlgGlobal.use_swing) {
		    switch (((GlgScreen)scn).widget_type) {
		    case 12:
		    case 13:
		    case 14:
		    case 15:
		    case 25:
		    case 27:
		    case 28:
			((JComponent) ((GlgScreen)scn).widget).revalidate();
			break;
		    default:
			break;
		    }
		}
	    }
	}
    }

    static void scMap(GlgObject scn) {
	Point shell_loc;

	// Only an unmapped screen acts, so repeated calls while mapped do nothing.
	if (!((GlgScreen)scn).was_mapped) {
	    if (((GlgScreen)scn).parent_widget == null && (((GlgScreen)scn).parent_screen == null ||
		  ((GlgScreen)scn).top_shell_type != 0)) {
		// On the first mapping of a top-level screen that has a parent screen, the origin hint is
		// treated as relative to the parent's widget. It is shifted by that widget's screen
		// location, or by nothing if the widget is not showing. Example: hint (20,30) with the
		// parent at (100,200) places the shell at (120,230). The hints keep the shifted value, and
		// was_mapped_once prevents a second shift.
		if (((GlgScreen)scn).parent_screen != null && !((GlgScreen)scn).was_mapped_once) {
		    shell_loc = ((Component) ((GlgScreen)((GlgScreen)scn).parent_screen).widget).isShowing() ?
			((Component) ((GlgScreen)((GlgScreen)scn).parent_screen).widget).getLocationOnScreen() :
			new Point(0, 0);
		    ((GlgScreen)scn).x_orig_hint += shell_loc.x;
		    ((GlgScreen)scn).y_orig_hint += shell_loc.y;
		    ((Component) ((GlgScreen)scn).shell).setLocation(((GlgScreen)scn).x_orig_hint, ((GlgScreen)scn).y_orig_hint);
		}
		((Component) ((GlgScreen)scn).shell).setVisible(true);
	    }
	    ((Component) ((GlgScreen)scn).widget).setVisible(true);
	    ((GlgScreen)scn).was_mapped = true;
	    ((GlgScreen)scn).was_mapped_once = true;
	}
    }

    static void scUnmap(GlgObject scn) {
	// Acts only while the widget is visible. A top-level screen hides just its shell and leaves
	// the widget visible inside it; a child screen hides its widget.
	if ((((Component) ((GlgScreen)scn).widget).isVisible())) {
	    if (((GlgScreen)scn).parent_widget == null && (((GlgScreen)scn).parent_screen == null ||
		  ((GlgScreen)scn).top_shell_type != 0)) {
		((Component) ((GlgScreen)scn).shell).setVisible(false);
	    }
	    else {
		((Component) ((GlgScreen)scn).widget).setVisible(false);
	    }
	    ((GlgScreen)scn).was_mapped = false;
	}
    }

    /**
     * Closes any tooltip, then sends a DeleteWindow message with Format set to Window and, when
     * the viewport has a name, Origin set to that name.
     */
    static void ProcessDeleteWindow(GlgObject vp) {
	GlgXTooltip.AbortTooltip(null, true, true, false);

	GlgObject msg = GlgIHUtil.CreateMessage(vp);
	if (vp.name != null)
	    GlgResUtil.obSetTypedResourceGen(msg, "Origin", 1, vp.name, false, false);
	GlgResUtil.obSetTypedResourceGen(msg, "Format", 1, "Window", false, false);
	GlgIHUtil.UpdateSendMessage(vp, msg, "DeleteWindow", null, false);
    }

    /**
     * Builds the same message shape with the action FirstExposure. MainEH sends it once per
     * screen, on the first paint event that draws.
     */
    static void ProcessFirstExposure(GlgObject vp) {
	GlgObject msg = GlgIHUtil.CreateMessage(vp);
	if (vp.name != null)
	    GlgResUtil.obSetTypedResourceGen(msg, "Origin", 1, vp.name, false, false);
	GlgResUtil.obSetTypedResourceGen(msg, "Format", 1, "Window", false, false);
	GlgIHUtil.UpdateSendMessage(vp, msg, "FirstExposure", null, false);
    }

    // Parse hint information
    static void scParseHints(GlgObject scn) {
	// Native widgets are not double buffered
	if (((GlgScreen)scn).scNativeWidget()) {
	    ((GlgScreen)scn).double_buffering = false;
	}
	else {
	    ((GlgScreen)scn).double_buffering = ((GlgScreen)scn).double_buffering_hint;
	}
	((GlgScreen)scn).no_geometry = ((GlgScreen)scn).no_geometry_hint;

	// Children of a screen whose widget_type is 4 or 7 also become no_geometry. scResize then
	// leaves their bounds alone, and scGetWidgetGeometry copies their actual bounds back into the
	// hints.
	if (!((GlgScreen)scn).no_geometry && ((GlgScreen)scn).parent_screen != null) {
	    switch (((GlgScreen)((GlgScreen)scn).parent_screen).widget_type) {
	    case 4:
	    case 7:
		((GlgScreen)scn).no_geometry = true;
		break;
	    default:
		break;
	    }
	}
    }

    // Nothing to do on Java.
    static void scSendLastExpose(GlgObject scn) {
    }

    /****************************************************
    * Handles expose, resize, map, keyboard and mouse events
    * of the screen's widget.
    ****************************************************/
    static void MainEH(Component widget, GlgObject scn, AWTEvent event, Graphics graphics) {
	// Records whether this call took the lock, so every return path releases it exactly once.
	boolean event_locked = false;

	int type = event.getID();

	GlgObject vp = ((GlgViewported)scn).viewport;

	// Geometry and paint events hold Lock(11) for the whole call. Mouse events record the pointer
	// position and take and release Lock(12) immediately.
	switch (type) {
	case ComponentEvent.COMPONENT_MOVED:
	case ComponentEvent.COMPONENT_RESIZED:
	case ComponentEvent.COMPONENT_SHOWN:
	case ComponentEvent.COMPONENT_HIDDEN:
	case PaintEvent.PAINT:
	case PaintEvent.UPDATE:
	case 2000:
	    event_locked = true;
	    GlgObject.Lock(11, false);
	    break;

	// Track pointer position
	case MouseEvent.MOUSE_PRESSED:
	case MouseEvent.MOUSE_RELEASED:
	case MouseEvent.MOUSE_MOVED:
	case MouseEvent.MOUSE_ENTERED:
	case MouseEvent.MOUSE_EXITED:
	case MouseEvent.MOUSE_DRAGGED:
	    LastPositionX = ((MouseEvent) event).getX();
	    LastPositionY = ((MouseEvent) event).getY();
	    GlgObject.Lock(12, false);
	    GlgObject.Unlock();
	    break;

	default:
	    break;
	}

	// Skip events of windows that are not set up or not active.
	if (!(scn.hi_setup && vp.hi_setup &&
	      scn.di_setup && vp.di_setup &&
	      ((GlgScreen)scn).widget == widget && ((GlgScreen)scn).expose_box != null)) {
	    if (event_locked)
		GlgObject.Unlock();
	    return;
	}

	// The phase 1 trace runs before any handling; phase 2 is sent after the event has been
	// dispatched to the viewport.
	if (GlgGlobal.trace_cb != null && ((GlgViewport)vp).trace_callback_vp != null)
	    GlgGlobal.trace_cb.Callback(vp, event, 1);

	// The trace callback may have changed the state.
	if (!(scn.hi_setup && vp.hi_setup &&
	      scn.di_setup && vp.di_setup &&
	      ((GlgScreen)scn).widget == widget && ((GlgScreen)scn).expose_box != null)) {
	    if (event_locked)
		GlgObject.Unlock();
	    return;
	}

	switch (type) {
	// COMPONENT_SHOWN marks the screen mapped and visible, then falls through to the move and
	// resize handling so the geometry is refreshed as well.
	case ComponentEvent.COMPONENT_SHOWN:
	    ((GlgScreen)scn).is_mapped = true;
	    ((GlgScreen)scn).visible = true;
	    ((GlgScreen)scn).was_visible_once = true;
	case ComponentEvent.COMPONENT_MOVED:
	case ComponentEvent.COMPONENT_RESIZED:
	{
	    // With display_setup set, no geometry work is done here, and the lock is released before
	    // returning.
	    if (GlgGlobal.display_setup) {
		if (event_locked)
		    GlgObject.Unlock();
		return;
	    }

	    // Need to recreate the double buffer after any size change
	    int width = ((GlgScreen)scn).width;
	    int height = ((GlgScreen)scn).height;

	    // Reads the widget's actual bounds into x_orig, y_orig, width and height. The old size
	    // saved above is what reveals a change.
	    scGetWidgetGeometry(scn);

	    // The screen box is reset to span from (0,0,0) to (width,height,0) in pixels.
	    GlgCube box = ((GlgDrawable)scn).box;
	    box.p1.x = 0.;
	    box.p1.y = 0.;
	    box.p1.z = 0.;
	    box.p2.x = ((GlgScreen)scn).width;
	    box.p2.y = ((GlgScreen)scn).height;
	    box.p2.z = 0.;

	    // On a real size change, the transform is rebuilt and the double buffer recreated at the
	    // new size. Both the screen and viewport regions are discarded and the viewport is marked
	    // for update. was_resized makes the next paint skip collecting the paint rectangle.
	    if (width != ((GlgScreen)scn).width || height != ((GlgScreen)scn).height) {
		((GlgScreen)scn).got_first_resize = true;

		// Update the vp xform.
		((GlgScreen)scn).scXfSetup();
		((GlgScreen)scn).xform.obChangeLocalVP(vp);

		scSetDoubleBuffer(scn);

		GlgXDraw.DestroyRegion(scn);
		GlgXDraw.DestroyRegion(vp);
		((GlgViewport)vp).something_to_update = true;
		((GlgScreen)scn).was_resized = true;
		if (((GlgScreen)scn).visible) {
		    scSendLastExpose(scn);
		}
		// Remap the pans
		if (((GlgViewport)vp).pan_active) {
		    ((Component) ((GlgScreen)((GlgViewport) ((GlgViewport)vp).pan_x).screen).widget).setVisible(false);
		    ((Component) ((GlgScreen)((GlgViewport) ((GlgViewport)vp).pan_y).screen).widget).setVisible(false);
		    ((Component) ((GlgScreen)((GlgViewport) ((GlgViewport)vp).pan_x).screen).widget).setVisible(true);
		    ((Component) ((GlgScreen)((GlgViewport) ((GlgViewport)vp).pan_y).screen).widget).setVisible(true);
		}
		// Redraws now only after a first exposure; before that, the first paint event does the
		// drawing.
		if (((GlgScreen)scn).got_first_exposure) {
		    ((GlgViewport)vp).vpUpdateDraw();
		}
	    }
	    /* This is to ensure that the double buffer always gets created even if
	    * the window wasn't resized.
	    */
	    if (((GlgScreen)scn).double_buffer_pixmap == null) {
		scSetDoubleBuffer(scn);
	    }
	    break;
	}

	// Hiding closes any tooltip, clears the mapped and visible flags, and sends an
	// update-viewports message with op 2 to the drawing.
	case ComponentEvent.COMPONENT_HIDDEN:
	{
	    GlgXTooltip.AbortTooltip(vp, true, true, true);
	    ((GlgScreen)scn).is_mapped = false;
	    ((GlgScreen)scn).visible = false;

	    // The message is taken from a cache by NewMessage and returned by FreeCacheObject, then
	    // reset with init, so it must not be kept after this block. The same pattern recurs for
	    // every message below.
	    GlgMessage msg = GlgUtil.NewMessage(39);
	    ((GlgUpdateViewportsMessage) msg).op = 2;
	    ((GlgViewport)vp).drawn_obj.obSendMessage(msg);
	    if (msg != null) {
		GlgUtil.FreeCacheObject(GlgGlobal.message_array[msg.index], msg);
		msg.init();
		msg = null;
	    }
	    break;
	}

	// Any key closes the tooltip and cancels a pending rectangle zoom when zooming is enabled. The
	// key itself is dispatched after the switch.
	case KeyEvent.KEY_PRESSED:
	    GlgXTooltip.AbortTooltip(null, false, false, false);
	    if (((GlgViewport)vp).zoom_enabled) {
		vpAbortZoomMode(vp);
	    }
	    break;

	case MouseEvent.MOUSE_PRESSED:
	{
	    GlgXTooltip.AbortTooltip(null, false, false, false);

	    // ignore pans
	    if ((vp.name != null) && (vp.name.equals("GlgPanX") || vp.name.equals("GlgPanY") ||
		  vp.name.equals("GlgPanSpacer"))) {
		break;
	    }

	    // A button-1 press records this viewport as pressed and passes focus to it through
	    // GlgTextHandler.
	    int button = GetButton(event);
	    if (button == 1) {
		PressedViewport = vp;
		GlgTextHandler.XSetFocus(vp, true);
	    }

	    // Because && binds tighter than ||, zoom_mode alone is enough to route the press to
	    // zooming. Otherwise a shift-press starts zooming only when zooming is enabled.
	    if (((GlgViewport)vp).zoom_mode || (((InputEvent) event).getModifiers() & InputEvent.SHIFT_MASK) != 0 && ((GlgViewport)vp).zoom_enabled) {
		vpHandleZoom(vp, event);
	    }
	    // Zoom handled
	    if (((GlgViewport)vp).zoom_mode) {
		break;
	    }
	    // Selection runs only when run_mode is 0 and something listens for it: a select callback
	    // viewport, or a tooltip viewport found by GetTooltipViewport(vp, 4).
	    GlgObject tooltip_vp = GlgXTooltip.GetTooltipViewport(vp, 4);
	    if (GlgGlobal.run_mode == 0 && (((GlgViewport)vp).select_callback_vp != null || tooltip_vp != null)) {
		GlgObject.Lock(83, false);

		// The button number is kept in GlgGlobal.SelectionButton during selection and reset to 0
		// afterwards. Any value other than 1 to 3 is stored as 4.
		switch (button) {
		case 1:
		    GlgGlobal.SelectionButton = 1;
		    break;
		case 2:
		    GlgGlobal.SelectionButton = 2;
		    break;
		case 3:
		    GlgGlobal.SelectionButton = 3;
		    break;
		default:
		    GlgGlobal.SelectionButton = 4;
		    break;
		}
		// Select the objects at the event position
		GlgObject sel = GlgHUtil.XCreateSelection(((MouseEvent) event).getX(), ((MouseEvent) event).getY(),
		    (int) ((GlgDDataValue) GlgGlobal.pick_resolution).value, vp, vp);

		// The selection is built at the press point using pick_resolution. The select callback
		// receives the names matched against select_callback_vp, and the tooltip viewport
		// processes the same selection.
		if (((GlgViewport)vp).select_callback_vp != null && GlgGlobal.select_cb != null) {
		    GlgObject match_names = GlgHUtil.CreateSelectionNames(((GlgViewport)vp).select_callback_vp, sel);
		    GlgGlobal.select_cb.Callback(vp, match_names, 0);
		}

		// Process button-down event on one of the tooltip selection objects
		if (tooltip_vp != null) {
		    GlgXTooltip.obProcessSelectionEvent(tooltip_vp, sel, GlgGlobal.SelectionButton);
		}
		GlgGlobal.SelectionButton = 0;
		GlgObject.Unlock();
	    }
	    break;
	}

	// A button-1 release ends the pressed state. An active zoom receives the release so it can
	// finish its rectangle.
	case MouseEvent.MOUSE_RELEASED:
	    if (GetButton(event) == 1)
		PressedViewport = null;
	    GlgXTooltip.AbortTooltip(null, false, false, true);

	    if (((GlgViewport)vp).zoom_mode) {
		vpHandleZoom(vp, event);
	    }
	    break;

	case MouseEvent.MOUSE_MOVED:
	case MouseEvent.MOUSE_DRAGGED:
	{
	    // ignore pans
	    if ((vp.name != null) && (vp.name.equals("GlgPanX") || vp.name.equals("GlgPanY") ||
		  vp.name.equals("GlgPanSpacer"))) {
		break;
	    }
	    // Handle zooms
	    if (((GlgViewport)vp).zoom_mode) {
		// While zooming, the event updates the rectangle under Lock(85). Only when no rectangle
		// exists yet does the event go on to tooltip handling.
		GlgObject.Lock(85, false);

		vpHandleZoom(vp, event);
		GlgObject.Unlock();
		if (((GlgViewport)vp).zoom_rect != null)
		    break;
	    }

	    int status = 0;
	    GlgObject.Lock(84, false);

	    // With a mouse-over tooltip viewport, the move is processed and returns status bits; bits
	    // 4 and 8 each keep one part of the tooltip from being aborted. Without one,
	    // scCompressMotionEvents is applied, which returns the event unchanged.
	    GlgObject tooltip_vp = GlgXTooltip.GetTooltipViewport(vp, 1);
	    if (tooltip_vp != null)
		status = GlgXTooltip.ProcessMouseOver(tooltip_vp, vp, 12, (MouseEvent) event);
	    else
		event = scCompressMotionEvents(event);

	    GlgXTooltip.AbortTooltip(null, (status & 4) == 0, (status & 8) == 0, false);

	    // When a timed tooltip viewport exists, the tooltip thread is started on first need and
	    // the timer is restarted at this pointer position.
	    if (GlgXTooltip.GetTooltipViewport(vp, 2) != null) {
		if (GlgXTooltip.TooltipThread == null)
		    GlgXTooltip.StartTooltipThread();
		GlgXTooltip.RestartTooltipTimer(vp, 2, (MouseEvent) event);
	    }
	    GlgObject.Unlock();
	    break;
	}

	case MouseEvent.MOUSE_ENTERED:
	    GlgXTooltip.AbortTooltip(null, true, true, false);
	    break;

	// Leaving the widget drops the pressed viewport, but a tooltip that is already up stays open.
	case MouseEvent.MOUSE_EXITED:
	    PressedViewport = null;
	    if (!GlgXTooltip.TooltipIsUp)
		GlgXTooltip.AbortTooltip(null, true, true, false);
	    break;

	case PaintEvent.PAINT:
	case PaintEvent.UPDATE:
	case 2000:
	{
	    // A first paint with no double buffer yet creates one. If no resize has set up the
	    // transform so far, it is built here so drawing has valid coordinates.
	    if (!((GlgScreen)scn).got_first_exposure && ((GlgScreen)scn).double_buffer_pixmap == null) {
		scSetDoubleBuffer(scn);
		if (!((GlgScreen)scn).got_first_resize) {
		    ((GlgScreen)scn).got_first_resize = true;
		    ((GlgScreen)scn).scXfSetup();
		    ((GlgScreen)scn).xform.obChangeLocalVP(vp);
		}
	    }
	    ((GlgScreen)scn).visible = true;
	    ((GlgScreen)scn).was_visible_once = true;
	    ((GlgScreen)scn).wait_for_exposure = false;

	    // Each paint event counts as having an exposure to draw, so scDrawGraphics runs for every
	    // paint.
	    boolean some_exposes_to_draw = true;
	    ((GlgScreen)scn).some_exposes_to_draw = some_exposes_to_draw;

	    // After a resize the whole window is redrawn, no need to collect exposures.
	    if (!((GlgScreen)scn).was_resized) {
		// Add PaintEvent clip rectangle to the expose region
		GlgXDraw.scAddExposeBoxToRegion(scn, ((PaintEvent) event).getUpdateRect());
	    }
	    if (some_exposes_to_draw) {
		scDrawGraphics(scn, false, graphics);

		if (!((GlgScreen)scn).got_first_exposure) {
		    ((GlgScreen)scn).got_first_exposure = true;
		    ProcessFirstExposure(vp);
		}
	    }
	    break;
	}

	default:
	    break;
	}

	// Locked events are dispatched even if setup changed during handling; other events need the
	// screen and viewport still set up with the same widget. A key press goes to the focused text
	// object when it is set up and enabled; otherwise the event goes to the viewport.
	if (event_locked || scn.hi_setup && vp.hi_setup &&
	      scn.di_setup && vp.di_setup && ((GlgScreen)scn).widget == widget) {
	    if (type == KeyEvent.KEY_PRESSED && GlgTextHandler.FocusObject != null &&
		  GlgTextHandler.FocusObject.di_setup && GlgTextHandler.FocusObject.enabled) {
		GlgIHUtil.SendObjXMessage(GlgTextHandler.FocusObject, event);
	    }
	    else {
		GlgIHUtil.SendObjXMessage(vp, event);
	    }
	}

	if (GlgGlobal.trace_cb != null && ((GlgViewport)vp).trace2_callback_vp != null) {
	    GlgGlobal.trace_cb.Callback(vp, event, 2);
	}

	if (event_locked)
	    GlgObject.Unlock();
    }

    static void scDrawGraphics(GlgObject scn, boolean is_set_drawable, Graphics graphics) {
	boolean draw_children = false;

	// Picks up the Graphics to draw with first. Under Swing it is the one passed from the paint
	// call; under AWT it is the widget's own.
	scSetDrawable(scn, graphics);

	GlgObject vp = ((GlgViewported)scn).viewport;

	if (!vp.di_setup) {
	    GlgMessage.msDISetup(vp);
	    if (!vp.di_setup) {
		GlgMessage.msDISetup(vp);
	    }
	}

	// While waiting for exposure, only a draw-pending message is sent, and nothing is painted or
	// synced.
	if (((GlgScreen)scn).wait_for_exposure) {
	    GlgMessage msg = GlgUtil.NewMessage(37);
	    ((GlgDrawMessage) msg).draw_pending = true;
	    vp.obSendMessage(msg);
	    if (msg != null) {
		GlgUtil.FreeCacheObject(GlgGlobal.message_array[msg.index], msg);
		msg.init();
		msg = null;
	    }
	    return;
	}

	// Updates made before this paint are drawn first, clipped to the update region. After a
	// resize, the viewport's update region is discarded before clipping is set.
	if (((GlgViewport)vp).something_to_update) {
	    // Viewport was updated before the expose event.
	    if (((GlgScreen)scn).was_resized) {
		GlgXDraw.DestroyRegion(vp);  // Don't update on resize
	    }

	    GlgXDraw.scSetClipping(scn, vp);

	    GlgMessage msg = GlgUtil.NewMessage(37);
	    ((GlgDrawMessage) msg).draw_pending = true;
	    ((GlgDrawMessage) msg).update_pending = true;
	    vp.obSendMessage(msg);
	    if (msg != null) {
		GlgUtil.FreeCacheObject(GlgGlobal.message_array[msg.index], msg);
		msg.init();
		msg = null;
	    }
	}

	// Swing path: with is_set_drawable and double buffering, a pending update is repainted through
	// vpRepaintRegion, children are updated, and the method returns early. Without
	// is_set_drawable, the repaint happens when an exposure is also pending.
	if (GlgGlobal.use_swing && GlgSwing.IsJComponent(((GlgScreen)scn).widget)) {
	    if (is_set_drawable) {
		if (((GlgScreen)scn).double_buffering) {
		    if (((GlgViewport)vp).something_to_update) {
			GlgXDraw.vpRepaintRegion(vp);
			GlgXDraw.DestroyRegion(vp);
			((GlgViewport)vp).something_to_update = false;
		    }
		    vpUpdateChildren(vp, null);  // Clipping set above.
		    return;
		}
	    }
	    else {
		if (((GlgScreen)scn).some_exposes_to_draw && ((GlgViewport)vp).something_to_update) {
		    GlgXDraw.vpRepaintRegion(vp);
		    GlgXDraw.DestroyRegion(vp);
		    ((GlgViewport)vp).something_to_update = false;
		}
	    }
	}

	if (((GlgScreen)scn).some_exposes_to_draw || ((GlgViewport)vp).something_to_update) {
	    ((GlgScreen)scn).double_buffer_empty = false;

	    boolean double_buffering = ((GlgScreen)scn).double_buffering;

	    // Only the updated viewport, no exposures.
	    if (((GlgViewport)vp).something_to_update && !((GlgScreen)scn).some_exposes_to_draw) {
		// Update with no exposure: a double-buffered screen calls SubstUpdateRegionForExpose,
		// while an unbuffered one draws nothing more.
		if (!double_buffering) {
		    draw_children = false;
		}
		else {
		    GlgXDraw.SubstUpdateRegionForExpose(scn);
		}
	    }
	    // Only exposures, no updated viewport.
	    else if (!((GlgViewport)vp).something_to_update && ((GlgScreen)scn).some_exposes_to_draw) {
		if (!double_buffering) {
		    draw_children = true;
		}
	    }
	    // Both the expose region and the update region - merge them.
	    else if (((GlgScreen)scn).region_created && ((GlgViewport)vp).region_created) {
		if (!double_buffering) {
		    draw_children = true;
		}
		else {
		    // When both regions exist and the screen is double buffered, the expose box grows to
		    // the union with the update box. Example: expose (10,10)-(50,40) and update
		    // (30,5)-(80,20) give (10,5)-(80,40).
		    if (((GlgViewport)vp).update_box.p1.x < ((GlgScreen)scn).expose_box.p1.x)
			((GlgScreen)scn).expose_box.p1.x = ((GlgViewport)vp).update_box.p1.x;
		    if (((GlgViewport)vp).update_box.p1.y < ((GlgScreen)scn).expose_box.p1.y)
			((GlgScreen)scn).expose_box.p1.y = ((GlgViewport)vp).update_box.p1.y;
		    if (((GlgViewport)vp).update_box.p2.x > ((GlgScreen)scn).expose_box.p2.x)
			((GlgScreen)scn).expose_box.p2.x = ((GlgViewport)vp).update_box.p2.x;
		    if (((GlgViewport)vp).update_box.p2.y > ((GlgScreen)scn).expose_box.p2.y)
			((GlgScreen)scn).expose_box.p2.y = ((GlgViewport)vp).update_box.p2.y;
		}
	    }
	    else {
		// In the remaining case a double-buffered screen drops its expose region. An unbuffered
		// screen draws children only if the viewport had a region.
		if (double_buffering) {
		    GlgXDraw.DestroyRegion(scn);
		}
		else if (!((GlgViewport)vp).region_created) {
		    draw_children = false;
		}
		else {
		    draw_children = true;
		}
	    }
	    GlgXDraw.DestroyRegion(vp);
	    ((GlgViewport)vp).something_to_update = false;

	    // A buffered screen redraws the window from the image through
	    // scExposeRedrawFromDoubleBuffer. An unbuffered screen sends an update-pending draw
	    // message clipped to its region, but never right after a resize.
	    if (double_buffering) {
		GlgXDraw.scExposeRedrawFromDoubleBuffer(scn);
	    }
	    else if (!((GlgScreen)scn).was_resized && draw_children) {
		GlgXDraw.scSetClipping(scn, scn);

		GlgMessage msg = GlgUtil.NewMessage(37);
		((GlgDrawMessage) msg).update_pending = true;
		vp.obSendMessage(msg);
		if (msg != null) {
		    GlgUtil.FreeCacheObject(GlgGlobal.message_array[msg.index], msg);
		    msg.init();
		    msg = null;
		}
	    }
	    // Regions and flags are cleared after each redraw, and toolkit.sync flushes the pending
	    // drawing to the display.
	    GlgXDraw.DestroyRegion(scn);
	    ((GlgScreen)scn).some_exposes_to_draw = false;
	    ((GlgScreen)scn).was_resized = false;

	    GlgGlobal.toolkit.sync();
	}

	// Children queued for update are drawn last, on every call that gets this far.
	vpUpdateChildren(vp, null);
    }

    // Draws the child viewports that need an update; update_msg may be null.
    static void vpUpdateChildren(GlgObject vp, GlgMessage update_msg) {
	GlgMessage update_child_msg = null;

	// child_update_array may be a list (type 10) or a dynamic array. The size test handles both
	// kinds, and an empty or missing queue ends the call.
	GlgObject child_update_array = ((GlgViewport)vp).child_update_array;

	if (child_update_array == null || (child_update_array.type ==
		   10 ? ((GlgList)child_update_array).size : ((GlgDynArray)child_update_array).size) == 0)
	    return;

	GlgObject handler_obj = ((GlgViewport)vp).handler;

	// The handler object is set up for display before any child is drawn.
	if (handler_obj != null) {
	    if (!handler_obj.di_setup)
		GlgMessage.msDISetup(handler_obj);
	}

	// Without a caller message, a cached draw-pending message is sent to each queued child and
	// then returned to the cache. A caller's message is sent as is and stays with the caller.
	if (update_msg == null) {
	    update_child_msg = GlgUtil.NewMessage(37);
	    ((GlgDrawMessage) update_child_msg).draw_pending = true;
	    GlgMessage.Traverse(child_update_array, update_child_msg);
	    if (update_child_msg != null) {
		GlgUtil.FreeCacheObject(GlgGlobal.message_array[update_child_msg.index], update_child_msg);
		update_child_msg.init();
		update_child_msg = null;
	    }
	    if (!vp.di_setup)
		GlgMessage.msDISetup(vp);
	}
	else {
	    // In both branches the queue is flushed and some_child_vp_update cleared afterwards, so
	    // the same children are not redrawn on the next call.
	    GlgMessage.Traverse(child_update_array, update_msg);
	}
	((GlgDynArray) child_update_array).Flush(0);
	((GlgViewport)vp).some_child_vp_update = false;
    }

    // Draw the viewport image into the specified graphics
    static boolean vpDrawToGraphics(GlgObject vp, Graphics real_drawable, boolean windows_print,
	  Rectangle bounds, boolean force_draw) {
	// Refuses an object whose hierarchy is not set up: it reports an error and returns false.
	if (!vp.hi_setup) {
	    GlgGlobal.ErrorHandler("Can't draw to graphics, object is not set up.", true);
	    return false;
	}

	GlgObject vp_obj;
	// A type-13 object is drawn as the viewport itself. Any other object is reached through its
	// viewport field, and its draw message then uses draw_mode 1.
	if (vp.type == 13)
	    vp_obj = vp;
	else
	    vp_obj = ((GlgViewported)vp).viewport;

	// Update brings the viewport up to date before it is drawn.
	vp_obj.Update();

	// Printing goes through vpWindowsPrint. Otherwise the target Graphics becomes both drawables
	// of the screen for one update-pending draw message. Both are cleared afterwards, so later
	// window drawing does not go to the target.
	if (windows_print) {
	    ((GlgViewport)vp).vpWindowsPrint(real_drawable, true, bounds, force_draw);
	}
	else {
	    GlgObject scn = ((GlgViewport)vp_obj).screen;
	    ((GlgScreen)scn).real_drawable = real_drawable;
	    ((GlgScreen)scn).drawable = real_drawable;
	    // scInitDrawable runs before and after the draw, so cached font and line settings are
	    // reset for each Graphics in turn.
	    scInitDrawable(scn, real_drawable);

	    GlgMessage msg = GlgUtil.NewMessage(37);
	    if (vp != vp_obj)
		((GlgBaseDrawMessage) msg).draw_mode = 1;
	    ((GlgDrawMessage) msg).update_pending = true;
	    vp.obSendMessage(msg);
	    if (msg != null) {
		GlgUtil.FreeCacheObject(GlgGlobal.message_array[msg.index], msg);
		msg.init();
		msg = null;
	    }
	    ((GlgScreen)scn).real_drawable = null;
	    ((GlgScreen)scn).drawable = null;
	    scInitDrawable(scn, null);
	}
	return true;
    }

    // Store the widget's bounds in the screen.
    static void scGetWidgetGeometry(GlgObject scn) {
	// Reuses a cached Rectangle when the cache holds one. It goes back to rect_array and is reset
	// once the values are copied.
	Rectangle bounds = ((GlgDynArray) GlgGlobal.rect_array).size == 0 ? new Rectangle() :
	    (Rectangle) GlgUtil.GetCacheObjectFast(GlgGlobal.rect_array);

	((Component) ((GlgScreen)scn).widget).getBounds(bounds);

	((GlgScreen)scn).x_orig = bounds.x;
	((GlgScreen)scn).y_orig = bounds.y;
	((GlgScreen)scn).width = bounds.width;
	((GlgScreen)scn).height = bounds.height;

	if (bounds != null) {
	    GlgUtil.FreeCacheObject(GlgGlobal.rect_array, bounds);
	    GlgUtil.InitRect(bounds);
	    bounds = null;
	}

	// For no_geometry screens the real bounds are written back into the hints, so later code based
	// on the hints sees the actual geometry.
	if (((GlgScreen)scn).no_geometry) {
	    ((GlgScreen)scn).x_orig_hint = ((GlgScreen)scn).x_orig;
	    ((GlgScreen)scn).y_orig_hint = ((GlgScreen)scn).y_orig;
	    ((GlgScreen)scn).width_hint = ((GlgScreen)scn).width;
	    ((GlgScreen)scn).height_hint = ((GlgScreen)scn).height;
	}
	((GlgScreen)scn).thickness = ((GlgScreen)scn).thickness_hint;
    }

    // Translate screen coordinates from one container to another
    static void scTranslate(GlgObject from_scn, GlgObject to_scn, GlgPoint pt) {
	// Converts a point relative to from_scn's widget into to_scn's widget coordinates using the
	// screen locations of both widgets. A widget that is not showing counts as being at (0,0).
	// Example: from at (100,50), to at (130,70), point (10,10) becomes (-20,-10).
	Point from_shell_loc = ((Component) ((GlgScreen)from_scn).widget).isShowing() ?
	    ((Component) ((GlgScreen)from_scn).widget).getLocationOnScreen() :
	    new Point(0, 0);

	Point to_shell_loc = ((Component) ((GlgScreen)to_scn).widget).isShowing() ?
	    ((Component) ((GlgScreen)to_scn).widget).getLocationOnScreen() :
	    new Point(0, 0);

	pt.x -= (to_shell_loc.x - from_shell_loc.x);
	pt.y -= (to_shell_loc.y - from_shell_loc.y);
    }

    static void scTranslate(GlgObject from_scn, GlgObject to_scn, Rectangle rect) {
	// The Rectangle version moves only x and y, leaves width and height unchanged, and skips all
	// lookups when both screens are the same.
	if (from_scn == to_scn)
	    return;
	Point from_shell_loc = ((Component) ((GlgScreen)from_scn).widget).isShowing() ?
	    ((Component) ((GlgScreen)from_scn).widget).getLocationOnScreen() :
	    new Point(0, 0);

	Point to_shell_loc = ((Component) ((GlgScreen)to_scn).widget).isShowing() ?
	    ((Component) ((GlgScreen)to_scn).widget).getLocationOnScreen() :
	    new Point(0, 0);

	rect.x -= (to_shell_loc.x - from_shell_loc.x);
	rect.y -= (to_shell_loc.y - from_shell_loc.y);
    }

    // Create the double buffer image
    static void scSetDoubleBuffer(GlgObject scn) {
	if (((GlgScreen)scn).double_buffering) {
	    // Unset buffer first if already set.
	    scUnsetDoubleBuffer(scn);

	    Dimension screen_size = GlgGlobal.toolkit.getScreenSize();
	    // A child screen larger than (display height + 50) × (display width + 50) pixels has its
	    // double_buffering flag cleared. On a 1920×1080 display the limit is 1130 × 1970 =
	    // 2,226,100 pixels. Top-level screens are not limited.
	    int max_pixels = (screen_size.height + 50) * (screen_size.width + 50);

	    if (((GlgScreen)scn).width * ((GlgScreen)scn).height > max_pixels &&
		  ((GlgScreen)scn).parent_screen != null && ((GlgScreen)scn).top_shell_type == 0) {
		GlgGlobal.ErrorHandler("Window is too big, turning double buffering off.", false);
		((GlgScreen)scn).double_buffering = false;
	    }
	}

	// The image is at least 1×1, so a zero-size widget still gets a buffer. The drawable is
	// cleared so that scSetDrawable fetches a Graphics for the new image.
	if (((GlgScreen)scn).double_buffering) {
	    ((GlgScreen)scn).double_buffer_pixmap = ((Component) ((GlgScreen)scn).widget).createImage(
		((GlgScreen)scn).width > 1 ? ((GlgScreen)scn).width : 1,
		((GlgScreen)scn).height > 1 ? ((GlgScreen)scn).height : 1);
	}
	((GlgScreen)scn).drawable = null;    // set to real drawable if not double buffered

	// Initially pixmap is empty.
	((GlgScreen)scn).double_buffer_flush_empty = true;

	((GlgScreen)scn).double_buffer_empty = true;
    }

    static void scUnsetDoubleBuffer(GlgObject scn) {
	// Only an image created while double buffering is on is flushed; flush frees the image's
	// resources.
	if (((GlgScreen)scn).double_buffering && ((GlgScreen)scn).double_buffer_pixmap != null) {
	    ((GlgScreen)scn).double_buffer_pixmap.flush();
	    ((GlgScreen)scn).double_buffer_pixmap = null;
	}
    }

    // Sets the real drawable and the drawable used for drawing.
    static void scSetDrawable(GlgObject scn, Graphics graphics) {
	boolean need_init = false;
	// Under Swing the paint Graphics is passed in. An unbuffered screen draws into a copy made by
	// create(); a buffered screen keeps it as the target the image is copied to. valid_drawable is
	// cleared, so the AWT branch fetches again later.
	if (GlgGlobal.use_swing && graphics != null) {
	    ((GlgScreen)scn).valid_drawable = false;
	    if (!((GlgScreen)scn).double_buffering) {
		((GlgScreen)scn).real_drawable = graphics.create();
		((GlgScreen)scn).drawable = null;
		need_init = true;
	    }
	    else {
		((GlgScreen)scn).real_drawable = graphics;
	    }
	}
	else if (((GlgScreen)scn).widget instanceof Component) {
	    // AWT fetches the widget's Graphics once and reuses it while valid_drawable stays true.
	    if (((GlgScreen)scn).real_drawable == null || !((GlgScreen)scn).valid_drawable) {
		((GlgScreen)scn).real_drawable = ((Component) ((GlgScreen)scn).widget).getGraphics();

		((GlgScreen)scn).valid_drawable = true;
		if (!((GlgScreen)scn).double_buffering) {
		    ((GlgScreen)scn).drawable = null;
		    need_init = true;
		}
	    }
	}
	else {
	    ((GlgScreen)scn).real_drawable = null;
	}

	// An unbuffered screen draws straight to the real drawable. A buffered one draws into the
	// image's Graphics, obtained once and kept until scSetDoubleBuffer clears it. need_init runs
	// scInitDrawable whenever a new Graphics becomes the drawable.
	if (!((GlgScreen)scn).double_buffering) {
	    // Without double buffering, draw to the real drawable.
	    ((GlgScreen)scn).drawable = ((GlgScreen)scn).real_drawable;
	}
	else {
	    if (((GlgScreen)scn).drawable == null) {
		((GlgScreen)scn).drawable = ((GlgScreen)scn).double_buffer_pixmap.getGraphics();
		need_init = true;
	    }
	}
	if (need_init)
	    scInitDrawable(scn, ((GlgScreen)scn).drawable);
    }

    /**
     * Applies Java2D rendering hints when they are enabled and a Graphics is given. It resets the
     * cached font to null and thickness and line type to -1, and flags the line attributes as
     * changed, forcing them to be set again on the new Graphics.
     */
    static void scInitDrawable(GlgObject scn, Graphics graphics) {
	// graphics can be null
	if (GlgGlobal.graphics2D && graphics != null)
	    GlgJava2D.SetRenderingHints(graphics, scn);
	((GlgScreen)scn).current_real_font = null;
	((GlgScreen)scn).curr_thickness = -1;
	((GlgScreen)scn).curr_line_type = -1;
	((GlgScreen)scn).line_attributes_change = true;
    }

    static void scSetWaitCursor(GlgObject scn) {
	((Component) ((GlgScreen)scn).widget).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    static void scUnsetWaitCursor(GlgObject scn) {
	((Component) ((GlgScreen)scn).widget).setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Sets a crosshair cursor on the widget of the object passed in, which is cast to GlgScreen.
     * It does nothing when there is no widget; scUngrabPointer restores the default cursor.
     */
    static void scGrabPointer(GlgObject vp) {
	Component widget = (Component) ((GlgScreen)vp).widget;
	if (widget != null)
	    widget.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    }

    static void scUngrabPointer(GlgObject vp) {
	Component widget = (Component) ((GlgScreen)vp).widget;
	if (widget != null)
	    widget.setCursor(Cursor.getDefaultCursor());
    }

    // No compressing on Java
    static AWTEvent scCompressMotionEvents(AWTEvent first_event) {
	return first_event;
    }

    // Set/reset widget enabled state
    static boolean SetSensitive(Component widget, boolean sensitive) {
	// Returns true only when the state changed under an enabled or absent parent. Under a disabled
	// parent the widget state is still set, but false is returned. Example: an enabled widget with
	// an enabled parent and sensitive false becomes disabled and returns true.
	Component parent = widget.getParent();
	if (parent != null && !parent.isEnabled()) {
	    widget.setEnabled(sensitive);
	    return false;
	}
	else if (widget.isEnabled() != sensitive) {
	    widget.setEnabled(sensitive);
	    return true;
	}
	return false;
    }

    static void scFillColorPoint(GlgObject scn, Object color_value, double alpha, GlgObject drawable, GlgPoint rgb_value) {
	double coeff;
	// With a light object, the alpha becomes alpha × light_coeff + ambient_coeff; alpha 1, light
	// 0.6 and ambient 0.2 give 0.8. Without one, alpha is used as is. dim_coeff is 1, meaning no
	// dimming, when no drawable is given.
	GlgObject light_obj = ((GlgViewport)((GlgViewported)scn).viewport).light_obj;

	if (light_obj == null)
	    coeff = alpha;
	else
	    coeff = alpha * ((GlgLight)light_obj).light_coeff + ((GlgLight)light_obj).ambient_coeff;
	double dim_coeff = drawable != null ? ((GlgDrawable)drawable).dim_coeff : 1.;
	FillColorPoint(color_value, coeff, dim_coeff, rgb_value);
    }

    // Return a Java color with the RGB defined by "color_value" and "alpha" parameters
    // assuming max and min RGB values of 1. and 0. respectively
    static Color scCreateColor(GlgObject scn, Object color_value, double alpha, GlgObject drawable, Color cls) {
	// The intermediate RGB point comes from the j_point_array cache when it has one and is
	// returned there after the Color is made.
	GlgPoint rgb_value = ((GlgDynArray) GlgGlobal.j_point_array).size == 0 ? new GlgPoint() : (GlgPoint) GlgUtil.GetCacheObjectFast(GlgGlobal.j_point_array);
	scFillColorPoint(scn, color_value, alpha, drawable, rgb_value);
	Color color = CreateColorFromPoint(cls, rgb_value);
	if (rgb_value != null) {
	    GlgUtil.FreeCacheObject(GlgGlobal.j_point_array, rgb_value);
	    rgb_value.init();
	    rgb_value = null;
	}
	return color;
    }

    static void scChangeColor(GlgObject scn, Object color_value, double alpha, GlgObject drawable) {
	GlgPoint rgb_value = ((GlgDynArray) GlgGlobal.j_point_array).size == 0 ? new GlgPoint() : (GlgPoint) GlgUtil.GetCacheObjectFast(GlgGlobal.j_point_array);
	scFillColorPoint(scn, color_value, alpha, drawable, rgb_value);

	// Stream types 0 and 1 set the color on the screen's Graphics, and only when
	// CreateColorFromPoint returns a Color. Type 2 writes it to the PostScript stream, and any
	// other type reports an error.
	switch (((GlgScreen)scn).stream_type) {
	case 0:
	case 1:
	{
	    Color cls = CreateColorFromPoint(((GlgScreen)scn).drawable.getColor(), rgb_value);
	    if (cls != null)
		((GlgScreen)scn).drawable.setColor(cls);
	    break;
	}

	case 2:
	    GlgPostScript.PSSetColor(((GlgScreen)scn).ps_stream, rgb_value);
	    break;

	default:
	    GlgGlobal.ErrorHandler("Invalid default case.", true);
	    break;
	}
	if (rgb_value != null) {
	    GlgUtil.FreeCacheObject(GlgGlobal.j_point_array, rgb_value);
	    rgb_value.init();
	    rgb_value = null;
	}
    }

    /* Fills rgb_value from a color point or a color data object,
    * applying the dim coefficient and alpha.
    */
    static void FillColorPoint(Object color_value, double alpha, double dim_coeff, GlgPoint rgb_value) {
	// An alpha of 1e-6 or less yields black. Otherwise the RGB is copied from a point, from a
	// type-3 data point's transformed value, or from a data value's transformed value.
	if (alpha > 0.000001) {
	    if (color_value instanceof GlgPoint) {
		rgb_value.CopyFrom((GlgPoint)color_value);
	    }
	    else if (((GlgObject)color_value).type == 3) {
		rgb_value.CopyFrom(((GlgGDataPoint)color_value).xf_value);
	    }
	    else {
		rgb_value.CopyFrom(((GlgGDataValue)color_value).xf_value);
	    }

	    // Dimming scales each channel's distance from 0.5: with a dim of 0.5, 0.9 becomes 0.7 and
	    // 0.1 becomes 0.3.
	    if (dim_coeff != 1.) {
		rgb_value.x = 0.5 + (rgb_value.x - 0.5) * dim_coeff;
		rgb_value.y = 0.5 + (rgb_value.y - 0.5) * dim_coeff;
		rgb_value.z = 0.5 + (rgb_value.z - 0.5) * dim_coeff;
	    }
	    // Alpha then scales every channel; for example 0.7 × 0.5 gives 0.35.
	    if (alpha != 1.) {
		rgb_value.x *= alpha;
		rgb_value.y *= alpha;
		rgb_value.z *= alpha;
	    }
	    // clip the point
	    rgb_value.x = 0.0 > rgb_value.x ? 0.0 : rgb_value.x;
	    rgb_value.y = 0.0 > rgb_value.y ? 0.0 : rgb_value.y;
	    rgb_value.z = 0.0 > rgb_value.z ? 0.0 : rgb_value.z;

	    // Negative channels were clamped to 0. If any channel still exceeds 1, all three are
	    // divided by the largest, which keeps their ratios: (1.2, 0.6, 0.3) becomes (1, 0.5,
	    // 0.25).
	    if (rgb_value.x > 1. || rgb_value.y > 1. || rgb_value.z > 1.) {
		double max = rgb_value.x > rgb_value.y ? rgb_value.x : rgb_value.y;
		max = (max > rgb_value.z ? max : rgb_value.z);
		rgb_value.x /= max;
		rgb_value.x = 1.0 < rgb_value.x ? 1.0 : rgb_value.x;
		rgb_value.y /= max;
		rgb_value.y = 1.0 < rgb_value.y ? 1.0 : rgb_value.y;
		rgb_value.z /= max;
		rgb_value.z = 1.0 < rgb_value.z ? 1.0 : rgb_value.z;
	    }
	}
	else {
	    rgb_value.x = 0.;
	    rgb_value.y = 0.;
	    rgb_value.z = 0.;
	}
    }

    /* Returns a new Java color with the RGB defined by "color_value" and "alpha" parameters
    * assuming max and min RGB values of 1. and 0. respectively.
    * If the computed rgb is the same as bg_cls, returns null to prevent allocating a new color.
    */
    static Color CreateColor(Color bg_cls, Object color_value, double alpha, double dim_coeff) {
	// Same as scCreateColor, but alpha and dim_coeff are passed directly, with no light or
	// drawable lookup.
	GlgPoint rgb_value = ((GlgDynArray) GlgGlobal.j_point_array).size == 0 ? new GlgPoint() : (GlgPoint) GlgUtil.GetCacheObjectFast(GlgGlobal.j_point_array);
	FillColorPoint(color_value, alpha, dim_coeff, rgb_value);
	Color cls = CreateColorFromPoint(bg_cls, rgb_value);
	if (rgb_value != null) {
	    GlgUtil.FreeCacheObject(GlgGlobal.j_point_array, rgb_value);
	    rgb_value.init();
	    rgb_value = null;
	}
	return cls;
    }

    // rgb_value must have values between 0 and 1.
    static Color CreateColorFromPoint(Color bg_cls, GlgPoint rgb_value) {
	// Channels are scaled by 255 and truncated rather than rounded, so 0.5 gives 127. They are
	// then clamped to 0..255 and packed as 0xRRGGBB, which new Color(int) treats as fully opaque.
	int r = (int) (rgb_value.x * 255.);
	int g = (int) (rgb_value.y * 255.);
	int b = (int) (rgb_value.z * 255.);
	r = r <= 0 ? 0 : (r > 255 ? 255 : r);
	g = g <= 0 ? 0 : (g > 255 ? 255 : g);
	b = b <= 0 ? 0 : (b > 255 ? 255 : b);
	int rgb = ((r & 0xFF) << 16) | ((g & 0xFF) << 8) |
	    ((b & 0xFF) << 0);
	if (bg_cls != null && bg_cls.getRGB() == rgb) {
	    return null;
	}
	return new Color(rgb);
    }

    static void RestackVP(GlgObject viewport_array, boolean to_bottom) {
	Container parent = null;
	int child_index = -1;
	int int_size;

	int_size = (viewport_array.type == 10 ? ((GlgList)viewport_array).size : ((GlgDynArray)viewport_array).size);

	// With fewer than two viewports there is nothing to reorder.
	if (int_size < 2)
	    return;

	// The list or array cursor is reset, then each element is read in order.
	if (viewport_array.type == 10) {
	    ((GlgList)viewport_array).current_index = ((GlgList)viewport_array).start;
	}
	else {
	    ((GlgDynArray)viewport_array).current_index = -1;
	}

	for (int i = 0; i < int_size; i++) {
	    Object vp;
	    if (viewport_array.type == 10)
		vp = ((GlgList)viewport_array).lsGetElemSetNext();
	    else
		vp = ((GlgDynArray)viewport_array).array[++((GlgDynArray)viewport_array).current_index];
	    GlgObject scn = ((GlgViewport)vp).screen;

	    if (((GlgScreen)scn).parent_widget == null && (((GlgScreen)scn).parent_screen == null ||
		  ((GlgScreen)scn).top_shell_type != 0)) {
		// Top-level screens are restacked as windows, through their shell.
		if (to_bottom) {
		    ((Window) ((GlgScreen)scn).shell).toBack();
		}
		else {
		    ((Window) ((GlgScreen)scn).shell).toFront();
		}
	    }
	    else if (((GlgScreen)scn).parent_widget == null) {
		// Child screens are reordered inside the parent widget of the first child screen found, so
		// all of them must share that parent; screens with a parent_widget are skipped. Each one
		// goes to index 0, or to the last index computed once. For [A,B,C] to the front, the
		// result is C above B above A.
		if (parent == null) {
		    parent = (Container) ((GlgScreen)((GlgScreen)scn).parent_screen).widget;
		    if (to_bottom) {
			child_index = parent.getComponentCount() - 1;
		    }
		}
		parent.setComponentZOrder((Component) ((GlgScreen)scn).widget, to_bottom ? child_index : 0);
	    }
	}
    }

    // If hint width or height is smaller than minimal or not set then adjust it.
    static int scAdjustedHint(GlgObject scn, int hint) {
	// Top-level screens get at least 50 pixels. Child screens get the per-type minimum from the
	// switch: a hint of 4 becomes 10 for type 1 but stays 4 for type 14, since 4 exceeds that
	// type's minimum of 3.
	if (((GlgScreen)scn).parent_widget == null &&
	      (((GlgScreen)scn).parent_screen == null || ((GlgScreen)scn).top_shell_type != 0))
	    return 50 > hint ? 50 : hint;

	int minimal_hint;
	switch (((GlgScreen)scn).widget_type) {
	case 1:
	case 2:
	case 3:
	    minimal_hint = 10;
	    break;
	case 4:
	case 5:
	case 6:
	case 7:
	case 16:
	case 17:
	case 18:
	case 22:
	    minimal_hint = 5;
	    break;
	case 8:
	case 9:
	case 10:
	case 11:
	    minimal_hint = 20;
	    break;
	case 12:
	case 13:
	case 14:
	case 15:
	    minimal_hint = 3;
	    break;
	case 19:
	case 20:
	case 21:
	case 25:
	case 26:
	case 27:
	case 28:
	    minimal_hint = 5;
	    break;
	case 23:
	case 24:
	    minimal_hint = 2;
	    break;
	default:
	    minimal_hint = 1;
	    break;
	}
	return hint > minimal_hint ? hint : minimal_hint;
    }

    static void vpUpdatePan(GlgObject vp, boolean is_x) {
	// Fills the shared GlgGlobal.pan_info from the drawing extent, then copies it into the
	// scrollbar resources. The vertical value is inverted as 1 − value, so a computed 0.25 is set
	// as 0.75.
	vpGetPanInfo(vp, is_x, GlgGlobal.pan_info);
	GlgObject scrollbar;

	if (is_x) {
	    scrollbar = ((GlgViewport)vp).pan_x;
	}
	else {
	    scrollbar = ((GlgViewport)vp).pan_y;
	    GlgGlobal.pan_info.value = 1. - GlgGlobal.pan_info.value;
	}
	GlgResUtil.obSetTypedResourceGen(scrollbar, "Value", 2, GlgGlobal.pan_info.value, false, false);
	GlgResUtil.obSetTypedResourceGen(scrollbar, "SliderSize", 2, GlgGlobal.pan_info.slider_size, false, false);
	GlgResUtil.obSetTypedResourceGen(scrollbar, "PageIncrement", 2, GlgGlobal.pan_info.page_increment, false, false);
	GlgResUtil.obSetTypedResourceGen(scrollbar, "Increment", 2, GlgGlobal.pan_info.increment, false, false);

	// The scrollbars have no geometry of their own: the horizontal one runs along the bottom edge,
	// the vertical one and the spacer in its corner along the right edge.
	GlgScreen scn = (GlgScreen)((GlgViewport)vp).screen;
	// Example with ScrollbarWidth 16 on a 400×300 screen: the horizontal bar is at (0,284) with
	// size 384×16, the vertical bar at (384,0) with size 16×284, and the corner patch at (384,284)
	// with size 16×16.
	int size = (int)((GlgDDataValue)GlgGlobal.ScrollbarWidth).value;
	((Component) ((GlgScreen)((GlgViewport)scrollbar).screen).widget).setBounds(is_x ? 0 : scn.width - size,
	    is_x ? scn.height - size : 0, is_x ? scn.width - size : size, is_x ? size : scn.height - size);
	if (!is_x)
	    ((Component) ((GlgScreen)((GlgViewport)((GlgViewport)vp).patch).screen).widget).setBounds(scn.width - size,
		scn.height - size, size, size);

	GlgMessage.msDISetup(scrollbar);
    }

    static void vpGetPanInfo(GlgObject vp, boolean is_x, GlgPanInfo pan_info) {
	GlgObject drw_obj = ((GlgViewport)vp).drawn_obj;
	GlgCube box = ((GlgDrawable)drw_obj).box;

	double min_value = 0., max_value = 0., window_size = 0.;

	// Get both min and max values in a round number
	if (is_x) {
	    // Extent bounds are rounded outward. A non-negative minimum is truncated and a negative
	    // one floored; a non-positive maximum is truncated and a positive one ceiled. Results go
	    // into GlgGlobal.pan_info. Example: p1.x = -3.2 gives -4 and p2.x = 10.1 gives 11.
	    min_value = box.p1.x >= 0. ? (int) box.p1.x : Math.floor(box.p1.x);
	    max_value = box.p2.x <= 0. ? (int) box.p2.x : Math.ceil(box.p2.x);
	    // The window size excludes the scrollbar width while pans are shown.
	    window_size = ((GlgViewport)vp).pan_active ? (double) (((GlgScreen)((GlgViewport)vp).screen).width -
		  (int)((GlgDDataValue)GlgGlobal.ScrollbarWidth).value) : (double)((GlgScreen)((GlgViewport)vp).screen).width;
	}
	else {
	    min_value = box.p1.y >= 0. ? (int) box.p1.y : Math.floor(box.p1.y);
	    max_value = box.p2.y <= 0. ? (int) box.p2.y : Math.ceil(box.p2.y);
	    window_size = ((GlgViewport)vp).pan_active ? (double) (((GlgScreen)((GlgViewport)vp).screen).height -
		  (int)((GlgDDataValue)GlgGlobal.ScrollbarWidth).value) : (double)((GlgScreen)((GlgViewport)vp).screen).height;
	}
	if (min_value == max_value) {
	    // Zero-size drawing: can't be panned.
	    GlgGlobal.pan_info.value = 0.;
	    GlgGlobal.pan_info.slider_size = 1.;
	    GlgGlobal.pan_info.page_increment = 0.;
	    GlgGlobal.pan_info.increment = 0.;
	    GlgGlobal.pan_info.pan_distance = 0.;
	    return;
	}

	// The pan range runs from the smaller of the drawing minimum and 0 to the larger of the
	// drawing maximum and the window size. Example: a drawing from −100 to 500 in a 300-pixel
	// window gives total 600, slider 0.5, real pan 300, value 100/300 ≈ 0.333, page increment 1
	// and increment 0.1.
	double local_min = min_value < 0. ? min_value : 0.;
	double local_max = max_value > window_size ? max_value : window_size;

	double total_size = local_max - local_min;

	if (total_size != 0.) {
	    GlgGlobal.pan_info.slider_size = window_size / (total_size);
	    // Range check
	    if (GlgGlobal.pan_info.slider_size <= 0) {
		GlgGlobal.pan_info.slider_size = 0.;
	    }
	    else if (GlgGlobal.pan_info.slider_size > 1.0) {
		GlgGlobal.pan_info.slider_size = 1.0;
	    }
	}
	else {
	    GlgGlobal.pan_info.slider_size = 1.;
	}

	double real_total_pan = total_size - window_size;

	// Less than one pixel of pan range pins the value to 0.
	if (real_total_pan < 1.) {
	    GlgGlobal.pan_info.value = 0.;
	}
	else {
	    GlgGlobal.pan_info.value = (0. - local_min) / (real_total_pan);
	    if (GlgGlobal.pan_info.value <= 0.) {
		GlgGlobal.pan_info.value = 0.;
	    }
	    else if (GlgGlobal.pan_info.value > 1.0) {
		GlgGlobal.pan_info.value = 1.0;
	    }
	}

	if (real_total_pan != 0.) {
	    GlgGlobal.pan_info.page_increment = window_size / real_total_pan;

	    // Range check
	    if (GlgGlobal.pan_info.page_increment <= 0) {
		GlgGlobal.pan_info.page_increment = 0.;
	    }
	    else if (GlgGlobal.pan_info.page_increment > 1.0) {
		GlgGlobal.pan_info.page_increment = 1.0;
	    }
	}
	else {
	    GlgGlobal.pan_info.page_increment = 0.;
	}

	GlgGlobal.pan_info.increment = .1 * GlgGlobal.pan_info.page_increment;

	// pan_distance keeps the full pan range in pixels. vpSetPan multiplies it by a value
	// difference to get the pixel shift.
	GlgGlobal.pan_info.pan_distance = real_total_pan;
    }

    /*****************************************
    * Pans the viewport to the given scrollbar value.
    *****************************************/
    static void vpSetPan(GlgObject vp, String pan_type, double value) {
	boolean is_x;

	// Only the names GlgPanX and GlgPanY are accepted. Anything else reports an error and changes
	// nothing.
	if (pan_type.equals("GlgPanX")) {
	    is_x = true;
	}
	else if (pan_type.equals("GlgPanY")) {
	    is_x = false;
	}
	else {
	    GlgGlobal.ErrorHandler("Unknown pan type.", false);
	    return;
	}

	vpGetPanInfo(vp, is_x, GlgGlobal.pan_info);
	// The shift is range × (current value − requested value), with Y values inverted to match
	// vpUpdatePan. Example: range 300, current 0.333 and requested 0.5 give about −50 pixels.
	if (is_x) {
	    GlgGlobal.pan_info.pan_distance *= (GlgGlobal.pan_info.value - value);
	}
	else {
	    GlgGlobal.pan_info.pan_distance *= (GlgGlobal.pan_info.value - (1. - value));
	}

	if (GlgGlobal.pan_info.pan_distance != 0.) {
	    // A pan transform (type 7 for X, 8 for Y) carrying the pixel shift is installed, and the
	    // viewport is redrawn. A zero shift does nothing.
	    GlgXform x_form = new GlgXform(1, is_x ? 7 : 8, null, null);

	    ((GlgDDataValue)((GlgDataPoint)x_form.obj1).data_obj).value = GlgGlobal.pan_info.pan_distance;
	    ((GlgDDataValue)((GlgDataPoint)x_form.obj2).data_obj).value = 1.;
	    GlgUtil.InstallZoomXform(vp, x_form, 1, 0, 0, 0.);
	    ((GlgViewport)vp).vpUpdateDraw();
	}
    }

    /*****************************************
    * Returns false if no action was taken.
    * Pass entire Event as a parameter to check modifiers.
    *****************************************/
    static boolean vpSetZoom(GlgObject vp, char key, double value, AWTEvent event) {
	// Keyed view change. When invoked from an event, a value of 0 selects a per-key default.
	// Returns false for unknown keys, a failed 'g' binding, or a failed install.
	double xform_value = 0.;
	int xform_type = 0;

	// While a GIS object is bound, every key except 'g' goes to vpSetGISZoom.
	if (((GlgViewport)vp).gis_obj != null && key != 'g') {
	    return vpSetGISZoom(vp, key, value, event);
	}
	// The usable area excludes the scrollbar width while pans are shown.
	int screen_width = ((GlgViewport)vp).pan_active ? ((GlgScreen)((GlgViewport)vp).screen).width -
	      (int)((GlgDDataValue)GlgGlobal.ScrollbarWidth).value : ((GlgScreen)((GlgViewport)vp).screen).width;
	int screen_height = ((GlgViewport)vp).pan_active ? ((GlgScreen)((GlgViewport)vp).screen).height -
	      (int)((GlgDDataValue)GlgGlobal.ScrollbarWidth).value : ((GlgScreen)((GlgViewport)vp).screen).height;

	double scale = 0.;
	int scale_mode = 0;
	GlgXform x_form = null;

	// Any pending rectangle zoom is cancelled before the new action.
	vpAbortZoomMode(vp);

	String zoom_type;
	String zoom_action;
	switch (key) {
	case 'A':
	case 'B':
	case 'C':
	case 'a':
	case 'b':
	case 'c':
	    // Rotation defaults to 30 when invoked from an event. 'a', 'B' and 'C' use −value, while
	    // 'A', 'b' and 'c' use +value.
	    if (value == 0. && event != null)
		value = 30.;
	    switch (key) {
	    case 'A':
	    case 'a':
		xform_type = 15;
		xform_value = key == 'a' ? -value : value;
		break;
	    case 'B':
	    case 'b':
		xform_type = 16;
		xform_value = key == 'b' ? value : -value;
		break;
	    case 'C':
	    case 'c':
		xform_type = 17;
		xform_value = key == 'c' ? value : -value;
		break;
	    default:
		GlgGlobal.ErrorHandler("Invalid default case.", true);
		break;
	    }
	    zoom_type = "Zoom";
	    zoom_action = "Rotate";
	    break;

	// Pans so that box.p2.y lands on screen_height: p2.y 500 in a 300-high window gives −200.
	case 'D':
	{
	    GlgCube box = ((GlgDrawable)((GlgViewport)vp).drawn_obj).box;
	    xform_type = 8;
	    xform_value = -(box.p2.y - screen_height);
	    zoom_type = "Pan";
	    zoom_action = "Down";
	    break;
	}

	case 'F':
	case 'f':
	{
	    GlgObject fit_obj;
	    switch (key) {
	    case 'F':
		fit_obj = (GlgObject) GlgResUtil.obGetTypedResourceGen(vp, "GlgFitArea", 4, false, false, false);
		break;
	    default:
		fit_obj = null;
		break;
	    }
	    zoom_type = "Zoom";
	    zoom_action = "Set";
	    scale_mode = 1;
	    if (fit_obj == null)
		fit_obj = ((GlgViewport)vp).drawn_obj;

	    // 'F' fits the GlgFitArea object when the viewport has one; 'f' always fits the whole
	    // drawing. The box center is panned to the window center and scaled by the smaller ratio.
	    // Example: a box of 0..800 × 0..400 in a 400×400 window pans x by −200 and scales by
	    // min(0.5, 1) = 0.5.
	    GlgCube box = ((GlgDrawable)fit_obj).box;
	    double pan_x = -((box.p2.x + box.p1.x) / 2. - screen_width / 2.);
	    double pan_y = -((box.p2.y + box.p1.y) / 2. - screen_height / 2.);
	    double scale_x = screen_width / (box.p2.x - box.p1.x);
	    double scale_y = screen_height / (box.p2.y - box.p1.y);
	    scale = scale_x < scale_y ? scale_x : scale_y;

	    GlgXform pan_x_form = new GlgXform(1, 2, null, null);
	    GlgObject pan_data = ((GlgDataPoint)pan_x_form.obj2).data_obj;
	    ((GlgGDataValue)pan_data).value.x = pan_x;
	    ((GlgGDataValue)pan_data).value.y = pan_y;

	    GlgXform zoom_x_form = new GlgXform(1, 14, null, null);
	    GlgObject center_data = ((GlgDataPoint)zoom_x_form.obj1).data_obj;
	    ((GlgGDataValue)center_data).value.x = screen_width / 2.;
	    ((GlgGDataValue)center_data).value.y = screen_height / 2.;
	    ((GlgDDataValue)((GlgDataPoint)zoom_x_form.obj2).data_obj).value = scale;

	    x_form = new GlgXform(1, 18, pan_x_form, zoom_x_form);
	    break;
	}

	case 'G':
	    ((GlgViewport)vp).gis_obj = null;
	    return true;

	// Pans so that box.p1.x lands on 0: p1.x = 40 gives −40.
	case 'L':
	{
	    GlgCube box = ((GlgDrawable)((GlgViewport)vp).drawn_obj).box;
	    xform_type = 7;
	    xform_value = -(box.p1.x - 0.);
	    zoom_type = "Pan";
	    zoom_action = "Left";
	    break;
	}

	// 'N' becomes 'n' and falls through, so both reset the view. Because of the key change,
	// InstallZoomXform also gets mode 2 for both.
	case 'N':
	    key = 'n';
	case 'n':
	    xform_type = 7;
	    xform_value = 0.;
	    zoom_type = "Zoom";
	    zoom_action = "Reset";
	    scale = 1.;
	    scale_mode = 2;
	    break;

	// Pans so that box.p2.x lands on screen_width: p2.x 700 in a 400-wide window gives −300.
	case 'R':
	{
	    GlgCube box = ((GlgDrawable)((GlgViewport)vp).drawn_obj).box;
	    xform_type = 7;
	    xform_value = -(box.p2.x - screen_width);
	    zoom_type = "Pan";
	    zoom_action = "Right";
	    break;
	}

	// 'T' marks a custom zoom, then like 't' enters rectangle zoom mode. With custom_zoom set,
	// vpHandleZoom does not apply the rectangle on release.
	case 'T':
	    ((GlgViewport)vp).custom_zoom = true;
	case 't':
	    ((GlgViewport)vp).zoom_mode = true;
	    GlgIHUtil.SendZoomMessage(vp, "Zoom", "Start", null);
	    return true;

	// Pans so that box.p1.y lands on 0, the same way 'L' does for x.
	case 'U':
	{
	    GlgCube box = ((GlgDrawable)((GlgViewport)vp).drawn_obj).box;
	    xform_type = 8;
	    xform_value = -(box.p1.y - 0.);
	    zoom_type = "Pan";
	    zoom_action = "Up";
	    break;
	}

	// Pixel pans by −value, 100 by default from an event. Only upper-case 'X' and 'Y' pass 2
	// instead of 0 as the fourth argument of InstallZoomXform.
	case 'X':
	case 'x':
	    if (value == 0. && event != null)
		value = 100.;
	    xform_type = 7;
	    xform_value = -value;
	    zoom_type = "Pan";
	    zoom_action = value > 0. ? "Right" : "Left";
	    break;

	// 'Y' and 'y' both shift by −value but report opposite directions: a positive value is Up for
	// 'Y' and Down for 'y'.
	case 'Y':
	    if (value == 0. && event != null)
		value = 100.;
	    xform_type = 8;
	    xform_value = -value;
	    zoom_type = "Pan";
	    zoom_action = value > 0. ? "Up" : "Down";
	    break;

	// Fractional pans 'd', 'l', 'r' and 'u' default to half the window; 'd' with 0.5 in a 300-high
	// window shifts by −150.
	case 'd':
	    if (value == 0.)
		value = 0.5;
	    xform_type = 8;
	    xform_value = -value * screen_height;
	    zoom_type = "Pan";
	    zoom_action = "Down";
	    break;

	case 'e':
	    vpAbortZoomMode(vp);
	    return true;

	case 'g':
	{
	    // Bind to the GIS object under the pointer.
	    GlgObject sel = GlgHUtil.XCreateSelection(LastPositionX, LastPositionY,
		(int) ((GlgDDataValue)GlgGlobal.pick_resolution).value, vp, vp);

	    int num_objs;
	    // Only a type-35 object whose viewport is this one gets bound. If the selection has
	    // objects but none match, the bell rings and false is returned. An empty or null selection
	    // returns true without binding anything.
	    if (sel != null && (num_objs = ((GlgDynArray)sel).size) != 0) {
		int i;
		for (i = 0; i < num_objs; i++) {
		    GlgObject obj = (GlgObject) ((GlgDynArray)sel).array[i];
		    if (obj.type == 35 && ((GlgViewported)obj).viewport == vp) {
			((GlgViewport)vp).gis_obj = obj;
			break;
		    }
		}
		if (i == num_objs) {
		    GlgObject.Bell();
		    return false;
		}
		return true;
	    }
	    return true;
	}

	// 'i' zooms by value, default 2, and 'o' by 1/value, so its default halves the scale.
	case 'i':
	    if (value == 0.)
		value = 2.;
	    xform_type = 14;
	    xform_value = value;
	    zoom_type = "Zoom";
	    zoom_action = "ZoomIn";
	    scale = xform_value;
	    scale_mode = 1;
	    break;

	case 'l':
	    if (value == 0.)
		value = 0.5;
	    xform_type = 7;
	    xform_value = value * screen_width;
	    zoom_type = "Pan";
	    zoom_action = "Left";
	    break;

	case 'o':
	    if (value == 0.)
		value = 2.;
	    xform_type = 14;
	    xform_value = 1. / value;
	    zoom_type = "Zoom";
	    zoom_action = "ZoomOut";
	    scale = xform_value;
	    scale_mode = 1;
	    break;

	case 'r':
	    if (value == 0.)
		value = 0.5;
	    xform_type = 7;
	    xform_value = -value * screen_width;
	    zoom_type = "Pan";
	    zoom_action = "Right";
	    break;

	case 'u':
	    if (value == 0.)
		value = 0.5;
	    xform_type = 8;
	    xform_value = value * screen_height;
	    zoom_type = "Pan";
	    zoom_action = "Up";
	    break;

	case 'y':
	    if (value == 0. && event != null)
		value = 100.;
	    xform_type = 8;
	    xform_value = -value;
	    zoom_type = "Pan";
	    zoom_action = value > 0. ? "Down" : "Up";
	    break;

	default:
	    return false;
	}

	// Transforms not built above are made here. Zoom and rotate types 14 to 17 get the window
	// center, the value and 1; all other types get the value and 1.
	if (x_form == null) {
	    x_form = new GlgXform(1, xform_type, null, null);
	    switch (xform_type) {
	    case 14:
	    case 15:
	    case 16:
	    case 17:
		// Zoom and rotate around the window center
		((GlgGDataValue)((GlgDataPoint)x_form.obj1).data_obj).value.x = screen_width / 2.;
		((GlgGDataValue)((GlgDataPoint)x_form.obj1).data_obj).value.y = screen_height / 2.;
		((GlgDDataValue)((GlgDataPoint)x_form.obj2).data_obj).value = xform_value;
		((GlgDDataValue)((GlgDataPoint)x_form.obj3).data_obj).value = 1.;
		break;
	    default:
		((GlgDDataValue)((GlgDataPoint)x_form.obj1).data_obj).value = xform_value;
		((GlgDDataValue)((GlgDataPoint)x_form.obj2).data_obj).value = 1.;
		break;
	    }
	}
	// A zoom message is sent only when InstallZoomXform succeeds.
	boolean success = GlgUtil.InstallZoomXform(vp, x_form, key == 'n' ? 2 : 1,
	    key != 'X' && key != 'Y' ? 0 : 2, scale_mode, scale);
	if (success) {
	    GlgIHUtil.SendZoomMessage(vp, zoom_type, zoom_action, null);
	}
	return success;
    }

    /*****************************************
    *  GIS zooms
    *****************************************/
    static boolean vpSetGISZoom(GlgObject vp, int key, double value, AWTEvent event) {
	// Refuses when no GIS object is bound, when it belongs to another viewport, or when it is
	// clipped out.
	GlgObject gis_obj = ((GlgViewport)vp).gis_obj;
	if (gis_obj == null)
	    return false;
	if (((GlgViewported)gis_obj).viewport != vp)
	    return false;
	if (((GlgGIS)gis_obj).clipped_out)
	    return false;
	int projection = (int) ((GlgDDataPoint)((GlgGIS)gis_obj).projection_obj).xf_value;
	int screen_width = ((GlgGIS)gis_obj).width;
	int screen_height = ((GlgGIS)gis_obj).height;
	GlgPoint extent = ((GlgGIS)gis_obj).extent;

	double scale = 1.;
	double pan_x = 0.;
	double pan_y = 0.;
	vpAbortZoomMode(vp);

	// Preprocess the value
	switch (key) {
	case 'X':
	case 'Y':
	    if (value == 0. && event != null)
		value = 30.;
	    break;

	// Vertical fractional pans default to 0.75, or to 0.3 when extent.y exceeds 6356752.0 for
	// projection 2 or 90 for projection 1. Horizontal pans below use extent.x against 6356752.0 or
	// 180.
	case 'd':
	case 'u':
	    if (value == 0.) {
		if (projection == 2 && extent.y > 6356752.0 ||
		      projection == 1 && extent.y > 90.) {
		    value = .3;
		    break;
		}
		value = .75;
	    }
	    break;

	case 'l':
	case 'r':
	    if (value == 0.) {
		if (projection == 2 && extent.x > 6356752.0 ||
		      projection == 1 && extent.x > 180.) {
		    value = .3;
		    break;
		}
		value = .75;
	    }
	    break;

	case 'x':
	case 'y':
	    if (value == 0. && event != null)
		value = 100.;
	    break;

	default:
	    break;
	}

	String zoom_type;
	String zoom_action;
	switch (key) {
	case 'C':
	case 'c':
	    // Rotation adds the value to the angle, by default −30 for 'c' and +30 for 'C' from an
	    // event, then notifies and returns.
	    if (value == 0. && event != null) {
		if (key == 'c')
		    value = -30.;
		else
		    value = 30.;
	    }
	    ((GlgDDataValue)((GlgDataPoint)((GlgGIS)gis_obj).angle_obj).data_obj).value += value;
	    GlgMessage.msChange(((GlgDataPoint)((GlgGIS)gis_obj).angle_obj).data_obj);
	    GlgIHUtil.SendZoomMessage(vp, "Zoom", "Rotate", null);
	    return true;

	// 'G' unbinds the GIS object, but unlike vpSetZoom it returns false.
	case 'G':
	    ((GlgViewport)vp).gis_obj = null;
	    return false;

	case 'N':
	case 'n':
	{
	    // Reset writes the extent in place: 14000000 on both axes for projection 2, otherwise 360
	    // × 180. The center is zeroed for projection 1 or for 'N', and only 'N' also resets the
	    // angle.
	    GlgPoint init_extent = ((GlgGDataValue)((GlgDataPoint)((GlgGIS)gis_obj).extent_obj).data_obj).value;

	    switch (projection) {
	    case 2:
		init_extent.x = 14000000.;
		init_extent.y = 14000000.;
		break;
	    default:
		init_extent.x = 360.;
		init_extent.y = 180.;
		break;
	    }

	    GlgMessage.msChange(((GlgDataPoint)((GlgGIS)gis_obj).extent_obj).data_obj);

	    if (projection == 1 || key == 'N') {
		((GlgGDataValue)((GlgDataPoint)((GlgGIS)gis_obj).center_obj).data_obj).value.x = 0.;
		((GlgGDataValue)((GlgDataPoint)((GlgGIS)gis_obj).center_obj).data_obj).value.y = 0.;
		GlgMessage.msChange(((GlgDataPoint)((GlgGIS)gis_obj).center_obj).data_obj);
	    }

	    if (key == 'N') {
		((GlgDDataValue)((GlgDataPoint)((GlgGIS)gis_obj).angle_obj).data_obj).value = 0.;
		GlgMessage.msChange(((GlgDataPoint)((GlgGIS)gis_obj).angle_obj).data_obj);
	    }
	    GlgIHUtil.SendZoomMessage(vp, "Zoom", "Reset", null);
	    return true;
	}

	case 'T':
	    ((GlgViewport)vp).custom_zoom = true;
	    ((GlgViewport)vp).zoom_mode = true;
	    GlgIHUtil.SendZoomMessage(vp, "Zoom", "Start", null);
	    return true;

	case 'X':
	case 'x':
	    pan_x = value;
	    zoom_type = "Pan";
	    zoom_action = value > 0. ? "Right" : "Left";
	    break;

	case 'Y':
	    pan_y = value;
	    zoom_type = "Pan";
	    zoom_action = value > 0. ? "Up" : "Down";
	    break;

	case 'd':
	    pan_y = -value * screen_height;
	    zoom_type = "Pan";
	    zoom_action = "Down";
	    break;

	// Scales are the inverse of vpSetZoom's: 'i' passes 1/value to giPanZoom, while 'o' passes
	// value.
	case 'i':
	    if (value == 0.)
		value = 2.;
	    scale = 1. / value;
	    zoom_type = "Zoom";
	    zoom_action = "ZoomIn";
	    break;

	case 'l':
	    pan_x = -value * screen_width;
	    zoom_type = "Pan";
	    zoom_action = "Left";
	    break;

	case 'o':
	    if (value == 0.)
		value = 2.;
	    scale = value;
	    zoom_type = "Zoom";
	    zoom_action = "ZoomOut";
	    break;

	case 'r':
	    pan_x = value * screen_width;
	    zoom_type = "Pan";
	    zoom_action = "Right";
	    break;

	case 't':
	    ((GlgViewport)vp).zoom_mode = true;
	    GlgIHUtil.SendZoomMessage(vp, "Zoom", "Start", null);
	    return true;

	case 'u':
	    pan_y = value * screen_height;
	    zoom_type = "Pan";
	    zoom_action = "Up";
	    break;

	case 'y':
	    pan_y = -value;
	    zoom_type = "Pan";
	    zoom_action = value > 0. ? "Down" : "Up";
	    break;

	default:
	    return false;
	}

	// 'X' and 'Y' move the GIS center directly by the value. Every other key goes through
	// giPanZoom with its pans and the same scale on both axes.
	switch (key) {
	case 'X':
	case 'Y':
	    // Move the center directly
	    ((GlgGDataValue)((GlgDataPoint)((GlgGIS)gis_obj).center_obj).data_obj).value.x += pan_x;
	    ((GlgGDataValue)((GlgDataPoint)((GlgGIS)gis_obj).center_obj).data_obj).value.y += pan_y;
	    GlgMessage.msChange(((GlgDataPoint)((GlgGIS)gis_obj).center_obj).data_obj);
	    break;

	default:
	    ((GlgGIS)gis_obj).giPanZoom(pan_x, pan_y, scale, scale);
	    break;
	}

	GlgIHUtil.SendZoomMessage(vp, zoom_type, zoom_action, null);
	return true;
    }

    /*****************************************
    * Handle mouse events in the zoom mode.
    *****************************************/
    static void vpHandleZoom(GlgObject vp, AWTEvent event) {
	// Zoom mouse handling runs only when run_mode is 0.
	if (GlgGlobal.run_mode != 0) {
	    return;
	}
	switch (event.getID()) {
	case MouseEvent.MOUSE_PRESSED:
	    // Pressing any button other than 1 cancels zoom mode.
	    if (GetButton(event) != 1) {
		vpAbortZoomMode(vp);
		break;
	    }
	    if (!((GlgViewport)vp).zoom_mode) {
		GlgIHUtil.SendZoomMessage(vp, "Zoom", "Start", null);
	    }
	    ((GlgViewport)vp).zoom_mode = true;

	    // The rectangle polygon is made once per zoom. It is added to the drawing at index 0,
	    // given an edge color distinct from the fill color, made visible and set up.
	    if (((GlgViewport)vp).zoom_rect == null) {
		((GlgViewport)vp).zoom_rect = new GlgPolygon(4, null);
		((GlgViewport)vp).zoom_rect.name = "GlgZoomRect";
		GlgResUtil.obSetTypedResourceGen(((GlgViewport)vp).zoom_rect, "OpenType", 2, 0., false, true);
		GlgUtil.obSetDistinctColor(((GlgViewport)vp).fill_color_obj, null,
		    ((GlgViewport)vp).zoom_rect, "EdgeColor", false);
		GlgResUtil.obSetTypedResourceGen(((GlgViewport)vp).zoom_rect, "Visibility", 2,
		    1., false, true);

		((GlgContainer)((GlgViewport)vp).drawn_obj).Add(((GlgViewport)vp).zoom_rect, 0, 0, null, null);
		GlgHUtil.obPartialSetup(((GlgViewport)vp).zoom_rect, ((GlgViewport)vp).drawn_obj);
	    }
	    vpSetZoomRect(vp, ((GlgViewport)vp).zoom_rect, event, 1);
	    break;

	case MouseEvent.MOUSE_RELEASED:
	{
	    // A button-1 release sets the rectangle's last corner and, unless custom zoom is on,
	    // applies the zoom. The rectangle is removed in every case, but its reference is still
	    // passed as the End message argument.
	    if (GetButton(event) == 1 && ((GlgViewport)vp).zoom_mode && ((GlgViewport)vp).zoom_rect != null) {
		vpSetZoomRect(vp, ((GlgViewport)vp).zoom_rect, event, 2);

		if (!((GlgViewport)vp).custom_zoom) {
		    vpSetZoomFromRect(vp, ((GlgViewport)vp).zoom_rect);
		}
	    }
	    GlgObject msg_args = ((GlgViewport)vp).zoom_rect;
	    vpRemoveZoomRect(vp);
	    GlgIHUtil.SendZoomMessage(vp, "Zoom", "End", msg_args);

	    ((GlgViewport)vp).vpUpdateDraw();
	    break;
	}

	case MouseEvent.MOUSE_MOVED:
	case MouseEvent.MOUSE_DRAGGED:
	    // Moves before a press has created the rectangle are ignored.
	    if (((GlgViewport)vp).zoom_rect == null) {
		break;
	    }
	    vpSetZoomRect(vp, ((GlgViewport)vp).zoom_rect, event, 2);
	    GlgResUtil.obSetTypedResourceGen(((GlgViewport)vp).zoom_rect, "Visibility", 2,
		1., false, true);
	    ((GlgViewport)vp).vpUpdateDraw();
	    break;

	default:
	    break;
	}
    }

    /*****************************************
    * Abort the zoom mode if active.
    *****************************************/
    static void vpAbortZoomMode(GlgObject vp) {
	if (((GlgViewport)vp).zoom_mode) {
	    vpRemoveZoomRect(vp);
	    GlgIHUtil.SendZoomMessage(vp, "Zoom", "Abort", null);
	    ((GlgViewport)vp).vpUpdateDraw();
	}
    }

    /**
     * Turns zoom mode off even when no rectangle exists. An existing rectangle is reset and
     * deleted from the drawing.
     */
    static void vpRemoveZoomRect(GlgObject vp) {
	((GlgViewport)vp).zoom_mode = false;

	if (((GlgViewport)vp).zoom_rect != null) {
	    GlgHUtil.obPartialResetLong(((GlgViewport)vp).zoom_rect, false);
	    GlgUtil.cpDeleteObject(((GlgViewport)vp).drawn_obj, ((GlgViewport)vp).zoom_rect);
	    ((GlgViewport)vp).zoom_rect = null;
	}
    }

    /*********************************************
     * Set zoom rectangle to contain event coords
    **********************************************/
    static void vpSetZoomRect(GlgObject vp, GlgObject rect, AWTEvent event, int press_move_release) {
	// Two cached points and a cached inverse matrix are used here. Each is returned to its cache
	// on both exit paths.
	GlgPoint local_screen_pt = ((GlgDynArray) GlgGlobal.j_point_array).size == 0 ? new GlgPoint() :
	    (GlgPoint) GlgUtil.GetCacheObjectFast(GlgGlobal.j_point_array);

	GlgPoint local_world_pt = ((GlgDynArray) GlgGlobal.j_point_array).size == 0 ? new GlgPoint() : (GlgPoint) GlgUtil.GetCacheObjectFast(GlgGlobal.j_point_array);

	// Convert event coordinates to world coordinates.
	GlgObject m_to_vs = GlgUtil.CreateDrawingInversedMatrix(vp);

	// The event position is mapped to world coordinates through the drawing's inverse matrix.
	local_screen_pt.x = (double) ((MouseEvent) event).getX();
	local_screen_pt.y = (double) ((MouseEvent) event).getY();
	local_screen_pt.z = 0;
	((GlgMatrix)m_to_vs).mtTransformGPoint(local_screen_pt, local_world_pt);

	GlgObject pt_array = ((GlgPolygon)rect).pt_array;
	((GlgDynArray)pt_array).current_index = -1;
	GlgObject pt1 = (GlgObject) ((GlgDynArray)pt_array).array[++((GlgDynArray)pt_array).current_index];
	GlgObject pt2 = (GlgObject) ((GlgDynArray)pt_array).array[++((GlgDynArray)pt_array).current_index];
	GlgObject pt3 = (GlgObject) ((GlgDynArray)pt_array).array[++((GlgDynArray)pt_array).current_index];
	GlgObject pt4 = (GlgObject) ((GlgDynArray)pt_array).array[++((GlgDynArray)pt_array).current_index];

	// pt3 is always the moving point.
	((GlgGDataValue)((GlgDataPoint)pt3).data_obj).value.x = local_world_pt.x;
	((GlgGDataValue)((GlgDataPoint)pt3).data_obj).value.y = local_world_pt.y;
	((GlgGDataValue)((GlgDataPoint)pt3).data_obj).value.z = local_world_pt.z;
	GlgMessage.msChange(((GlgDataPoint)pt3).data_obj);

	// On a press, all four corners collapse to the press point, and the rectangle gets display
	// setup under its real parent.
	if (press_move_release == 1) {   // Mouse PRESSED
	    ((GlgGDataValue)((GlgDataPoint)pt1).data_obj).value.x = local_world_pt.x;
	    ((GlgGDataValue)((GlgDataPoint)pt1).data_obj).value.y = local_world_pt.y;
	    ((GlgGDataValue)((GlgDataPoint)pt1).data_obj).value.z = local_world_pt.z;
	    GlgMessage.msChange(((GlgDataPoint)pt1).data_obj);

	    ((GlgGDataValue)((GlgDataPoint)pt2).data_obj).value.x = local_world_pt.x;
	    ((GlgGDataValue)((GlgDataPoint)pt2).data_obj).value.y = local_world_pt.y;
	    ((GlgGDataValue)((GlgDataPoint)pt2).data_obj).value.z = local_world_pt.z;
	    GlgMessage.msChange(((GlgDataPoint)pt2).data_obj);

	    ((GlgGDataValue)((GlgDataPoint)pt4).data_obj).value.x = local_world_pt.x;
	    ((GlgGDataValue)((GlgDataPoint)pt4).data_obj).value.y = local_world_pt.y;
	    ((GlgGDataValue)((GlgDataPoint)pt4).data_obj).value.z = local_world_pt.z;
	    GlgMessage.msChange(((GlgDataPoint)pt4).data_obj);

	    GlgObject real_parent = GlgHUtil.obGetParent(rect);

	    GlgHUtil.obPartialDISetup(rect, real_parent);

	    if (local_screen_pt != null) {
		GlgUtil.FreeCacheObject(GlgGlobal.j_point_array, local_screen_pt);
		local_screen_pt.init();
		local_screen_pt = null;
	    }
	    if (local_world_pt != null) {
		GlgUtil.FreeCacheObject(GlgGlobal.j_point_array, local_world_pt);
		local_world_pt.init();
		local_world_pt = null;
	    }
	    if (m_to_vs != null) {
		GlgUtil.FreeCacheObject(GlgGlobal.matrix_array, m_to_vs);
		((GlgMatrix)m_to_vs).init();
		m_to_vs = null;
	    }
	    return;
	}
	else {   // Mouse moved or released
	    ((GlgGDataPoint)pt2).xf_value.x = ((GlgGDataPoint)pt1).xf_value.x;
	    ((GlgGDataPoint)pt2).xf_value.y = local_screen_pt.y;
	    ((GlgGDataPoint)pt2).xf_value.z = local_screen_pt.z;

	    ((GlgMatrix)m_to_vs).mtTransformGPoint(((GlgGDataPoint)pt2).xf_value, ((GlgGDataValue)((GlgDataPoint)pt2).data_obj).value);

	    // pt2 takes pt1's screen x and the pointer's screen y, and pt4 takes the pointer's x and
	    // pt1's y. Both are mapped back to world coordinates, so the four points form an
	    // axis-aligned screen rectangle with pt1 and pt3 at opposite corners.
	    GlgMessage.msChange(((GlgDataPoint)pt2).data_obj);

	    ((GlgGDataPoint)pt4).xf_value.x = local_screen_pt.x;
	    ((GlgGDataPoint)pt4).xf_value.y = ((GlgGDataPoint)pt1).xf_value.y;
	    ((GlgGDataPoint)pt4).xf_value.z = ((GlgGDataPoint)pt1).xf_value.z;

	    ((GlgMatrix)m_to_vs).mtTransformGPoint(((GlgGDataPoint)pt4).xf_value, ((GlgGDataValue)((GlgDataPoint)pt4).data_obj).value);

	    GlgMessage.msChange(((GlgDataPoint)pt4).data_obj);
	}
	if (local_screen_pt != null) {
	    GlgUtil.FreeCacheObject(GlgGlobal.j_point_array, local_screen_pt);
	    local_screen_pt.init();
	    local_screen_pt = null;
	}
	if (local_world_pt != null) {
	    GlgUtil.FreeCacheObject(GlgGlobal.j_point_array, local_world_pt);
	    local_world_pt.init();
	    local_world_pt = null;
	}
	if (m_to_vs != null) {
	    GlgUtil.FreeCacheObject(GlgGlobal.matrix_array, m_to_vs);
	    ((GlgMatrix)m_to_vs).init();
	    m_to_vs = null;
	}
    }

    /*********************************************
     *	Set the new zoom to match the zoom rectangle
     *	Only the first and the third points are used
    **********************************************/
    static void vpSetZoomFromRect(GlgObject vp, GlgObject rect) {
	double x_center = 0;
	double y_center = 0;

	GlgPoint p1, p2;

	GlgObject pt_array = ((GlgPolygon)rect).pt_array;
	((GlgDynArray)pt_array).current_index = -1;

	GlgObject pt1 = (GlgObject) ((GlgDynArray)pt_array).array[++((GlgDynArray)pt_array).current_index];
	GlgObject pt2 = (GlgObject) ((GlgDynArray)pt_array).array[++((GlgDynArray)pt_array).current_index];
	if (pt2 == null)
	{
	}
	GlgObject pt3 = (GlgObject) ((GlgDynArray)pt_array).array[++((GlgDynArray)pt_array).current_index];

	// The corners come from the transformed screen values of pt1 and pt3. A side shorter than half
	// a pixel rings the bell and changes nothing.
	p1 = ((GlgGDataPoint)pt1).xf_value;
	p2 = ((GlgGDataPoint)pt3).xf_value;

	// Rectangle is too small.
	if ((p2.x - p1.x >= 0 ? p2.x - p1.x : -(p2.x - p1.x)) < 0.5 ||
	      (p2.y - p1.y >= 0 ? p2.y - p1.y : -(p2.y - p1.y)) < 0.5) {
	    GlgObject.Bell();
	    return;
	}

	// The y center uses (dy − 1)/2. Example: p1 (100,50) and p3 (300,150) give a center of (200,
	// 99.5).
	x_center = p1.x + (p2.x - p1.x) / 2;
	y_center = p1.y + (p2.y - p1.y - 1) / 2;

	double x_move, y_move;
	GlgObject gis_obj;

	// GIS: the move runs from the GIS area center, offset + (size − 1)/2, to the rectangle center,
	// with y negated when passed on. The scale is rectangle size over GIS size, so a 200-wide
	// rectangle on a width of 400 gives 0.5. Unless stretch bit 2 is set, both scales take the
	// larger value.
	if ((gis_obj = ((GlgViewport)vp).gis_obj) != null) {
	    if (((GlgGIS)gis_obj).clipped_out) {
		GlgObject.Bell();
		return;
	    }
	    int offset_x = ((GlgGIS)gis_obj).x_offset;
	    int offset_y = ((GlgGIS)gis_obj).y_offset;

	    int width = ((GlgGIS)gis_obj).width;
	    int height = ((GlgGIS)gis_obj).height;

	    double cur_center_x = offset_x + (width - 1) / 2.;
	    double cur_center_y = offset_y + (height - 1) / 2.;

	    double new_center_x = x_center;
	    double new_center_y = y_center;

	    x_move = new_center_x - cur_center_x;
	    y_move = new_center_y - cur_center_y;

	    double x_scale = (p2.x - p1.x) / width;
	    double y_scale = (p2.y - p1.y) / height;

	    x_scale = x_scale >= 0 ? x_scale : -x_scale;
	    y_scale = y_scale >= 0 ? y_scale : -y_scale;

	    if ((((GlgScreen)((GlgViewport)vp).screen).stretch & 2) == 0) {
		x_scale = x_scale > y_scale ? x_scale : y_scale;
		y_scale = x_scale;
	    }

	    ((GlgGIS)gis_obj).giPanZoom(x_move, -y_move, x_scale, y_scale);
	}
	else {

	    // The shift brings the rectangle center to the window center, and the scale is window size
	    // over rectangle size. Example: a 400×300 window and a 200×100 rectangle centered at (200,
	    // 99.5) give a move of (0, 50.5) and scales 2 and 3. Unless stretch bit 2 is set, both
	    // become 2.
	    int screen_width = ((GlgViewport)vp).pan_active ? (((GlgScreen)((GlgViewport)vp).screen).width -
		  (int) ((GlgDDataValue)GlgGlobal.ScrollbarWidth).value) : ((GlgScreen)((GlgViewport)vp).screen).width;
	    int screen_height = ((GlgViewport)vp).pan_active ? (((GlgScreen)((GlgViewport)vp).screen).height -
		  (int) ((GlgDDataValue)GlgGlobal.ScrollbarWidth).value) : ((GlgScreen)((GlgViewport)vp).screen).height;

	    // Don't allow zero widths here
	    if (screen_width <= 0)
		screen_width = 1;
	    if (screen_height <= 0)
		screen_height = 1;

	    double cur_center_x = screen_width / 2.;
	    double cur_center_y = screen_height / 2.;

	    double new_center_x = x_center;
	    double new_center_y = y_center;

	    x_move = cur_center_x - new_center_x;
	    y_move = cur_center_y - new_center_y;

	    double x_scale = screen_width / (p2.x - p1.x);
	    double y_scale = screen_height / (p2.y - p1.y);

	    x_scale = x_scale >= 0 ? x_scale : -x_scale;
	    y_scale = y_scale >= 0 ? y_scale : -y_scale;

	    if ((((GlgScreen)((GlgViewport)vp).screen).stretch & 2) == 0) {
		x_scale = x_scale < y_scale ? x_scale : y_scale;
		y_scale = x_scale;
	    }

	    GlgXform pan_x_form = new GlgXform(1, 2, null, null);
	    ((GlgGDataValue)((GlgDataPoint)pan_x_form.obj2).data_obj).value.x =
		x_move;
	    ((GlgGDataValue)((GlgDataPoint)pan_x_form.obj2).data_obj).value.y =
		y_move;
	    ((GlgDDataValue)((GlgDataPoint)pan_x_form.obj3).data_obj).value = 1.;

	    GlgXform zoom_x_form = new GlgXform(1, 3, null, null);
	    ((GlgGDataValue)((GlgDataPoint)zoom_x_form.obj1).data_obj).value.x =
		screen_width / 2.;
	    ((GlgGDataValue)((GlgDataPoint)zoom_x_form.obj1).data_obj).value.y =
		screen_height / 2.;
	    ((GlgGDataValue)((GlgDataPoint)zoom_x_form.obj2).data_obj).value.x =
		x_scale;
	    ((GlgGDataValue)((GlgDataPoint)zoom_x_form.obj2).data_obj).value.y =
		y_scale;

	    ((GlgGDataValue)((GlgDataPoint)zoom_x_form.obj2).data_obj).value.z =
		x_scale;
	    ((GlgDDataValue)((GlgDataPoint)zoom_x_form.obj3).data_obj).value = 1.;

	    // Pan the rectangle center to the window center and zoom around it
	    GlgXform x_form = new GlgXform(1, 18, pan_x_form, zoom_x_form);

	    // Installed as one combined pan-and-zoom transform, with scale mode 1 and x_scale as the
	    // scale.
	    GlgUtil.InstallZoomXform(vp, x_form, 1, 0, 1, x_scale);
	}
	return;
    }

    /****************************************************
    * Adds the xform to the timer with the given interval,
    * creating the timer if needed.
    ****************************************************/
    static GlgTimerData glAddTimer(GlgObject xform, int interval) {
	GlgTimerData timer_data = null;

	// The first call creates the global timer array, the viewport array filled on each tick, and a
	// shared Timer message carrying an Interval data point.
	if (GlgGlobal.timer_array == null) {  // First timer - init
	    GlgGlobal.timer_array = new GlgDynArray(10, 0, 0);
	    GlgGlobal.timer_vp_array = new GlgDynArray(6, 0, 0);

	    // Create timer_message and its interval data object
	    GlgGlobal.timer_message = GlgIHUtil.CreateMessage(null);
	    GlgResUtil.obSetTypedResourceGen(GlgGlobal.timer_message, "Format", 1,
		"Timer", false, false);

	    GlgObject interval_data_point = new GlgDDataPoint(8, null);
	    interval_data_point.name = "Interval";
	    ((GlgContainer)GlgGlobal.timer_message).Add(interval_data_point, 0, 0, null, null);
	}
	else {
	    // Xforms with the same interval share one timer. A new interval gets a new entry with its
	    // own Swing timer and GlgTimerCallback, started at once. A negative interval is refused
	    // only when no timer with that interval exists.
	    timer_data = glFindTimer(interval);
	}
	if (timer_data == null) {
	    if (interval < 0) {
		GlgGlobal.ErrorHandler("Invalid timer interval value.", false);
		return null;
	    }
	    timer_data = new GlgTimerData();
	    timer_data.interval = interval;
	    timer_data.xform_array = new GlgDynArray(6, 0, 0);
	    ((GlgContainer)GlgGlobal.timer_array).Add(timer_data, 0, 0, null, null);
	    timer_data.timer_id = GlgSwing.CreateTimer(timer_data.interval, false, new GlgTimerCallback(timer_data));
	    glStartTimer(timer_data, false);
	}
	// Add xform to the chain
	((GlgContainer)timer_data.xform_array).Add(xform, 0, 0, null, null);
	return timer_data;
    }

    static void glStartTimer(GlgTimerData timer_data, boolean adjust) {
	int interval = timer_data.interval;
	int next_interval;
	long curr_time = System.currentTimeMillis();

	// With adjust set, the next delay is the interval minus the time elapsed since
	// timer_data.time, with a negative elapsed time counted as 0.
	if (adjust) {
	    // Subtract the time elapsed since the last timer event
	    int delta_t = (int) (curr_time - timer_data.time);
	    if (delta_t < 0)
		delta_t = 0;
	    int adjusted_interval = interval - delta_t;
	    int min_interval = 10;
	    // Overdue by more than a full interval gives the full interval, otherwise a tenth of it;
	    // every result is floored at 10 ms, or at the interval if smaller. With interval 100:
	    // elapsed 30 gives 70, elapsed 95 gives 10, elapsed 150 gives 10, and elapsed 250 gives
	    // 100.
	    if (adjusted_interval <= 0) {
		next_interval = (adjusted_interval >= 0 ? adjusted_interval : -adjusted_interval) > interval ?
		    interval : (interval / 10);
		if (next_interval < min_interval)
		    next_interval = min_interval < interval ? min_interval : interval;
	    }
	    else {
		next_interval = adjusted_interval;
		if (next_interval < min_interval)
		    next_interval = min_interval < interval ? min_interval : interval;
	    }
	}
	else {
	    next_interval = interval;
	}
	GlgSwing.StartTimer(timer_data.timer_id, next_interval, true);
    }

    // Search for the timer data with the specified interval
    static GlgTimerData glFindTimer(int interval) {
	GlgTimerData timer_data;

	// Linear search over the timer array, which may be a list (type 10) or a dynamic array. It
	// returns the first entry with the interval, or null. timer_array must already exist.
	if (GlgGlobal.timer_array.type == 10) {
	    ((GlgList)GlgGlobal.timer_array).current_index = ((GlgList)GlgGlobal.timer_array).start;
	}
	else {
	    ((GlgDynArray)GlgGlobal.timer_array).current_index = -1;
	}
	int int_size = (GlgGlobal.timer_array.type == 10 ? ((GlgList)GlgGlobal.timer_array).size : ((GlgDynArray)GlgGlobal.timer_array).size);

	for (int i = 0; i < int_size; i++) {
	    timer_data = (GlgTimerData) (GlgGlobal.timer_array.type == 10 ?
		((GlgList)GlgGlobal.timer_array).lsGetElemSetNext() :
		((GlgDynArray)GlgGlobal.timer_array).array[++((GlgDynArray)GlgGlobal.timer_array).current_index]);
	    if (timer_data.interval == interval) {
		return timer_data;
	    }
	}
	return null;
    }

    // Remove the xform from the timer and purge the timer if unused
    static void glDeleteTimer(GlgTimerData timer_data, GlgObject xform) {
	// Acts only when the xform is in this timer's list. Delete is then called on the list, and
	// glPurgeTimer drops the timer if it is left empty.
	if (((GlgContainer)timer_data.xform_array).Find(xform, 0, 0, null, 0) != null) {
	    ((GlgContainer)timer_data.xform_array).Delete(null, 3, 0, null, null);
	    glPurgeTimer(timer_data);
	}
    }

    // removes timer once there are no more xform's left
    static boolean glPurgeTimer(GlgTimerData timer_data) {
	// A locked timer is kept, and so is one with xforms left. Otherwise it leaves the global
	// array, its Swing timer is stopped, its id is cleared and true is returned.
	if (timer_data.lock) {
	    return false;
	}

	int num_xforms = (timer_data.xform_array.type == 10 ?
	    ((GlgList)timer_data.xform_array).size : ((GlgDynArray)timer_data.xform_array).size);

	if (num_xforms != 0) {
	    return false;
	}

	GlgUtil.cpDeleteObject(GlgGlobal.timer_array, timer_data);

	GlgSwing.StopTimer(timer_data.timer_id);

	timer_data.timer_id = null;
	return true;
    }

    static void glProcessTimer(GlgTimerData timer_data, boolean mark_update) {
	GlgObject xform;
	int int_size;

	((GlgDynArray)GlgGlobal.timer_vp_array).Flush(0);

	int_size = (timer_data.xform_array.type == 10 ?
	    ((GlgList)timer_data.xform_array).size : ((GlgDynArray)timer_data.xform_array).size);
	if (timer_data.xform_array.type == 10) {
	    ((GlgList)timer_data.xform_array).current_index = ((GlgList)timer_data.xform_array).start;
	}
	else {
	    ((GlgDynArray)timer_data.xform_array).current_index = -1;
	}

	for (int i = 0; i < int_size; i++) {
	    xform = (GlgObject) (timer_data.xform_array.type == 10 ?
		((GlgList)timer_data.xform_array).lsGetElemSetNext() :
		((GlgDynArray)timer_data.xform_array).array[++
		  ((GlgDynArray)timer_data.xform_array).current_index]);

	    // obj2 gives the counter increment and obj6 the notify flag. An xform with no notify flag
	    // and a negative increment is skipped.
	    int counter_increment = (int) ((GlgDDataPoint)((GlgXform)xform).obj2).xf_value;
	    int notify_xform = (int) ((GlgDDataPoint)((GlgXform)xform).obj6).xf_value;

	    if (notify_xform == 0 && counter_increment < 0) {
		continue;
	    }
	    GlgObject counter_data_obj = ((GlgDataPoint)((GlgXform)xform).path_array).data_obj;
	    int counter;
	    // mark_update resets the counter to 0; otherwise it advances and wraps. With increment 4,
	    // mode 2 cycles 0,1,2 and other modes cycle 0,1,2,3. An increment of 0 keeps the counter
	    // at 0.
	    if (mark_update) {
		counter = 0;
	    }
	    else {
		counter = (int) ((GlgDDataValue)counter_data_obj).value;
		counter++;

		int counter_mode = (int) ((GlgDDataPoint)((GlgXform)xform).obj1).xf_value;
		int abs_increment = counter_increment >= 0 ? counter_increment : -counter_increment;

		// Wrap the counter around
		if (counter_mode == 2) {
		    if (counter >= abs_increment - 1)
			counter = 0;
		}
		else if (counter >= abs_increment) {
		    counter = 0;
		}
	    }

	    ((GlgDDataValue)counter_data_obj).value = counter;

	    // Only xforms with the notify flag send the change message.
	    if (notify_xform != 0) {
		GlgMessage msg = GlgUtil.NewMessage(19);
		((GlgChangeMessage)msg).vp_array = GlgGlobal.timer_vp_array;
		counter_data_obj.obSendMessage(msg);
		if (msg != null) {
		    GlgUtil.FreeCacheObject(GlgGlobal.message_array[msg.index], msg);
		    msg.init();
		    msg = null;
		}
	    }
	}

	int timer_vp_size = (GlgGlobal.timer_vp_array.type == 10 ?
	    ((GlgList)GlgGlobal.timer_vp_array).size : ((GlgDynArray)GlgGlobal.timer_vp_array).size);

	// The interval is converted from milliseconds to seconds, so 250 becomes 0.25, and set on the
	// shared timer message. That message is then sent as Update to each viewport collected.
	if (timer_vp_size != 0) {
	    double interval = timer_data.interval / 1000.0;
	    GlgResUtil.obSetTypedResourceGen(GlgGlobal.timer_message, "Interval", 2, interval, false, false);

	    if (GlgGlobal.timer_vp_array.type == 10) {
		((GlgList)GlgGlobal.timer_vp_array).current_index = ((GlgList)GlgGlobal.timer_vp_array).start;
	    }
	    else {
		((GlgDynArray)GlgGlobal.timer_vp_array).current_index = -1;
	    }

	    for (int i = 0; i < timer_vp_size; i++) {
		GlgObject vp = (GlgObject) (GlgGlobal.timer_vp_array.type == 10 ?
		    ((GlgList)GlgGlobal.timer_vp_array).lsGetElemSetNext() :
		    ((GlgDynArray)GlgGlobal.timer_vp_array).array[++((GlgDynArray)GlgGlobal.timer_vp_array).current_index]);
		GlgIHUtil.UpdateSendMessage(vp, GlgGlobal.timer_message, "Update", null, false);
	    }
	}
    }

    /***************************************************
    * Returns mouse button number: 1 2 3.
    ***************************************************/
    static int GetButton(AWTEvent event) {
	// Events that are not input events count as button 1. The button 2 mask is checked before
	// button 3, and anything without either mask, including button 1, returns 1.
	if (!(event instanceof InputEvent))
	    return 1;

	int modifiers = ((InputEvent) event).getModifiers();

	if ((modifiers & InputEvent.BUTTON2_MASK) != 0)
	    return 2;
	if ((modifiers & InputEvent.BUTTON3_MASK) != 0)
	    return 3;
	return 1;
    }
}
