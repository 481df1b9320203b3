/*
 * paramValue must be parsed as an integer before use, and that parse throws if it is null or not
 * numeric.
 */
package sg.com.m1.m1eload.pro.transfer.model;

/**
 * One system parameter; the login-day reply is a list of these and the first one is read.
 */
public class LoginDayModel {

    /**
     * Number of days a login stays valid, as integer text.
     */
    private String paramValue;

    public String getParamValue() {
        return paramValue;
    }
}
