/*
 * Country record of string id, name and cost; id and name have getter and setter pairs, while cost
 * can only be set.
 */
package com.ixvirex.overseas.entity;

/**
 * 国家（common/get_service_list）
 */
public class CountryEntity {

	private String id;
	private String name;
	/**
	 * Cost is kept as text, so no number parsing or range check happens here.
	 */
	private String cost;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}
}
