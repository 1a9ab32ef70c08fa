/*
 * Builds and runs the main screen's auto-scrolling banner. Bitmaps and their click targets come
 * from the application object, and each bitmap becomes an ImageView page fed to a ViewPager
 * through ADPageAdapter, with one indicator dot per page. With no bitmaps, two built-in drawables
 * are shown instead. A background loop posts a page index to viewHandler every three seconds, and
 * ADPageChangeListener updates the dots and writes the selected page back into the shared
 * atomicInteger.
 */
package com.melsarix.ka.android.view.main.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melsarix.ka.R;
import com.melsarix.ka.android.base.application.BaseApplication;
import com.melsarix.ka.android.util.StringUtils;
import com.melsarix.ka.android.view.main.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean
public class MainService {
    RelativeLayout bannerPagerLayout;
    LinearLayout bannerViewGroup;
    /**
     * Holds the next page index. The background loop and onPageSelected on the UI thread both
     * write it, which is why it is atomic.
     */
    private AtomicInteger atomicInteger = new AtomicInteger(0);
    private ViewPager bannerPage; // 广告ViewPager
    private List<View> pageViews; // 广告图片容器
    private ImageView imageView; // 广告图片
    private ImageView[] imageViews; // 小圆点图片
    private ADPageAdapter adapter; // 填充适配器
    /**
     * Volatile so that a false written by stopRunBanner on another thread is seen by the
     * background loop.
     */
    private volatile boolean isContinue = false; // 是否自动循环广告
    private List<Bitmap> bannerBitmaps; // banner图片
    private List<Map<String, String>> bannerActivity; //banner 跳转类名
    public static final String BANNER_URL = "/main/loadBanner";
    @RootContext
    MainActivity activity;

    @UiThread
    public void initBannerPage() {
        bannerPagerLayout = (RelativeLayout) activity.findViewById(R.id.bannerPagerLayout);
        // The ViewPager is taken as the first child of the banner layout, so the layout must keep
        // the pager at child index 0.
        bannerPage = (ViewPager) bannerPagerLayout.getChildAt(0);
        try {
            this.initPageAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 填充ViewPager的页面适配器
     *
     */
    @SuppressWarnings("deprecation")
    public void initPageAdapter() {

        bannerBitmaps = ((BaseApplication) activity.getApplication()).getBannerBitmaps();
        bannerActivity = ((BaseApplication)activity.getApplication()).getBannerActivity();
        
        // The two lists are paired by index: page i uses bitmap i and click map i, so
        // bannerActivity needs at least as many entries as bannerBitmaps.
        if (bannerBitmaps != null && bannerBitmaps.size() > 0) {
        	pageViews = new ArrayList<View>();
        	for (int i = 0; i < bannerBitmaps.size(); i++) {
				ImageView img = new ImageView(activity);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				img.setLayoutParams(params);
				img.setImageBitmap(bannerBitmaps.get(i));
				
				// Each entry sets the click listener again, so with several entries only the last
				// one iterated keeps its listener, and an empty map leaves the page with none.
				for (final Map.Entry<String, String> entry : bannerActivity.get(i).entrySet()) {
					final String activityClassName = entry.getKey();
					final String actionUrl = entry.getValue();
					img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// An empty class name makes the click do nothing. Otherwise the named
							// activity is started with the URL as the toUrl extra and request code
							// 1.
							if(!StringUtils.isEmpty(activityClassName)){
								Intent intent = new Intent();
								intent.setClassName(activity, activityClassName);
								intent.putExtra("toUrl", actionUrl);
								activity.startActivityForResult(intent, 1);
							}
						}
					});
				}
				
				pageViews.add(img);
			}
		} else {
			// 加载默认图片
			this.loadDefaultImage();
		}

        // The dots and the adapter are sized from pageViews, so pageViews must be filled first.
        // isContinue is set before the loop starts so its first check can pass. A repeat call
        // keeps the running loop, which reads the new pages.
        this.initCirclePoint();
        if (!isContinue) {
            isContinue = true;
            this.startRunBanner();
        }
    }
    
    /**
     * Runs on a background thread through the generated subclass and holds one executor thread
     * until stopRunBanner is called when the activity is destroyed. It only posts page indexes;
     * the ViewPager is changed on the main thread by viewHandler.
     */
    @Background
    public void startRunBanner() {
    	while (isContinue) {
            // With fewer than two pages or dots there is nothing to rotate, so the loop only
            // sleeps and checks the flag again.
            if (isContinue && pageViews != null && pageViews.size() >= 2
                    && imageViews != null && imageViews.length >= 2) {
                // The index travels as msg.what, and this thread never touches the ViewPager
                // itself.
                viewHandler.sendEmptyMessage(atomicInteger.get());
                atomicInteger.incrementAndGet();
                // With 3 dots the counter sends 0, 1, 2 and is then reset to 0.
                if (atomicInteger.get() >= imageViews.length) {
                    atomicInteger.set(0);
                }
            }
            // An interrupt only cuts the wait short. The loop keeps going until isContinue is
            // false, so stopping can take up to one 3000 ms sleep.
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Ends the loop of startRunBanner; called when the activity is destroyed.
     */
    public void stopRunBanner() {
        isContinue = false;
    }
    
    /**
     * This fallback always yields exactly two pages, which meets the loop's two-page minimum.
     * These pages get no click listener.
     */
    private void loadDefaultImage() {
        pageViews = new ArrayList<View>();

        // 创建图片广告数据
        ImageView img1 = new ImageView(activity);
        img1.setBackgroundResource(R.drawable.ad_banner_1);
        pageViews.add(img1);

        ImageView img2 = new ImageView(activity);
        img2.setBackgroundResource(R.drawable.ad_banner_2);
        pageViews.add(img2);
    }

    /**
     * 异步任务轮播图片
     */
    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            bannerPage.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }

    };

    /**
     * 初始化小圆点图
     */
    private void initCirclePoint() {
        bannerViewGroup = (LinearLayout) activity.findViewById(R.id.bannerViewGroup);
        // Clears the dots left by an earlier call, so a repeat initPageAdapter does not add a
        // second row.
        bannerViewGroup.removeAllViews();
        if (pageViews != null && pageViews.size() > 0) {
            // One dot per page keeps imageViews.length equal to the adapter count, and both
            // onPageSelected and the loop's wrap-around depend on that.
            imageViews = new ImageView[pageViews.size()];
            for (int i = 0; i < pageViews.size(); i++) {
                imageView = new ImageView(activity);
                imageView.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 10, 0);
                imageView.setLayoutParams(params);
                imageViews[i] = imageView;
                if (i == 0) {
                    imageViews[i].setBackgroundResource(R.drawable.point_focused);
                } else {
                    imageViews[i].setBackgroundResource(R.drawable.point_unfocused);
                }
                bannerViewGroup.addView(imageViews[i]);
            }

            adapter = new ADPageAdapter(pageViews);
            bannerPage.setAdapter(adapter);
            bannerPage.setOnPageChangeListener(new ADPageChangeListener());
        }
    }

    /**
     * ViewPager页面填充器
     */
    private final class ADPageAdapter extends PagerAdapter {
        private List<View> views = null;

        public ADPageAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * 更新圆点图片
     *
     */
    private final class ADPageChangeListener implements
            ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            // The selected position goes into the counter the loop takes its next index from.
            atomicInteger.getAndSet(position);
            // On each pass the selected dot is set focused and dot i is unfocused unless it is the
            // selected one, so exactly one dot ends up focused.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position].setBackgroundResource(R.drawable.point_focused);
                if (position != i) {
                    imageViews[i].setBackgroundResource(R.drawable.point_unfocused);
                }
            }
        }
    }

    /**
     * Returns the live list. Replacing it through setPageViews does not change an adapter already
     * set on the pager.
     */
    public List<View> getPageViews() {
        return pageViews;
    }

    public void setPageViews(List<View> pageViews) {
        this.pageViews = pageViews;
    }

    public ImageView[] getImageViews() {
        return imageViews;
    }

    /**
     * The loop reads imageViews.length to wrap the counter, so a replacement array changes the
     * point where the banner wraps back to page 0.
     */
    public void setImageViews(ImageView[] imageViews) {
        this.imageViews = imageViews;
    }

}
