/*
 * data is display text, not a number; the new balance inside it is not split out here.
 */
package sg.com.m1.m1eload.pro.transfer.model;

import sg.com.m1.m1eload.base.model.BaseModle;

/**
 * Transfer reply: meta code 0 with the result text in data.
 */
public class ResultModel extends BaseModle {

    /**
     * The server's result sentence, which carries the new balance.
     */
    private String data;

    public String getData() {
        return data;
    }
}
