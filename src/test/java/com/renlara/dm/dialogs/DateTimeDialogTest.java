/*
 * Sets the agent's date and time through DateTimeDialog and checks that bad input is refused
 * before anything is written. Valid input goes through apply on the event thread; an apply that
 * may raise a message is queued with later so message() can read it.
 */
package com.renlara.dm.dialogs;

import static org.junit.Assert.*;

import com.galtetix.lib.snmp.SnmpString;

import org.junit.Before;
import org.junit.Test;

/**
 * The date and time dialog against the stand-in's IGR data (12/12/2025 08:30:00).
 */
public class DateTimeDialogTest extends StandInDialogTest {

	DateTimeDialog _dialog;

	@Before
	public void showDialog() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				_dialog = new DateTimeDialog(null, _session);
			}
		});
		show(_dialog);
	}

	void enter(final String date, final String time) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				_dialog.dateField.setText(date);
				_dialog.timeField.setText(time);
			}
		});
	}

	@Test
	public void setsTheDateAndTimeAndReadsThemBack() throws Exception {
		assertEquals("12/12/2025", _dialog.dateField.getText());
		assertEquals("08:30:00", _dialog.timeField.getText());
		enter("01/31/2026", "13:45:10");
		onEdt(new Runnable() {
			public void run() {
				_dialog.apply();
			}
		});
		assertEquals(new SnmpString("01/31/2026"), get("tsSysNtpDate.0"));
		assertEquals(new SnmpString("13:45:10"), get("tsSysNtpTime.0"));
		// After apply the field shows the new date.
		assertEquals("01/31/2026", _dialog.dateField.getText());
	}

	@Test
	public void refusesADateOrTimeThatIsNotOne() throws Exception {
		// February 30 has the right shape but is no real date, so it is refused just as the wrong
		// layout below is.
		enter("02/30/2026", "13:45:10");
		later(new Runnable() {
			public void run() {
				_dialog.apply();
			}
		});
		assertEquals("Invalid date, the format is mm/dd/yyyy.", message());
		enter("2026-01-31", "13:45:10");
		later(new Runnable() {
			public void run() {
				_dialog.apply();
			}
		});
		assertEquals("Invalid date, the format is mm/dd/yyyy.", message());
		// Hours run from 00 to 23, so 24:00:00 is refused.
		enter("01/31/2026", "24:00:00");
		later(new Runnable() {
			public void run() {
				_dialog.apply();
			}
		});
		assertEquals("Invalid time, the format is hh:mm:ss.", message());
		// None of the refused applies changed the agent's values.
		assertEquals(new SnmpString("12/12/2025"), get("tsSysNtpDate.0"));
		assertEquals(new SnmpString("08:30:00"), get("tsSysNtpTime.0"));
	}
}
