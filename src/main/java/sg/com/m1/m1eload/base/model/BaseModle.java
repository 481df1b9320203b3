/*
 * Subclasses add their payload fields beside meta, so any reply can be checked through getMeta
 * before its data is read. Callers must handle a null meta themselves.
 */
package sg.com.m1.m1eload.base.model;

/**
 * Common reply envelope: the server's {"meta":{"code":int,"message":String}} block. meta stays
 * null when the reply carries none, which several callers read as success.
 */
public class BaseModle {

    private MetaBean meta;

    public MetaBean getMeta() {
        return meta;
    }

    /**
     * Result code and text of a reply: 0 OK, -99 business error, -100 logged in elsewhere, -101
     * token expired, -102 transfer refused.
     */
    public static class MetaBean {

        /**
         * code and message have no setters; they stay 0 and null unless the reply fills them.
         */
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
