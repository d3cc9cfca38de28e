/*
 * Stand-in for com.artifex.mupdf.OpenFilePdfInterface, the MuPDF viewer's callback to its host
 * activity; the renderer can't be had here.
 */
package com.artifex.mupdf;

public interface OpenFilePdfInterface {

    /** Shows or hides the host's command to resume reading. */
    void showCommandResume(boolean isForShow);
}
