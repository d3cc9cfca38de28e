/*
 * Downloads and shows a PDF for an InfoPratique or CarteFidelite item, and lets the user share it.
 * startActivity packs the file URI, a section number and the item into the intent. onCreate reads
 * them back, shows a progress view and asks DownloadIntentService to fetch the PDF, and onResume
 * registers a local receiver for the matching download action. When a broadcast names the same
 * item id, the receiver either adds a MuPDFFragment (success) or shows an error toast (failure),
 * and hides the progress view. Sharing sends the copy under the app's external folder, first
 * copying it there from the URI path if it is not yet present.
 */
package com.elsalia.rivetoile.centre.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.elsalia.rivetoile.centre.CentreApplication;
import com.elsalia.rivetoile.centre.R;
import com.elsalia.rivetoile.centre.model.CarteFidelite;
import com.elsalia.rivetoile.centre.model.InfoPratique;
import com.elsalia.rivetoile.centre.service.BaseDownloadBroadcastReceiver;
import com.elsalia.rivetoile.centre.service.DownloadIntentService;
import com.artifex.mupdf.MuPDFFragment;
import com.artifex.mupdf.OpenFilePdfInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.nio.channels.FileChannel;

public class PdfReaderActivity extends BaseActionBarActivity implements OpenFilePdfInterface {
    private static final String ARG_SECTION_NUMBER = "section_number";

    private static final String ARG_DATA_OF_URI = "dataOfUri";

    private int sectionNumber;
    private Uri mUri;
    private Serializable mDataOfUri;
    /**
     * True only when the activity was recreated from saved state and its fragment manager already
     * held a viewer; the receiver reads it to skip adding one.
     */
    private boolean hasSavedInstanceState;

    private MyDownloadBroadcastReceiver mMyDownloadBroadcastReceiver;

    /**
     * Non-null once a viewer sits in the container; onCreateOptionsMenu reads it to decide whether
     * the share menu exists.
     */
    private Fragment mContainer;

    /**
     * Progress view, shown while a download is pending and hidden by the receiver when a result
     * for this item arrives.
     */
    private View pb_file;

    /**
     * Any exception, for example from a fragment that has no activity, is only printed, and the
     * screen then does not open.
     */
    public static void startActivity(Fragment fragment, Uri uri, int sectionNumber, Serializable dataOfUri) {
        try {
            Activity activity = fragment.getActivity();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setClass(activity, PdfReaderActivity.class);
            intent.putExtra(ARG_SECTION_NUMBER, sectionNumber);
            intent.putExtra(ARG_DATA_OF_URI, dataOfUri);
            fragment.startActivity(intent);
            // The transition is set on the host activity right after starting, so the new screen
            // slides in from the right.
            activity.overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set View
        setContentView(R.layout.activity_pdf_reader);

        // These defaults mean an intent without the section key gives section 0, no URI and no
        // item, so no download starts and onResume registers no receiver.
        sectionNumber = 0;
        mUri = null;
        mDataOfUri = null;
        // get extras
        Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey(ARG_SECTION_NUMBER)) {
            // Get the index of the corresponding navigation entry
            sectionNumber = b.getInt(ARG_SECTION_NUMBER);
            mUri = getIntent().getData();
            mDataOfUri = getIntent().getSerializableExtra(ARG_DATA_OF_URI);
        }
        // A recreated activity finds the viewer that its fragment manager brought back, if any.
        mContainer = getSupportFragmentManager().findFragmentById(R.id.container);

        // A saved state with no restored viewer, such as a download that had not ended before
        // recreation, leaves this false, so the receiver can still add the viewer.
        hasSavedInstanceState = savedInstanceState != null && mContainer != null;

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        initActionBar();
        setActionBar_Home(R.drawable.back);
        setActionBar_Title(getString(R.string.app_name));

        pb_file = findViewById(R.id.pb_file);

        // The download is started on every creation, recreations included; item types other than
        // the two below start nothing.
        if (mUri != null) {
            pb_file.setVisibility(View.VISIBLE);
            if (mDataOfUri instanceof InfoPratique) {
                // Start service to download PDF
                DownloadIntentService.startActionOnDownloadPDFInfoPratique(this, mDataOfUri);
                // Tracker
                CentreApplication.sendScreenViewToTrackerIfPossible(CentreApplication.APP_TRACKER_PDF_PLAN);
            } else if (mDataOfUri instanceof CarteFidelite) {
                // Start service to download PDF
                DownloadIntentService.startActionOnDownloadPDFCarteFidelite(this, mDataOfUri);
                // Tracker
                CentreApplication.sendScreenViewToTrackerIfPossible(CentreApplication.APP_TRACKER_PDF_FIDELITE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The reverse slide mirrors the animation used to open the screen.
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null check keeps a second receiver from being registered; it stays until onDestroy,
        // so a download that ends while the screen is away still shows the viewer.
        if (mDataOfUri != null && mMyDownloadBroadcastReceiver == null) {
            mMyDownloadBroadcastReceiver = new MyDownloadBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // The filter carries exactly one action, chosen by the item's type, so the receiver
            // hears only downloads of its own kind.
            if (mDataOfUri instanceof InfoPratique) {
                intentFilter.addAction(BaseDownloadBroadcastReceiver.ACTION_DOWNLOAD_PDF_INFO_PRATIQUE);
            } else if (mDataOfUri instanceof CarteFidelite) {
                intentFilter.addAction(BaseDownloadBroadcastReceiver.ACTION_DOWNLOAD_PDF_CARTE_FIDELITE);
            }
            LocalBroadcastManager.getInstance(this).registerReceiver(mMyDownloadBroadcastReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered in onDestroy, so that no result is missed while the screen is away.
        if (mMyDownloadBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMyDownloadBroadcastReceiver);
            mMyDownloadBroadcastReceiver = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu once the PDF viewer is shown
        if (mContainer != null) {
            getMenuInflater().inflate(R.menu.menu_pdf_reader, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The toolbar's home arrow closes the screen with the same reverse slide as the back key.
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
        } else if (id == R.id.action_pdf_reader_share) {
            action_pdf_reader_share_onClick();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void showCommandResume(boolean isForShow) {
        // Do nothing //
    }

    /**
     * Both branches check the action and the presence of both extras before reading them, then act
     * only when the broadcast's id equals the displayed item's id.
     */
    private class MyDownloadBroadcastReceiver extends BaseDownloadBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && BaseDownloadBroadcastReceiver.ACTION_DOWNLOAD_PDF_INFO_PRATIQUE.equals(intent.getAction())
                    && intent.hasExtra(BaseDownloadBroadcastReceiver.EXTRA_INFO_PRATIQUE)
                    && intent.hasExtra(BaseDownloadBroadcastReceiver.EXTRA_ETAT)) {
                // The cast relies on the filter from onResume, which includes this action only
                // when the item is an InfoPratique.
                InfoPratique dataOfUri = (InfoPratique) mDataOfUri;
                InfoPratique tmpInfoPratique = (InfoPratique) intent.getSerializableExtra(BaseDownloadBroadcastReceiver.EXTRA_INFO_PRATIQUE);
                boolean tmpEtat = intent.getBooleanExtra(BaseDownloadBroadcastReceiver.EXTRA_ETAT, false);

                // A broadcast for another item changes nothing, so the progress view keeps showing
                // until this item's result comes.
                if (tmpInfoPratique != null && dataOfUri != null && tmpInfoPratique.getInfId().equals(dataOfUri.getInfId())) {
                    if (tmpEtat) {
                        // After recreation with a viewer the fragment manager restores it itself,
                        // so adding one here would create a second viewer.
                        if (!hasSavedInstanceState) {
                            // Looking the container up again keeps a repeated success broadcast
                            // from adding a second viewer.
                            mContainer = getSupportFragmentManager().findFragmentById(R.id.container);
                            if (mContainer==null) {
                                mContainer = MuPDFFragment.newInstance();
                                getSupportFragmentManager().beginTransaction()
                                        .add(R.id.container, mContainer).commitAllowingStateLoss();
                                // Rebuilding the menu makes onCreateOptionsMenu see the new viewer
                                // and inflate the share action.
                                invalidateOptionsMenu();
                            }
                        }
                    } else {
                        Toast.makeText(PdfReaderActivity.this, getString(R.string.activity_detail_dlg_msg_error_download), Toast.LENGTH_LONG).show();
                    }
                    // The progress view is hidden on both success and failure.
                    pb_file.setVisibility(View.GONE);
                }
            } else if (intent != null && BaseDownloadBroadcastReceiver.ACTION_DOWNLOAD_PDF_CARTE_FIDELITE.equals(intent.getAction())
                    && intent.hasExtra(BaseDownloadBroadcastReceiver.EXTRA_CARTE_FIDELITE)
                    && intent.hasExtra(BaseDownloadBroadcastReceiver.EXTRA_ETAT)) {
                // Same steps as the InfoPratique branch, matched by the card id; the cast again
                // relies on the action chosen in onResume.
                CarteFidelite dataOfUri = (CarteFidelite) mDataOfUri;
                CarteFidelite tmpCarteFidelite = (CarteFidelite) intent.getSerializableExtra(BaseDownloadBroadcastReceiver.EXTRA_CARTE_FIDELITE);
                boolean tmpEtat = intent.getBooleanExtra(BaseDownloadBroadcastReceiver.EXTRA_ETAT, false);

                if (tmpCarteFidelite != null && dataOfUri != null && tmpCarteFidelite.getCarId().equals(dataOfUri.getCarId())) {
                    if (tmpEtat) {
                        if (!hasSavedInstanceState) {
                            mContainer = getSupportFragmentManager().findFragmentById(R.id.container);
                            if (mContainer==null) {
                                mContainer = MuPDFFragment.newInstance();
                                getSupportFragmentManager().beginTransaction()
                                        .add(R.id.container, mContainer).commitAllowingStateLoss();
                                invalidateOptionsMenu();
                            }
                        }
                    } else {
                        Toast.makeText(PdfReaderActivity.this, getString(R.string.activity_detail_dlg_msg_error_download), Toast.LENGTH_LONG).show();
                    }
                    pb_file.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A copy already on external storage is shared as is; only when it is missing is the PDF
     * copied from the URI path first.
     */
    private void action_pdf_reader_share_onClick() {
        File file = getFileFromUri();
        if (file != null && file.exists()) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            i.setType("application/pdf");
            startActivity(Intent.createChooser(i, getString(R.string.chooser_title_share)));
        } else if (mUri != null) {
            copyFileToShare();
        }
    }

    /**
     * Builds the path external storage root, the app folder string, then the URI's last path
     * segment; a URI ending in plan.pdf gives that folder's plan.pdf.
     */
    private File getFileFromUri() {
        File result = null;
        try {
            File dirPictures = new File(Environment.getExternalStorageDirectory()
                    + File.separator
                    + getString(R.string.base_dir_centre_for_files)
                    + File.separator);
            // The folder is created on each call, so later writes into it do not fail for a
            // missing directory.
            dirPictures.mkdirs();

            if (mUri != null) {
                String name = mUri.getLastPathSegment();
                File file = new File(dirPictures, name);

                // The result is null only when there is no URI or the path building threw.
                result = file;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private void copyFileToShare() {
        File file = null;
        try {
            // release the objects
            System.gc();

            file = getFileFromUri();

            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                // The source is opened by the URI's path, so the URI must name a readable local
                // file; otherwise the exception branch below runs.
                fis = new FileInputStream(mUri.getPath());
                // A null target from getFileFromUri makes this constructor throw, which also ends
                // in the exception branch.
                fos = new FileOutputStream(file);

                FileChannel src = fis.getChannel();
                FileChannel dst = fos.getChannel();

                // One channel call copies the whole source, from offset 0 to its size, into the
                // target.
                src.transferTo(0, src.size(), dst);
            } finally {
                // Both streams are closed even when the copy throws; a failing close goes to the
                // outer catch.
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            }

            // Media scanner for gallery
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);

        } catch (OutOfMemoryError oome) {
            // An OutOfMemoryError is only logged; the file is kept, and the existence check below
            // decides what follows.
            Log.d("elsalia_image", "pb oom");
            oome.printStackTrace();
        } catch (Exception e) {
            // catch all exception to catch runtime
            Log.d("elsalia_image", "pb svg");
            e.printStackTrace();
            // A partial copy is not shared, now or later.
            if (file != null) {
                file.delete();
            }
        }

        // The share chooser opens only if a file exists at the target path; otherwise the user
        // gets a save-error toast.
        if (file != null && file.exists()) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            i.setType("application/pdf");
            startActivity(Intent.createChooser(i, getString(R.string.chooser_title_share)));
        } else {
            Toast.makeText(this, "Erreur lors de la sauvegarde", Toast.LENGTH_LONG).show();
        }
    }

}
