/*
 * Feeds a ViewPager one page holding an image file. instantiateItem inflates the page layout,
 * decodes the file each time it is called, scales the bitmap into a 720×1280 box and adds the page
 * to the pager. The returned layout is the key that isViewFromObject and destroyItem match.
 */
package jp.co.zalrerex.LabelPrintForBrother.Document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.zalrerex.LabelPrintForBrother.R;

/**
 * One pager page showing an image file, scaled like PdfPagerAdapter's pages.
 */
public class ImgPagerAdapter extends PagerAdapter {
	private String mPath;

	private LayoutInflater mInflater;

	public ImgPagerAdapter(Context context, String path) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mPath = path;
	}

	@Override
	public Object instantiateItem(ViewGroup parent, int position) {
		LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.page,
				null);
		ImageView imageView = (ImageView) layout.findViewById(R.id.imageView);

		Bitmap image = BitmapFactory.decodeFile(mPath);

		// Fits the image inside 720×1280, keeping its ratio.
		float dZoomW = 720f / image.getWidth();
		float dZoomH = 1280f / image.getHeight();
		// The smaller factor wins so both sides fit: for 1440×1440 the factors are 0.5 and 0.889,
		// giving 720×720. A 360×640 image is enlarged by 2.0 to 720×1280.
		float fZoom = ((dZoomW <= dZoomH) ? dZoomW : dZoomH);

		// The int casts truncate, so a side can come out one pixel short of the box.
		imageView.setImageBitmap(Bitmap.createScaledBitmap(image,
				(int) (image.getWidth() * fZoom), (int) (image.getHeight() * fZoom), true));

		// The pager needs the page added to the parent here; returning it alone would show
		// nothing.
		parent.addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup parent, int position, Object item) {
		((ViewPager) parent).removeView((View) item);
	}

	@Override
	public int getCount() {
		// There is one page, whatever the file.
		return 1;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view.equals(obj);
	}
}
