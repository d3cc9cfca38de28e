/*
 * Shows a dialog listing a shop's opening hours for each day of the week, with today's row drawn
 * in a second colour. createAndShowFragment stores the Boutique in the fragment arguments and
 * shows the dialog, and onCreate reads it back into mBoutique. onCreateView then builds one text
 * per day and hands it to displayHorairesInDay, which asks isDayToHighlight whether that row is
 * today. The order matters: onCreateView uses mBoutique without a null check, so the fragment has
 * to be created with an "item" argument before it is shown.
 */
package com.elsalia.rivetoile.centre.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsalia.rivetoile.centre.R;
import com.elsalia.rivetoile.centre.model.Boutique;

import java.util.Calendar;
import java.util.Date;

public class HorairesBoutiqueDialogFragment
        extends DialogFragment
        implements View.OnClickListener {

    /**
     * Shop whose hours are shown; it is set only in onCreate from the "item" argument and stays
     * null when the fragment has no arguments.
     */
    private Boutique mBoutique;


    /**
     * Passes the shop through the arguments Bundle rather than a field, so it is restored when the
     * system recreates the fragment; the Boutique must therefore be Serializable. The dialog is
     * added under the tag "fragment_edit_name", which can be passed to findFragmentByTag to find
     * it again.
     */
    public static Fragment createAndShowFragment(FragmentManager fm, Boutique boutique) {

        Bundle arguments = new Bundle();
        arguments.putSerializable("item", boutique);
        HorairesBoutiqueDialogFragment f = new HorairesBoutiqueDialogFragment();
        f.setArguments(arguments);
        f.show(fm, "fragment_edit_name");
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it is called here
        // in onCreate and not in onCreateView.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        //Item
        mBoutique = null;
        if (getArguments() != null) {
            mBoutique = (Boutique) getArguments().getSerializable("item");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout containing a title and body text.
        View rootView = inflater.inflate(R.layout.dialog_horaires_boutique, container, false);
        Context context = rootView.getContext();


        // Buttons
        View cmd_close = rootView.findViewById(R.id.cmd_close);
        if (cmd_close != null) {
            cmd_close.setOnClickListener(this);
        }

        // Jours
        String text = context.getString(R.string.dialog_horaires_ferme);
        if (!TextUtils.isEmpty(mBoutique.getBouMondayOpen()) && !TextUtils.isEmpty(mBoutique.getBouMondayClose())) {
            text = mBoutique.getBouMondayOpen() + " - " + mBoutique.getBouMondayClose();
        } else if (!TextUtils.isEmpty(mBoutique.getBouMondayOpen())) {
            text = mBoutique.getBouMondayOpen();
        }
        // The Calendar constant passed with each row is what isDayToHighlight compares with today,
        // so each row id must go with the matching constant for the right row to be coloured.
        displayHorairesInDay(rootView.findViewById(R.id.ll_jour_lu), Calendar.MONDAY, context.getString(R.string.dialog_horaires_lundi), text);


        text = context.getString(R.string.dialog_horaires_ferme);
        if (!TextUtils.isEmpty(mBoutique.getBouTuesdayOpen()) && !TextUtils.isEmpty(mBoutique.getBouTuesdayClose())) {
            text = mBoutique.getBouTuesdayOpen() + " - " + mBoutique.getBouTuesdayClose();
        } else if (!TextUtils.isEmpty(mBoutique.getBouTuesdayOpen())) {
            text = mBoutique.getBouTuesdayOpen();
        }
        displayHorairesInDay(rootView.findViewById(R.id.ll_jour_ma), Calendar.TUESDAY, context.getString(R.string.dialog_horaires_mardi), text);

        text = context.getString(R.string.dialog_horaires_ferme);
        if (!TextUtils.isEmpty(mBoutique.getBouWednesdayOpen()) && !TextUtils.isEmpty(mBoutique.getBouWednesdayClose())) {
            text = mBoutique.getBouWednesdayOpen() + " - " + mBoutique.getBouWednesdayClose();
        } else if (!TextUtils.isEmpty(mBoutique.getBouWednesdayOpen())) {
            text = mBoutique.getBouWednesdayOpen();
        }
        displayHorairesInDay(rootView.findViewById(R.id.ll_jour_me), Calendar.WEDNESDAY, context.getString(R.string.dialog_horaires_mercredi), text);

        text = context.getString(R.string.dialog_horaires_ferme);
        if (!TextUtils.isEmpty(mBoutique.getBouThursdayOpen()) && !TextUtils.isEmpty(mBoutique.getBouThursdayClose())) {
            text = mBoutique.getBouThursdayOpen() + " - " + mBoutique.getBouThursdayClose();
        } else if (!TextUtils.isEmpty(mBoutique.getBouThursdayOpen())) {
            text = mBoutique.getBouThursdayOpen();
        }
        displayHorairesInDay(rootView.findViewById(R.id.ll_jour_je), Calendar.THURSDAY, context.getString(R.string.dialog_horaires_jeudi), text);

        text = context.getString(R.string.dialog_horaires_ferme);
        if (!TextUtils.isEmpty(mBoutique.getBouFridayOpen()) && !TextUtils.isEmpty(mBoutique.getBouFridayClose())) {
            text = mBoutique.getBouFridayOpen() + " - " + mBoutique.getBouFridayClose();
        } else if (!TextUtils.isEmpty(mBoutique.getBouFridayOpen())) {
            text = mBoutique.getBouFridayOpen();
        }
        displayHorairesInDay(rootView.findViewById(R.id.ll_jour_ve), Calendar.FRIDAY, context.getString(R.string.dialog_horaires_vendredi), text);

        text = context.getString(R.string.dialog_horaires_ferme);
        if (!TextUtils.isEmpty(mBoutique.getBouSaturdayOpen()) && !TextUtils.isEmpty(mBoutique.getBouSaturdayClose())) {
            text = mBoutique.getBouSaturdayOpen() + " - " + mBoutique.getBouSaturdayClose();
        } else if (!TextUtils.isEmpty(mBoutique.getBouSaturdayOpen())) {
            text = mBoutique.getBouSaturdayOpen();
        }
        displayHorairesInDay(rootView.findViewById(R.id.ll_jour_sa), Calendar.SATURDAY, context.getString(R.string.dialog_horaires_samedi), text);

        text = context.getString(R.string.dialog_horaires_ferme);
        if (!TextUtils.isEmpty(mBoutique.getBouSundayOpen()) && !TextUtils.isEmpty(mBoutique.getBouSundayClose())) {
            text = mBoutique.getBouSundayOpen() + " - " + mBoutique.getBouSundayClose();
        } else if (!TextUtils.isEmpty(mBoutique.getBouSundayOpen())) {
            text = mBoutique.getBouSundayOpen();
        }
        displayHorairesInDay(rootView.findViewById(R.id.ll_jour_di), Calendar.SUNDAY, context.getString(R.string.dialog_horaires_dimanche), text);


        return rootView;
    }


    /**
     * Click on buttons
     */
    @Override
    public void onClick(View v) {

        // Close button
        if (v.getId() == R.id.cmd_close) {
            // Only cmd_close is given this listener in onCreateView, so any click that reaches
            // here closes the whole dialog.
            dismiss();
        }
    }


    /**
     * Affiche les horaires d'un jour de la semaine
     */
    private void displayHorairesInDay(View viewContainer, int posJourSemaine, String sNomJour, String sHoraires) {

        final int colorBlack = getResources().getColor(R.color.custom_theme_bg);
        final int colorPink = getResources().getColor(R.color.custom_theme_color);

        // viewContainer is one day row of the layout; searching inside it rather than in the root
        // view lets all seven rows reuse the same child ids txt_titre and txt_horaires.
        TextView txt_titre = (TextView) viewContainer.findViewById(R.id.txt_titre);
        TextView txt_horaires = (TextView) viewContainer.findViewById(R.id.txt_horaires);
        boolean isHighlight = isDayToHighlight(posJourSemaine);
        txt_titre.setText(sNomJour);
        txt_horaires.setText(sHoraires);
        // Both colours are set in each branch, so a row never keeps a colour from the layout or
        // from an earlier pass.
        if (isHighlight) {
            txt_titre.setTextColor(colorPink);
            txt_horaires.setTextColor(colorPink);
        } else {
            txt_titre.setTextColor(colorBlack);
            txt_horaires.setTextColor(colorBlack);
        }
    }


    /**
     * Determine si le jour de la semaine doit etre highlighte
     *
     * @param posJourSemaine : Le jour de la semaine (valeur Calendar.DAY_OF_WEEK)
     */
    public static boolean isDayToHighlight(int posJourSemaine) {

        // Calendar.getInstance already holds the current time in the default time zone.
        // DAY_OF_WEEK runs from Calendar.SUNDAY (1) to Calendar.SATURDAY (7), so on a Monday only
        // a call with Calendar.MONDAY (2) returns true.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int dateOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        return dateOfWeek == posJourSemaine;
    }

}
