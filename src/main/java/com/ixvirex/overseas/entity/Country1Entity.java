/*
 * Country record whose id, name and city list are all stored as plain strings and can only be set,
 * since the class has no getters.
 */
package com.ixvirex.overseas.entity;

/**
 * 国家及其城市列表（common/get_city_list）
 */
public class Country1Entity {

	private String id;
	private String name;
	/**
	 * The whole city list is kept as one string, not as a parsed collection.
	 */
	private String city_list;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCity_list(String city_list) {
		this.city_list = city_list;
	}
}
