/*
 * Orders categories by slug using String.compareTo, not by any index.
 */
package com.syvovio.news.util;

import com.syvovio.news.cmn.Category;

import java.util.Comparator;

public class CategoryIndexComparator implements Comparator<Category>  {

	@Override
	public int compare(Category c1, Category c2) {
		return c1.getSlug().compareTo(c2.getSlug());
	}
}
