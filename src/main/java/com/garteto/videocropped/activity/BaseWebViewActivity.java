/*
 * Shows a web page in a WebView under a title bar, taking the URL, title and a sign flag from the
 * launching intent's extras. onCreate reads those extras, binds the views and then configures and
 * loads the WebView, so initViews must run before initWebView. The WebViewClient toggles a loading
 * overlay between page start and page finish. The WebChromeClient routes the page's file-upload
 * requests to a system image chooser. The chosen image comes back through onActivityResult, which
 * hands it to whichever upload callback the chooser stored.
 */
package com.garteto.videocropped.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lomotif.ydv.editor.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;

public class BaseWebViewActivity extends Activity {
    /**
     * Request code that ties the image chooser launched by openImageChooser to its result in
     * onActivityResult.
     */
    private static final int REQUEST_FILE_CHOOSER = 10000;
    public boolean loaded = false;
    ImageView backButton;
    TextView titleView;
    TextView actionView;
    TextView loadingTextView;
    TextView noticeView;
    RelativeLayout loadingLayout;
    AVLoadingIndicatorView loadingIndicator;
    private int sign;
    private String url;
    private String title;
    private WebView webView;
    /**
     * Pending single-file upload callback from the openFileChooser overloads; it is set when a
     * chooser opens and cleared once its result is delivered.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Pending multi-file callback from onShowFileChooser; it takes precedence over fileCallback
     * when a result arrives and is cleared once answered.
     */
    private ValueCallback<Uri[]> fileCallbackArray;

    /**
     * Binds the layout's views and wires the title bar; it reads title and sign, so onCreate must
     * set those fields first.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        actionView = (TextView) findViewById(R.id.tv_action);
        webView = (WebView) findViewById(R.id.rl_info);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avi);
        loadingTextView = (TextView) findViewById(R.id.tv_load);
        noticeView = (TextView) findViewById(R.id.tv_notice);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_load);

        titleView.setText(title);
        if (sign == 2) {
            actionView.setVisibility(View.VISIBLE);
        } else {
            actionView.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        actionView.setVisibility(View.GONE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_FILE_CHOOSER || fileCallbackArray == null) {
            return;
        }

        Uri[] results = null;

        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // A multi-select result carries its picks as ClipData; for example, three picked
                // items give a three-element array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();

                    }
                }
                // A non-null data string replaces any clip list, so a result carrying both yields
                // a single-element array holding that one Uri.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};

            }
        }

        // Delivering even null completes the page's pending upload, so the page can open the
        // chooser again after a cancel.
        fileCallbackArray.onReceiveValue(results);
        fileCallbackArray = null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

    }

    protected WebViewClient webViewClient = new WebViewClient() {
        // Start time per URL, recorded in onPageStarted and looked up again in onPageFinished.
        private HashMap<String, Long> pageStartTimes = new HashMap<>();

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean retVal = true;
            // intent links to the Youku app are swallowed instead of loaded
            if (url.startsWith("intent://") && url.contains("com.youku.phone")) {
                return retVal;
            }
            Log.i("url", "shouldOverrideUrlLoading" + url);
            return false;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.i("url", "shouldOverrideUrlLoading");
            return shouldOverrideUrlLoading(view, "" + request.getUrl());
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            Log.i("url", "shouldInterceptRequest");
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            Log.i("url", "onPageStarted" + url);
            pageStartTimes.put(url, System.currentTimeMillis());
            loadingLayout.setVisibility(View.VISIBLE);
            loadingTextView.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingLayout.setVisibility(View.GONE);
            loadingTextView.setVisibility(View.GONE);
            loadingIndicator.hide();
            Log.i("url", "onPageFinished" + url);
            if (pageStartTimes.get(url) != null) {
                System.currentTimeMillis();
                Long startTime = pageStartTimes.get(url);
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Log.i("url", "onReceivedHttpError");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.i("url", "onReceivedError");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        // Only logs progress; the overlay is driven by page start and finish, not by this
        // percentage.
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i("url", "onProgressChanged:" + newProgress);
        }

        // These openFileChooser overloads carry no @Override. Each stores the single-Uri callback
        // and opens the same image chooser, ignoring acceptType and capture.
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            fileCallback = uploadMsg;
            openImageChooser();
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            fileCallback = uploadMsg;
            openImageChooser();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            fileCallback = uploadMsg;
            openImageChooser();
        }

        // Returning true tells the WebView this activity will answer filePathCallback, which
        // onActivityResult does. fileChooserParams are not consulted, so the chooser always asks
        // for images.
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]>
                filePathCallback, FileChooserParams fileChooserParams) {
            fileCallbackArray = filePathCallback;
            openImageChooser();
            return true;
        }
    };

    /**
     * Opens a system chooser for openable image content; the pick returns to onActivityResult
     * under REQUEST_FILE_CHOOSER.
     */
    private void openImageChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"),
                REQUEST_FILE_CHOOSER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for other request codes, or with no pending callback, are ignored.
        if (requestCode != REQUEST_FILE_CHOOSER || (fileCallback == null && fileCallbackArray == null)) {
            return;
        }
        Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
        if (fileCallbackArray != null) {
            handleFileChooserResult(requestCode, resultCode, intent);
        } else if (fileCallback != null) {
            fileCallback.onReceiveValue(result);
            // Clearing the field keeps a later result from reaching an already-answered callback.
            fileCallback = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web_view_google);
        if (getIntent() != null) {
            // The webUrl and title extras may be absent, which leaves these fields null; sign
            // defaults to 1.
            url = getIntent().getStringExtra("webUrl");
            title = getIntent().getStringExtra("title");
            sign = getIntent().getIntExtra("sign", 1);
        }
        initViews();
        initWebView();
    }

    @Override
    protected void onDestroy() {
        // Detaches the WebView from the parentweb container before destroying it.
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.parentweb);
        viewGroup.removeView(webView);
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pauses the WebView along with the activity; onResume resumes it in the same way.
        webView.onPause();
        super.onPause();

    }

    @Override
    public void onResume() {

        webView.onResume();
        super.onResume();

    }
}
