/*
 * Serializable list item for a request entry, holding only strings: the poster's name and avatar,
 * a school and city, a creation time, a departure time and a free-text description. Because it is
 * Serializable, a whole instance can be put into an Intent or Bundle extra and passed between
 * screens.
 */
package com.ixvirex.overseas.entity;

import java.io.Serializable;

/**
 * 签证/接送机/寄宿需求列表项
 */
public class HTVEntity implements Serializable {

	private String id;
	private String school_name;
	/**
	 * The creation time is kept as the raw string received, with no parsing or format check.
	 */
	private String ctime;
	private String city_name;
	/**
	 * The departure time is also a raw string, separate from the creation time.
	 */
	private String go_time;
	/**
	 * Free text with no length limit enforced here.
	 */
	private String describe;
	private String user_name;
	private String user_avatar;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSchool_name() {
		return school_name;
	}

	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getGo_time() {
		return go_time;
	}

	public void setGo_time(String go_time) {
		this.go_time = go_time;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}
}
