/*
 * A plain bean of five String fields about an app update: update text, an md5 code, the update
 * version, the current version and a download path. Each field has a simple getter and setter with
 * no checks, and the class is not Serializable.
 */
package com.net.sordy.bean;

public class VersionInfo {
	private String updateString;
	private String updateMd5codeString;
	private String updatevesrionString;
	private String curversionString;
	private String downloadpathString;

	public String getDownloadpathString() {
		return downloadpathString;
	}

	public void setDownloadpathString(String downloadpathString) {
		this.downloadpathString = downloadpathString;
	}

	public String getCurversionString() {
		return curversionString;
	}

	public void setCurversionString(String curversionString) {
		this.curversionString = curversionString;
	}

	public String getUpdatevesrionString() {
		return updatevesrionString;
	}

	public void setUpdatevesrionString(String updatevesrionString) {
		this.updatevesrionString = updatevesrionString;
	}

	public String getUpdateMd5codeString() {
		return updateMd5codeString;
	}

	public void setUpdateMd5codeString(String updateMd5codeString) {
		this.updateMd5codeString = updateMd5codeString;
	}

	public String getUpdateString() {
		return updateString;
	}

	public void setUpdateString(String updateString) {
		this.updateString = updateString;
	}

}
