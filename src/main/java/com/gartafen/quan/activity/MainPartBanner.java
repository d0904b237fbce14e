/*
 * Shows a horizontally paged banner of remote images, with one indicator dot per page, and
 * advances it automatically on a background loop. Banner data arrives as a JSONObject through
 * onMsgReceive (message 100008), which passes it to update(). update() rebuilds the pages and
 * dots, and starts loopTask when there are at least two pages. The loop posts each page change to
 * the UI thread, touch events pause it through isContinue, and onPageSelected keeps pageIndex and
 * the enabled dot in step with the page shown. As a time-tick receiver it asks ApiManager for a
 * fresh list at the top of each hour, and onDestory() stops the loop and unregisters it.
 */
package com.gartafen.quan.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartafen.quan.R;
import com.gartafen.quan.core.DataCourier;
import com.gartafen.quan.manager.ApiManager;
import com.gartafen.quan.utils.ThreadPool;
import com.gartafen.quan.widget.ViewPagerAdapter;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MainPartBanner extends BroadcastReceiver implements View.OnTouchListener, View.OnClickListener {
    /**
     * Pause between automatic page changes, in milliseconds. update() replaces it when the data
     * has a positive "seconds" value, and the loop rereads it on each round.
     */
    public int bannerMillis = 5000;
    private Activity activity;
    private ViewPager adViewPager;
    private ViewGroup pointViewGroup;
    /**
     * Index of the next page to show; read and advanced on the UI thread by the loop's posted task,
     * and set by the page listener.
     */
    private AtomicInteger pageIndex = new AtomicInteger(0);
    /**
     * Cleared while a finger is down or moving on the pager, so the loop holds its page; the loop
     * checks it every 100 ms.
     */
    private boolean isContinue = true;
    /**
     * Set for as long as loopTask runs, so startBannerLoop() does not launch a second loop when
     * update() is called again.
     */
    private boolean isRunning = false;
    /**
     * Set by onDestory() so the loop ends with the screen.
     */
    private volatile boolean isDestroyed = false;
    //图片点
    private ImageView[] pointViews;
    /**
     * Dot of the page shown last; update() puts it back to 0 with each new set of dots.
     */
    private int oldPos = 0;

    /**
     * Banner size in pixels, fixed in the constructor and reused as the image decode size.
     */
    private int width , height;

    public MainPartBanner(MainActivity activity) {
        this.activity = activity;
        adViewPager = (ViewPager) activity.findViewById(R.id.adViewPager);
        pointViewGroup = (ViewGroup) activity.findViewById(R.id.pointViewGroup);

        // Height is 27% of the screen width, truncated: a 1080-pixel-wide screen gives 291.
        width = DensityUtil.getScreenWidth();
        height = (int) (width * 0.27f);
        ViewGroup.LayoutParams params = adViewPager.getLayoutParams();
        params.width = width;
        params.height = height;
        adViewPager.setLayoutParams(params);

        adViewPager.setOnTouchListener(this);

        // ACTION_TIME_TICK is delivered once a minute, and onReceive turns that into an hourly
        // refresh; onDestory() unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        activity.registerReceiver(this, filter);
    }

    public void refreshFromNetWork(){
        ApiManager.getManager().loadBannerList();
    }

    //设置广告条数量
    public void update(JSONObject data) {
        // Old dots are removed first, so an empty or missing response leaves no stale indicators
        // behind.
        pointViewGroup.removeAllViews();
        if(data == null){
            adViewPager.setVisibility(View.GONE);
            pointViewGroup.setVisibility(View.GONE);
            return;
        }

        JSONArray banners = data.getJSONArray("banners");
        if(banners == null || banners.isEmpty()){
            adViewPager.setVisibility(View.GONE);
            pointViewGroup.setVisibility(View.GONE);
            return;
        }

        // A missing or non-positive value keeps the previous interval; 3 gives 3000 ms.
        Integer sec = data.getInteger("seconds");
        if(sec != null && sec > 0){
            bannerMillis = sec * 1000;
        }

        adViewPager.setVisibility(View.VISIBLE);
        pointViewGroup.setVisibility(View.VISIBLE);
        int size = banners.size();
        View[] adViews = new View[size];

        // Failed loads show def_banner, and FIT_XY stretches each image to exactly width by
        // height.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.setFadeIn(true);
        builder.setFailureDrawableId(R.drawable.def_banner);
        builder.setImageScaleType(ImageView.ScaleType.FIT_XY);
        builder.setSize(width, height);
        ImageOptions imgOption = builder.build();
        for (int i = 0 ; i < size; i++) {
            JSONObject item = banners.getJSONObject(i);
            //图片背景
            String backgroundPic = item.getString("backgroundPic");
            String itemUrl = item.getString("url");

            ImageView view = new ImageView(activity);
            // Only items with a url get a click listener; the url travels in the view tag for
            // onClick().
            if(!TextUtils.isEmpty(itemUrl)) {
                view.setOnClickListener(this);
                view.setTag(itemUrl);
            }
            x.image().bind(view, backgroundPic, imgOption);
            adViews[i] = view;
        }

        adViewPager.setAdapter(new ViewPagerAdapter(adViews));
        adViewPager.addOnPageChangeListener(viewPageOnChange);
        //多于一张时创建指示点并开始轮播
        if(adViews.length > 1){
            pointViews = new ImageView[adViews.length];
            oldPos = 0;
            for (int i = 0; i < adViews.length; i++) {
                ImageView view = new ImageView(activity);
                view.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
                view.setPadding(4, 4, 4, 4);
                view.setImageResource(R.drawable.xml_bg_point);
                // Only the first dot starts enabled, matching page 0, and oldPos was reset to 0 to
                // match it.
                view.setEnabled(i == 0);

                pointViewGroup.addView(view);
                pointViews[i] = view;
            }
            startBannerLoop();
        }
    }

    /**
     * Runs off the UI thread until onDestory(); page changes are posted to the UI thread, and the index wraps to 0
     * once it reaches the dot count, so with 3 pages it goes 0, 1, 2, 0.
     */
    private Runnable loopTask = new Runnable() {
        @Override
        public void run() {
            isRunning = true;
            // The loop ends only after it sees isDestroyed, which can take up to one full
            // bannerMillis sleep after onDestory().
            while(!isDestroyed && pointViews.length > 1){
                if(!isContinue){
                    ThreadPool.sleep(100);
                    continue;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setCurrentItem fires onPageSelected, which sets pageIndex to the page
                        // shown, and the increment then points at the next page. After a manual
                        // swipe the index already equals the page shown, so the next tick keeps
                        // that page for one more interval.
                        adViewPager.setCurrentItem(pageIndex.get());
                        pageIndex.incrementAndGet();
                        if(pageIndex.get() >= pointViews.length)
                            pageIndex.set(0);
                    }
                });
                ThreadPool.sleep(bannerMillis);
            }
            isRunning = false;
        }
    };

    private void startBannerLoop() {
        // Runs loopTask on the xUtils task executor, off the UI thread.
        if(!isRunning && pointViews.length > 1)
            x.task().run(loopTask);
    }

    /**
     * Only the pager is toggled; the dot row keeps its own visibility.
     */
    public void visible(){
        adViewPager.setVisibility(View.VISIBLE);
    }
    public void gone(){
        adViewPager.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the ViewPager still receives the event and scrolls; cancel and any
        // other action resume the loop.
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                isContinue = false;
                break;
            case MotionEvent.ACTION_UP:
                isContinue = true;
                break;
            default:
                isContinue = true;
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        String url = (String) v.getTag();
        // Pages without a url have no listener, so the empty-tag check is only a guard.
        if(TextUtils.isEmpty(url)) return;

        Intent intent = new Intent(activity, WebActivity.class);
        // SINGLE_TOP reuses a WebActivity that is already on top instead of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("_url", url);
        activity.startActivity(intent);
    }

    //切换监听事件
    private ViewPager.OnPageChangeListener viewPageOnChange
            = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int selectPos) {
                // Disables the previous dot before enabling the new one, so exactly one dot stays
                // lit.
                pointViews[oldPos].setEnabled(false);
                pageIndex.getAndSet(selectPos);
                pointViews[selectPos].setEnabled(true);
                oldPos = selectPos;
            }
        };

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ticks arrive every minute, and only the one at minute 0 triggers a refresh, so the list
        // reloads once an hour.
        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        if(minute == 0) {
            refreshFromNetWork();
        }
    }

    public void onMsgReceive(DataCourier courier){
        // Only message 100008 carries banner data; a null payload hides the banner through
        // update().
        if(courier.what() == 100008) {
            update((JSONObject) courier.getFirstData());
        }
    }
    public void onDestory(){
        // The loop sees this flag after its current sleep and exits.
        isDestroyed = true;
        activity.unregisterReceiver(this);
    }
}
