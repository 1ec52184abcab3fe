/*
 * Keeps a most-recently-used list of device connections (a name plus read and write communities)
 * and reads or writes it as a text file in the working directory. record moves a known name to the
 * front with its new communities, or puts a new one at the front, dropping the last entry when the
 * list already holds MAX items. load appends entries parsed from the file, and save writes them
 * back one per line in list order.
 */
package com.galtetix.dm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * holds data about the last opened devices
 *
 */
public class LastOpened {
    static final String FILENAME = "dmlastopen.txt";
    /**
     * Checked by record: when 21 entries are already held, recording a new name first removes
     * index 20, the last entry.
     */
    static final int MAX = 21; // 0 - 20
    static LastOpened _instance;
    private ArrayList lastOpenedList = new ArrayList(MAX);

    static LastOpened getInstance() {
        if (_instance == null) {
            _instance = new LastOpened();
        }

        return _instance;
    }

    /**
     * The returned array keeps list order, so a device recorded most recently is first.
     */
    public DeviceConnectData[] getLastOpenedDevices() {
    DeviceConnectData[] lastOpened = new DeviceConnectData[lastOpenedList.size()];
        for (int i = 0; i < lastOpenedList.size(); i++) {
            lastOpened[i] = (DeviceConnectData)lastOpenedList.get(i);
        }
        return lastOpened;
    }

    /**
     * Example: with [A, B, C], recording B updates B's communities, removes it from index 1 and
     * reinserts it at the front, giving [B, A, C]; recording a new D instead gives [D, A, B, C].
     */
    void record(String deviceName, String readCommunity, String writeCommunity) {
        DeviceConnectData last = null;
        int index = findDeviceIndex(deviceName);
        if (index == -1) {
            if (lastOpenedList.size() == MAX) {
                removeItem(MAX - 1);
            }
            last = new DeviceConnectData(deviceName, readCommunity, writeCommunity);
        } else {
            last = (DeviceConnectData)lastOpenedList.get(index);
            last.setDeviceName(deviceName);
            last.setReadCommunity(readCommunity);
            last.setWriteCommunity(writeCommunity);
            removeItem(index);
        }
        lastOpenedList.add(0, last);
    }

    void load() throws IOException{
        BufferedReader in = new BufferedReader(new FileReader(FILENAME));
        try {
            String buf;
            while((buf = in.readLine()) != null) {
                // an empty line is skipped, a line beginning with '#' is treated like a comment
                if (buf.length() == 0 || buf.charAt(0) == '#') {
                   continue;
                }
                int i = 0;
                StringTokenizer st = new StringTokenizer(buf);
                String tokens[] = new String[3];
                // Only the first three whitespace-separated tokens are kept. A line holding just a
                // name leaves both communities null, and any further tokens are ignored.
                while(st.hasMoreTokens() && i < 3) {
                    tokens[i++] = st.nextToken();
                }
                // the first field is the device name
                if (tokens[0] == null || tokens[0].trim().length() <= 0) {
                    continue;
                }
                DeviceConnectData data = new DeviceConnectData(tokens[0], tokens[1], tokens[2]);
                lastOpenedList.add(data);
            }
        } catch (IOException ex) {
            throw ex;
        } finally {
            in.close();
        }
    }

    void save() throws IOException{
        BufferedWriter out = new BufferedWriter(new FileWriter(FILENAME));
        try {
            for(int i = 0; i < lastOpenedList.size(); i++) {
                DeviceConnectData data = (DeviceConnectData)lastOpenedList.get(i);
                // first field
                out.write(data.getDeviceName());
                // Communities are written only when passwords are to be saved; otherwise each line
                // holds just the name, which load reads back with null communities.
                if (DeviceManager._SavePassword) {
                    // second field
                    if (data.getReadCommunity() != null) {
                        out.write(' ');
                        out.write(data.getReadCommunity());
                    }

                    // third field
                    if (data.getWriteCommunity() != null) {
                        out.write(' ');
                        out.write(data.getWriteCommunity());
                    }
                }
                out.newLine();
            }
        } catch (IOException ex) {
            throw ex;
        } finally {
            out.close();
        }
    }

    /**
     * Returns the first index whose name equals deviceName exactly, comparing case-sensitively, or
     * -1 if there is none; null slots are skipped.
     */
    private int findDeviceIndex(String deviceName) {
        int index = -1;
        for(int i = 0; i < lastOpenedList.size(); i++) {
            Object obj = lastOpenedList.get(i);
            if (obj == null) {
                continue;
            }
            DeviceConnectData data = (DeviceConnectData)obj;
            if (data.getDeviceName().equals(deviceName)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void removeItem(int index) {
        lastOpenedList.remove(index);
    }
}
