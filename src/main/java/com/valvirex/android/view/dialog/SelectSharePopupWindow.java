/*
 * Pop-up offering three share choices; each choice forwards the clicked view to the caller's
 * listener and then closes the pop-up. The two-argument constructor does all the setup: it
 * inflates the layout, wires the three buttons, makes the window wrap its content, focusable and
 * transparent, and closes it on a touch released above the container. The one-argument constructor
 * sets none of this.
 */
package com.valvirex.android.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.valvirex.android.R;

public class SelectSharePopupWindow extends PopupWindow{
    private View mMenuView;

    public SelectSharePopupWindow(Context context){
        super(context);
    }
    /**
     * itemsOnClick receives the clicked button itself, so the caller tells the three choices apart
     * by the view's id; it runs before dismiss.
     */
    @SuppressWarnings("deprecation")
    public SelectSharePopupWindow(Context context, android.view.View.OnClickListener itemsOnClick){
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_select_share, null);
        View button_select_wechat = mMenuView.findViewById(R.id.button_select_friend);
        button_select_wechat.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                itemsOnClick.onClick(v);
                dismiss();
            }
        });

        View button_select_circle = mMenuView.findViewById(R.id.button_select_circle);
        button_select_circle.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                itemsOnClick.onClick(v);
                dismiss();
            }
        });

        View button_select_weibo = mMenuView.findViewById(R.id.button_select_weibo);
        button_select_weibo.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                itemsOnClick.onClick(v);
                dismiss();
            }
        });
  
        //设置SelectSharePopupWindow的View  
        this.setContentView(mMenuView);  
        //设置SelectSharePopupWindow弹出窗体的宽  
        this.setWidth(LayoutParams.WRAP_CONTENT);  
        //设置SelectSharePopupWindow弹出窗体的高  
        this.setHeight(LayoutParams.WRAP_CONTENT);  
        //设置SelectSharePopupWindow弹出窗体可点击  
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为透明  
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        //设置SelectSharePopupWindow弹出窗体的背景  
        this.setBackgroundDrawable(dw);  
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框  
        mMenuView.setOnTouchListener(new OnTouchListener() {  
              
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                  
                // The top of container_layout in mMenuView's coordinates, the same frame as
                // event.getY(). For a top of 200 px, a release at y 150 closes the pop-up and a
                // release at y 250 does not.
                int height = mMenuView.findViewById(R.id.container_layout).getTop();  
                int y=(int) event.getY();  
                if(event.getAction()==MotionEvent.ACTION_UP){  
                    if(y<height){  
                        dismiss();  
                    }  
                }                 
                // Returning true consumes every touch on mMenuView. Only ACTION_UP is checked, so
                // a press that starts inside and is released above the container still closes it.
                return true;  
            }  
        });  
       
    }  
    


}
