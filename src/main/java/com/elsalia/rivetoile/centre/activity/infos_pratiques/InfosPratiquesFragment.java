/*
 * Loads the latest practical-info record for the centre id set in resources and fills a scrolling
 * screen with a header image, parking and transport summaries, contact rows, an optional PDF plan
 * and an HTML body. A loader reads the record in the background, onLoadFinished stores it in
 * mItem, and displayDatas shows or hides each section depending on which fields are non-empty.
 * Taps on rows start a dialer, mail, map, browser, PDF reader or sub-detail screen, and a flag
 * cleared in onResume blocks repeated launches. Two local broadcast receivers hide the plan
 * spinner when its download ends and reload the record after a data update. The header image takes
 * half its width as its resting height, stretches on over-scroll and animates back when scrolling
 * ends.
 */
package com.elsalia.rivetoile.centre.activity.infos_pratiques;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsalia.libs.utils.StringUtils;
import com.elsalia.rivetoile.centre.CentreApplication;
import com.elsalia.rivetoile.centre.R;
import com.elsalia.rivetoile.centre.activity.IMenuFragmentCallbacks;
import com.elsalia.rivetoile.centre.activity.PdfReaderActivity;
import com.elsalia.rivetoile.centre.activity.WebBrowserActivity;
import com.elsalia.rivetoile.centre.model.InfoPratique;
import com.elsalia.rivetoile.centre.model.InfoPratiqueDataSource;
import com.elsalia.rivetoile.centre.service.BaseDownloadBroadcastReceiver;
import com.elsalia.rivetoile.centre.service.BaseUpdateCentreBroadcastReceiver;
import com.elsalia.rivetoile.centre.service.DownloadIntentService;
import com.elsalia.rivetoile.centre.utils.AppImageLoaderConfiguration;
import com.elsalia.rivetoile.centre.utils.DropDownAnim;
import com.elsalia.rivetoile.centre.view.PullableScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

/**
 * Serves as the loader callback for its single record and as the click listener for its tappable
 * rows, so the fields below are shared by those callbacks.
 */
public class InfosPratiquesFragment extends Fragment implements
    LoaderManager.LoaderCallbacks<InfoPratique>, View.OnClickListener {

  /**
   * Stays null until the loader delivers a non-null record; click handling is skipped while it is
   * null, and it outlives view recreation so onViewCreated can redisplay it without reloading.
   */
  private InfoPratique mItem = null;

  /**
   * Set in onAttach by casting the host activity and cleared in onDetach; used here only to set
   * the action bar title.
   */
  private IMenuFragmentCallbacks iMenuFragmentCallbacks = null;

  private static final String ARG_PARAM_SECTION_NUMBER = "sectionNumber";
  /**
   * Read from the arguments and passed on to every child screen started through the sub-detail or
   * PDF reader helpers.
   */
  private int mSectionNumber = 0;

  private PullableScrollView scrollView;
  /**
   * Resting height of the header image; it holds the WRAP_CONTENT value as a marker until the
   * first layout with a non-zero width replaces it with half that width.
   */
  private int heightImgDetail;
  private ImageView img_detail;
  /**
   * Current return animation, kept so a new scroll end can cancel it; the animation listener sets
   * it back to null when it finishes.
   */
  private DropDownAnim dropDownAnimImg_detail;
  private View ll_subdetail_1;
  private TextView txt_titre;
  private TextView txt_sous_titre;
  private WebView wv_content;
  private TextView txt_tel;
  private View img_tel;
  private TextView txt_adresse;
  private View img_adresse;
  private TextView txt_email;
  private View img_email;
  private TextView txt_site;
  private View img_site;
  private View ll_subdetail_2;
  private TextView txt_titre2;
  private TextView txt_sous_titre2;
  private View ll_subdetail_plan;
  private TextView txt_plan;
  private TextView txt_plan_decouvrir;

  /**
   * Spinner for the plan row, visible while the PDF's presence is checked and, when the file is
   * missing, until the download receiver reports for this record.
   */
  private View pb_file;

  /**
   * Created and registered in onAttach only when null, then unregistered and nulled in onDetach,
   * so each attach registers at most one instance.
   */
  private MyDownloadBroadcastReceiver mMyDownloadBroadcastReceiver = null;
  private MyUpdateCentreBroadcastReceiver mMyUpdateCentreBroadcastReceiver = null;

  /**
   * Set after a screen or external intent is launched so further taps do nothing until onResume
   * clears it when the user comes back.
   */
  private boolean mIsOpeningChildActivity = false;

  /**
   * Single loader id, used both by initLoader and by the update receiver's restartLoader.
   */
  private static final int LOADER_TASK_A = 0;

  private DisplayImageOptions options;
  private ImageLoader imageLoader;

  public InfosPratiquesFragment() {
    // Required empty public constructor
  }

  /**
   * Puts the section number in the arguments, which the framework restores when it recreates the
   * fragment, so onCreate can read it back.
   */
  public static Fragment createFragment(int sectionNumber) {
    Bundle arguments = new Bundle();
    arguments.putInt(ARG_PARAM_SECTION_NUMBER, sectionNumber);
    Fragment fragment = new InfosPratiquesFragment();
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      mSectionNumber = getArguments().getInt(ARG_PARAM_SECTION_NUMBER);
    }

    // Shows a transparent placeholder while loading and the no-photo drawable for an empty URI or
    // a failed load, with disk caching.
    options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.img_empty_transparent)
        .showImageForEmptyUri(R.drawable.no_photo)
        .showImageOnFail(R.drawable.no_photo)
        .considerExifParams(true)
        .cacheOnDisk(true)
        .build();

    imageLoader = ImageLoader.getInstance();
    // The image loader is a process-wide singleton that must be initialised before use, so it is
    // set up here only if no earlier screen has done so.
    if (!imageLoader.isInited()) {
      imageLoader.init(AppImageLoaderConfiguration.createDefault(getActivity().getApplicationContext()));
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_infos_pratiques, container, false);
    img_detail = (ImageView) rootView.findViewById(R.id.img_detail);
    ll_subdetail_1 = rootView.findViewById(R.id.ll_subdetail_1);
    txt_titre = (TextView) ll_subdetail_1.findViewById(R.id.txt_titre);
    txt_sous_titre = (TextView) ll_subdetail_1.findViewById(R.id.txt_sous_titre);
    wv_content = (WebView) rootView.findViewById(R.id.wv_content);
    txt_tel = (TextView) rootView.findViewById(R.id.txt_tel);
    img_tel = rootView.findViewById(R.id.img_tel);
    // The icons get their listeners now; the text rows and section containers get theirs in
    // displayDatas, only once they have content.
    img_tel.setOnClickListener(this);
    txt_adresse = (TextView) rootView.findViewById(R.id.txt_adresse);
    img_adresse = rootView.findViewById(R.id.img_adresse);
    img_adresse.setOnClickListener(this);
    txt_email = (TextView) rootView.findViewById(R.id.txt_email);
    img_email = rootView.findViewById(R.id.img_email);
    img_email.setOnClickListener(this);
    txt_site = (TextView) rootView.findViewById(R.id.txt_site);
    img_site = rootView.findViewById(R.id.img_site);
    img_site.setOnClickListener(this);
    txt_plan = (TextView) rootView.findViewById(R.id.txt_plan);
    ll_subdetail_2 = rootView.findViewById(R.id.ll_subdetail_2);
    txt_titre2 = (TextView) ll_subdetail_2.findViewById(R.id.txt_titre2);
    txt_sous_titre2 = (TextView) ll_subdetail_2.findViewById(R.id.txt_sous_titre2);
    ll_subdetail_plan = rootView.findViewById(R.id.ll_subdetail_plan);
    txt_plan = (TextView) ll_subdetail_plan.findViewById(R.id.txt_plan);
    txt_plan_decouvrir = (TextView) ll_subdetail_plan.findViewById(R.id.txt_plan_decouvrir);
    pb_file = ll_subdetail_plan.findViewById(R.id.pb_file);
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Context context = view.getContext();

    // onAttach runs before this, so the callback is normally set here.
    if (iMenuFragmentCallbacks != null) {
      iMenuFragmentCallbacks.setActionBar_Title(getString(R.string.title_section_info));
    }

    scrollView = (PullableScrollView) view.findViewById(R.id.scrollView);
    // Marks the resting height as not yet measured for the layout listener below.
    heightImgDetail = ViewGroup.LayoutParams.WRAP_CONTENT;
    img_detail.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        int width = img_detail.getWidth();
        // The marker test makes the resize happen once, even on API levels below JELLY_BEAN where
        // the listener stays registered; for a width of 1080 the resting height becomes 540.
        if (width > 0 && heightImgDetail == ViewGroup.LayoutParams.WRAP_CONTENT) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            img_detail.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          }
          heightImgDetail = (int) (width / 2.0); // Desired image dimensions
          RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_detail.getLayoutParams();
          layoutParams.height = heightImgDetail;
          img_detail.setLayoutParams(layoutParams);
        }
      }
    });
    scrollView.setOnOverScrolledListener(new PullableScrollView.OnOverScrolledListener() {

      @Override
      public void onOverScrolled(ScrollView scrollView, int deltaX, int deltaY, boolean scrollRangeX, boolean scrollRangeY) {
        // Only vertical over-scroll at the edge of the scroll range resizes the image.
        if (scrollRangeY) {
          RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_detail.getLayoutParams();
          // A negative delta (pulling past the top) grows the image by half the delta, e.g. height
          // 540 with deltaY -40 gives 560; a positive delta shrinks it only while it is at or
          // above the resting height, e.g. 560 with deltaY 20 gives 550.
          if (deltaY < 0 || layoutParams.height >= heightImgDetail) {
            layoutParams.height -= deltaY * 0.5;
            img_detail.setLayoutParams(layoutParams);
          }
        }
      }

      @Override
      public void onEndScroll(ScrollView scrollView) {
        // Cancels a return animation still running so two animations never drive the height at
        // once.
        if (dropDownAnimImg_detail != null) dropDownAnimImg_detail.cancel();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_detail.getLayoutParams();
        // Animates from the current stretched height back to the resting height over 200 ms.
        dropDownAnimImg_detail = new DropDownAnim(img_detail, layoutParams.height, heightImgDetail, false);
        dropDownAnimImg_detail.setAnimationListener(rl_img_detail_animationListener);
        dropDownAnimImg_detail.setDuration(200);
        img_detail.startAnimation(dropDownAnimImg_detail);
      }
    });

    // A record kept from before the view was rebuilt is shown directly; otherwise the loader is
    // started, and initLoader reuses a loader with this id if one already exists.
    if (mItem != null) displayDatas(context);
    else getLoaderManager().initLoader(LOADER_TASK_A, null, this);
    CentreApplication.sendScreenViewToTrackerIfPossible(CentreApplication.APP_TRACKER_INFOS_PRATIQUES);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // The host activity must implement IMenuFragmentCallbacks; any other host makes this cast
    // throw ClassCastException.
    iMenuFragmentCallbacks = (IMenuFragmentCallbacks) activity;
    if (mMyDownloadBroadcastReceiver == null) {
      mMyDownloadBroadcastReceiver = new MyDownloadBroadcastReceiver();
      IntentFilter intentFilterDownload = new IntentFilter();
      // Only the plan-PDF download action reaches this receiver, and LocalBroadcastManager limits
      // it to broadcasts sent within the app process.
      intentFilterDownload.addAction(BaseDownloadBroadcastReceiver.ACTION_DOWNLOAD_PDF_INFO_PRATIQUE);
      LocalBroadcastManager.getInstance(activity).registerReceiver(mMyDownloadBroadcastReceiver, intentFilterDownload);
    }
    if (mMyUpdateCentreBroadcastReceiver == null) {
      mMyUpdateCentreBroadcastReceiver = new MyUpdateCentreBroadcastReceiver();
      IntentFilter intentFilterUpdateCentre = new IntentFilter();
      // Listens only for the practical-info update action, which makes the receiver reload the
      // record.
      intentFilterUpdateCentre.addAction(BaseUpdateCentreBroadcastReceiver.ACTION_UPDATE_INFOS_PRATIQUES);
      LocalBroadcastManager.getInstance(activity).registerReceiver(mMyUpdateCentreBroadcastReceiver, intentFilterUpdateCentre);
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();

    // Both receivers are nulled after unregistering so the next onAttach registers fresh ones.
    if (mMyUpdateCentreBroadcastReceiver != null) {
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMyUpdateCentreBroadcastReceiver);
      mMyUpdateCentreBroadcastReceiver = null;
    }
    if (mMyDownloadBroadcastReceiver != null) {
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMyDownloadBroadcastReceiver);
      mMyDownloadBroadcastReceiver = null;
    }
    iMenuFragmentCallbacks = null;

    // Halts any page still loading in the web view once the fragment leaves its activity.
    if (wv_content != null) wv_content.stopLoading();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The user is back on this screen, so taps may launch child screens again.
    mIsOpeningChildActivity = false;
    // Pairs with onPause, so the page runs again when the screen comes back.
    if (wv_content != null) wv_content.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();

    if (wv_content != null) {
      try {
        // Calls WebView.onPause by reflection; if the method cannot be found or invoked, the stack
        // trace is printed and pausing carries on.
        Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(wv_content, (Object[]) null);
      } catch (ClassNotFoundException cnfe) {
        cnfe.printStackTrace();
      } catch (NoSuchMethodException nsme) {
        nsme.printStackTrace();
      } catch (InvocationTargetException ite) {
        ite.printStackTrace();
      } catch (IllegalAccessException iae) {
        iae.printStackTrace();
      }
    }

  }


  @Override
  public void onClick(View v) {

    int idView = v.getId();
    // Before the practical info is loaded there is nothing to open.
    if (mItem == null) {
      return;
    }
    // Each icon shares a handler with its text, the plan container goes to ll_subdetail_3_onClick,
    // and ids not listed are ignored.
    switch (idView) {
      case R.id.ll_subdetail_1:
        ll_subdetail_1_onClick(v);
        break;
      case R.id.img_tel:
      case R.id.txt_tel:
        img_tel_onClick(v);
        break;
      case R.id.img_adresse:
      case R.id.txt_adresse:
        img_adresse_onClick(v);
        break;
      case R.id.img_email:
      case R.id.txt_email:
        img_email_onClick(v);
        break;
      case R.id.img_site:
      case R.id.txt_site:
        img_site_onClick(v);
        break;
      case R.id.ll_subdetail_plan:
        ll_subdetail_3_onClick(v);
        break;
      case R.id.ll_subdetail_2:
        ll_subdetail_2_onClick(v);
        break;
    }

  }

  /**
   * Opens the sub-detail screen with the transport title, image URL, HTML and the Transport
   * display type, only when a transport title exists.
   */
  private void ll_subdetail_2_onClick(View v) {
    if (!mIsOpeningChildActivity) {
      Context context = v.getContext();
      if (!TextUtils.isEmpty(mItem.getInfTitreTransport())) {
        InfosPratiquesSubDetailActivity.startActivity(
            this,
            mSectionNumber,
            mItem.getInfTitreTransport(),
            mItem.getInfImageDetailTransportUrlForDetail(context),
            mItem.getInfHtmlDetailTransport(),
            InfosPratiquesSubDetailActivity.ESubInfosPratiquesChampAff.Transport
        );
        mIsOpeningChildActivity = true;
      }
    }
  }

  /**
   * Opens the plan only when the record names a PDF, building a file URI in the app's private
   * files directory from the same local name that displayDatas checks and the download service is
   * asked to fetch.
   */
  private void ll_subdetail_3_onClick(View v) {
    if (!mIsOpeningChildActivity) {
      Context context = v.getContext();
      if (!TextUtils.isEmpty(mItem.getInfPlanPdf())) {
        String fileName = mItem.getInfPlanPdfLocalName();
        Uri uri = Uri.fromFile(context.getFileStreamPath(fileName));
        // Shows a short message as the PDF reader opens.
        Toast.makeText(context, context.getString(R.string.activity_detail_dlg_msg_open_file), Toast.LENGTH_SHORT).show();
        PdfReaderActivity.startActivity(this, uri, mSectionNumber, mItem);
        mIsOpeningChildActivity = true;
      }
    }
  }

  private void img_site_onClick(View v) {
    // Opens the site URL field in the in-app browser, not the site text shown in the row.
    if (!mIsOpeningChildActivity && !TextUtils.isEmpty(mItem.getInfSiteUrl())) {
      WebBrowserActivity.startActivity(this, mItem.getInfSiteUrl(), true);
      mIsOpeningChildActivity = true;
    }
  }

  private void img_email_onClick(View v) {
    if (!mIsOpeningChildActivity && !TextUtils.isEmpty(mItem.getInfEmail())) {
      // A mailto URI with ACTION_VIEW lets the user's mail app compose a message to the shown
      // address.
      String uri = "mailto:" + mItem.getInfEmail();
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(uri));
      startActivity(intent);
      mIsOpeningChildActivity = true;
    }
  }

  /**
   * Needs a non-empty address link; a separate Android map link is preferred when present.
   */
  private void img_adresse_onClick(final View v) {
    if (!mIsOpeningChildActivity && !TextUtils.isEmpty(mItem.getInfLinkAdresse())) {
      try {
        if (!TextUtils.isEmpty(mItem.getInfLinkAdresseGmapAndroid())) {
          Uri uri = Uri.parse(mItem.getInfLinkAdresseGmapAndroid());
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          startActivity(intent);
        } else {
          Uri uri = StringUtils.toUri(mItem.getInfLinkAdresse());
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(uri);
          startActivity(intent);
        }
      } catch (ActivityNotFoundException anfe) {
        Uri uri = StringUtils.toUri(mItem.getInfLinkAdresse());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
      }
      mIsOpeningChildActivity = true;
    }
  }

  private void img_tel_onClick(View v) {
    if (!mIsOpeningChildActivity && !TextUtils.isEmpty(mItem.getInfTel())) {
      // The number is trimmed before building the tel URI; ACTION_VIEW on it opens the dialer
      // rather than placing a call.
      String uri = "tel:" + mItem.getInfTel().trim();
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(uri));
      startActivity(intent);
      mIsOpeningChildActivity = true;
    }
  }

  /**
   * Same as the transport handler but with the parking title, image, HTML and the Parking display
   * type.
   */
  private void ll_subdetail_1_onClick(View v) {
    if (!mIsOpeningChildActivity) {
      Context context = v.getContext();
      if (!TextUtils.isEmpty(mItem.getInfTitreParking())) {
        InfosPratiquesSubDetailActivity.startActivity(
            this,
            mSectionNumber,
            mItem.getInfTitreParking(),
            mItem.getInfImageDetailParkingUrlForDetail(context),
            mItem.getInfHtmlDetailParking(),
            InfosPratiquesSubDetailActivity.ESubInfosPratiquesChampAff.Parking
        );
        mIsOpeningChildActivity = true;
      }
    }
  }

  @Override
  public Loader<InfoPratique> onCreateLoader(int id, Bundle args) {
    Context context = getActivity();
    // The centre id comes from an integer resource and is boxed to Long for the data source.
    Long idCen = (long) getResources().getInteger(R.integer.app_center_id);

    return new GetInfosPratiquesTasks(context, idCen);
  }

  @Override
  public void onLoadFinished(Loader<InfoPratique> loader, InfoPratique data) {

    Context context = loader.getContext();

    // A null result leaves the stored record and the screen as they were.
    if (data != null) {
      mItem = data;

      displayDatas(context);

    }

  }

  /**
   * Nothing keeps a reference to the loader's data beyond mItem, so there is nothing to release
   * here.
   */
  @Override
  public void onLoaderReset(Loader<InfoPratique> loader) {

  }

  /**
   * Each section is shown only when its key field is non-empty and hidden with GONE otherwise;
   * listeners are attached here so rows become tappable only once there is data behind them.
   */
  private void displayDatas(final Context context) {

    if (!TextUtils.isEmpty(mItem.getInfImage())) {
      ((View) img_detail.getParent()).setVisibility(View.VISIBLE);
      imageLoader.displayImage(mItem.getInfImageUrlForDetail(context), img_detail, options);
    } else ((View) img_detail.getParent()).setVisibility(View.GONE);

    if (!TextUtils.isEmpty(mItem.getInfTitreParking())) {
      txt_titre.setText(mItem.getInfTitreParking());
      txt_sous_titre.setText(mItem.getInfSavoirPlusParking());
      ll_subdetail_1.setVisibility(View.VISIBLE);
      ll_subdetail_1.setOnClickListener(this);
    } else ll_subdetail_1.setVisibility(View.GONE);


    // Each contact row is toggled through the text view's parent so the whole row appears or
    // disappears together.
    if (!TextUtils.isEmpty(mItem.getInfTel())) {
      txt_tel.setText(mItem.getInfTel());
      txt_tel.setOnClickListener(this);
      ((View) txt_tel.getParent()).setVisibility(View.VISIBLE);
    } else ((View) txt_tel.getParent()).setVisibility(View.GONE);

    if (!TextUtils.isEmpty(mItem.getInfAdresse())) {
      txt_adresse.setText(mItem.getInfAdresse());
      txt_adresse.setOnClickListener(this);
      ((View) txt_adresse.getParent()).setVisibility(View.VISIBLE);
    } else ((View) txt_adresse.getParent()).setVisibility(View.GONE);

    if (!TextUtils.isEmpty(mItem.getInfEmail())) {
      txt_email.setText(mItem.getInfEmail());
      txt_email.setOnClickListener(this);
      ((View) txt_email.getParent()).setVisibility(View.VISIBLE);
    } else ((View) txt_email.getParent()).setVisibility(View.GONE);

    if (!TextUtils.isEmpty(mItem.getInfSite())) {
      txt_site.setText(mItem.getInfSite());
      txt_site.setOnClickListener(this);
      ((View) txt_site.getParent()).setVisibility(View.VISIBLE);
    } else ((View) txt_site.getParent()).setVisibility(View.GONE);

    if (!TextUtils.isEmpty(mItem.getInfTitreTransport())) {
      txt_titre2.setText(mItem.getInfTitreTransport());
      txt_sous_titre2.setText(mItem.getInfSavoirPlusTransport());
      ll_subdetail_2.setVisibility(View.VISIBLE);
      ll_subdetail_2.setOnClickListener(this);
    } else ll_subdetail_2.setVisibility(View.GONE);

    if (!TextUtils.isEmpty(mItem.getInfPlanPdf())) {
      txt_plan.setText(mItem.getInfPlan());
      txt_plan_decouvrir.setText(mItem.getInfSavoirPlusPlan());
      ll_subdetail_plan.setVisibility(View.VISIBLE);
      ll_subdetail_plan.setOnClickListener(this);

      // Shown before the background check; it is hidden in onPostExecute if the file exists, or
      // left visible until the download receiver reports for this record.
      pb_file.setVisibility(View.VISIBLE);

      String fileName = mItem.getInfPlanPdfLocalName();
      // Vérifie l'existence du pdf et relance son téléchargement si absent.
      new AsyncTask<File, Void, Boolean>() {
        @Override
        protected Boolean doInBackground(File... filesPDF) {
          // Checks the file on a worker thread, going from the File through a Uri path back to a
          // File.
          Uri uri = Uri.fromFile((filesPDF.length > 0 ? filesPDF[0] : null));
          File tmpFile = new File(uri.getPath());
          return tmpFile.exists();
        }

        @Override
        protected void onPostExecute(Boolean isFileExists) {
          super.onPostExecute(isFileExists);
          // A present file hides the spinner at once; a missing one starts the download service
          // for this record.
          if (isFileExists)
            pb_file.setVisibility(View.GONE);
          else
            DownloadIntentService.startActionOnDownloadPDFInfoPratique(context, mItem);
        }
      }.execute(context.getFileStreamPath(fileName));

    } else {
      // Removes a listener left by an earlier display so a record without a plan does not leave
      // the row tappable.
      ll_subdetail_plan.setVisibility(View.GONE);
      ll_subdetail_plan.setOnClickListener(null);
    }


    // Génère le contenu HTML de la WebView en arrière-plan.
    new AsyncTask<String, Void, String>() {
      @Override
      protected String doInBackground(String... htmlMain) {
        String content = context.getString(R.string.webview_html_base_head_deb) +
            context.getString(R.string.webview_html_base_style_global) +
            context.getString(R.string.webview_html_base_head_fin_body_deb) +
            (htmlMain.length > 0 && htmlMain[0] != null ? htmlMain[0] : "") +
            context.getString(R.string.webview_html_base_body_fin);
        return content;
      }

      @Override
      protected void onPostExecute(String content) {
        super.onPostExecute(content);

        // The base URL from resources lets relative links and assets in the HTML resolve against
        // it.
        if (!TextUtils.isEmpty(content))
          wv_content.loadDataWithBaseURL(context.getString(R.string.webview_base_url), content,  "text/html", "UTF-8", null);
      }
    }.execute(mItem.getInfHtml());

  }

  /**
   * Only the end callback matters: it clears the stored animation so the next scroll end starts
   * from a clean state.
   */
  private Animation.AnimationListener rl_img_detail_animationListener = new Animation.AnimationListener() {
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
      dropDownAnimImg_detail = null;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
  };

  /**
   * Classe qui permet d'écouter les fins de téléchargement et notamment celui du plan PDF de l'info pratique.
   */
  private class MyDownloadBroadcastReceiver extends BaseDownloadBroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

      // Broadcasts are ignored when the fragment has no activity or when either extra is missing.
      Activity activity = InfosPratiquesFragment.this.getActivity();

      if (activity != null && intent != null
          && intent.hasExtra(BaseDownloadBroadcastReceiver.EXTRA_INFO_PRATIQUE)
          && intent.hasExtra(BaseDownloadBroadcastReceiver.EXTRA_ETAT)) {

        // Informations renvoyées par le IntentService :
        // L'information pratique et si celle-ci a été téléchargée ou non
        InfoPratique tmpInfoPratique = (InfoPratique) intent.getSerializableExtra(BaseDownloadBroadcastReceiver.EXTRA_INFO_PRATIQUE);
        boolean tmpEtat = intent.getBooleanExtra(BaseDownloadBroadcastReceiver.EXTRA_ETAT, false);

        // Si c'est l'info pratique correspondante
        if (tmpInfoPratique != null
            && mItem != null
            && tmpInfoPratique.getInfId().equals(mItem.getInfId())) {

          // Si aucun fichier n'a été téléchargé
          if (!tmpEtat) {
            // A failed download shows a long error message, but the spinner is still hidden below.
            Toast.makeText(activity, activity.getString(R.string.activity_detail_dlg_msg_error_download), Toast.LENGTH_LONG).show();
          }
          // Si l'objet correspond, on supprime le Progressbar même si le téléchargement a échoué.
          pb_file.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * Réaffiche le contenu du Fragment lorsqu'une mise à jour a été effectuée.
   */
  private class MyUpdateCentreBroadcastReceiver extends BaseUpdateCentreBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

      // relance le loader du fragment si le fragment est attaché
      if (InfosPratiquesFragment.this.isAdded()) {
        // Restarting discards the old loader's result and reads the record from the database
        // again, and onLoadFinished then redisplays it.
        getLoaderManager().restartLoader(LOADER_TASK_A, null, InfosPratiquesFragment.this);
      }
    }
  }

  /**
   * Reads the latest practical-info record for one centre id from the local data source, with no
   * result caching of its own.
   */
  private static class GetInfosPratiquesTasks extends AsyncTaskLoader<InfoPratique> {

    private InfoPratiqueDataSource infoPratiqueDataSource;
    private Long idCen;

    public GetInfosPratiquesTasks(final Context context, Long idCen) {
      super(context);
      infoPratiqueDataSource = new InfoPratiqueDataSource(context);
      this.idCen = idCen;
    }

    @Override
    public InfoPratique loadInBackground() {
      // The data source is opened and closed around the single query on the worker thread.
      infoPratiqueDataSource.open();
      InfoPratique infoPratique = infoPratiqueDataSource.getLastInfoPratique(idCen);
      infoPratiqueDataSource.close();

      return infoPratique;
    }

    @Override
    protected void onStartLoading() {
      // Forcing a load each time the loader starts means a return to this screen reads the record
      // again instead of reusing the previous result.
      super.onStartLoading();
      // Relance le chargement à chaque démarrage du loader
      forceLoad();
    }

  } // fin classe GetInfosPratiquesTasks

}
