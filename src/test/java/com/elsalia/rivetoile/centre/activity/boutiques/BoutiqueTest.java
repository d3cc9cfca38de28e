/*
 * Robolectric tests of the shops section of MainActivity and of the shop detail screen, run
 * against a CentreServerSupport rule whose sync() makes the shops readable through
 * BoutiqueDataSource. Each test opens the section through its menu entry, then polls with
 * AppHost.idleUntil until the grid and list adapters reach the expected counts, because the tabs
 * fill in after the click returns. The main field, set when the section opens, is the shared state
 * that grid(), list() and the menu helpers read. Tests that sync before opening expect the data at
 * once. The first test opens the section first, so that the update path is exercised.
 */
package com.elsalia.rivetoile.centre.activity.boutiques;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elsalia.rivetoile.centre.R;
import com.elsalia.rivetoile.centre.activity.MainActivity;
import com.elsalia.rivetoile.centre.activity.WebBrowserActivity;
import com.elsalia.rivetoile.centre.dialog.HorairesBoutiqueDialogFragment;
import com.elsalia.rivetoile.centre.model.Boutique;
import com.elsalia.rivetoile.centre.model.BoutiqueDataSource;
import com.elsalia.rivetoile.centre.service.CentreServerSupport;
import com.foound.widget.AmazingListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class BoutiqueTest {

    /**
     * The Robolectric application backs every BoutiqueDataSource built here and is the object
     * whose started services are inspected.
     */
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds this rule for each test. Its sync() is the only step in these tests that puts
     * shop data where the app reads it.
     */
    @Rule
    public final CentreServerSupport server = new CentreServerSupport();
    /**
     * Set by openShopsSection. grid() and list() look their views up in it, so they must only be
     * called after a section has been opened.
     */
    private MainActivity main;

    /**
     * setup() takes the activity through create, start and resume before the menu click, so the
     * menu views exist when findViewById runs.
     */
    private void openShopsSection() {
        openShopsSection(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private void openShopsSection(MainActivity activity) {
        main = activity;
        // Clearing first means a later peekNextStartedService sees a service started by the shops
        // click, not one started while the activity was being set up.
        shadowOf(application).clearStartedServices();
        main.findViewById(R.id.ll_menu_bout).performClick();
        // The click only queues work on the main looper. Idling it lets the section's fragments
        // attach before the caller looks up the pager.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This must run before the section opens, so that the favourite flag is already in the
     * database when the tabs first load.
     */
    private void syncWithSephoraAsFavourite() {
        server.sync();
        BoutiqueDataSource source = new BoutiqueDataSource(application);
        source.open();
        // Id 3 is Sephora in the server data, as the detail test confirms through its title. It is
        // the only favourite, so the filtered tabs should hold one shop.
        source.setFavorisToBoutique(3L, true);
        source.close();
    }

    private GridView grid() {
        return (GridView) main.findViewById(R.id.grid);
    }

    /** The list tab, shown as a user shows it: the tab not on screen loads once it is shown. */
    private AmazingListView list() {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        return (AmazingListView) main.findViewById(android.R.id.list);
    }

    /**
     * Returns -1 while no adapter is set, which keeps it distinct from an empty adapter (0). For
     * example, idleUntil(count == 0) keeps waiting until a real empty result has been bound,
     * instead of passing before the first load.
     */
    private static int count(android.widget.AdapterView<?> view) {
        return view.getAdapter() == null ? -1 : view.getAdapter().getCount();
    }

    /**
     * The toolbar menu is filled after the view exists, so findItem may return null at first. The
     * loop polls until the item is present and then returns it.
     */
    private static MenuItem toolbarItem(View toolbar, int id) {
        AppHost.idleUntil(() -> ((Toolbar) toolbar).getMenu().findItem(id) != null);
        return ((Toolbar) toolbar).getMenu().findItem(id);
    }

    /**
     * The detail screen counts as bound to its shop once its WebView has received HTML through
     * loadDataWithBaseURL. Tests read the text fields only after this point.
     */
    private BoutiqueDetailActivity openDetail(Intent intent) {
        BoutiqueDetailActivity detail = Robolectric.buildActivity(BoutiqueDetailActivity.class, intent).setup().visible().get();
        AppHost.idleUntil(() -> shadowOf((WebView) detail.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL() != null);
        return detail;
    }

    /**
     * Opening the section starts the image-update service and shows two titled tabs. With nothing
     * synced, both tabs come out empty and the empty view is shown. A sync made while the section
     * is open refills both tabs without reopening them.
     */
    @Test
    public void theShopsSectionShowsBothTabsAndReloadsThemOnUpdate() {
        openShopsSection();
        // peekNextStartedService only looks at the queue and does not remove the entry from it.
        assertEquals("com.elsalia.rivetoile.centre.service.action.ON_UPDATE_BOUTIQUE_IMAGES", shadowOf(application).peekNextStartedService().getAction());
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals("par logo", pager.getAdapter().getPageTitle(0));
        assertEquals("par nom", pager.getAdapter().getPageTitle(1));
        // Waiting for 0 rather than -1 requires both adapters to be set and empty, not just
        // missing.
        AppHost.idleUntil(() -> count(grid()) == 0 && count(list()) == 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_empty).getVisibility());

        server.sync();
        // The ten shops are ordered by name in both tabs: Celio comes first in the grid and Zara
        // last, at index 9, in the list.
        AppHost.idleUntil(() -> count(grid()) == 10 && count(list()) == 10);
        assertEquals("Celio", ((Boutique) grid().getAdapter().getItem(0)).getBouName());
        assertEquals("Zara", ((Boutique) list().getAdapter().getItem(9)).getBouName());
    }

    /**
     * Ten shops fall under nine first letters, and only S has two shops. S is section index 6 and
     * starts at position 6 with Sephora, so getPositionForSection(6) is 6. Sergent Major, at
     * position 7, still maps to section 6.
     */
    @Test
    public void theListHasASectionPerFirstLetter() {
        server.sync();
        openShopsSection();
        AppHost.idleUntil(() -> count(list()) == 10);
        ListAdapter adapter = list().getAdapter();
        SectionIndexer sections = (SectionIndexer) adapter;
        assertEquals(Arrays.asList("C", "D", "F", "J", "M", "P", "S", "Y", "Z"), Arrays.asList(sections.getSections()));
        assertEquals(6, sections.getPositionForSection(6));
        assertEquals(6, sections.getSectionForPosition(7));
        // A null convertView makes the adapter build fresh rows, so the header state reflects the
        // position alone and not a recycled view.
        View sephora = adapter.getView(6, null, list());
        View sergent = adapter.getView(7, null, list());
        assertEquals("Sephora", ((TextView) sephora.findViewById(R.id.txt_titre)).getText().toString());
        assertEquals("S", ((TextView) sephora.findViewById(R.id.header)).getText().toString());
        assertEquals(View.VISIBLE, sephora.findViewById(R.id.header).getVisibility());
        assertEquals("Sergent Major", ((TextView) sergent.findViewById(R.id.txt_titre)).getText().toString());
        // Only the first row of a section shows the letter header. Sergent Major shares S with
        // Sephora, so its header is hidden.
        assertEquals(View.GONE, sergent.findViewById(R.id.header).getVisibility());
        assertEquals("Niveau 2, cellule 13", ((TextView) sephora.findViewById(R.id.txt_adresse)).getText().toString());
    }

    /**
     * The favourites item filters both tabs at once, down to the single favourite. Tapping it
     * again restores all ten shops. The icon's colour filter shows whether the filter is on: null
     * means off.
     */
    @Test
    public void theFavouritesItemFiltersBothTabsAndBack() {
        syncWithSephoraAsFavourite();
        openShopsSection();
        AppHost.idleUntil(() -> count(grid()) == 10 && count(list()) == 10);
        MenuItem filter = toolbarItem(main.findViewById(R.id.my_toolbar), R.id.action_boutique_filtre_favoris);
        assertNull(filter.getIcon().getColorFilter());

        // clickMenuItem routes the tap through the activity's own options-item handling.
        shadowOf(main).clickMenuItem(R.id.action_boutique_filtre_favoris);
        AppHost.idleUntil(() -> count(grid()) == 1 && count(list()) == 1);
        assertEquals("Sephora", ((Boutique) grid().getAdapter().getItem(0)).getBouName());
        assertNotNull(filter.getIcon().getColorFilter());

        shadowOf(main).clickMenuItem(R.id.action_boutique_filtre_favoris);
        AppHost.idleUntil(() -> count(grid()) == 10 && count(list()) == 10);
        assertNull(filter.getIcon().getColorFilter());
    }

    /**
     * Going home must detach the tab fragments. The test then reopens the section and recreates
     * the activity, as on a configuration change, and checks that the favourites filter still
     * reaches the grid.
     */
    @Test
    public void leavingTheShopsLeavesNoTabBehindAndARecreatedSectionStillFilters() {
        syncWithSephoraAsFavourite();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        openShopsSection(controller.get());
        AppHost.idleUntil(() -> count(grid()) == 10);
        main.findViewById(R.id.ll_menu_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A null here means no fragment is left attached in the pager's id after leaving the
        // section.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.pager));

        openShopsSection(controller.get());
        AppHost.idleUntil(() -> count(grid()) == 10);
        // recreate() returns a new activity instance. main is reassigned because the old
        // instance's views are gone.
        main = controller.recreate().get();
        AppHost.idleUntil(() -> count(grid()) == 10);
        shadowOf(main).clickMenuItem(R.id.action_boutique_filtre_favoris);
        AppHost.idleUntil(() -> count(grid()) == 1);
        assertEquals("Sephora", ((Boutique) grid().getAdapter().getItem(0)).getBouName());
    }

    @Test
    public void aShopOpensItsDetailWhoseFavouriteItemStoresIt() {
        server.sync();
        openShopsSection();
        AppHost.idleUntil(() -> count(grid()) == 10);
        // Position 6 of the grid is Sephora (id 3), which is why the detail shows Sephora's title,
        // phone and address.
        grid().performItemClick(null, 6, 6);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BoutiqueDetailActivity.class.getName(), intent.getComponent().getClassName());
        BoutiqueDetailActivity detail = openDetail(intent);
        // The toolbar shows the shop name in upper case, while the list shows it as stored.
        assertEquals("SEPHORA", ((TextView) detail.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("03 88 00 00 03", ((TextView) detail.findViewById(R.id.txt_tel)).getText().toString());
        assertEquals("Niveau 2, cellule 13", ((TextView) detail.findViewById(R.id.txt_adresse)).getText().toString());
        WebView content = (WebView) detail.findViewById(R.id.wv_content);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("Bienvenue chez Sephora"));
        // A link in the intro opens the in-app browser.
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "https://www.example.org/centre/boutique.html");
        // The link URL is opened in WebBrowserActivity and not inside the detail's own WebView.
        assertEquals(WebBrowserActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        MenuItem favourite = toolbarItem(detail.findViewById(R.id.my_toolbar), R.id.action_boutique_favoris);
        // The resource the icon was created from tells the favourite state: etoile_favori_off
        // means not a favourite.
        assertEquals(R.drawable.etoile_favori_off, shadowOf(favourite.getIcon()).getCreatedFromResId());
        detail.onOptionsItemSelected(favourite);
        AppHost.idleUntil(() -> shadowOf(favourite.getIcon()).getCreatedFromResId() == R.drawable.etoile_favori_on);
        // The data source is read directly to prove that the toggle was stored, not only drawn on
        // the icon. The second tap must clear the same flag.
        BoutiqueDataSource source = new BoutiqueDataSource(application);
        source.open();
        assertTrue(source.getBoutique(3L).getBouFavoris());
        source.close();
        detail.onOptionsItemSelected(favourite);
        AppHost.idleUntil(() -> shadowOf(favourite.getIcon()).getCreatedFromResId() == R.drawable.etoile_favori_off);
        source.open();
        assertFalse(source.getBoutique(3L).getBouFavoris());
        source.close();

        // Up goes back to the shops section it came from.
        detail.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(detail.isFinishing());
    }

    /**
     * The detail is opened by id through the ARG_ITEM_ID extra, with no list involved. Shop 1 has
     * a phone and dials it. Tapping the logo and the image switches the logo off and on. The hours
     * button shows the dialog under the "fragment_edit_name" tag. Shop 10 has no phone, so it
     * opens nothing and shows a toast.
     */
    @Test
    public void theDetailButtonsDialTheShopShowTheHoursAndToggleTheLogo() {
        server.sync();
        BoutiqueDetailActivity detail = openDetail(new Intent(application, BoutiqueDetailActivity.class).putExtra(BoutiqueDetailActivity.ARG_ITEM_ID, 1L));
        detail.findViewById(R.id.cmd_tel).performClick();
        // The number is put into the tel: Uri with its spaces kept.
        assertEquals(Uri.parse("tel:03 88 00 00 01"), shadowOf(detail).getNextStartedActivity().getData());

        View logo = detail.findViewById(R.id.img_shop_detail);
        assertEquals(View.VISIBLE, logo.getVisibility());
        logo.performClick();
        // Visibility is polled rather than asserted at once, as the switch is only checked after
        // the looper runs.
        AppHost.idleUntil(() -> logo.getVisibility() == View.GONE);
        detail.findViewById(R.id.img_detail).performClick();
        AppHost.idleUntil(() -> logo.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, logo.getVisibility());

        detail.findViewById(R.id.cmd_horaires).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = detail.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        assertTrue(dialog instanceof HorairesBoutiqueDialogFragment);

        BoutiqueDetailActivity noPhone = openDetail(new Intent(application, BoutiqueDetailActivity.class).putExtra(BoutiqueDetailActivity.ARG_ITEM_ID, 10L));
        noPhone.findViewById(R.id.cmd_tel).performClick();
        // Without a phone no activity is started at all. The error toast is the only effect.
        assertNull(shadowOf(noPhone).getNextStartedActivity());
        assertEquals(noPhone.getString(R.string.activity_boutique_detail_msg_err_no_tel), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The dialog gets Sephora as read from the database. Four days sample the three ways hours are
     * shown: a single time, an opening range, and Fermé. Each of the seven days then has to use
     * the theme colour if it is today and the background colour otherwise.
     */
    @Test
    public void theHoursDialogShowsTheThreeFormsAndTodayInTheThemeColour() {
        server.sync();
        BoutiqueDataSource source = new BoutiqueDataSource(application);
        source.open();
        Boutique sephora = source.getBoutique(3L);
        source.close();
        BoutiqueDetailActivity detail = openDetail(new Intent(application, BoutiqueDetailActivity.class).putExtra(BoutiqueDetailActivity.ARG_ITEM_ID, 3L));
        FragmentManager manager = detail.getSupportFragmentManager();
        HorairesBoutiqueDialogFragment.createAndShowFragment(manager, sephora);
        // The dialog is added through a fragment transaction. Idling commits it, so that
        // findFragmentByTag and getView return it.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((HorairesBoutiqueDialogFragment) manager.findFragmentByTag("fragment_edit_name")).getView();

        int[] days = {R.id.ll_jour_lu, R.id.ll_jour_ma, R.id.ll_jour_ve, R.id.ll_jour_di};
        String[] expected = {"Lundi 14:00", "Mardi 10:00 - 19:00", "Vendredi 10:00 - 20:00", "Dimanche Fermé"};
        for (int i = 0; i < days.length; i++) {
            ViewGroup day = (ViewGroup) dialog.findViewById(days[i]);
            assertEquals(expected[i], ((TextView) day.findViewById(R.id.txt_titre)).getText() + " " + ((TextView) day.findViewById(R.id.txt_horaires)).getText());
        }
        // Indexed by Calendar.DAY_OF_WEEK, which runs from SUNDAY = 1 to SATURDAY = 7, so slot 0
        // is never read. For example, Tuesday is 3, which maps to ll_jour_ma.
        int[] byWeekDay = {0, R.id.ll_jour_di, R.id.ll_jour_lu, R.id.ll_jour_ma, R.id.ll_jour_me, R.id.ll_jour_je, R.id.ll_jour_ve, R.id.ll_jour_sa};
        // Today comes from the real clock, so the colour check holds on whichever day the test
        // runs.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        for (int weekDay = Calendar.SUNDAY; weekDay <= Calendar.SATURDAY; weekDay++) {
            TextView hours = (TextView) dialog.findViewById(byWeekDay[weekDay]).findViewById(R.id.txt_horaires);
            int colour = detail.getResources().getColor(weekDay == today ? R.color.custom_theme_color : R.color.custom_theme_bg);
            assertEquals(colour, hours.getCurrentTextColor());
        }
    }
}
