/*
 * Holds a count of new inbox messages on top of whatever BaseModle carries, with a plain getter
 * and setter.
 */
package sg.com.m1.m1eload.pro.inbox.model;

import sg.com.m1.m1eload.base.model.BaseModle;

/**
 * 是否有最新消息模型
 */
public class InboxNewMsgModel extends BaseModle {

    private int newmsgcount;

    public int getNewmsgcount() {
        return newmsgcount;
    }

    public void setNewmsgcount(int newmsgcount) {
        this.newmsgcount = newmsgcount;
    }
}
