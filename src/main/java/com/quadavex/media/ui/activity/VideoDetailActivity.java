package com.quadavex.media.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.nortera.www.activity.CmsTopVideosDetail;
import com.nortera.www.entity.CmsTopItemBase;

/** The video detail screen, opened with a content id and its cover. */
public class VideoDetailActivity extends CmsTopVideosDetail {

    public static void start(Context context, int id, String cover) {
        CmsTopItemBase item = new CmsTopItemBase();
        item.setThumb(cover);
        context.startActivity(new Intent(context, VideoDetailActivity.class)
                .putExtra("contentid", id).putExtra("mCmsTopItemBase", item));
    }
}
