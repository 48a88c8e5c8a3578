/*
 * City record with string id, name and cost; the id and cost can only be set, while the name can
 * also be read.
 */
package com.ixvirex.overseas.entity;

/**
 * 城市（common/get_service_child）
 */
public class CityEntity {

	private String id;
	private String name;
	private String cost;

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
