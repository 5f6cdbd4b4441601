/*
 * Starts a top-up order, and the result arrives through ITopUpCallback.
 */
package com.elneto.mibaby.schooltopup.model;

import com.elneto.mibaby.schooltopup.presenter.ITopUpCallback;

public interface ITopupModel {
	public void getOrder(String money, String paySubject, ITopUpCallback callback);

	public void getPayInfo();
}
