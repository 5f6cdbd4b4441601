/*
 * Plain holder pairing a path string with an id string, with getters and setters.
 */
package com.elneto.mibaby.discover.babycamera.bean;

public class CameraCover {

		public String path;
		public String mId;
		public String getPath() {
			return path;
		}
		public String getmId() {
			return mId;
		}
		public void setPath(String path) {
			this.path = path;
		}
		public void setmId(String mId) {
			this.mId = mId;
		}
		
}
