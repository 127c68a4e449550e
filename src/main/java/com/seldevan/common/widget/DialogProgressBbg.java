/*
 * Shows a centered loading dialog whose message comes from a string resource. The two-argument
 * constructor shows it at once. The three-argument one shows it only when isShowNow is true,
 * leaving show() to the caller otherwise. If showing fails, the error is logged and a dismiss is
 * tried, so the failure does not reach the caller. setMessage replaces the text later.
 */
package com.seldevan.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import net.duohuo.dhroid.R;

/** 
 * 加载对话框 
 */  
public final class DialogProgressBbg extends Dialog {  
    
    public DialogProgressBbg(Context mContext, int resid) {  
        super(mContext, R.style.CustomProgressDialog);  
        setContentView(R.layout.layout_progressdialog);  
        getWindow().getAttributes().gravity = Gravity.CENTER;  
        ((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(resid);
        // show() can throw when the context's window can no longer host a dialog. The error is
        // printed and the dialog dismissed instead of failing construction.
        try{
        	show();
        }catch(Exception e){
        	e.printStackTrace();
        	try{
        		dismiss();
        	}catch(Exception ee){
        		ee.printStackTrace();
        	}
        }
    }  
    
    public DialogProgressBbg(Context mContext, int resid, boolean isShowNow) {  
        super(mContext, R.style.CustomProgressDialog);  
        setContentView(R.layout.layout_progressdialog);  
        getWindow().getAttributes().gravity = Gravity.CENTER;  
        ((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(resid);
        if(isShowNow){
        	try{
        		show();
        	}catch(Exception e){
        		e.printStackTrace();
        		try{
        			dismiss();
        		}catch(Exception ee){
        			ee.printStackTrace();
        		}
        	}
        }
    }  
    
    public void setMessage(CharSequence msg){
    	((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(msg);
    }
    
}
