package com.solsarex.smart_platform.ui.widget;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solsarex.smart_platform.R;
import com.solsarex.smart_platform.entity.AllConfig;
import com.solsarex.smart_platform.entity.Batch;
import com.solsarex.smart_platform.entity.FeeItem;
import com.solsarex.smart_platform.entity.FiledConfig;
import com.solsarex.smart_platform.entity.ProductCatInfo;

import java.util.ArrayList;
import java.util.List;

import cn.solsarex.android.common.util.NumberUtils;

/**
 * The batches of a vehicle entry: stall, merchant, products, origin, container, supplier and
 * phone of each batch, as the field config shows them, and (for the fee-checking types 2 and 3
 * and on the detail) its fees. In edit mode (mCanEdit) the rows open the pickers through the
 * screen's child clicks (btn_stall, ll_merchant, ll_product, ll_address, rl_other_fee, tv_copy,
 * tv_delete, tv_unfold), the text fields write straight into the batch, and product edits are
 * reported through the OnChangeListener. tv_unfold / tv_view_more flip foldFlag: a folded batch
 * shows its first product only.
 * Java, so that Kotlin sees both the setters (setMCanEdit...) and the properties (mCanEdit...).
 */
public class BatchAdapter extends BaseQuickAdapter<Batch, BaseViewHolder> {

    public interface OnChangeListener {
        /** The batch's product list is to be edited as a whole. */
        void onProductClick(int position);

        /** One product of the batch is to be edited. */
        void onProductEditClick(int batchPos, int productPos);

        /** Something that the fees depend on changed; batchPos null: no single batch. */
        void onChange(Integer batchPos);
    }

    private final Activity activity;
    private boolean mCanEdit = true;
    private AllConfig mAllConfig = new AllConfig();
    private int mEditType = 0;
    private int mType = 0;
    private String state;
    private String entryState;
    private OnChangeListener changeListener;

    public BatchAdapter(Activity activity, List<Batch> data) {
        super(R.layout.item_batch, data);
        this.activity = activity;
    }

    public boolean getMCanEdit() {
        return mCanEdit;
    }

    public void setMCanEdit(boolean canEdit) {
        mCanEdit = canEdit;
    }

    public AllConfig getMAllConfig() {
        return mAllConfig;
    }

    public void setMAllConfig(AllConfig allConfig) {
        mAllConfig = allConfig == null ? new AllConfig() : allConfig;
    }

    public int getMEditType() {
        return mEditType;
    }

    public void setMEditType(int editType) {
        mEditType = editType;
    }

    public int getMType() {
        return mType;
    }

    public void setMType(int type) {
        mType = type;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getEntryState() {
        return entryState;
    }

    public void setEntryState(String entryState) {
        this.entryState = entryState;
    }

    public void setChangeListener(OnChangeListener listener) {
        changeListener = listener;
    }

    private static boolean shows(FiledConfig config) {
        return config != null && config.getExhibit();
    }

    /** The fees show for the fee-checking entry types and on the read-only detail. */
    private boolean showFee() {
        return mType == 2 || mType == 3 || !mCanEdit;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Batch item) {
        int position = holder.getLayoutPosition() - getHeaderLayoutCount();
        // A batch not numbered yet (a new entry's first one) shows its position.
        String num = TextUtils.isEmpty(item.getBatchNum()) ? String.valueOf(position + 1) : item.getBatchNum();
        holder.setText(R.id.tv_batch_name, "批次" + num);
        holder.setGone(R.id.tv_copy, !mCanEdit);
        holder.setGone(R.id.tv_delete, !mCanEdit);
        // The pay state of each batch shows once the entry is audited.
        String payText = "1".equals(item.getPayState()) ? "已收费" : "0".equals(item.getPayState()) ? "待收费" : "";
        holder.setText(R.id.tv_pay_state, payText);
        holder.setGone(R.id.tv_pay_state, mCanEdit || !"2".equals(state) || payText.isEmpty());

        // 档口
        holder.setGone(R.id.btn_stall, !shows(mAllConfig.getShopName()));
        String stall = !TextUtils.isEmpty(item.getPropertyName()) ? item.getPropertyName() : item.getRegionName();
        holder.setText(R.id.tv_stall, stall == null ? "" : stall);
        holder.setGone(R.id.img_stall_arrow, !mCanEdit);
        // 商户
        holder.setGone(R.id.ll_merchant, !shows(mAllConfig.getMerchant()));
        holder.setText(R.id.tv_merchant, item.getMerchant() == null ? "" : item.getMerchant());
        holder.setGone(R.id.img_merchant_arrow, !mCanEdit);
        // 货物来源
        holder.setGone(R.id.ll_address, !shows(mAllConfig.getOrigin()));
        holder.setText(R.id.tv_origin, item.getOrigin() == null ? "" : item.getOrigin());
        holder.setGone(R.id.img_address_arrow, !mCanEdit);
        // The pickers' hints only make sense while the rows can be tapped.
        holder.<TextView>getView(R.id.tv_stall).setHint(mCanEdit ? "请选择档口" : "");
        holder.<TextView>getView(R.id.tv_merchant).setHint(mCanEdit ? "请选择商户" : "");
        holder.<TextView>getView(R.id.tv_origin).setHint(mCanEdit ? "请选择货物来源" : "");

        bindEdit(holder.getView(R.id.etv_container), holder.getView(R.id.view_container),
                shows(mAllConfig.getContainer()), item.getContainer(), value -> item.setContainer(value));
        bindEdit(holder.getView(R.id.etv_supplier), holder.getView(R.id.view_supplier),
                shows(mAllConfig.getSupplier()), item.getSupplier(), value -> item.setSupplier(value));
        bindEdit(holder.getView(R.id.etv_tel), holder.getView(R.id.view_tel),
                shows(mAllConfig.getTel()), item.getTel(), value -> item.setTel(value));

        bindProducts(holder, item, position);
        bindFees(holder, item);
    }

    private interface Setter {
        void set(String value);
    }

    /** A text field of the batch: shown by its config, written back into the batch as typed. */
    private void bindEdit(EditText editText, View row, boolean show, String value, Setter setter) {
        row.setVisibility(show ? View.VISIBLE : View.GONE);
        Object old = editText.getTag();
        if (old instanceof TextWatcher) {
            editText.removeTextChangedListener((TextWatcher) old);
        }
        editText.setText(value == null ? "" : value);
        editText.setEnabled(mCanEdit);
        if (!mCanEdit) {
            editText.setHint("");
            return;
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setter.set(s.toString());
            }
        };
        editText.addTextChangedListener(watcher);
        editText.setTag(watcher);
    }

    private void bindProducts(BaseViewHolder holder, Batch item, int batchPos) {
        boolean show = mAllConfig.getShowProductInfo();
        holder.setGone(R.id.view_product, !show);
        if (!show) {
            return;
        }
        List<ProductCatInfo> products = item.getProductDetailVos();
        int count = products == null ? 0 : products.size();
        holder.setText(R.id.tv_product_count, count == 0 ? (mCanEdit ? "请选择商品" : "") : "共" + count + "种");
        holder.setGone(R.id.img_product_arrow, !mCanEdit);
        TextView edit = holder.getView(R.id.tv_product_edit);
        edit.setVisibility(mCanEdit && count > 0 ? View.VISIBLE : View.GONE);
        edit.setOnClickListener(v -> {
            if (changeListener != null) {
                changeListener.onProductClick(batchPos);
            }
        });

        // A folded batch shows only its first product; unfolding shows them all.
        List<ProductCatInfo> shown = new ArrayList<>();
        if (products != null) {
            shown.addAll(item.getFoldFlag() || count <= 1 ? products : products.subList(0, 1));
        }
        TextView unfold = holder.getView(R.id.tv_unfold);
        TextView viewMore = holder.getView(R.id.tv_view_more);
        String foldText = item.getFoldFlag() ? "收起" : "展开全部(" + count + ")";
        unfold.setText(foldText);
        viewMore.setText(foldText);
        unfold.setVisibility(mCanEdit && count > 1 ? View.VISIBLE : View.GONE);
        viewMore.setVisibility(!mCanEdit && count > 1 ? View.VISIBLE : View.GONE);

        RecyclerView rv = holder.getView(R.id.rv_product);
        if (rv.getLayoutManager() == null) {
            rv.setLayoutManager(new LinearLayoutManager(getContext()));
            rv.setNestedScrollingEnabled(false);
        }
        ProductCatInnerAdapter adapter = new ProductCatInnerAdapter(activity, shown);
        adapter.setMCanEdit(mCanEdit);
        adapter.setMEditType(mEditType);
        adapter.setAllConfig(mAllConfig);
        adapter.setState(state);
        if (mCanEdit) {
            adapter.setOnItemClickListener((a, view, productPos) -> {
                if (changeListener != null) {
                    changeListener.onProductEditClick(batchPos, productPos);
                }
            });
            adapter.addChildClickViewIds(R.id.tv_delete);
            adapter.setOnItemChildClickListener((a, view, productPos) -> {
                if (products != null && productPos < products.size()) {
                    products.remove(productPos);
                    notifyItemChanged(holder.getLayoutPosition());
                    if (changeListener != null) {
                        changeListener.onChange(batchPos);
                    }
                }
            });
        }
        rv.setAdapter(adapter);
    }

    private void bindFees(BaseViewHolder holder, Batch item) {
        boolean show = showFee();
        holder.setGone(R.id.view_fee, !show);
        // Other fees are added per batch while fees are checked (rl_other_fee opens the editor).
        holder.setGone(R.id.rl_other_fee, !(show && mCanEdit));
        if (!show) {
            return;
        }
        List<FeeItem> fees = new ArrayList<>();
        if (item.getEntryTollDtos() != null) {
            fees.addAll(item.getEntryTollDtos());
        }
        double total = 0.0;
        for (FeeItem fee : fees) {
            total = NumberUtils.add(total, fee.getAmount());
        }
        double other = 0.0;
        if (item.getOtherTolls() != null) {
            for (FeeItem fee : item.getOtherTolls()) {
                other = NumberUtils.add(other, fee.getAmount());
            }
            // The detail lists the other fees with the entry fees; the form sums them on rl_other_fee.
            if (!mCanEdit) {
                fees.addAll(item.getOtherTolls());
            }
        }
        holder.setText(R.id.tv_other_fee, "¥" + NumberUtils.toString(other, 2));
        holder.setText(R.id.tv_batch_amount, "¥" + NumberUtils.toString(NumberUtils.add(total, other), 2));
        RecyclerView rv = holder.getView(R.id.rv_fee);
        if (rv.getLayoutManager() == null) {
            rv.setLayoutManager(new LinearLayoutManager(getContext()));
            rv.setNestedScrollingEnabled(false);
        }
        rv.setAdapter(new FeeInnerAdapter(fees));
    }
}
