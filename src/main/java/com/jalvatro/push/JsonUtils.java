/*
 * Turns a JSON array into a List of DoPushLoaf using Gson.
 */
package com.jalvatro.push;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JsonUtils {
	
	public static List<DoPushLoaf> parseItem(String jsonData){
		List<DoPushLoaf> pushList = new ArrayList<DoPushLoaf>();
		
		try{
        	Type listType = new TypeToken<List<DoPushLoaf>>(){}.getType(); 
        	Gson gson=new Gson(); 
        	// The TypeToken keeps the element type so Gson builds DoPushLoaf objects. The empty
        	// list is returned only if parsing throws; otherwise Gson's result replaces it.
        	pushList = gson.fromJson(jsonData, listType); 
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return pushList;
	}
}
