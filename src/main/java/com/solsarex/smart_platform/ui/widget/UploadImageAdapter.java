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
 * Grid of voucher pictures (three a row in the screens' GridLayoutManager). In edit mode each
 * picture shows a delete mark (iv_delete) and an add cell (iv_add) follows the pictures until
 * the grid is full (three rows). The add cell has no item: getItem returns null for it, which is
 * how the screens tell it from a picture. Java, so that Kotlin sees setEdit/isEdit as written.
 */
public class UploadImageAdapter extends BaseQuickAdapter<UploadImageBean, BaseViewHolder> {
    private final int maxCount;
    private boolean edit = false;

    public UploadImageAdapter(List<UploadImageBean> data) {
        this(R.layout.item_upload_image, 9, data);
    }

    protected UploadImageAdapter(int layoutResId, int maxCount, List<UploadImageBean> data) {
        super(layoutResId, data);
        this.maxCount = maxCount;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
        notifyDataSetChanged();
    }

    private boolean hasAddCell() {
        return edit && getData().size() < maxCount;
    }

    @Override
    protected int getDefItemCount() {
        return getData().size() + (hasAddCell() ? 1 : 0);
    }

    /**
     * The add cell is an ordinary row: BRVAH would otherwise take a row past the data for its
     * load-more footer, which this adapter does not have. (No header is ever added here.)
     */
    @Override
    public int getItemViewType(int position) {
        return position < getDefItemCount() ? getDefItemViewType(position) : super.getItemViewType(position);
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
