/*
 * Joins a list of text fragments into one span-styled string and turns each fragment flagged as
 * clickable into a colored, non-underlined link. Clicking a link reads that fragment's type and
 * opens the matching in-app web page through H5Activity. Links only react once initView has set
 * the movement method, and the two-argument constructor is the one that calls it.
 */
package com.solsarex.smart_platform.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import cn.solsarex.android.common.ui.activity.H5Activity;

import com.solsarex.smart_platform.R;
import com.solsarex.smart_platform.entity.TextViewClickModel;
import com.solsarex.smart_platform.utils.Constant;

import java.util.List;

public class TextCustomClick extends AppCompatTextView {
    /**
     * Set in initView and used by setClickPosition as the context that starts H5Activity.
     */
    private Context context;

    public TextCustomClick(Context context) {
        super(context);
    }

    public TextCustomClick(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TextCustomClick(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView(Context context){
        this.context=context;
        //设置高亮色和按下状态的颜色值
        setHighlightColor(getResources().getColor(android.R.color.transparent));
        //设置该行为，点击处理事件才会起效
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 设置文本内容、点击区域以及点击事件
     */
    public void setTextView(final List<TextViewClickModel> list){
        // An empty list leaves the current text as it is.
        if(!list.isEmpty()){
            int line=list.size();
            String text="";
            for (TextViewClickModel model:list) {
                text=text+model.getText();
            }

            //创建一个 SpannableString对象
            SpannableString sp = new SpannableString(text);
            //设置点击事件
            int start =0;  //计数作用
            int end =0;    //计数作用
            // Each clickable fragment gets a span from the summed length of the fragments before
            // it to that sum plus its own length; with lengths 3, 4 and 5, the middle fragment
            // spans 3 to 7 and the last spans 7 to 12.
            for (int i=0;i<list.size();i++){
                if(list.get(i).isClick()){
                    if(i==0){
                        start=0;
                        end=0+list.get(i).getText().length();
                    }else if (i<list.size()-1){
                        start=0;
                        // Adds the lengths of fragments 0 through i-1 to find where fragment i
                        // starts in the joined text.
                        for (int j=0;j<i;j++){
                            if(i-j>=0){
                                start=start+list.get(j).getText().length();
                                end=start+list.get(i).getText().length();
                            }
                        }

                    }else if(i==list.size()-1){
                        // The last fragment is located by counting back from the end of the joined
                        // text, which gives the same offsets as summing the fragments before it.
                        start=text.length()-list.get(i).getText().length();
                        end=text.length();
                    }

                    // The anonymous span captures this copy because the loop index itself keeps
                    // changing.
                    final int finalI = i;
                    sp.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            //设置文本的颜色
                            ds.setColor(getResources().getColor(R.color.colorPrimary));
                            //超链接形式的下划线，false 表示不显示下划线，true表示显示下划线
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View view) {
                            // The fragment's type, not its position in the list, chooses which
                            // page opens.
                            setClickPosition(list.get(finalI).getType());
                        }
                    },start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            //设置 spannable文本 到TextView控件上
            setText(sp);
        }
    }


    private void setClickPosition(int position){
        Intent intent=new Intent();
        intent.setClass(context, H5Activity.class);
        // Type 0 opens the user agreement and type 1 opens the privacy policy URL from Constant;
        // any other type does nothing on click.
        switch (position){
            case 0:
                H5Activity.start(context, R.style.AppTheme, "https://legal.example/agreement/UserAgreement.html", "用户协议");
                break;
            case 1:
                H5Activity.start(context, R.style.AppTheme, Constant.INSTANCE.getHOME_PRIVACY_POLICY_URL(), "隐私政策");
                break;
        }
    }
}
