/*
 * Serializable push item built from the server's JSON and passed between components as an Intent
 * extra under "push_what". Its only setter is setType, so the type is the only field that changes
 * after parsing.
 */
package com.jalvatro.push;

import java.io.Serializable;

/**
 * One push item as the push server sends it. The type marks the item DoPushShow shows: it is
 * set to the item's code for that one, and is empty, never null, on the others.
 */
public class DoPushLoaf implements Serializable {
	/**
	 * Changing this value would stop items serialized under the old value from being read back.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Server-side key of the item: PushLoadService names the downloaded file after it and sends it
	 * with the download report.
	 */
	private String code;
	private String type = "";
	private String name;
	private String remark;
	/** icon address */
	private String cover;
	/** picture address */
	private String path;
	private String status;
	private String author;
	private String broadcaster;
	/** download address of the package */
	private String url;

	public String getCode() {
		return code;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public String getRemark() {
		return remark;
	}
	public String getCover() {
		return cover;
	}
	public String getPath() {
		return path;
	}
	public String getStatus() {
		return status;
	}
	public String getAuthor() {
		return author;
	}
	public String getBroadcaster() {
		return broadcaster;
	}
	public String getUrl() {
		return url;
	}
}
