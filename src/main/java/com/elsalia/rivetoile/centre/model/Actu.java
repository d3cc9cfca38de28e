/*
 * Holds one news item of a centre as a plain Serializable record, so it can travel in a Bundle and
 * be stored by ActuDataSource. Each date comes in two forms: the raw database string in the Bdd
 * fields, which is what gets written back to the table, and a Date parsed from it when the row is
 * read. equals and hashCode compare the same set of fields, raw strings included and parsed Dates
 * left out, so two items that differ only in their Date objects still count as equal.
 */
package com.elsalia.rivetoile.centre.model;

import android.content.Context;
import android.text.TextUtils;

import com.elsalia.rivetoile.centre.R;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Actu implements Serializable {

    /**
     * Row id; it is also part of the image file name built by the image URL methods.
     */
    private Long actId;

    private Long actDistId;

    private Long actCenId;

    private String actName;

    private String actHtml;

    private String actImage;

    /**
     * Date string as stored in the table; ActuDataSource writes this field and never actFromDate,
     * so changing only the Date has no effect on saved data.
     */
    private String actFromDateBdd;

    private String actTillDateBdd;

    /**
     * Parsed from actFromDateBdd when the row is read from the database; it is not part of equals
     * or hashCode.
     */
    private Date actFromDate;

    private Date actTillDate;

    /**
     * Stored as 1 when true and as 0 when false or null; ActuDataSource.getAllActus returns only
     * rows stored with 1.
     */
    private Boolean actPublish;

    private String actInsertBdd;

    private String actUpdateBdd;

    private Date actInsert;

    private Date actUpdate;

    private Integer actOrder;

    private String actUrl;


    //region getter setter
    public Long getActId() {
        return actId;
    }

    public void setActId(Long actId) {
        this.actId = actId;
    }

    public Long getActDistId() {
        return actDistId;
    }

    public void setActDistId(Long actDistId) {
        this.actDistId = actDistId;
    }

    public Long getActCenId() {
        return actCenId;
    }

    public void setActCenId(Long actCenId) {
        this.actCenId = actCenId;
    }


    public String getActName() {
        return actName;
    }

    public void setActName(String actName) {
        this.actName = actName;
    }

    public String getActHtml() {
        return actHtml;
    }

    public void setActHtml(String actHtml) {
        this.actHtml = actHtml;
    }

    public String getActImage() {
        return actImage;
    }

    public void setActImage(String actImage) {
        this.actImage = actImage;
    }

    /**
     * Returns "-" when there is no image name. Otherwise it returns the base address from the
     * string resource followed by img0-, the id and the image name, so id 12 with image photo.jpg
     * ends in img0-12-photo.jpg.
     */
    public String getActImageUrlForDetail(Context context) {

        String actuImage = "-";
        if (!TextUtils.isEmpty(this.actImage)) {
            actuImage = context.getString(R.string.query_base_get_image_actu);
            actuImage += "img0-" + this.actId + "-" + this.actImage;
        }
        return actuImage;
    }


    /**
     * Builds the same value as getActImageUrlForDetail, so list and detail screens receive the
     * same address.
     */
    public String getActImageUrlForList(Context context) {

        String actuImage = "-";
        if (!TextUtils.isEmpty(this.actImage)) {
            actuImage = context.getString(R.string.query_base_get_image_actu);
            actuImage += "img0-" + this.actId + "-" + this.actImage;
        }
        return actuImage;
    }

    public String getActFromDateBdd() {
        return actFromDateBdd;
    }

    public void setActFromDateBdd(String actFromDateBdd) {
        this.actFromDateBdd = actFromDateBdd;
    }

    public String getActTillDateBdd() {
        return actTillDateBdd;
    }

    public void setActTillDateBdd(String actTillDateBdd) {
        this.actTillDateBdd = actTillDateBdd;
    }


    public Boolean getActPublish() {
        return actPublish;
    }

    public void setActPublish(Boolean actPublish) {
        this.actPublish = actPublish;
    }

    public String getActInsertBdd() {
        return actInsertBdd;
    }

    public void setActInsertBdd(String actInsertBdd) {
        this.actInsertBdd = actInsertBdd;
    }

    public String getActUpdateBdd() {
        return actUpdateBdd;
    }

    public void setActUpdateBdd(String actUpdateBdd) {
        this.actUpdateBdd = actUpdateBdd;
    }

    public Integer getActOrder() {
        return actOrder;
    }

    public void setActOrder(Integer actOrder) {
        this.actOrder = actOrder;
    }

    public String getActUrl() {
        return actUrl;
    }

    public void setActUrl(String actUrl) {
        this.actUrl = actUrl;
    }


    //endregion


    @Override
    public int hashCode() {
        // Appends the same thirteen fields that equals compares, so equal items always give equal
        // hashes; the four Date fields are left out of both.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(actId);
        builder.append(actDistId);
        builder.append(actCenId);
        builder.append(actName);
        builder.append(actHtml);
        builder.append(actImage);
        builder.append(actFromDateBdd);
        builder.append(actTillDateBdd);
        builder.append(actPublish);
        builder.append(actInsertBdd);
        builder.append(actUpdateBdd);
        builder.append(actOrder);
        builder.append(actUrl);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(final Object other) {
        boolean bEquals;
        // The same-instance check comes first; a null argument fails the instanceof test and gives
        // false.
        if (other == this) {
            bEquals = true;
        } else if (!(other instanceof Actu)) {
            bEquals = false;
        } else {

            Actu rhs = (Actu) other;
            // EqualsBuilder treats two nulls as equal, so fields left unset on both sides still
            // match.
            EqualsBuilder builder = new EqualsBuilder();

            builder.append(actId, rhs.actId);
            builder.append(actDistId, rhs.actDistId);
            builder.append(actCenId, rhs.actCenId);
            builder.append(actName, rhs.actName);
            builder.append(actHtml, rhs.actHtml);
            builder.append(actImage, rhs.actImage);
            builder.append(actFromDateBdd, rhs.actFromDateBdd);
            builder.append(actTillDateBdd, rhs.actTillDateBdd);
            builder.append(actPublish, rhs.actPublish);
            builder.append(actInsertBdd, rhs.actInsertBdd);
            builder.append(actUpdateBdd, rhs.actUpdateBdd);
            builder.append(actOrder, rhs.actOrder);
            builder.append(actUrl, rhs.actUrl);

            bEquals = builder.isEquals();
        }
        return bEquals;
    }


    public Date getActInsert() {
        return actInsert;
    }

    public void setActInsert(Date actInsert) {
        this.actInsert = actInsert;
    }

    public Date getActUpdate() {
        return actUpdate;
    }

    public void setActUpdate(Date actUpdate) {
        this.actUpdate = actUpdate;
    }

    public Date getActFromDate() {
        return actFromDate;
    }

    public void setActFromDate(Date actFromDate) {
        this.actFromDate = actFromDate;
    }

    public Date getActTillDate() {
        return actTillDate;
    }

    public void setActTillDate(Date actTillDate) {
        this.actTillDate = actTillDate;
    }
}
