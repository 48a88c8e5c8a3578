/*
 * Serializable record carrying only an id and a creation-time string, so it can be passed between
 * screens as an extra.
 */
package com.ixvirex.overseas.entity;

import java.io.Serializable;

/**
 * 资讯（详情页由外部传入）
 */
public class JournalismEntity implements Serializable {

	private String id;
	private String ctime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
}
