package com.elsalia.rivetoile.centre.model;

import android.content.Context;
import android.text.TextUtils;

import com.elsalia.rivetoile.centre.R;

import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Model of one row of the "services" table. Dates are kept both as a Date and as the raw database
 * string.
 */
public class Services {

	private Long serId;
	private Long serCenId;
	private Date serInsert;
	private Date serUpdate;

	private String serImage;
	private String serHtml;
	private String serInsertBdd;
	private String serUpdateBdd;

	/**
	 * @return the serId
	 */
	public Long getSerId() {
		return serId;
	}

	/**
	 * @param serId
	 *            the serId to set
	 */
	public void setSerId(Long serId) {
		this.serId = serId;
	}

	/**
	 * @return the serCenId
	 */
	public Long getSerCenId() {
		return serCenId;
	}

	/**
	 * @param serCenId
	 *            the serCenId to set
	 */
	public void setSerCenId(Long serCenId) {
		this.serCenId = serCenId;
	}

	/**
	 * @return the serImage
	 */
	public String getSerImage() {
		return serImage;
	}

	/**
	 * @param serImage
	 *            the serImage to set
	 */
	public void setSerImage(String serImage) {
		this.serImage = serImage;
	}

	/**
	 * @return the detail image URL, or null when there is no image
	 */
	public String getSerImageUrlForDetail(Context context) {
		String urlImage = null;
		// TextUtils.isEmpty covers both null and "", so either one gives a null URL.
		if (!TextUtils.isEmpty(serImage)) {
			urlImage = context.getString(R.string.query_base_get_image_services);
			// For example, with serId 12 and serImage "a.jpg" this appends "img0-12-a.jpg" to the
			// base. A null serId appears as the text "null".
			urlImage += "img0-" + serId + "-" + serImage;

		}
		return urlImage;
	}

	/**
	 * @return the serHtml
	 */
	public String getSerHtml() {
		return serHtml;
	}

	/**
	 * @param serHtml
	 *            the serHtml to set
	 */
	public void setSerHtml(String serHtml) {
		this.serHtml = serHtml;
	}

	/**
	 * @return the serInsertBdd
	 */
	public String getSerInsertBdd() {
		return serInsertBdd;
	}

	/**
	 * @param serInsertBdd
	 *            the serInsertBdd to set
	 */
	public void setSerInsertBdd(String serInsertBdd) {
		this.serInsertBdd = serInsertBdd;
	}

	/**
	 * @return the serUpdateBdd
	 */
	public String getSerUpdateBdd() {
		return serUpdateBdd;
	}

	/**
	 * @param serUpdateBdd
	 *            the serUpdateBdd to set
	 */
	public void setSerUpdateBdd(String serUpdateBdd) {
		this.serUpdateBdd = serUpdateBdd;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// The Date fields are excluded here, matching equals. Keep the two lists in step.
		return new HashCodeBuilder().append(serId).append(serCenId).append(serImage).append(serHtml).append(serInsertBdd)
				.append(serUpdateBdd).toHashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof Services)) {
			return false;
		}
		Services rhs = (Services) other;
		// serInsert and serUpdate are not compared; only their Bdd strings are.
		return new EqualsBuilder().append(serId, rhs.serId).append(serCenId, rhs.serCenId).append(serImage, rhs.serImage)
				.append(serHtml, rhs.serHtml).append(serInsertBdd, rhs.serInsertBdd).append(serUpdateBdd, rhs.serUpdateBdd)
				.isEquals();
	}

	/**
	 * @return the serInsert
	 */
	public Date getSerInsert() {
		return serInsert;
	}

	/**
	 * @param serInsert
	 *            the serInsert to set
	 */
	public void setSerInsert(Date serInsert) {
		this.serInsert = serInsert;
	}

	/**
	 * @return the serUpdate
	 */
	public Date getSerUpdate() {
		return serUpdate;
	}

	/**
	 * @param serUpdate
	 *            the serUpdate to set
	 */
	public void setSerUpdate(Date serUpdate) {
		this.serUpdate = serUpdate;
	}

}
