/*
 * Static builders that each create one device-management dialog for a parent frame and an SNMP
 * session and return it to the caller. Most builders create a DMDialog or a subclass and usually
 * set a title. For each tab they build a form, table or graph panel over an array of column names.
 * They then register that panel through a setAttr overload, passing a tab label, a name prefix or
 * prefix array, and a dotted key string. Tables that allow adding and removing rows also name a
 * status column and values through setInsert and setDelete, and sometimes a custom insert form
 * class. Each call builds fresh dialogs, panels and arrays, so builders share no state, and the
 * final six methods only construct dedicated dialog classes.
 */
package com.renlara.dm.dialogs;

import com.galtetix.dm.DMDialog;
import com.galtetix.dm.EditForm;
import com.galtetix.dm.EditTable;
import com.galtetix.dm.GraphTable;
import com.galtetix.lib.snmp.SnmpSession;

import java.awt.Dialog;

import javax.swing.JFrame;

/**
 * Holder for static dialog builders. Every builder takes the owning JFrame first and the
 * SnmpSession second and hands both unchanged to the dialog constructor. Panel and dialog classes
 * used here without an import, such as NATable or InsertTrap, resolve within this package.
 */
public class Dialogs {

    /**
     * Package-private and empty, so code outside this package cannot create a Dialogs instance;
     * the builders are reached only through static calls.
     */
    Dialogs() {}

    /**
     * System Info dialog with two tabs: system identity and status first, then the backplane's
     * identity numbers.
     */
    public static DMDialog editSystem(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

        d.setTitle("System Info");

        // The first form mixes two name families: plain sys columns such as sysName, and
        // tsSysGlobal columns such as tsSysGlobalLastChange. No single prefix fits both families.
        String[] c1 = { "sysDescription", "sysUpTime", "tsSysGlobalLastChange",
                "tsSysGlobalLastConfigSave", "sysName", "sysLocation",
                "sysContact" };
        EditForm panel = new EditForm(c1);
        // Because of that mix, the six-argument setAttr is used with a null single prefix and this
        // two-entry array. Each name in c1 starts with one of the two strings, so a new column
        // from either family fits without changing the call.
        String[] prefixes = { "sys", "tsSysGlobal" };
        d.setAttr(panel, "System", null, prefixes,
                "menu.edit.chassis.system", null);

        // All seven backplane names begin with tsDevBackplane, so the shorter four-argument
        // setAttr with one prefix is enough for this tab.
        String[] v_backplane = { 
                "tsDevBackplaneProductSerialNum",
                "tsDevBackplanePcaSerialNum",
                "tsDevBackplanePcaAssemblyNum",
                "tsDevBackplaneFruNum",
                "tsDevBackplaneBaseMacAddr",
                "tsDevBackplaneChassisId",
                "tsDevBackplaneChassisGuid"
        };
        EditForm p_backplane = new EditForm(v_backplane);
        d.setAttr(p_backplane, "Backplane", "tsDevBackplane", "chassis.backplane");
        
        return d;
    }

    /**
     * One-tab dialog over the tsSysNtp date, time and three NTP server columns, all sharing the
     * prefix given to setAttr.
     */
    public static DMDialog editTime(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

        d.setTitle("Chassis Time");

        String[] v_time = { "tsSysNtpDate", "tsSysNtpTime",
                "tsSysNtpServerOne", "tsSysNtpServerTwo", "tsSysNtpServerThree" };
        EditForm p_time = new EditForm(v_time);
        d.setAttr(p_time, "Time", "tsSysNtp", "menu.edit.chassis.time");

        return d;
    }

    /**
     * Services dialog built from six panels: DNS, FTP, Telnet, Syslog, Radius and Radius Servers.
     * All are forms except the last, a row-editable table.
     */
    public static DMDialog editServices(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

        d.setTitle("Services");

        String[] v_dns = { "tsSysDnsServerOne", "tsSysDnsServerTwo",
                "tsSysDnsDomain"
        };
        EditForm p_dns = new EditForm(v_dns);
        d.setAttr(p_dns, "DNS", "tsSysDns", "services.dns");

        // FTP, Telnet and Syslog each get their own single-field form. All three fields come from
        // the tsSysGlobal family and pass that same prefix; only the array, label and key string
        // differ.
        String[] v_ftp = { "tsSysGlobalEnableFtpServer" };
        EditForm p_ftp = new EditForm(v_ftp);
        d.setAttr(p_ftp, "FTP", "tsSysGlobal", "services.ftp");

        String[] v_telnet = { "tsSysGlobalEnableTelnetServer" };
        EditForm p_telnet = new EditForm(v_telnet);
        d.setAttr(p_telnet, "Telnet", "tsSysGlobal", "services.telnet");

        String[] v_syslog = { "tsSysGlobalRemoteSyslogServer" };
        EditForm p_syslog = new EditForm(v_syslog);
        d.setAttr(p_syslog, "Syslog", "tsSysGlobal", "services.syslog");
        
        // The RADIUS form needs the broader tsSec prefix, because tsSecAuthenticationMethod does
        // not start with tsSecRadiusServer, the prefix the server table below uses.
        String[] v_radius_global = {"tsSecAuthenticationMethod"};
        EditForm p_radius_global = new EditForm(v_radius_global);
        d.setAttr(p_radius_global, "Radius", "tsSec", "services.radius");
        
        // Nine server columns mix configuration (address, UDP port, key, timeout, retries) with
        // counters (access requests, accepts, rejects, timeouts). All of them are shown in one
        // table.
        String[] v_radius_servers = { "tsSecRadiusServerAddress", 
                "tsSecRadiusServerUdpPort", "tsSecRadiusServerEncryptionKey", "tsSecRadiusServerTimeout",
                "tsSecRadiusServerMaxRetries",
                "tsSecRadiusServerAccessRequest", "tsSecRadiusServerAccessAccepts",
                "tsSecRadiusServerAccessRejects", 
                "tsSecRadiusServerServerTimeout"
        };
        // The row-status column is not in the displayed list. It is named only in setInsert and
        // setDelete, which both point at tsSecRadiusServerRowStatus with values 4 and 6. No insert
        // form class is set, unlike editTraps.
        EditTable p_radius_servers = new EditTable(v_radius_servers);
        d.setAttr(p_radius_servers, "Radius Servers", "tsSecRadiusServer", "services.radiusServers");
        // Here insert and delete are set after setAttr registers the table, while editDiagnostics
        // and the OSPF builders set them first; both orders occur in this file.
        p_radius_servers.setInsert(4, "tsSecRadiusServerRowStatus");
        p_radius_servers.setDelete(6, "tsSecRadiusServerRowStatus");

        return d;
    }

    /**
     * Health Status dialog: a summary panel followed by power supply, fan and sensor tables.
     */
    public static DMDialog editHealthStatus(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

        d.setTitle("Health Status");

        // HealthSummaryPanel takes no column list, and setAttr gets the literal prefix "dummy" for
        // it, unlike every other panel here, whose prefix matches its columns.
        HealthSummaryPanel p_summary = new HealthSummaryPanel();
        d.setAttr(p_summary, "Summary", "dummy", "chassis.health.summary");

        String[] v_power = {
                "tsDevPowerSupplyPsId", "tsDevPowerSupplyType", "tsDevPowerSupplyOperStatus",
                "tsDevPowerSupplyUtilization", "tsDevPowerSupplyVoltage",
                "tsDevPowerSupplyProductSerialNum", "tsDevPowerSupplyPcaSerialNum",
                "tsDevPowerSupplyPcaAssemblyNum", "tsDevPowerSupplyFruNum" };
        // Power supplies and fans use NATable, while sensors below use plain EditTable. NATable is
        // assigned to an EditTable variable, so it is a subtype and registers through the same
        // setAttr call.
        EditTable p_power = new NATable(v_power);
        d.setAttr(p_power, "Power Supplies", "tsDevPowerSupply", "menu.edit.chassis.powerSupplies");
        
        String[] v_fan = {
                "tsDevFanFanId", "tsDevFanOperStatus", "tsDevFanSpeed",
                "tsDevFanProductSerialNum", "tsDevFanPcaSerialNum",
                "tsDevFanPcaAssemblyNum", "tsDevFanFruNum" };
        EditTable p_fan = new NATable(v_fan);
        d.setAttr(p_fan, "Fans", "tsDevFan", "menu.edit.chassis.fans");

        // Seven sensor columns, ending with the current, alarm and shutdown temperatures.
        // editBCHealthStatus shows only the first five of these.
        String[] v_sensor = {
                "tsDevSensorSlotId",
                "tsDevSensorSensorId",
                "tsDevSensorOperStatus",
                "tsDevSensorOperCode",
                "tsDevSensorTemperature",
                "tsDevSensorAlarmTemperature",
                "tsDevSensorShutdownTemperature"
                
        };
        EditTable p_sensor = new EditTable(v_sensor);
        d.setAttr(p_sensor, "Sensors", "tsDevSensor", "menu.edit.chassis.sensors");
        
        return d;
    }

    /**
     * Reduced health dialog with just the sensor table. Its five columns are the first five of the
     * editHealthStatus sensor list, and the label, prefix and key string are identical to that
     * tab.
     */
    public static DMDialog editBCHealthStatus(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

        d.setTitle("Health Status");

        String[] v_sensor = {
                "tsDevSensorSlotId",
                "tsDevSensorSensorId",
                "tsDevSensorOperStatus",
                "tsDevSensorOperCode",
                "tsDevSensorTemperature"
        };
        EditTable p_sensor = new EditTable(v_sensor);
        d.setAttr(p_sensor, "Sensors", "tsDevSensor", "menu.edit.chassis.sensors");
        
        return d;
    }

    /**
     * Shows the same nine tsDevPowerSupply columns, in the same order, as the Power Supplies table
     * of editHealthStatus, but as an EditForm. It uses the prefix-array overload with a single
     * entry and repeats that table's key string.
     */
    public static DMDialog editPowerSupply(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

        d.setTitle("PowerSupply");

        String[] c1 = { 
                "tsDevPowerSupplyPsId",
                "tsDevPowerSupplyType",
                "tsDevPowerSupplyOperStatus",
                "tsDevPowerSupplyUtilization",
                "tsDevPowerSupplyVoltage",
                "tsDevPowerSupplyProductSerialNum",
                "tsDevPowerSupplyPcaSerialNum",
                "tsDevPowerSupplyPcaAssemblyNum",
                "tsDevPowerSupplyFruNum" };
        EditForm panel = new EditForm(c1);
        String[] prefixes = { "tsDevPowerSupply" };
        d.setAttr(panel, "Power Supply", null, prefixes,
                "menu.edit.chassis.powerSupplies", null);

        return d;
    }

    /**
     * Fan Tray dialog on a FanTrayTable built with second argument 1. editFanTray2 differs only by
     * passing 2, so a change to the columns, label, prefix or key string has to be made in both.
     */
    public static DMDialog editFanTray1(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

        d.setTitle("Fan Tray");

        String[] c1 = { "tsDevFanFanId", "tsDevFanOperStatus", "tsDevFanSpeed",
                "tsDevFanProductSerialNum", "tsDevFanPcaSerialNum",
                "tsDevFanPcaAssemblyNum", "tsDevFanFruNum" };
        // The integer is the only input that tells the two fan-tray dialogs apart; the column
        // array c1 is rebuilt identically in each method.
        EditTable panel = new FanTrayTable(c1, 1);
        String[] prefixes = { "tsDevFan" };
        d.setAttr(panel, "Fans", null, prefixes,
                "menu.edit.chassis.fans", null);

        return d;
    }

    /**
     * Twin of editFanTray1 with FanTrayTable argument 2; every other line matches it.
     */
    public static DMDialog editFanTray2(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

        d.setTitle("Fan Tray");

        String[] c1 = { "tsDevFanFanId", "tsDevFanOperStatus", "tsDevFanSpeed",
                "tsDevFanProductSerialNum", "tsDevFanPcaSerialNum",
                "tsDevFanPcaAssemblyNum", "tsDevFanFruNum" };
        EditTable panel = new FanTrayTable(c1, 2);
        String[] prefixes = { "tsDevFan" };
        d.setAttr(panel, "Fans", null, prefixes,
                "menu.edit.chassis.fans", null);

        return d;
    }
    
    /**
     * Trap receiver table with four visible columns. Rows are added through the InsertTrap form
     * class, and both insert and delete refer to tsSysTrapRecvRowStatus.
     */
    public static DMDialog editTraps(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

        d.setTitle("Trap Receivers");

        String[] c1 = { "tsSysTrapRecvAddr", "tsSysTrapRecvVersion",
                "tsSysTrapRecvCommunity", "tsSysTrapRecvReceiveEvents" };
        EditTable p_table = new EditTable(c1);
        d.setAttr(p_table, "Trap Receivers", "tsSysTrapRecv", "menu.traps.receivers");
        p_table.setInsert(4, "tsSysTrapRecvRowStatus");
        // Set after setInsert here, and used in place of whatever insert form the table would
        // otherwise provide. The class literal is passed, not an instance.
        p_table.setInsertFormClass(InsertTrap.class);
        p_table.setDelete(6, "tsSysTrapRecvRowStatus");

        return d;
        
    }
    
    /**
     * Diagnostics dialog with a chassis form ahead of the per-card table. The card block repeats
     * the one in editDiagnostics line for line, so the two must be changed together to stay alike.
     */
    public static DMDialog editDiagnosticsWChassis(JFrame frame, SnmpSession session) {
        DMDialog ed = new DMDialog(frame, session);
        ed.setTitle("Diagnostics");
        // Chassis test request and progress fields: module type and number, test, iterations and
        // action as inputs, then result, percentage completed and result string. All are on a
        // single form that takes no inserts.
        String[] v_chas_diag = { 
                      "tsDiagChassisModuleType",
                      "tsDiagChassisModuleNumber",
                      "tsDiagChassisTest",
                      "tsDiagChassisIterations",
                      "tsDiagChassisAction",
                      "tsDiagChassisResult",
                      "tsDiagChassisPercentageCompleted",
                      "tsDiagChassisResultString" };
        EditForm p_chas_diag = new EditForm(v_chas_diag);
        ed.setAttr(p_chas_diag, "Chassis", "tsDiagChassis", "diag.chassis");

        String[] v_card_diag = {
                "tsDiagCardSlotId",
                "tsDiagCardTest",
                "tsDiagCardIterations",
                "tsDiagCardAction",
                "tsDiagCardResult",
                "tsDiagCardPercentageCompleted",
                "tsDiagCardResultString"
        };
        // Card diagnostics are row-based keyed by slot. Insert, insert form class and delete are
        // configured before setAttr registers the table; the status column is tsDiagCardRowStatus
        // for both operations.
        EditTable p_card_diag = new EditTable(v_card_diag);
        p_card_diag.setInsert(4, "tsDiagCardRowStatus");
        p_card_diag.setInsertFormClass(InsertCardDiagForm.class);
        p_card_diag.setDelete(6, "tsDiagCardRowStatus");
        ed.setAttr(p_card_diag, "Card", "tsDiagCard", "diag.card");

        return ed;
    }

    /**
     * Card-only diagnostics dialog. It omits the chassis form but otherwise matches
     * editDiagnosticsWChassis, including InsertCardDiagForm, tab label and key string.
     */
    public static DMDialog editDiagnostics(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

        d.setTitle("Diagnostics");

        String[] v_card_diag = {
                "tsDiagCardSlotId",
                "tsDiagCardTest",
                "tsDiagCardIterations",
                "tsDiagCardAction",
                "tsDiagCardResult",
                "tsDiagCardPercentageCompleted",
                "tsDiagCardResultString"
        };
        EditTable p_card_diag = new EditTable(v_card_diag);
        p_card_diag.setInsert(4, "tsDiagCardRowStatus");
        p_card_diag.setInsertFormClass(InsertCardDiagForm.class);
        p_card_diag.setDelete(6, "tsDiagCardRowStatus");
        d.setAttr(p_card_diag, "Card", "tsDiagCard", "diag.card");

        return d;
    }

    /**
     * SRP dialog with twelve panels over the tsSrp families: global defaults, initiators,
     * initiator WWPNs, targets, ITLs, ITs, LUs, global, ITL and gateway statistics, a WWN
     * allocator and an action form. Exactly six tables accept inserts and deletes: initiators,
     * initiator WWPN, targets, ITLs, ITs and LUs.
     */
    public static DMDialog editSRP(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

        d.setTitle("SRP");

        // Fourteen global defaults: two policy defaults, then two parallel groups of six, one for
        // Itl and one for SeqItl. Each group has high mark, max retry, min IO timeout and three
        // dynamic flags. Adding a field to one group usually means adding its twin.
        String[] v_global = {
                "tsSrpGlobalDefaultGatewayPortMaskPolicy",
                "tsSrpGlobalDefaultLunPolicy",
                "tsSrpGlobalDefaultItlHiMark",
                "tsSrpGlobalDefaultItlMaxRetry",
                "tsSrpGlobalDefaultItlMinIoTimeout",
                "tsSrpGlobalDefaultItlDynamicPathAffinity",
                "tsSrpGlobalDefaultItlDynamicGatewayPortLoadBalancing",
                "tsSrpGlobalDefaultItlDynamicGatewayPortFailover",
                "tsSrpGlobalDefaultSeqItlHiMark",
                "tsSrpGlobalDefaultSeqItlMaxRetry",
                "tsSrpGlobalDefaultSeqItlMinIoTimeout",
                "tsSrpGlobalDefaultSeqItlDynamicPathAffinity",
                "tsSrpGlobalDefaultSeqItlDynamicGatewayPortLoadBalancing",
                "tsSrpGlobalDefaultSeqItlDynamicGatewayPortFailover",
        };
        EditForm p_global = new EditForm(v_global);
        d.setAttr(p_global, "Global", "tsSrpGlobal", "menu.fibreChannel.srp.global");

        String[] v_initiators = {
                "tsSrpInitiatorGuid",
                "tsSrpInitiatorExtension",
                "tsSrpInitiatorDescription",
                "tsSrpInitiatorWwnn",
                "tsSrpInitiatorCredit",
                "tsSrpInitiatorState",
                "tsSrpInitiatorPkeyCount",
                "tsSrpInitiatorPkeys",
                "tsSrpInitiatorBootupTargetWwpn",
                "tsSrpInitiatorBootupFcLunId",
                "tsSrpInitiatorAction",
                "tsSrpInitiatorResult",
        };
        // Columns offered when inserting an initiator: six of the twelve displayed. Read-back
        // values such as credit, state, pkey count and result, and the bootup fields, are left
        // out.
        String[] insert_initiators = { 
                "tsSrpInitiatorGuid",
                "tsSrpInitiatorExtension",
                "tsSrpInitiatorDescription",
                "tsSrpInitiatorWwnn",
                "tsSrpInitiatorPkeys",
                "tsSrpInitiatorAction",
        };
        EditTable p_initiators = new EditTable(v_initiators);
        d.setAttr(p_initiators, "Initiators", "tsSrpInitiator", "menu.fibreChannel.srp.initiators");
        // The three-argument setInsert overload carries the insert_initiators subset. Tables
        // without such an array use the two-argument form.
        p_initiators.setInsert(4, "tsSrpInitiatorRowStatus", insert_initiators);
        p_initiators.setDelete(6, "tsSrpInitiatorRowStatus");

        // Binding table from initiator GUID and extension to interface index, WWPN and FC address.
        // Rows are added and removed through tsSrpInitiatorWwpnRowStatus with the usual 4 and 6.
        String[] v_initiator_wwpn = {
                "tsSrpInitiatorWwpnGuid",
                "tsSrpInitiatorWwpnExtension",
                "tsSrpInitiatorWwpnIfIndex",
                "tsSrpInitiatorWwpnWwpn",
                "tsSrpInitiatorWwpnFcAddress",
        };
        EditTable p_initiator_wwpn = new EditTable(v_initiator_wwpn);
        d.setAttr(p_initiator_wwpn, "Initiator WWPN", "tsSrpInitiatorWwpn", "menu.fibreChannel.srp.wwpnBindings");
        p_initiator_wwpn.setInsert(4, "tsSrpInitiatorWwpnRowStatus");
        p_initiator_wwpn.setDelete(6, "tsSrpInitiatorWwpnRowStatus");

        String[] v_targets = {
                "tsSrpTargetWwpn",
                "tsSrpTargetDescription",
                "tsSrpTargetIocGuid",
                "tsSrpTargetServiceName",
                "tsSrpTargetProtocolIds",
                "tsSrpTargetFcAddress",
                "tsSrpTargetMtu",
                "tsSrpTargetPhysicalAccess",
                "tsSrpTargetWwnn",
                "tsSrpTargetConnectionType",
        };
        EditTable p_targets = new EditTable(v_targets);
        d.setAttr(p_targets, "Targets", "tsSrpTarget", "menu.fibreChannel.srp.targets");
        p_targets.setInsert(4, "tsSrpTargetRowStatus");
        p_targets.setDelete(6, "tsSrpTargetRowStatus");
        
        // ITL rows pair an initiator GUID and extension with a target WWPN and FC LUN id and carry
        // per-ITL policies. Insert and delete use tsSrpItlRowStatus with no custom insert form.
        String[] v_itls = {
                "tsSrpItlGuid",
                "tsSrpItlExtension",
                "tsSrpItlTargetWwpn",
                "tsSrpItlFcLunId",
                "tsSrpItlDeviceCategory",
                "tsSrpItlDescription",
                "tsSrpItlSrpLunId",
                "tsSrpItlLogicalId",
                "tsSrpItlGatewayPortMaskPolicy",
                "tsSrpItlLunPolicy",
                "tsSrpItlState",
                "tsSrpItlPhysicalAccess",
        };
        EditTable p_itls = new EditTable(v_itls);
        d.setAttr(p_itls, "ITLs", "tsSrpItl", "menu.fibreChannel.srp.itls");
        p_itls.setInsert(4, "tsSrpItlRowStatus");
        p_itls.setDelete(6, "tsSrpItlRowStatus");

        // IT rows, the initiator and target pair without a LUN. Unlike ITLs they also have Action
        // and Result columns.
        String[] v_it = {
                "tsSrpItGuid",
                "tsSrpItExtension",
                "tsSrpItTargetWwpn",
                "tsSrpItDescription",
                "tsSrpItGatewayPortMaskPolicy",
                "tsSrpItState",
                "tsSrpItPhysicalAccess",
                "tsSrpItAction",
                "tsSrpItResult",
        };
        EditTable p_its = new EditTable(v_it);
        d.setAttr(p_its, "ITs", "tsSrpIt", "menu.fibreChannel.srp.its");
        p_its.setInsert(4, "tsSrpItRowStatus");
        p_its.setDelete(6, "tsSrpItRowStatus");

        // LU rows keyed by logical id. They carry per-LU copies of the high mark, retry, timeout
        // and dynamic settings that the global form holds as defaults.
        String[] v_lu = {
                "tsSrpLuLogicalId",
                "tsSrpLuDeviceCategory",
                "tsSrpLuDescription",
                "tsSrpLuHiMark",
                "tsSrpLuMaxRetry",
                "tsSrpLuMinIoTimeout",
                "tsSrpLuDynamicPathAffinity",
                "tsSrpLuDynamicGatewayPortLoadBalancing",
                "tsSrpLuDynamicGatewayPortFailover",
                "tsSrpLuVendorId",
                "tsSrpLuProductId",
                "tsSrpLuProductRevision",
                "tsSrpLuPhysicalAccess",
                "tsSrpLuTargets",
        };
        EditTable p_lus = new EditTable(v_lu);
        d.setAttr(p_lus, "LUs", "tsSrpLu", "menu.fibreChannel.srp.lus");
        p_lus.setInsert(4, "tsSrpLuRowStatus");
        p_lus.setDelete(6, "tsSrpLuRowStatus");

        // Global SRP and FCP counters shown as a single form, with no row insert or delete.
        String[] v_global_stats = {
                "tsSrpStatisticGlobalLinkEvents",
                "tsSrpStatisticGlobalSrpInitiatedIos",
                "tsSrpStatisticGlobalSrpCmdsCompleted",
                "tsSrpStatisticGlobalSrpBytesRead",
                "tsSrpStatisticGlobalSrpBytesWritten",
                "tsSrpStatisticGlobalSrpConnections",
                "tsSrpStatisticGlobalSrpCmdsOutstanding",
                "tsSrpStatisticGlobalSrpErrors",
                "tsSrpStatisticGlobalFcpInitiatedIos",
                "tsSrpStatisticGlobalFcpCmdsCompleted",
                "tsSrpStatisticGlobalFcpBytesRead",
                "tsSrpStatisticGlobalFcpBytesWritten",
                "tsSrpStatisticGlobalFcpCmdsOutstanding",
                "tsSrpStatisticGlobalFcpErrors",
        };
        EditForm p_global_stats = new EditForm(v_global_stats);
        d.setAttr(p_global_stats, "Global Stats", "tsSrpStatisticGlobal", "menu.fibreChannel.srp.globalStats");

        // Per-ITL counters. The table keeps the four ITL key columns plus slot id in front so each
        // counter row can be matched to its ITL; no insert or delete is set.
        String[] v_itl_stats = {
                "tsSrpStatisticItlGuid",
                "tsSrpStatisticItlExtension",
                "tsSrpStatisticItlTargetWwpn",
                "tsSrpStatisticItlFcLunId",
                "tsSrpStatisticItlSlotId",
                "tsSrpStatisticItlSrpInitiatedIos",
                "tsSrpStatisticItlSrpCmdsCompleted",
                "tsSrpStatisticItlSrpBytesRead",
                "tsSrpStatisticItlSrpBytesWritten",
                "tsSrpStatisticItlSrpCmdsOutstanding",
                "tsSrpStatisticItlSrpErrors",
                "tsSrpStatisticItlFcpInitiatedIos",
                "tsSrpStatisticItlFcpCmdsCompleted",
                "tsSrpStatisticItlFcpBytesRead",
                "tsSrpStatisticItlFcpBytesWritten",
                "tsSrpStatisticItlFcpCmdsOutstanding",
                "tsSrpStatisticItlFcpErrors",
        };
        EditTable p_itl_stats = new EditTable(v_itl_stats);
        d.setAttr(p_itl_stats, "ITL Stats", "tsSrpStatisticItl", "menu.fibreChannel.srp.itlStats");

        // Per-gateway counters keyed by slot id. graphCardFibreChannel graphs the same fourteen
        // counters, in another order and without the slot id.
        String[] v_gateway_stats = {
                "tsSrpStatisticGatewaySlotId",
                "tsSrpStatisticGatewayLinkEvents",
                "tsSrpStatisticGatewaySrpCmdsOutstanding",
                "tsSrpStatisticGatewaySrpCmdsCompleted",
                "tsSrpStatisticGatewaySrpErrors",
                "tsSrpStatisticGatewaySrpInitiatedIos",
                "tsSrpStatisticGatewayFcpCmdsOutstanding",
                "tsSrpStatisticGatewayFcpCmdsCompleted",
                "tsSrpStatisticGatewayFcpErrors",
                "tsSrpStatisticGatewayFcpInitiatedIos",
                "tsSrpStatisticGatewaySrpBytesRead",
                "tsSrpStatisticGatewaySrpBytesWritten",
                "tsSrpStatisticGatewayFcpBytesRead",
                "tsSrpStatisticGatewayFcpBytesWritten",
                "tsSrpStatisticGatewaySrpConnections",
        };
        EditTable p_gateway_stats = new EditTable(v_gateway_stats);
        d.setAttr(p_gateway_stats, "Gateway Stats", "tsSrpStatisticGateway", "menu.fibreChannel.srp.gatewayStats");

        String[] v_allocator = {
                "tsSrpAllocatorGuid",
                "tsSrpAllocatorExtension",
                "tsSrpAllocatorIfIndex",
                "tsSrpAllocatorAction",
                "tsSrpAllocatorResult",
                "tsSrpAllocatorRecommendedWwnn",
                "tsSrpAllocatorRecommendedWwpn",
        };
        // The allocator and action panels use ActionForm, assigned to EditForm variables, so it is
        // an EditForm subtype. Both arrays contain an Action and a Result column.
        EditForm p_allocator = new ActionForm(v_allocator);
        d.setAttr(p_allocator, "WWN Allocator", "tsSrpAllocator", "srp.wwnAllocator");

        String[] v_action = {
                "tsSrpActionAction",
                "tsSrpActionResult",
                "tsSrpActionSlotId",
        };
        EditForm p_action= new ActionForm(v_action);
        d.setAttr(p_action, "Action", "tsSrpAction", "srp.action");
        
        return d;
    }

    /**
     * RIP dialog: one global form and three tables for interface statistics, interface
     * configuration and peers. Every setAttr call here passes its prefix again as the key string,
     * and no table takes inserts.
     */
    public static DMDialog editRIP(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

        d.setTitle("RIP");

        String[] c1 = { "rip2GlobalRouteChanges",
                "rip2GlobalQueries"
        };
        EditForm panel = new EditForm(c1);
        d.setAttr(panel, "Globals", "rip2Global", "rip2Global");

        String[] c2 = { "rip2IfStatAddress",
                "rip2IfStatRcvBadPackets",
                "rip2IfStatRcvBadRoutes",
                "rip2IfStatSentUpdates",
        };
        EditTable panel2 = new EditTable(c2);
        d.setAttr(panel2, "If Stats", "rip2IfStat", "rip2IfStat");

        String[] c3 = { "rip2IfConfAddress",
                "rip2IfConfDomain",
                "rip2IfConfAuthType",
                "rip2IfConfAuthKey",
                "rip2IfConfSend",
                "rip2IfConfReceive",
        };
        EditTable panel3 = new EditTable(c3);
        d.setAttr(panel3, "If Config", "rip2IfConf", "rip2IfConf");

        String[] c4 = { "rip2PeerAddress",
                "rip2PeerDomain",
                "rip2PeerLastUpdate",
                "rip2PeerVersion",
                "rip2PeerRcvBadPackets",
                "rip2PeerRcvBadRoutes",
        };
        EditTable panel4 = new EditTable(c4);
        d.setAttr(panel4, "Peers", "rip2Peer", "rip2Peer");

        return d;
    }

    /**
     * OSPF dialog with ten tabs. Every setAttr call passes the key string "top". Only the Areas,
     * If Config and Virtual Ifs tables accept inserts and deletes.
     */
    public static DMDialog editOSPF(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

        d.setTitle("OSPF");

        // General router settings and counters; all thirteen names start with ospf, the prefix
        // given to setAttr.
        String[] c1 = { "ospfRouterId",
                "ospfAdminStat",
                "ospfVersionNumber",
                "ospfAreaBdrRtrStatus",
                "ospfASBdrRtrStatus",
                "ospfExternLsaCount",
                "ospfExternLsaCksumSum",
                "ospfOriginateNewLsas",
                "ospfRxNewLsas",
                "ospfExtLsdbLimit",
                "ospfMulticastExtensions",
                "ospfExitOverflowInterval",
                "ospfDemandExtensions"
        };
        EditForm panel = new EditForm(c1);
        d.setAttr(panel, "General", "ospf", "top");

        // Area columns come from three name families. tsOspfAreaIfCount, tsOspfAreaNetCount and
        // tsOspfAreaRtrCount are the tsOspfArea extensions, and ospfSpfRuns and ospfImportAsExtern
        // match only the plain ospf prefix.
        String[] c2 = { "ospfAreaId",
                "ospfImportAsExtern",
                "ospfSpfRuns",
                "ospfAreaBdrRtrCount",
                "ospfAsBdrRtrCount",
                "ospfAreaLsaCount",
                "ospfAreaLsaCksumSum",
                "ospfAreaSummary",
                "tsOspfAreaIfCount",
                "tsOspfAreaNetCount",
                "tsOspfAreaRtrCount"
        };
        EditTable panel2 = new EditTable(c2);
        // The insert form asks only for the area id, import-as-extern setting and area summary;
        // counters and counts are left to the device.
        String[] areaInsert = { "ospfAreaId",
                "ospfImportAsExtern",
                "ospfAreaSummary"
        };
        // Every table in this file given insert value 5 also gets setInsertPreValidate(true) and
        // setInsertValidate(1). That covers Areas, If Config and Virtual Ifs here and Hosts and
        // Area Aggregates in editOSPF_DB. Other tables use 4 or 1 and make neither call.
        panel2.setInsertPreValidate(true);
        panel2.setInsert(5, "ospfAreaStatus", areaInsert);
        panel2.setInsertValidate(1);
        panel2.setDelete(6, "ospfAreaStatus");
        // Each c2 column starts with at least one of these strings. For example, ospfSpfRuns
        // matches only ospf and tsOspfAreaRtrCount only tsOspfArea; ospfArea comes first among the
        // three.
        String[] prefixes = { "ospfArea", "ospf", "tsOspfArea" };
        d.setAttr(panel2, "Areas", null, prefixes, "top", null);

        // The stub metrics table shows ospfStubStatus as an ordinary column and takes no insert or
        // delete.
        String[] c4 = { "ospfStubAreaId",
                "ospfStubTOS",
                "ospfStubMetric",
                "ospfStubMetricType",
                "ospfStubStatus"
        };
        EditTable panel4 = new EditTable(c4);
        d.setAttr(panel4, "Stub Area Metrics", "ospfStub", "top");

        // Writable interface settings: address, addressless index, area, admin state, priority,
        // timers and authentication. The read-only interface state is split off into the If State
        // tab below.
        String[] c5 = { "ospfIfIpAddress",
                "ospfAddressLessIf",
                "ospfIfAreaId",
                "ospfIfAdminStat",
                "ospfIfRtrPriority",
                "ospfIfTransitDelay",
                "ospfIfRetransInterval",
                "ospfIfHelloInterval",
                "ospfIfRtrDeadInterval",
                "ospfIfPollInterval",
                "ospfIfAuthKey",
                "ospfIfAuthType",
                "ospfIfDemand",
        };
        EditTable panel5 = new EditTable(c5);
        d.setAttr(panel5, "If Config", "ospfIf", "top");
        panel5.setInsert(5, "ospfIfStatus");
        panel5.setInsertPreValidate(true);
        panel5.setInsertValidate(1);
        // InsertAddressLessIf is shared by the OSPF If Config, Hosts, secondary-address and
        // MD5 digest tables. Renaming that class affects all four.
        panel5.setInsertFormClass(InsertAddressLessIf.class);
        panel5.setDelete(6, "ospfIfStatus");

        // Shares the ospfIf prefix and the ospfIfIpAddress key column with If Config, so one
        // interface appears in both tabs with different columns.
        String[] c5a = { "ospfIfIpAddress",
                "ospfIfType",
                "ospfIfState",
                "ospfIfDesignatedRouter",
                "ospfIfBackupDesignatedRouter",
                "ospfIfEvents",
                "ospfIfMulticastForwarding"
        };
        EditTable panel5a = new EditTable(c5a);
        d.setAttr(panel5a, "If State", "ospfIf", "top");

        // Packet counters: address, neighbour count and adjacency count, then received,
        // transmitted and discarded counts for each of five packet kinds (Hello, Ddp, Lrq, Lsu,
        // Lak). That makes 3 + 5 × 3 = 18 columns.
        String[] c3a = { "tsOspfIfIpAddress",
                "tsOspfIfNbrCount",
                "tsOspfIfAdjCount",
                "tsOspfIfHelloRcvd",
                "tsOspfIfHelloTxed",
                "tsOspfIfHelloDisd",
                "tsOspfIfDdpRcvd",
                "tsOspfIfDdpTxed",
                "tsOspfIfDdpDisd",
                "tsOspfIfLrqRcvd",
                "tsOspfIfLrqTxed",
                "tsOspfIfLrqDisd",
                "tsOspfIfLsuRcvd",
                "tsOspfIfLsuTxed",
                "tsOspfIfLsuDisd",
                "tsOspfIfLakRcvd",
                "tsOspfIfLakTxed",
                "tsOspfIfLakDisd"
        };
        EditTable panel3a = new EditTable(c3a);
        d.setAttr(panel3a, "If Stats", "tsOspfIf", "top");

        // Per-interface metric by TOS, keyed by address and addressless index; display only.
        String[] c6 = { "ospfIfMetricIpAddress", "ospfIfMetricAddressLessIf", "ospfIfMetricTOS", "ospfIfMetricValue" };
        EditTable panel6 = new EditTable(c6);
        d.setAttr(panel6, "If Metrics", "ospfIfMetric", "top");

        String[] c7 = { "ospfNbrIpAddr",
                "ospfNbrAddressLessIndex",
                "ospfNbrRtrId",
                "ospfNbrOptions",
                "ospfNbrPriority",
                "ospfNbrState",
                "ospfNbrEvents",
                "ospfNbrLsRetransQLen",
                "ospfNbrHelloSuppressed"
        };
        EditTable panel7 = new EditTable(c7);
        // Two prefixes are registered for the neighbour table, though every c7 name begins with
        // ospfNbr.
        String[] prefixesNbr = { "ospfNbr", "tsOspfNbr" };
        d.setAttr(panel7, "Neighbors", null, prefixesNbr, "top", null);

        String[] c8 = { "ospfVirtIfAreaId", "ospfVirtIfNeighbor", "ospfVirtIfTransitDelay",
                "ospfVirtIfRetransInterval", "ospfVirtIfHelloInterval", "ospfVirtIfRtrDeadInterval",
                "ospfVirtIfState", "ospfVirtIfEvents", "ospfVirtIfAuthKey", "ospfVirtIfAuthType" };
        // Virtual interfaces are keyed by area id and neighbour. Insert and delete go through
        // ospfVirtIfStatus, and the validation calls follow the same pattern as Areas.
        EditTable panel8 = new EditTable(c8);
        panel8.setInsert(5, "ospfVirtIfStatus");
        panel8.setInsertPreValidate(true);
        panel8.setInsertValidate(1);
        panel8.setDelete(6, "ospfVirtIfStatus");
        d.setAttr(panel8, "Virtual Ifs", "ospfVirtIf", "top");

        String[] c9 = { "ospfVirtNbrArea", "ospfVirtNbrRtrId", "ospfVirtNbrIpAddr", "ospfVirtNbrOptions",
                "ospfVirtNbrState", "ospfVirtNbrEvents", "ospfVirtNbrLsRetransQLen", "ospfVirtNbrHelloSuppressed" };
        // Virtual neighbour state and counters, read-only here.
        EditTable panel9 = new EditTable(c9);
        d.setAttr(panel9, "Virtual Neighbors", "ospfVirtNbr", "top");

        return d;
    }

    /**
     * OSPF database dialog with eight tabs: hosts, link states, external link states, area
     * aggregates, type 9 LSA totals, type 9 and type 11 LSDBs, and application info.
     */
    public static DMDialog editOSPF_DB(JFrame f, SnmpSession s) {
        // These arrays are declared first and assigned later with new String[] {...}, because the
        // bare brace initializer is allowed only in a declaration; the result equals the inline
        // declarations used elsewhere.
        String[] c10;
        String[] c11;
        String[] c12;
        String[] c13;
        String[] c10a;
        String[] c11a;
        String[] c12a;
        String[] c13a;

        DMDialog d = new DMDialog(f, s);

        d.setTitle("OSPF DB");

        c10 = new String[] { "ospfHostIpAddress",
                "ospfHostMetric",
                "ospfHostAreaID",
                "tsOspfHostRouteIfIndex"
        };
        EditTable panel10 = new EditTable(c10);
        // The insert form asks for ospfHostTOS, which is not among the displayed c10 columns. The
        // insert list can therefore name columns the table does not show.
        String[] hostsInsert = { "ospfHostIpAddress",
                "ospfHostTOS",
                "ospfHostMetric"
        };
        panel10.setInsert(5, "ospfHostStatus", hostsInsert);
        panel10.setInsertPreValidate(true);
        panel10.setInsertValidate(1);
        // Hosts uses InsertAddressLessIf as its insert form class, the same class as the If Config
        // table in editOSPF.
        panel10.setInsertFormClass(InsertAddressLessIf.class);
        panel10.setDelete(6, "ospfHostStatus");
        // tsOspfHostRouteIfIndex does not start with ospfHost, so the second prefix tsOspfHost is
        // needed; all other c10 columns match the first.
        String[] prefixes = { "ospfHost", "tsOspfHost" };
        d.setAttr(panel10, "Hosts", null, prefixes, "ospfHost", null);

        c11 = new String[] { "ospfLsdbAreaId",
                "ospfLsdbType",
                "ospfLsdbLsid",
                "ospfLsdbRouterId",
                "ospfLsdbSequence",
                "ospfLsdbAge",
                "ospfLsdbChecksum" };
        // Link-state database rows keyed by area, type, LS id and router id, with sequence, age
        // and checksum; display only.
        EditTable panel11 = new EditTable(c11);
        d.setAttr(panel11, "Link States", "ospfLsdb", "ospfLsdb");

        c12 = new String[] { "ospfExtLsdbType",
                "ospfExtLsdbLsid",
                "ospfExtLsdbRouterId",
                "ospfExtLsdbSequence",
                "ospfExtLsdbAge",
                "ospfExtLsdbChecksum" };
        EditTable panel12 = new EditTable(c12);
        d.setAttr(panel12, "External Link States", "ospfExtLsdb", "ospfExtLsdb");

        c13 = new String[] { "ospfAreaAggregateAreaID",
                "ospfAreaAggregateLsdbType",
                "ospfAreaAggregateNet",
                "ospfAreaAggregateMask",
                "ospfAreaAggregateEffect" };
        // Area aggregates use InsertOspfAreaAggregate as insert form and follow the value-5
        // validation pattern.
        EditTable panel13 = new EditTable(c13);
        panel13.setInsert(5, "ospfAreaAggregateStatus");
        panel13.setInsertPreValidate(true);
        panel13.setInsertValidate(1);
        panel13.setInsertFormClass(InsertOspfAreaAggregate.class);
        panel13.setDelete(6, "ospfAreaAggregateStatus");
        d.setAttr(panel13, "Area Aggregates", "ospfAreaAggregate", "ospfAreaAggregate");

        c10a = new String[] {
                "tsOspfOpaqueType9LsaCount",
                "tsOspfOpaqueType9LsaCksumSum" };
        // Only two summary values, a count and a checksum sum, but they are shown in a table
        // rather than a form.
        EditTable panel10a = new EditTable(c10a);
        d.setAttr(panel10a, "Type 9 LSAs", "tsOspfOpaqueType9Lsa", "tsOspfOpaqueType9Lsa");

        c11a = new String[] { "tsOspfType9LsdbAreaId",
                "tsOspfType9LsdbIfIpAddress",
                "tsOspfType9LsdbOpaqueType",
                "tsOspfType9LsdbLsid",
                "tsOspfType9LsdbRouterId",
                "tsOspfType9LsdbSequence",
                "tsOspfType9LsdbAge",
                "tsOspfType9LsdbChecksum",
                "tsOspfType9LsdbAdvertisement"
        };
        // Type 9 LSDB rows extend the usual LSDB key with the interface address and opaque type,
        // and include the raw advertisement column.
        EditTable panel11a = new EditTable(c11a);
        d.setAttr(panel11a, "Type 9 LSDB", "tsOspfType9Lsdb", "tsOspfType9Lsdb");

        c12a = new String[] { "tsOspfType11LsdbOpaqueType",
                "tsOspfType11LsdbLsid",
                "tsOspfType11LsdbRouterId",
                "tsOspfType11LsdbSequence",
                "tsOspfType11LsdbAge",
                "tsOspfType11LsdbChecksum",
                "tsOspfType11LsdbAdvertisement"
        };
        EditTable panel12a = new EditTable(c12a);
        d.setAttr(panel12a, "Type 11 LSDB", "tsOspfType11Lsdb", "tsOspfType11Lsdb");

        c13a = new String[] { "tsOspfAppInfoDbAppid",
                "tsOspfAppInfoDbOpaqueType",
                "tsOspfAppInfoDbLsaTypesSupported",
                "tsOspfAppInfoDbType9Gen",
                "tsOspfAppInfoDbType9Rcvd",
                "tsOspfAppInfoDbType10Gen",
                "tsOspfAppInfoDbType10Rcvd",
                "tsOspfAppInfoDbType11Gen",
                "tsOspfAppInfoDbType11Rcvd" };
        // Per-application opaque LSA info: supported types plus generated and received flags for
        // each of types 9, 10 and 11.
        EditTable panel13a = new EditTable(c13a);
        d.setAttr(panel13a, "DB Info", "tsOspfAppInfoDb", "tsOspfAppInfoDb");

        return d;
    }
    
    /**
     * Device Manager dialog: an IOU form, an IOC table and an IOC services table, all display
     * only.
     */
    public static DMDialog editDeviceManager(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

        d.setTitle("Device Manager");

        String[] v_iou = { "tsIbDmIouChangeId",
                "tsIbDmIouMaxControllers",
                "tsIbDmIouDiagDeviceId",
                "tsIbDmIouOptionRom",
                "tsIbDmIouControllerList"
        };
        // EditIbIouForm is registered through the six-argument setAttr with a one-entry prefix
        // array, rather than the four-argument form with the same single prefix.
        EditIbIouForm p_iou = new EditIbIouForm(v_iou);
        String[] prefixes = { "tsIbDmIou" };
        d.setAttr(p_iou, "IOU", null, prefixes, "menu.infiniband.dm.iou", null);

        String[] v_ioc = { "tsIbDmIocGuid", "tsIbDmIocVendorId", "tsIbDmIocIocDeviceId",
                "tsIbDmIocDeviceVersion", "tsIbDmIocSubsystemVendorId",
                "tsIbDmIocSubsystemId", "tsIbDmIocIoClass", "tsIbDmIocIoSubclass",
                "tsIbDmIocProtocol", "tsIbDmIocProtocolVersion",
                "tsIbDmIocSendMsgQueueDepth", "tsIbDmIocRdmaReadQueueDepth",
                "tsIbDmIocSendMsgSize", "tsIbDmIocRdmaTransferSize",
                "tsIbDmIocControllerOpCapMask", "tsIbDmIocServiceEntries" };
        EditTable p_ioc = new EditTable(v_ioc);
        d.setAttr(p_ioc, "IOC", "tsIbDmIoc", "menu.infiniband.dm.ioc");

        String[] v_iocServ = { "tsIbDmServiceIocGuid",
                "tsIbDmServiceServiceName", "tsIbDmServiceServiceId" };
        // Service rows carry the IOC GUID as first column, linking each service back to an IOC row
        // in the previous tab.
        EditTable p_iocServ = new EditTable(v_iocServ);
        d.setAttr(p_iocServ, "IOC Services", "tsIbDmService", "menu.infiniband.dm.services");

        return d;
    }
    
    /**
     * Subnet Manager dialog with eight tables. Only the configuration table accepts inserts and
     * deletes.
     */
    public static DMDialog editSubnetManager(JFrame f, SnmpSession s) {
        DMDialog d = new DMDialog(f, s);
        d.setTitle("Subnet Manager");
        
        String[] smConfigVars = {"smConfigSubnetPrefix", "smConfigGUID", "smConfigOperStatus", "smConfigActCount",
                "smConfigSMKey", "smConfigPriority", "smConfigSweepInterval", "smConfigResponseTimeout",
                "smConfigMasterPollInterval", "smConfigMasterPollRetries",
                "smConfigMaxActiveSMs", "smConfigLMC"};
        // The insert list asks for four of the twelve config columns: subnet prefix, priority, SM
        // key and LMC. The other columns are status and timers left to the device.
        String[] smConfigInsertVars = {"smConfigSubnetPrefix", "smConfigPriority", "smConfigSMKey", "smConfigLMC"};
        EditTable p_config = new EditTable(smConfigVars);
        d.setAttr(p_config, "Subnet Manager", "smConfig", "menu.infiniband.sm.config");
        // Configured after setAttr, with delete set before the InsertSmConfig form class; none of
        // these calls depend on one another in this method.
        p_config.setInsert(4, "smConfigStatus", smConfigInsertVars);
        p_config.setDelete(6, "smConfigStatus");
        p_config.setInsertFormClass(InsertSmConfig.class);
        // Refresh delay of 500 for inserted rows. The port monitor table in editPerformanceManager
        // is the only other table given a refresh delay, with the same 500.
        p_config.setInsertRefreshDelay(500);
        
        String[] smDbSyncVars = {"smDbSyncSubnetPrefix", "smDbSyncEnable", "smDbSyncMaxBackupSMs",
                "smDbSyncSessionTimeout", "smDbSyncPollInterval", "smDbSyncColdSyncTimeout",
                "smDbSyncColdSyncLimit", "smDbSyncColdSyncLimitPeriod", "smDbSyncNewSessionDelay",
                "smDbSyncResyncInterval", "smDbSyncState"};
        EditTable p_db_sync = new EditTable(smDbSyncVars);
        d.setAttr(p_db_sync, "Database Sync", "smDbSync", "menu.infiniband.sm.dbsync");
        
        // Partition, multicast member, switch route and switch element route tables all share the
        // same tail of columns: vector index, vector, vector size, element size and last change.
        String[] smPartitionVars = {"smNetPartitionSubnetPrefix", "smNetPartitionKey", "smNetPartitionVectorIndex",
                "smNetPartitionVector", "smNetPartitionVectorSize", "smNetPartitionVectorElementSize",
                "smNetPartitionLastChange"};
        EditTable p_partition = new EditTable(smPartitionVars);
        d.setAttr(p_partition, "Partitions", "smNetPartition", "menu.infiniband.partitions");

        String[] smMcastGrpVars = {"smMcastGroupSubnetPrefix", "smMcastGroupMGID", "smMcastGroupQKey",
                "smMcastGroupMLID", "smMcastGroupMTU", "smMcastGroupTClass", "smMcastGroupPKey",
                "smMcastGroupRate", "smMcastGroupPacketLifeTime", "smMcastGroupSL",
                "smMcastGroupFlowLabel", "smMcastGroupHopLimit", "smMcastGroupScope"};
        EditTable p_mcast_grp = new EditTable(smMcastGrpVars);
        d.setAttr(p_mcast_grp, "Multicast Group", "smMcastGroup", "menu.infiniband.multicast.group");

        String[] smMcastMbrVars = {"smMcastMemberSubnetPrefix", "smMcastMemberMGID", "smMcastMemberVectorIndex",
                "smMcastMemberVector", "smMcastMemberVectorSize", "smMcastMemberVectorElementSize",
                "smMcastMemberLastChange"};
        EditTable p_mcast_mbr = new EditTable(smMcastMbrVars);
        d.setAttr(p_mcast_mbr, "Multicast Member", "smMcastMember", "menu.infiniband.multicast.member");

        String[] smServiceVars = {"smServiceSubnetPrefix", "smServiceID", "smServiceGID",
                "smServicePKey", "smServiceLease", "smServiceKey", "smServiceName", "smServiceData"};
                
        EditTable p_service = new EditTable(smServiceVars);
        d.setAttr(p_service, "Services", "smService", "menu.infiniband.services");
        
        String[] smRouteSwitchVars = {"smRouteSwitchSubnetPrefix", "smRouteSwitchSourceLID", "smRouteSwitchDestLID",
                "smRouteSwitchVectorIndex", "smRouteSwitchVector", "smRouteSwitchVectorSize",
                "smRouteSwitchVectorElementSize", "smRouteSwitchLastChange"};
        EditTable p_route_sw = new EditTable(smRouteSwitchVars);
        d.setAttr(p_route_sw, "SwitchRoute", "smRouteSwitch", "menu.infiniband.route.switch");

        String[] smRouteElmVars = {"smRouteSwitchElemSubnetPrefix", "smRouteSwitchElemSourceLID",
                "smRouteSwitchElemDestLID", "smRouteSwitchElemVectorIndex", "smRouteSwitchElemVector",
                "smRouteSwitchElemVectorSize", "smRouteSwitchElemVectorElementSize", "smRouteSwitchElemLastChange"};
        EditTable p_route_sw_elm = new EditTable(smRouteElmVars);
        d.setAttr(p_route_sw_elm, "SwitchElementRoute", "smRouteSwitchElem", "menu.infiniband.route.switchElm");
                
        return d;
    }

    /**
     * Performance Manager dialog with five panels: counter config form, counter table, monitor
     * config form, threshold config form and monitor table.
     */
    public static DMDialog editPerformanceManager(JFrame f, SnmpSession s) {
        DMDialog d = new DMDialog(f, s);
        d.setTitle("Performance Manager");
        
        // The counter config form holds an enable flag, the node and port being selected, and an
        // Action and Result column.
        String[] pmConfigVars = {"tsIbPmPortCounterConfigEnable", "tsIbPmPortCounterConfigSubnetPrefix",
                "tsIbPmPortCounterConfigNodeGuid", "tsIbPmPortCounterConfigPortNum", 
                "tsIbPmPortCounterConfigAction", "tsIbPmPortCounterConfigResult"};
        EditForm p_config = new EditForm(pmConfigVars);
        d.setAttr(p_config, "Counter Config", "tsIbPmPortCounterConfig", "menu.infiniband.pm.pcconfig");
                
        String[] pmPortCtrVars = {"tsIbPmPortCounterSubnetPrefix","tsIbPmPortCounterNodeGuid",
                "tsIbPmPortCounterPortNum",	"tsIbPmPortCounterDataIsValid","tsIbPmPortCounterSymbolErrors",
                "tsIbPmPortCounterLinkRecoveryErrors","tsIbPmPortCounterLinkDowns",
                "tsIbPmPortCounterRcvErrors","tsIbPmPortCounterRcvRemotePhyErrors",
                "tsIbPmPortCounterRcvSwitchRelayErrors",
                "tsIbPmPortCounterXmitDiscards","tsIbPmPortCounterXmitConstraintErrors",
                "tsIbPmPortCounterRcvConstraintErrors",
                "tsIbPmPortCounterLocalLinkIntegrityErrors",
                "tsIbPmPortCounterExcessiveBufOverrunErrors","tsIbPmPortCounterVl15Droppeds",
                "tsIbPmPortCounterXmitData","tsIbPmPortCounterRcvData",
                "tsIbPmPortCounterXmitPkts","tsIbPmPortCounterRcvPkts"};
        EditTable p_port_ctr = new EditTable(pmPortCtrVars);
        d.setAttr(p_port_ctr, "Counter Table", "tsIbPmPortCounter", "menu.infiniband.pm.pctable");
        
        String[] pmPmConfigVars = {"tsIbPmPortMonitorConfigSubnetPrefix",
                 "tsIbPmPortMonitorConfigState","tsIbPmPortMonitorConfigPollingPeriod"};		        
        EditForm p_pm_config = new EditForm(pmPmConfigVars);
        d.setAttr(p_pm_config, "Monitor Config", "tsIbPmPortMonitorConfig", "menu.infiniband.pm.pmconfig");
                
        // One threshold per error counter, in the same order as the error columns of the counter
        // and monitor tables, after the subnet prefix.
        String[] pmPmTConfigVars = {"tsIbPmPortMonitorThresholdConfigSubnetPrefix",
                "tsIbPmPortMonitorThresholdConfigSymbolErrors",
                "tsIbPmPortMonitorThresholdConfigLinkRecoveryErrors",
                "tsIbPmPortMonitorThresholdConfigLinkDowns",
                "tsIbPmPortMonitorThresholdConfigRcvErrors",
                "tsIbPmPortMonitorThresholdConfigRcvRemotePhyErrors",
                "tsIbPmPortMonitorThresholdConfigRcvSwitchRelayErrors",
                "tsIbPmPortMonitorThresholdConfigXmitDiscards",
                "tsIbPmPortMonitorThresholdConfigXmitConstraintErrors",
                "tsIbPmPortMonitorThresholdConfigRcvConstraintErrors",
                "tsIbPmPortMonitorThresholdConfigLocalLinkIntegrityErrors",
                "tsIbPmPortMonitorThresholdConfigExcessiveBufOverrunErrors",
                "tsIbPmPortMonitorThresholdConfigVl15Droppeds"};
        EditForm p_pm_t_config = new EditForm(pmPmTConfigVars);
        d.setAttr(p_pm_t_config, "Monitor Threshold Config",
                "tsIbPmPortMonitorThresholdConfig", "menu.infiniband.pm.pmtconfig");
        
        String[] pmPmTableVars = {"tsIbPmPortMonitorSubnetPrefix","tsIbPmPortMonitorNodeGuid",
                "tsIbPmPortMonitorPortNum","tsIbPmPortMonitorErrorStatus",
                "tsIbPmPortMonitorUtilStatus","tsIbPmPortMonitorSymbolErrors",
                "tsIbPmPortMonitorLinkRecoveryErrors",
                "tsIbPmPortMonitorLinkDowns","tsIbPmPortMonitorRcvErrors",
                "tsIbPmPortMonitorRcvRemotePhyErrors","tsIbPmPortMonitorRcvSwitchRelayErrors",
                "tsIbPmPortMonitorXmitDiscards","tsIbPmPortMonitorXmitConstraintErrors",
                "tsIbPmPortMonitorRcvConstraintErrors","tsIbPmPortMonitorLocalLinkIntegrityErrors",
                "tsIbPmPortMonitorExcessiveBufOverrunErrors","tsIbPmPortMonitorVl15Droppeds",
                "tsIbPmPortMonitorXmitRate","tsIbPmPortMonitorRcvRate"};
        // The monitor table is the only table in this dialog that accepts inserts and deletes,
        // keyed by tsIbPmPortMonitorRowStatus, with the 500 refresh delay.
        EditTable p_pm_table = new EditTable(pmPmTableVars);
        d.setAttr(p_pm_table, "Monitor Table", "tsIbPmPortMonitor", "menu.infiniband.pm.pmtable");
        p_pm_table.setInsert(4, "tsIbPmPortMonitorRowStatus");
        p_pm_table.setDelete(6, "tsIbPmPortMonitorRowStatus");
        p_pm_table.setInsertRefreshDelay(500);
        
        return d;
    }

    /**
     * Read-focused subnet views: nodes and ports as SummaryTable, switches and neighbours as
     * ReadOnlyTable; no panel takes inserts.
     */
    public static DMDialog editSMTables(JFrame f, SnmpSession s) {
        DMDialog d = new DMDialog(f, s);
        d.setTitle("InfiniBand Subnet Details");
        
        String[] smNodeVars = {"smNodeSubnetPrefix", "smNodeGUID", "smNodeDescription",
                "smNodeType", "smNodeNumPorts", "smNodeSystemImageGUID", "smNodeVendorID",
                "smNodeBaseVersion", "smNodeClassVersion", "smNodePortGUID",
                "smNodePartitionCap", "smNodeDeviceID", "smNodeRevision", "smNodeLocalPortNum"};
        SummaryTable p_nodes = new SummaryTable(smNodeVars);
        // Index 6 counts from zero. In smNodeVars it lands on smNodeVendorID, so the six columns
        // from subnet prefix through system image GUID come before the split. Reordering the array
        // moves that boundary.
        p_nodes.setAdvancedColStartIndex(6);
        d.setAttr(p_nodes, "Nodes", "smNode", "menu.infiniband.sm.nodes");
        
        String[] smPortInfoVars = {"smPortSubnetPrefix", "smPortNodeGUID", "smPortIfIndex", "smPortLID", "smPortState",
                "smPortLinkWidthActive", "smPortMKey", "smPortGIDPrefix", "smPortMasterSmLID", "smPortCapMask",
                "smPortDiagCode", "smPortMKeyLeasePeriod", "smPortLinkWidthEnabled", "smPortLinkWidthSupported",
                "smPortLinkSpeedSupported", "smPortPhyState", "smPortLinkDownDefState", "smPortMKeyProtBits",
                "smPortLMC", "smPortLinkSpeedActive",
                "smPortLinkSpeedEnabled", "smPortNeighborMTU", "smPortMasterSmSL",
                "smPortVLCap", "smPortVLHighLimit", "smPortVLArbHighCap", "smPortVLArbLowCap",
                "smPortMTUCap", "smPortVLStallCount", "smPortHOQLife", "smPortOperVL",
                "smPortInPartEnforce", "smPortOutPartEnforce", "smPortInFilterRawPktEnf",
                "smPortOutFilterRawPktEnf", 
                "smPortMKeyViolation", "smPortPKeyViolation", "smPortQKeyViolation", "smPortGUIDCap",
                "smPortSubnetTimeout", "smPortRespTime", "smPortLocalPhyError", "smPortLocalOverrunError"};
        SummaryTable p_ports = new SummaryTable(smPortInfoVars);
        // The same index 6 in smPortInfoVars lands on smPortMKey, leaving subnet prefix, node
        // GUID, ifIndex, LID, state and active link width before it.
        p_ports.setAdvancedColStartIndex(6);
        d.setAttr(p_ports, "Ports", "smPort", "menu.infiniband.sm.ports");

        String[] smSwitchVars = {"smSwitchSubnetPrefix", "smSwitchNodeGUID", "smSwitchLinearFdbCap",
                "smSwitchRandomFdbCap", "smSwitchMcastFdbCap", "smSwitchLinearFdbTop",
                "smSwitchDefaultPort", "smSwitchDefPriMcastPort", "smSwitchDefNonPriMcastPort",
                "smSwitchLifeTimeValue", "smSwitchPortStateChange",	"smSwitchLIDPerPort",
                "smSwitchPartitionEnfCap", "smSwitchInEnfCap", "smSwitchOutEnfCap",
                "smSwitchInFilterRawPktCap", "smSwitchOutFilterRawPktCap"};
        // The switch table shows capability and default-port columns, with the registration call
        // just after a blank line.
        ReadOnlyTable p_switches = new ReadOnlyTable(smSwitchVars);
        
        d.setAttr(p_switches, "Switches", "smSwitch", "menu.infiniband.sm.switches");
        // Neighbour rows describe one link, giving local and remote node GUID, port and type, then
        // link state and active width.
        String[] smNeighborVars = {"tsIbSmNeighborSubnetPrefix", "tsIbSmNeighborLocalNodeGuid",
                "tsIbSmNeighborLocalPortId", "tsIbSmNeighborLocalNodeType", "tsIbSmNeighborRemoteNodeGuid",
                "tsIbSmNeighborRemotePortId", "tsIbSmNeighborRemoteNodeType", "tsIbSmNeighborLinkState",
                "tsIbSmNeighborLinkWidthActive"};
        ReadOnlyTable p_neighbors = new ReadOnlyTable(smNeighborVars);
        d.setAttr(p_neighbors, "Neighbors", "tsIbSmNeighbor", "menu.infiniband.sm.neighbors");
        
        return d;
    }

    /**
     * Subnet Manager Agent dialog with nine plain EditTable tabs; none has insert or delete.
     */
    public static DMDialog editIBSMA(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

        d.setTitle("Subnet Manager Agents");
        
        // ibSmaNodeSummary
        String [] c1 = {"tsSmaNodeGuid", "tsSmaNodeBaseVersion", "tsSmaNodeClassVersion", "tsSmaNodeType",
            "tsSmaNodePortGuid", "tsSmaNodePartitionCap", "tsSmaNodeDeviceId", "tsSmaNodeRevision",
            "tsSmaNodeLocalPortNum", "tsSmaNodeVendorId", "tsSmaNodeTrapBuffer", "tsSmaNodeString", 
            "tsSmaNodeNumPorts"};
        
        EditTable panel1 = new EditTable(c1);
        
        d.setAttr(panel1, "Nodes", "tsSmaNode", "menu.infiniband.sma.nodes");
        
        // ibSmaSwitchSummary
        String [] c2 = {"tsSmaSwitchGuid", "tsSmaSwitchLftTop", "tsSmaSwitchDefaultPort", "tsSmaSwitchDefMcastPriPort",
            "tsSmaSwitchDefMcastNPPort", "tsSmaSwitchLifeTimeValue", "tsSmaSwitchPortStateChange",
            "tsSmaSwitchLidsPerPort"};
        // The Switches and Switch Cap. tabs both pass the tsSmaSwitch prefix and split that
        // family's columns between them.
        EditTable panel2 = new EditTable(c2);
        d.setAttr(panel2, "Switches", "tsSmaSwitch", "menu.infiniband.sma.switches");
        
        // ibSmaSwitchAdvancedSummary
        String [] c3 = {"tsSmaSwitchLftCap", "tsSmaSwitchRftCap", "tsSmaSwitchMftCap", "tsSmaSwitchPartitionEnfCap",
            "tsSmaSwitchInboundEnfCap", "tsSmaSwitchOutboundEnfCap", "tsSmaSwitchFilterRawPktInCap",
            "tsSmaSwitchFilterRawPktOutCap"};
        EditTable panel3 = new EditTable(c3);
        d.setAttr(panel3, "Switch Cap.", "tsSmaSwitch", "menu.infiniband.sma.switchCap");
        
        // ibSmaPortGenSummary
        String [] c4 = {"tsSmaPortNodeGuid", "tsSmaPortIbPort", "tsSmaPortMKey", "tsSmaPortGidPrefix", "tsSmaPortLid", 
            "tsSmaPortMasterSMLid", "tsSmaPortCapabilityMask",
            "tsSmaPortDiagCode", "tsSmaPortMKeyLeasePeriod", "tsSmaPortLocalPortNum", "tsSmaPortLinkWidthEnabled",
            "tsSmaPortLinkWidthSupported", "tsSmaPortLinkWidthActive", "tsSmaPortLinkSpeedSupported",
            "tsSmaPortState", "tsSmaPortPortPhys", "tsSmaPortLinkDownDef", "tsSmaPortMKeyProtectBits", "tsSmaPortLMC",  
            "tsSmaPortLSActive", "tsSmaPortLSActiveEnabled","tsSmaPortNeighborMTU", "tsSmaPortMasterSMSL"};
        
        // The Ports (1) and Ports (2) tabs share the tsSmaPort prefix and both begin with node
        // GUID and IB port, so rows in the two tabs line up port by port.
        EditTable panel4 = new EditTable(c4);
        d.setAttr(panel4, "Ports (1)", "tsSmaPort", "menu.infiniband.sma.ports1");
        
        // ibSmaPortAdvancedSummary
        String [] c5 = {"tsSmaPortNodeGuid", "tsSmaPortIbPort", "tsSmaPortVLCap", "tsSmaPortVLHighLimit",
            "tsSmaPortVLArbitrationHighCap", "tsSmaPortVLArbitrationLowCap", "tsSmaPortMTUCap",
            "tsSmaPortVLStallCount", "tsSmaPortHOQLife", "tsSmaPortOpVLs", "tsSmaPortPkeyEnfIn", "tsSmaPortPkeyEnfOut",
            "tsSmaPortFilterRawPktIn", "tsSmaPortFilterRawPktOut", "tsSmaPortMKeyViolations",
            "tsSmaPortPKeyViolations", "tsSmaPortQKeyViolations", "tsSmaPortGuidCap", "tsSmaPortSubnetTimeout",
            "tsSmaPortRespTimeValue", "tsSmaPortLocalPhysErr", "tsSmaPortOverrunErr"};
        
        EditTable panel5 = new EditTable(c5);
        d.setAttr(panel5, "Ports (2)", "tsSmaPort", "menu.infiniband.sma.ports2");
        
        // ibSmaFdbTable
        String [] c6 = {"tsSmaMcastNodeGuid", "tsSmaMcastTableBlockIndex", "tsSmaMcastTableBlock"};
        
        EditTable panel6 = new EditTable(c6);
        d.setAttr(panel6, "Mcast", "tsSmaMcast", "menu.infiniband.sma.mcast");
        
        // ibSmaLftTable
        String [] c7 = {"tsSmaLftNodeGuid", "tsSmaLftBlockIndex", "tsSmaLftBlock"};
        EditTable panel7 = new EditTable(c7);
        d.setAttr(panel7, "Linear Forwarding", "tsSmaLft", "menu.infiniband.sma.linearForwarding");
        
        // ibSmaPkeyTable        
        String [] c8 = {"tsSmaPkeyNodeGuid", "tsSmaPkeyIbPort", "tsSmaPkeyIndex", "tsSmaPkeyTableVector"};
        EditTable panel8 = new EditTable(c8);
        d.setAttr(panel8, "PKey", "tsSmaPkey", "menu.infiniband.sma.pkey");
        
        // ibSmaSLVLMapTable
        String [] c9 = {"tsSmaSLVLMapNodeGuid","tsSmaSLVLMapInIbPort","tsSmaSLVLMapOutIbPort",
        "tsSmaSLVLMapSl0toVl","tsSmaSLVLMapSl1toVl","tsSmaSLVLMapSl2toVl","tsSmaSLVLMapSl3toVl",
        "tsSmaSLVLMapSl4toVl","tsSmaSLVLMapSl5toVl","tsSmaSLVLMapSl6toVl","tsSmaSLVLMapSl7toVl",
        "tsSmaSLVLMapSl8toVl","tsSmaSLVLMapSl9toVl","tsSmaSLVLMapSl10toVl","tsSmaSLVLMapSl11toVl",
        "tsSmaSLVLMapSl12toVl","tsSmaSLVLMapSl13toVl","tsSmaSLVLMapSl14toVl","tsSmaSLVLMapSl15toVl"};
        
        // One column per service level 0 to 15 giving its VL mapping, after node GUID and the in
        // and out ports.
        EditTable panel9 = new EditTable(c9);
        d.setAttr(panel9, "SLVL Map", "tsSmaSLVLMap", "menu.infiniband.sma.slvlMap");
        
        return d;
    }
    
    /**
     * One-field form for the IPoIB MTU size. This builder sets no title, like the card and port
     * builders.
     */
    public static DMDialog editIPoIB(JFrame f, SnmpSession s) {
        DMDialog d = new DMDialog(f, s);
        String [] c1 = {"tsIbSdpGlobalIpoIbMtuSize"};
        EditForm form = new EditForm(c1);
        d.setAttr(form, "General", "tsIbSdpGlobal", "menu.infiniband.ipoib");
        return d;
    }

    /**
     * OSPF extension dialog with six tabs: general form, routes, advertised exterior routes,
     * secondary addresses, and interface and virtual interface MD5 digests. No title is set.
     */
    public static DMDialog editOSPF_Extensions(JFrame f, SnmpSession s) {

        String[] c9a;
        String[] c6a;

        DMDialog d = new DMDialog(f, s);

        String[] c1 = { "tsOspfOverFlowState",
                "tsOspfPktsRcvd",
                "tsOspfPktsTxed",
                "tsOspfPktsDisd",
                "tsOspfRFC1583Compatibility",
                "tsOspfMaxAreas",
                "tsOspfMaxLSAperArea",
                "tsOspfMaxExtLSAs",
                "tsOspfMaxSelfOrgLSAs",
                "tsOspfMaxRoutes",
                "tsOspfMaxLsaSize",
                "tsOspfTraceLevel",
                "tsOspfTrapControl"
        };
        // General form and the secondary-address table below both pass tsOspf as prefix and as key
        // string.
        EditForm panel1 = new EditForm(c1);
        d.setAttr(panel1, "General", "tsOspf", "tsOspf");

        String[] c8 = { "tsOspfRouteIpAddr",
                "tsOspfRouteIpAddrMask",
                "tsOspfRouteIpTos",
                "tsOspfRouteIpNextHop",
                "tsOspfRouteType",
                "tsOspfRouteAreaId",
                "tsOspfRouteCost",
                "tsOspfRouteType2Cost",
                "tsOspfRouteInterfaceId",
                "tsOspfRouteInterfaceIndex",
                "tsOspfRouteNextHopAddr",
                "tsOspfRouteAdvRouterId" };
        EditTable panel8 = new EditTable(c8);
        d.setAttr(panel8, "Routes", "tsOspfRoute", "tsOspfRoute");

        String[] c6 = { "tsOspfExtRouteDest",
                "tsOspfExtRouteMask",
                "tsOspfExtRouteTOS",
                "tsOspfExtRouteMetric",
                "tsOspfExtRouteMetricType",
                "tsOspfExtRouteTag",
                "tsOspfExtRouteFwdAdr",
                "tsOspfExtRouteIfIndex",
                "tsOspfExtRouteNextHop" };
        // panel7 wraps c6. Inserts go through InsertOspfExtRoute, and both operations use
        // tsOspfExtRouteStatus with values 4 and 6.
        EditTable panel7 = new EditTable(c6);
        panel7.setInsert(4, "tsOspfExtRouteStatus");
        panel7.setInsertFormClass(InsertOspfExtRoute.class);
        panel7.setDelete(6, "tsOspfExtRouteStatus");
        d.setAttr(panel7, "Adv. Exterior Routes", "tsOspfExtRoute", "tsOspfExtRoute");

        String[] c7 = { "tsOspfPrimIpAddr",
                "tsOspfPrimAddresslessIf",
                "tsOspfSecIpAddr",
                "tsOspfSecIpAddrMask"
        };
        // panel9 wraps c7 under the label Adv. Internal Routes. Its status column
        // tsOspfSecIfStatus differs from the c7 name family, and setDelete comes before the insert
        // form class.
        EditTable panel9 = new EditTable(c7);
        panel9.setInsert(4, "tsOspfSecIfStatus");
        panel9.setDelete(6, "tsOspfSecIfStatus");
        panel9.setInsertFormClass(InsertAddressLessIf.class);
        d.setAttr(panel9, "Adv. Internal Routes", "tsOspf", "tsOspf");

        c9a = new String[] { "tsOspfIfMD5AuthIpAddress",
                "tsOspfIfMD5AuthAddressLessIf",
                "tsOspfIfMD5AuthKeyId",
                "tsOspfIfMD5AuthKey",
                "tsOspfIfMD5AuthKeyStartAccept",
                "tsOspfIfMD5AuthKeyStartGenerate",
                "tsOspfIfMD5AuthKeyStopGenerate",
                "tsOspfIfMD5AuthKeyStopAccept"
        };

        EditTable panel4 = new EditTable(c9a);
        
        // Both digest tables pass 1 to setInsert and 3 to setDelete, unlike the 4 and 6 used by
        // the other tables in this method.
        panel4.setInsert(1, "tsOspfIfMD5AuthKeyStatus");
        panel4.setInsertFormClass(InsertAddressLessIf.class);
        panel4.setDelete(3, "tsOspfIfMD5AuthKeyStatus");
        d.setAttr(panel4, "Digests", "tsOspfIfMD5Auth", "tsOspfIfMD5Auth");

        c6a = new String[] { "tsOspfVirtIfMD5AuthAreaId",
                "tsOspfVirtIfMD5AuthNeighbor",
                "tsOspfVirtIfMD5AuthKeyId",
                "tsOspfVirtIfMD5AuthKey",
                "tsOspfVirtIfMD5AuthKeyStartAccept",
                "tsOspfVirtIfMD5AuthKeyStartGenerate",
                "tsOspfVirtIfMD5AuthKeyStopGenerate",
                "tsOspfVirtIfMD5AuthKeyStopAccept"
        };
        // The virtual-interface digests repeat the interface digest layout with area id and
        // neighbour as key, and set no insert form class.
        EditTable panel5 = new EditTable(c6a);
        
        panel5.setInsert(1, "tsOspfVirtIfMD5AuthKeyStatus");
        panel5.setDelete(3, "tsOspfVirtIfMD5AuthKeyStatus");
        
        d.setAttr(panel5, "VirtIf Digests", "tsOspfVirtIfMD5Auth", "tsOspfVirtIfMD5Auth");

        return d;
    }

    /**
     * IP route table on IpRoutesTable. Inserts use InsertCidrRoute and a subset list, and both
     * operations use ipCidrRouteStatus.
     */
    public static DMDialog editRoutes(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

        d.setTitle("Routes");
        
        String[] c1 = { "ipCidrRouteDest", "ipCidrRouteMask", "ipCidrRouteTos",
                "ipCidrRouteNextHop", "ipCidrRouteIfIndex", "ipCidrRouteType",
                "ipCidrRouteProto", "ipCidrRouteNextHopAS" };

        // The first four route columns, destination, mask, TOS and next hop, are the ones asked
        // for on insert; interface index, type, protocol and next-hop AS are left out.
        String[] insert1 = { "ipCidrRouteDest", "ipCidrRouteMask",
                "ipCidrRouteTos", "ipCidrRouteNextHop" };

        IpRoutesTable panel1 = new IpRoutesTable(c1);
        d.setAttr(panel1, "Routes", "ipCidrRoute", "menu.ip.routes");
        panel1.setInsert(4, "ipCidrRouteStatus", insert1);
        panel1.setInsertFormClass(InsertCidrRoute.class);
        panel1.setDelete(6, "ipCidrRouteStatus");

        return d;
    }
    
    /**
     * Address list on a ReadOnlyTable with no insert or delete. editVirtualIp shows the same seven
     * columns in an editable table.
     */
    public static DMDialog editIpAddress(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

        d.setTitle("IP Addresses");
        
        String[] v_add = { "tsIpAddrIfIndex", "tsIpAddrAddr", "tsIpAddrNetmask", 
                "tsIpAddrBcastAddrFormat", "tsIpAddrReasmMaxSize", "tsIpAddrType", 
                "tsIpAddrStatus"
        };
        EditTable p_add = new ReadOnlyTable(v_add);
        d.setAttr(p_add, "Addresses", "tsIpAddr", "ethernet.ipAddresses");

        return d;
    }
    
    /**
     * Same seven tsIpAddr columns as editIpAddress, but on EditVirtualIpTable with inserts through
     * InsertCardAddr and status column tsIpAddrRowStatus.
     */
    public static DMDialog editVirtualIp(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

        d.setTitle("Virtual IP");
        
        String[] v_add = { "tsIpAddrIfIndex", "tsIpAddrAddr", "tsIpAddrNetmask", 
                "tsIpAddrBcastAddrFormat", "tsIpAddrReasmMaxSize", "tsIpAddrType", 
                "tsIpAddrStatus"
        };
        EditVirtualIpTable p_add = new EditVirtualIpTable(v_add);
        d.setAttr(p_add, "Addresses", "tsIpAddr", "ethernet.virtualIp");
        p_add.setInsert(4, "tsIpAddrRowStatus");
        p_add.setDelete(6, "tsIpAddrRowStatus");
        p_add.setInsertFormClass(InsertCardAddr.class);
        
        return d;
    }
    
    /**
     * Redundancy settings per interface, shown read-only with three columns.
     */
    public static DMDialog editIpRedundancy(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

        d.setTitle("IP Redundancy");
        
        String[] v_rdncy = { "tsIpRedundancyIfIndex", "tsIpRedundancyBackupAddr", 
                "tsIpRedundancyPriority"
        };
        EditTable p_rdncy = new ReadOnlyTable(v_rdncy);
        d.setAttr(p_rdncy, "Redundancy", "tsIpRedundancy", "ethernet.ipRedundancy");
        
        return d;
    }
    
    /**
     * Trunk group table on EnetEditTable with TsEthernetInsertForm as insert form. Its prefix
     * tsTrunkGroup covers both the columns and tsTrunkGroupRowStatus.
     */
    public static DMDialog editEthTrunkGroups(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

        d.setTitle("Trunking");
        
        String[] v_trunk_group = { "tsTrunkGroupId", "tsTrunkGroupName", "tsTrunkGroupPortMembers",
                "tsTrunkGroupDistributionType", "tsTrunkGroupEnable", "tsTrunkGroupMtu", "tsTrunkGroupMacAddr",
                "tsTrunkGroupIfIndex" 
        };
        
        EditTable p_trunk_group = new EnetEditTable(v_trunk_group);
        d.setAttr(p_trunk_group, "Trunk Groups", "tsTrunkGroup", "ethernet.trunk.groups");
        p_trunk_group.setInsert(4, "tsTrunkGroupRowStatus");
        p_trunk_group.setDelete(6, "tsTrunkGroupRowStatus");
        p_trunk_group.setInsertFormClass(TsEthernetInsertForm.class);
        
        return d;
    }
    
    /**
     * User table with insert and delete on tsSysUserRowStatus and no custom insert form. Its
     * prefix doubles as the key string.
     */
    public static DMDialog editUsers(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

        d.setTitle("Users");


        String[] c1 = { "tsSysUserUsername", "tsSysUserPassword",
                "tsSysUserAccessLevel", "tsSysUserAdminStatus",
                "tsSysUserNumLogins", "tsSysUserNumBlockedLogins",
                "tsSysUserLastLogin", "tsSysUserLastBlockedLogin" };
        EditTable panel1 = new EditTable(c1);
        d.setAttr(panel1, "Users", "tsSysUser", "tsSysUser");
        panel1.setInsert(4, "tsSysUserRowStatus");
        panel1.setDelete(6, "tsSysUserRowStatus");

        return d;
    }
    public static DMDialog editARP(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

        d.setTitle("ARP");
        
        String[] c4 = { "ipNetToMediaIfIndex",
                "ipNetToMediaNetAddress",
                "ipNetToMediaPhysAddress",
                "ipNetToMediaType"
        };
        // ArpEditTable supplies the INVALID constant passed to setDelete below. Insert uses the
        // same ipNetToMediaType column with value 4.
        EditTable panel4 = new ArpEditTable(c4);
        d.setAttr(panel4, "ARP", "ipNetToMedia", "menu.ip.arp");
        panel4.setInsert(4,"ipNetToMediaType");
        // The ARP table uses ipNetToMediaType for both insert and delete, with invalid as the
        // delete value rather than the usual destroy.
        panel4.setDelete(ArpEditTable.INVALID,"ipNetToMediaType");

        return d;
    }

    /**
     * Ethernet card dialog: a card form, an inventory form, and three CardGwPortTable tables for
     * gateway ports, IP addresses and bridging. No title is set.
     */
    public static DMDialog editCardEthernet(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

        // The "-" entries are not column names. They split the list into four groups: type,
        // status, boot state and identity numbers.
        String[] c0a = { "tsDevCardAdminType",
                "tsDevCardOperType",

                "-", "tsDevCardAdminStatus",
                "tsDevCardOperStatus",
                "tsDevCardOperCode",
                
                "-", "tsDevCardBootStage",
                "tsDevCardBootStatus",
                
                "-", "tsDevCardProductSerialNum",
                "tsDevCardPcaSerialNum",
                "tsDevCardPcaAssemblyNum", "tsDevCardFruNum"

        };
        EditForm panel0a = new EditForm(c0a);
        d.setAttr(panel0a, "Card", "tsDevCard", "menu.edit.card.card");

        String [] v_inventory = { "tsDevCardExtUsedMemory", "tsDevCardExtFreeMemory",
                "tsDevCardExtUsedDiskSpace", "tsDevCardExtFreeDiskSpace", 
                "tsDevCardExtLastImageSource",
                "tsDevCardExtPrimaryImageSource", "tsDevCardExtImageOne", "tsDevCardExtImageTwo",
                "tsDevCardExtCpuDescr", "tsDevCardExtPicFirmwareRev", "tsDevCardExtIbFirmwareRev" 
        };
        EditForm p_inventory = new EditForm(v_inventory);
        // The identical setUse call appears on the inventory form of all five card builders that
        // have one, always before setAttr.
        p_inventory.setUse("tsDevCardExtUsedMemory", 0, 1);
        d.setAttr(p_inventory, "Inventory", "tsDevCardExt", "menu.edit.card.inventory");

        String[] c0b = { "tsDevPortIfIndex",
                "tsDevPortName",
                "tsDevPortType",
                "tsDevPortOperSpeed"
        };
        // CardGwPortTable is used for all three tables in this dialog. The IP address variable is
        // declared as CardGwPortTable, the others as EditTable.
        EditTable panel0b = new CardGwPortTable(c0b);
        d.setAttr(panel0b, "Gateway Ports", "tsDevPort", "card.ethernet.gwPorts");

        String c1 [] = {"tsIpAddrIfIndex", "tsIpAddrAddr", "tsIpAddrNetmask", "tsIpAddrBcastAddrFormat",
        "tsIpAddrReasmMaxSize", "tsIpAddrType", "tsIpAddrStatus"};
        CardGwPortTable panel1a = new CardGwPortTable(c1);
        d.setAttr(panel1a, "IP Addresses", "tsIpAddr", "menu.edit.card.ethernet.ipAddress");
        // Only the IP address table accepts inserts and deletes, through InsertCardAddr, the same
        // insert form class as editVirtualIp.
        panel1a.setInsert(4, "tsIpAddrRowStatus");
        panel1a.setDelete(6, "tsIpAddrRowStatus");
        panel1a.setInsertFormClass(InsertCardAddr.class);

        // The card bridge table keys on IB partition key; the Bridging tab in editPort shows an
        // IEEE VLAN tag in that position.
        String vBridgePort[] = { "tsBridgePortIfIndex", "tsBridgePortIbPKey", "tsBridgePortGroupId" };
        EditTable pBridgePort = new CardGwPortTable(vBridgePort);
        d.setAttr(pBridgePort, "Bridging", "tsBridgePort", "card.ethernet.bridge");

        return d;
    }

    // Card, IB
    public static DMDialog editCardInfiniband(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);


         // InfiniBand card form: same groups as editCard but without the admin type column. Its
         // inventory below lacks the PIC firmware column.
         String[] c0a = { 
                 "tsDevCardOperType",
                 "tsDevCardAdminStatus",
                 "tsDevCardOperStatus",
                 "tsDevCardOperCode",
                
                 "-", "tsDevCardBootStage",
                 "tsDevCardBootStatus",
                
                 "-", "tsDevCardProductSerialNum",
                 "tsDevCardPcaSerialNum",
                 "tsDevCardPcaAssemblyNum", 
                 "tsDevCardFruNum" 
         };
         EditForm panel0a = new EditForm(c0a);
         d.setAttr(panel0a, "Card", "tsDevCard", "menu.edit.card.card");

         String [] v_inventory = { "tsDevCardExtUsedMemory", "tsDevCardExtFreeMemory",
                 "tsDevCardExtUsedDiskSpace", "tsDevCardExtFreeDiskSpace", 
                 "tsDevCardExtLastImageSource",
                 "tsDevCardExtPrimaryImageSource", "tsDevCardExtImageOne",
                 "tsDevCardExtImageTwo", "tsDevCardExtCpuDescr", 
                 "tsDevCardExtIbFirmwareRev"};
         EditForm p_inventory = new EditForm(v_inventory);
         p_inventory.setUse("tsDevCardExtUsedMemory", 0, 1);
         d.setAttr(p_inventory, "Inventory", "tsDevCardExt", "menu.edit.card.inventory");

         return d;
    }

    /**
     * Card dialog that adds an Internal Ports table. Its card form drops both admin type and admin
     * status.
     */
    public static DMDialog editCardIbmBc(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

         String[] c0a = { 
                 "tsDevCardOperType",
                 "tsDevCardOperStatus",
                 "tsDevCardOperCode",
                
                 "-", "tsDevCardBootStage",
                 "tsDevCardBootStatus",
                
                 "-", "tsDevCardProductSerialNum",
                 "tsDevCardPcaSerialNum",
                 "tsDevCardPcaAssemblyNum", 
                 "tsDevCardFruNum" 
         };
         EditForm panel0a = new EditForm(c0a);
         d.setAttr(panel0a, "Card", "tsDevCard", "menu.edit.card.card");

         String [] v_inventory = { "tsDevCardExtUsedMemory", "tsDevCardExtFreeMemory",
                 "tsDevCardExtUsedDiskSpace", "tsDevCardExtFreeDiskSpace", 
                 "tsDevCardExtLastImageSource",
                 "tsDevCardExtPrimaryImageSource", "tsDevCardExtImageOne",
                 "tsDevCardExtImageTwo", "tsDevCardExtCpuDescr", 
                 "tsDevCardExtIbFirmwareRev"};
         EditForm p_inventory = new EditForm(v_inventory);
         p_inventory.setUse("tsDevCardExtUsedMemory", 0, 1);
         d.setAttr(p_inventory, "Inventory", "tsDevCardExt", "menu.edit.card.inventory");
        
        // Columns come from the tsDevPort and if families, mixed in one table.
        String[] vInternalPorts = { "tsDevPortIfIndex", "tsDevPortType",
                "tsDevPortName",
                "ifOperStatus",
                "tsDevPortAutoNegotiationSupported",
                "tsDevPortEnableAutoNegotiation",
                "tsDevPortOperSpeed",
                "ifLinkUpDownTrapEnable",
                "ifMtu",
                "ifLastChange"
        };
        EditTable pIPorts = new EditIbmBcCardTable(vInternalPorts);
        String[] prefixes = { "tsDevPort", "if" };
        // Five-argument setAttr: the prefix array takes the third position directly, with no null
        // single-prefix argument as in the six-argument calls.
        d.setAttr(pIPorts, "Internal Ports", prefixes,
                "card.ethernet.internalPorts", null);
        

        return d;
    }

    /**
     * Controller card dialog. Its inventory swaps the PIC firmware column for an FPGA firmware
     * column.
     */
    public static DMDialog editCardController(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

         String[] c0a = { 
                     "tsDevCardOperType",
                     "tsDevCardAdminStatus",
                     "tsDevCardOperStatus",
                     "tsDevCardOperCode",
                    
                     "-", "tsDevCardBootStage",
                     "tsDevCardBootStatus",
                    
                     "-", "tsDevCardProductSerialNum",
                     "tsDevCardPcaSerialNum",
                     "tsDevCardPcaAssemblyNum", 
                     "tsDevCardFruNum" 
         };
         EditForm panel0a = new EditForm(c0a);
         d.setAttr(panel0a, "Card", "tsDevCard", "menu.edit.card.card");

         String [] v_inventory = { "tsDevCardExtUsedMemory", "tsDevCardExtFreeMemory",
                 "tsDevCardExtUsedDiskSpace", "tsDevCardExtFreeDiskSpace", 
                 "tsDevCardExtLastImageSource",
                 "tsDevCardExtPrimaryImageSource", "tsDevCardExtImageOne",
                 "tsDevCardExtImageTwo", "tsDevCardExtCpuDescr", 
                 "tsDevCardExtFpgaFirmwareRev", "tsDevCardExtIbFirmwareRev"};
         EditForm p_inventory = new EditForm(v_inventory);
         p_inventory.setUse("tsDevCardExtUsedMemory", 0, 1);
         d.setAttr(p_inventory, "Inventory", "tsDevCardExt", "menu.edit.card.inventory");

         return d;
    }

    /**
     * Card form only, no inventory. It adds a fifth group after the identity numbers holding
     * tsDevCardAction and tsDevCardResult.
     */
    public static DMDialog editCardTs270Rear(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

         String[] c0a = { 
                  "tsDevCardOperType",
                  "tsDevCardOperStatus",
                  "tsDevCardOperCode",
                    
                  "-", "tsDevCardBootStage",
                  "tsDevCardBootStatus",
                    
                  "-", "tsDevCardProductSerialNum",
                  "tsDevCardPcaSerialNum",
                  "tsDevCardPcaAssemblyNum", 
                  "tsDevCardFruNum",
                  
                  "-", 
                  "tsDevCardAction",
                  "tsDevCardResult"
         };
         EditForm panel0a = new EditForm(c0a);
         d.setAttr(panel0a, "Card", "tsDevCard", "menu.edit.card.card");

         return d;
    }

    /**
     * Generic card dialog. Its card form matches editCardEthernet, and its inventory has the same
     * eleven columns as editCardEthernet, in another order.
     */
    public static DMDialog editCard(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

         String[] c0a = { "tsDevCardAdminType",
                 "tsDevCardOperType",

                 "-", "tsDevCardAdminStatus",
                 "tsDevCardOperStatus",
                 "tsDevCardOperCode",
                 
                 "-", "tsDevCardBootStage",
                 "tsDevCardBootStatus",
                 
                 "-", "tsDevCardProductSerialNum",
                 "tsDevCardPcaSerialNum",
                 "tsDevCardPcaAssemblyNum", "tsDevCardFruNum"

         };
         EditForm panel0a = new EditForm(c0a);
         d.setAttr(panel0a, "Card", "tsDevCard", "menu.edit.card.card");

         String [] v_inventory = { "tsDevCardExtUsedMemory", "tsDevCardExtFreeMemory",
                 "tsDevCardExtUsedDiskSpace", "tsDevCardExtFreeDiskSpace", 
                 "tsDevCardExtLastImageSource",
                 "tsDevCardExtPrimaryImageSource", "tsDevCardExtImageOne",
                 "tsDevCardExtImageTwo", "tsDevCardExtCpuDescr", 
                 "tsDevCardExtPicFirmwareRev", "tsDevCardExtIbFirmwareRev"};
         EditForm p_inventory = new EditForm(v_inventory);
         p_inventory.setUse("tsDevCardExtUsedMemory", 0, 1);
         d.setAttr(p_inventory, "Inventory", "tsDevCardExt", "menu.edit.card.inventory");

         return d;
    }
    
    /**
     * Ethernet port dialog: a port form over if and tsDevPort columns, an IP address table with
     * InsertPortAddr inserts, and a bridging table.
     */
    public static DMDialog editPort(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

        // Four groups separated by "-": identity, status and speed/duplex settings, interface
        // details, and action and result.
        String[] c1a = { "tsDevPortType",
                "tsDevPortName",
                
                "-", "ifAdminStatus",
                "ifOperStatus",
                "tsDevPortAutoNegotiationSupported",
                "tsDevPortEnableAutoNegotiation",

                "tsDevPortAdminSpeed",
                "tsDevPortOperSpeed",
                "tsDevPortAdminDuplex",
                "tsDevPortOperDuplex",
                
                "ifLinkUpDownTrapEnable",
                
                "-", "ifMtu",
                "ifEnPhysAddress",
                "ifLastChange",
                
                "-", "tsDevPortAction",
                "tsDevPortResult"
        };
        EditForm panel1a = new EditEthernetPort(c1a);
        // The two-entry array lets if columns (ifMtu) and tsDevPort columns (tsDevPortName) sit on
        // one form.
        String[] prefixes1a = { "if", "tsDevPort" };
        d.setAttr(panel1a, "Port", null, prefixes1a,
                "menu.edit.port.ethernet", null);

        String[] v2a = { "tsIpAddrIfIndex", "tsIpAddrAddr", "tsIpAddrNetmask", "tsIpAddrBcastAddrFormat",
        "tsIpAddrReasmMaxSize", "tsIpAddrType", "tsIpAddrStatus"};
        ReadOnlyTable panel2a = new ReadOnlyTable(v2a);
        d.setAttr(panel2a, "IP Addresses", "tsIpAddr", "menu.edit.port.ethernet.ipAddresses");
        panel2a.setInsert(4, "tsIpAddrRowStatus");
        panel2a.setDelete(6, "tsIpAddrRowStatus");
        // The port dialog uses InsertPortAddr, while the card dialogs use InsertCardAddr, for the
        // same tsIpAddr columns.
        panel2a.setInsertFormClass(InsertPortAddr.class);

        String vBridgePort[] = { "tsBridgePortIfIndex", "tsBridgePortIeeeVlanTag", "tsBridgePortGroupId" };
        EditTable pBridgePort = new ReadOnlyTable(vBridgePort);
        d.setAttr(pBridgePort, "Bridging", "tsBridgePort", "port.ethernet.bridge");
        
        return d;
    }

    /**
     * InfiniBand port form. It uses tsDevPortIbAdminSpeed in place of the Ethernet admin speed and
     * duplex columns, and has no IP or bridge tabs.
     */
    public static DMDialog editPortInfiniBand(JFrame f,SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

        String[] c1a = { "tsDevPortType",
                "tsDevPortName",
                
                "-", "ifAdminStatus",
                "ifOperStatus",
                "tsDevPortAutoNegotiationSupported",
                "tsDevPortEnableAutoNegotiation",

                "tsDevPortIbAdminSpeed",
                "tsDevPortOperSpeed",
                
                "ifLinkUpDownTrapEnable",
                
                "-", "ifMtu",
                "ifLastChange",
                
        };
        EditForm panel1a = new EditIbPort(c1a);
        String[] prefixes1a = { "if", "tsDevPort" };
        d.setAttr(panel1a, "Port", null, prefixes1a,
                "menu.edit.port.infiniband", null);

        return d;
    }
    
    /**
     * Fibre Channel port form adding FC admin speed, connection type, WWNN, WWPN and the FC
     * physical address.
     */
    public static DMDialog editPortFibreChannel(JFrame f,SnmpSession s) {

        DMDialog d = new DMDialog(f, s);

        String[] c1 = { "tsDevPortType",
                "tsDevPortName",
                
                "-", "ifAdminStatus",
                "ifOperStatus",
                "tsDevPortAutoNegotiationSupported",
                "tsDevPortEnableAutoNegotiation",

                "tsDevPortFcAdminSpeed",
                "tsDevPortOperSpeed",
                "tsDevPortOperConnectionType",
                
                "ifLinkUpDownTrapEnable",
                
                "-", "ifMtu",
                
                "tsDevPortWwnn",
                "tsDevPortWwpn",
                
                "ifFcPhysAddress",
                "ifLastChange",
        };
        EditForm panel1 = new EditFiberChannelPort(c1);
        String[] prefixes1 = { "if", "tsDevPort" };
        d.setAttr(panel1, "Port", null, prefixes1,
                "menu.edit.port.fibreChannel", null);

        return d;
    }
    
    /**
     * Builds the management ports dialog and selects the tab at index 0, which matches the Serial
     * Port form added first by editPortManagement.
     */
    public static MgmtPortsDialog editPortManagementSerial(JFrame f, SnmpSession s) {
        MgmtPortsDialog d = editPortManagement(f, s);
        d.setInitialTabIndex(0);
        return d;
    }
    
    /**
     * Same as editPortManagementSerial but selects index 1, matching the Ethernet Port form added
     * second.
     */
    public static MgmtPortsDialog editPortManagementEthernet(JFrame f, SnmpSession s) {
        MgmtPortsDialog d = editPortManagement(f, s);
        d.setInitialTabIndex(1);
        return d;
    }
    
    /**
     * Variant on MgmtPortsDialogNoIndex, returned as MgmtPortsDialog. Each of its three forms gets
     * the fixed index array {65}.
     */
    public static MgmtPortsDialog editManagementPorts(JFrame frame, SnmpSession session) {  
        MgmtPortsDialog dmd = new MgmtPortsDialogNoIndex(frame,session);
        
        String vSerial[] = {"tsDevMgmtSerialPortBaudRate",  "tsDevMgmtSerialPortDataBits",
                "tsDevMgmtSerialPortStopBits",
            "tsDevMgmtSerialPortParity"};
        
        EditMgmtPortsForm pSerial = new EditMgmtPortsForm(vSerial);
        pSerial.setIndex(new int[] {65});
        dmd.setAttr(pSerial, "Serial Port", "tsDevMgmtSerialPort", "port.serialConsole"); 
        
        // This Ethernet list has seven columns, without tsDevMgmtEnetPortAddressOption, which
        // editPortManagement includes.
        String vEther[] = {"tsDevMgmtEnetPortMacAddr", "tsDevMgmtEnetPortEnableAutoNegotiation",
            "tsDevMgmtEnetPortAdminStatus", "tsDevMgmtEnetPortOperStatus",
            "tsDevMgmtEnetPortIpAddr", "tsDevMgmtEnetPortNetmask",
            "tsDevMgmtEnetPortGateway"};
    
        EditMgmtPortsForm pEther = new EditMgmtPortsForm(vEther);
        pEther.setIndex(new int[] {65});
        dmd.setAttr(pEther, "Ethernet Port", "tsDevMgmtEnetPort", "port.managementEthernet"); 
        
        String vIb[] = {"tsDevMgmtIbPortAdminStatus", "tsDevMgmtIbPortOperStatus",
            "tsDevMgmtIbPortIpAddr", "tsDevMgmtIbPortNetmask",
            "tsDevMgmtIbPortGateway", 
            "tsDevMgmtIbPortAddressOption",
            };
        
        EditMgmtPortsForm pIb = new EditMgmtPortsForm(vIb);
        pIb.setIndex(new int[] {65});
        dmd.setAttr(pIb, "InfiniBand Port", "tsDevMgmtIbPort", "port.managementIb"); 
        return dmd;
    }
    
    /**
     * Management ports dialog on plain MgmtPortsDialog, with no setIndex calls. Its panel order
     * sets the tab indexes used by the Serial and Ethernet wrappers above.
     */
    public static MgmtPortsDialog editPortManagement(JFrame f, SnmpSession s) {

        MgmtPortsDialog d = new MgmtPortsDialog(f, s);
    
        String vSerial[] = {"tsDevMgmtSerialPortBaudRate" , "tsDevMgmtSerialPortDataBits",
                "tsDevMgmtSerialPortStopBits",
            "tsDevMgmtSerialPortParity"};
        
        EditMgmtPortsForm pSerial = new EditMgmtPortsForm(vSerial);
        d.setAttr(pSerial, "Serial Port", "tsDevMgmtSerialPort", "port.serialConsole"); 
        
        String vEther[] = {"tsDevMgmtEnetPortMacAddr", "tsDevMgmtEnetPortEnableAutoNegotiation",
            "tsDevMgmtEnetPortAdminStatus", "tsDevMgmtEnetPortOperStatus",
            "tsDevMgmtEnetPortIpAddr", "tsDevMgmtEnetPortNetmask",
            "tsDevMgmtEnetPortGateway", "tsDevMgmtEnetPortAddressOption",
            };
    
        EditMgmtPortsForm pEther = new EditMgmtPortsForm(vEther);
        d.setAttr(pEther, "Ethernet Port", "tsDevMgmtEnetPort", "port.managementEthernet"); 
        
        String vIb[] = {"tsDevMgmtIbPortAdminStatus", "tsDevMgmtIbPortOperStatus",
            "tsDevMgmtIbPortIpAddr", "tsDevMgmtIbPortNetmask",
            "tsDevMgmtIbPortGateway", "tsDevMgmtIbPortAddressOption",
            };
    
        EditMgmtPortsForm pIb = new EditMgmtPortsForm(vIb);
        d.setAttr(pIb, "InfiniBand Port", "tsDevMgmtIbPort", "port.managementIb"); 
    
        return d;
    }

    /**
     * Card IP statistics graph, built on EnetCardDMDialog and GraphCardTable rather than the plain
     * classes the port graphs use.
     */
    public static DMDialog graphCardEthernet(JFrame f, SnmpSession s) {

    	DMDialog d = new EnetCardDMDialog(f, s);

        String vIp[] = {
             "tsIpInReceives",
             "tsIpInHdrErrors",
             "tsIpInHdrChksumErr",
             "tsIpInAddrErrors",
             "tsIpForwDatagrams",
             "tsIpInUnknownProtos",
             "tsIpInDiscards",
             "tsIpInDelivers",
             "tsIpOutRequests",
             "tsIpOutDiscards",
             "tsIpOutNoRoutes",
             "tsIpFragOKs",
             "tsIpFragFails",
             "tsIpFragCreates"
         };
        // The same fourteen tsIp counters appear in the IP tab of graphPort; only the panel class
        // and key string differ.
        GraphCardTable pIp = new GraphCardTable(vIp);
        d.setAttr(pIp, "IP", "tsIp", "menu.graph.card.ip");

         return d;
    }

    /**
     * Graphs the fourteen SRP and FCP gateway counters. editSRP lists them in another order, after
     * a slot id column.
     */
    public static DMDialog graphCardFibreChannel(JFrame f, SnmpSession s) {
        	DMDialog d = new DMDialog(f, s);
        	
            String[] vGateway = {
                 "tsSrpStatisticGatewayLinkEvents",
                 "tsSrpStatisticGatewaySrpInitiatedIos",
                 "tsSrpStatisticGatewaySrpCmdsCompleted",
                 "tsSrpStatisticGatewaySrpBytesRead",
                 "tsSrpStatisticGatewaySrpBytesWritten",
                 "tsSrpStatisticGatewaySrpConnections",
                 "tsSrpStatisticGatewaySrpCmdsOutstanding",
                 "tsSrpStatisticGatewaySrpErrors",
                 "tsSrpStatisticGatewayFcpInitiatedIos",
                 "tsSrpStatisticGatewayFcpCmdsCompleted",
                 "tsSrpStatisticGatewayFcpBytesRead",
                 "tsSrpStatisticGatewayFcpBytesWritten",
                 "tsSrpStatisticGatewayFcpCmdsOutstanding",
                 "tsSrpStatisticGatewayFcpErrors",
            };
            // GraphTableCardHeader is assigned to a GraphTable variable, so it is a GraphTable
            // subtype.
            GraphTable pGateway = new GraphTableCardHeader(vGateway);
            d.setAttr(pGateway, "SrpGateway", "tsSrpStatisticGateway", "menu.graph.card.srpGateway");
            
            return d;
       }

     /**
      * Port graph dialog with interface, Ethernet and IP tabs.
      */
     public static DMDialog graphPort(JFrame f, SnmpSession s) {

     	DMDialog d = new DMDialog(f, s);

         // IF-MIB counters: the 64-bit ifHC octet and packet counters together with 32-bit
         // discard, error and unknown-protocol counters. graphPortInfiniBand and
         // graphPortFibreChannel repeat this list exactly.
         String[] c2 = { "ifHCInOctets",
         				"ifHCInUcastPkts",
         				"ifHCInMulticastPkts",
         				"ifHCInBroadcastPkts",
         				"ifInDiscards",
         				"ifInErrors",
         				"ifInUnknownProtos",
        
                         "ifHCOutOctets",
                         "ifHCOutUcastPkts",
         				"ifHCOutMulticastPkts",
         				"ifHCOutBroadcastPkts",
         				"ifOutDiscards",
         				"ifOutErrors",
         				 
         };

         GraphTable panel2 = new GraphTable(c2);
         d.setAttr(panel2, "Interface", "if", "menu.graph.port.interface");

        // EtherLike-MIB dot3Stats error and collision counters, registered under the dot3Stats
        // prefix.
        String[] c3 = {
            "dot3StatsAlignmentErrors",
            "dot3StatsFCSErrors",
            "dot3StatsSingleCollisionFrames",
            "dot3StatsMultipleCollisionFrames",
            "dot3StatsSQETestErrors",
            "dot3StatsDeferredTransmissions",
            "dot3StatsLateCollisions",
            "dot3StatsExcessiveCollisions",
            "dot3StatsInternalMacTransmitErrors",
            "dot3StatsCarrierSenseErrors",
            "dot3StatsFrameTooLongs",
            "dot3StatsInternalMacReceiveErrors"
        };

        GraphTable panel3 = new GraphTable(c3);
        d.setAttr(panel3, "Ethernet", "dot3Stats", "menu.graph.port.ethernet");

        String vIp[] = {
             "tsIpInReceives",
             "tsIpInHdrErrors",
             "tsIpInHdrChksumErr",
             "tsIpInAddrErrors",
             "tsIpForwDatagrams",
             "tsIpInUnknownProtos",
             "tsIpInDiscards",
             "tsIpInDelivers",
             "tsIpOutRequests",
             "tsIpOutDiscards",
             "tsIpOutNoRoutes",
             "tsIpFragOKs",
             "tsIpFragFails",
             "tsIpFragCreates"
         };
        GraphTable pIp = new GraphTable(vIp);
        d.setAttr(pIp, "IP", "tsIp", "menu.graph.port.ip");

    	 return d;
     }

    /**
     * InfiniBand port graph with only the interface counters tab.
     */
    public static DMDialog graphPortInfiniBand(JFrame f, SnmpSession s) {

        DMDialog d = new DMDialog(f, s);
        
        String[] c2 = { "ifHCInOctets",
                "ifHCInUcastPkts",
                "ifHCInMulticastPkts",
                "ifHCInBroadcastPkts",
                "ifInDiscards",
                "ifInErrors",
                "ifInUnknownProtos",
       
                       "ifHCOutOctets",
                       "ifHCOutUcastPkts",
                "ifHCOutMulticastPkts",
                "ifHCOutBroadcastPkts",
                "ifOutDiscards",
                "ifOutErrors",
                         
        };

        GraphTable panel2 = new GraphTable(c2);
        d.setAttr(panel2, "Interface", "if", "menu.graph.port.interface");

        return d;
    }
    
    /**
     * Fibre Channel port graph: the interface counters tab plus a tsFcPortStat tab of link, FCP
     * and frame counters.
     */
    public static DMDialog graphPortFibreChannel(JFrame f,SnmpSession s) {

        DMDialog d = new DMDialog(f, s);
        
        String[] c2 = { "ifHCInOctets",
                "ifHCInUcastPkts",
                "ifHCInMulticastPkts",
                "ifHCInBroadcastPkts",
                "ifInDiscards",
                "ifInErrors",
                "ifInUnknownProtos",
       
                       "ifHCOutOctets",
                       "ifHCOutUcastPkts",
                "ifHCOutMulticastPkts",
                "ifHCOutBroadcastPkts",
                "ifOutDiscards",
                "ifOutErrors",
                         
        };
        GraphTable panel2 = new GraphTable(c2);
        d.setAttr(panel2, "Interface", "if", "menu.graph.port.interface");

        String[] c4 = {
            "tsFcPortStatFcSecondsSinceLastReset",
            "tsFcPortStatLinkEvents",
                    
            "tsFcPortStatFcpCmdsOutstanding" ,
            "tsFcPortStatFcpCmdsCompleted" ,
            "tsFcPortStatFcpErrors" ,
                    
            "tsFcPortStatFcInitiatorIO" ,
            "tsFcPortStatFcTxFrames" ,
            "tsFcPortStatFcTxWords" ,
            "tsFcPortStatFcRxFrames" ,
            "tsFcPortStatFcRxWords" ,
            "tsFcPortStatFcLIPCount" ,
            "tsFcPortStatFcNOSCount" ,
            "tsFcPortStatFcErrorFrames" ,
            "tsFcPortStatFcDumpedFrames" ,
            "tsFcPortStatFcLinkFailureCount" ,
            "tsFcPortStatFcLossOfSyncCount" ,
            "tsFcPortStatFcLossOfSignalCount" ,
            "tsFcPortStatFcPrimitiveSeqProtocolErrCount" ,
            "tsFcPortStatFcInvalidTxWordCount" ,
            "tsFcPortStatFcInvalidCRCCount" ,
                     
        };

        GraphTable panel4 = new GraphTable(c4);
        d.setAttr(panel4, "FibreChannel", "tsFcPortStat", "menu.graph.port.fibreChannel");
        
        return d;
    }
    
    /**
     * Returns BackupConfigDialog as java.awt.Dialog, so callers see only the AWT Dialog API unless
     * they cast. The next five methods follow the same pattern for their own dialog classes.
     */
    public static Dialog backupConfig(JFrame f, SnmpSession s) {
        BackupConfigDialog d = new BackupConfigDialog(f,s);
        return d;
    }
    
    public static Dialog fileManagement(JFrame f, SnmpSession s) {
        FileManagementDialog d = new FileManagementDialog(f,s);
        return d;
    }
    
    public static Dialog bootConfig(JFrame f, SnmpSession s) {
        BootConfigDialog d = new BootConfigDialog(f,s);
        return d;
    }
    
    public static Dialog dateTime(JFrame f, SnmpSession s) {
        DateTimeDialog d = new DateTimeDialog(f,s);
        return d;
    }
    
    public static Dialog ipBridging(JFrame f, SnmpSession s) {
        BridgingManagerDialog d = new BridgingManagerDialog(f,s);
        return d;
    }
    
    public static Dialog ipRedundancy(JFrame f, SnmpSession s) {
        EnRdncyDialog d = new EnRdncyDialog(f,s);
        return d;
    }
    
}
