// Stand-in for the UniWebView plug-in's manager: it holds the web-view dialogs that the
// plug-in's own side shows.
package com.onevcat.uniwebview;

import java.util.ArrayList;

public class UniWebViewManager {

	private static UniWebViewManager instance;
	private final ArrayList<UniWebViewDialog> showingWebViewDialogs = new ArrayList<UniWebViewDialog>();

	public static UniWebViewManager Instance() {
		if (instance == null)
			instance = new UniWebViewManager();
		return instance;
	}

	public ArrayList<UniWebViewDialog> getShowingWebViewDialogs() {
		return showingWebViewDialogs;
	}
}
