/*
 * Shows a four-page first-run guide built from bundled images. It inflates its ViewStub only on
 * the first visible() call and injects the annotated fields from that inflated tree; later calls
 * only change visibility. Tapping the finish button or the bottom bar records that the first boot
 * is done, hides the guide and hands control back to the activity to request permissions.
 */
package com.gartafen.quan.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.gartafen.quan.R;
import com.gartafen.quan.utils.SPUtil;
import com.gartafen.quan.widget.ViewPagerAdapter;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainPartBootImages {
    private MainActivity activity;
    private ViewStub view_stub_boot_image;
    @ViewInject(R.id.view_page_boot_img)
    private ViewPager view_page_boot_img;
    @ViewInject(R.id.root_view)
    private View root_view;
    @ViewInject(R.id.img_btn_finish)
    private ImageView img_btn_finish;

    public MainPartBootImages(MainActivity activity){
        this.activity = activity;
        view_stub_boot_image = (ViewStub) activity.findViewById(R.id.view_stub_boot_image);
    }

    public void visible() {
        // root_view stays null until the stub is inflated, and a stub can be inflated only once,
        // so root_view also serves as the first-call flag.
        if(root_view == null) {
            root_view = view_stub_boot_image.inflate();
            x.view().inject(this, root_view);

            View[] views = new View[4];

            for(int i = 0 ; i < views.length; i++){
                ImageView imgView = new ImageView(activity);
                imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgView.setImageResource(getBootImgRes(i));
                views[i] = imgView;
            }

            view_page_boot_img.setAdapter(new ViewPagerAdapter(views));
            view_page_boot_img.setVisibility(View.VISIBLE);
            view_page_boot_img.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The finish button appears only on the last page, index 3 of the four.
                    img_btn_finish.setVisibility(position == 3 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }else{
            root_view.setVisibility(View.VISIBLE);
        }
    }

    public void gone() {
        if(root_view != null){
            root_view.setVisibility(View.GONE);
        }
    }

    @Event({R.id.img_btn_finish, R.id.boot_bottom_ll})
    private void onBootClose(View view){
        // Stores false under key_first_boot, so the guide is marked as seen before the permission
        // request starts.
        SPUtil.putBoolean("key_first_boot", false);
        gone();
        activity.requestPermission();
    }

    private int getBootImgRes(int i){
        // Indices outside 0 to 3 fall back to boot0.
        int resId = R.drawable.boot0;
        switch (i){
            case 0:
                resId = R.drawable.boot0;
                break;
            case 1:
                resId = R.drawable.boot1;
                break;
            case 2:
                resId = R.drawable.boot2;
                break;
            case 3:
                resId = R.drawable.boot3;
                break;
        }

        return resId;
    }
}
