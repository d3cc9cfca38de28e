/*
 * Holds one shop record as a serializable bean: ids, descriptive texts, opening and closing
 * strings for each weekday, address, image file names, phone, publish flag, timestamps and a
 * favourite flag. Nearly every member is a plain getter/setter pair with no validation. Three
 * methods build image URLs by joining a base string from Android resources, a fixed prefix, bouId
 * and a stored file name, and return "-" when that name is empty. equals and hashCode use the same
 * field list through Apache Commons Lang builders and leave out bouInsert, bouUpdate and
 * bouFavoris.
 */
package com.elsalia.rivetoile.centre.model;

import android.content.Context;
import android.text.TextUtils;

import com.elsalia.rivetoile.centre.R;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Every field is a boxed type or a reference, so any of them may be null, and no constructor sets
 * defaults.
 */
public class Boutique implements Serializable {

    /**
     * Placed in every image URL and compared in equals; a null id is written as the text "null" by
     * string concatenation.
     */
    private Long bouId;
    private Long bouDistId;
    private Long bouCenId;
    private String bouName;
    private String bouMetaTitle;
    private String bouMetaDescription;
    private String bouShopIntro;
    /**
     * Kept as free text rather than a Boolean; nothing in this class reads or checks its value.
     */
    private String bouLoyalProgAvailable;
    private String bouLoyalProgText;
    /**
     * Opening and closing values for all seven days are stored as raw strings; nothing here parses
     * them or compares open with close.
     */
    private String bouMondayOpen;
    private String bouMondayClose;
    private String bouTuesdayOpen;
    private String bouTuesdayClose;
    private String bouWednesdayOpen;
    private String bouWednesdayClose;
    private String bouThursdayOpen;
    private String bouThursdayClose;
    private String bouFridayOpen;
    private String bouFridayClose;
    private String bouSaturdayOpen;
    private String bouSaturdayClose;
    private String bouSundayOpen;
    private String bouSundayClose;
    private String bouAddress;
    private String bouImage;
    private String bouShopImage;
    private String bouRightColumn;
    private String bouTel;
    /**
     * A Boolean, not a boolean, so it has three states: true, false, or null when never set.
     */
    private Boolean bouPublish;
    /**
     * String timestamps kept apart from the Date fields below; the two pairs are never
     * synchronized by this class.
     */
    private String bouInsertBdd;
    private String bouUpdateBdd;
    private Integer bouHome;
    /**
     * These Date fields, unlike the string pair above, take no part in equals or hashCode.
     */
    private Date bouInsert;
    private Date bouUpdate;
    /**
     * Left out of equals and hashCode, so toggling the favourite flag neither changes equality nor
     * moves the object in a hash-based collection.
     */
    private Boolean bouFavoris;

    public Long getBouId() {
        return bouId;
    }

    public void setBouId(Long bouId) {
        this.bouId = bouId;
    }

    public Long getBouDistId() {
        return bouDistId;
    }

    public void setBouDistId(Long bouDistId) {
        this.bouDistId = bouDistId;
    }

    public Long getBouCenId() {
        return bouCenId;
    }

    public void setBouCenId(Long bouCenId) {
        this.bouCenId = bouCenId;
    }

    public String getBouName() {
        return bouName;
    }

    public void setBouName(String bouName) {
        this.bouName = bouName;
    }

    public String getBouMetaTitle() {
        return bouMetaTitle;
    }

    public void setBouMetaTitle(String bouMetaTitle) {
        this.bouMetaTitle = bouMetaTitle;
    }

    public String getBouMetaDescription() {
        return bouMetaDescription;
    }

    public void setBouMetaDescription(String bouMetaDescription) {
        this.bouMetaDescription = bouMetaDescription;
    }

    public String getBouShopIntro() {
        return bouShopIntro;
    }

    public void setBouShopIntro(String bouShopIntro) {
        this.bouShopIntro = bouShopIntro;
    }

    public String getBouLoyalProgAvailable() {
        return bouLoyalProgAvailable;
    }

    public void setBouLoyalProgAvailable(String bouLoyalProgAvailable) {
        this.bouLoyalProgAvailable = bouLoyalProgAvailable;
    }

    public String getBouLoyalProgText() {
        return bouLoyalProgText;
    }

    public void setBouLoyalProgText(String bouLoyalProgText) {
        this.bouLoyalProgText = bouLoyalProgText;
    }

    public String getBouMondayOpen() {
        return bouMondayOpen;
    }

    public void setBouMondayOpen(String bouMondayOpen) {
        this.bouMondayOpen = bouMondayOpen;
    }

    public String getBouMondayClose() {
        return bouMondayClose;
    }

    public void setBouMondayClose(String bouMondayClose) {
        this.bouMondayClose = bouMondayClose;
    }

    public String getBouTuesdayOpen() {
        return bouTuesdayOpen;
    }

    public void setBouTuesdayOpen(String bouTuesdayOpen) {
        this.bouTuesdayOpen = bouTuesdayOpen;
    }

    public String getBouTuesdayClose() {
        return bouTuesdayClose;
    }

    public void setBouTuesdayClose(String bouTuesdayClose) {
        this.bouTuesdayClose = bouTuesdayClose;
    }

    public String getBouWednesdayOpen() {
        return bouWednesdayOpen;
    }

    public void setBouWednesdayOpen(String bouWednesdayOpen) {
        this.bouWednesdayOpen = bouWednesdayOpen;
    }

    public String getBouWednesdayClose() {
        return bouWednesdayClose;
    }

    public void setBouWednesdayClose(String bouWednesdayClose) {
        this.bouWednesdayClose = bouWednesdayClose;
    }

    public String getBouThursdayOpen() {
        return bouThursdayOpen;
    }

    public void setBouThursdayOpen(String bouThursdayOpen) {
        this.bouThursdayOpen = bouThursdayOpen;
    }

    public String getBouThursdayClose() {
        return bouThursdayClose;
    }

    public void setBouThursdayClose(String bouThursdayClose) {
        this.bouThursdayClose = bouThursdayClose;
    }

    public String getBouFridayOpen() {
        return bouFridayOpen;
    }

    public void setBouFridayOpen(String bouFridayOpen) {
        this.bouFridayOpen = bouFridayOpen;
    }

    public String getBouFridayClose() {
        return bouFridayClose;
    }

    public void setBouFridayClose(String bouFridayClose) {
        this.bouFridayClose = bouFridayClose;
    }

    public String getBouSaturdayOpen() {
        return bouSaturdayOpen;
    }

    public void setBouSaturdayOpen(String bouSaturdayOpen) {
        this.bouSaturdayOpen = bouSaturdayOpen;
    }

    public String getBouSaturdayClose() {
        return bouSaturdayClose;
    }

    public void setBouSaturdayClose(String bouSaturdayClose) {
        this.bouSaturdayClose = bouSaturdayClose;
    }

    public String getBouSundayOpen() {
        return bouSundayOpen;
    }

    public void setBouSundayOpen(String bouSundayOpen) {
        this.bouSundayOpen = bouSundayOpen;
    }

    public String getBouSundayClose() {
        return bouSundayClose;
    }

    public void setBouSundayClose(String bouSundayClose) {
        this.bouSundayClose = bouSundayClose;
    }

    public String getBouAddress() {
        return bouAddress;
    }

    public void setBouAddress(String bouAddress) {
        this.bouAddress = bouAddress;
    }

    public String getBouImage() {
        return bouImage;
    }

    public void setBouImage(String bouImage) {
        this.bouImage = bouImage;
    }

    /**
     * Returns the main image URL, or "-" when bouImage is null or "" because TextUtils.isEmpty is
     * true for both. Example: with base B, bouId 12 and bouImage "a.jpg" the result is B +
     * "img0-12-a.jpg".
     */
    public String getBouImageUrlForDetail(Context context) {
        String imageUrl = "-";
        if (!TextUtils.isEmpty(bouImage)) {
            // The context is only read on this branch, so a null context with an empty image name
            // still returns "-" without an exception.
            imageUrl = context.getString(R.string.query_base_get_image_boutique);
            imageUrl = imageUrl + "img0" + "-" + bouId + "-" + bouImage;
        }
        return imageUrl;
    }

    public String getBouShopImage() {
        return bouShopImage;
    }

    public void setBouShopImage(String bouShopImage) {
        this.bouShopImage = bouShopImage;
    }

    /**
     * Same scheme as the main image but with the "logo" prefix; bouId 12 and bouShopImage "s.png"
     * give B + "logo-12-s.png".
     */
    public String getBouShopImageUrlForDetail(Context context) {
        String imageUrl = "-";
        if (!TextUtils.isEmpty(bouShopImage)) {
            imageUrl = context.getString(R.string.query_base_get_image_boutique);
            imageUrl = imageUrl + "logo" + "-" + bouId + "-" + bouShopImage;
        }
        return imageUrl;
    }

    /**
     * Builds exactly the same string as getBouShopImageUrlForDetail, with the same "-" result for
     * an empty name.
     */
    public String getBouShopImageUrlForList(Context context) {
        String imageUrl = "-";
        if (!TextUtils.isEmpty(bouShopImage)) {
            imageUrl = context.getString(R.string.query_base_get_image_boutique);
            imageUrl = imageUrl + "logo" + "-" + bouId + "-" + bouShopImage;
        }
        return imageUrl;
    }

    public String getBouRightColumn() {
        return bouRightColumn;
    }

    public void setBouRightColumn(String bouRightColumn) {
        this.bouRightColumn = bouRightColumn;
    }

    public String getBouTel() {
        return bouTel;
    }

    public void setBouTel(String bouTel) {
        this.bouTel = bouTel;
    }

    public Boolean getBouPublish() {
        return bouPublish;
    }

    public void setBouPublish(Boolean bouPublish) {
        this.bouPublish = bouPublish;
    }

    public String getBouInsertBdd() {
        return bouInsertBdd;
    }

    public void setBouInsertBdd(String bouInsertBdd) {
        this.bouInsertBdd = bouInsertBdd;
    }

    public String getBouUpdateBdd() {
        return bouUpdateBdd;
    }

    public void setBouUpdateBdd(String bouUpdateBdd) {
        this.bouUpdateBdd = bouUpdateBdd;
    }

    public Integer getBouHome() {
        return bouHome;
    }

    public void setBouHome(Integer bouHome) {
        this.bouHome = bouHome;
    }

    /**
     * Appends fields in the same order and set as equals, so equal objects get equal hashes; a
     * field added to only one of the two methods would break that contract for hash-based
     * collections.
     */
    @Override
    public int hashCode() {
        // Since bouInsert, bouUpdate and bouFavoris are absent, changing them after insertion into
        // a HashSet or HashMap key leaves the object findable.
        return new HashCodeBuilder().append(this.bouId).append(this.bouDistId).append(this.bouCenId).append(this.bouName).append(this.bouMetaTitle).append(this.bouMetaDescription).append(this.bouShopIntro).append(this.bouLoyalProgAvailable).append(this.bouLoyalProgText).append(this.bouMondayOpen).append(this.bouMondayClose).append(this.bouTuesdayOpen).append(this.bouTuesdayClose).append(this.bouWednesdayOpen).append(this.bouWednesdayClose).append(this.bouThursdayOpen).append(this.bouThursdayClose).append(this.bouFridayOpen).append(this.bouFridayClose).append(this.bouSaturdayOpen).append(this.bouSaturdayClose).append(this.bouSundayOpen).append(this.bouSundayClose).append(this.bouAddress).append(this.bouImage).append(this.bouShopImage).append(this.bouRightColumn).append(this.bouTel).append(this.bouPublish).append(this.bouInsertBdd).append(this.bouUpdateBdd).append(this.bouHome).toHashCode();
    }

    /**
     * Compares 32 fields in turn; an object that differs only in bouInsert, bouUpdate or
     * bouFavoris still counts as equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEqual;
        // Fast path for the same reference, which skips the field-by-field comparison.
        if (obj == this) {
            isEqual = true;
        } else if (!(obj instanceof Boutique)) {
            isEqual = false;
        } else {
            // The cast cannot fail here because the instanceof test above has already passed.
            Boutique rhs = (Boutique)obj;
            // EqualsBuilder compares each pair with equals and treats two nulls as equal, so two
            // fresh instances with no fields set are equal.
            isEqual = (new EqualsBuilder()).append(this.bouId, rhs.bouId).append(this.bouDistId, rhs.bouDistId).append(this.bouCenId, rhs.bouCenId).append(this.bouName, rhs.bouName).append(this.bouMetaTitle, rhs.bouMetaTitle).append(this.bouMetaDescription, rhs.bouMetaDescription).append(this.bouShopIntro, rhs.bouShopIntro).append(this.bouLoyalProgAvailable, rhs.bouLoyalProgAvailable).append(this.bouLoyalProgText, rhs.bouLoyalProgText).append(this.bouMondayOpen, rhs.bouMondayOpen).append(this.bouMondayClose, rhs.bouMondayClose).append(this.bouTuesdayOpen, rhs.bouTuesdayOpen).append(this.bouTuesdayClose, rhs.bouTuesdayClose).append(this.bouWednesdayOpen, rhs.bouWednesdayOpen).append(this.bouWednesdayClose, rhs.bouWednesdayClose).append(this.bouThursdayOpen, rhs.bouThursdayOpen).append(this.bouThursdayClose, rhs.bouThursdayClose).append(this.bouFridayOpen, rhs.bouFridayOpen).append(this.bouFridayClose, rhs.bouFridayClose).append(this.bouSaturdayOpen, rhs.bouSaturdayOpen).append(this.bouSaturdayClose, rhs.bouSaturdayClose).append(this.bouSundayOpen, rhs.bouSundayOpen).append(this.bouSundayClose, rhs.bouSundayClose).append(this.bouAddress, rhs.bouAddress).append(this.bouImage, rhs.bouImage).append(this.bouShopImage, rhs.bouShopImage).append(this.bouRightColumn, rhs.bouRightColumn).append(this.bouTel, rhs.bouTel).append(this.bouPublish, rhs.bouPublish).append(this.bouInsertBdd, rhs.bouInsertBdd).append(this.bouUpdateBdd, rhs.bouUpdateBdd).append(this.bouHome, rhs.bouHome).isEquals();
        }

        return isEqual;
    }

    /**
     * Returns the stored Date itself, not a copy, so changing the returned object changes this
     * record too.
     */
    public Date getBouInsert() {
        return bouInsert;
    }

    /**
     * Stores the caller's Date reference directly; later changes the caller makes to it show up
     * here.
     */
    public void setBouInsert(Date bouInsert) {
        this.bouInsert = bouInsert;
    }

    public Date getBouUpdate() {
        return bouUpdate;
    }

    public void setBouUpdate(Date bouUpdate) {
        this.bouUpdate = bouUpdate;
    }

    /**
     * May return null when the flag was never set, so unboxing it to a boolean without a check
     * throws a NullPointerException.
     */
    public Boolean getBouFavoris() {
        return bouFavoris;
    }

    public void setBouFavoris(Boolean bouFavoris) {
        this.bouFavoris = bouFavoris;
    }
}
