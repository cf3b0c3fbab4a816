/*
 * The id is an int and the title is text. Both fields stay 0 and null until their setters run.
 */
package com.net.sordy.bean;

import java.io.Serializable;

/**
 * A category of the category tab, passed to GoodsListActivity as the Serializable extra
 * "category_menu". Plain holder with no validation.
 */
public class CategoryItem implements Serializable {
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
