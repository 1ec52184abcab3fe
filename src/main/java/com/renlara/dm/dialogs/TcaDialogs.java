/*
 * editHealthStatus builds a new Health Status dialog on each call, with three tabs in this order:
 * the state summary, the power supplies and the temperature sensors. Each tab is added through
 * setAttr with its panel, its tab title, a table name and a key.
 */
package com.renlara.dm.dialogs;

import com.galtetix.dm.DMDialog;
import com.galtetix.dm.EditTable;
import com.galtetix.lib.snmp.SnmpSession;

import javax.swing.JFrame;

/**
 * The dialogs of the single-card chassis that have no fans (TCA and blade-center switch): those of
 * Dialogs, the health status without a fans tab.
 */
public class TcaDialogs extends Dialogs {

    TcaDialogs() {
    }

    public static DMDialog editHealthStatus(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

        d.setTitle("Health Status");

        d.setAttr(new HealthSummaryPanel(), "Summary", "dummy", "chassis.health.summary");

        String[] v_power = {
                "tsDevPowerSupplyPsId", "tsDevPowerSupplyType", "tsDevPowerSupplyOperStatus",
                "tsDevPowerSupplyUtilization", "tsDevPowerSupplyVoltage",
                "tsDevPowerSupplyProductSerialNum", "tsDevPowerSupplyPcaSerialNum",
                "tsDevPowerSupplyPcaAssemblyNum", "tsDevPowerSupplyFruNum" };
        // NATable is used because power-supply rows may lack some columns, and their cells must
        // stay in the right rows.
        d.setAttr(new NATable(v_power), "Power Supplies", "tsDevPowerSupply", "menu.edit.chassis.powerSupplies");

        String[] v_sensor = {
                "tsDevSensorSlotId", "tsDevSensorSensorId", "tsDevSensorOperStatus",
                "tsDevSensorOperCode", "tsDevSensorTemperature", "tsDevSensorAlarmTemperature",
                "tsDevSensorShutdownTemperature" };
        // tsDevSensorOperCode, the column this table shows, is also the one the summary's
        // temperature line counts.
        d.setAttr(new EditTable(v_sensor), "Sensors", "tsDevSensor", "menu.edit.chassis.sensors");

        return d;
    }
}
