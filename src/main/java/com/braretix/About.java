/*
 * Shows the about screen from the about layout. Its only action is a back button that closes the
 * activity and reports a cancelled result.
 */
package com.braretix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class About extends Activity { 
	
	/*返回按钮*/
	private ImageButton btnGoBack = null;	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		btnGoBack=(ImageButton)findViewById(R.id.about_goback);
		btnGoBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) { 
				// 关闭当前页面   				
    			About.this.setResult(RESULT_CANCELED, new Intent());
				// The result is set before finish because only a result set before the activity
				// finishes reaches a caller that started this screen for a result.
				About.this.finish();
			}
			 
		});
		
	}

}
