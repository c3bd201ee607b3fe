package com.solsarex.smart_platform.ui.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solsarex.smart_platform.R;
import com.solsarex.smart_platform.entity.UploadImageBean;

import java.util.List;

/**
 * Grid of uploaded pictures (four a row in the screens' GridLayoutManager). In edit mode each
 * picture shows a delete mark (iv_delete) and an add cell (iv_add) follows the pictures until
 * there are five, the most the screens let the user pick. The add cell has no item: getItem
 * returns null for it. Java, so that Kotlin sees both setEdit/isEdit and the edit property.
 */
public class Upload4ImageAdapter extends BaseQuickAdapter<UploadImageBean, BaseViewHolder> {
    private static final int MAX_COUNT = 5;
    private boolean edit = false;

    public Upload4ImageAdapter(List<UploadImageBean> data) {
        super(R.layout.item_upload4_image, data);
    }

    public boolean isEdit() {
        return edit;
    }

    public boolean getEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
        notifyDataSetChanged();
    }

    private boolean hasAddCell() {
        return edit && getData().size() < MAX_COUNT;
    }

    @Override
    protected int getDefItemCount() {
        return getData().size() + (hasAddCell() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The add cell sits just past the data, where the base adapter would place its
        // load-more view; it is an ordinary item here.
        if (hasAddCell() && position - getHeaderLayoutCount() == getData().size()) {
            return getDefItemViewType(getData().size());
        }
        return super.getItemViewType(position);
    }

    @Override
    public UploadImageBean getItem(int position) {
        return position < getData().size() ? getData().get(position) : null;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, UploadImageBean item) {
        ImageView ivPic = holder.getView(R.id.iv_pic);
        if (item == null) {
            holder.setGone(R.id.iv_add, false);
            holder.setGone(R.id.iv_delete, true);
            ivPic.setVisibility(View.GONE);
            return;
        }
        holder.setGone(R.id.iv_add, true);
        holder.setGone(R.id.iv_delete, !edit);
        ivPic.setVisibility(View.VISIBLE);
        String show = TextUtils.isEmpty(item.getPath()) ? item.getUrl() : item.getPath();
        Glide.with(getContext()).load(show).into(ivPic);
    }
}
