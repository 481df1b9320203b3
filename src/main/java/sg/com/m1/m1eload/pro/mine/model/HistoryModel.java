/*
 * Holds one page of transaction rows. It does not extend BaseModle, so it carries no meta and an
 * error shows only as missing data. Each DatasetBean is read-only: tradeType gives the kind of
 * row, valueType refines purchases, and money carries its own sign.
 */
package sg.com.m1.m1eload.pro.mine.model;

import java.util.List;

/**
 * One page of the transaction history. dataset stays null when the reply has none.
 */
public class HistoryModel {

    private int totalPage;
    private List<DatasetBean> dataset;

    /**
     * Compare the page number just loaded with this to know whether more pages exist; it is 0 when
     * the reply leaves it out.
     */
    public int getTotalPage() {
        return totalPage;
    }

    public List<DatasetBean> getDataset() {
        return dataset;
    }

    /**
     * One transaction. Unset Strings are null and unset ints are 0.
     */
    public static class DatasetBean {

        /**
         * "yyyy.MM.dd HH:mm:ss".
         */
        private String tradeTime;
        /**
         * 1/7/8 transfer, 2 adjustment, 3 purchase, 6 PO, 9/10 MD to D transfer, 11 SIM bonus.
         */
        private int tradeType;
        /**
         * For purchases: 1/4 top-up, 2 data pack, 3 roaming pack.
         */
        private int valueType;
        private String payeeNumber;
        private String payerNumber;
        /**
         * "0", "" or null when the row belongs to no sub-account.
         */
        private String subAccountId;
        private String subAccountNumber;
        /**
         * Signed amount as text, "-" first for a debit.
         */
        private String money;
        private String serialNumber;
        /**
         * 1 successful, 2 failed, 3 returned.
         */
        private int status;

        public String getTradeTime() {
            return tradeTime;
        }

        public int getTradeType() {
            return tradeType;
        }

        /**
         * Read it only when getTradeType returns 3.
         */
        public int getValueType() {
            return valueType;
        }

        public String getPayeeNumber() {
            return payeeNumber;
        }

        public String getPayerNumber() {
            return payerNumber;
        }

        /**
         * Test all three no-sub-account forms ("0", "" and null) before showing a sub-account.
         */
        public String getSubAccountId() {
            return subAccountId;
        }

        public String getSubAccountNumber() {
            return subAccountNumber;
        }

        /**
         * Parse it as signed text: "-12.50" is a debit of 12.50, and a value without a leading '-'
         * is not a debit.
         */
        public String getMoney() {
            return money;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public int getStatus() {
            return status;
        }
    }
}
