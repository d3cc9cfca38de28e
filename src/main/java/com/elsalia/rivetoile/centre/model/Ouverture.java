package com.elsalia.rivetoile.centre.model;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Model of one row of the "ouverture" table. Each date is held twice: as a Date and as the raw
 * database string in the matching Bdd field.
 */
public class Ouverture implements Serializable {

	private Long ouvId;
	private Long ouvCenId;
	/**
	 * ouvStart and ouvEnd are parsed from the Bdd strings when a row is read. Setting one side
	 * never updates the other.
	 */
	private Date ouvStart;
	private Date ouvEnd;
	private Date ouvInsert;
	private Date ouvUpdate;

	private String ouvTexte1;
	private String ouvTexte2;
	/**
	 * The Bdd strings, not the Date fields, are what gets written to the database and what equals
	 * compares.
	 */
	private String ouvStartBdd;
	private String ouvEndBdd;
	/**
	 * This must be non-null before OuvertureDataSource creates or updates the row, because it is
	 * unboxed there and a null throws NullPointerException.
	 */
	private Boolean ouvPublish;
	private String ouvInsertBdd;
	private String ouvUpdateBdd;

	/**
	 * @return the ouvId
	 */
	public Long getOuvId() {
		return ouvId;
	}

	/**
	 * @param ouvId
	 *            the ouvId to set
	 */
	public void setOuvId(Long ouvId) {
		this.ouvId = ouvId;
	}

	/**
	 * @return the ouvCenId
	 */
	public Long getOuvCenId() {
		return ouvCenId;
	}

	/**
	 * @param ouvCenId
	 *            the ouvCenId to set
	 */
	public void setOuvCenId(Long ouvCenId) {
		this.ouvCenId = ouvCenId;
	}

	/**
	 * @return the ouvTexte1
	 */
	public String getOuvTexte1() {
		return ouvTexte1;
	}

	/**
	 * @param ouvTexte1
	 *            the ouvTexte1 to set
	 */
	public void setOuvTexte1(String ouvTexte1) {
		this.ouvTexte1 = ouvTexte1;
	}

	/**
	 * @return the ouvTexte2
	 */
	public String getOuvTexte2() {
		return ouvTexte2;
	}

	/**
	 * @param ouvTexte2
	 *            the ouvTexte2 to set
	 */
	public void setOuvTexte2(String ouvTexte2) {
		this.ouvTexte2 = ouvTexte2;
	}

	/**
	 * @return the ouvStartBdd
	 */
	public String getOuvStartBdd() {
		return ouvStartBdd;
	}

	/**
	 * @param ouvStartBdd
	 *            the ouvStartBdd to set
	 */
	public void setOuvStartBdd(String ouvStartBdd) {
		this.ouvStartBdd = ouvStartBdd;
	}

	/**
	 * @return the ouvEndBdd
	 */
	public String getOuvEndBdd() {
		return ouvEndBdd;
	}

	/**
	 * @param ouvEndBdd
	 *            the ouvEndBdd to set
	 */
	public void setOuvEndBdd(String ouvEndBdd) {
		this.ouvEndBdd = ouvEndBdd;
	}

	/**
	 * @return the ouvPublish
	 */
	public Boolean getOuvPublish() {
		return ouvPublish;
	}

	/**
	 * @param ouvPublish
	 *            the ouvPublish to set
	 */
	public void setOuvPublish(Boolean ouvPublish) {
		this.ouvPublish = ouvPublish;
	}

	/**
	 * @return the ouvInsertBdd
	 */
	public String getOuvInsertBdd() {
		return ouvInsertBdd;
	}

	/**
	 * @param ouvInsertBdd
	 *            the ouvInsertBdd to set
	 */
	public void setOuvInsertBdd(String ouvInsertBdd) {
		this.ouvInsertBdd = ouvInsertBdd;
	}

	/**
	 * @return the ouvUpdateBdd
	 */
	public String getOuvUpdateBdd() {
		return ouvUpdateBdd;
	}

	/**
	 * @param ouvUpdateBdd
	 *            the ouvUpdateBdd to set
	 */
	public void setOuvUpdateBdd(String ouvUpdateBdd) {
		this.ouvUpdateBdd = ouvUpdateBdd;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// This uses the same fields as equals and leaves out the four Date fields. Keep both lists
		// in step, or equal objects could hash differently.
		return new HashCodeBuilder().append(ouvId).append(ouvCenId).append(ouvTexte1)
				.append(ouvTexte2).append(ouvStartBdd).append(ouvEndBdd).append(ouvPublish)
				.append(ouvInsertBdd).append(ouvUpdateBdd).toHashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof Ouverture)) {
			return false;
		}
		Ouverture rhs = (Ouverture) other;
		// The Date fields are not compared. Two instances with the same Bdd strings are equal even
		// if their parsed Dates differ.
		return new EqualsBuilder().append(ouvId, rhs.ouvId).append(ouvCenId, rhs.ouvCenId)
				.append(ouvTexte1, rhs.ouvTexte1).append(ouvTexte2, rhs.ouvTexte2)
				.append(ouvStartBdd, rhs.ouvStartBdd).append(ouvEndBdd, rhs.ouvEndBdd)
				.append(ouvPublish, rhs.ouvPublish).append(ouvInsertBdd, rhs.ouvInsertBdd)
				.append(ouvUpdateBdd, rhs.ouvUpdateBdd).isEquals();
	}

	/**
	 * @return the ouvStart
	 */
	public Date getOuvStart() {
		return ouvStart;
	}

	/**
	 * @param ouvStart
	 *            the ouvStart to set
	 */
	public void setOuvStart(Date ouvStart) {
		this.ouvStart = ouvStart;
	}

	/**
	 * @return the ouvEnd
	 */
	public Date getOuvEnd() {
		return ouvEnd;
	}

	/**
	 * @param ouvEnd
	 *            the ouvEnd to set
	 */
	public void setOuvEnd(Date ouvEnd) {
		this.ouvEnd = ouvEnd;
	}

	/**
	 * @return the ouvInsert
	 */
	public Date getOuvInsert() {
		return ouvInsert;
	}

	/**
	 * @param ouvInsert
	 *            the ouvInsert to set
	 */
	public void setOuvInsert(Date ouvInsert) {
		this.ouvInsert = ouvInsert;
	}

	/**
	 * @return the ouvUpdate
	 */
	public Date getOuvUpdate() {
		return ouvUpdate;
	}

	/**
	 * @param ouvUpdate
	 *            the ouvUpdate to set
	 */
	public void setOuvUpdate(Date ouvUpdate) {
		this.ouvUpdate = ouvUpdate;
	}

}
