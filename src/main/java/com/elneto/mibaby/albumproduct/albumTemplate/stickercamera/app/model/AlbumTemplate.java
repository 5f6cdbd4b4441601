/*
 * Template description for a photo album. It holds an overall size and a list of pages, and each
 * page has a background image plus elements placed by position, size, type and rotation angle.
 */
package com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.app.model;

import java.util.ArrayList;
import java.util.List;

public class AlbumTemplate{
	public String id;
	public float width;
	public float height;
	public String name;
	public List<AlbumTemplatePage> pages = new ArrayList<AlbumTemplatePage>();
	
	public static class AlbumTemplateImage {
		public int width;
		public int height;
		public String orignalImage;
		public String scaledImage;
	}
	
	public static class AlbumTemlatePageElement {
		public int x;
		public int y;
		public int width;
		public int height;
		public int type;
		public float angle;
	}
	
	/**
	 * The elements list starts as null, unlike pages in the outer class.
	 */
	public static class AlbumTemplatePage {
		public List<AlbumTemlatePageElement> elements;
		public AlbumTemplateImage templateImage;
	}
}
