// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.plusmpm.parser.wrapper;

/**
 * Stand-in for the host platform: the translation key of a package, a process or a data field,
 * such as "meetings.meeting.title".
 */
public class XpdlKey {

    private final String key;

    private XpdlKey(String key) {
        this.key = key;
    }

    public static XpdlKey forPackage(String packageId) {
        return new XpdlKey(packageId);
    }

    public XpdlKey forProcess(String processDefId) {
        return new XpdlKey(key + "." + processDefId);
    }

    public XpdlKey forDataField(String dataFieldId) {
        return new XpdlKey(key + "." + dataFieldId);
    }

    public String getKey() {
        return key;
    }
}
