/*
 * Carries an integer id and a message string between parts of the app, optionally with a type
 * code, a result string and one model or bean payload. Each constructor sets id and message plus
 * the fields its own parameters name, and leaves the rest null or zero. A receiver therefore has
 * to know from id or type which payload field, if any, is filled.
 */
package sg.com.m1.m1eload.pro.main.event;

import sg.com.m1.m1eload.pro.retail.model.DatePackModel;
import sg.com.m1.m1eload.pro.retail.model.HomeModel;
import sg.com.m1.m1eload.pro.retail.model.SpecialModel;
import sg.com.m1.m1eload.pro.retail.model.TopUpModel;
import sg.com.m1.m1eload.pro.transfer.model.TransferResultModel;

public class FMessage {

    /**
     * Final, so every constructor must set it and it cannot change afterwards; the other fields
     * are public and mutable.
     */
    public final String message;
    /**
     * Stays 0 for objects built with the three constructors that take no type.
     */
    public int type;
    public int id;

    public DatePackModel datePackModel;
    public HomeModel.DenoInfoVOBean denobean;
    public HomeModel.DatapackInfoInfoVOBean datapackbean;
    public SpecialModel specialModel;
    public TopUpModel topUpModel;
    public TransferResultModel resultModel;
    /**
     * Null unless a constructor taking a result string sets it or a caller assigns it directly.
     */
    public String succesResult;

    public FMessage(int id, String message) {
        this.id = id;
        this.message = message;
    }


    public FMessage(int id, String message,String suceesResult) {
        this.id = id;
        this.message = message;
        this.succesResult = suceesResult;
    }
    public FMessage(int id, String message, TransferResultModel resultModel) {
        this.id = id;
        this.message = message;
        this.resultModel = resultModel;
    }

    /**
     * This and the next four constructors share one shape and differ only in which payload field
     * they fill.
     */
    public FMessage(int id, int type, String message, HomeModel.DenoInfoVOBean denobean, String successResult) {
        this.id = id;
        this.type = type;
        this.message = message;
        this.denobean = denobean;
        this.succesResult=successResult;
    }

    public FMessage(int id, int type, String message, HomeModel.DatapackInfoInfoVOBean datapackbean, String successResult) {
        this.id = id;
        this.type = type;
        this.message = message;
        this.datapackbean = datapackbean;
        this.succesResult=successResult;
    }

    public FMessage(int id, int type, String message, TopUpModel topUpModel, String successResult) {
        this.id = id;
        this.type = type;
        this.message = message;
        this.topUpModel = topUpModel;
        this.succesResult=successResult;
    }

    public FMessage(int id, int type, String message, SpecialModel specialModel, String successResult) {
        this.id = id;
        this.type = type;
        this.message = message;
        this.specialModel = specialModel;
        this.succesResult=successResult;
    }
    public FMessage(int id, int type, String message, DatePackModel datePackModel, String successResult) {
        this.id = id;
        this.type = type;
        this.message = message;
        this.datePackModel = datePackModel;
        this.succesResult=successResult;
    }
    public FMessage(int id, int type, String message,String successResult) {
        this.id = id;
        this.type = type;
        this.message = message;
        this.succesResult=successResult;
    }

    /**
     * Sets no payload and no result string.
     */
    public FMessage(int id,  int type,String message) {
        this.id = id;
        this.type = type;
        this.message = message;
    }

    public int getId() {
        return id;
    }

    /**
     * id is public too, so it can change without this setter.
     */
    public void setId(int id) {
        this.id = id;
    }
}
