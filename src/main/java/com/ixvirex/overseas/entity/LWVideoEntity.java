/*
 * Video lecture list item held as strings; the title, image and add time can be read back, while
 * the category, abstract, update time, video and video id can only be set.
 */
package com.ixvirex.overseas.entity;

/**
 * 视频讲座列表项（Video/video_list）
 */
public class LWVideoEntity {

	private String category_name;
	private String title;
	private String image;
	// JSON 键 abstract
	private String abstracts;
	/**
	 * The update time and add time are both raw strings; only the add time has a getter.
	 */
	private String last_update_time;
	private String add_time;
	/**
	 * The video and its id are stored in separate fields, and both can only be set.
	 */
	private String video;
	private String video_id;

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}

	public void setLast_update_time(String last_update_time) {
		this.last_update_time = last_update_time;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}
}
