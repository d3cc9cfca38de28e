/*
 * Holds one gift-card record: its centre, an image name, HTML content, and two buttons that each
 * have a title, subtitle and URL. It also keeps insert and update timestamps, both as the stored
 * strings and as Date values. It is Serializable and compares by value over the stored fields. It
 * can build the detail image URL from a string resource, its id and its image name.
 */
package com.elsalia.rivetoile.centre.model;

import android.content.Context;
import android.text.TextUtils;

import com.elsalia.rivetoile.centre.R;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CarteCadeau implements Serializable {
	
	/**
	 * Null until setCarId is called, since the setter takes a primitive long and so can never
	 * store null itself.
	 */
	private Long carId;
	private Long carCenId;
	private String carImage;
	private String carHtml;
	private String carBtn1Titre;
	private String carBtn1Soustitre;
	private String carBtn1Url;
	private String carBtn2Titre;
	private String carBtn2Soustitre;
	private String carBtn2Url;

	/**
	 * Raw strings as read from or written to the database; the Date fields below are set
	 * separately through their own setters, not derived from these here.
	 */
	private String carInsertBdd;
	private String carUpdateBdd;
	private Date carInsert;
	private Date carUpdate;
	
	public Long getCarId() {
		return carId;
	}
	
	public void setCarId(long carId) {
		this.carId = carId;
	}
	
	public Long getCarCenId() {
		return carCenId;
	}
	
	public void setCarCenId(Long carCenId) {
		this.carCenId = carCenId;
	}
	
	public String getCarImage() {
		return carImage;
	}
	
	public void setCarImage(String carImage) {
		this.carImage = carImage;
	}
	
	/**
	 * Returns null when the image name is null or empty. Otherwise, with id 12 and image "a.jpg",
	 * the URL is the string resource followed by "img0-12-a.jpg".
	 */
	public String getCarImageUrlForDetail(Context context){
		String actualImageUrl = null;
		if (!TextUtils.isEmpty(carImage)){
			String queryImage = context.getString(R.string.query_base_get_image_carte_cadeau);
			actualImageUrl = queryImage + "img0-" + carId + "-" + carImage;
		}
		
		return actualImageUrl;
	}
	
	public String getCarHtml() {
		return carHtml;
	}
	
	public void setCarHtml(String carHtml) {
		this.carHtml = carHtml;
	}
	
	public String getCarBtn1Titre() {
		return carBtn1Titre;
	}
	
	public void setCarBtn1Titre(String carBtn1Titre) {
		this.carBtn1Titre = carBtn1Titre;
	}
	
	public String getCarBtn1Soustitre() {
		return carBtn1Soustitre;
	}
	
	public void setCarBtn1Soustitre(String carBtn1Soustitre) {
		this.carBtn1Soustitre = carBtn1Soustitre;
	}
	
	public String getCarBtn1Url() {
		return carBtn1Url;
	}
	
	public void setCarBtn1Url(String carBtn1Url) {
		this.carBtn1Url = carBtn1Url;
	}
	
	public String getCarBtn2Titre() {
		return carBtn2Titre;
	}
	
	public void setCarBtn2Titre(String carBtn2Titre) {
		this.carBtn2Titre = carBtn2Titre;
	}
	
	public String getCarBtn2Soustitre() {
		return carBtn2Soustitre;
	}
	
	public void setCarBtn2Soustitre(String carBtn2Soustitre) {
		this.carBtn2Soustitre = carBtn2Soustitre;
	}
	
	public String getCarBtn2Url() {
		return carBtn2Url;
	}
	
	public void setCarBtn2Url(String carBtn2Url) {
		this.carBtn2Url = carBtn2Url;
	}
	
	public String getCarInsertBdd() {
		return carInsertBdd;
	}
	
	public void setCarInsertBdd(String carInsertBdd) {
		this.carInsertBdd = carInsertBdd;
	}
	
	public String getCarUpdateBdd() {
		return carUpdateBdd;
	}
	
	public void setCarUpdateBdd(String carUpdateBdd) {
		this.carUpdateBdd = carUpdateBdd;
	}
	
	@Override
	public int hashCode() {
		// Uses the same fields as equals and leaves out the two Date fields, so objects differing
		// only in their parsed dates are equal and share a hash.
		return new HashCodeBuilder().append(carId).append(carCenId)
				.append(carImage).append(carHtml).append(carBtn1Titre)
				.append(carBtn1Soustitre).append(carBtn1Url)
				.append(carBtn2Titre).append(carBtn2Soustitre)
				.append(carBtn2Url).append(carInsertBdd).append(carUpdateBdd)
				.toHashCode();
	}
	
	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		} else if (!(other instanceof CarteCadeau)) {
			return false;
		}

		CarteCadeau rhs = (CarteCadeau) other;

		return new EqualsBuilder().append(carId, rhs.carId)
				.append(carCenId, rhs.carCenId).append(carImage, rhs.carImage)
				.append(carHtml, rhs.carHtml).append(carBtn1Titre, rhs.carBtn1Titre)
				.append(carBtn1Soustitre, rhs.carBtn1Soustitre).append(carBtn1Url, rhs.carBtn1Url)
				.append(carBtn2Titre, rhs.carBtn2Titre).append(carBtn2Soustitre, rhs.carBtn2Soustitre)
				.append(carBtn2Url, rhs.carBtn2Url)
				.append(carInsertBdd, rhs.carInsertBdd)
				.append(carUpdateBdd, rhs.carUpdateBdd)
				.isEquals();
	}

	public Date getCarInsert() {
		return carInsert;
	}

	public void setCarInsert(Date carInsert) {
		this.carInsert = carInsert;
	}

	public Date getCarUpdate() {
		return carUpdate;
	}

	public void setCarUpdate(Date carUpdate) {
		this.carUpdate = carUpdate;
	}
}
