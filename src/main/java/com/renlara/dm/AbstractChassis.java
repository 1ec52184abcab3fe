package com.renlara.dm;

import com.galtetix.dm.PhysicalElement;
import com.galtetix.dm.SystemAttrIf;
import com.galtetix.lib.jnm.IfIndexIf;

/**
 * The root element of a device: a chassis, with its device-wide attributes and its ifIndex
 * encoding. DmId creates one by name through a class loader of its own, so what the program
 * calls on it is declared here.
 */
public abstract class AbstractChassis extends PhysicalElement implements SystemAttrIf, IfIndexIf {

    /**
     * Names the UI resource file. A chassis with a file of its own overrides this.
     */
    public String getUiPropertiesFile() {
        return "ui.properties";
    }

    /** The ifIndex of a port given by card and port number */
    public abstract int nameToIfIndex(int card, int port);
}
