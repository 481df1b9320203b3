/*
 * Holds the balance as sent; money is null when meta reports an error, so check meta before
 * parsing.
 */
package sg.com.m1.m1eload.pro.transfer.model;

import sg.com.m1.m1eload.base.model.BaseModle;

/**
 * Total balance reply: money on success, only meta on error.
 */
public class TotalMoneyModel extends BaseModle {

    /**
     * Kept as text, so any numeric use has to parse it first.
     */
    private String money;

    public String getMoney() {
        return money;
    }
}
