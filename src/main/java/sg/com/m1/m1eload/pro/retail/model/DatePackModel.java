/*
 * Plain data holder for one data pack entry, with a getter and setter per field and no logic of
 * its own. It has the same seventeen fields and types as HomeModel.DatapackInfoInfoVOBean, but its
 * getters return the declared field types. Setters store values as given, with no validation or
 * copying.
 */
package sg.com.m1.m1eload.pro.retail.model;

import java.util.List;

public class DatePackModel {

    /**
     * String fields stay null until set, and numeric fields default to 0.
     */
    private String displayData;
    private String displayName;
    private String availableDestinations;
    /**
     * id is not checked for uniqueness or sign here.
     */
    private int id;
    private int datapackType;
    private String datapackName;
    /**
     * The price is kept as text, so any arithmetic on it must parse it first.
     */
    private String datapackPrice;
    /**
     * Nothing in this class sorts by displayOrder.
     */
    private int displayOrder;
    /**
     * Kept as a String, unlike isInPromoDataPack, which is an int.
     */
    private String isHomescreen;
    private int status;
    private String dataDescription;
    private String validityDescription;
    private String extraDescription;
    /**
     * An int rather than a boolean; this class attaches no meaning to particular values.
     */
    private int isInPromoDataPack;
    private String promoDescription;
    private String promotionDataPackId;
    /**
     * setChannel keeps the caller's list reference, so later changes to that list show through
     * getChannel.
     */
    private List<String> channel;

    public String getDisplayData() {
        return displayData;
    }

    public void setDisplayData(String displayData) {
        this.displayData = displayData;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAvailableDestinations() {
        return availableDestinations;
    }

    public void setAvailableDestinations(String availableDestinations) {
        this.availableDestinations = availableDestinations;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDatapackType() {
        return datapackType;
    }

    public void setDatapackType(int datapackType) {
        this.datapackType = datapackType;
    }

    public String getDatapackName() {
        return datapackName;
    }

    public void setDatapackName(String datapackName) {
        this.datapackName = datapackName;
    }

    public String getDatapackPrice() {
        return datapackPrice;
    }

    public void setDatapackPrice(String datapackPrice) {
        this.datapackPrice = datapackPrice;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getIsHomescreen() {
        return isHomescreen;
    }

    public void setIsHomescreen(String isHomescreen) {
        this.isHomescreen = isHomescreen;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDataDescription() {
        return dataDescription;
    }

    public void setDataDescription(String dataDescription) {
        this.dataDescription = dataDescription;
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

    public int getIsInPromoDataPack() {
        return isInPromoDataPack;
    }

    public void setIsInPromoDataPack(int isInPromoDataPack) {
        this.isInPromoDataPack = isInPromoDataPack;
    }

    public String getPromoDescription() {
        return promoDescription;
    }

    public void setPromoDescription(String promoDescription) {
        this.promoDescription = promoDescription;
    }

    public String getPromotionDataPackId() {
        return promotionDataPackId;
    }

    public void setPromotionDataPackId(String promotionDataPackId) {
        this.promotionDataPackId = promotionDataPackId;
    }

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public List<String> getChannel() {
        return channel;
    }

    public void setChannel(List<String> channel) {
        this.channel = channel;
    }
}
