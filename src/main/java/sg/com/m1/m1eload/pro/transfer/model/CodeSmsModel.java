/*
 * Holds the reply after a transfer code is sent; uid is null on error, so check meta before
 * keeping it.
 */
package sg.com.m1.m1eload.pro.transfer.model;

import sg.com.m1.m1eload.base.model.BaseModle;

/**
 * Reply of the transfer OTP send: the uid of the sent code, or only meta on error.
 */
public class CodeSmsModel extends BaseModle {

    /**
     * Sent back with the transfer that the code confirms.
     */
    private String uid;

    public String getUid() {
        return uid;
    }
}
