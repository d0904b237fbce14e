/*
 * Holds the photo-taking overlay. Its ViewStub is inflated on the first visible() call, its fields
 * are injected from that view, and button clicks are forwarded to the Listener given at
 * construction; with a null listener the clicks do nothing.
 */
package com.gartafen.quan.activity;

import android.view.View;
import android.view.ViewStub;

import com.gartafen.quan.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainPartTakePic {
    private ViewStub view_stub_take_pic;
    @ViewInject(R.id.root_view)
    private View root_view;
    interface Listener{
        void onScreenShot();
        void onRotate();
        void onTakePicFinish();
        /**
         * Receives the current kiss state and returns the new one, which the caller keeps.
         */
        boolean onDoDoKiss(boolean isKiss);
    }

    private MainActivity activity;
    private Listener listener;
    /**
     * Starts false, and only the return value of onDoDoKiss changes it.
     */
    private boolean isKiss;

    public MainPartTakePic(MainActivity activity,Listener listener){
        this.activity = activity;
        this.listener = listener;
        view_stub_take_pic = (ViewStub) activity.findViewById(R.id.view_stub_take_pic);
    }

    public void visible() {
        // A stub inflates only once, so later calls just show the existing view.
        if(root_view == null){
            root_view = view_stub_take_pic.inflate();
            x.view().inject(this, root_view);
        }else{
            root_view.setVisibility(View.VISIBLE);
        }
    }
    public void gone() {
        if(root_view != null){
            root_view.setVisibility(View.GONE);
        }
    }

    @Event({R.id.search_top_back_btn, R.id.pic_bottom_finish})
    private void onDoDoBackClick(View view){
        if(listener != null)
            listener.onTakePicFinish();
    }

    @Event(R.id.img_btn_kiss)
    private void onKissClick(View view){
        if(listener != null)
            isKiss = listener.onDoDoKiss(isKiss);
    }

    @Event(R.id.take_pic)
    private void onTakePicClick(View view){
        if(listener != null)
            listener.onScreenShot();
    }

    @Event(R.id.img_btn_rotate)
    private void onRotateClick(View view){
        if(listener != null)
            listener.onRotate();
    }
}
