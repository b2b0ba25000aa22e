/*
 * Builds a form body as key=value& pairs with no escaping (for example "a=1&b=2&") and returns it
 * as UTF-8 bytes, or null while the body is still null.
 */
package com.al.data;

import org.apache.http.util.EncodingUtils;

public class FormBuilder {

	private String body = null;
	
	public FormBuilder(String body){
		
		this.body = body;
		
	}
	
	public void append(String key,String value){
		
		String temp = key + "=" + value + "&";
		
		if(body != null){
			
			body += temp;
			
		}else{
			
			body = temp;
			
		}
		
	}
	
	public byte[] toBytes(){
		
		if(body != null){
			
			return EncodingUtils.getBytes(body,"utf-8");
			
		}
		
		return null;
		
	}
}
