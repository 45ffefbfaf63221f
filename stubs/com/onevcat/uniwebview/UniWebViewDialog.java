// Stand-in for the UniWebView plug-in's dialog: a plain Dialog that goes to the back, comes
// forward and hides the system bars.
package com.onevcat.uniwebview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class UniWebViewDialog extends Dialog {

	public UniWebViewDialog(Context context) {
		super(context);
	}

	public void goForeGround() {
		show();
	}

	public void goBackGround() {
		hide();
	}

	public void HideSystemUI() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}
