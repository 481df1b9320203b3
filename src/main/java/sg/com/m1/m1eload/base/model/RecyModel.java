/*
 * Plain holder for one balance row; both fields are read-only text and stay null when the reply
 * leaves them out.
 */
package sg.com.m1.m1eload.base.model;

/**
 * One balance with its expiry date. In the balance list the first entry is the total.
 */
public class RecyModel {

    /**
     * Kept as text, so any numeric use has to parse it first.
     */
    private String money;
    private String expiredTime;

    public String getMoney() {
        return money;
    }

    public String getExpiredTime() {
        return expiredTime;
    }
}
