/*
 * Chart tooltip for vehicle counts that shows the touched point's date as MM-dd along with three
 * counts from the matching item: private cars, delivery cars and purchase cars, in the labels
 * named max, avg and min. The five-argument constructor also hides each of the three rows whose
 * flag is false. It fills every label with the largest private-car value until the first
 * successful refresh replaces them.
 */
package com.solsarex.smart_platform.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.solsarex.android.common.util.NumberUtils;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.solsarex.smart_platform.R;
import com.solsarex.smart_platform.entity.VehicleCountItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("ViewConstructor")
public class VehicleMarkerView extends MarkerView {
    private TextView mTvDate;
    private TextView mTvMax;
    private TextView mTvAvg;
    private TextView mTvMin;


    private List<VehicleCountItem> mDateList;

    /**
     * Found only by the five-argument constructor; the two-argument one leaves these null and all
     * three flags at true, so no row is hidden.
     */
    private View mViewMax;
    private View mViewAvg;
    private View mViewMin;
    private Boolean mIsHighShow=true;
    private Boolean mIsLowShow=true;
    private Boolean mIsAvgShow=true;

    /**
     * Constructor. Sets up the MarkerView with a custom layout resource.
     */
    public VehicleMarkerView(Context context, List<VehicleCountItem> data) {
        super(context, R.layout.view_vehicle_mark);
        mDateList = data;
        mTvDate = findViewById(R.id.tv_date);
        mTvMax = findViewById(R.id.tv_max);
        mTvAvg = findViewById(R.id.tv_avg);
        mTvMin = findViewById(R.id.tv_min);
    }

    public VehicleMarkerView(Context context,List<VehicleCountItem> data, boolean isHighShow, boolean isAvgShow, boolean isLowShow){
        super(context, R.layout.view_vehicle_mark);
        mDateList = data;
        mIsHighShow=isHighShow;
        mIsAvgShow=isAvgShow;
        mIsLowShow=isLowShow;
        mTvDate = findViewById(R.id.tv_date);
        mTvMax = findViewById(R.id.tv_max);
        mTvAvg = findViewById(R.id.tv_avg);
        mTvMin = findViewById(R.id.tv_min);

        mViewMax=findViewById(R.id.view_max);
        mViewAvg=findViewById(R.id.view_avg);
        mViewMin=findViewById(R.id.view_min);

        // Largest private-car value over all items, starting from 0; values "3.5", "12" and "7"
        // give 12, shown as "¥" plus NumberUtils' two-decimal form. Double.parseDouble throws on
        // non-numeric text, which fails the constructor.
        double maxTotal=0;
        for (int i = 0; i < mDateList.size(); i++) {
            if(Double.parseDouble(mDateList.get(i).getPrivateCar())>maxTotal){
                maxTotal=Double.parseDouble(mDateList.get(i).getPrivateCar());
            }
        }

        mTvDate.setText("¥" + NumberUtils.toString(maxTotal, 2));
        mTvMax.setText("¥" + NumberUtils.toString(maxTotal, 2));
        mTvAvg.setText("¥" + NumberUtils.toString(maxTotal, 2));
        mTvMin.setText("¥" + NumberUtils.toString(maxTotal, 2));

        // A false flag removes the whole row from the layout with GONE, not just its text.
        if(mIsHighShow){
            mViewMax.setVisibility(VISIBLE);
        }else{
            mViewMax.setVisibility(GONE);
        }
        if(mIsAvgShow){
            mViewAvg.setVisibility(VISIBLE);
        }else{
            mViewAvg.setVisibility(GONE);
        }
        if(mIsLowShow){
            mViewMin.setVisibility(VISIBLE);
        }else{
            mViewMin.setVisibility(GONE);
        }

    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        super.refreshContent(e, highlight);
        try {
            // x is truncated to an int index into mDateList; an index out of range or any other
            // exception is swallowed, and the labels keep their previous text.
            int position = (int) e.getX();
            mTvDate.setText(formatDate(mDateList.get(position).getDate()));

            mTvMax.setText(mDateList.get(position).getPrivateCar());
            mTvAvg.setText(mDateList.get(position).getDeliveryCar());
            mTvMin.setText(mDateList.get(position).getPurchasesCar());
        }catch (Exception ignored){

        }
    }

    @Override
    public MPPointF getOffset() {
        // Centers the marker horizontally on the point and lifts it by its height plus 10 pixels.
        return new MPPointF(-(getWidth() / 2), -getHeight() - 10);
    }

    private String formatDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Text that does not match yyyy-MM-dd makes parse throw, and the method returns an empty
        // string.
        try {
            Date d1 =  sdf.parse(date);
            // Date.getMonth is zero-based, hence the +1; a month or day under 10 gets a leading
            // zero, so month index 2 and day 7 give "03-07".
            int month=d1.getMonth()+1;
            int day=d1.getDate();
            return (month<10 ? "0" + month : "" + month) + "-"
                    + (day<10 ? "0" + day : "" + day);
        }catch (Exception e){
            return "";
        }

    }
}
