/*
 * Callers read meta first; data holds the token only on success.
 */
package sg.com.m1.m1eload.pro.main.model;

import sg.com.m1.m1eload.base.model.BaseModle;

/**
 * Login reply: meta code 0 with the new session token in data.
 */
public class LoginModel extends BaseModle {

    private String data;

    public String getData() {
        return data;
    }
}
