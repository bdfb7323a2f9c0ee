/*
 * Drives a camera over HTTP: each method builds a GET query from Util.getDeciceIP() with custom=1,
 * a cmd number and an optional par or str value, sends it through fetchUrl, and parses the XML
 * reply. Most replies go through parseResponse into a ParseResult, and a call counts as successful
 * only when its Status text is "0", reported as SUCCESS_CODE, while every failure returns null.
 * Many setters wrap their command between setFlag2015(false) and setFlag2015(true), and they
 * restore the flag on the failure paths as well. Static fields hold a Handler and a heartbeat flag
 * shared by every caller, and fetchUrl sends nothing until DeviceVerifier reports verification.
 */
package com.tortetec.nvtkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.tortetec.util.FileItem;
import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds only static members, so the handler, the heartbeat flag and the debug switch are shared by
 * every caller in the process.
 */
public class CameraApi {
	
	/**
	 * When set, parseResponse logs each Cmd, Status, Value, String and SSID it extracts through
	 * Log.e.
	 */
	private static boolean isDebugLog = true; 
	/**
	 * Returned by the command methods only when the device answers with Status "0"; every other
	 * outcome returns null, so callers test the result for null.
	 */
	private static String SUCCESS_CODE = "success";
	/**
	 * Set by setHandler and cleared to null by removeHandler, so any reader must expect null.
	 */
	static Handler handler;
	static Socket keepAlive;
	/**
	 * Guards startHeartBeat so only one TestSocketListener thread is started until stopHeartbeat
	 * clears it again.
	 */
	static boolean keepAliveRunning = false;

	/**
	 * Sends cmd 2015 with par 0 or 1; used to wrap other commands.
	 */
	protected static String setFlag2015(boolean isSend){
		String response = null;
		
		// isSend true sends par=1 and false sends par=0; the wrapped setters send 0 before their
		// command and 1 after it.
		if(!isSend)
			response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2015&par=0");
		else
			response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2015&par=1");
		
		// No reply, whether from a network error, a missing body or an unverified device, ends
		// here without parsing.
		if(response == null) {
			return null;
		}
		
		ParseResult result = parseResponse(response);
		
		// Only a parsed reply whose Status text is exactly "0" counts; a reply without a Status
		// element fails the same way as an error code.
		if(result != null && "0".equals(result.getStatus())){			
			return SUCCESS_CODE;
		} else {
			return null;
		}
	}
	
	/**
	 * Sends cmd 2004 with par 1 when enable is true and par 0 otherwise, between
	 * setFlag2015(false) and setFlag2015(true). The return values of the flag calls are ignored,
	 * so a failed flag change does not stop the main command.
	 */
	protected static String setCaptureMode(boolean enable){
		
		String response = null;
		
		if(!enable){
			CameraApi.setFlag2015(false);
			response = CameraApi.fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2004&par="+0);		
			// The flag is set back to 1 before returning, so a lost reply does not leave it at 0.
			if(response == null) {
				CameraApi.setFlag2015(true);
				return null;
			}
			ParseResult result = CameraApi.parseResponse(response);
			// The flag is restored before the status is checked, so it ends at 1 whatever the
			// device answered.
			CameraApi.setFlag2015(true);
			if(result != null && "0".equals(result.getStatus())){
				return SUCCESS_CODE;
			} else {
				return null;
			}
		}else{
			CameraApi.setFlag2015(false);
			response = CameraApi.fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2004&par="+1);		
			if(response == null) {
				CameraApi.setFlag2015(true);
				return null;
			}
			ParseResult result = CameraApi.parseResponse(response);
			CameraApi.setFlag2015(true);
			if(result != null && "0".equals(result.getStatus())){
				CameraApi.setFlag2015(true);
				return SUCCESS_CODE;
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Same bracketed pattern as setCaptureMode, sending cmd 2006 with par 1 or 0.
	 */
	protected static String setPlaybackMode(boolean enable){
		
		String response = null;
		
		if(!enable){
			CameraApi.setFlag2015(false);
			response = CameraApi.fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2006&par="+0);		
			if(response == null) {
				CameraApi.setFlag2015(true);
				return null;
			}
			ParseResult result = CameraApi.parseResponse(response);
			CameraApi.setFlag2015(true);
			if(result != null && "0".equals(result.getStatus())){
				return SUCCESS_CODE;
			} else {
				return null;
			}
		}else{
			CameraApi.setFlag2015(false);
			response = CameraApi.fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2006&par="+1);		
			if(response == null) {
				CameraApi.setFlag2015(true);
				return null;
			}
			ParseResult result = CameraApi.parseResponse(response);
			CameraApi.setFlag2015(true);
			if(result != null && "0".equals(result.getStatus())){
				CameraApi.setFlag2015(true);
				return SUCCESS_CODE;
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Same bracketed pattern as setCaptureMode, sending cmd 2007 with par 1 or 0.
	 */
	protected static String setSecondaryMode(boolean enable){
		
		String response = null;
		
		if(!enable){
			CameraApi.setFlag2015(false);
			response = CameraApi.fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2007&par="+0);		
			if(response == null) {
				CameraApi.setFlag2015(true);
				return null;
			}
			ParseResult result = CameraApi.parseResponse(response);
			CameraApi.setFlag2015(true);
			if(result != null && "0".equals(result.getStatus())){
				return SUCCESS_CODE;
			} else {
				return null;
			}
		}else{
			CameraApi.setFlag2015(false);
			response = CameraApi.fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2007&par="+1);		
			if(response == null) {
				CameraApi.setFlag2015(true);
				return null;
			}
			ParseResult result = CameraApi.parseResponse(response);
			CameraApi.setFlag2015(true);
			if(result != null && "0".equals(result.getStatus())){
				CameraApi.setFlag2015(true);
				return SUCCESS_CODE;
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Same bracketed pattern as setCaptureMode, sending cmd 2008 with par 1 or 0.
	 */
	protected static String setStillMode(boolean enable){
		
		String response = null;
		
		if(!enable){
			CameraApi.setFlag2015(false);
			response = CameraApi.fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2008&par="+0);		
			if(response == null) {
				CameraApi.setFlag2015(true);
				return null;
			}
			ParseResult result = CameraApi.parseResponse(response);
			CameraApi.setFlag2015(true);
			if(result != null && "0".equals(result.getStatus())){
				return SUCCESS_CODE;
			} else {
				return null;
			}
		}else{
			CameraApi.setFlag2015(false);
			response = CameraApi.fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2008&par="+1);		
			if(response == null) {
				CameraApi.setFlag2015(true);
				return null;
			}
			ParseResult result = CameraApi.parseResponse(response);
			CameraApi.setFlag2015(true);
			if(result != null && "0".equals(result.getStatus())){
				CameraApi.setFlag2015(true);
				return SUCCESS_CODE;
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Same bracketed pattern as setCaptureMode, sending cmd 2012 with par 1 or 0.
	 */
	protected static String setRecordMode(boolean enable){
		String response = null;
		
		if(!enable){
			CameraApi.setFlag2015(false);
			response = CameraApi.fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2012&par="+0);		
			if(response == null) {
				CameraApi.setFlag2015(true);
				return null;
			}
			ParseResult result = CameraApi.parseResponse(response);
			CameraApi.setFlag2015(true);
			if(result != null && "0".equals(result.getStatus())){
				return SUCCESS_CODE;
			} else {
				return null;
			}
		}else{
			CameraApi.setFlag2015(false);
			response = CameraApi.fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2012&par="+1);		
			if(response == null) {
				CameraApi.setFlag2015(true);
				return null;
			}
			ParseResult result = CameraApi.parseResponse(response);
			CameraApi.setFlag2015(true);
			if(result != null && "0".equals(result.getStatus())){
				CameraApi.setFlag2015(true);
				return SUCCESS_CODE;
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Sends cmd 1001 and returns the NAME, FPATH and FREEPICNUM map built by parseDeviceInfo, or
	 * null.
	 */
	protected static Map getDeviceInfo(){
		
		String response = null;
		
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=1001");	
		if(response == null){
			return null;			
		} else {
			
			Map map = parseDeviceInfo(response);
		    // The empty map from a reply without a Function or NAME element is turned into null
		    // here, so a returned map always has NAME.
		    if(map == null || map.get("NAME") == null){
		    	return null;			    	
			} else {				
				return map;
			}
			
		}
						
	}
	
	/**
	 * Reads only the first Function element of the reply. An absent Function gives an empty map,
	 * and a parse failure gives null, so callers can tell the two apart.
	 */
	private static Map parseDeviceInfo(String response){
		 
		Map map = new HashMap();
		
		try {				
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(response));
			Document doc = db.parse(is); 				
	     
			NodeList itemList = doc.getElementsByTagName("Function");
	     		     
	        Element element = (Element)itemList.item(0);
	        
	        if(element == null){
	        	return map;
	        }
	        
	        NodeList nameList = element.getElementsByTagName("NAME");
	        
	        // FPATH and FREEPICNUM are read without a null check, so the reply must carry both
	        // whenever it carries NAME.
	        if(nameList.getLength() > 0){
	
	        	map.put("NAME", element.getElementsByTagName("NAME").item(0).getTextContent());
	        	map.put("FPATH", element.getElementsByTagName("FPATH").item(0).getTextContent());
	        	map.put("FREEPICNUM", element.getElementsByTagName("FREEPICNUM").item(0).getTextContent());
	        }
	        
	        return map;
	        
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
				
		// Reached only when parsing threw; the exception has already been printed.
		return null;
		
	}
	
	/**
	 * Sends cmd 1003 and returns the Value text when Status is "0", otherwise null.
	 */
	protected static String getValue1003(){
		
		String response = null;
		
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=1003");	
		if(response == null){
			return null;
		}
		
		ParseResult result = parseResponse(response);
		
		if(result == null || !"0".equals(result.getStatus())){
			return null;
		} else {
			return result.getValue();
		}
				
	}
	
	/**
	 * Integer.valueOf normalises the argument, so "07" is sent as par=7, and a non-numeric string
	 * throws NumberFormatException before any request is made.
	 */
	protected static String setPar1002(String value){
		
		String response = null;
		
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=1002&par=" + Integer.valueOf(value));	
		if(response == null){
			return null;
		}
		
		ParseResult result = parseResponse(response);
		
		return result != null && "0".equals(result.getStatus()) ? SUCCESS_CODE : null;
				
	}
	
	/**
	 * Sends cmd 4004 and reports SUCCESS_CODE when the device answers with Status "0".
	 */
	protected static String pingDevice(){
		
		String response = null;
		
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=4004");	
		
		if(response == null){
			return null;
		}
		
		ParseResult result = parseResponse(response);
		
		return result != null && "0".equals(result.getStatus()) ? SUCCESS_CODE : null;		
	}
		
	/**
	 * Sends cmd 2001 with the argument parsed as an integer; a non-numeric argument throws before
	 * the request.
	 */
	protected static String setIndexValue(String value){
		
		String response = null;
		
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2001&par=" + Integer.valueOf(value));	
		if(response == null){
			return null;
		}
		
		ParseResult result = parseResponse(response);
		
		return result != null && "0".equals(result.getStatus()) ? SUCCESS_CODE : null;
				
	}
	
	/**
	 * Sends cmd 2005 with the argument parsed as an integer; a non-numeric argument throws before
	 * the request.
	 */
	protected static String setPar2005(String value){
		
		String response = null;
		
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2005&par=" + Integer.valueOf(value));	
		if(response == null){
			return null;
		}
		
		ParseResult result = parseResponse(response);
		
		return result != null && "0".equals(result.getStatus()) ? SUCCESS_CODE : null;
				
	}
	
	/**
	 * Sends cmd 2017 with no parameter and checks only the Status.
	 */
	protected static String sendCmd2017(){
		
		String response = null;
		
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2017");	
		if(response == null){
			return null;
		}
		
		ParseResult result = parseResponse(response);
		
		return result != null && "0".equals(result.getStatus()) ? SUCCESS_CODE : null;
				
	}
	
	/**
	 * Sends cmd 3001 with the int appended as it is, so negative values go out with their minus
	 * sign.
	 */
	protected static String sendCmd3001(int value){
		
		String response = null;
		
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3001&par=" + value);	
		if(response == null){
			return null;
		}
		
		ParseResult result = parseResponse(response);
		
		return result != null && "0".equals(result.getStatus()) ? SUCCESS_CODE : null;
				
	}
	
	/**
	 * Sends cmd 3013 with no parameter and checks only the Status.
	 */
	protected static String sendCmd3013(){
		
		String response = null;
		
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3013");	
		if(response == null){
			return null;
		}
		
		ParseResult result = parseResponse(response);
		
		return result != null && "0".equals(result.getStatus()) ? SUCCESS_CODE : null;
				
	}

	/**
	 * Sends cmd 2016 and returns the Value text when Status is "0".
	 */
	protected static String getCurrentValue(){
		
		String response = null;
		
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2016");	
		if(response == null){
			return null;
		}
		
		ParseResult result = parseResponse(response);
		
		if(result == null || !"0".equals(result.getStatus())){
			return null;
		} else {
			return result.getValue();
		}
				
	}
	
	/**
	 * Builds a TreeMap from each Cmd text to a TreeMap of two-digit Index keys to Id texts, taken
	 * from the MenuList elements under each Item. The outer map sorts by Cmd text.
	 */
	protected static TreeMap getMenuOptions(){
		
		String response = null;
		
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3031&str=11223344");
		
		if(response == null){
			return null;
		}
		
		TreeMap menuOptions = new TreeMap();
		
		try {
				
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(response));
			Document doc = db.parse(is); 				
		     
			NodeList cmdList = doc.getElementsByTagName("Item");
			
			// A reply with no Item elements returns an empty map, while a fetch or parse failure
			// returns null.
			if(cmdList.getLength() == 0){
				return menuOptions;
				
			} else {
				
				for(int i = 0; i < cmdList.getLength(); i++){
					
					TreeMap cmdMap = new TreeMap();
					
					Element cmdElement = (Element)cmdList.item(i);
					
					NodeList menuList = cmdElement.getElementsByTagName("MenuList");
			        
					if(menuList.getLength() > 0){
				     
						for(int j = 0; j < menuList.getLength(); j++){
							
							Element nameElement = (Element)menuList.item(j);
							
							NodeList optionList = nameElement.getElementsByTagName("Option");
							
							if(optionList.getLength() > 0){
								
								for(int k = 0; k< optionList.getLength(); k++){
									
									// Index, Option and Id are matched by position k inside one
									// MenuList element, so the k-th Index pairs with the k-th Id,
									// and there must be at least as many Index and Id elements as
									// Option elements.
									int index = Integer.valueOf(nameElement.getElementsByTagName("Index").item(k).getTextContent());
		        								        					
		        					// Indexes below ten get a leading zero so the string keys sort
		        					// in numeric order: Index 3 is stored as "03" and sorts before
		        					// "12". A three-digit index would sort as text again.
		        					if(index >= 10){
		        						
		        						cmdMap.put(nameElement.getElementsByTagName("Index").item(k).getTextContent(), nameElement.getElementsByTagName("Id").item(k).getTextContent());
		        						
		        					} else {
		        						
		        						cmdMap.put("0" + nameElement.getElementsByTagName("Index").item(k).getTextContent(), nameElement.getElementsByTagName("Id").item(k).getTextContent());
		        						
		        					}
		        				}
							}
						}
					}
					
					// The Cmd text is looked up by i across the whole document, not inside
					// cmdElement, so the i-th Item is paired with the i-th Cmd element in document
					// order.
					menuOptions.put(doc.getElementsByTagName("Cmd").item(i).getTextContent(), cmdMap);
					
				}
				
				return menuOptions;
					
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
				
		return null;		
	}
	
	/**
	 * Sends cmd 3033 with par 1 when option is true and par 0 otherwise, without the setFlag2015
	 * wrapper.
	 */
	protected static String setDisplayOption(boolean option){
		String response = null;
		
		if(option){
			
			response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3033&par=1");	

		}else{

			response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3033&par=0");	
			
		}
		
		if(response == null){
			return null;
		}

		ParseResult result = parseResponse(response);
		
		return result != null && "0".equals(result.getStatus()) ? SUCCESS_CODE : null;		
	
	}
	
	/**
	 * Sends cmd 2009 and returns the Value text when Status is "0".
	 */
	protected static String getStatusIndex(){
		
		String response = null;
		
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2009");	
		if(response == null){
			return null;
		}

		ParseResult result = parseResponse(response);
		
		if(result == null || !"0".equals(result.getStatus())){
			return null;
		}
		
		return result.getValue();
				
	}

	/**
	 * Sends cmd 2002 with the integer-parsed index between setFlag2015(false) and
	 * setFlag2015(true); the flag is restored on both the no-reply and the replied paths.
	 */
	protected static String selectOption(String index){
		
		String response = null;

		setFlag2015(false);
		
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2002&par=" + Integer.valueOf(index));
		
		if(response == null){
			setFlag2015(true);
			return null;
		}
		
		ParseResult result = parseResponse(response);
		
		setFlag2015(true);
		
		return result != null && "0".equals(result.getStatus()) ? SUCCESS_CODE : null;		
	
	}
	
	/**
	 * Sends cmd 2003 with the integer-parsed index, wrapped in the same flag bracket as
	 * selectOption.
	 */
	protected static String applyOption(String index){
		
		String response = null;
		
		setFlag2015(false);
		
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2003&par=" + Integer.valueOf(index));
		
		if(response == null){
			setFlag2015(true);
			return null;
		}
		
		ParseResult result = parseResponse(response);
		
		setFlag2015(true);
		
		return result != null && "0".equals(result.getStatus()) ? SUCCESS_CODE : null;		
	
	}

	/**
	 * Sends cmd 2011 with the integer-parsed index, wrapped in the same flag bracket as
	 * selectOption.
	 */
	protected static String applySetting(String index){
		
		String response = null;
		
		setFlag2015(false);
		
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2011&par=" + Integer.valueOf(index));
		
		if(response == null){
			setFlag2015(true);
			return null;
		}
		
		ParseResult result = parseResponse(response);
		
		setFlag2015(true);

		return result != null && "0".equals(result.getStatus()) ? SUCCESS_CODE : null;		
	
	}
		
	/**
	 * Sends cmd 3026 and returns the String element rather than Value when Status is "0".
	 */
	protected static String getStringSetting(){
		String response = null;
			
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3026");	
		if(response == null){
			return null;
		}

		ParseResult result = parseResponse(response);
		
		if(result == null || !"0".equals(result.getStatus())){
			return null;
		} else {
			return result.getString();
		}
	}
	
	/**
	 * Sends cmd 4003 with the argument appended as str without URL encoding, so it must already be
	 * valid in a query string.
	 */
	protected static String sendStringCommand(String index){
		String response = null;
		
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=4003&str=" + index);	
		if(response == null){
			return null;
		}

		ParseResult result = parseResponse(response);
		
		return result != null && "0".equals(result.getStatus()) ? SUCCESS_CODE : null;

	}
	
	/**
	 * Sends cmd 3021; setStringOption also calls it after a successful cmd 3003.
	 */
	protected static String doFinishCommand(){
		String response = null;
		
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3021");	
		if(response == null){
			return null;
		}

		ParseResult result = parseResponse(response);
		
		return result != null && "0".equals(result.getStatus()) ? SUCCESS_CODE : null;
	}
	
	/**
	 * Sends cmd 3004 with str, and on success also sends cmd 3018. The refresh reply is ignored,
	 * so the result reflects cmd 3004 alone.
	 */
	protected static String setStringSetting(String index){
		String response = null;
		
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3004&str=" + index);	
		if(response == null){
			return null;
		}
		ParseResult result = parseResponse(response);
		
		if(result == null || !"0".equals(result.getStatus())){
			return null;
		} else {
			doRefreshCommand();
			return SUCCESS_CODE;
		}
	}

		
	/**
	 * Joins the two values with a colon, so "1" and "5" are sent as str=1:5.
	 */
	protected static String applyPairOption(String index1, String index2){
		
		String response = null;
		
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3032&str=" + index1 + ":" + index2);	
		if(response == null){
			return null;
		}
		
		ParseResult result = parseResponse(response);
		
		return result != null && "0".equals(result.getStatus()) ? SUCCESS_CODE : null;		
	
	}
	
	/**
	 * On success of cmd 3003 it sends cmd 3021 and then cmd 3018, in that order, ignoring both
	 * replies; SUCCESS_CODE reflects cmd 3003 only.
	 */
	protected static String setStringOption(String index){
		
		String response = null;
		
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3003&str=" + index);	
		if(response == null){
			return null;
		}
		
		ParseResult result = parseResponse(response);
		
		if(result == null || !"0".equals(result.getStatus())){
			return null;
		} else {
			doFinishCommand();
			doRefreshCommand();			
			return SUCCESS_CODE;		
		}
				
	}

	/**
	 * The reply, and any failure, is discarded; this call only triggers cmd 3018.
	 */
	protected static void doRefreshCommand(){
		fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3018");	
	}

	/**
	 * Joins the three values with hyphens, so "1", "2" and "3" are sent as str=1-2-3 with cmd
	 * 3005.
	 */
	protected static String setTripleOption(String index1, String index2, String index3){
		
		String response = null;
		
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3005&str=" + index1 + "-" + index2 + "-" + index3);	
		if(response == null){
			return null;
		}
		
		ParseResult result = parseResponse(response);
		
		return result != null && "0".equals(result.getStatus()) ? SUCCESS_CODE : null;		
	
	}

	/**
	 * Same hyphen-joined str as setTripleOption, sent with cmd 3006.
	 */
	protected static String setAltTripleOption(String index1, String index2, String index3){
		
		String response = null;
		
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3006&str=" + index1 + "-" + index2 + "-" + index3);	
		if(response == null){
			return null;
		}
		
		ParseResult result = parseResponse(response);
		
		return result != null && "0".equals(result.getStatus()) ? SUCCESS_CODE : null;		
	
	}

	/**
	 * Sends cmd 3012 and returns the String element when Status is "0".
	 */
	protected static String getStringValue(){
		
		String response = null;
	
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3012");	
		if(response == null){
			return null;
		}

		ParseResult result = parseResponse(response);
		
		if(result == null || !"0".equals(result.getStatus())){
			return null;
		} else {
			return result.getString();
		}
		
	}
	
	/**
	 * Unlike the par setters above, the argument goes into par as text, without Integer.valueOf,
	 * so no NumberFormatException can come from here.
	 */
	protected static String setStringValue(String index){
		
		String response = null;
									
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3010&par=" + index);	
		if(response == null){
			return null;
		}
				
		ParseResult result = parseResponse(response);
		
		if(result == null || !"0".equals(result.getStatus())){
			return null;
		}
		
		return result.getStatus().equals("0") ? SUCCESS_CODE : null;		
	
	}
	
	/**
	 * Sends cmd 3017 and returns the Value text when Status is "0".
	 */
	protected static String getFileValue(){
		
		String response = null;
				
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3017");	
		if(response == null){
			return null;
		}

		ParseResult result = parseResponse(response);
		
		if(result == null || !"0".equals(result.getStatus())){
			return null;
		} else {
			return result.getValue();
		}
		
	}
	
	/**
	 * Sends cmd 3023 and checks only the Status.
	 */
	protected static String doSettingCommand(){
		
		String response = null;
									
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3023");	
		if(response == null){
			return null;
		}
				
		ParseResult result = parseResponse(response);
		
		return result != null && "0".equals(result.getStatus()) ? SUCCESS_CODE : null;		
	
	}
	
	/**
	 * Sends cmd 3024 and returns the Value text when Status is "0".
	 */
	protected static String getSettingValue(){
		
		String response = null;
				
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3024");	
		if(response == null){
			return null;
		}

		ParseResult result = parseResponse(response);
		
		if(result == null || !"0".equals(result.getStatus())){
			return null;
		} else {
			return result.getValue();
		}
		
	}

	/**
	 * Sends cmd 3022 and returns the Value of any parsed reply without checking Status, so a
	 * non-zero status can still yield a value, and a reply without Value yields null.
	 */
	protected static String getValueCommand(){
		
		String response = null;
				
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3022");	
		if(response == null){
			return null;
		}

		ParseResult result = parseResponse(response);
		
		return result == null ? null : result.getValue();
				
	}

	/**
	 * Sends cmd 3011 with no parameter, wrapped in the setFlag2015(false) and setFlag2015(true)
	 * bracket.
	 */
	protected static String startImageCapture(){
		
		String response = null;

		setFlag2015(false);
		
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3011");
		
		if(response == null){
			setFlag2015(true);
			return null;
		}
		
		ParseResult result = parseResponse(response);
		
		setFlag2015(true);

		
		return result != null && "0".equals(result.getStatus()) ? SUCCESS_CODE : null;		
	
	}

	/**
	 * The caller supplies the base address, and the query is appended directly after it with a
	 * leading "?", so the argument must not already contain a query. Returns the String element on
	 * Status "0".
	 */
	protected static String queryStringCommand(String url){
		
		String response = null;
		
		response = fetchUrl(url + "?custom=1&cmd=4005");
		
		if(response == null){
			return null;
		}
		
		ParseResult result = parseResponse(response);
		
		if(result == null || !"0".equals(result.getStatus())){
			return null;
		} else {
			return result.getString();
		}
		
	}

	/**
	 * Fetches an image with HttpURLConnection instead of the Apache client, and decodes it only
	 * when the response code is HTTP 200; any other code returns null.
	 */
	protected static Bitmap getThumbnailImage(String url){
		
		Bitmap bitmap = null;
		
		HttpURLConnection urlConnection = null;
		
		try {
			
			URL imageUrl = new URL(url);

			urlConnection = (HttpURLConnection) imageUrl.openConnection();
			
	        // getResponseCode performs the request, so connection failures surface here as
	        // exceptions and fall into the catch blocks below.
	        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
	        	
	            InputStream inputStream = urlConnection.getInputStream();
	            
	            if (inputStream != null) {
	            	
	            	bitmap = BitmapFactory.decodeStream(inputStream);
	            	
	            }         

			}

		} catch (Exception e) {
			
			try {
				
				urlConnection.disconnect();

				Log.e("getThumbnailImageFromURL", 
						"Error downloading image from " + url);
			} catch (Throwable throwable) {
				// urlConnection is null when the connection could not be opened
			}
			
		} catch (Throwable throwable) {
			// errors are swallowed and no image is returned
			bitmap = null;
		}
		
		// The connection is disconnected on every path, including after a failed decode.
		if (urlConnection != null) {
			urlConnection.disconnect();
		}
		
		return bitmap;
		
	}

	/**
	 * Every command method sends through here, so an unverified device makes all of them return
	 * null after logging an error. The HTTP status code is not checked, so any response body is
	 * returned as text and left to the XML parser.
	 */
	public static String fetchUrl(String request) {
		
		if(!DeviceVerifier.isVerified())
		{
			Log.e("NVTKiTModel", "NVTKIT init fail");
			
			return null;
		}
		
		try {
			
			HttpGet httpGet = new HttpGet(request);
			
			// A new DefaultHttpClient is created for each request, so no connection state carries
			// over between commands.
			HttpClient httpClient = new DefaultHttpClient();
			
			HttpEntity httpEntity = httpClient.execute(httpGet).getEntity();

			if (httpEntity != null) {
				// The body is decoded as UTF-8 whatever charset the response declares.
				return EntityUtils.toString(httpEntity, "UTF-8");
			}

		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
		
		// Also reached when the response has no entity, so null covers both a missing body and a
		// failed request.
		return null;
	}

	/**
	 * Same as fetchUrl, without checking that the device is verified.
	 */
	public static String fetchUrlDirect(String request) {
		
		// excute_heartbeat sends through this method, so the heartbeat command can be sent before
		// verification succeeds.
		try {
			
			HttpGet httpGet = new HttpGet(request);
			
			HttpClient httpClient = new DefaultHttpClient();
			
			HttpEntity httpEntity = httpClient.execute(httpGet).getEntity();

			if (httpEntity != null) {
				return EntityUtils.toString(httpEntity, "UTF-8");
			}

		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
		
		return null;
	}

	/**
	 * Returns the raw content stream of cmd 2018 without the verification check; the caller takes
	 * over the stream and must close it. The context argument is not read.
	 */
	protected static InputStream fetchInputStream(Context context){
		
		try {
			HttpGet httpGet = new HttpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2018");
			HttpClient httpClient = new DefaultHttpClient();
			HttpEntity httpEntity = httpClient.execute(httpGet).getEntity();

			if (httpEntity != null) {
				return httpEntity.getContent();
			}

		} catch (Exception e) {

			e.printStackTrace();

		}

		return null;
	}

	/**
	 * Parses a reply in one of two shapes. If any LIST element exists, only the LIST branch runs
	 * and the Function elements are ignored. Otherwise each Function element fills either a
	 * Cmd-to-Status map or the single Cmd, Status, Value and String fields.
	 */
	protected static ParseResult parseResponse(String response) {
		
	    ParseResult result = new ParseResult(); 
	    
	    // The ParseResult above is already created, but a null response returns null before
	    // parsing.
	    if(response == null)
	    	return null;
	    
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(response));
			Document doc = db.parse(is);
			
			NodeList cmdList = doc.getElementsByTagName("Function");
			
	        NodeList listItemList = doc.getElementsByTagName("LIST");
	        
			if (listItemList.getLength() > 0) {
	
				for (int i = 0; i < listItemList.getLength(); i++) {
	
					Node listItemNode = listItemList.item(i);
	
					if (listItemNode.getNodeType() == Node.ELEMENT_NODE) {
	
						Element listItemElement = (Element) listItemNode;
	
						NodeList nameList = listItemElement
								.getElementsByTagName("Name");
	
						if (nameList.getLength() > 0) {
	
							ArrayList<String> recIndexList = new ArrayList<String>();
							ArrayList<String> recNameList = new ArrayList<String>();
	
							// Type, Name and Index are matched by position j among the elements
							// under this LIST, so every Name needs a Type and an Index at the same
							// position. Only entries with Type "4" are kept.
							for (int j = 0; j < nameList.getLength(); j++) {
	
								String typeValue = listItemElement.getElementsByTagName("Type").item(j).getTextContent();
	
								if (typeValue.equals("4")) {
	
									recNameList.add(listItemElement.getElementsByTagName("Name").item(j).getTextContent());								
									recIndexList.add(listItemElement.getElementsByTagName("Index").item(j).getTextContent());
								}
	
							}
	
							// With several LIST elements, each one that has Name entries replaces
							// the previous lists, so only the last one survives.
							result.setRecIndexList(recIndexList);
							result.setRecInfoList(recNameList);		
							
						}
	
						NodeList allFileNodeList = listItemElement.getElementsByTagName("ALLFile");
	
						// ALLFile only signals that a file listing is present; the entries are
						// counted from the NAME elements, and FPATH, SIZE, TIMECODE and TIME are
						// read at the same position.
						if (allFileNodeList.getLength() > 0) {
	
							ArrayList<FileItem> fileItemList = new ArrayList<FileItem>();

							NodeList nameNodeList = listItemElement.getElementsByTagName("NAME");

							for (int j = 0; j < nameNodeList.getLength(); j++) {

								FileItem fileItem = new FileItem(
										listItemElement.getElementsByTagName("NAME").item(j).getTextContent(),
										listItemElement.getElementsByTagName("FPATH").item(j).getTextContent(),
										listItemElement.getElementsByTagName("SIZE").item(j).getTextContent(),
										listItemElement.getElementsByTagName("TIMECODE").item(j).getTextContent(),
										listItemElement.getElementsByTagName("TIME").item(j).getTextContent()
										);

								fileItemList.add(fileItem);

							}
	
							result.setFileItemList(fileItemList);
	
						}
	
						// Only the first SSID and PASSPHRASE under each LIST are kept; a later
						// LIST with its own values overwrites them.
						if(listItemElement.getElementsByTagName("SSID").item(0) != null){
		        			if(isDebugLog){
		        				Log.e("SSID" , listItemElement.getElementsByTagName("SSID").item(0).getTextContent());
		        			}
		        			
		        			result.setSSID(listItemElement.getElementsByTagName("SSID").item(0).getTextContent());
		        		}
		        		
		        		if(listItemElement.getElementsByTagName("PASSPHRASE").item(0) != null){
		        			result.setPASSPHRASE(listItemElement.getElementsByTagName("PASSPHRASE").item(0).getTextContent());
		        		}
		        		
						
					}
	
				}
	
				// Returning here means a reply that mixes LIST and Function elements never has its
				// Status read, so status-checking callers treat it as a failure.
				return result;
	
			} 
						
			for(int i = 0; i < cmdList.getLength(); i++){
		        	
		        	Node cmdNode = cmdList.item(i);
		        	
		        	if(cmdNode.getNodeType() == Node.ELEMENT_NODE) {
				        
		        		Element cmdElement = (Element) cmdNode;
		        		
		        		NodeList cmdItemList = cmdElement.getElementsByTagName("Cmd");
		        		
		        		if(isDebugLog){
		        			Log.e("cmdList length", cmdItemList.getLength() + "");
		        		}
		        		// Two or more Cmd elements under one Function are read as a status table.
		        		// For example, Cmd texts A and B with Status texts 0 and 1 give {A=0,
		        		// B=1}; a repeated Cmd keeps its last Status.
		        		if(cmdItemList.getLength() > 1){
		        			
		        			Map statusMap = new HashMap();
		        			
		        			for(int j = 0; j < cmdItemList.getLength(); j++){
		        				
		        				statusMap.put(
		        						cmdElement.getElementsByTagName("Cmd").item(j).getTextContent(), 
		        						cmdElement.getElementsByTagName("Status").item(j).getTextContent());
		        				
		        			}
		        			
		        			result.setDeviceStatusMap(statusMap);
		        			
		        		} else {
		        			
			        		// With at most one Cmd, each field is copied only if its element
			        		// exists, so absent elements leave the earlier values in place, and a
			        		// later Function element overwrites earlier ones.
			        		if(cmdElement.getElementsByTagName("Cmd").item(0) != null){
			        			if(isDebugLog){
			        				Log.e("Cmd" , cmdElement.getElementsByTagName("Cmd").item(0).getTextContent());
			        			}
			        			
			        			result.setCmd(cmdElement.getElementsByTagName("Cmd").item(0).getTextContent());
			        		}
			        		
			        		if(cmdElement.getElementsByTagName("Status").item(0) != null){
			        			if(isDebugLog){
			        				Log.e("Status" , cmdElement.getElementsByTagName("Status").item(0).getTextContent());
			        			}
			        			
			        			result.setStatus(cmdElement.getElementsByTagName("Status").item(0).getTextContent());
			        		}
			        			        		
			        		if(cmdElement.getElementsByTagName("Value").item(0) != null){
			        			if(isDebugLog){
			        				Log.e("Value" , cmdElement.getElementsByTagName("Value").item(0).getTextContent());
			        			}
			        			
			        			result.setValue(cmdElement.getElementsByTagName("Value").item(0).getTextContent());
			        		}
			        		
			        		if(cmdElement.getElementsByTagName("String").item(0) != null){
			        			if(isDebugLog){
			        				Log.e("String" , cmdElement.getElementsByTagName("String").item(0).getTextContent());
			        			}
			        			
			        			result.setString(cmdElement.getElementsByTagName("String").item(0).getTextContent());
			        		}
			        		
			        		
		        		}
		        		
		        	}
		        	
	        	}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		}
		
		// A reply with neither LIST nor Function elements still returns a ParseResult, with none
		// of its fields set.
		return result;
	}

	/**
	 * A reduced form of the Function branch of parseResponse: it skips LIST and status tables and
	 * copies Cmd, Status, Value and String from each Function element, so the last element that
	 * has a field wins.
	 */
	protected static ParseResult parseBackgroundResponse(String response){
		
	    ParseResult result = new ParseResult(); 
		    
		if(response == null)
	    	return null;
		
		try {
				
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(response));
			Document doc = db.parse(is); 				
		     
			NodeList cmdList = doc.getElementsByTagName("Function");
			
			for(int i = 0; i < cmdList.getLength(); i++){
				
				Node cmdNode = cmdList.item(i);
				
				if(cmdNode.getNodeType() == Node.ELEMENT_NODE) {
			        
					Element cmdElement = (Element) cmdNode;
		        	
					if(cmdElement.getElementsByTagName("Cmd").item(0) != null){
		        		result.setCmd(cmdElement.getElementsByTagName("Cmd").item(0).getTextContent());
		        	}
					
					if(cmdElement.getElementsByTagName("Status").item(0) != null){
			        	result.setStatus(cmdElement.getElementsByTagName("Status").item(0).getTextContent());
					}
					
					if(cmdElement.getElementsByTagName("Value").item(0) != null){
						result.setValue(cmdElement.getElementsByTagName("Value").item(0).getTextContent());
					}
					
					if(cmdElement.getElementsByTagName("String").item(0) != null){
						result.setString(cmdElement.getElementsByTagName("String").item(0).getTextContent());
					}
							        		
				}
				
			}      
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		}
		
		return result;
	}
	
	/**
	 * Concatenates the Par1 text and "&" plus the Par2 text of each Function element; Par1 "a=1"
	 * and Par2 "b=2" give "a=1&b=2". A second Function element is appended with no separator
	 * before its Par1.
	 */
	protected static String buildQueryString(String response){
		String queryString = "";
		
		if(response == null)
	    	return null;
		
		try {
				
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(response));
			Document doc = db.parse(is); 				
		     
			NodeList cmdList = doc.getElementsByTagName("Function");
			
			for(int i = 0; i < cmdList.getLength(); i++){
				
				Node cmdNode = cmdList.item(i);
				
				if(cmdNode.getNodeType() == Node.ELEMENT_NODE) {
			        
					Element cmdElement = (Element) cmdNode;
		        	
					if(cmdElement.getElementsByTagName("Par1").item(0) != null){
		        		queryString += cmdElement.getElementsByTagName("Par1").item(0).getTextContent();
					}
			        		
					if(cmdElement.getElementsByTagName("Par2").item(0) != null){
		        		queryString += "&" + cmdElement.getElementsByTagName("Par2").item(0).getTextContent();
					}
		        		
				}
				
			}      
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		}
		
		// An empty string means no Par1 or Par2 was found, while null means the reply was null or
		// could not be parsed.
		return queryString;
	
	}

	/**
	 * Maps Index to Name for each LIST item whose Type is 4.
	 */
	private static TreeMap parseRecordList(String response){
		
		TreeMap recordMap = new TreeMap();
		
		try {
			
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(response));
			NodeList listItemList = db.parse(is).getElementsByTagName("LIST");
			
			for (int i = 0; i < listItemList.getLength(); i++) {
				
				Node listItemNode = listItemList.item(i);
				
				if (listItemNode.getNodeType() == Node.ELEMENT_NODE) {
					
					Element listItemElement = (Element) listItemNode;
					
					NodeList itemList = listItemElement.getElementsByTagName("Item");
					
					// A LIST must hold more than one Item before any entry is read, so a
					// single-item list adds nothing.
					if (itemList.getLength() > 1) {
						
						for (int j = 0; j < itemList.getLength(); j++) {
							
							// Type, Index and Name are matched by position j. The TreeMap sorts
							// the Index keys as strings, so "10" comes before "9", and a repeated
							// Index keeps its last Name.
							if (listItemElement.getElementsByTagName("Type").item(j).getTextContent().equals("4")) {
								recordMap.put(listItemElement.getElementsByTagName("Index").item(j).getTextContent(),
										listItemElement.getElementsByTagName("Name").item(j).getTextContent());
							}
							
						}
						
					}
					
				}
				
			}
			
			return recordMap;
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Sends cmd 2019. The reply must contain the exact word MovieLiveViewLink before any XML
	 * parsing, so other replies return null cheaply.
	 */
	protected static Map getLiveViewLinks(){
		
		String response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2019");
		
		if(response == null || !Util.isContainExactWord(response, "MovieLiveViewLink")){
			return null;
		}
		
		return parseLiveViewLinks(response);
	}

	/**
	 * Reads the first LIST element only, and PhotoLiveViewLink is read without a null check, so
	 * the reply must carry it whenever MovieLiveViewLink is present.
	 */
	private static Map parseLiveViewLinks(String response){
		
		Map map = new HashMap();
		
		try {
			
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(response));
			Element element = (Element) db.parse(is).getElementsByTagName("LIST").item(0);
			
			if(element.getElementsByTagName("MovieLiveViewLink").getLength() > 0){
				map.put("MovieLiveViewLink", element.getElementsByTagName("MovieLiveViewLink").item(0).getTextContent());
				map.put("PhotoLiveViewLink", element.getElementsByTagName("PhotoLiveViewLink").item(0).getTextContent());
			}
			
			// The map is empty when the LIST has no MovieLiveViewLink, and it is null only after a
			// parse exception.
			return map;
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Appends cmd 4001 to the caller's address and decodes the body as a bitmap without the
	 * verification check used by fetchUrl; any failure leaves the result null.
	 */
	protected static Bitmap downloadBitmap(String url) {

		Bitmap bitmap = null;
		HttpGet httpGet = new HttpGet(url + "?custom=1&cmd=4001");
		HttpClient httpClient = new DefaultHttpClient();

		try {
		
			InputStream in = httpClient.execute(httpGet).getEntity().getContent();

			if (in != null) {

				bitmap = BitmapFactory.decodeStream(in);
				in.close();

			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The connection manager is shut down on both success and checked-exception paths, since
		// the client is created per call.
		httpClient.getConnectionManager().shutdown();
		return bitmap;

	}

	/**
	 * The flag is set before the thread starts, so a second call while it is set starts nothing
	 * more.
	 */
	protected static void startHeartBeat(){
		
		if(!keepAliveRunning){
			
			keepAliveRunning = true;
			
			Thread thread = new Thread(new TestSocketListener());
			
			thread.start();
			
		}
		
	}

	/**
	 * Only clears the flag; the running thread is not interrupted or joined here.
	 */
	protected static void stopHeartbeat() {
		keepAliveRunning = false;
	}
	
	protected static void setHandler(Handler h){
		handler = h;
	}

	protected static void removeHandler(){
		handler = null;
	}

	/**
	 * Checks the local folder before starting a PlaybackWatchdog thread, and has no running flag,
	 * so each call starts another thread.
	 */
	public static void startLocalFolderSync() {
		
		Util.checkLocalFolder();
		
		(new Thread(new PlaybackWatchdog())).start();
		
	}
	
	/**
	 * Sends cmd 3029 and copies the SSID and PASSPHRASE from the LIST branch of parseResponse
	 * without checking Status, so either map value can be null when the reply lacks it.
	 */
	protected static Map getWifiSettings() {

		String response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3029");
		if (response == null) {
			return null;
		} else {

			Map map = null;	
			
		    ParseResult result = parseResponse(response);			
			if (result == null) {
				return null;
			}
			map = new HashMap<String,String>();	
			map.put("ssid", result.getSSID());	
			map.put("passphrase", result.getPASSPHRASE());
			  
			return map;
			
		}

	}

	/**
	 * Sends cmd 3015 and returns the whole ParseResult without checking Status; callers must check
	 * it themselves.
	 */
	protected static ParseResult getParseResult() {

		String response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3015");

		if (response == null) {
			return null;
		} else {
			return parseResponse(response);
		}

	}

	/**
	 * Sends cmd 3014; the map is set only when a Function element holds more than one Cmd, so a
	 * single-command reply yields whatever ParseResult holds by default.
	 */
	protected static Map getStatusMap() {

		String response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3014");

		if (response == null) {
			return null;
		} else {
			ParseResult result = parseResponse(response);
			return result == null ? null : result.getDeviceStatusMap();
		}

	}
	
	/**
	 * Uses fetchUrlDirect so the heartbeat works without verification, and logs the raw response,
	 * including a null one, on every call.
	 */
	protected static String excute_heartbeat() {

		String response = fetchUrlDirect("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3016");
		
		Log.e("excute_heartbeat", response  + "  67");

		if(response == null){
			return null;
		}

		ParseResult result = parseResponse(response);

		return result != null && "0".equals(result.getStatus()) ? SUCCESS_CODE : null;		
	}
	
	/**
	 * Sends cmd 3030 and returns the parsed result unchecked, as getParseResult does.
	 */
	protected static ParseResult getStatusResult(){
		String response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3030");
		
		if (response == null) {
			return null;
		} else {
			return parseResponse(response);
		}
	}
	/**
	 * Sends cmd 3019 and returns the Value text when Status is "0".
	 */
	protected static String getCurrentStatus(){
		
		String response = null;
	
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3019");	
		if(response == null){
			return null;
		}

		ParseResult result = parseResponse(response);
		
		if(result == null || !"0".equals(result.getStatus())){
			return null;
		} else {
			return result.getValue();
		}
		
	}
	/**
	 * Sends cmd 3007 with the integer-parsed index, wrapped in the setFlag2015 bracket and
	 * restoring the flag on every path that makes a request.
	 */
	protected static String applyIndexOption(String index){
		
		String response = null;
		
		setFlag2015(false);
		
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3007&par=" + Integer.valueOf(index));
		
		if(response == null){
			setFlag2015(true);
			return null;
		}
		
		ParseResult result = parseResponse(response);
		
		setFlag2015(true);
		
		return result != null && "0".equals(result.getStatus()) ? SUCCESS_CODE : null;		
	}
	/**
	 * Same as applyIndexOption, using cmd 3008.
	 */
	protected static String applyIndexOptionTwo(String index){
		
		String response = null;
		
		setFlag2015(false);
		
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3008&par=" + Integer.valueOf(index));
		
		if(response == null){
			setFlag2015(true);
			return null;
		}
		
		ParseResult result = parseResponse(response);
		
		setFlag2015(true);
		
		return result != null && "0".equals(result.getStatus()) ? SUCCESS_CODE : null;		
	}
	/**
	 * Same as applyIndexOption, using cmd 3009.
	 */
	protected static String applyIndexOptionThree(String index){
		
		String response = null;
		
		setFlag2015(false);
		
		response = fetchUrl("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3009&par=" + Integer.valueOf(index));
		
		if(response == null){
			setFlag2015(true);
			return null;
		}
		
		ParseResult result = parseResponse(response);
		
		setFlag2015(true);
		
		return result != null && "0".equals(result.getStatus()) ? SUCCESS_CODE : null;		
	}
}
