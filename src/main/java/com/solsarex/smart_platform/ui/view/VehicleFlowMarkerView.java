/*
 * Chart tooltip for vehicle flow that shows the date of the touched point, a count for each car
 * model whose show flag is set, and the sum of those counts. The constructor builds one row per
 * visible model and tags each row's count label with that model's index in the model list.
 * refreshContent later uses that index to read the matching count from the touched point's own
 * per-model list. The same index order must therefore hold in the model list and in every data
 * point's list.
 */
package com.solsarex.smart_platform.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solsarex.android.common.util.NumberUtils;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.luck.picture.lib.utils.DensityUtil;
import com.solsarex.smart_platform.R;
import com.solsarex.smart_platform.entity.VehicleFlowData;
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("ViewConstructor")
public class VehicleFlowMarkerView extends MarkerView {
    private TextView mTvDate;
    private LinearLayout mContainer;
    private List<TextView> mTvNumberList = new ArrayList<>();
    private TextView mTvTotal;

    /**
     * Indexed by the chart x value, so an entry with x = n reads the n-th element.
     */
    private List<VehicleFlowData> mDataList;
    private List<VehicleFlowData.CarModelData> mTotalList;
    private List<VehicleFlowData.CarModelData> mCarModelList;

    /**
     * A value of 0 shows dates as given, 1 reshapes yyyy-MM-dd to MM-dd, and any other value also
     * shows them as given.
     */
    private int mDateType;

    /**
     * Constructor. Sets up the MarkerView with a custom layout resource.
     *
     */
    public VehicleFlowMarkerView(Context context, List<VehicleFlowData> data, List<VehicleFlowData.CarModelData> list, List<VehicleFlowData.CarModelData> carModelList, int dateType) {
        super(context, R.layout.view_vehicle_flow_mark);
        mDataList = data;
        mTotalList = list;
        mCarModelList = carModelList;
        mDateType=dateType;
        mTvDate = findViewById(R.id.tv_date);
        mContainer = findViewById(R.id.ll_container);
        mTvTotal = findViewById(R.id.tv_total);

        mContainer.removeAllViews();
        mTvNumberList.clear();

        // Hidden models get no row, so mTvNumberList can be shorter than the model list; the tag
        // keeps the original index i.
        for (int i = 0; i < mCarModelList.size(); i++) {
            if (mCarModelList.get(i).getShowFlag()) {
                VehicleFlowData.CarModelData data1 = mCarModelList.get(i);
                View view = LayoutInflater.from(context).inflate(R.layout.item_marker_car_type, null);
                RoundTextView iconView = view.findViewById(R.id.icon);
                // Color.parseColor throws on a color string it cannot parse, which fails the
                // constructor.
                iconView.setRvBackgroundColor(Color.parseColor(data1.getColor()));
                TextView tvName = view.findViewById(R.id.tv_name);
                tvName.setText(data1.getCarModelName());
                TextView tvNumber = view.findViewById(R.id.tv_number);
                tvNumber.setTag(i);
                mTvNumberList.add(tvNumber);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = DensityUtil.dip2px(context, 4);
                mContainer.addView(view, layoutParams);
            }
        }
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        super.refreshContent(e, highlight);
        // Any exception, such as an x outside the data list, is swallowed, so the labels keep
        // whatever they showed last.
        try {
            // The x value is truncated to an int to index the data list; x of 2.0 picks the third
            // item.
            int position = (int) e.getX();
            mTvDate.setText(formatDate(mDataList.get(position).getTime()));
            List<VehicleFlowData.CarModelData> list = mDataList.get(position).getCarModelData();
            int totalNumber=0;
            // Only visible models are shown and summed, each count text being passed through
            // NumberUtils.toInt; counts "5" and "12" give a total of 17.
            for (int i = 0; i < mTvNumberList.size(); i++) {
                TextView textView = mTvNumberList.get(i);
                int index = (int) textView.getTag();
                textView.setText(list.get(index).getCarCount());
                totalNumber=totalNumber + NumberUtils.toInt(list.get(index).getCarCount());
            }
            mTvTotal.setText("合计: " + totalNumber);
        }catch (Exception ignored){

        }
    }

    @Override
    public MPPointF getOffset() {
        // Shifts the marker left by half its width and up by its height plus 10 pixels, centering
        // it above the touched point.
        return new MPPointF(-(getWidth() / 2), -getHeight() - 10);
    }

    private String formatDate(String date) {
        if (mDateType==0){
            return date;
        }else{
            String monthDay = date;
            if(mDateType==1){
                // A date that fails to parse gives an empty string instead of the raw text.
                try {
                    SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat formatTwo=new SimpleDateFormat("MM-dd");
                    Date d=format.parse(date);
                    monthDay = formatTwo.format(d);
                }catch (Exception e){
                    monthDay = "";
                }
            }
            return monthDay;
        }

    }
}
