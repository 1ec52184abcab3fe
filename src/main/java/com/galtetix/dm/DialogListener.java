/*
 * Opens and tracks device dialogs by looking up a static factory method by name on the class held
 * in _dialogClass, using reflection, and calling it with the main frame _Dm and Discover._Session.
 * Open dialogs are kept in the shared _Dialogs table under the method name. A repeated request for
 * that name raises and refreshes the dialog already open instead of building another. Requests
 * that open several dialogs add a counter to the key so each one gets its own entry. The single
 * instance listens to each dialog it shows and drops that dialog's entry when its window closes.
 */
package com.galtetix.dm;

import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.ui.Util;
import com.galtetix.lib.util.Array;

import java.awt.Dialog;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 *   This class handles opening a dialog
 */
final public class DialogListener
	extends WindowAdapter {


	/**
	 * Suffix for keys of dialogs opened in batches; it starts at 0 and only grows, so opening
	 * "editPort" twice this way gives the keys "editPort0" and "editPort1".
	 */
	static int _MultipleNo;

	/**
	 * Maps a key (a method name, or a name plus counter) to its open dialog; it is a raw table, so
	 * values are cast when read.
	 */
	static Hashtable _Dialogs = new Hashtable ();

	static DialogListener _Instance;

	/**
	 * Main frame: it is the owner passed to each factory and the anchor used to place dialogs.
	 */
	static DeviceManager _Dm;

	/**
	 * Class whose public static methods are the dialog factories; it must be set before any dialog
	 * is requested, or getMethod is called on null.
	 */
	Class _dialogClass;

	//***  constructor												[private]
	//*******************************************************************

	private
	DialogListener () {}

	//***  getInstance												[public]
	//*******************************************************************

	public static DialogListener
	getInstance () {

		// Created on the first call and returned unchanged afterwards.
		if ( _Instance == null ) _Instance = new DialogListener ();

		return _Instance;
	}

	//***  windowClosing											[public]
	//*******************************************************************

	/* Window Listener method
	 */
	public void
	windowClosing ( WindowEvent e ) {

		// The event only gives the window, so keys are scanned until the matching value is found;
		// only the first match is removed.
		Enumeration en = _Dialogs.keys ();

		while ( en.hasMoreElements() ) {

			Object key = en.nextElement ();

			if ( _Dialogs.get (key) == e.getSource() ) {

				_Dialogs.remove ( key );

				return;
			}
		}
	}

	//***  dialogAction												[public]
	//*******************************************************************

	/* Name of dialog is method is passed as the action argument
	 */
	public void
	dialogAction ( String method ) {

		// Default index of a single 0.
		int [] index = {0};

		DMDialog dmDialog = dialogAction ( method, index );

		if ( dmDialog != null ) {

			String title = dmDialog.getTitle ();

			if ( title == null ) {

				// A title is made only when the factory gave none: an "edit" prefix is cut off,
				// otherwise five characters are, so "setupPort" becomes "Port".
				int i = method.startsWith("edit") ? 4 : 5;

				title = method.substring ( i );

				dmDialog.setTitle ( title + " - " + Discover.getDeviceName() );
			}
		}
	}

	//***  actionDialogAction										[public]
	//*******************************************************************

	/* Name of dialog is method is passed as the action argument
	 */
	public void
	actionDialogAction ( String method ) {

		Dialog dialog = (Dialog) _Dialogs.get ( method );

		// Action dialogs are built, centred and listened to only once; afterwards the stored one
		// is just shown again.
		if ( dialog == null ) {

			dialog = invokeActionDialog ( method );

			if ( dialog != null ) {

				_Dialogs.put ( method, dialog );

				Util.centerOverWindow ( _Dm, dialog );

				dialog.addWindowListener ( this );
			}
		}

		if ( dialog != null ) dialog.show ();
	}

	//***  dialogAction												[public]
	//*******************************************************************

	public void
	dialogAction (	String method, PhysicalElement e ) {

		DMDialog dmDialog = (DMDialog) _Dialogs.get ( method );

		// An open dialog is pointed at the element's index, get() is called on it, and it is
		// brought to the front; a new one is placed and shown through displayDialog instead.
		if ( dmDialog != null ) {

			dmDialog.setTitle ( e, Discover.getDeviceName() );

			dmDialog.setIndex ( e.getIndex() );

			dmDialog.get ();

			dmDialog.toFront ();

		} else {

			dmDialog = invokeDialog ( method );

			if ( dmDialog != null ) {

				dmDialog.setTitle ( e, Discover.getDeviceName() );

				// Stored under the plain method name, so the next call for this method takes the
				// reuse branch above.
				_Dialogs.put ( method, dmDialog );

				dmDialog.setIndex ( e.getIndex() );

				displayDialog ( dmDialog );
			}
		}
	}

	//***  dialogAction												[public]
	//*******************************************************************

	public DMDialog
	dialogAction (	String method, int[] index ) {

		// Same reuse rule as the element version, but the index is given directly; returns null if
		// the factory failed.
		DMDialog dmDialog = (DMDialog) _Dialogs.get ( method );

		if ( dmDialog != null ) {

			dmDialog.setIndex ( index );

			dmDialog.get ();

			dmDialog.toFront ();

		} else {

			dmDialog = invokeDialog ( method );

			if ( dmDialog != null ) {

				_Dialogs.put ( method, dmDialog );

				dmDialog.setIndex ( index );

				displayDialog ( dmDialog );
			}
		}

		return dmDialog;
	}

	//***  dialogAction												[public]
	//*******************************************************************

	public void
	dialogAction (	String method, Array multiple, boolean isPort ) {

		// Never reuses a dialog: every call builds a new one under a new counter key.
		DMDialog dmDialog = invokeDialog ( method );

		if ( dmDialog != null ) {

			dmDialog.setTitle ( Discover.getDeviceName() );

			_Dialogs.put ( method + Integer.toString ( _MultipleNo ++ ), dmDialog );

			dmDialog.setMultipleIndeces ( multiple, isPort );

			displayDialog ( dmDialog );
		}
	}

	//***  dialogsAction											[public]
	//*******************************************************************

	public DMDialog []
	dialogsAction ( String method, Array multiple ) {

		// One dialog per element of multiple, each element being an int[] index; slots stay null
		// where the factory failed.
		DMDialog [] dialogs = new DMDialog [ multiple.size() ];

		for ( int i = 0; i < dialogs.length; i ++ ) {

			int [] index = (int[])(multiple.elementAt(i));

			dialogs [i] = invokeDialog ( method );

			if ( dialogs [i] != null ) {

				dialogs [i].setTitle (

					method.substring ( method.startsWith("edit") ? 4 : 5 )

					+ " - "

					+ Discover.getDeviceName()
				);

				_Dialogs.put ( method + Integer.toString ( _MultipleNo ++ ), dialogs [i] );

				dialogs [i].setIndex ( index );

				displayDialog ( dialogs [i] );
			}
		}

		return dialogs;
	}

	//***  invokeDialog
	//*******************************************************************

	/* Calls the static factory method of _dialogClass named by method
	 */
	DMDialog
	invokeDialog ( String method ) {

		try {

			// getMethod matches parameter types exactly, so each factory must be declared as
			// (JFrame, SnmpSession).
			Class [] types = new Class [] {

				JFrame.class,

				SnmpSession.class
			};

			Object [] args = new Object [] {

				_Dm,

				Discover._Session
			};

			Method m = _dialogClass.getMethod ( method, types );

			// The class object is passed as the receiver, which invoke ignores for static methods.
			return (DMDialog)(m.invoke ( _dialogClass, args ));

		} catch ( InvocationTargetException ex ) {

			Exception realEx = (Exception)(ex.getTargetException());

ex.printStackTrace ();

			// Failures are reported to the user and fall through to return null, so callers skip
			// the dialog.
			Util.errorMessage ( _Dm, method + ": " + realEx.toString () );

			if ( SnmpSession.isTrace() ) realEx.printStackTrace ();

		} catch ( NoSuchMethodException ex ) {

			Util.errorMessage ( _Dm, "No such method: " + method );

		} catch ( IllegalAccessException ex ) {

			Util.errorMessage ( _Dm, "Can't access method: " + method );
		}

		return null;
	}

	//***  invokeActionDialog
	//*******************************************************************

	Dialog
	invokeActionDialog ( String method ) {

		try {

			Class [] types = new Class [] {

				JFrame.class,

				SnmpSession.class
			};

			Object [] args = new Object [] {

				_Dm,

				Discover._Session
			};

			// Same lookup as invokeDialog, but the result only needs to be a Dialog.
			Method m = _dialogClass.getMethod ( method, types );

			return (Dialog)(m.invoke ( _dialogClass, args ));

		} catch ( InvocationTargetException ex ) {

			Exception realEx = (Exception)(ex.getTargetException());

			realEx.printStackTrace ();

			Util.errorMessage ( _Dm, method + ": " + realEx.toString () );

			if ( SnmpSession.isTrace() ) realEx.printStackTrace ();

		} catch ( NoSuchMethodException ex ) {

			Util.errorMessage ( _Dm, "No such method: " + method );

		} catch ( IllegalAccessException ex ) {

			Util.errorMessage ( _Dm, "Can't access method: " + method );
		}

		return null;
	}

	//***  displayDialog
	//*******************************************************************

	void
	displayDialog ( DMDialog dmDialog ) {

		// Packing first fixes the size before placing the dialog at the frame's left edge, 200
		// pixels below its top; the frame must be showing on screen for getLocationOnScreen.
		dmDialog.pack ();

		Point p = _Dm.getLocationOnScreen ();

		dmDialog.setLocation ( p.x, p.y + 200 );

		// Lets windowClosing remove this dialog's entry when it is closed.
		dmDialog.addWindowListener ( this );

		dmDialog.setVisible(true);
	}

	//***  closeDeviceDialogs
	//*******************************************************************

	void
	closeDeviceDialogs () {

		// Every tracked dialog is cast to JDialog and disposed, and the table is then emptied.
		for ( Enumeration e = _Dialogs.elements(); e.hasMoreElements(); ) {

			((JDialog) e.nextElement()).dispose ();
		}

		_Dialogs.clear ();
	}
}
