/*
 * Stand-in for Umeng share's ShareAction (not served here): there is no share board or platform
 * app; open() records what would be shared, on which platforms, in ShareAction.shared.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareAction {
    /** Every share board opened, oldest first. */
    public static final List<ShareAction> shared = new CopyOnWriteArrayList<>();

    public final Activity activity;
    public SHARE_MEDIA[] displayList;
    public UMWeb media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... displayList) {
        this.displayList = displayList;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public void open() {
        shared.add(this);
    }
}
