package com.solsarex.smart_platform.ui.widget;

import com.solsarex.smart_platform.R;
import com.solsarex.smart_platform.entity.UploadImageBean;

import java.util.List;

/**
 * Grid of uploaded pictures (four a row in the screens' GridLayoutManager), as UploadImageAdapter:
 * in edit mode the add cell follows the pictures until there are five, the most the screens let
 * the user pick. Java, so that Kotlin sees both setEdit/isEdit and the edit property.
 */
public class Upload4ImageAdapter extends UploadImageAdapter {

    public Upload4ImageAdapter(List<UploadImageBean> data) {
        super(R.layout.item_upload4_image, 5, data);
    }

    public boolean getEdit() {
        return isEdit();
    }
}
