/*
 * A WebView with JavaScript and automatic image loading turned on, which passes touches to the
 * owning form first.
 */
package com.ralrilin.sbc2015;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NTSUIWebBrowser extends WebView {

	public String Name = "";
	public FrmMain frmMain;
	public NTSUIScrollView pnMainScrollView;

	public NTSUIWebBrowser(Context context) {

		super(context);

		getSettings().setJavaScriptEnabled(true);
        getSettings().setLoadsImagesAutomatically(true);

        // Setting a WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        setWebViewClient(new WebViewClient());

        // Handles touches the same way as NTSUITreeView but with no tap detection.
        // pnMainScrollView must be set first, and returning false leaves the event to the WebView.
        setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (frmMain != null){
					frmMain.NascondiAutocompletamento();
					frmMain.NascondiTastiera();
					if (frmMain.GlobalMotionEvent(v, event) == false){
						return false;
					}
				}

				if(event.getAction()==MotionEvent.ACTION_DOWN){
					pnMainScrollView.requestDisallowInterceptTouchEvent(true);
				}
				if(event.getAction()==MotionEvent.ACTION_UP){
					pnMainScrollView.requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		});

	}
}
