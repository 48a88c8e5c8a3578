/*
 * School list item with getter and setter pairs for the id, image URL, city, name and English
 * name, all strings.
 */
package com.ixvirex.overseas.entity;

/**
 * 学校列表项（apply/select_school）
 */
public class SchoolEntity {

	private String id;
	private String img_url;
	private String city;
	private String name;
	/**
	 * The English name is a separate field next to the local name, and each is set on its own.
	 */
	private String english_name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEnglish_name() {
		return english_name;
	}

	public void setEnglish_name(String english_name) {
		this.english_name = english_name;
	}
}
