/*
 * Plain data holder with a getter and setter per field and no logic. Its sixteen fields match
 * SpecialModel's, except that channel is an int and type and awardBonus are absent. Copying from
 * SpecialModel or HomeModel.DenoInfoVOBean therefore needs a conversion for channel and drops
 * those two fields.
 */
package sg.com.m1.m1eload.pro.retail.model;

public class TopUpModel {

    /**
     * Unset fields read as 0 or null.
     */
    private int id;
    private String denoName;
    /**
     * The price is held as text; parse it before any arithmetic.
     */
    private String denoPrice;
    private int displayOrder;
    /**
     * channel is an int here, while SpecialModel and HomeModel.DenoInfoVOBean hold it as a String.
     */
    private int channel;
    private int status;
    private String balanceDescription;
    private String bonusDescription;
    private String iddDescription;
    private String validityDescription;
    private String extraDescription;
    /**
     * An int rather than a boolean; this class defines no meaning for particular values.
     */
    private int isInPromoTopup;
    private String promoDescription;
    private String promotionTopupId;
    /**
     * displayName is an int while denoName is a String.
     */
    private int displayName;
    /**
     * style has no range check; the setters store whatever they receive.
     */
    private int style;

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getDisplayName() {
        return displayName;
    }

    public void setDisplayName(int displayName) {
        this.displayName = displayName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDenoName() {
        return denoName;
    }

    public void setDenoName(String denoName) {
        this.denoName = denoName;
    }

    public String getDenoPrice() {
        return denoPrice;
    }

    public void setDenoPrice(String denoPrice) {
        this.denoPrice = denoPrice;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBalanceDescription() {
        return balanceDescription;
    }

    public void setBalanceDescription(String balanceDescription) {
        this.balanceDescription = balanceDescription;
    }

    public String getBonusDescription() {
        return bonusDescription;
    }

    public void setBonusDescription(String bonusDescription) {
        this.bonusDescription = bonusDescription;
    }

    public String getIddDescription() {
        return iddDescription;
    }

    public void setIddDescription(String iddDescription) {
        this.iddDescription = iddDescription;
    }

    public String getValidityDescription() {
        return validityDescription;
    }

    public void setValidityDescription(String validityDescription) {
        this.validityDescription = validityDescription;
    }

    public String getExtraDescription() {
        return extraDescription;
    }

    public void setExtraDescription(String extraDescription) {
        this.extraDescription = extraDescription;
    }

    public int getIsInPromoTopup() {
        return isInPromoTopup;
    }

    public void setIsInPromoTopup(int isInPromoTopup) {
        this.isInPromoTopup = isInPromoTopup;
    }

    public String getPromoDescription() {
        return promoDescription;
    }

    public void setPromoDescription(String promoDescription) {
        this.promoDescription = promoDescription;
    }

    public String getPromotionTopupId() {
        return promotionTopupId;
    }

    public void setPromotionTopupId(String promotionTopupId) {
        this.promotionTopupId = promotionTopupId;
    }

}
