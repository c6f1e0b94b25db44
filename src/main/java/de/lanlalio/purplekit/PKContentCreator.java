/*
 * Mutable record of a content creator's name, info text and integer version, read through getters
 * and filled through setters; PKTOC holds one via setContentCreator.
 */
package de.lanlalio.purplekit;

public class PKContentCreator extends PKObject {

    private String mInfo;
    private String mName;
    private int mVersion;

    public String getInfo() {
        return mInfo;
    }

    public String getName() {
        return mName;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setInfo(String info) {
        mInfo = info;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

}
