package com.google.firebase.iid;

/**
 * Stand-in for the push service's instance id: holds the token the push service issued,
 * which the host (or a test playing it) sets.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }

    /**
     * Firebase has no such public setter.
     */
    public void setToken(String token) {
        this.token = token;
    }
}
