/*
 * Read-only application detail record: it has getters and no setters, so its strings, including
 * three image URLs, are set only by field-level population.
 */
package com.ixvirex.overseas.entity;

/**
 * 申请详情（apply/study_apply_view，Gson 填充）
 */
public class MyApplyDetailsEntity {

	private String school_name;
	private String ctime;
	/**
	 * Status stays as the raw string; turning it into display text is up to callers.
	 */
	private String status;
	private String study_image_url;
	private String passport_url;
	private String application_url;

	public String getSchool_name() {
		return school_name;
	}

	public String getCtime() {
		return ctime;
	}

	public String getStatus() {
		return status;
	}

	public String getStudy_image_url() {
		return study_image_url;
	}

	public String getPassport_url() {
		return passport_url;
	}

	public String getApplication_url() {
		return application_url;
	}
}
