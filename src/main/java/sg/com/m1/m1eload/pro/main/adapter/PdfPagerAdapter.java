/*
 * Feeds a ViewPager with one image per page of a PDF from a caller-supplied PdfRenderer, which the
 * adapter never closes. instantiateItem inflates a page layout, renders that page into a bitmap
 * and adds the view to the container; destroyItem removes it.
 */
package sg.com.m1.m1eload.pro.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import sg.com.m1.m1eload.R;

/**
 * PDF Adapter
 */
public class PdfPagerAdapter extends PagerAdapter {
  private Context context;
  private PdfRenderer pdfRenderer;

  public PdfPagerAdapter(Context context, PdfRenderer pdfRenderer) {
    this.context = context;
    this.pdfRenderer = pdfRenderer;
  }

  @Override
  public int getCount() {
    // PdfRenderer exists only from API 21. Below that, or without a renderer, the pager shows no
    // pages.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && pdfRenderer != null) {
      return pdfRenderer.getPageCount();
    } else {
      return 0;
    }
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    View pageView =
        View.inflate(context, R.layout.item_pdf, null);
    ImageView imageView = (ImageView) pageView.findViewById(R.id.iv_pdf);

    // When the position is past the page count or the device is below API 21, an empty view is
    // returned without being added to the container.
    if (getCount() > position && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

      PdfRenderer.Page page = pdfRenderer.openPage(position);
      // Every page is drawn into a fixed 1080 by 1760 ARGB bitmap, 1080*1760*4 = 7,603,200 bytes,
      // whatever the page's own size.
      Bitmap bitmap = Bitmap.createBitmap(1080, 1760, Bitmap.Config.ARGB_8888);

      page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

      imageView.setImageBitmap(bitmap);

      // PdfRenderer allows only one open page at a time, so the page is closed before another
      // instantiateItem can open the next one.
      page.close();
      container.addView(pageView);
    }
    return pageView;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }
}
