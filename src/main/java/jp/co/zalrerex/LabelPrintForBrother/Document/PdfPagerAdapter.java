/*
 * Supplies ViewPager with one view per PDF page, rasterizing each page from the shared PdfRenderer
 * when the pager asks for it.
 */
package jp.co.zalrerex.LabelPrintForBrother.Document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.zalrerex.LabelPrintForBrother.R;

public class PdfPagerAdapter extends PagerAdapter {
	private PdfRenderer mRenderer;

	private LayoutInflater mInflater;

	public PdfPagerAdapter(Context context, PdfRenderer renderer) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mRenderer = renderer;

	}

	@Override
	public Object instantiateItem(ViewGroup parent, int position) {
		LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.page,
				null);
		ImageView imageView = (ImageView) layout.findViewById(R.id.imageView);

		PdfRenderer.Page page = mRenderer.openPage(position);

		// (サイズ調整) 利用できるピクセル数に合わせる(余白・サイズ調整はゼロとする)
		long MAX_PIXEL_WIDTH = 720;
		long MAX_PIXEL_HEIGHT = 1280;

		// Scales by the smaller of the two ratios so the page fits within 720x1280 and keeps its
		// shape; a 612x792 page gives 1.176 and 1.616, so 1.176 wins and the bitmap is 720x931.
		float dZoomW = (float) MAX_PIXEL_WIDTH / (float) page.getWidth();
		float dZoomH = (float) MAX_PIXEL_HEIGHT / (float) page.getHeight();
		float fZoom = ((dZoomW <= dZoomH) ? dZoomW : dZoomH);

		int newW = (int)(page.getWidth() * fZoom);
		int newH = (int)(page.getHeight() * fZoom);

		Bitmap bitmap = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
		Bitmap bitmapWithTexts = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
		page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
		// Closed right after rendering, since PdfRenderer allows only one open page at a time.
		page.close();

		// Draws the rendered page over white, because a freshly created bitmap is transparent
		// wherever the page draws nothing.
		Canvas canvas = new Canvas(bitmapWithTexts);
		canvas.drawColor(Color.WHITE); // 白で塗りつぶし
		canvas.drawBitmap(bitmap, 0, 0, null);

		imageView.setImageBitmap(bitmapWithTexts);

		parent.addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup parent, int position, Object item) {
		((ViewPager) parent).removeView((View) item);
	}

	@Override
	public int getCount() {
		// The count comes from the renderer, so the renderer must stay open while the pager uses
		// this adapter.
		return mRenderer.getPageCount();
	}

	/**
	 * instantiateItem returns the page layout itself as the key, so comparing it with the view is
	 * enough.
	 */
	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view.equals(obj);
	}
}
