/*
 * Holds app-wide constants shared through static access: organisation codes, an app key, base
 * addresses for images and the server, and a page size of 10. The last three fields are mutable
 * statics for the current user's name, hours and nickname, and any code can read or overwrite
 * them.
 */
package com.net.sordy.bean;

//信息汇总类
public class IntelComInfo {
	public static final String orgcode = "_14097"; // 公司表示_
	public static final String orgcode2 = "14097";
	public static final String APPKEY = "YOUR_APP_KEY";
	 public static final String imgurString = "http://shop.example:10101";
	 public static final String MyimgurString = "http://shop.example:10101";

	 public static final String serverURLString = "http://shop.example:10101/";
	 public static final String serverURLString2 = "http://shop.example:10101";
	 public static final String serverURLString3 = "http://shop.example:10101";
	 public static final String serverURLString4 = "http://shop.example:10101/";
	public static final int pagesize = 10;
	public static  String username = "";
	public static  String userHoursString = "0.0h";
	public static String nickNameString = "";

}
