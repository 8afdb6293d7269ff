/*
 * Loads error.properties from the working directory once, when the class loads, and turns numeric
 * codes into the messages ETaxException uses.
 */
package com.fendetra.tax;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * 에러처리를 위한 클래스
 *
 */
public class ErrorCode {
	private static Properties prop;
	
	static
	{
		try{
			// prop is created before loading, so a missing or unreadable file leaves it empty
			// rather than null, and the failure is only printed.
			prop = new Properties();
			try(FileInputStream in = new FileInputStream("error.properties")){
				prop.load(in);
			}
		}catch(Exception e){
			e.printStackTrace(); 
		}
	}
	
	public static String getErrorString(int errorCode)
	{
		// Looks up the key error<code>.string; for example, 5 becomes error5.string. A missing key
		// appends "null".
		return "[error code : "+errorCode+"] " + prop.getProperty("error"+ String.valueOf(errorCode).trim() + ".string");
	}
}
