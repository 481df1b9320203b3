/*
 * promotionTopupId is null whenever the reply leaves it out, so test meta and null before using
 * it.
 */
package sg.com.m1.m1eload.pro.transfer.model;

import sg.com.m1.m1eload.base.model.BaseModle;

/**
 * Promotion found for an other-amount top-up, or only meta on error.
 */
public class OtherMoneyModel extends BaseModle {

    private String promotionTopupId;

    public String getPromotionTopupId() {
        return promotionTopupId;
    }
}
