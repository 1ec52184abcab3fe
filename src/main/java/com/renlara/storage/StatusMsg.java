package com.renlara.storage;

/**
 * A status message of a task and how serious it is.
 */
public class StatusMsg {

    /**
     * The constructor does not check the severity, so any int is held as given.
     */
    public static final int INFO = 1;
    /** Severities from ERROR on are errors */
    public static final int ERROR = 3;

    private final String text;
    private final int severity;

    public StatusMsg(String text, int severity) {
        this.text = text;
        this.severity = severity;
    }

    public String getText() {
        return text;
    }

    public int getSeverity() {
        return severity;
    }
}
