/*
 * Read-only school detail record with getters for name, image and introduction; the id is stored
 * but has no getter.
 */
package com.ixvirex.overseas.entity;

/**
 * 学校详情（apply/school_view，Gson 填充）
 */
public class SchoolDetailsEntity {

	private String id;
	private String name;
	private String image;
	private String introduction;

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getIntroduction() {
		return introduction;
	}
}
