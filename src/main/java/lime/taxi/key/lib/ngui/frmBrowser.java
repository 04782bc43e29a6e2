package lime.taxi.key.lib.ngui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a page of the region (about the taxi, about the tariffs) under the given title. Links open
 * in the same view.
 */
public class frmBrowser extends AbstractBaseFragment {

	private static final String TITLE = "title";
	private static final String URL = "url";

	public static frmBrowser newInstance(String title, String url) {
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(URL, url);
		frmBrowser res = new frmBrowser();
		res.setArguments(args);
		return res;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView res = new WebView(getActivity());
		res.setWebViewClient(new WebViewClient());
		res.loadUrl(getArguments().getString(URL));
		return res;
	}

	@Override
	public String getTitle() {
		return getArguments().getString(TITLE);
	}
}
