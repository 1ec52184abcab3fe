/*
 * Static Swing helpers that build menu bars and toolbars from a Properties table keyed by item
 * codes, show error, warning and yes/no dialogs, place windows on screen or over a parent, and
 * size table columns to their content. The menu and toolbar builders read labels, images,
 * shortcuts and enable flags from the properties, give every leaf item its code as action command,
 * and store built items in caller-supplied maps so callers can find them by code later. Icons come
 * through loadIcon, which caches them in a shared static table. The properties are usually filled
 * by load before either builder runs.
 */
package com.galtetix.lib.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class Util {

	/**
	 * Returns the shared Insets instance itself, which createButton also uses as every toolbar
	 * button's margin, so changing its fields affects all of them.
	 */
	public static final Insets getNoBorder() { return _NoBorder; }
	public static final Insets getMinWidthBorder() { return _MinWidthBorder; }
	public static final Class getClazz() { return _Class; }

	/**
	 * Only static members are offered, so no instance is ever created.
	 */
	private Util() {
	}
	/**
	 * Icon cache keyed by resource path and filled only by loadIcon; Hashtable accepts no null
	 * key, so a null path throws NullPointerException on lookup.
	 */
	static Hashtable _Icons = new Hashtable();
	static Insets _NoBorder= new Insets(0,0,0,0);
	static Insets _MinWidthBorder= new Insets(2,2,2,2);
	/**
	 * Anchor class for getResource in loadIcon.
	 */
	static Class _Class = Util.class;

	/**
	 * Prints the stack trace, then shows the exception message, or toString() when the message is
	 * null, such as for an IOException built without one.
	 */
	public static void errorMessage(Component parentComponent, Exception ex) {
		ex.printStackTrace();
		if (ex.getMessage() != null) {
			errorMessage(parentComponent, ex.getMessage());
		}else {
			errorMessage(parentComponent, ex.toString());
		}
	}

	public static void errorMessage(Component parentComponent, String msg) {
		Toolkit.getDefaultToolkit().beep();
		JOptionPane.showMessageDialog(parentComponent, msg, "ERROR", JOptionPane.ERROR_MESSAGE); 
	}

	public static void warnMessage(Component parentComponent, String msg) {
		Toolkit.getDefaultToolkit().beep();
		JOptionPane.showMessageDialog(parentComponent, msg, "Warning", JOptionPane.WARNING_MESSAGE); 
	}

	/*--------------------------------------------------------------------------
	     | Build a menubar structure from the supplied resource definition          |
	     | Long Description:                                                         |
	     |  1. Obtain the value of the 'menubar' property                            |
	     |  2. Parse the value to obtain the codes of the menus comprising the menubar
	     |  3. For each menu code obtained above build a menu (see createMenu):      |
	     |    a. The label comes from 'menu.{menucode}.label', '&' marks a mnemonic. |
	     |    b. The items come from 'menu.{menucode}', '-' adds a separator.        |
	     |    c. An item with a 'menu.{item}.menu' property is a nested menu built   |
	     |       recursively; otherwise it is a menu option configured by its        |
	     |       '.checkbox', '.label', '.image', '.keymask', '.shortcut',           |
	     |       '.shortcuthex' and '.enable' properties.                            |
	     -------------------------------------------------------------------------*/
	public static JMenuBar buildMenubar(Properties _ScreenResources, Hashtable _MenuItemByCode, 
	    ActionListener actionListener) 
	{
		JMenuBar menubar = new JMenuBar();
		// The "menubar" property must exist: StringTokenizer throws NullPointerException on a null
		// string.
		StringTokenizer st = new StringTokenizer(_ScreenResources.getProperty("menubar")," ");
	   while (st.hasMoreTokens()) { // a menu name
	     menubar.add(createMenu(st.nextToken(),_ScreenResources,_MenuItemByCode,actionListener));
	   }
	   return menubar;
	}
	/**
	 * The label property is required. Without an item list the menu is returned empty.
	 */
	public static JMenu createMenu(String menuCode, Properties _ScreenResources, Map _MenuItemByCode, ActionListener actionListener) {
	   //create a menu
	   String name = _ScreenResources.getProperty("menu."+menuCode+".label");
	   JMenu menu;
	   // The last '&' marks the mnemonic, so "&File" gives index 0, label "File" and mnemonic 'F'.
	   // An '&' as the final character makes charAt throw StringIndexOutOfBoundsException.
	   int mnemonic = name.lastIndexOf('&');
	   if (mnemonic == -1)
	   	menu = new JMenu(name); // no mnemonic
	   else {
	   	menu = new JMenu(removeMnemonic(name,mnemonic));
	   	menu.setMnemonic(name.charAt(mnemonic+1));
	   }
	   String menuResource=_ScreenResources.getProperty("menu."+menuCode);
	   if (menuResource == null)
	   	return menu;
	  	StringTokenizer st = new StringTokenizer(menuResource," ");
	   while (st.hasMoreTokens()) { // a menu item name
	     String menuItem = st.nextToken();
	     if (menuItem.equals("-")) { 
	       menu.addSeparator();
	       continue;
	     }
	     // The value is the code of another menu, whose own label and item list are then read.
	     // Menu definitions must not reference each other in a cycle, since the recursion has no
	     // depth limit. Sub-menus get no listener and are not stored in the map.
	     String isSubMenu = _ScreenResources.getProperty("menu."+menuItem+".menu");
	     if (isSubMenu != null) { // this is a sub-menu
	         JMenu subMenu = createMenu(isSubMenu,_ScreenResources,_MenuItemByCode,actionListener); // recursive call
	         menu.add(subMenu);
	     } else { // a normal menu item
	       JMenuItem mi;
	       String checkbox = _ScreenResources.getProperty("menu."+menuItem+".checkbox");
	       String label = _ScreenResources.getProperty("menu."+menuItem+".label");
	       if (checkbox != null) { // checkbox menu item
	         // The box starts checked only when the value is exactly "true". Checkbox and image
	         // items keep any '&' in their text, because only plain items go through
	         // removeMnemonic.
	         mi = new JCheckBoxMenuItem(label,checkbox.equals("true"));
	       }
	       else {
	         String path = _ScreenResources.getProperty("menu."+menuItem+".image");
	         if (path != null) { // has an image 
	           mi = new JMenuItem(label,loadIcon(path));
	           mi.setHorizontalTextPosition(SwingConstants.RIGHT);
	         }
	         else { // normal menu item
	 	        mnemonic = label.lastIndexOf('&');
	 	        if (mnemonic == -1)
	 	         mi = new JMenuItem(label);
	 	        else {
	 	         mi = new JMenuItem(removeMnemonic(label,mnemonic),label.charAt(mnemonic+1));
	 	        }       
	         }
	       }
	       // The CTRL default holds only for an unrecognised keymask value; with no keymask
	       // property the mask becomes 0, so the shortcut is the bare key.
	       int mask = InputEvent.CTRL_MASK; //default to ctrl key as keymask
	       String keymask=_ScreenResources.getProperty("menu."+menuItem+".keymask");
	       if (keymask != null) { 
	         if (keymask.equalsIgnoreCase("CTRL")) {
	           mask=InputEvent.CTRL_MASK;
	         } else if (keymask.equalsIgnoreCase("ALT")) {
	           mask=InputEvent.ALT_MASK;
	         } else if (keymask.equalsIgnoreCase("SHIFT")) {
	           mask=InputEvent.SHIFT_MASK;
	         } else if (keymask.equalsIgnoreCase("META")) {
	           mask=InputEvent.META_MASK;
	         }
	       }else
	       	mask=0;
	       // accelerator key from menu
	       String shortcut=_ScreenResources.getProperty("menu."+menuItem+".shortcut");
	       if (shortcut != null) {
	         // The char is widened to int, so the keyCode overload is chosen rather than the
	         // Character one; "s" with CTRL becomes Ctrl+S.
	         mi.setAccelerator(KeyStroke.getKeyStroke(Character.toUpperCase(shortcut.charAt(0)),mask)); // a letter's key code is its capital
	       }
	       String shortcutstr=_ScreenResources.getProperty("menu."+menuItem+".shortcuthex");
	       if (shortcutstr != null) {
           // Parsed as base 16, e.g. "70" gives 112, the key code of F1. Because it is set after
           // .shortcut, it replaces that accelerator when both exist. A non-hex value throws
           // NumberFormatException.
           int shortcutint = Integer.parseInt(shortcutstr, 16); 
	         mi.setAccelerator(KeyStroke.getKeyStroke(shortcutint,mask));
	       }
	       // Any value, even "true", disables the item.
	       String enable = _ScreenResources.getProperty("menu."+menuItem+".enable");
	       if (enable != null)
	         mi.setEnabled(false);
	       mi.setActionCommand(menuItem);
	       // Checkbox items get an ItemListener by cast, so when any checkbox item exists the
	       // listener must also implement ItemListener or a ClassCastException is thrown.
	       if (checkbox == null)
	         mi.addActionListener(actionListener);
	       else
	         mi.addItemListener((ItemListener) actionListener);
	       
	       // The map is optional. A code that appears twice keeps only the later item.
	       if (_MenuItemByCode != null)
	         _MenuItemByCode.put(menuItem,mi);
	       menu.add(mi);
	     }
	   }
	   return menu;
	}
   
	/**
	 * Deletes the character at the given index; "Save &As" with index 5 gives "Save As". The
	 * index-0 branch gives the same result as the general case.
	 */
	static String removeMnemonic(String name, int mnemonic) {
	   if (mnemonic == 0) // '&' at the beginning 
	     return name.substring(1);
	   return name.substring(0,mnemonic) + name.substring(mnemonic+1);
	}
	/*--------------------------------------------------------------------------
      | Build a toolbar from the supplied resource definition                     |
      | Long Description:                                                         |
     |  1. If the 'toolbar' resource is NOT NULL, instantiate a JToolBar.        |
     |  2. For each toolbar item code ('-' adds a spacer):                       |
     |       a. Create a button                                                  |
     |       b. Get the image path and load the icon of the button               |
     |       c. Get the tooltip text and set it as the button's tooltip          |
     |       d. Add the supplied action listener                                 |
     -------------------------------------------------------------------------*/
	public static JToolBar buildToolbar(Properties _ScreenResources, Hashtable _ToolbarButtonByCode,
			ActionListener actionListener) {
		// Without a "toolbar" property no toolbar is built and callers receive null.
		String tb=_ScreenResources.getProperty("toolbar");
		if (tb == null)
		  	return null;
		JToolBar	toolbar = new JToolBar(); 
		// FlowLayout with zero gaps packs buttons tightly; the two-space labels supply visible
		// spacing.
		toolbar.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		toolbar.setBorder(BorderFactory.createEmptyBorder());
		toolbar.setFloatable(false);
				
		//just a placeholder;
		toolbar.add(new JLabel("  "));
		StringTokenizer st = new StringTokenizer(tb," ");
		while (st.hasMoreTokens()) {
		  	String b = st.nextToken();
		  	if (b.equals("-")) { // placeholder
		  		toolbar.add(new JLabel("  "));
		  		continue;
		  	}
		  	JButton button = createButton(b,_ScreenResources,actionListener);
		  	// Unlike the menu map, this map is required here and is written for every button.
		  	_ToolbarButtonByCode.put(b,button);
		  	toolbar.add(button);
		}  
		return toolbar;
	 }
	public static JButton createButton(String name, Properties _ScreenResources, ActionListener actionListener) {
		// The image property must be present, because loadIcon rejects a null path.
		String path = _ScreenResources.getProperty("toolbar."+name+".image"); 
		JButton button = new JButton(Util.loadIcon(path)); 
		button.addActionListener(actionListener); 
		button.setToolTipText(_ScreenResources.getProperty("toolbar."+name+".tooltip")); 
		button.setMargin(_NoBorder); 
		button.setActionCommand(name);
		// Any value disables the button.
		String enable = _ScreenResources.getProperty("toolbar."+name+".enable");
		if (enable != null) 
		  	button.setEnabled(false);
		return button;	
	}
	// loads an icon from the classpath, caching it by path
	public static ImageIcon loadIcon(String path) {
		// A cache hit returns the same ImageIcon instance shared by every component using that
		// path.
		ImageIcon icon = (ImageIcon) _Icons.get(path); 
		if (icon != null) { 
		  	return icon; 
		}
		try {
		  // The leading "/" makes the path absolute from the classpath root. A missing resource
		  // gives a null URL, the ImageIcon constructor then throws, and the exception is caught
		  // below; nothing is cached, so later calls try again.
		  URL url = _Class.getResource("/"+path); 
		  icon = new ImageIcon(url); 
		  _Icons.put(path,icon); 
		  return icon; 
		}
		catch (Exception ex) {
		  System.err.println(path+ " loadIcon: " + ex);
		  return null;
		}
	}

   public static void load(Properties p, String fName, Object loaderObj) throws IOException { 
     // A name without a leading "/" resolves relative to the package of loaderObj's class.
     InputStream stream = loaderObj.getClass().getResourceAsStream(fName); 
     if (stream == null) { 
       throw new IOException(); 
     }
     
     try {
       p.load(stream); 
     } finally {
       // Closing in finally releases the stream even when parsing throws.
       stream.close(); 
     }
   }
   
   /**
    * Keeps a menu item and toolbar button for the same command in step; either may be null.
    */
   public static void enableItem(JMenuItem mi, AbstractButton button, boolean enabled) {
    if (mi != null)
      mi.setEnabled(enabled);
    if (button != null)
      button.setEnabled(enabled);
   }
	public static void centerOnScreen(Window window) {
		// Getting the devive's dimensions;
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// getSize returns a copy, so the clamping below changes only local numbers, keeping both
		// offsets non-negative without resizing the window.
		Dimension windowSize = window.getSize();
		// Making sure that the app wont be opened off-screen 
		if (windowSize.height>screenSize.height) windowSize.height = screenSize.height; 
		if (windowSize.width>screenSize.width) windowSize.width = screenSize.width; 
		// Setting the position of the window according to the screen-size
		int wdiff = screenSize.width - windowSize.width;
		int hdiff = screenSize.height - windowSize.height;
		int x     = wdiff / 2;
		// Vertical placement uses the golden ratio, not half. Screen height 1080 and window 600
		// give hdiff 480, 480/1.618 ≈ 296.7, so y = 183, above true centre.
		int     y     = (int)(hdiff - hdiff / 1.618);
		y = Math.max(y, 0);
		window.setLocation(x,y);
		}
	
	public static void centerOverWindow(Window parent, Window child) {
		if (parent == null) {
			centerOnScreen(child);
			return;
		}
		// Getting the parent's dimensions;
		Rectangle parentBounds  = parent.getBounds();
		Dimension child_size = child.getSize();
		// A child wider than its parent gives a negative wdiff and can sit left of the parent.
		// Only y is clamped at 0. Parent at (100,100) sized 800x600 and child 400x300 give x =
		// 300, y = 100 + 114 = 214.
		int wdiff = parentBounds.width - child_size.width;
		int hdiff = parentBounds.height - child_size.height;
		int xLoc     = parentBounds.x + wdiff / 2;
		int yLoc     = parentBounds.y + (int)(hdiff - hdiff / 1.618);
		yLoc = Math.max(yLoc, 0);
		child.setLocation(xLoc,yLoc);
	}

	/**
	 * A null component, or one not inside a window, leads to centring on the screen.
	 */
	public static  void centerOverComponent(Component parent, Window child) {
		Window parentWindow = null;
		if (parent != null) {
			parentWindow = SwingUtilities.windowForComponent(parent);
		}
		centerOverWindow(parentWindow, child);
	}
	
	/**
	 * Each column's preferred width becomes its widest header or cell plus padding.
	 */
	public static void initColumnSizes(JTable table, int padding) {
		int numColumns = table.getColumnModel().getColumnCount();
	
		for (int col = 0; col < numColumns; col++) {
			TableColumn column = table.getColumnModel().getColumn(col);
			column.setPreferredWidth(calculateColumnWidth(table, col) + padding);
		}
	}
	
	/**
	 * Renders the header and every row of the column, so cost grows with the row count; the header
	 * is rendered as if at row 0, column 0.
	 */
	public static int calculateColumnWidth(JTable table, int colIndex) {
		TableColumn column = table.getColumnModel().getColumn(colIndex);
		
		TableCellRenderer headerRenderer =
			column.getHeaderRenderer();
		if (headerRenderer == null) {
			headerRenderer =
				table.getTableHeader().getDefaultRenderer();
		}
		Component comp =
			headerRenderer.getTableCellRendererComponent(
				table, column.getHeaderValue(),
				false, false, 0, 0);
		int headerWidth = comp.getPreferredSize().width;

		int cellWidth = 0;
		int rowCount = table.getRowCount();
		TableCellRenderer cellRenderer = null;
		Object value = null;
		for (int row = 0; row < rowCount; row++) {
			cellRenderer = table.getCellRenderer(row, colIndex);
			value = table.getValueAt(row, colIndex);
			comp =	cellRenderer.getTableCellRendererComponent(
				table, value, false, false, row, colIndex);
			cellWidth = Math.max(cellWidth, comp.getPreferredSize().width);
		}
		return Math.max(headerWidth, cellWidth); // return the larger of the two
	}
	
	/**
	 * Returns true only for the "Yes" option at index 0. "No" gives 1, and closing the dialog
	 * gives CLOSED_OPTION (-1), so both return false.
	 */
	public static boolean confirmMessage(Component parent, String title, String message) {
		  Object[] options = { "Yes", "No" };
	      int n = JOptionPane.showOptionDialog(parent,
							message,
							title,
							JOptionPane.YES_NO_OPTION,
							JOptionPane.INFORMATION_MESSAGE,
							null,
							options,
							options[0]);
		  if (n != 0)
			  return false;
		  return true;
	}
}
