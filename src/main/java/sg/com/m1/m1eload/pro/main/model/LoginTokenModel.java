/*
 * Like the login reply, but the token has its own field; read meta first.
 */
package sg.com.m1.m1eload.pro.main.model;

import sg.com.m1.m1eload.base.model.BaseModle;

/**
 * Login token reply: just the token on success, only meta on error.
 */
public class LoginTokenModel extends BaseModle {

    private String token;

    public String getToken() {
        return token;
    }
}
