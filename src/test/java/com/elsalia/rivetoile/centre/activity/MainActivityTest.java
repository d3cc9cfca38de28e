/*
 * Covers the app's start and navigation: SplashActivity starting the update and opening
 * MainActivity, the drawer rows and their sections, restarts into an asked section, the footer
 * links and the legal mentions screen, the update on coming back after a pause, and the screen
 * names sent to the tracker. Most tests go through startMain, which syncs the server data and
 * waits until MainActivity has read its config.
 */
package com.elsalia.rivetoile.centre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.elsalia.rivetoile.centre.CentreApplication;
import com.elsalia.rivetoile.centre.R;
import com.elsalia.rivetoile.centre.activity.actus.ActuListFragment;
import com.elsalia.rivetoile.centre.activity.boutiques.BoutiqueListMainFragment;
import com.elsalia.rivetoile.centre.activity.home.HomeFragment;
import com.elsalia.rivetoile.centre.activity.infos_pratiques.InfosPratiquesFragment;
import com.elsalia.rivetoile.centre.service.CentreServerSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Used to inspect and run the services and activities the screens start.
     */
    private final Application application = RuntimeEnvironment.getApplication();
    @Rule
    public final CentreServerSupport server = new CentreServerSupport();

    /** The data synced, then MainActivity started as the splash starts it, with its config read. */
    private ActivityController<MainActivity> startMain(Intent intent) {
        server.sync();
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The mentions link turns visible once the config is read, which is the sign the tests
        // wait for.
        AppHost.idleUntil(() -> controller.get().findViewById(R.id.cmd_menu_mentions).getVisibility() == View.VISIBLE);
        return controller;
    }

    private static Fragment section(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void theSplashStartsTheUpdateAndOpensTheMainScreenOnHome() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Setting up the splash starts the update service; running it shows the server got the
        // UPDATE_CONFIG action.
        assertNotNull(shadowOf(application).peekNextStartedService());
        AppHost.runStartedServices(application);
        assertTrue(server.actions().contains("UPDATE_CONFIG"));
        // The splash opens MainActivity after a delay that two seconds of looper time covers, and
        // finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(application).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // Started from the splash's intent, MainActivity shows the home section titled CENTRE.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(section(main) instanceof HomeFragment);
        assertEquals("CENTRE", title(main));
    }

    @Test
    public void eachDrawerRowOpensItsSectionWithItsTitleAndReselectingKeepsIt() {
        MainActivity main = startMain(MainActivity.createIntentToStartActivity(application)).get();
        // Rows, titles and fragment classes line up by index; home comes last so the check after
        // the loop reselects it.
        int[] rows = {R.id.ll_menu_actu, R.id.ll_menu_bout, R.id.ll_menu_cine, R.id.ll_menu_info,
                R.id.ll_menu_carc, R.id.ll_menu_carf, R.id.ll_menu_serv, R.id.ll_menu_home};
        String[] titles = {"ACTUALITÉS", "BOUTIQUES", "CINÉMA", "INFOS PRATIQUES", "CARTE CADEAU",
                "CARTE DE FIDÉLITÉ", "SERVICES", "CENTRE"};
        Class<?>[] sections = {ActuListFragment.class, BoutiqueListMainFragment.class, CinemaFragment.class,
                InfosPratiquesFragment.class, CarteCadeauFragment.class, CarteFideliteFragment.class,
                ServicesFragment.class, HomeFragment.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // As a person would, the section is left only once it has shown its data.
            long shown = System.currentTimeMillis() + 300;
            AppHost.idleUntil(() -> System.currentTimeMillis() > shown);
            assertEquals(sections[i], section(main).getClass());
            assertEquals(titles[i], title(main));
            assertTrue(main.findViewById(rows[i]).isSelected());
        }
        // Clicking the row of the section already shown keeps the same fragment instance rather
        // than replacing it.
        Fragment home = section(main);
        main.findViewById(R.id.ll_menu_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(home, section(main));
    }

    @Test
    public void leavingTheSplashBeforeTheDelayOpensNothing() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Destroyed before its delay runs out, the splash must not start MainActivity once the
        // time passes.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void restartActivityOpensTheAskedSectionWhichARecreationKeeps() {
        MainActivity main = startMain(MainActivity.createIntentToStartActivity(application)).get();
        // restartActivity starts MainActivity with the asked section in its intent, and an
        // activity built from that intent shows that section.
        MainActivity.restartActivity(main, MainActivity.SECTION_INFO);
        Intent restart = shadowOf(main).getNextStartedActivity();
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, restart).setup();
        assertTrue(section(again.get()) instanceof InfosPratiquesFragment);
        // The same activity brought back with another section switches to it.
        again.newIntent(MainActivity.createIntentToRestartActivity(application, MainActivity.SECTION_SERV));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(section(again.get()) instanceof ServicesFragment);
        // Recreated, as on a configuration change, it keeps the section shown.
        again.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(section(again.get()) instanceof ServicesFragment);
        // The matching drawer row is selected again after recreation.
        assertTrue(again.get().findViewById(R.id.ll_menu_serv).isSelected());
    }

    @Test
    public void footerLinksOpenTheConfigUrlsAndTheMentions() {
        MainActivity main = startMain(MainActivity.createIntentToStartActivity(application)).get();
        // Each footer link starts an activity whose data is the matching url from the synced
        // config, taken from the queue one click at a time.
        main.findViewById(R.id.cmd_menu_tw).performClick();
        assertEquals(Uri.parse("https://twitter.com/centre_rivetoile"), shadowOf(main).getNextStartedActivity().getData());
        main.findViewById(R.id.cmd_menu_in).performClick();
        assertEquals(Uri.parse("https://www.instagram.com/centre_rivetoile"), shadowOf(main).getNextStartedActivity().getData());
        main.findViewById(R.id.cmd_menu_yo).performClick();
        assertEquals(Uri.parse("https://www.youtube.com/user/centrerivetoile"), shadowOf(main).getNextStartedActivity().getData());
        main.findViewById(R.id.cmd_menu_fb).performClick();
        assertEquals(Uri.parse("https://www.facebook.com/centre.rivetoile"), shadowOf(main).getNextStartedActivity().getData());

        // The mentions link starts AProposActivity, which titles itself and loads the config's
        // mentions url.
        main.findViewById(R.id.cmd_menu_mentions).performClick();
        Intent mentions = shadowOf(main).getNextStartedActivity();
        AProposActivity apropos = Robolectric.buildActivity(AProposActivity.class, mentions).setup().get();
        assertEquals("MENTIONS LÉGALES", ((TextView) apropos.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("https://www.example.org/centre/mentions.html", shadowOf((android.webkit.WebView) apropos.findViewById(R.id.webView)).getLastLoadedUrl());
        // The bar holding the back button is shown on this screen.
        assertEquals(View.VISIBLE, ((View) apropos.findViewById(R.id.cmd_go_prev).getParent()).getVisibility());
        apropos.findViewById(R.id.cmd_share).performClick();
        Intent share = shadowOf(apropos).getNextStartedActivity();
        // Share sends the loaded url as plain ACTION_SEND text.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://www.example.org/centre/mentions.html", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void mentionsInAPdfAreHandedOutOnceOrSaidUnavailableWithoutAViewer() throws Exception {
        // The config's mentions url is switched to a PDF before the sync, so AProposActivity hands
        // it to a viewer instead of loading it.
        File config = new File(server.folder, "data/config.jsonl");
        Files.write(config.toPath(), new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8)
                .replace("mentions.html", "mentions.pdf").getBytes(StandardCharsets.UTF_8));
        server.sync();
        ActivityController<AProposActivity> apropos = Robolectric.buildActivity(AProposActivity.class).setup();
        AppHost.idleUntil(() -> shadowOf(apropos.get()).peekNextStartedActivity() != null);
        assertEquals(Uri.parse("https://www.example.org/centre/mentions.pdf"), shadowOf(apropos.get()).getNextStartedActivity().getData());
        // Back from the viewer, once the screen was really stopped.
        apropos.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        apropos.restart().resume();
        // 300 ms after the restart leaves time for a second hand-out, which must not come.
        long later = System.currentTimeMillis() + 300;
        AppHost.idleUntil(() -> System.currentTimeMillis() > later);
        assertNull(shadowOf(apropos.get()).getNextStartedActivity());

        // With activities checked, a fresh AProposActivity finds no viewer for the PDF and shows
        // the error toast.
        shadowOf(application).checkActivities(true);
        Robolectric.buildActivity(AProposActivity.class).setup();
        AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(application.getString(R.string.activity_menu_footer_item_msg_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyLinkShowsTheErrorAndTheFooterFollowsTheConfig() {
        // Built without a sync, so no config has been read.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // No config read yet: no link shown, and a link asked for anyway gives the error.
        assertEquals(View.GONE, main.findViewById(R.id.cmd_menu_fb).getVisibility());
        main.findViewById(R.id.cmd_menu_fb).performClick();
        assertEquals(main.getString(R.string.activity_menu_footer_item_msg_err), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        server.sync();
        // The update's config broadcast makes the footer read the synced config and show the links
        // it holds.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.elsalia.rivetoile.centre.service.action.UPDATE_CONFIG"));
        AppHost.idleUntil(() -> main.findViewById(R.id.cmd_menu_fb).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.cmd_menu_yo).getVisibility());
    }

    @Test
    public void comingBackAfterThreeSecondsOrMoreUpdatesTheData() {
        ActivityController<MainActivity> controller = startMain(MainActivity.createIntentToStartActivity(application));
        CentreApplication centre = CentreApplication.getInstance();

        controller.pause();
        // Away 2000 ms, under the 3000 ms threshold, so no update service starts.
        centre.setLostFocusDate(new Date(System.currentTimeMillis() - 2000));
        controller.resume();
        assertNull(shadowOf(application).peekNextStartedService());

        controller.pause();
        // Away 3000 ms reaches the threshold: an update service starts and the lost-focus date is
        // cleared.
        centre.setLostFocusDate(new Date(System.currentTimeMillis() - 3000));
        controller.resume();
        assertNotNull(shadowOf(application).peekNextStartedService());
        assertNull(centre.getLostFocusDate());

        // Opening one of the app's own screens is not leaving it.
        shadowOf(application).clearStartedServices();
        controller.get().startActivity(new Intent(application, AProposActivity.class));
        // Pausing after starting one of the app's screens leaves the date unset.
        controller.pause();
        assertNull(centre.getLostFocusDate());
    }

    @Test
    public void screenViewsGoToTheTrackerBuiltFromTheAppTracker() {
        MainActivity main = startMain(MainActivity.createIntentToStartActivity(application)).get();
        CentreApplication centre = CentreApplication.getInstance();
        // The tracker is built once per name and then reused.
        assertSame(centre.getTracker(CentreApplication.TrackerName.APP_TRACKER), centre.getTracker(CentreApplication.TrackerName.APP_TRACKER));
        // The screen name field holds the last screen sent; opening services replaces the home
        // screen's name.
        assertEquals("Ecran d'accueil", centre.getTracker(CentreApplication.TrackerName.APP_TRACKER).get("&cd"));
        main.findViewById(R.id.ll_menu_serv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Services", centre.getTracker(CentreApplication.TrackerName.APP_TRACKER).get("&cd"));
    }
}
