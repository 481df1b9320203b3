/*
 * Reply holder whose emailAddress stays null when meta reports an error, so read meta first.
 */
package sg.com.m1.m1eload.pro.main.model;

import sg.com.m1.m1eload.base.model.BaseModle;

/**
 * Sub-account info: the email address on success, only meta on error.
 */
public class ChildrenUserModel extends BaseModle {

    private String emailAddress;

    public String getEmailAddress() {
        return emailAddress;
    }
}
