/*
 * Holds the logged-in agent's profile from the user info reply. The DataBean fields steer later
 * checks: agentType selects which limits apply, isFirstLogin and tcFlag say whether a PIN change
 * or a new terms acceptance is needed, and subAccountId tells a sub-account login apart.
 */
package sg.com.m1.m1eload.pro.main.model;

import sg.com.m1.m1eload.base.model.BaseModle;

/**
 * User info reply: meta code 0 with the logged-in agent in data.
 */
public class UserModel extends BaseModle {

    /**
     * Expected only with meta code 0; otherwise treat it as possibly null before reading any agent
     * field.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The logged-in agent. Unset references are null and unset ints are 0.
     */
    public static class DataBean {

        /**
         * Only used as text (request values and URL segments).
         */
        private String agentId;
        private String agentName;
        /**
         * 1 = MD, 2 = D, 3 = R (retailer).
         */
        private int agentType;
        private String username;
        private String email;
        private String allowCardReward;
        /**
         * 1 means the PIN has to be changed.
         */
        private int isFirstLogin;
        /**
         * 2 means the terms have to be accepted again.
         */
        private int tcFlag;
        private String otpSwitch;
        private String threshould;
        /**
         * null when the login is not a sub-account.
         */
        private String subAccountId;
        /**
         * Top-up limits of a retailer: minAmount null means no limits, maxAmount 0 no upper one.
         */
        private Double minAmount;
        private Double maxAmount;
        /**
         * Transfer limits of an MD or D: transferAmountMin null means no limits,
         * transferAmountMax 0 no upper one.
         */
        private Double transferAmountMin;
        private Double transferAmountMax;

        public String getAgentId() {
            return agentId;
        }

        public String getAgentName() {
            return agentName;
        }

        /**
         * Compare it with 3 to tell a retailer, who has top-up limits, from an MD or D, who has
         * transfer limits.
         */
        public int getAgentType() {
            return agentType;
        }

        public String getUsername() {
            return username;
        }

        public String getEmail() {
            return email;
        }

        public String getAllowCardReward() {
            return allowCardReward;
        }

        public int getIsFirstLogin() {
            return isFirstLogin;
        }

        public int getTcFlag() {
            return tcFlag;
        }

        public String getOtpSwitch() {
            return otpSwitch;
        }

        public String getThreshould() {
            return threshould;
        }

        public String getSubAccountId() {
            return subAccountId;
        }

        /**
         * Boxed Double so that an absent limit can be told apart from 0; unboxing a null result
         * into a double would throw.
         */
        public Double getMinAmount() {
            return minAmount;
        }

        /**
         * Compare an amount with it only when it is above 0; for example a 500 top-up is not
         * blocked by a max of 0.
         */
        public Double getMaxAmount() {
            return maxAmount;
        }

        /**
         * Null means this agent has no transfer limits at all; check before unboxing.
         */
        public Double getTransferAmountMin() {
            return transferAmountMin;
        }

        /**
         * Same rule as getMaxAmount: 0 turns the upper check off.
         */
        public Double getTransferAmountMax() {
            return transferAmountMax;
        }
    }
}
