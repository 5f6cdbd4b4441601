/*
 * Parses a purchase options payload into a list of product types, a list of durations, and raw
 * price and time arrays. Product.parse hands the "product_type" and "duration" arrays to the
 * nested ProductTpye and Duration parsers and keeps "price" and "time" as untouched JSONArray
 * objects.
 */
package com.elneto.mibaby.discover.babycamera.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Product {
	
	public ArrayList<Duration> mDuration;
	public ArrayList<ProductTpye> mProductTpye;
	/**
	 * Price and time are stored as raw arrays and never parsed here, so callers read their
	 * elements themselves.
	 */
	public JSONArray  price;
	public JSONArray time;
	public ArrayList<Duration> getmDuration() {
		return mDuration;
	}
	public ArrayList<ProductTpye> getmProductTpye() {
		return mProductTpye;
	}
	public void setmDuration(ArrayList<Duration> mDuration) {
		this.mDuration = mDuration;
	}
	public void setmProductTpye(ArrayList<ProductTpye> mProductTpye) {
		this.mProductTpye = mProductTpye;
	}
	
	public JSONArray getPrice() {
		return price;
	}

	public JSONArray getTime() {
		return time;
	}
	
	


	public void setPrice(JSONArray price) {
		this.price = price;
	}

	public void setTime(JSONArray time) {
		this.time = time;
	}
	
	
	/**
	 * Every key is optional; a missing key leaves its field null rather than an empty list, so
	 * callers must check before iterating.
	 */
	public static Product parse(JSONObject jsonObject) throws Exception{
		 Product product=new Product();
		if(jsonObject.has("product_type")){
			JSONArray array=jsonObject.getJSONArray("product_type");
			product.setmProductTpye(ProductTpye.parse(array));
		}
		if(jsonObject.has("duration")){
			JSONArray array2=jsonObject.getJSONArray("duration");
			product.setmDuration(Duration.parse(array2));
		}
		if(jsonObject.has("price")){
			JSONArray price=jsonObject.getJSONArray("price");
			product.setPrice(price);
		}
		if(jsonObject.has("time")){
			JSONArray time=jsonObject.getJSONArray("time");
			product.setTime(time);
		}
		return product;
	}
	
	/**
	 * One duration option made of name, type and month strings.
	 */
	public static class Duration{
		public String name,type,month;

		public String getMonth() {
			return month;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public void setMonth(String month) {
			this.month = month;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setType(String type) {
			this.type = type;
		}
		
		/**
		 * Builds one Duration per element in array order; missing fields stay null, and an element
		 * that is not an object throws and aborts the whole list.
		 */
		public static ArrayList<Duration> parse(JSONArray jsonArray) throws Exception{
			ArrayList<Duration> list=new ArrayList<Product.Duration>();
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				Duration duration=new Duration();
				if(jsonObject.has("name")){
					duration.setName(jsonObject.getString("name"));
				}
				if(jsonObject.has("type")){
					duration.setType(jsonObject.getString("type"));
				}
				if(jsonObject.has("month")){
					duration.setMonth(jsonObject.getString("month"));
				}
				list.add(duration);
			}
			return list;
		}
		
	}
	
	/**
	 * One product type option made of a name and a type string.
	 */
	public static class  ProductTpye{
		public String name,type;

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setType(String type) {
			this.type = type;
		}
		
		/**
		 * Builds one ProductTpye per element in order; missing fields stay null, and a non-object
		 * element throws.
		 */
		public static ArrayList<ProductTpye> parse(JSONArray jsonArray) throws Exception{
			ArrayList<ProductTpye> list=new ArrayList<Product.ProductTpye>();
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				ProductTpye pt=new ProductTpye();
				if(jsonObject.has("name")){
					pt.setName(jsonObject.getString("name"));
				}
				if(jsonObject.has("type")){
					pt.setType(jsonObject.getString("type"));
				}
				list.add(pt);
			}
			return list;
		}
	}
}
