/*
 * Static entry points for the push web calls: report a download, report a click, fetch a page of
 * items and fetch a random set. Each creates its own PushWebService, catches any exception and
 * prints it. On failure it returns "" or an empty list, so callers never receive an exception
 * despite the throws clauses.
 */
package com.jalvatro.push;

import java.util.ArrayList;
import java.util.List;

public class ItemOperate {
	/**
	 * 更新下载数
	 */
	public static String updateDownNum(String code, String imei, String mac, String json)throws Exception{
		String s = "";
		try{
			PushWebService tsService = new PushWebService();
			s = tsService.updateDownNum(code, imei, mac, json);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * 更新点击数
	 */
	public static String updateClickNum(String code, String imei, String mac, String json)throws Exception{
		String s = "";
		try{
			PushWebService tsService = new PushWebService();
			s = tsService.updateClickNum(code, imei, mac, json);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * 获取服务器上的push集合
	 */
	public static List<DoPushLoaf> getPushList(int appId, String albumId, int page, int size)throws Exception{
		List<DoPushLoaf> list = new ArrayList<DoPushLoaf>();
		try{
			PushWebService pushService = new PushWebService();
			String rltString = pushService.getPushListJson(appId, albumId, page, size);
			
			list = JsonUtils.parseItem(rltString);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return list;
		
	}
	
	/**
	 * Same flow as getPushList, using the app id and a version number instead of paging arguments.
	 */
	public static List<DoPushLoaf> getPushRandomJson(int appId, int versionNum)throws Exception{
		List<DoPushLoaf> list = new ArrayList<DoPushLoaf>();
		
		try{
			PushWebService pushService = new PushWebService();
			String rltString = pushService.getPushRandomJson(appId, versionNum);
			
			list = JsonUtils.parseItem(rltString);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
}
