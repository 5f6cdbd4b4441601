/*
 * An album instance built on an AlbumTemplate. Each page and element points back to its parent and
 * to the matching template part, and callers must set both ends of these links themselves.
 */
package com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.app.model;

import java.util.ArrayList;
import java.util.List;

public class GrowthAlbum {
	public AlbumTemplate template;
	public List<GrowthAlbumPage> pages = new ArrayList<GrowthAlbum.GrowthAlbumPage>();
	public String id;
	/**
	 * Scale rate for the album; nothing in this class reads or sets it.
	 */
	public float sclaeRate;
	
	public static class GrowthAlbumPage {
		public GrowthAlbum album;
		public AlbumTemplate.AlbumTemplatePage templatePage;
		public List<GrowthAlbumPageElement> elements = new ArrayList<GrowthAlbumPageElement>();
		
	}
	
	public static class GrowthAlbumPageElement {
		public GrowthAlbumPage page;
		public AlbumTemplate.AlbumTemlatePageElement templateElement;
		
	}
	
}
