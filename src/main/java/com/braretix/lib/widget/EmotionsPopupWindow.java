/*
 * Shows the emotion grid in a PopupWindow and types a chosen emotion's phrase into an EditText.
 * Both constructors build the grid on the given view and make it the popup content: one wraps its
 * content and the other uses a fixed size. setOnOutWindow wires item clicks and the back key, and
 * its longer form makes a trigger view show the popup at a gravity and offset.
 */
package com.braretix.lib.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.braretix.lib.xml.Emotions;

import java.util.List;

public class EmotionsPopupWindow {
	private GridView gv;
	private EditText editText;
	private List<Emotions> emotionsData;
	private LinearLayout layMenu;
	private PopupWindow mPop;
	
	public EmotionsPopupWindow(Context context, View v, EditText et)
	{
		EmotionsGridView egv = new EmotionsGridView(context,v,et);
		gv = egv.getGridView();
		emotionsData = egv.getEmotionsData();
		editText = et;
		layMenu = egv.getLinearLayout();
		
		// Without a given width and height, the popup wraps its content.
		mPop = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	public EmotionsPopupWindow(Context context, View v, EditText et,int popWidth, int popHeight)
	{
		EmotionsGridView egv = new EmotionsGridView(context,v,et);
		gv = egv.getGridView();
		emotionsData = egv.getEmotionsData();
		editText = et;
		layMenu = egv.getLinearLayout();
		
		mPop = new PopupWindow(v);
		mPop.setWidth(popWidth);
		mPop.setHeight(popHeight);
	}
	
	public void setOnOutWindow()
	{
		// The popup must be focusable to receive key events, which the back-key listener below
		// relies on.
		mPop.setFocusable(true);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Same append as the dialog: the phrase goes after the current text and the cursor
				// moves to the end.
				editText.setText(editText.getText()+emotionsData.get(position).getPhrase());
				editText.setSelection(editText.getText().length());
				if(mPop.isShowing()){ 
					mPop.dismiss(); 
				} 
			}
		});
		layMenu.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				 if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && (mPop.isShowing())){
					 mPop.dismiss();
				 }
				 // Every key that reaches layMenu is consumed, not only back.
				 return true;
			}
		});
	}
	
	public void setOnOutWindow(View viewTrigger, final View viewPanent, final int gravity, final int x, final int y)
	{
		setOnOutWindow();
		viewTrigger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked) {
				// Clicking the trigger while the popup is shown closes and reopens it rather than
				// toggling it.
				if(mPop.isShowing()){ 
					mPop.dismiss(); 
				} 
				mPop.showAtLocation(viewPanent, gravity, x, y);
			}
		});
	}
}
