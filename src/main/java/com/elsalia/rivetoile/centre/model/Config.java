/*
 * Holds one configuration row of a centre: a cinema URL, several social network fields, a mention
 * URL, and insert and update timestamps. Each timestamp is kept twice, as the string read from or
 * written to the database (the ...Bdd fields) and as a Date that ConfigDataSource parses from that
 * same string when it reads a row. Equality and hashing use the id, the centre id and every string
 * field, including both timestamp strings, but not the Date fields. As a result, two instances
 * compare by the stored text of their timestamps.
 */
package com.elsalia.rivetoile.centre.model;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Config implements Serializable {
    /**
     * Row id. ConfigDataSource.createConfig sends it only when it is non-null, so a null id lets
     * the database assign one.
     */
    private Long conId;
    /**
     * Id of the owning centre. ConfigDataSource.getLastConfig selects rows on this column.
     */
    private Long conCenId;
    private String conUrlCinema;
    private String conFbid;
    private String conFacebook;
    private String conTwitter;
    private String conInsta;
    /**
     * Carries the same instant as conInsertBdd. Only the string form is written to the database,
     * so setting just this Date is not persisted.
     */
    private Date conInsert;
    private String conInsertBdd;
    private Date conUpdate;
    private String conUpdateBdd;
    private String conYoutube;
    private String conUrlMention;

    public Long getConId() {
        return conId;
    }

    public void setConId(Long conId) {
        this.conId = conId;
    }

    public Long getConCenId() {
        return conCenId;
    }

    public void setConCenId(Long conCenId) {
        this.conCenId = conCenId;
    }

    public String getConUrlCinema() {
        return conUrlCinema;
    }

    public void setConUrlCinema(String conUrlCinema) {
        this.conUrlCinema = conUrlCinema;
    }

    public String getConFbid() {
        return conFbid;
    }

    public void setConFbid(String conFbid) {
        this.conFbid = conFbid;
    }

    public String getConFacebook() {
        return conFacebook;
    }

    public void setConFacebook(String conFacebook) {
        this.conFacebook = conFacebook;
    }

    public String getConTwitter() {
        return conTwitter;
    }

    public void setConTwitter(String conTwitter) {
        this.conTwitter = conTwitter;
    }

    public String getConInsta() {
        return conInsta;
    }

    public void setConInsta(String conInsta) {
        this.conInsta = conInsta;
    }

    public String getConInsertBdd() {
        return conInsertBdd;
    }

    public void setConInsertBdd(String conInsertBdd) {
        this.conInsertBdd = conInsertBdd;
    }

    public String getConUpdateBdd() {
        return conUpdateBdd;
    }

    public void setConUpdateBdd(String conUpdateBdd) {
        this.conUpdateBdd = conUpdateBdd;
    }

    public String getConYoutube() {
        return conYoutube;
    }

    public void setConYoutube(String conYoutube) {
        this.conYoutube = conYoutube;
    }

    public String getConUrlMention() {
        return conUrlMention;
    }

    public void setConUrlMention(String conUrlMention) {
        this.conUrlMention = conUrlMention;
    }

    /**
     * Appends the same eleven fields that equals compares, in the same order, so equal objects get
     * equal hashes. conInsert and conUpdate are left out of both.
     */
    @Override
    public int hashCode() {


        return new HashCodeBuilder()
                .append(conId)
                .append(conCenId)
                .append(conUrlCinema)
                .append(conFbid)
                .append(conFacebook)
                .append(conTwitter)
                .append(conInsta)
                .append(conInsertBdd)
                .append(conUpdateBdd)
                .append(conYoutube)
                .append(conUrlMention)
                .toHashCode();
    }

    /**
     * Checks identity first, then instanceof, which also rejects null, then compares the fields
     * with EqualsBuilder, where two null values count as equal.
     */
    @Override
    public boolean equals(Object other) {

        boolean result;

        if (other == this) {
            result = true;
        } else {
            if (!(other instanceof Config)) {
                result = false;
            } else {
                Config rhs;

                rhs = (Config) other;

                result = new EqualsBuilder()
                    .append(conId, rhs.conId)
                    .append(conCenId, rhs.conCenId)
                    .append(conUrlCinema, rhs.conUrlCinema)
                    .append(conFbid, rhs.conFbid)
                    .append(conFacebook, rhs.conFacebook)
                    .append(conTwitter, rhs.conTwitter)
                    .append(conInsta, rhs.conInsta)
                    .append(conInsertBdd, rhs.conInsertBdd)
                    .append(conUpdateBdd, rhs.conUpdateBdd)
                    .append(conYoutube, rhs.conYoutube)
                    .append(conUrlMention, rhs.conUrlMention)
                    .isEquals();


            }
        }

        return result;
    }

    /**
     * Not part of equals or hashCode. When a row is read, it is filled from the parsed
     * conInsertBdd string.
     */
    public Date getConInsert() {
        return conInsert;
    }

    public void setConInsert(Date conInsert) {
        this.conInsert = conInsert;
    }

    public Date getConUpdate() {
        return conUpdate;
    }

    public void setConUpdate(Date conUpdate) {
        this.conUpdate = conUpdate;
    }
}
