/*
 * Describes one top tab: normal and pressed background drawables, a title string resource and the
 * Fragment class it opens. getView inflates the tab layout once and caches it with its text and
 * background views. setChecked then swaps the background and text colour, and it changes nothing
 * before getView has run. A title of 0 hides the tab, gives an empty title string and leaves the
 * text colour alone. getBundle passes the resolved title under the key "title".
 */
package sg.com.m1.m1eload.pro.inbox.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sg.com.m1.m1eload.R;

public class TopItem {

  private TextView textView;
  private int imageNormal;
  private int imagepress;
  private int title;
  private Class<? extends Fragment> fragmentClass;
  private Context context;
  private Bundle bundle;

  //背景
  private LinearLayout backgroundLayout;

  private String titleString;
  //分割线子项
  private ImageView viewLine;

  private View view;

  public TopItem(Context context, int imageNormal, int imagepress, int title,
      Class<? extends Fragment> fragmentClass) {
    super();
    this.context = context;
    this.imageNormal = imageNormal;
    this.imagepress = imagepress;
    this.title = title;
    this.fragmentClass = fragmentClass;
  }

  public int getImageNormal() {
    return imageNormal;
  }

  public int getImagepress() {
    return imagepress;
  }

  public int getTitle() {
    return title;
  }

  public String getTitleString() {
    if (title == 0) {
      return "";
    }
    if (TextUtils.isEmpty(titleString)) {
      // Resolves the string resource on first use and caches it; a resolved empty string is looked
      // up again on each call.
      return titleString= context.getString(title);
    }
    return titleString;
  }

  public Class<? extends Fragment> getFragmentClass() {
    return fragmentClass;
  }

  public Bundle getBundle() {
    // The same Bundle is reused, and its title entry is rewritten on every call.
    if (bundle == null) {
      bundle = new Bundle();
    }
    bundle.putString("title", getTitleString());
    return bundle;
  }

  public void setChecked(boolean checked) {
    Drawable drawable;
    if (backgroundLayout != null) {
      if (checked) {
        drawable = context.getResources().getDrawable(imagepress);
        backgroundLayout.setBackground(drawable);
      } else {
        drawable = context.getResources().getDrawable(imageNormal);
        backgroundLayout.setBackground(drawable);
      }
    }
    if (textView != null) {
      if (title!=0) {
        if (checked) {
          textView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
          textView.setTextColor(context.getResources().getColor(R.color.black));
        }
      }
    }
  }

  public View getView() {
    if (view == null) {
      // Inflated with no parent, so the caller must attach the returned view.
      view = LayoutInflater.from(context).inflate(R.layout.top_tab_indicator, null);
      textView = (TextView) view.findViewById(R.id.tab_top_left);
      backgroundLayout = (LinearLayout) view.findViewById(R.id.tab_top_relay);
      if (title == 0) {
        view.setVisibility(View.GONE);
      } else {
        view.setVisibility(View.VISIBLE);
        textView.setText(getTitleString());
      }
    }
    return view;
  }
}
