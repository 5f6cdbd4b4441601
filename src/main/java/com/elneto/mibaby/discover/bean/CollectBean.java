/*
 * Plain holder for one collected item as strings: its id, link, display name, author, icon and
 * collection time, each with a getter and setter and also reachable as a public field.
 */
package com.elneto.mibaby.discover.bean;

public class CollectBean {
	public String resource_id;// 收藏ID
	public String resource_url;// 收藏url
	public String resource_name;// 信息名称
	/**
	 * Author of the collected item; like the other fields it stays null until set, since nothing
	 * here fills in defaults.
	 */
	public String resource_author;
	public String resource_icon;// 信息图标
	public String create_time;// 收藏时间
	public String getResource_id() {
		return resource_id;
	}
	public void setResource_id(String resource_id) {
		this.resource_id = resource_id;
	}
	public String getResource_url() {
		return resource_url;
	}
	public void setResource_url(String resource_url) {
		this.resource_url = resource_url;
	}
	public String getResource_name() {
		return resource_name;
	}
	public void setResource_name(String resource_name) {
		this.resource_name = resource_name;
	}
	public String getResource_author() {
		return resource_author;
	}
	public void setResource_author(String resource_author) {
		this.resource_author = resource_author;
	}
	public String getResource_icon() {
		return resource_icon;
	}
	public void setResource_icon(String resource_icon) {
		this.resource_icon = resource_icon;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	
}
