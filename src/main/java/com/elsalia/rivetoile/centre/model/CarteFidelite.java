/*
 * Holds one loyalty-card record as read from or written to the local table, and derives from its
 * fields the server URLs and the private file name and path of the card's image and first-button
 * PDF. Each derived value is null when its source file name is empty or null, so callers test for
 * null before fetching or opening anything. The two Bdd string fields carry the insert and update
 * dates in their stored text form next to the parsed Date fields. Equality and hashing use the
 * text form only.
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

public class CarteFidelite implements Serializable {

	/**
	 * Row key, also embedded in every derived image and PDF name; a null id puts the text null
	 * into those names, as in "img0-null-a.jpg".
	 */
	private Long carId;
	private Long carCenId;
	private String carImage;
	private String carHtml;
	private String carBtn1Titre;
	private String carBtn1Soustitre;
	private String carBtn1Pdf;
	/**
	 * A Boolean and not a boolean, so it may be null; the data source writes null the same as
	 * false.
	 */
	private Boolean carBtn1PdfAvailable;
	private String carBtn2Titre;
	private String carBtn2Soustitre;
	private String carBtn2Url;
	
	private Date carInsert;
	/**
	 * Text form of carInsert exactly as held in the database column; carUpdateBdd below plays the
	 * same role for carUpdate.
	 */
	private String carInsertBdd;
	private Date carUpdate;
	private String carUpdateBdd;
	
	public Long getCarId() {
		return carId;
	}
	public void setCarId(Long carId) {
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
	 * Construit et retourne l'URL de l'image à partir des param de la carte de fidélité.
	 */
	public String getCarImageUrlForDetail(Context context) {
		// Example: carId 12 and carImage "a.jpg" give the resource base followed by
		// "img0-12-a.jpg"; an empty or null carImage leaves url null.
		String url = null;
		if (!TextUtils.isEmpty(carImage)) {
			url = context.getString(R.string.query_base_get_image_carte_fidelite);
			url += "img0-" + carId + "-" + carImage;
		}
		return url;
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
	public String getCarBtn1Pdf() {
		return carBtn1Pdf;
	}
	public void setCarBtn1Pdf(String carBtn1Pdf) {
		this.carBtn1Pdf = carBtn1Pdf;
	}
	/**
	 * Construit et retourne l'URL du pdf à partir des param de la carte de fidélité.
	 */
	public String getCarBtn1PdfUrl(Context context) {
		String url = null;
		if (!TextUtils.isEmpty(carBtn1Pdf)) {
			// Uses the same base resource as the image, and the remote name equals the local name:
			// carId 12 and carBtn1Pdf "doc.pdf" give base + "fileCF-12-doc.pdf".
			url = context.getString(R.string.query_base_get_image_carte_fidelite) + getCarBtn1PdfLocalName();
		}
		return url;
	}
	/**
	 * Retourne le nom "local" du fichier
	 */
	public String getCarBtn1PdfLocalName() {
		String name = null;
		if (!TextUtils.isEmpty(carBtn1Pdf)) {
			// The id prefix gives two cards that share a PDF file name different local names.
			name = "fileCF-" + carId + "-" + carBtn1Pdf;
		}
		return name;
	}
	/**
	 * Construit et retourne la path local du pdf à partir des param de la carte de fidélité.
	 */
	public File getCarBtn1PdfLocalPath(Context context) {
		File localPath = null;
		if (!TextUtils.isEmpty(carBtn1Pdf)) {
			// getFileStreamPath resolves the name inside the app's private files directory; it
			// only builds the File and does not check that the file exists.
			localPath = context.getFileStreamPath(getCarBtn1PdfLocalName());
		}
		return localPath;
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
		// Appends the same twelve fields that equals compares, in the same order, so equal cards
		// hash alike.
		HashCodeBuilder hcb = new HashCodeBuilder();
		hcb.append(this.carId);
		hcb.append(this.carCenId);
		hcb.append(this.carImage);
		hcb.append(this.carHtml);
		hcb.append(this.carBtn1Titre);		
		hcb.append(this.carBtn1Soustitre);
		hcb.append(this.carBtn1Pdf);
		hcb.append(this.carBtn2Titre);
		hcb.append(this.carBtn2Soustitre);		
		hcb.append(this.carBtn2Url);
		hcb.append(this.carInsertBdd);
		hcb.append(this.carUpdateBdd);
		
		return hcb.toHashCode();
	}
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof CarteFidelite)) {
			return false;
		}
		CarteFidelite rhs = (CarteFidelite) obj;
		// carInsert, carUpdate and carBtn1PdfAvailable are not compared, so two cards that differ
		// only in the parsed dates or in the PDF flag are equal.
		EqualsBuilder eqb = new EqualsBuilder();
		eqb.append(this.carId, rhs.carId);		
		eqb.append(this.carCenId, rhs.carCenId);
		eqb.append(this.carImage, rhs.carImage);
		eqb.append(this.carHtml, rhs.carHtml);
		eqb.append(this.carBtn1Titre, rhs.carBtn1Titre);		
		eqb.append(this.carBtn1Soustitre, rhs.carBtn1Soustitre);
		eqb.append(this.carBtn1Pdf, rhs.carBtn1Pdf);
		eqb.append(this.carBtn2Titre, rhs.carBtn2Titre);
		eqb.append(this.carBtn2Soustitre, rhs.carBtn2Soustitre);		
		eqb.append(this.carBtn2Url, rhs.carBtn2Url);
		eqb.append(this.carInsertBdd, rhs.carInsertBdd);
		eqb.append(this.carUpdateBdd, rhs.carUpdateBdd);

		return eqb.isEquals();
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
	public Boolean getCarBtn1PdfAvailable() {
		return carBtn1PdfAvailable;
	}
	public void setCarBtn1PdfAvailable(Boolean carBtn1PdfAvailable) {
		this.carBtn1PdfAvailable = carBtn1PdfAvailable;
	}
}
