/*
 * Stand-in for com.artifex.mupdf.MuPDFFragment, the MuPDF renderer, which can't be had here: a
 * support Fragment that opens the PDF named by its activity's intent data and shows what it can
 * read of it, its file name and its page count, without drawing the pages.
 */
package com.artifex.mupdf;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFFragment extends Fragment {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    public static MuPDFFragment newInstance() {
        return new MuPDFFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        Uri uri = getActivity().getIntent().getData();
        if (uri != null && uri.getPath() != null) {
            File file = new File(uri.getPath());
            view.setText(file.getName() + "\n" + countPages(file) + " pages");
        }
        return view;
    }

    /** The page objects of the document, -1 when it can't be read. */
    static int countPages(File file) {
        int pages = -1;
        try (DataInputStream input = new DataInputStream(new FileInputStream(file))) {
            byte[] bytes = new byte[(int) file.length()];
            input.readFully(bytes);
            Matcher page = PAGE.matcher(new String(bytes, "ISO-8859-1"));
            pages = 0;
            while (page.find()) {
                pages++;
            }
        } catch (IOException e) {
            pages = -1;
        }
        return pages;
    }
}
