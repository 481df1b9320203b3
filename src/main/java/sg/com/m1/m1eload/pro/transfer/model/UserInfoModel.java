/*
 * Holds the agent found for a mobile number. All three fields stay null when meta reports an
 * error, so read meta first.
 */
package sg.com.m1.m1eload.pro.transfer.model;

import sg.com.m1.m1eload.base.model.BaseModle;

/**
 * The agent looked up by mobile number (transfer recipient), or only meta on error.
 */
public class UserInfoModel extends BaseModle {

    private String agentName;
    private String mobileNumber;
    private String email;

    public String getAgentName() {
        return agentName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getEmail() {
        return email;
    }
}
