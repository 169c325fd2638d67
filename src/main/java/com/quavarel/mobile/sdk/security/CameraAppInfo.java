/*
 * A mutable record for one camera app entry: brand, package, entry class, download address and the
 * browser flag. SecurityDataCenter keeps a list of these records and returns copies of that list.
 */
package com.quavarel.mobile.sdk.security;

public class CameraAppInfo {
  //品牌名称
  private String brandName;
  //安防应用摄像机包名
  private String pkgName;
  //安防应用摄像机入口类名
  private String className;
  //摄像机应用下载地址
  private String downloadUrl; 
  //是否直接跳转浏览器到下载地址
  private boolean isJumpToBrowser;
  /**
   * Leaves every field at its default: strings null and the flag false. Callers then fill the
   * record through the setters.
   */
  public CameraAppInfo() {
	  
  }
  /**
   * Takes the five values in the same order as the fields. It stores them as given, with no
   * checks.
   */
  public CameraAppInfo(String brandName, String pkgName, String className,
		String downloadUrl, boolean isJumpToBrowser) {
	  this.brandName = brandName;
	  this.pkgName = pkgName;
	  this.className = className;
	  this.downloadUrl = downloadUrl;
	  this.isJumpToBrowser = isJumpToBrowser;
  }  
  public String getBrandName() {
	  return brandName;
  }
  public void setBrandName(String brandName) {
	  this.brandName = brandName;
  }
  public String getPkgName() {
	  return pkgName;
  }
  public void setPkgName(String pkgName) {
	  this.pkgName = pkgName;
  }
  public String getClassName() {
	  return className;
  }
  public void setClassName(String className) {
	  this.className = className;
  }
  public String getDownloadUrl() {
	  return downloadUrl;
  }
  public void setDownloadUrl(String downloadUrl) {
	  this.downloadUrl = downloadUrl;
  }  
  public boolean isJumpToBrowser() {
	  return isJumpToBrowser;
  }
  public void setJumpToBrowser(boolean isJumpToBrowser) {
	  this.isJumpToBrowser = isJumpToBrowser;
  }
  @Override
  public String toString() {
	return "CameraAppInfo [brandName=" + brandName + ", pkgName=" + pkgName
			+ ", className=" + className + ", downloadUrl=" + downloadUrl
			+ ", isJumpToBrowser=" + isJumpToBrowser + "]";
  }  
}
