/*
 * Robolectric tests of the home screen shown when MainActivity starts: a LoopViewPager news slider
 * with five page dots, an opening banner, a shop count and nine shop tiles. Simulated time is
 * pushed forward on the main looper to drive the slider's automatic moves. Most tests sync first
 * and then wait through waitForHome until the slider adapter, the banner and the last tile's image
 * are in place. One test starts with nothing synced and checks that a later sync fills the screen
 * in while it is open.
 */
package com.elsalia.rivetoile.centre.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsalia.rivetoile.centre.R;
import com.elsalia.rivetoile.centre.activity.MainActivity;
import com.elsalia.rivetoile.centre.activity.actus.ActuDetailActivity;
import com.elsalia.rivetoile.centre.activity.boutiques.BoutiqueDetailActivity;
import com.elsalia.rivetoile.centre.model.Actu;
import com.elsalia.rivetoile.centre.model.Boutique;
import com.elsalia.rivetoile.centre.service.CentreServerSupport;
import com.elsalia.rivetoile.centre.view.viewpager.LoopViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * The five paging dots. activeDot reads which one is drawn as active.
     */
    private static final int[] DOTS = {R.id.chk_paging_item0, R.id.chk_paging_item1, R.id.chk_paging_item2,
            R.id.chk_paging_item3, R.id.chk_paging_item4};
    /**
     * The nine shop tiles in screen order. The tile at index i is expected to open the shop with
     * id i + 1.
     */
    private static final int[] TILES = {R.id.ll_bout_1, R.id.ll_bout_2, R.id.ll_bout_3, R.id.ll_bout_4,
            R.id.ll_bout_5, R.id.ll_bout_6, R.id.ll_bout_7, R.id.ll_bout_8, R.id.ll_bout_9};

    private final Application application = RuntimeEnvironment.getApplication();
    @Rule
    public final CentreServerSupport server = new CentreServerSupport();
    private MainActivity main;

    private MainActivity startMain() {
        // Starts the activity from the intent built by its own factory method, then idles so that
        // the first layout pass and any posted work have run.
        main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntentToStartActivity(application)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private LoopViewPager pager() {
        return (LoopViewPager) main.findViewById(R.id.pager);
    }

    /**
     * Scans every dot and returns the index of the last one whose background came from
     * paging_active. It returns -1 when none is active, as when there are no news items yet.
     */
    private int activeDot() {
        int active = -1;
        for (int i = 0; i < DOTS.length; i++) {
            if (shadowOf(main.findViewById(DOTS[i]).getBackground()).getCreatedFromResId() == R.drawable.paging_active) {
                active = i;
            }
        }
        return active;
    }

    /** Lets the time pass, 4 s for each page at most, until the slider shows this page. */
    private void slideTo(int page) {
        // The deadline uses the wall clock. Each poll advances simulated time by 500 ms, so the
        // slider's 4 s timer fires within a few polls. If the deadline passes first, the assertion
        // below reports the page actually reached.
        long end = System.currentTimeMillis() + 5000;
        AppHost.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return pager().getCurrentItem() == page || System.currentTimeMillis() > end;
        });
        assertEquals(page, pager().getCurrentItem());
    }

    /**
     * The ninth tile's image is the last item the test waits for, so all tiles are bound once it
     * is set.
     */
    private void waitForHome() {
        AppHost.idleUntil(() -> pager().getAdapter() != null && main.findViewById(R.id.ll_ouverture).getVisibility() == View.VISIBLE
                && ((ImageView) main.findViewById(R.id.ll_bout_9).findViewById(R.id.img_liste)).getDrawable() != null);
    }

    /**
     * Three news pages are published, and the slider advances from 0 to 1, then to 2, and loops
     * back to 0, with the active dot following the page. Tapping the page titled "Les soldes
     * d'hiver" opens ActuDetailActivity with that news item, id 1, as a serializable extra.
     */
    @Test
    public void theSliderShowsThePublishedNewsMovesEveryFourSecondsAndOpensTheTappedOne() {
        server.sync();
        startMain();
        waitForHome();
        // The count is written as three pages plus two. The test relies on the three real pages,
        // which it cycles through below.
        assertEquals(3 + 2, pager().getAdapter().getCount());
        assertEquals(0, pager().getCurrentItem());
        assertEquals(0, activeDot());

        // Once the images are fetched, the slider moves by itself every 4 s, and loops.
        slideTo(1);
        assertEquals(1, activeDot());
        slideTo(2);
        slideTo(0);
        assertEquals(0, activeDot());

        View page = null;
        // The pager holds several page views at once, so the tapped page is found by its title and
        // not by its position.
        for (int i = 0; i < pager().getChildCount(); i++) {
            View child = pager().getChildAt(i);
            if ("Les soldes d'hiver".equals(((TextView) child.findViewById(R.id.txt_titre)).getText().toString())) {
                page = child;
            }
        }
        page.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ActuDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Long.valueOf(1), ((Actu) detail.getSerializableExtra(ActuDetailActivity.ARG_ITEM)).getActId());
    }

    /**
     * The banner shows the exceptional-opening title and subtitle, and the count reads "10
     * boutiques". Each tile opens the detail with its Boutique as an extra, for example ll_bout_1
     * opens shop id 1. The "go to shops" button restarts MainActivity with currentSection set to
     * SECTION_BOUT.
     */
    @Test
    public void theOpeningTheShopCountAndTheTilesInTheirOrder() {
        server.sync();
        startMain();
        waitForHome();
        assertEquals("Ouverture exceptionnelle", ((TextView) main.findViewById(R.id.ll_ouverture).findViewById(R.id.txt_titre)).getText().toString());
        assertEquals("Tous les dimanches de décembre", ((TextView) main.findViewById(R.id.ll_ouverture).findViewById(R.id.txt_sous_titre)).getText().toString());
        assertEquals("10 boutiques", ((TextView) main.findViewById(R.id.txt_nb_boutiques)).getText().toString());

        for (int i = 0; i < TILES.length; i++) {
            main.findViewById(TILES[i]).performClick();
            Intent detail = shadowOf(main).getNextStartedActivity();
            assertEquals(BoutiqueDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(Long.valueOf(i + 1), ((Boutique) detail.getSerializableExtra(BoutiqueDetailActivity.ARG_ITEM)).getBouId());
            // Back on the home screen, as the detail's return resumes it.
            main.getSupportFragmentManager().findFragmentById(R.id.container).onResume();
        }

        main.findViewById(R.id.cmd_go_bout).performClick();
        Intent shops = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.SECTION_BOUT, shops.getIntExtra("currentSection", 0));
    }

    /**
     * With nothing synced, the slider has no adapter, no dot is active and the banner is gone. A
     * tile with no shop behind it starts no activity. The later sync fills the home screen through
     * broadcasts while it stays open, without a restart.
     */
    @Test
    public void withNothingStoredTheHomeIsEmptyAndTheUpdateBroadcastsFillIt() {
        startMain();
        AppHost.idleUntil(() -> main.findViewById(R.id.ll_ouverture).getVisibility() == View.GONE);
        assertNull(pager().getAdapter());
        assertEquals(-1, activeDot());
        assertEquals(View.GONE, main.findViewById(R.id.ll_ouverture).getVisibility());
        // A tile with no shop behind it does nothing.
        main.findViewById(R.id.ll_bout_1).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        server.sync();
        waitForHome();
        assertNotNull(pager().getAdapter());
        assertEquals(0, activeDot());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_ouverture).getVisibility());
    }

    @Test
    public void aNewsWithoutImageDoesNotHoldTheSliderBack() throws Exception {
        // The server's news file is edited before the sync. replaceFirst blanks only the first
        // act_image, so one news item lacks its image while the others keep theirs.
        File actus = new File(server.folder, "data/actus.jsonl");
        String data = new String(Files.readAllBytes(actus.toPath()), StandardCharsets.UTF_8);
        Files.write(actus.toPath(), data.replaceFirst("\"act_image\":\"actu.png\"", "\"act_image\":\"\"").getBytes(StandardCharsets.UTF_8));
        server.sync();
        startMain();
        AppHost.idleUntil(() -> pager().getAdapter() != null);
        slideTo(1);
    }

    /**
     * Once the news section has been opened, three further 4 s periods pass and the slider stays
     * on page 1, so its timer no longer moves it.
     */
    @Test
    public void leavingHomeStopsTheSlider() {
        server.sync();
        startMain();
        waitForHome();
        // The slider is kept in a local variable because lookups on main may no longer reach it
        // after the section changes.
        LoopViewPager slider = pager();
        slideTo(1);
        main.findViewById(R.id.ll_menu_actu).performClick();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertEquals(1, slider.getCurrentItem());
        }
        // After the switch, some fragment must still be attached to the container.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container).isAdded());
    }
}
