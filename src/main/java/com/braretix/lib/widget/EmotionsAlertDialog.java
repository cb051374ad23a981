/*
 * Shows the emotion grid inside an AlertDialog and types a chosen emotion's phrase into an
 * EditText. The constructor builds the grid on the given view and makes that view the dialog
 * content. setOnOutWindow wires the grid clicks, and its longer form also makes a trigger view
 * open the dialog.
 */
package com.braretix.lib.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.braretix.lib.xml.Emotions;

import java.util.List;

public class EmotionsAlertDialog {
	private GridView gv;
	private EditText editText;
	private List<Emotions> emotionsData;
	private AlertDialog aDialog;
	
	public EmotionsAlertDialog(Context context, View v, EditText et)
	{
		EmotionsGridView egv = new EmotionsGridView(context,v,et);
		
		AlertDialog.Builder alBuilder = new AlertDialog.Builder(context);
		alBuilder.setView(v);
		gv = egv.getGridView();
		emotionsData = egv.getEmotionsData();
		editText = et;
		
		aDialog = alBuilder.create();
	}
	
	public void setOnOutWindow()
	{
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The phrase is appended at the end, not at the cursor. With "ab" in the field and
				// phrase "[x]", the field becomes "ab[x]" and the next line puts the cursor at 5.
				editText.setText(editText.getText()+emotionsData.get(position).getPhrase());
				editText.setSelection(editText.getText().length());
				if(aDialog.isShowing()){ 
					aDialog.dismiss(); 
				} 
			}
		});
	}
	
	public void setOnOutWindow(View viewTrigger, final View v, final int windowWidth, final int windowHeight)
	{
		setOnOutWindow();
		viewTrigger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked) {
				if(!aDialog.isShowing()){
					aDialog.show();
					// The size is set each time the dialog opens, after show().
					aDialog.getWindow().setLayout(windowWidth, windowHeight);
				}
			}
		});
	}
	
}
