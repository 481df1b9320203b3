/*
 * Plain data holder with a getter and setter per field and no logic. Its eighteen fields and their
 * types match HomeModel.DenoInfoVOBean exactly. TopUpModel has all of them except type and
 * awardBonus, and it holds channel as an int instead of a String. Setters store values as given
 * without validation, so any checking happens in the callers.
 */
package sg.com.m1.m1eload.pro.retail.model;

public class SpecialModel {

    /**
     * Numeric fields default to 0 and String fields to null until their setters run.
     */
    private int id;
    private String denoName;
    /**
     * The price is kept as text, so any arithmetic on it needs parsing first.
     */
    private String denoPrice;
    private int displayOrder;
    /**
     * A single String here, unlike the int used for channel in TopUpModel.
     */
    private String channel;
    private int status;
    private String balanceDescription;
    private String bonusDescription;
    private String iddDescription;
    private String validityDescription;
    private String extraDescription;
    /**
     * An int rather than a boolean; this class attaches no meaning to particular values.
     */
    private int isInPromoTopup;
    private String promoDescription;
    private String promotionTopupId;
    /**
     * displayName is an int even though denoName is a String.
     */
    private int displayName;
    /**
     * type, awardBonus and style carry no range checks here.
     */
    private int type;
    private int awardBonus;
    private int style;

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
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

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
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

    public int getDisplayName() {
        return displayName;
    }

    public void setDisplayName(int displayName) {
        this.displayName = displayName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAwardBonus() {
        return awardBonus;
    }

    public void setAwardBonus(int awardBonus) {
        this.awardBonus = awardBonus;
    }
}
