/*
 * Holds a phone string and a money string, both starting as "" so that the getters return ""
 * rather than null until set.
 */
package sg.com.m1.m1eload.pro.retail.model;

public class TempMoneyModel {

    private String phonetmp="";
    private String moneytmp="";

    public String getPhonetmp() {
        return phonetmp;
    }

    public void setPhonetmp(String phonetmp) {
        this.phonetmp = phonetmp;
    }

    public String getMoneytmp() {
        return moneytmp;
    }

    public void setMoneytmp(String moneytmp) {
        this.moneytmp = moneytmp;
    }
}
