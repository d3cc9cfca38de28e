/*
 * Robolectric tests of the practical information section and the screens it opens. Each test
 * usually edits the server's data files first, for example to drop a field or delete the plan,
 * then syncs and opens the section. Rows and icons start activities whose intents are checked:
 * tel:, geo:, mailto:, the in-app browser, the sub-detail screens and PdfReaderActivity. The plan
 * PDF is fetched by a started service that the test runs explicitly with
 * AppHost.runStartedServices. The result is checked in the broadcast the rule records, in the
 * database and in the app's files directory.
 */
package com.elsalia.rivetoile.centre.activity.infos_pratiques;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elsalia.rivetoile.centre.R;
import com.elsalia.rivetoile.centre.activity.MainActivity;
import com.elsalia.rivetoile.centre.activity.PdfReaderActivity;
import com.elsalia.rivetoile.centre.activity.WebBrowserActivity;
import com.elsalia.rivetoile.centre.model.InfoPratiqueDataSource;
import com.elsalia.rivetoile.centre.service.BaseDownloadBroadcastReceiver;
import com.elsalia.rivetoile.centre.service.CentreServerSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class InfosPratiquesTest {

    private final Application application = RuntimeEnvironment.getApplication();
    @Rule
    public final CentreServerSupport server = new CentreServerSupport();
    private MainActivity main;

    /** Drops these keys from the server's practical info before the sync. */
    private void withoutFields(String... keys) throws Exception {
        File infos = new File(server.folder, "data/infos.jsonl");
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(infos.toPath(), StandardCharsets.UTF_8)) {
            for (String key : keys) {
                line = line.replaceAll(",\"" + key + "\":\"[^\"]*\"", "");
            }
            lines.add(line);
        }
        Files.write(infos.toPath(), lines, StandardCharsets.UTF_8);
    }

    /**
     * The wait ends once the parking row is visible and the WebView has received its HTML, which
     * marks the section as bound to the synced info.
     */
    private void openInfoSection() {
        server.sync();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_menu_info).performClick();
        AppHost.idleUntil(() -> main.findViewById(R.id.ll_subdetail_1).getVisibility() == View.VISIBLE
                && shadowOf((WebView) main.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL() != null);
    }

    /**
     * The click must start an activity, because the intent is read without a null check. It
     * returns the intent's data Uri, or the "url" string extra when there is no data, as for the
     * in-app browser.
     */
    private Uri clicked(int id) {
        main.findViewById(id).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Back on the section, as the opened screen's return resumes it.
        main.getSupportFragmentManager().findFragmentById(R.id.container).onResume();
        return intent.getData() != null ? intent.getData() : Uri.parse(intent.getStringExtra("url"));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each contact row opens what it names: tel:, a geo: Uri with coordinates and the address
     * query, mailto: and WebBrowserActivity for the site. The first two sub-detail rows open
     * InfosPratiquesSubDetailActivity, with the parking and transport titles and content.
     */
    @Test
    public void theSectionShowsItsRowsAndEachRowOpensWhatItNames() {
        openInfoSection();
        assertTrue(shadowOf((WebView) main.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data.contains("Le centre vous accueille"));
        assertEquals("03 88 00 00 00", text(main, R.id.txt_tel));
        Uri tel = Uri.parse("tel:03 88 00 00 00");
        assertEquals(tel, clicked(R.id.img_tel));
        // The texts do what their icons do.
        assertEquals(tel, clicked(R.id.txt_tel));
        assertEquals(Uri.parse("geo:48.5734,7.7521?q=3+place+Dauphine+Strasbourg"), clicked(R.id.txt_adresse));
        assertEquals(Uri.parse("mailto:contact@centre.localhost"), clicked(R.id.txt_email));
        main.findViewById(R.id.txt_site).performClick();
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), site.getComponent().getClassName());

        // The site click is not followed by clicked(), so the section is resumed by hand before
        // the sub-detail rows are tapped.
        Fragment section = main.getSupportFragmentManager().findFragmentById(R.id.container);
        section.onResume();
        main.findViewById(R.id.ll_subdetail_1).performClick();
        Intent parking = shadowOf(main).getNextStartedActivity();
        InfosPratiquesSubDetailActivity detail = Robolectric.buildActivity(InfosPratiquesSubDetailActivity.class, parking).setup().get();
        AppHost.idleUntil(() -> shadowOf((WebView) detail.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL() != null);
        assertEquals("PARKING", text(detail, R.id.toolbar_title));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data.contains("Entrée rue du Rhin"));

        section.onResume();
        main.findViewById(R.id.ll_subdetail_2).performClick();
        InfosPratiquesSubDetailActivity transport = Robolectric.buildActivity(InfosPratiquesSubDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("TRANSPORTS", text(transport, R.id.toolbar_title));
    }

    /**
     * With no e-mail, the e-mail row's parent is hidden while the site row stays visible. With no
     * Android maps link, the address icon falls back to the https maps link built from the same
     * query.
     */
    @Test
    public void aRowIsHiddenWithoutItsFieldAndTheAddressLinkServesWithoutAMapsLink() throws Exception {
        withoutFields("inf_email", "inf_link_adresse_gmap_android");
        openInfoSection();
        assertEquals(View.GONE, ((View) main.findViewById(R.id.txt_email).getParent()).getVisibility());
        assertEquals(View.VISIBLE, ((View) main.findViewById(R.id.txt_site).getParent()).getVisibility());
        assertEquals(Uri.parse("https://maps.example.org/?q=3+place+Dauphine+Strasbourg"), clicked(R.id.img_adresse));
    }

    /**
     * Opening the section shows the file progress bar and queues the plan download. Running that
     * download hides the bar and broadcasts ACTION_DOWNLOAD_PDF_INFO_PRATIQUE with EXTRA_ETAT
     * true. It also marks the plan available for info id 1 and writes fileI-1-plan.pdf. The plan
     * row then opens the reader on that file, and the reader offers a chooser to share it as
     * application/pdf.
     */
    @Test
    public void thePlanIsFetchedThenOpensInThePdfReader() {
        openInfoSection();
        assertEquals(View.VISIBLE, main.findViewById(R.id.pb_file).getVisibility());
        AppHost.idleUntil(() -> shadowOf(application).peekNextStartedService() != null);
        AppHost.runStartedServices(application);
        assertEquals(View.GONE, main.findViewById(R.id.pb_file).getVisibility());
        // The rule records broadcasts in order, so the last one recorded is the one sent by the
        // download just run.
        Intent result = server.broadcasts.get(server.broadcasts.size() - 1);
        assertEquals(BaseDownloadBroadcastReceiver.ACTION_DOWNLOAD_PDF_INFO_PRATIQUE, result.getAction());
        assertTrue(result.getBooleanExtra(BaseDownloadBroadcastReceiver.EXTRA_ETAT, false));
        InfoPratiqueDataSource infos = new InfoPratiqueDataSource(application);
        infos.open();
        assertTrue(infos.getInfoPratique(1L).getInfPlanPdfAvailable());
        infos.close();
        assertTrue(new File(application.getFilesDir(), "fileI-1-plan.pdf").length() > 0);

        main.findViewById(R.id.ll_subdetail_plan).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PdfReaderActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("fileI-1-plan.pdf", open.getData().getLastPathSegment());
        PdfReaderActivity reader = Robolectric.buildActivity(PdfReaderActivity.class, open).setup().get();
        // The reader queues its own service work, which has to run before its fragment can show
        // the file name and page count.
        AppHost.runStartedServices(application);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fileI-1-plan.pdf\n2 pages", ((TextView) reader.getSupportFragmentManager().findFragmentById(R.id.container).getView()).getText().toString());
        assertEquals(View.GONE, reader.findViewById(R.id.pb_file).getVisibility());

        reader.onOptionsItemSelected(new RoboMenuItem(R.id.action_pdf_reader_share));
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    /**
     * The plan is fetched while the reader is stopped, and again while it is being recreated. In
     * both cases the reader must end up with its fragment, and the recreated one also keeps its
     * share item.
     */
    @Test
    public void theReaderShowsAPlanFetchedWhileItWasAwayOrBeingRecreated() {
        openInfoSection();
        main.findViewById(R.id.ll_subdetail_plan).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // Only services started by the reader remain queued, so runStartedServices performs the
        // fetch while the reader is stopped.
        shadowOf(application).clearStartedServices();
        ActivityController<PdfReaderActivity> reader = Robolectric.buildActivity(PdfReaderActivity.class, open).setup();
        reader.pause().stop();
        AppHost.runStartedServices(application);
        reader.restart().resume();
        assertNotNull(reader.get().getSupportFragmentManager().findFragmentById(R.id.container));

        ActivityController<PdfReaderActivity> turned = Robolectric.buildActivity(PdfReaderActivity.class, open).setup().recreate();
        AppHost.runStartedServices(application);
        assertNotNull(turned.get().getSupportFragmentManager().findFragmentById(R.id.container));
        assertNotNull(shadowOf(turned.get()).getOptionsMenu().findItem(R.id.action_pdf_reader_share));
    }

    /**
     * Without a sync there is no practical info, so tapping the phone icon starts no activity.
     */
    @Test
    public void withoutPracticalInfoTheContactIconsOpenNothing() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_menu_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.img_tel).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * With the server's plan file deleted, the download fails: the progress bar hides and the
     * download-error toast appears. The reader opened afterwards also gets no fragment and shows
     * the same toast.
     */
    @Test
    public void aPlanThatCannotBeFetchedShowsTheDownloadError() {
        new File(server.folder, "files/plan.pdf").delete();
        openInfoSection();
        AppHost.idleUntil(() -> shadowOf(application).peekNextStartedService() != null);
        AppHost.runStartedServices(application);
        assertEquals(View.GONE, main.findViewById(R.id.pb_file).getVisibility());
        assertEquals(main.getString(R.string.activity_detail_dlg_msg_error_download), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.ll_subdetail_plan).performClick();
        PdfReaderActivity reader = Robolectric.buildActivity(PdfReaderActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppHost.runStartedServices(application);
        assertNotNull(reader);
        assertEquals(null, reader.getSupportFragmentManager().findFragmentById(R.id.container));
        assertEquals(main.getString(R.string.activity_detail_dlg_msg_error_download), ShadowToast.getTextOfLatestToast());
    }
}
