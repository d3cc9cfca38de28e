/*
 * Holds a centre's record of contact fields (phone, address and address links, email, site), plan
 * fields with an optional PDF, and two groups of fields for parking and for transport, each with a
 * text, a detail image and detail HTML. Besides plain accessors, helpers turn the bare file names
 * it stores into full addresses. Image names become a URL made of the base string resource
 * query_base_get_image_info_pratique, the prefix img0-, the id and the name. The PDF name becomes
 * fileI-<id>-<name>, and that one name serves both as the download URL suffix and as a file in
 * app-private storage. Each helper returns null when its source name is null or empty. Equality
 * and hashing use only the id, the centre id and the string fields.
 */
package com.elsalia.rivetoile.centre.model;

import android.content.Context;
import android.text.TextUtils;

import com.elsalia.rivetoile.centre.R;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class InfoPratique implements Serializable {
    /**
     * Embedded in every file name the helpers build, so for example infId 12 yields names
     * beginning img0-12- or fileI-12-.
     */
    private Long infId;

    /**
     * Id of the owning centre. It is compared in equals but takes no part in any file name.
     */
    private Long infCenId;

    /**
     * Bare file name of the main image. getInfImageUrlForDetail prefixes it into a full URL.
     */
    private String infImage;

    private String infTitreParking;
    private String infSavoirPlusParking;
    private String infHtml;
    private String infTel;
    private String infAdresse;
    private String infLinkAdresse;
    private String infEmail;
    private String infSite;
    private String infSiteUrl;
    private String infPlan;
    private String infSavoirPlusPlan;
    /**
     * Bare PDF file name. The three getInfPlanPdf helpers derive a download URL, a local file name
     * and a local File from it.
     */
    private String infPlanPdf;
    /**
     * Boolean wrapper, so it can be null as well as true or false. It is left out of equals and
     * hashCode.
     */
    private Boolean infPlanPdfAvailable;

    /**
     * Bare file name of the parking detail image, expanded by
     * getInfImageDetailParkingUrlForDetail.
     */
    private String infImageDetailParking;
    private String infHtmlDetailParking;

    private String infTitreTransport;
    private String infSavoirPlusTransport;
    /**
     * Bare file name of the transport detail image, expanded by
     * getInfImageDetailTransportUrlForDetail.
     */
    private String infImageDetailTransport;
    private String infHtmlDetailTransport;

    /**
     * infInsertBdd and infInsert carry the same timestamp, as a string and as a Date. Only the
     * string takes part in equals and hashCode; the same holds for the update pair.
     */
    private String infInsertBdd;
    private Date infInsert;
    private String infUpdateBdd;
    private Date infUpdate;

    private String infLinkAdresseGmapAndroid;

    public Long getInfId() {
        return infId;
    }

    public void setInfId(Long infId) {
        this.infId = infId;
    }

    public Long getInfCenId() {
        return infCenId;
    }

    public void setInfCenId(Long infCenId) {
        this.infCenId = infCenId;
    }

    public String getInfImage() {
        return infImage;
    }

    public void setInfImage(String infImage) {
        this.infImage = infImage;
    }

    /**
     * Returns null when infImage is null or empty, which TextUtils.isEmpty treats alike. Otherwise
     * it returns the base URL resource followed by img0-, the id, a dash and the file name, so
     * infId 12 with infImage a.jpg gives base + img0-12-a.jpg.
     */
    public String getInfImageUrlForDetail(Context context) {
        String result = null;

        if(!TextUtils.isEmpty(infImage)) {
            String url = context.getString(R.string.query_base_get_image_info_pratique);
            result = url + "img0-"+ infId +"-" + infImage;
        }

        return result;
    }

    public String getInfTitreParking() {
        return infTitreParking;
    }

    public void setInfTitreParking(String infTitreParking) {
        this.infTitreParking = infTitreParking;
    }

    public String getInfSavoirPlusParking() {
        return infSavoirPlusParking;
    }

    public void setInfSavoirPlusParking(String infSavoirPlusParking) {
        this.infSavoirPlusParking = infSavoirPlusParking;
    }

    public String getInfHtml() {
        return infHtml;
    }

    public void setInfHtml(String infHtml) {
        this.infHtml = infHtml;
    }

    public String getInfTel() {
        return infTel;
    }

    public void setInfTel(String infTel) {
        this.infTel = infTel;
    }

    public String getInfAdresse() {
        return infAdresse;
    }

    public void setInfAdresse(String infAdresse) {
        this.infAdresse = infAdresse;
    }

    public String getInfLinkAdresse() {
        return infLinkAdresse;
    }

    public void setInfLinkAdresse(String infLinkAdresse) {
        this.infLinkAdresse = infLinkAdresse;
    }

    public String getInfEmail() {
        return infEmail;
    }

    public void setInfEmail(String infEmail) {
        this.infEmail = infEmail;
    }

    public String getInfSite() {
        return infSite;
    }

    public void setInfSite(String infSite) {
        this.infSite = infSite;
    }

    public String getInfSiteUrl() {
        return infSiteUrl;
    }

    public void setInfSiteUrl(String infSiteUrl) {
        this.infSiteUrl = infSiteUrl;
    }

    public String getInfPlan() {
        return infPlan;
    }

    public void setInfPlan(String infPlan) {
        this.infPlan = infPlan;
    }

    public String getInfSavoirPlusPlan() {
        return infSavoirPlusPlan;
    }

    public void setInfSavoirPlusPlan(String infSavoirPlusPlan) {
        this.infSavoirPlusPlan = infSavoirPlusPlan;
    }

    public String getInfPlanPdf() {
        return infPlanPdf;
    }

    public void setInfPlanPdf(String infPlanPdf) {
        this.infPlanPdf = infPlanPdf;
    }

    /**
     * Uses the same base URL resource as the images but appends the local name, so the remote and
     * local files share a name. For example, infId 12 with infPlanPdf plan.pdf gives base +
     * fileI-12-plan.pdf.
     */
    public String getInfPlanPdfUrl(Context context) {
        String result = null;

        if(!TextUtils.isEmpty(infPlanPdf)) {
            String url = context.getString(R.string.query_base_get_image_info_pratique);
            result = url + getInfPlanPdfLocalName();
        }

        return result;
    }

    /**
     * Builds the fileI- name used by both getInfPlanPdfUrl and getInfPlanPdfLocalPath, so a change
     * to this format changes both the URL and the stored file name.
     */
    public String getInfPlanPdfLocalName() {
        String result = null;

        if(!TextUtils.isEmpty(infPlanPdf)) {
            result = "fileI-"+ infId +"-" + infPlanPdf;
        }

        return result;
    }

    /**
     * Resolves the name inside the app's private files directory through
     * Context.getFileStreamPath. The File is returned whether or not anything has been downloaded
     * there, since existence is not checked here.
     */
    public File getInfPlanPdfLocalPath(Context context) {
        File result = null;

        if(!TextUtils.isEmpty(infPlanPdf)) {
            result = context.getFileStreamPath(getInfPlanPdfLocalName());
        }

        return result;
    }

    public String getInfImageDetailParking() {
        return infImageDetailParking;
    }

    public void setInfImageDetailParking(String infImageDetailParking) {
        this.infImageDetailParking = infImageDetailParking;
    }

    /**
     * Same base resource and img0- prefix as the main image, applied to the parking detail image;
     * it returns null when that name is null or empty.
     */
    public String getInfImageDetailParkingUrlForDetail(Context context) {
        String result = null;

        if(!TextUtils.isEmpty(infImageDetailParking)) {
            String url = context.getString(R.string.query_base_get_image_info_pratique);
            result = url + "img0-"+ infId +"-" + infImageDetailParking;
        }

        return result;
    }

    public String getInfHtmlDetailParking() {
        return infHtmlDetailParking;
    }

    public void setInfHtmlDetailParking(String infHtmlDetailParking) {
        this.infHtmlDetailParking = infHtmlDetailParking;
    }

    public String getInfInsertBdd() {
        return infInsertBdd;
    }

    public void setInfInsertBdd(String infInsertBdd) {
        this.infInsertBdd = infInsertBdd;
    }

    public String getInfUpdateBdd() {
        return infUpdateBdd;
    }

    public void setInfUpdateBdd(String infUpdateBdd) {
        this.infUpdateBdd = infUpdateBdd;
    }

    public String getInfTitreTransport() {
        return infTitreTransport;
    }

    public void setInfTitreTransport(String infTitreTransport) {
        this.infTitreTransport = infTitreTransport;
    }

    public String getInfSavoirPlusTransport() {
        return infSavoirPlusTransport;
    }

    public void setInfSavoirPlusTransport(String infSavoirPlusTransport) {
        this.infSavoirPlusTransport = infSavoirPlusTransport;
    }

    public String getInfImageDetailTransport() {
        return infImageDetailTransport;
    }

    public void setInfImageDetailTransport(String infImageDetailTransport) {
        this.infImageDetailTransport = infImageDetailTransport;
    }

    /**
     * Same base resource and img0- prefix, applied to the transport detail image, with the same
     * null result for a null or empty name.
     */
    public String getInfImageDetailTransportUrlForDetail(Context context) {
        String result = null;

        if(!TextUtils.isEmpty(infImageDetailTransport)) {
            String url = context.getString(R.string.query_base_get_image_info_pratique);
            result = url + "img0-"+ infId +"-" + infImageDetailTransport;
        }

        return result;
    }

    public String getInfHtmlDetailTransport() {
        return infHtmlDetailTransport;
    }

    public void setInfHtmlDetailTransport(String infHtmlDetailTransport) {
        this.infHtmlDetailTransport = infHtmlDetailTransport;
    }

    public String getInfLinkAdresseGmapAndroid() {
        return infLinkAdresseGmapAndroid;
    }

    public void setInfLinkAdresseGmapAndroid(String infLinkAdresseGmapAndroid) {
        this.infLinkAdresseGmapAndroid = infLinkAdresseGmapAndroid;
    }

    /**
     * Appends the 24 id and string fields in the same order that equals compares them. Because
     * infInsert, infUpdate and infPlanPdfAvailable are excluded from both, objects that differ
     * only in those fields are equal and share a hash.
     */
    @Override
    public int hashCode() {


        return new HashCodeBuilder()
                .append(infId)
                .append(infCenId)
                .append(infImage)
                .append(infTitreParking)
                .append(infSavoirPlusParking)
                .append(infHtml)
                .append(infTel)
                .append(infAdresse)
                .append(infLinkAdresse)
                .append(infEmail)
                .append(infSite)
                .append(infSiteUrl)
                .append(infPlan)
                .append(infSavoirPlusPlan)
                .append(infPlanPdf)
                .append(infImageDetailParking)
                .append(infHtmlDetailParking)
                .append(infInsertBdd)
                .append(infUpdateBdd)
                .append(infTitreTransport)
                .append(infSavoirPlusTransport)
                .append(infImageDetailTransport)
                .append(infHtmlDetailTransport)
                .append(infLinkAdresseGmapAndroid)
                .toHashCode();
    }

    /**
     * Checks identity first, then instanceof, which is false for null and true for subclasses,
     * then compares the fields with EqualsBuilder, where two nulls match.
     */
    @Override
    public boolean equals(Object other) {

        boolean result;

        if (other == this) {
            result = true;
        } else {
            if (!(other instanceof InfoPratique)) {
                result = false;
            } else {
                InfoPratique rhs;

                rhs = (InfoPratique) other;

                result = new EqualsBuilder()
                        .append(infId, rhs.infId)
                        .append(infCenId, rhs.infCenId)
                        .append(infImage, rhs.infImage)
                        .append(infTitreParking, rhs.infTitreParking)
                        .append(infSavoirPlusParking, rhs.infSavoirPlusParking)
                        .append(infHtml, rhs.infHtml)
                        .append(infTel, rhs.infTel)
                        .append(infAdresse, rhs.infAdresse)
                        .append(infLinkAdresse, rhs.infLinkAdresse)
                        .append(infEmail, rhs.infEmail)
                        .append(infSite, rhs.infSite)
                        .append(infSiteUrl, rhs.infSiteUrl)
                        .append(infPlan, rhs.infPlan)
                        .append(infSavoirPlusPlan, rhs.infSavoirPlusPlan)
                        .append(infPlanPdf, rhs.infPlanPdf)
                        .append(infImageDetailParking, rhs.infImageDetailParking)
                        .append(infHtmlDetailParking, rhs.infHtmlDetailParking)
                        .append(infInsertBdd, rhs.infInsertBdd)
                        .append(infUpdateBdd, rhs.infUpdateBdd)
                        .append(infTitreTransport, rhs.infTitreTransport)
                        .append(infSavoirPlusTransport, rhs.infSavoirPlusTransport)
                        .append(infImageDetailTransport, rhs.infImageDetailTransport)
                        .append(infHtmlDetailTransport, rhs.infHtmlDetailTransport)
                        .append(infLinkAdresseGmapAndroid, rhs.infLinkAdresseGmapAndroid)
                        .isEquals();


            }
        }

        return result;
    }

    /**
     * Not part of equals or hashCode. It mirrors the string held in infInsertBdd.
     */
    public Date getInfInsert() {
        return infInsert;
    }

    public void setInfInsert(Date infInsert) {
        this.infInsert = infInsert;
    }

    /**
     * Not part of equals or hashCode. It mirrors the string held in infUpdateBdd.
     */
    public Date getInfUpdate() {
        return infUpdate;
    }

    public void setInfUpdate(Date infUpdate) {
        this.infUpdate = infUpdate;
    }

    public Boolean getInfPlanPdfAvailable() {
        return infPlanPdfAvailable;
    }

    public void setInfPlanPdfAvailable(Boolean infPlanPdfAvailable) {
        this.infPlanPdfAvailable = infPlanPdfAvailable;
    }
}
