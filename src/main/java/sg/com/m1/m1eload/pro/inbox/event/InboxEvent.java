/*
 * Carries an inbox message over EventBus, built either from a string key with a list of message
 * rows or from an int type alone.
 */
package sg.com.m1.m1eload.pro.inbox.event;

import java.util.List;

import sg.com.m1.m1eload.pro.inbox.model.InformModel;

public class InboxEvent {

  private int type;
  private String key;
  private List<InformModel.DatasetBean> items;

  public InboxEvent(String key, List<InformModel.DatasetBean> items) {
    this.key = key;
    this.items = items;
  }

  public InboxEvent(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }

  public String getKey() {
    return key;
  }
}
