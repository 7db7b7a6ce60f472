/*
 * Robolectric tests that launch MainActivity and then drive its address bar, Go button, Enter key,
 * page client, back key and download listener, checking the results through Robolectric shadows
 * rather than a live network. Before each test, launch() builds a fresh activity and caches the
 * address field, web view and progress bar. go() types into the field, clicks Go and returns the
 * URL the web view was last asked to load.
 */
package net.fenlatro.search88.a88browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private EditText address;
    private WebView web;
    private ProgressBar progress;

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume, so the start page has been
        // requested before any test body runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        address = activity.findViewById(R.id.editText1);
        web = activity.findViewById(R.id.webView1);
        progress = activity.findViewById(R.id.progressBar1);
    }

    /**
     * Reads back the web view's most recent load, so each call shows what that click produced, or
     * the earlier URL if the click loaded nothing.
     */
    private String go(String text) {
        address.setText(text);
        ((Button) activity.findViewById(R.id.button1)).performClick();
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void launchShowsStartPageWithoutTitleBar() {
        WebSettings settings = web.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getUseWideViewPort());
        assertTrue(settings.getBuiltInZoomControls());
        assertFalse(settings.getDisplayZoomControls());
        assertEquals("utf-8", settings.getDefaultTextEncodingName());
        // The start page is loaded on launch, the progress bar stays hidden until a page starts,
        // and the activity has no action bar.
        assertEquals("http://startpage.example/", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, progress.getVisibility());
        assertNull(activity.getSupportActionBar());
    }

    @Test
    public void goLoadsAddressesAndSearches() {
        assertEquals("http://example.org/a", go("http://example.org/a"));
        // A plain http address is shown in opaque white, 0xffffffff in ARGB.
        assertEquals(0xffffffff, address.getCurrentTextColor());

        assertEquals("https://secure.example/x", go("https://secure.example/x"));
        Spanned shown = (Spanned) address.getText();
        ForegroundColorSpan[] spans = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
        assertEquals("https://secure.example/x", shown.toString());
        assertEquals(1, spans.length);
        assertEquals(8, shown.getSpanEnd(spans[0]));

        assertEquals("http://wikipedia.org", go("wikipedia.org"));

        String query = "cats & dogs #1 c++";
        Uri search = Uri.parse(go(query));
        // The whole query, with its '&', '#' and '+', must come back unchanged as the q parameter
        // and leave no fragment, which proves it was encoded.
        assertEquals(query, search.getQueryParameter("q"));
        assertNull(search.getFragment());
        // Words such as "com" and "net" inside a phrase with spaces still give a search, with each
        // space encoded as %20.
        assertEquals("http://www.google.com/search?q=site%20in%20com%20net", go("site in com net"));

        // The word "https" alone is loaded as typed and gets no colour span over its five
        // characters.
        assertEquals("https", go("https"));
        assertEquals(0, address.getText().getSpans(0, 5, ForegroundColorSpan.class).length);
    }

    @Test
    public void enterInAddressBarPressesGo() {
        address.setText("example.net");
        // A key-down Enter in the field loads the address the same way the Go button does.
        address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://example.net", shadowOf(web).getLastLoadedUrl());

        address.setText("");
        // Other keys must reach the field, so typing 'a' into the empty field leaves "a".
        address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals("a", address.getText().toString());
    }

    @Test
    public void ownClientShowsProgressAndKeepsLinks() {
        assertTrue(shadowOf(web).getWebViewClient() instanceof MainActivity.WebViewClient);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "http://startpage.example/", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(web, "http://startpage.example/");
        assertEquals(View.GONE, progress.getVisibility());
        // Links are kept in this web view: the override returns true and loads the link here.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://link.example/"));
        assertEquals("http://link.example/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backWalksHistoryThenFinishes() {
        shadowOf(web).setCanGoBack(true);
        pressBack();
        // While the page has history, back calls goBack exactly once and the activity keeps
        // running.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(web).setCanGoBack(false);
        pressBack();
        // With no history left, back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    private void pressBack() {
        // Sends both down and up so the activity receives a complete back press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void downloadsAreEnqueuedUnderTheirFileName() {
        String url = "http://files.example/get?id=7";
        // The cookie stored for this URL is expected to be sent with the download request.
        CookieManager.getInstance().setCookie(url, "session=abc");
        shadowOf(web).getDownloadListener().onDownloadStart(url, "TestAgent",
                "attachment; filename=\"report.pdf\"", "application/pdf", 10);
        shadowOf(web).getDownloadListener().onDownloadStart("http://img.example/pics/photo.jpg",
                "TestAgent", null, "image/jpeg", 10);

        ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(
                android.content.Context.DOWNLOAD_SERVICE));
        ShadowDownloadManager.ShadowRequest first = shadowOf(manager.getRequest(0));
        assertEquals("report.pdf", first.getTitle());
        // The file is saved under an 88browser folder, with the title as its name.
        assertTrue(first.getDestination().getPath().endsWith("/88browser/report.pdf"));
        assertTrue(first.getRequestHeaders().contains(new Pair<>("cookie", "session=abc")));
        assertTrue(first.getRequestHeaders().contains(new Pair<>("User-Agent", "TestAgent")));
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED,
                first.getNotificationVisibility());
        assertEquals("Downloading File", ShadowToast.getTextOfLatestToast());

        assertEquals("photo.jpg", shadowOf(manager.getRequest(1)).getTitle());
    }
}
