/*
 * Application list item with getter and setter pairs for the id, school name and image, status,
 * type and creation time, all plain strings.
 */
package com.ixvirex.overseas.entity;

/**
 * 我的申请列表项
 */
public class MyApplyEntity {

	private String id;
	private String school_name;
	/**
	 * Status and type are unconverted strings; callers decide how each value maps to a label, and
	 * nothing here checks their range.
	 */
	private String status;
	private String type;
	private String ctime;
	private String school_image;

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getSchool_image() {
		return school_image;
	}

	public void setSchool_image(String school_image) {
		this.school_image = school_image;
	}
}
