/*
 * Holds one page of the inbox list. totalPage tells the caller when to stop asking for further
 * pages. Each DatasetBean keeps one message's server fields plus two flags that the app changes
 * locally.
 */
package sg.com.m1.m1eload.pro.inbox.model;

import java.util.List;

import sg.com.m1.m1eload.base.model.BaseModle;

/**
 * One page of inbox messages, or only meta on error.
 */
public class InformModel extends BaseModle {

    private int totalPage;
    /**
     * Left null when the reply carries no list, for example with an error meta, so check it before
     * iterating.
     */
    private List<DatasetBean> dataset;

    public int getTotalPage() {
        return totalPage;
    }

    public List<DatasetBean> getDataset() {
        return dataset;
    }

    /**
     * One message in the list. check is the app's own selection flag, not sent by the server.
     */
    public static class DatasetBean {

        private String id;
        private String subject;
        /**
         * "yyyy.MM.dd HH:mm:ss".
         */
        private String createTime;
        /**
         * 2 unread, 1 read.
         */
        private int status;
        /**
         * 1 promotion.
         */
        private int type;
        private boolean check;

        public String getId() {
            return id;
        }

        public String getSubject() {
            return subject;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Lets the app change the read state locally, for example from 2 to 1, without reloading
         * the page.
         */
        public void setStatus(int status) {
            this.status = status;
        }

        public int getType() {
            return type;
        }

        public boolean getCheck() {
            return check;
        }

        /**
         * Local only: it starts false on every new DatasetBean.
         */
        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
