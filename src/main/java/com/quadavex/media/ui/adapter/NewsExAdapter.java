/*
 * Binds exposure report entities to item_news_ex rows through BaseQuickAdapter, which holds the
 * data list and calls convert for each row it shows.
 */
package com.quadavex.media.ui.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.quadavex.media.R;
import com.quadavex.media.entity.NewsExItemEntity;

import java.util.List;

/** Rows of the user's exposure reports: title, content, time. */
public class NewsExAdapter extends BaseQuickAdapter<NewsExItemEntity, BaseViewHolder> {

    public NewsExAdapter(List<NewsExItemEntity> data, Context context) {
        super(R.layout.item_news_ex, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, NewsExItemEntity item) {
        // A report with missing keys shows empty texts, because the entity holds empty strings
        // rather than null.
        holder.setText(R.id.itemTitle, item.getTitle())
                .setText(R.id.itemContent, item.getContent())
                .setText(R.id.itemTime, item.getCreateTime());
    }
}
