/*
 * Drag-and-drop handler for a product list: in adapter mode 2 it moves the dragged product within
 * the shared list and tells the adapter, and in any other mode it refuses the move.
 */
package com.solsarex.smart_platform.ui.module.product_cat;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarex.smart_platform.entity.Product;
import com.solsarex.smart_platform.ui.widget.CommonProductSettingAdapter;
import com.solsarex.smart_platform.utils.ItemTouchCallback;

import java.util.List;

public class CommonProductTouchCallback extends ItemTouchCallback<Product> {

    public CommonProductTouchCallback(List<Product> dataList, CommonProductSettingAdapter adapter) {
        super(dataList, adapter);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder srcHolder, @NonNull RecyclerView.ViewHolder targetHolder) {
        int from = srcHolder.getAdapterPosition();
        int to = targetHolder.getAdapterPosition();

        // Items can only be reordered in edit mode (type 2)
        if (((CommonProductSettingAdapter)adapter).getMType() == 2) {
            // Removing and then inserting shifts the items in between by one, so the list order
            // matches what notifyItemMoved animates; moving from 1 to 3 in [a,b,c,d] gives
            // [a,c,d,b].
            Product source = list.remove(from);
            list.add(to, source);
            adapter.notifyItemMoved(from, to);
            return true;
        }

        return false;
    }

}
