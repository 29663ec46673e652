/*
 * Shows a ViewPager with one page per guide image, followed by a last page. That last page's start
 * button opens MainActivity and closes the guide.
 */
package com.p1001.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.p1001.R;

/**
 * 第一次启动的引导页，最后一页进入主界面
 */
public class WelcomePages extends Base2Activity {

	private final int[] pages = { R.drawable.guide_1, R.drawable.guide_2 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_pages);
		// The last page is inflated once and reused whenever the pager builds that position, so
		// its listener is set only here.
		final View last = getLayoutInflater().inflate(R.layout.welcome_page_last, null);
		last.findViewById(R.id.welcome_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WelcomePages.this, MainActivity.class));
				finish();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.welcome_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// One page per guide image, plus the last page. With two images, positions 0 and 1
				// are images and position 2 is the last page.
				return pages.length + 1;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Image positions get a new ImageView each time. Every other position gets the
				// shared last view.
				View page = last;
				if (position < pages.length) {
					ImageView image = new ImageView(WelcomePages.this);
					image.setScaleType(ImageView.ScaleType.FIT_XY);
					image.setImageResource(pages[position]);
					page = image;
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removing only detaches the view, so the shared last page survives and can be
				// added again.
				container.removeView((View) object);
			}
		});
	}
}
