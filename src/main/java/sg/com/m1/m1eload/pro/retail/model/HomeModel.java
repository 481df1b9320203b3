/*
 * Groups two lists and extends BaseModle: denoInfoVO holds DenoInfoVOBean entries and
 * datapackInfoInfoVO holds DatapackInfoInfoVOBean entries. Both nested types are static plain
 * holders with a getter and setter per field and no logic. DenoInfoVOBean has the same eighteen
 * fields and types as SpecialModel. DatapackInfoInfoVOBean has the same seventeen fields as
 * DatePackModel, so values can be copied across field by field. Three of its getters are declared
 * with looser types.
 */
package sg.com.m1.m1eload.pro.retail.model;

import java.util.List;

import sg.com.m1.m1eload.base.model.BaseModle;

public class HomeModel extends BaseModle {

    /**
     * Both lists are null until set, and the setters keep the caller's list reference rather than
     * a copy.
     */
    private List<DenoInfoVOBean> denoInfoVO;
    private List<DatapackInfoInfoVOBean> datapackInfoInfoVO;

    public List<DenoInfoVOBean> getDenoInfoVO() {
        return denoInfoVO;
    }

    public void setDenoInfoVO(List<DenoInfoVOBean> denoInfoVO) {
        this.denoInfoVO = denoInfoVO;
    }

    public List<DatapackInfoInfoVOBean> getDatapackInfoInfoVO() {
        return datapackInfoInfoVO;
    }

    public void setDatapackInfoInfoVO(List<DatapackInfoInfoVOBean> datapackInfoInfoVO) {
        this.datapackInfoInfoVO = datapackInfoInfoVO;
    }

    /**
     * Static, so instances need no enclosing HomeModel.
     */
    public static class DenoInfoVOBean {

        private int id;
        private String denoName;
        /**
         * The price is stored as text; parse it before any arithmetic.
         */
        private String denoPrice;
        /**
         * displayName is an int here, while denoName is a String.
         */
        private int displayName;
        private int displayOrder;
        /**
         * A single String here; DatapackInfoInfoVOBean keeps channel as a list of strings, and
         * TopUpModel holds it as an int.
         */
        private String channel;
        private int status;
        private String balanceDescription;
        private String bonusDescription;
        private String iddDescription;
        private String validityDescription;
        private String extraDescription;
        /**
         * An int rather than a boolean; this class gives no meaning to particular values.
         */
        private int isInPromoTopup;
        private String promoDescription;
        private String promotionTopupId;
        /**
         * type, awardBonus and style are plain ints with no range enforced here.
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

    /**
     * Its field set matches DatePackModel. Only getIsHomescreen, getExtraDescription and the
     * channel accessors differ from it in declared type.
     */
    public static class DatapackInfoInfoVOBean {

        private String displayData;
        private String displayName;
        private String availableDestinations;
        private int id;
        private int datapackType;
        private String datapackName;
        /**
         * The price is kept as text, as in DatePackModel.
         */
        private String datapackPrice;
        private int displayOrder;
        /**
         * Stored as a String even though getIsHomescreen below returns Object.
         */
        private String isHomescreen;
        private int status;
        private String dataDescription;
        private String validityDescription;
        private String extraDescription;
        /**
         * An int rather than a boolean; no meaning is attached to particular values here.
         */
        private int isInPromoDataPack;
        private String promoDescription;
        private String promotionDataPackId;
        /**
         * Null until set; setChannel stores the caller's list as it is.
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

        /**
         * Declared to return Object over a String field, so callers must cast before using String
         * methods.
         */
        public Object getIsHomescreen() {
            return isHomescreen;
        }

        public void setIsHomescreen(String isHomescreen) {
            this.isHomescreen = isHomescreen;
        }

        /**
         * Raw List in and out. The field's List<String> type is not checked when setting, so code
         * reading the elements as String depends on what the caller passed, and reading back needs
         * a cast or an unchecked assignment.
         */
        public List getChannel() {
            return channel;
        }

        public void setChannel(List channel) {
            this.channel = channel;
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

        /**
         * Returns Object over a String field, like getIsHomescreen, so cast before use.
         */
        public Object getExtraDescription() {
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
    }
}
