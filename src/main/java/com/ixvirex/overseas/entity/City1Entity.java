/*
 * Plain city record holding an id and a name; only the name can be read back.
 */
package com.ixvirex.overseas.entity;

/**
 * 城市（get_city_list 的 city_list，Gson 填充）
 */
public class City1Entity {

	private String id;
	private String name;

	public String getName() {
		return name;
	}
}
