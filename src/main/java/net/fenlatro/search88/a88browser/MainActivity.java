/*
 * Runs a single-screen web browser: an address bar, a go button, a WebView and a progress bar.
 * onCreate configures the WebView, installs the download handler and the custom client, loads a
 * start page, and wires the button so that typed text becomes either a URL or a web search. The
 * inner client shows the progress bar while a page loads and keeps link navigation inside the same
 * view. Pressing Enter in the address bar is routed to the button's click handler, and the Back
 * key walks the WebView's history before leaving the activity.
 */
package net.fenlatro.search88.a88browser;

import android.app.DownloadManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;

public class MainActivity extends AppCompatActivity {

    /**
     * tbar holds the raw address-bar text on each click, Address the URL actually loaded, and
     * search the query prefix used when the text is not treated as an address.
     */
    String tbar, Address, add, search ;
    Button bt1 ;
    WebView web1 ;
    EditText ed1 ;
    ProgressBar pbar ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Requests the no-title window feature before setContentView, which is when Android
        // requires window features to be set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        web1 = (WebView) findViewById(R.id.webView1) ;
        ed1 = (EditText) findViewById(R.id.editText1) ;
        bt1 = (Button) findViewById(R.id.button1) ;
        pbar = (ProgressBar) findViewById(R.id.progressBar1) ;
        // Key events from the address bar go to onKey, so Enter acts like tapping the go button.
        ed1.setOnKeyListener((v, keyCode, event) -> onKey(keyCode, event));
        pbar.setVisibility(View.GONE);


        File outDir = new File(Environment.getExternalStorageDirectory() + "/88browser");



        WebSettings webSetting = web1.getSettings();
        // JavaScript and DOM storage are enabled for sites that need them; wide viewport and
        // overview mode fit the page to the screen width.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true) ;
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webSetting.setDisplayZoomControls(false);
        webSetting.setSupportZoom(true);
        web1.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition,String mimetype,long contentLength) {

                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(url));
                request.setMimeType(mimetype);

                // The page's cookies and user agent are copied onto the request, so
                // DownloadManager fetches the file with the same session the WebView used.
                String cookies = CookieManager.getInstance().getCookie(url);
                request.addRequestHeader("cookie", cookies);

                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription("Downloading file...");
                // The file name is chosen from the URL, the Content-Disposition header and the
                // MIME type, and it is also shown as the notification title.
                String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                request.setTitle(fileName);

                request.allowScanningByMediaScanner();
                // The notification is shown while downloading and stays after completion.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                // Save into the app's external files directory
                request.setDestinationInExternalFilesDir(MainActivity.this, "88browser", fileName);

                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                // Now enqueue the download
                dm.enqueue(request);

                // Show toast for download started
                Toast.makeText(getApplicationContext(), "Downloading File",
                        Toast.LENGTH_LONG).show();


            }});  //Set encoding
        webSetting.setDefaultTextEncodingName("utf-8");


        // This is the inner WebViewClient declared below, which shadows the framework class of the
        // same name.
        web1.setWebViewClient(new WebViewClient());

        web1.loadUrl("http://startpage.example/");

        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                search = "http://www.google.com/search?q=" ;
                tbar = ed1.getText().toString() ;
                // If matched URL
                if (tbar.matches("http\\b.*")) {
                    ed1.setTextColor(0xffffffff);
                    Address = tbar;
                    web1.loadUrl(Address);
                }

                else if (tbar.matches("https\\b.*")) {
                    ed1.setTextColor(0xffffffff);
                    String words[]=tbar.split("https://",8);
                    words[0]="<font color='GREEN'>https://</font>";//our first replacement word
                    // Highlight the scheme in the address bar
                    if (words.length > 1) {
                        ed1.setText(Html.fromHtml(words[0]+words[1]));
                    }
                    Address = tbar;
                    web1.loadUrl(Address);
                }

                else if (tbar.matches("\\S*\\.com\\b\\S*")) {
                    ed1.setTextColor(0xffffffff);
                    Address = "http://" + tbar;
                    web1.loadUrl(Address);
                }

                else if (tbar.matches("\\S*\\.org\\b\\S*")) {
                    ed1.setTextColor(0xffffffff);
                    Address = "http://" + tbar;
                    web1.loadUrl(Address);
                }

                else if (tbar.matches("\\S*\\.net\\b\\S*")) {
                    ed1.setTextColor(0xffffffff);
                    Address = "http://" + tbar;
                    web1.loadUrl(Address);
                }

                else if (tbar.matches("\\S*\\.in\\b\\S*")) {
                    ed1.setTextColor(0xffffffff);
                    Address = "http://" + tbar;
                    web1.loadUrl(Address);
                }
                else if (tbar.matches("\\S*\\.govt\\b\\S*")) {
                    ed1.setTextColor(0xffffffff);
                    Address = "http://" + tbar;
                    web1.loadUrl(Address);
                }

                else if (tbar.matches("\\S*\\.mil\\b\\S*")) {
                    ed1.setTextColor(0xffffffff);
                    Address = "http://" + tbar;
                    web1.loadUrl(Address);
                }

                else if (tbar.matches("\\S*\\.gov\\b\\S*")) {
                    ed1.setTextColor(0xffffffff);
                    Address = "http://" + tbar;
                    web1.loadUrl(Address);
                }

                else if (tbar.matches("\\S*\\.site\\b\\S*")) {
                    ed1.setTextColor(0xffffffff);
                    Address = "http://" + tbar;
                    web1.loadUrl(Address);
                }

                else {
                    ed1.setTextColor(0xffffffff);
                    // Input that matches no branch is encoded as the search URL's query value.
                    Address = search + Uri.encode(tbar);
                    web1.loadUrl(Address);
                }

            }
        });
    }

    /**
     * Shows the progress bar from page start to page finish and sets the activity title when a
     * page starts.
     */
    public class WebViewClient extends android.webkit.WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            setTitle(view.getTitle());
            super.onPageStarted(view, url, favicon);
            pbar.setVisibility(web1.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loading the URL in this view and returning true keeps clicked links inside the app
            // rather than handing them to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            pbar.setVisibility(web1.GONE);
        }
    }

    /**
     * Enter is handled through performClick, which returns true when the button's click listener
     * ran; other keys are passed to the button's onKeyUp.
     */
    public boolean onKey(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_ENTER && bt1.performClick()) {
            bt1.performClick();
            return true;
        } else
            return bt1.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first steps through the WebView's history; only with no history left does the
        // default handling, which finishes the activity, run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && web1.canGoBack()) {
            web1.goBack();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

}
