/*
 * Plain id and title pair with no validation. It is not Serializable, so it cannot go into an
 * Intent extra as it is.
 */
package com.net.sordy.bean;

/**
 * An id and a title, such as a district of the sign-up's district list.
 */
public class TitleInfo {
	private int id;
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
