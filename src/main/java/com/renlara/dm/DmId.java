/*
 * Maps a device's SNMP sysObjectID to a chassis class name, then builds and caches a chassis
 * object for it, loading the class from jars chosen by the software version in sysDescr.
 * getDevice, getSystemAttributes and getIfIndex all go through getChassis. On first use getChassis
 * sets up the shared jar URLs and the parent loader. It then picks the class name by OID prefix
 * and asks getChassisObject to pick a version-specific URLClassLoader over jars under lib/,
 * resolved against the working directory. Built chassis are kept in a static map, so later calls
 * for the same OID and description return the same object.
 */
package com.renlara.dm;

import com.galtetix.dm.PhysicalElement;
import com.galtetix.dm.SystemAttrIf;
import com.galtetix.lib.jnm.IfIndexIf;
import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.snmp.SnmpOID;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;
import java.util.Map;

/**
Return the class name for the specific device depending on the
sysObjectID returned by the device.
*/
public class DmId {

    /**
     * Each device prefix is the common prefix plus one component. They are tested in the order
     * written in get and getChassis, and the first match wins; the four TCA prefixes share one
     * class.
     */
    public static final int[] SYS_OID_TS    = { 1, 3, 6, 1, 4, 1, 6203 };
    public static final int[] SYS_OID_IGR   = { 1, 3, 6, 1, 4, 1, 6203, 3 };
    public static final int[] SYS_OID_SC_90 = { 1, 3, 6, 1, 4, 1, 6203, 4 };
    public static final int[] SYS_OID_SC_120 = {1, 3, 6, 1, 4, 1, 6203, 5};
    public static final int[] SYS_OID_SC_270 = {1, 3, 6, 1, 4, 1, 6203, 6};
    public static final int[] SYS_OID_SC_270F = {1, 3, 6, 1, 4, 1, 6203, 106};
    public static final int[] SYS_OID_TCA_EN = { 1, 3, 6, 1, 4, 1, 6203, 10 };
    public static final int[] SYS_OID_TCA_FC = { 1, 3, 6, 1, 4, 1, 6203, 11 };
    public static final int[] SYS_OID_TCA_EN6 = { 1, 3, 6, 1, 4, 1, 6203, 12 };
    public static final int[] SYS_OID_TCA_FC4 = { 1, 3, 6, 1, 4, 1, 6203, 13 };
    public static final int[] SYS_OID_TCA_IBM_BC = {1, 3, 6, 1, 4, 1, 6203, 14};

    /**
     * Cache of built chassis keyed by sysObjectId.toString() + sysDescr. Only successful builds
     * are stored, and nothing here removes an entry; Hashtable synchronizes each single get or
     * put.
     */
    static Map _chassisMap = new Hashtable();

    /**
     * Returns only the class name from the same prefix table as getChassis, loads nothing and
     * ignores sysDescr; both tables must be changed together.
     */
    public static String get(SnmpOID sysObjectId, String sysDescr) throws SnmpException
    {
        if (sysObjectId.startsWith(SYS_OID_IGR))
            return "com.renlara.dm.ChassisIGR";
        else if (sysObjectId.startsWith(SYS_OID_SC_90))
            return "com.renlara.dm.ChassisSc90";
        else if(sysObjectId.startsWith(SYS_OID_SC_120))
            return "com.renlara.dm.ChassisTs120";
        else if (sysObjectId.startsWith(SYS_OID_SC_270))
            return "com.renlara.dm.ChassisTs270";
        else if (sysObjectId.startsWith(SYS_OID_SC_270F))
            return "com.renlara.dm.ChassisTs270Front";
        else if (sysObjectId.startsWith(SYS_OID_TCA_EN))
            return "com.renlara.dm.ChassisTca";
        else if (sysObjectId.startsWith(SYS_OID_TCA_FC))
            return "com.renlara.dm.ChassisTca";
        else if (sysObjectId.startsWith(SYS_OID_TCA_EN6))
            return "com.renlara.dm.ChassisTca";
        else if (sysObjectId.startsWith(SYS_OID_TCA_FC4))
            return "com.renlara.dm.ChassisTca";
        else if (sysObjectId.startsWith(SYS_OID_TCA_IBM_BC))
            return "com.renlara.dm.ChassisIbmBc";
        else
            throw new SnmpException("Unsupported device: " + sysObjectId);
    }

    /**
     * This method and the two below return the same cached object from getChassis, typed as
     * whichever view the caller needs, so AbstractChassis must serve as all three types.
     */
    public static PhysicalElement getDevice(SnmpOID sysObjectId, String sysDescr) throws SnmpException
    {
        return getChassis(sysObjectId, sysDescr);
    }

    public static SystemAttrIf getSystemAttributes(SnmpOID sysObjectId, String sysDescr) throws SnmpException
    {
        return getChassis(sysObjectId, sysDescr);
    }

    public static IfIndexIf getIfIndex(SnmpOID sysObjectId, String sysDescr) throws SnmpException
    {
        return getChassis(sysObjectId, sysDescr);
    }

    /**
     * Set on the first getChassis call and then shared by every loader built afterwards; commonUrl
     * is part of each version's search path.
     */
    private static URL commonUrl;
    private static URL currentUrl;

    /**
     * Parent of every URLClassLoader built below. With parent-first delegation, classes this
     * loader can already load, such as AbstractChassis, come from it, so the cast in each loader
     * method matches the type DmId itself uses.
     */
    private static ClassLoader commonLoader;

    public static AbstractChassis getChassis(SnmpOID sysObjectId, String sysDescr) throws SnmpException
    {
        // Runs while either URL is null. File.toURL does not require the file to exist, so a
        // missing jar shows up later as a failed class load and the "Cannot load" exception.
        if(commonUrl == null || currentUrl == null) {
            commonLoader = DmId.class.getClassLoader();

            try {
                commonUrl = new File("lib/common.jar").toURL();
                currentUrl = new File("lib/current.jar").toURL();
            }
            catch (Exception e) {
                e.printStackTrace();
                throw new SnmpException("Cannot find path: lib/common.jar or lib/current.jar");
            }
        }

        // The description is part of the key, so the same OID reported with two different sysDescr
        // strings gets two entries and two chassis objects, each possibly loaded from different
        // jars.
        String chassisId = sysObjectId.toString() + sysDescr;
        AbstractChassis chassis = (AbstractChassis)_chassisMap.get(chassisId);

        if (chassis == null) {
            // An unsupported OID throws here, before any class loading, and nothing is cached.
            String chassisClass = null;
            if (sysObjectId.startsWith(SYS_OID_IGR))
                chassisClass = "com.renlara.dm.ChassisIGR";
            else if (sysObjectId.startsWith(SYS_OID_SC_90))
                chassisClass = "com.renlara.dm.ChassisSc90";
            else if (sysObjectId.startsWith(SYS_OID_SC_120))
                chassisClass = "com.renlara.dm.ChassisTs120";
            else if (sysObjectId.startsWith(SYS_OID_SC_270))
                chassisClass = "com.renlara.dm.ChassisTs270";
            else if (sysObjectId.startsWith(SYS_OID_SC_270F))
                chassisClass = "com.renlara.dm.ChassisTs270Front";
            else if (sysObjectId.startsWith(SYS_OID_TCA_EN))
                chassisClass = "com.renlara.dm.ChassisTca";
            else if (sysObjectId.startsWith(SYS_OID_TCA_FC))
                chassisClass = "com.renlara.dm.ChassisTca";
            else if (sysObjectId.startsWith(SYS_OID_TCA_EN6))
                chassisClass = "com.renlara.dm.ChassisTca";
            else if (sysObjectId.startsWith(SYS_OID_TCA_FC4))
                chassisClass = "com.renlara.dm.ChassisTca";
            else if (sysObjectId.startsWith(SYS_OID_TCA_IBM_BC))
                chassisClass = "com.renlara.dm.ChassisIbmBc";
            else
                throw new SnmpException("Unsupported device: " + sysObjectId);

            // null means loading or instantiation failed after its stack trace was printed; it is
            // not cached, so the next call for the same key tries again.
            chassis = getChassisObject(chassisClass, sysDescr);
            if (chassis != null)
                _chassisMap.put(chassisId, chassis);
            else
                throw new SnmpException("Cannot load " + chassisClass + " for: " + sysDescr);
        }

        return chassis;
    }

    /**
     * sysDescr must be non-null. Versions are found by substring anywhere in the text, tested in
     * this order, so the RenlaraOS 1.1.x checks run before the bare "2.0.0" check. Descriptions
     * with "2.1.0" or "2.5.0" both use the current jars.
     */
    private static AbstractChassis getChassisObject(String chassisClass, String sysDescr) throws SnmpException
    {
        AbstractChassis chassis = null;
        // Only the final else throws; each loader branch returns null on failure instead, which
        // getChassis turns into the "Cannot load" exception.
        if(sysDescr.indexOf("RenlaraOS 1.1.1") != -1)
            chassis = getRel111Chassis(chassisClass);
        else if(sysDescr.indexOf("RenlaraOS 1.1.2") != -1)
            chassis = getRel112Chassis(chassisClass);
        else if(sysDescr.indexOf("RenlaraOS 1.1.3") != -1)
            chassis = getRel113Chassis(chassisClass);
        else if(sysDescr.indexOf("2.0.0") != -1)
            chassis = getRel200Chassis(chassisClass);
        else if(sysDescr.indexOf("2.1.0") != -1 || sysDescr.indexOf("2.5.0") != -1)
            chassis = getCurrentChassis(chassisClass);
        else
            throw new SnmpException("Unsupported chassis software version: " + sysDescr + "\n" +
                                    "You must use a newer version of the Element Manager.");

        return chassis;
    }

    /**
     * Uses current.jar before common.jar, after the parent loader; a class present in both comes
     * from current.jar.
     */
    private static AbstractChassis getCurrentChassis(String chassisClass)
    {
        AbstractChassis chassis = null;

        try {
            URL [] curPathUrls = new URL[] { currentUrl, commonUrl };
            // A new loader is made on every call, so each cached chassis has its own loader and
            // its own copy of the chassis class.
            ClassLoader curClassLoader = new URLClassLoader(curPathUrls, commonLoader);
            // newInstance needs an accessible no-argument constructor. A ClassNotFoundException,
            // an instantiation error or a ClassCastException from the cast is caught here, and
            // null is returned.
            chassis = (AbstractChassis)(curClassLoader.loadClass(chassisClass).newInstance());
        }
        catch (Exception e) { e.printStackTrace(); }

        return chassis;
    }

    private static AbstractChassis getRel111Chassis(String chassisClass)
    {
        AbstractChassis chassis = null;

        try {
            final URL ftpClientUrl    = new File("lib/commons-net-ftp.jar").toURL();
            final URL r111Url = new File("lib/rel111.jar").toURL();
            final URL r112Url = new File("lib/rel112.jar").toURL();
            final URL r113Url = new File("lib/rel113.jar").toURL();

            // Search order after the parent is rel111, rel112, rel113, common, then the FTP client
            // jar. A class found in several release jars is taken from the earliest, so rel111
            // overrides the later releases; only this version adds the FTP jar.
            URL [] rel111PathUrls = new URL[] { r111Url, r112Url, r113Url, commonUrl, ftpClientUrl };
            ClassLoader rel111ClassLoader = new URLClassLoader(rel111PathUrls, commonLoader);
            chassis = (AbstractChassis)(rel111ClassLoader.loadClass(chassisClass).newInstance());
        }
        catch (Exception e) { e.printStackTrace(); }

        return chassis;
    }

    private static AbstractChassis getRel112Chassis(String chassisClass)
    {
        AbstractChassis chassis = null;

        try {
            final URL r112Url = new File("lib/rel112.jar").toURL();
            final URL r113Url = new File("lib/rel113.jar").toURL();

            // Same layering as release 1.1.1 without rel111 and the FTP jar: rel112 overrides
            // rel113, which overrides common.
            URL [] rel112PathUrls = new URL[] { r112Url, r113Url, commonUrl };
            ClassLoader rel112ClassLoader = new URLClassLoader(rel112PathUrls, commonLoader);
            chassis = (AbstractChassis)(rel112ClassLoader.loadClass(chassisClass).newInstance());
        }
        catch (Exception e) { e.printStackTrace(); }

        return chassis;
    }

    private static AbstractChassis getRel113Chassis(String chassisClass)
    {
        AbstractChassis chassis = null;

        try {
            final URL r113Url = new File("lib/rel113.jar").toURL();

            // Only rel113 and common are searched, so classes found only in the older release jars
            // are not visible here.
            URL [] rel113PathUrls = new URL[] { r113Url, commonUrl };
            ClassLoader rel113ClassLoader = new URLClassLoader(rel113PathUrls, commonLoader);
            chassis = (AbstractChassis)(rel113ClassLoader.loadClass(chassisClass).newInstance());
        }
        catch (Exception e) { e.printStackTrace(); }

        return chassis;
    }

    private static AbstractChassis getRel200Chassis(String chassisClass)
    {
        AbstractChassis chassis = null;

        try {
            final URL r200Url = new File("lib/rel200.jar").toURL();

            // Release 2.0.0 uses its own jar plus common and none of the 1.1.x jars.
            URL [] rel200PathUrls = new URL[] { r200Url, commonUrl };
            ClassLoader rel200ClassLoader = new URLClassLoader(rel200PathUrls, commonLoader);
            chassis = (AbstractChassis)(rel200ClassLoader.loadClass(chassisClass).newInstance());
        }
        catch (Exception e) { e.printStackTrace(); }

        return chassis;
    }
}
