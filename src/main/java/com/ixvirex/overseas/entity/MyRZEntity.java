/*
 * Certification list item of strings; every field except the id can be read back, while the id can
 * only be set.
 */
package com.ixvirex.overseas.entity;

/**
 * 我的认证列表项（skills/my_skills_list）
 */
public class MyRZEntity {

	private String id;
	private String city;
	private String ctime;
	private String type;
	/**
	 * Status is the raw string, with no value or range check here.
	 */
	private String status;

	public void setId(String id) {
		this.id = id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
