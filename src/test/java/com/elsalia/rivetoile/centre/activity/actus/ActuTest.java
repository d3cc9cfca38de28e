/*
 * Covers the news: the section's list, filled from the synced data and reloaded when it arrives,
 * and ActuDetailActivity, opened from a row or from an id alone, with its dates, HTML body, image,
 * up button and share action. The row helper lays the list out at a fixed size so its child views
 * exist before being read, and openDetail waits for the detail's HTML to load.
 */
package com.elsalia.rivetoile.centre.activity.actus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsalia.rivetoile.centre.R;
import com.elsalia.rivetoile.centre.activity.MainActivity;
import com.elsalia.rivetoile.centre.service.CentreServerSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ActuTest {

    private final Application application = RuntimeEnvironment.getApplication();
    @Rule
    public final CentreServerSupport server = new CentreServerSupport();

    private ListView openNewsSection(MainActivity main) {
        // Clicking the news row and running the looper puts the list fragment in place; its
        // ListView has the platform list id.
        main.findViewById(R.id.ll_menu_actu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) main.findViewById(android.R.id.list);
    }

    private static String row(ListView list, int position, int id) {
        // A ListView creates row views only when laid out, so it is given a fixed tall size;
        // scrolled to the top, child index then equals adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private ActuDetailActivity openDetail(Intent intent) {
        ActuDetailActivity detail = Robolectric.buildActivity(ActuDetailActivity.class, intent).setup().get();
        // The detail is ready once its HTML body has been loaded.
        AppHost.idleUntil(() -> shadowOf((WebView) detail.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL() != null);
        return detail;
    }

    @Test
    public void theNewsSectionListsThePublishedNewsAndReloadsOnUpdate() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cleared so the next started service is the one the news section starts.
        shadowOf(application).clearStartedServices();
        ListView list = openNewsSection(main);
        assertEquals("com.elsalia.rivetoile.centre.service.action.ON_UPDATE_ACTU_IMAGES", shadowOf(application).peekNextStartedService().getAction());
        AppHost.idleUntil(() -> list.getAdapter() != null);
        // Before the sync there is no news, so the list is empty.
        assertEquals(0, list.getAdapter().getCount());

        server.sync();
        // The sync fills the shown list without reopening the section, with three items in the
        // order checked below.
        AppHost.idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("Les soldes d'hiver", row(list, 0, R.id.txt_titre));
        // Start and end dates joined by a dash, each as day, full month name and year.
        assertEquals("07 January 2026 - 03 February 2026", row(list, 0, R.id.txt_date));
        assertEquals("Atelier créatif", row(list, 1, R.id.txt_titre));
        assertEquals("Nocturne de Noël", row(list, 2, R.id.txt_titre));
    }

    @Test
    public void aRowOpensTheDetailAndUpGoesBackToTheList() {
        server.sync();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = openNewsSection(main);
        AppHost.idleUntil(() -> list.getAdapter().getCount() == 3);
        // Position 1 is the second row; clicking it starts the detail activity.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActuDetailActivity.class.getName(), intent.getComponent().getClassName());

        ActuDetailActivity detail = openDetail(intent);
        assertEquals("Atelier créatif", ((TextView) detail.findViewById(R.id.txt_titre)).getText().toString());
        // With no end date, the start date stands alone.
        assertEquals("10 January 2026", ((TextView) detail.findViewById(R.id.txt_date)).getText().toString());
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data.contains("Tous les mercredis"));
        AppHost.idleUntil(() -> ((ImageView) detail.findViewById(R.id.img_detail)).getDrawable() != null);

        // Up finishes the detail without starting a new list screen.
        detail.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(detail.isFinishing());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void openedWithAnIdOnlyTheDetailReadsTheItem() {
        server.sync();
        // Only the id and a section number are passed; the detail reads the item by its id.
        Intent intent = new Intent(application, ActuDetailActivity.class)
                .putExtra(ActuDetailActivity.ARG_ITEM_ID, 4L)
                .putExtra(ActuDetailActivity.ARG_PARAM_SECTION_NUMBER, MainActivity.SECTION_HOME);
        ActuDetailActivity detail = openDetail(intent);
        assertEquals("Nocturne de Noël", ((TextView) detail.findViewById(R.id.txt_titre)).getText().toString());
        assertEquals("01 December 2026 - 24 December 2026", ((TextView) detail.findViewById(R.id.txt_date)).getText().toString());
    }

    @Test
    public void shareSendsTheNameAndUrlTheNameAloneOrTheError() {
        server.sync();
        // Item 1 has a url, so its name and url are shared as plain text on two lines.
        ActuDetailActivity detail = openDetail(new Intent(application, ActuDetailActivity.class).putExtra(ActuDetailActivity.ARG_ITEM_ID, 1L));
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_actu_detail_share));
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Les soldes d'hiver\nhttps://www.example.org/centre/soldes.html", share.getStringExtra(Intent.EXTRA_TEXT));

        // Item 2 has no url, so its name alone is shared.
        detail = openDetail(new Intent(application, ActuDetailActivity.class).putExtra(ActuDetailActivity.ARG_ITEM_ID, 2L));
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_actu_detail_share));
        assertEquals("Atelier créatif", shadowOf(detail).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // No item has id 99: sharing shows the error toast and starts nothing.
        ActuDetailActivity none = Robolectric.buildActivity(ActuDetailActivity.class,
                new Intent(application, ActuDetailActivity.class).putExtra(ActuDetailActivity.ARG_ITEM_ID, 99L)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        none.onOptionsItemSelected(new RoboMenuItem(R.id.action_actu_detail_share));
        assertNull(shadowOf(none).getNextStartedActivity());
        assertEquals(none.getString(R.string.activity_menu_footer_item_msg_err), ShadowToast.getTextOfLatestToast());
    }
}
