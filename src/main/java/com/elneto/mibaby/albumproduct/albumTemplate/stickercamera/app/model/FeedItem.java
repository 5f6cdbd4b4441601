/*
 * Pairs an image path with its list of tags.
 */
package com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.app.model;

import java.util.List;

public class FeedItem {
	
	public String imgPath;
	public List<TagItem> tagList;

	
	public String getImgPath() {
		return imgPath;
	}

	public List<TagItem> getTagList() {
		return tagList;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public void setTagList(List<TagItem> tagList) {
		this.tagList = tagList;
	}

	public FeedItem(List<TagItem> tagList,String imgPath) {
		this.imgPath=imgPath;
		this.tagList = tagList;
	}

	/**
	 * Leaves imgPath and tagList null until the setters are called.
	 */
	public FeedItem(){

	}
	
}
