/*
 * Dialling-code record of code, country and index category. It has no setters, so the
 * three-argument constructor fixes the values, and the empty constructor leaves all three null.
 */
package com.nornetia.gameplus.model;

/**
 * 国家区号："+86"、国家名、索引字母
 */
public class CountryCodeModel {

	private String code;
	private String country;
	private String category;

	public CountryCodeModel() {
	}

	public CountryCodeModel(String category, String country, String code) {
		this.category = category;
		this.country = country;
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public String getCountry() {
		return country;
	}

	public String getCountrycodeCategoryCategory() {
		return category;
	}
}
