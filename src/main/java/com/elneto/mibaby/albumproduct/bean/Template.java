/*
 * Groups what belongs to one page: its list of element beans, the View built for it, the page
 * number and an isUploaded flag. All are public fields with matching accessors and no logic of
 * their own.
 */
package com.elneto.mibaby.albumproduct.bean;

import android.view.View;

import java.util.List;

public class Template {
	public List<ElementTemplateBean> mAlbumTemplateBeenList;
	public View layoutView;
	public boolean isUploaded;
	public int page;

	public List<ElementTemplateBean> getAlbumTemplateBeenList() {
		return mAlbumTemplateBeenList;
	}

	public void setAlbumTemplateBeenList(List<ElementTemplateBean> templateBeen) {
		this.mAlbumTemplateBeenList = templateBeen;
	}

	public View getLayoutView() {
		return layoutView;
	}

	public void setLayoutView(View layoutView) {
		this.layoutView = layoutView;
	}

	public boolean isUploaded() {
		return isUploaded;
	}

	public void setUploaded(boolean isUploaded) {
		this.isUploaded = isUploaded;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

}
