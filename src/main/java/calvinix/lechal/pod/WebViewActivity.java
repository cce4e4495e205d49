/*
 * Shows a web page whose title and address come from the "title" and "webUrl" intent extras. A
 * progress bar stays visible until webViewClient reports the page finished. Without a network
 * connection nothing is loaded and a "No internet" toast appears. ButterKnife binds webView and
 * loading_progress in onCreate, and onDestroy unbinds them.
 */
package calvinix.lechal.pod;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.ui.ToolbarActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calvinix.lechalapp.R;

import app.route.util.AppUtils;

public class WebViewActivity extends ToolbarActivity{

    public ProgressBar loading_progress;

    public Unbinder binding;

    public WebView webView;

    /**
     * Hides the spinner when a page finishes. The null check covers callbacks that arrive after
     * unbind has cleared the field.
     */
    public WebViewClient webViewClient = new WebViewClient(){
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(loading_progress!=null){
                loading_progress.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        binding = ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        String title = bundle.getString("title");
        getSupportActionBar().setTitle(title);
        final String webUrl = bundle.getString("webUrl");
        // The client is attached before loadUrl so the page-finished callback reaches the spinner.
        webView.setWebViewClient(webViewClient);
        // Connectivity is checked once here; with no connection the page is not requested.
        if (AppUtils.isNetworkConnected(WebViewActivity.this)) {
            if(loading_progress!=null){
                loading_progress.setVisibility(View.VISIBLE);
                webView.loadUrl(webUrl);
            }
        } else {
            if(loading_progress!=null){
                loading_progress.setVisibility(View.GONE);
                Toast.makeText(WebViewActivity.this, "No internet", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        binding.unbind();
    }
}
