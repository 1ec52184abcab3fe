package com.galtetix.dm;

import com.galtetix.lib.jnm.TrapLog;
import com.galtetix.lib.snmp.MibNode;
import com.galtetix.lib.snmp.SnmpCallbackIf;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpLog;
import com.galtetix.lib.snmp.SnmpOID;
import com.galtetix.lib.snmp.SnmpPDU;
import com.galtetix.lib.snmp.SnmpSession;
import com.galtetix.lib.snmp.SnmpTimeticks;
import com.galtetix.lib.snmp.SnmpVarBind;
import com.galtetix.lib.ui.Util;
import com.galtetix.lib.util.Array;
import com.galtetix.lib.util.Sort;
import com.galtetix.lib.util.SortIf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The physicalstatus object
 */
public class PhysicalStatus implements Runnable, SnmpCallbackIf {
    /**
     * This carries one SNMP callback onto the event dispatch thread. All response state is then
     * handled on a single thread.
     */
    protected class CallbackProcessor implements Runnable {
        SnmpSession session = null;
        int reqid;
        SnmpPDU pdu = null;
        boolean timedOut = false;

        public CallbackProcessor(SnmpSession session, int reqid, SnmpPDU pdu, boolean timedOut) {
            this.session = session;
            this.reqid = reqid;
            this.pdu = pdu;
            this.timedOut = timedOut;
        }

        public void run() {
            processCallback(session, reqid, pdu, timedOut);
        }
    }

    static PhysicalStatus _Instance;
    static boolean _StatusPollTimerEnable = true;
    static int _StatusPollInterval = 20;
    static int _HotswapCycles = 1;
    static int _HotswapCounter;

    static long _SysUpTime;
    static long _SysUpTimeStamp;
    static boolean _IsCommAlive;

    DeviceManager _dm;
    PhysicalView _view;

    Array _statusPDU;
    SnmpPDU _statusResponse[];
    int _statusResponseCount;
    SortedStatusResponse _sortedStatusResponse;
    /**
     * The poll interval is in seconds and is converted to milliseconds. The default of 20 gives
     * 20000.
     */
    int _delay = _StatusPollInterval * 1000;

    private Thread _pollingThread;
    private boolean _enabled = true;
    private boolean _requestPending = false;

    //
    // Request id of the first PDU of the current poll; -1 after a timeout.
    //
    private int leadReqId = -1;

    private PhysicalStatus() {
        _dm = Discover._Dm;
        _view = Discover.getInstance()._view;
    }

    public synchronized static PhysicalStatus getInstance() {
        if (_Instance == null) {
            _Instance = new PhysicalStatus();
        }

        return _Instance;
    }

    public void run() {
        while (isTimerEnabled() && _pollingThread == Thread.currentThread()) {
            // If a request is still pending, getStatus returns at once, so a slow device skips
            // polls instead of stacking them up.
            PhysicalStatus.getInstance().getStatus();

            try {
                Thread.sleep(_delay);
            } catch (InterruptedException ex) {
            }
        }
    }

    public void clear() {
        //
        // Clear in preparation for rediscovery
        //
        _statusPDU = null;
        _statusResponse = null;
        _statusResponseCount = 0;
        setRequestPending(false);
    }

    public static long getSysUpTime() {
        // Timeticks are hundredths of a second. Adding elapsed milliseconds divided by 10
        // extrapolates the agent's uptime: 2500 ms after the stamp adds 250 ticks.
        return _SysUpTime +
            ((System.currentTimeMillis() - _SysUpTimeStamp) / 10);
    }

    public static boolean isCommunicationAlive() {
        return _IsCommAlive;
    }

    public static final int getHotswapPeriod() {
        return _HotswapCycles;
    }

    public static final void setHotswapPeriod(int period) {
        _HotswapCycles = period;
    }

    /**
     * The polling interval has changed
     *
     */
    public void resetStatusTimerInterval() {
        _Instance._delay = _StatusPollInterval * 1000;

        if (isStatusTimerRunning()) {
            // The interrupt wakes the poller from its sleep, so the new delay takes effect right
            // away and a poll runs at once.
            _pollingThread.interrupt();
            _HotswapCounter = 0;
        }
    }

    /**
     * Is the timer running now?
     *
     */
    public final boolean isStatusTimerRunning() {
        return (_pollingThread != null) && _pollingThread.isAlive();
    }

    /**
     * Enable or disable the status timer thread
     *
     */
    public synchronized void setStatusTimer(boolean enable) {
        // A poller that has seen the timer disabled is ending: a new one takes over, and the old
        // one, no longer _pollingThread, ends even if it has not looked yet.
        boolean running = isStatusTimerRunning() && _enabled;

        _enabled = enable;

        if (enable && !running) {
            _pollingThread = new Thread(this, "PhysicalStatus");
            _pollingThread.start();
            _HotswapCounter = 0;
        } else if (!enable && running) {
            // The interrupt ends the sleep early. The run loop then sees _enabled is false and
            // exits.
            _pollingThread.interrupt();
        }
    }

    public synchronized boolean isTimerEnabled() {
        return _enabled;
    }

    /**
     * Build the SNMP status query PDU
     */
    public void getStatus() {
        if (isRequestPending()) {
            return;
        }

        //
        // Build the request
        //
        if (_statusPDU == null) {
            //
            // The number of varbinds per PDU is limited by
            // Discover._MaxVarBindInPDU.
            //
            _statusPDU = new Array();

            //
            // Create the first PDU in the list (GetRequest)
            //
            SnmpPDU pdu = new SnmpPDU((byte) -96, new Array());
            //
            // The first varbind is sysUpTime.
            //
            pdu.addNull(
                    new SnmpOID(MibNode.get("sysUpTime").getOid(), 0));
            // Zero means no uptime seen yet. The reboot check skips the first response.
            _SysUpTime = 0;

            //
            // Skip over sysuptime
            //
            int vbOffset = 1;
            // Offset 0 is reserved for sysUpTime. In the callback, an offset of 0 means the
            // element has no status to read.
            int max = _view._elements.size();

            for (int i = 0; i < max; ++i) {
                PhysicalElement e = ((PhysicalElement)_view._elements.elementAt(i));

                String[] statusVar = e.getStatusVar();

                // If there is any status to monitor
                if (statusVar != null) {
                    int[][] multipleStatusVarIndices = e.getStatusVarIndices(e._index);

                    // Check if the current PDU can hold all these varbinds
                    // contained in this element
                    if ((pdu.getVariables().size() + statusVar.length *
                            (multipleStatusVarIndices == null ? 1 : multipleStatusVarIndices.length)) >
                            Discover._MaxVarBindInPDU) {
                        // Queue the full PDU
                        _statusPDU.addElement(pdu);

                        //
                        // Create a brand new PDU
                        //
                        pdu = new SnmpPDU((byte) -96, new Array());
                    }

                    if (multipleStatusVarIndices == null) {
                        for (int j = 0; j < statusVar.length; j++) {
                            pdu.addNull(new SnmpOID(MibNode.parseName(statusVar[j]), e.getStatusVarIndex(e._index)));
                        }

                        // Remember where this element's varbinds start
                        // in the response varbind list
                        e._statusVarBindListOffset = vbOffset;
                        vbOffset += statusVar.length;
                    } else {
                        for (int j = 0; j < statusVar.length; j++) {
                            for (int k = 0; k < multipleStatusVarIndices.length; k++) {
                                pdu.addNull(new SnmpOID(MibNode.parseName(
                                            statusVar[j]), multipleStatusVarIndices[k]));
                            }
                        }

                        // Remember where this element's varbinds start
                        // in the response varbind list
                        e._statusVarBindListOffset = vbOffset;
                        vbOffset += statusVar.length * multipleStatusVarIndices.length;
                    }
                }

            }

            //
            // Add the final PDU to the PDU list
            //
            _statusPDU.addElement(pdu);
            //
            // Allocate the response array
            //
            _statusResponse = new SnmpPDU[_statusPDU.size()];

            //
            // If this is the first request, allocate the sorted status response object.
            //
            if (_sortedStatusResponse == null) {
                _sortedStatusResponse = new PhysicalStatus.SortedStatusResponse();
            }
        }

        //
        // Send all PDUs in the request (in non-blocking mode).
        //
        try {
            // Delay is half of average network delay in ms.
            int delay = (Discover.getSession()).getAverageRoundTripDelay() / 2;

            int requestId = 0;

            for (int i = 0; i < _statusPDU.size(); ++i) {
                // pause between consecutive PDUs
                if (i > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException ex) {
                        // A poll sent in part never completes: send the rest, and keep the
                        // interrupt for the run loop.
                        Thread.currentThread().interrupt();
                    }
                }

                SnmpPDU pdu = (SnmpPDU)_statusPDU.elementAt(i);
                // Assumes incremental request id's for each reponse PDU
                requestId = SnmpSession.getReqId();
                pdu.setReqid(requestId);

                // Set the request id of the 1st response PDU we will receive
                if (i == 0) {
                    leadReqId = requestId;
                }

                // Send the request
                (Discover.getSession()).send(pdu, this);
                // The pending flag is set after the first send, so getStatus will not start a new
                // poll until the callback clears it.
                setRequestPending(true);
            }
        } catch (SnmpException ex) {
            SnmpLog.println(ex);
            // The rest of the poll is not sent: drop it, so that the next poll starts anew
            leadReqId = -1;
            _statusResponseCount = 0;
            setRequestPending(false);
        }
    }

    private synchronized boolean isRequestPending() {
        return _requestPending;
    }

    private synchronized void setRequestPending(boolean pending) {
        _requestPending = pending;
    }

    class SortedStatusResponse implements SortIf {
        public Object elementAt(int index) {
            return _statusResponse[index];
        }

        public void swap(int i, int j) {
            SnmpPDU t = _statusResponse[i];
            _statusResponse[i] = _statusResponse[j];
            _statusResponse[j] = t;
        }

        /**
         * Null slots, meaning no response stored, sort to the end.
         */
        public boolean lt(Object first, Object second) {
            // NULL pointers are greater than all others
            if (first == null) {
                return false;
            } else if (second == null) {
                return true;
            }

            SnmpPDU firstPdu = (SnmpPDU)first;
            SnmpPDU secondPdu = (SnmpPDU)second;

            return firstPdu.getReqid() < secondPdu.getReqid();
        }
    }

    //
    // Rediscover after the specified (ms) delay. Use a timer to rediscover
    // so we don't tie up the notifier thread.
    //
    public void rediscover(final String message, int delayMs) {
        setStatusTimer(false);

        Timer timer =
            new Timer(delayMs,
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        //
                        // Rediscover device
                        //
                        Discover.getInstance().rediscover();
                        _dm.setStatus(
                            TrapLog.getDateFormat().format(new Date()) +
                            message);
                        //
                        // Restart the polling thread
                        //
                        setStatusTimer(_StatusPollTimerEnable);
                    }
                });
        timer.setRepeats(false);
        timer.start();
    }

    //--------------------------------------------------------------------------------------
    // Method:         callback
    //--------------------------------------------------------------------------------------
    //
    // This is the entry point after the SnmpSession calls the callback method
    //
    // Forward the result to the event dispatch thread.
    //
    public void callback(SnmpSession session, int reqid, SnmpPDU pdu, boolean timedOut) {
        SwingUtilities.invokeLater(new CallbackProcessor(session, reqid, pdu, timedOut));
    }

    protected void processCallback(SnmpSession session, int reqid, SnmpPDU pdu, boolean timedOut) {
        if (_statusResponse == null) {
            //
            // Poller has been cleared for rediscovery, don't process a previous request
            //
            return;
        }

        //
        // Ignore responses from a previously opened device.
        //
        if (!pdu.getAddress().equals(Discover._Session.getAddress())) {
            // This compares against the current session, so late replies from a device opened
            // earlier are dropped.
            SnmpLog.println("ignore " + pdu.getHostAddress() +
                ": previously opened poll response");
            return;
        }

        //
        // Ignore PDUs with ids less than the first valid poll request id,
        // or any response after a timed out poll.
        //
        if (leadReqId == -1 || reqid < leadReqId) {
            return;
        }

        // Add this PDU to array
        _statusResponse[_statusResponseCount] = pdu;
        _statusResponseCount++;

        // Processing waits for as many callbacks as PDUs. A timed-out PDU ends the poll as a
        // timeout at once; the rest of its callbacks are then ignored.
        if (timedOut || _statusResponseCount == _statusResponse.length) {
            if (!timedOut) {
                Array varBindList = pdu.getVariables(); // valid if there is a single response

                if (_statusResponseCount > 1) {
                    //
                    // Sort the responses by request id and create
                    // a unified varbind list
                    //
                    Sort.quickSort(_sortedStatusResponse, 0, _statusResponse.length - 1);

                    //
                    // Build a master list containing all
                    // returned varbinds
                    //
                    int size = 0;

                    for (int i = 0; i < _statusResponse.length; ++i) {
                        size += _statusResponse[i].getVariables().size();
                    }

                    varBindList = new Array(size);

                    for (int i = 0; i < _statusResponse.length; ++i) {
                        Array vbl = _statusResponse[i].getVariables();
                        size = vbl.size();

                        for (int j = 0; j < size; ++j) {
                            varBindList.addElement(vbl.elementAt(j));
                        }
                    }
                }

                //
                // Process all returned status values with the particular physical
                // element. It is expected that the order of the responses is
                // in the same order as the requests.
                //
                _statusResponseCount = 0;
                setRequestPending(false);

                //
                // Process the status
                //
                int max = _view._elements.size();

                //
                // Verify sysUptime is in the varbind list (TimeTicks type)
                //
                SnmpVarBind vb = (SnmpVarBind)varBindList.elementAt(0);

                // 67 is the SNMP TimeTicks tag. Anything else in slot 0 means the poll failed, and
                // the pending flag has already been cleared.
                if (vb.getVar().getType() != 67) {
                    SnmpLog.println(vb +
                        " Invalid poll response: " + SnmpException.toError(pdu.getError()));
                    return;
                }

                long upTime = ((SnmpTimeticks)vb.getVar()).getValue();

                // An uptime lower than the last one seen means the agent restarted. Polling stops
                // and rediscovery is scheduled.
                if ((_SysUpTime != 0) && (upTime < _SysUpTime)) {
                    //
                    // The device has rebooted: rediscover it after 0ms delay.
                    //
                    try {
                        _SysUpTime = upTime;

                        rediscover(": device has rebooted (sysuptime).", 0);
                    } catch (Exception ex) {
                        Util.errorMessage(_dm, ex);
                    }
                    return;
                }

                _SysUpTime = upTime;

                //
                // Set the system uptime stamp
                //
                _SysUpTimeStamp = pdu.getTimeReceived();
                _IsCommAlive = true;

                for (int i = 0; i < max; ++i) {
                    PhysicalElement e = ((PhysicalElement)_view._elements.elementAt(i));

                    try {
                        // The NULL check looks only at the element's first varbind. Type 5 is the
                        // ASN.1 NULL tag, which is what comes back when the agent returns no
                        // value.
                        if (e._statusVarBindListOffset > 0) {
                            if (
                                ((SnmpVarBind)varBindList.elementAt(
                                    e._statusVarBindListOffset)).getVar().
                                getType() == 5 // NULL type
                            ) {
                                //
                                // If request for a particular object fails,
                                // assume that it is a invalid object.
                                //
                                e.disable();
                            } else {
                                //
                                // Update the element from its varbinds
                                //
                                e.setStatus(
                                    varBindList, e._statusVarBindListOffset,
                                    _view);
                            }
                        }
                    } catch (Exception ex) {
                        SnmpLog.println(ex);
                    }
                }

                //
                // Redraw the graphics
                //
                _view.repaint();

                if (_dm.getStatus().startsWith("Timeout since")) {
                    _dm.clearStatus();
                }

                _HotswapCounter++;

                // The hot-swap scan runs once every _HotswapCycles successful polls. A value of 1
                // means every poll.
                if (_HotswapCounter >= _HotswapCycles) {
                    //
                    // Poll for hotswappable modules
                    //
                    try {
                        Discover._root.hotSwap(Discover.getSession());
                    } catch (SnmpException ex) {
                        SnmpLog.println(ex);
                    }

                    //
                    // Reset the hotswap counter
                    //
                    _HotswapCounter = 0;
                }

                System.gc();
            } else { // Poll request timed out
                _statusResponseCount = 0;
                leadReqId = -1;
                setRequestPending(false);

                //
                // Tell DeviceManager status is "unknown"
                //
                _IsCommAlive = false;

                //
                // Display timeout message unless it is already shown
                //
                if (!_dm.getStatus().startsWith("Timeout since")) {
                    _dm.setStatus(
                        "Timeout since " +
                        TrapLog.getDateFormat().format(new Date()));

                    //
                    // Turn off all modules
                    //
                    for (int i = 0; i < _view._elements.size(); ++i) {
                        PhysicalElement e = ((PhysicalElement)_view._elements.elementAt(i));

                        if (e._statusVarBindListOffset > 0) {
                            e.disable();
                        }
                    }

                    //
                    // Redraw the graphics
                    //
                    _view.repaint();
                }
            }
        }
    }
}
