package com.galtetix.dm;

import com.galtetix.lib.ui.KTable;

import javax.swing.JTabbedPane;

/**
 * What the tests of com.renlara.dm.dialogs reach of the framework's package-private parts: the
 * dialog opener as the menus use it, and a panel's status line, insert form and table.
 */
public class DialogsTestAccess {

	/** Dialogs opened by the listener come from dialogs, over dm */
	public static void use(DeviceManager dm, Class dialogs) {
		// Both must be set before a menu opens a dialog: the listener builds dialogs from this
		// class against this manager.
		DialogListener._Dm = dm;
		DialogListener.getInstance()._dialogClass = dialogs;
	}

	/** The dialog the listener opened for key (the method, followed by a number when of several instances) */
	public static DMDialog opened(String key) {
		return (DMDialog) DialogListener._Dialogs.get(key);
	}

	/** The dialog last opened for several instances by method */
	public static DMDialog openedMultiple(String method) {
		// The key carries the number just below the counter's current value, that of the last
		// dialog opened.
		return opened(method + (DialogListener._MultipleNo - 1));
	}

	public static void closeAll() {
		DialogListener.getInstance().closeDeviceDialogs();
	}

	public static String status(DMPanel p) {
		return p._status.getText();
	}

	public static JTabbedPane tabs(DMDialog d) {
		return d._tabs;
	}

	public static InsertForm insertForm(EditTable t) {
		return t._insertDialog._form;
	}

	public static void ok(EditTable t) {
		t._insertDialog._ok.doClick();
	}

	public static KTable table(DMPanel p) {
		// Any panel that is neither an EditTable nor a GraphTable is cast to EditForm.
		return p instanceof EditTable ? ((EditTable) p)._table : p instanceof GraphTable ? ((GraphTable) p)._table
				: ((EditForm) p)._table;
	}

	public static long sysUpTime(GraphTable g) {
		return g._sysUpTime;
	}
}
