/*
 * Collects a purchase outcome for display. Status, phone and amount apply to every outcome. Type
 * and date matter only for packs, and date only for a roaming pack (type 4).
 */
package sg.com.m1.m1eload.pro.transfer.model;

/**
 * Outcome of a top-up or pack purchase, filled in by the app (never parsed) and shown by the
 * result page. Unset Strings are null and type is 0.
 */
public class TransferResultModel {

    /**
     * "200" success, "404" failure, "400" refused by the server.
     */
    private String status;
    private String retPhone;
    private String retMoeny;
    /**
     * 3 data pack, 4 roaming pack, 0 otherwise.
     */
    private int type;
    /**
     * Begin date of a roaming pack, dd/MM/yyyy.
     */
    private String date;

    public String getStatus() {
        return status;
    }

    /**
     * Pass one of the three codes as text, such as "404" for a failed top-up; any other value
     * matches none of them.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setRetPhone(String retPhone) {
        this.retPhone = retPhone;
    }

    public void setRetMoeny(String retMoeny) {
        this.retMoeny = retMoeny;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    /**
     * Pass the begin date already formatted as dd/MM/yyyy; nothing here checks the format.
     */
    public void setDate(String date) {
        this.date = date;
    }
}
