/*
 * Holds the raw version text; nothing here parses it. Both fields stay null on error, so check
 * meta and null before the Android part is cut out.
 */
package sg.com.m1.m1eload.pro.mine.model;

import sg.com.m1.m1eload.base.model.BaseModle;

/**
 * Version reply, or only meta on error. Both fields read like "Android:1.0.3;iOS:1.0.2;": the
 * Android part is the text between the first ':' and the first ';'.
 */
public class UpdateMessageModel extends BaseModle {

    /**
     * Versions that must update.
     */
    private String forceUpdate;
    /**
     * The latest version.
     */
    private String version;

    public String getForceUpdate() {
        return forceUpdate;
    }

    public String getVersion() {
        return version;
    }
}
