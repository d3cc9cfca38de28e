/*
 * Drives MainActivity's gift card, loyalty card, services and cinema sections, plus
 * WebBrowserActivity, under Robolectric against the CentreServerSupport rule, whose data files a
 * test may edit before syncing. Each test opens a section by clicking its drawer row, waits on the
 * looper or the WebView content, then checks the views, the started activities and services, and
 * the toasts. The helpers share the activity in the field main, so openSection or an explicit
 * build must come before content, waitForContent or clicked.
 */
package com.elsalia.rivetoile.centre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.elsalia.rivetoile.centre.R;
import com.elsalia.rivetoile.centre.service.CentreServerSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class CartesServicesCinemaTest {

    /**
     * The Robolectric application, used to inspect and clear started services and activities and
     * to reach the files directory.
     */
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Rule serving the centre data; files under its folder are read by the app after sync is
     * called.
     */
    @Rule
    public final CentreServerSupport server = new CentreServerSupport();
    /**
     * Activity being tested, set by openSection or by a test that builds it itself; the other
     * helpers read it.
     */
    private MainActivity main;

    /**
     * Builds and sets up a fresh MainActivity and forgets the services started so far, so a test
     * sees only those the section starts. It then clicks the drawer row with the given id and runs
     * the main looper so the section's fragment is in place.
     */
    private void openSection(int row) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(application).clearStartedServices();
        main.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebView content() {
        // Looked up each time, since openSection replaces main.
        return (WebView) main.findViewById(R.id.wv_content);
    }

    private void waitForContent() {
        // The content is ready once loadDataWithBaseURL has been called on it; the shadow keeps
        // the last such call.
        AppHost.idleUntil(() -> shadowOf(content()).getLastLoadDataWithBaseURL() != null);
    }

    /**
     * Clicks the view and takes the activity the click started, or null if none. It then calls
     * onResume on the section in the container, as when coming back from the started screen.
     */
    private Intent clicked(int id) {
        main.findViewById(id).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        main.getSupportFragmentManager().findFragmentById(R.id.container).onResume();
        return intent;
    }

    /** True once the page's script was let go on after its alert. */
    private static boolean alertConfirmed(WebView web) {
        // An array so the lambda can set the flag; the receiver records whether the chrome client
        // confirmed or cancelled the alert.
        boolean[] confirmed = {false};
        shadowOf(web).getWebChromeClient().onJsAlert(web, "https://www.example.org/", "alerte",
                new JsResult(result -> confirmed[0] = result.getResult()));
        return confirmed[0];
    }

    /**
     * Rewrites one data file under the server folder, replacing each occurrence of from with to on
     * every line. It reads and writes UTF-8 and rejoins the lines with the platform line
     * separator. The edit reaches the app at the next sync.
     */
    private void edit(String file, String from, String to) throws Exception {
        File data = new File(server.folder, "data/" + file);
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            lines.add(line.replace(from, to));
        }
        Files.write(data.toPath(), lines, StandardCharsets.UTF_8);
    }

    @Test
    public void theGiftCardShowsItsButtonsWhichOpenTheBrowserAndItsHeaderStretches() {
        // Synced first, so the card's data is there when the section opens.
        server.sync();
        openSection(R.id.ll_menu_carc);
        waitForContent();
        assertTrue(shadowOf(content()).getLastLoadDataWithBaseURL().data.contains("Offrez la carte cadeau"));
        assertEquals("Acheter en ligne", ((TextView) main.findViewById(R.id.txt_btn1_titre)).getText().toString());
        // The first button starts WebBrowserActivity, which shows the button text in upper case as
        // its title and loads the url extra.
        Intent buy = clicked(R.id.ll_btn1);
        assertEquals(WebBrowserActivity.class.getName(), buy.getComponent().getClassName());
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, buy).setup().get();
        assertEquals("ACHETER EN LIGNE", ((TextView) browser.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("https://www.example.org/centre/carte-cadeau.html", shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
        Intent balance = clicked(R.id.ll_btn2);
        assertTrue(balance.getStringExtra("url").endsWith("solde.html"));

        // Pulled down, the header stretches; let go, it springs back.
        View header = main.findViewById(R.id.img_detail);
        // Waits for layout, after which the header rests at half its width in height: a 1080 pixel
        // wide header rests at 540.
        AppHost.idleUntil(() -> header.getHeight() > 0 && header.getLayoutParams().height == header.getWidth() / 2);
        int rest = header.getLayoutParams().height;
        View scrollView = main.findViewById(R.id.scrollView);
        long now = SystemClock.uptimeMillis();
        // One finger down at y 100, then five moves of 40 pixels each, ending at y 300, a pull of
        // 200 pixels downward.
        scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        for (int step = 1; step <= 5; step++) {
            scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, 10, 100 + step * 40, 0));
        }
        assertTrue(header.getLayoutParams().height > rest);
        // Released where the last move ended; half a second of looper time lets the spring-back
        // finish.
        scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 10, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(rest, header.getLayoutParams().height);
    }

    @Test
    public void aGiftCardButtonWithoutTitleOrUrlIsHiddenAndTheUpdateReloadsTheCard() throws Exception {
        // Opened before the data exists, so the card must reload when the following sync arrives.
        openSection(R.id.ll_menu_carc);
        // Drops the second button's url field from the card's line, leaving that button with no
        // url.
        edit("carte_cadeau.jsonl", "\"car_btn2_url\":\"https://www.example.org/centre/solde.html\",", "");
        server.sync();
        waitForContent();
        // The first button shows once the card is read, and only then does the hidden second
        // button mean anything.
        AppHost.idleUntil(() -> main.findViewById(R.id.ll_btn1).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.ll_btn2).getVisibility());
    }

    @Test
    public void theLoyaltyCardFetchesItsPdfOnceAndOpensItAndItsSecondButtonOpensTheBrowser() {
        server.sync();
        openSection(R.id.ll_menu_carf);
        waitForContent();
        // The progress bar shows while the card's PDF is fetched by a started service.
        assertEquals(View.VISIBLE, main.findViewById(R.id.pb_file).getVisibility());
        AppHost.idleUntil(() -> shadowOf(application).peekNextStartedService() != null);
        // Running the service stores the PDF in the files directory and hides the bar.
        AppHost.runStartedServices(application);
        assertEquals(View.GONE, main.findViewById(R.id.pb_file).getVisibility());
        assertTrue(new File(application.getFilesDir(), "fileCF-1-reglement.pdf").exists());

        Intent open = clicked(R.id.ll_btn1);
        assertEquals(PdfReaderActivity.class.getName(), open.getComponent().getClassName());
        // The viewer gets the stored file as its data, so the last path segment is the stored file
        // name.
        assertEquals("fileCF-1-reglement.pdf", open.getData().getLastPathSegment());
        Intent account = clicked(R.id.ll_btn2);
        assertEquals("https://www.example.org/centre/compte.html", account.getStringExtra("url"));

        // Shown again, the card finds its PDF stored and fetches nothing.
        openSection(R.id.ll_menu_carf);
        waitForContent();
        AppHost.idleUntil(() -> main.findViewById(R.id.pb_file).getVisibility() == View.GONE);
        assertNull(shadowOf(application).peekNextStartedService());
    }

    @Test
    public void theServicesShowTheirHtmlOnceTheUpdateComes() {
        // Opened before the sync, so the HTML checked comes from the update rather than from the
        // first load.
        openSection(R.id.ll_menu_serv);
        server.sync();
        waitForContent();
        String page = shadowOf(content()).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Prêt de poussettes"));
        // The page includes the services base style from the string resources along with the
        // synced HTML.
        assertTrue(page.contains(main.getString(R.string.webview_html_base_style_services)));
        // The header image's container ends up shown too.
        AppHost.idleUntil(() -> ((View) main.findViewById(R.id.img_detail).getParent()).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theCinemaShowsTheConfigUrlSharesItAndHandsPdfsOut() {
        // Before any config is read the cinema has no url, so share shows the error toast instead
        // of starting anything.
        openSection(R.id.ll_menu_cine);
        WebView web = (WebView) main.findViewById(R.id.webView);
        main.findViewById(R.id.cmd_share).performClick();
        assertEquals(main.getString(R.string.activity_menu_footer_item_msg_err), ShadowToast.getTextOfLatestToast());

        server.sync();
        // The broadcast the update sends for a new config; sent by hand, it makes the cinema load
        // its url from the synced config.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.elsalia.rivetoile.centre.service.action.UPDATE_CONFIG"));
        AppHost.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("https://www.example.org/centre/cinema.html", shadowOf(web).getLastLoadedUrl());
        Intent share = clicked(R.id.cmd_share);
        assertEquals("https://www.example.org/centre/cinema.html", share.getStringExtra(Intent.EXTRA_TEXT));

        // Two history entries make going back and forward possible; the shadow counts each call.
        shadowOf(web).pushEntryToHistory("https://www.example.org/centre/cinema.html");
        shadowOf(web).pushEntryToHistory("https://www.example.org/centre/seances.html");
        main.findViewById(R.id.cmd_go_prev).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        main.findViewById(R.id.cmd_go_next).performClick();
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        // The cinema's chrome client confirms JavaScript alerts, so the page's script goes on.
        assertTrue(alertConfirmed(web));

        // A link to a PDF is taken over: the client returns true and hands the address to an
        // ACTION_VIEW activity instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.org/centre/programme.pdf"));
        Intent pdf = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals(Uri.parse("https://www.example.org/centre/programme.pdf"), pdf.getData());
    }

    @Test
    public void theBrowserAddsAMissingSchemeTitlesWithTheHostAndGoesBackThroughItsHistory() {
        Intent intent = new Intent(application, WebBrowserActivity.class).putExtra("url", "www.example.org/centre");
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
        WebView web = (WebView) browser.findViewById(R.id.webView);
        assertEquals("http://www.example.org/centre", shadowOf(web).getLastLoadedUrl());
        assertEquals("WWW.EXAMPLE.ORG", ((TextView) browser.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(alertConfirmed(web));

        browser.findViewById(R.id.cmd_share).performClick();
        assertEquals("http://www.example.org/centre", shadowOf(browser).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(web).pushEntryToHistory("http://www.example.org/centre");
        shadowOf(web).pushEntryToHistory("http://www.example.org/centre/plan.html");
        // With history behind it, back goes back one page and keeps the browser open.
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(browser.isFinishing());
        browser.findViewById(R.id.cmd_go_next).performClick();
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        // After going forward again there is a page behind, so back goes back once more rather
        // than closing.
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(browser.isFinishing());
        // With no page left behind, back leaves the browser.
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both down and up are sent, as Activity's default back handling acts on the key's
        // release.
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(browser.isFinishing());

        // A PDF url is not loaded: the browser hands it to a viewer activity and finishes at once.
        WebBrowserActivity pdf = Robolectric.buildActivity(WebBrowserActivity.class,
                new Intent(application, WebBrowserActivity.class).putExtra("url", "https://www.example.org/centre/plan.pdf")).setup().get();
        assertEquals(Uri.parse("https://www.example.org/centre/plan.pdf"), shadowOf(pdf).getNextStartedActivity().getData());
        assertTrue(pdf.isFinishing());

        // With no app to view a PDF, the link is said to be unavailable.
        shadowOf(application).checkActivities(true);
        // With activities checked, startActivity fails when nothing resolves the intent, so the
        // browser shows the error toast and still finishes.
        WebBrowserActivity noViewer = Robolectric.buildActivity(WebBrowserActivity.class,
                new Intent(application, WebBrowserActivity.class).putExtra("url", "https://www.example.org/centre/plan.pdf")).setup().get();
        assertTrue(noViewer.isFinishing());
        assertEquals(application.getString(R.string.activity_menu_footer_item_msg_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCinemaPdfIsHandedOutOnceAndComingBackDoesNotHandItOutAgain() throws Exception {
        // The cinema url in the config now points at a PDF.
        edit("config.jsonl", "cinema.html", "programme.pdf");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.ll_menu_cine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        server.sync();
        // After the sync the cinema hands the PDF to a viewer instead of loading it.
        AppHost.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Uri.parse("https://www.example.org/centre/programme.pdf"), shadowOf(main).getNextStartedActivity().getData());

        // Back from the viewer, once the screen was really stopped.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        // 300 ms after the restart leaves time for a second hand-out, which must not come.
        controller.restart().resume();
        long later = System.currentTimeMillis() + 300;
        AppHost.idleUntil(() -> System.currentTimeMillis() > later);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aSectionLeftWhileItsPageIsStillBeingBuiltDoesNotCrash() {
        server.sync();
        // The sections' AsyncTasks are held here instead of run, so their work finishes only after
        // the section has been left.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        for (int row : new int[]{R.id.ll_menu_carc, R.id.ll_menu_carf, R.id.ll_menu_serv, R.id.ll_menu_info}) {
            openSection(row);
            // Each of these sections starts a held task once opened.
            AppHost.idleUntil(() -> !held.isEmpty());
            // Home replaces the section while its task is pending; running the held tasks
            // afterward delivers their results to a section no longer shown, and the test passes
            // as long as nothing throws.
            main.findViewById(R.id.ll_menu_home).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (Runnable task : held) {
                task.run();
            }
            held.clear();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
