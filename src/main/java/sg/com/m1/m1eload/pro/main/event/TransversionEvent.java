/*
 * Holds either a TopUpModel, reachable through getModel and setModel, or a public message; each
 * constructor sets one and leaves the other null.
 */
package sg.com.m1.m1eload.pro.main.event;

import sg.com.m1.m1eload.pro.retail.model.TopUpModel;

public class TransversionEvent {

    private TopUpModel model;
    public  String message;

    public TransversionEvent(TopUpModel model) {
        this.model = model;
    }

    public TransversionEvent(String message) {
        this.message=message;
    }


    public TopUpModel getModel() {
        return model;
    }

    public void setModel(TopUpModel model) {
        this.model = model;
    }
}
