/*
 * Pairs a message with either one TopUpModel or a list of them; each constructor fills at most one
 * and leaves the other null.
 */
package sg.com.m1.m1eload.pro.main.event;

import java.util.List;

import sg.com.m1.m1eload.pro.retail.model.TopUpModel;

public class OtherEvent {

    public String message;
    public TopUpModel topUpModel;
    public List<TopUpModel> mDatas;
    public OtherEvent(String message,TopUpModel topUpModel) {
        this.message=message;
        this.topUpModel=topUpModel;
    }
    public OtherEvent(String message,List<TopUpModel> mDatas) {
        this.message=message;
        this.mDatas=mDatas;
    }
    /**
     * Both payloads stay null.
     */
    public OtherEvent(String message) {
        this.message=message;
    }
}
