/*
 * Static HTTP client for a game server: each public method sends one request and returns a HashMap
 * of results, or null when the status is not 200 or anything throws. Except regist, every method
 * builds its request through createHttpGet or createHttpPost, which add accept-language and
 * x-client headers read from KurohigeApplication's static fields at call time. On success the map
 * holds chosen response headers under their own header names, and/or parsed body data under
 * KEY_COMMENT or KEY_DATA. Header values stay raw strings; nothing here parses the x-result value
 * against the RESULT_ constants.
 */
package jp.obreto.kurohige.sekai;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class SKAPI
{
	/**
	 * Charset for decoding text bodies in status, get, getOfficialComment and checkPresent;
	 * setComment and getComment do not use it.
	 */
	public final static String DEFAULT_CHARSET					= "UTF-8";

	/**
	 * Header names, used both to send request headers and to pick response headers; matching uses
	 * String.equals, so a response header must match these exact lower-case spellings to be kept.
	 */
	public static String KEY_RESULT								= "x-result";
	public static String KEY_KEY								= "x-key";
	public static String KEY_INVITECODE							= "x-invitecode";
	public static String KEY_TARUID								= "x-taru";
	public static String KEY_HOLES								= "x-holes";
	public static String KEY_HOLESREMAIN						= "x-holesremain";
	public static String KEY_HITCOUNT							= "x-hitcount";
	public static String KEY_HEADIMAGE							= "x-headimg";
	public static String KEY_CHAMPLINKURL						= "x-champlinkurl";
	/**
	 * Not a header name: the map key for text read from a response body or a champ attribute.
	 */
	public static String KEY_COMMENT							= "body-comment";
	public static String KEY_NEXTWAIT							= "x-nextwait";
	public static String KEY_PUCHI								= "x-puchi";
	public static String KEY_NEAR								= "x-near";
	public static String KEY_NO									= "x-no";
	public static String KEY_KNIFE								= "x-knife";
	public static String KEY_NAME								= "x-name";
	public static String KEY_ICONURL							= "x-iconurl";
	public static String KEY_LINKURL							= "x-linkurl";
	public static String KEY_OME								= "x-ome";
	public static String KEY_MESSAGE							= "x-message";
	public static String KEY_TARUCREATED						= "x-tarucreated";
	public static String KEY_AD									= "x-ad";
	
	/**
	 * Map key for list results: champ maps from getChamp, strings from getOfficialComment and
	 * checkPresent.
	 */
	public static String KEY_DATA								= "data";
	public static String KEY_ACCEPTLANGUAGE						= "accept-language";
	public static String KEY_CLIENT								= "x-client";
	
	/**
	 * Lies below every other RESULT_ code listed here, so it cannot collide with a server result
	 * value.
	 */
	public static int RESULT_ERROR								= Integer.MIN_VALUE;
	
	public static int RESULT_NG									= 0;
	public static int RESULT_SUCCESS							= 1;

	/**
	 * Stab, invite and set-ome codes overlap (-3 appears in all three sets), so an x-result value
	 * has meaning only for the call that returned it.
	 */
	public static int RESULT_STAB_MISS							= 0;
	public static int RESULT_STAB_HIT							= 1;
	public static int RESULT_STAB_ALREADY						= -1;
	public static int RESULT_STAB_KNIFE_INVALID					= -2;
	public static int RESULT_STAB_TARU_INVALID					= -3;

	public static int RESULT_INVITE_KEY_INVALID					= -1;
	public static int RESULT_INVITE_CODE_INVALID				= -2;
	public static int RESULT_INVITE_ALREADY						= -3;

	public static int RESULT_SETOME_TIMEOUT						= -3;

	/**
	 * Strings the x-ad header value can be compared against; ad() only copies the header and does
	 * no comparison.
	 */
	public static String RESULT_AD_ADMOB						= "admob";
	public static String RESULT_AD_ADMAKER						= "admaker";
	public static String RESULT_AD_ADLANTIS						= "adlantis";

	/**
	 * Uses HttpURLConnection rather than HttpClient and sets only x-client, not accept-language.
	 * On 200 the map always has the three keys x-result, x-key and x-invitecode; getHeaderField
	 * gives null for a header that is absent, so any of those values may be null.
	 */
	public static Map<String, Object> regist()
	{
		Map<String, Object> mapRet = null;
		
		try
		{
			URL url = new URL(SKConst.URL_REGIST);
    		HttpURLConnection http = (HttpURLConnection)url.openConnection();
    		http.setRequestMethod("GET");
    		http.setRequestProperty(SKAPI.KEY_CLIENT, KurohigeApplication.m_strSKClientName + "/" + "2.0.1");
    		http.connect();

    		// On a non-200 status mapRet stays null, yet the connection is still disconnected
    		// below.
    		if(http.getResponseCode() == HttpURLConnection.HTTP_OK)
	    	{
    			mapRet = new HashMap<String, Object>();
    			mapRet.put(SKAPI.KEY_RESULT, http.getHeaderField(SKAPI.KEY_RESULT));
    			mapRet.put(SKAPI.KEY_KEY, http.getHeaderField(SKAPI.KEY_KEY));
    			mapRet.put(SKAPI.KEY_INVITECODE, http.getHeaderField(SKAPI.KEY_INVITECODE));
	    	}
    		http.disconnect();
		}
		catch(Exception e)
		{
			// Only this method logs its exception; all the others return null silently.
			Log.i("SKAPI.regist", e.toString());
		}
		return mapRet;
	}

	/**
	 * Keeps eight known headers from the response and stores the whole body, decoded as a string,
	 * under KEY_COMMENT; headers not in the list are dropped.
	 */
	public static Map<String, Object> status()
	{
		Map<String, Object> mapRet = null;

		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet method = createHttpGet(SKConst.URL_STATUS);
    		HttpResponse response = httpClient.execute(method);
    		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	    	{
				mapRet = new HashMap<String, Object>();

	    		Header [] headers = response.getAllHeaders(); 
	    		for(int i = 0; i < headers.length; i++)
	    		{
	    			final String strName = headers[i].getName();
					final String strValue = headers[i].getValue();
	    			if(strName.equals(SKAPI.KEY_TARUID) || strName.equals(SKAPI.KEY_HOLES) || strName.equals(SKAPI.KEY_HOLESREMAIN) || strName.equals(SKAPI.KEY_HITCOUNT) || strName.equals(SKAPI.KEY_HEADIMAGE) || strName.equals(SKAPI.KEY_CHAMPLINKURL) || strName.equals(SKAPI.KEY_TARUCREATED) || strName.equals(SKAPI.KEY_MESSAGE))
	    			{
	    				mapRet.put(strName, strValue);
	    			}
	    		}
				
	    		// UTF-8 is used only when the response's content type names no charset; a declared
	    		// charset takes precedence.
	    		String strBody = EntityUtils.toString(response.getEntity(), SKAPI.DEFAULT_CHARSET);
				mapRet.put(SKAPI.KEY_COMMENT, strBody);
	    	}
		}
		catch(Exception e)
		{
		}

		return mapRet;
	}

	/**
	 * Updates the given SKHole objects in place from the body and returns the kept headers (taru,
	 * holes, holes remaining, hit count, next wait). The caller must pass an array with one
	 * element per body line, in the server's line order.
	 */
	public static Map<String, Object> get(SKHole[] holes)
	{
		Map<String, Object> mapRet = null;

		try
		{
			HttpClient httpClient = new DefaultHttpClient();

			HttpGet method = createHttpGet(SKConst.URL_GET);
    		HttpResponse response = httpClient.execute(method);
    		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	    	{
				mapRet = new HashMap<String, Object>();

	    		Header [] headers = response.getAllHeaders(); 
	    		for(int i = 0; i < headers.length; i++)
	    		{
	    			final String strName = headers[i].getName();
					final String strValue = headers[i].getValue();
	    			if(strName.equals(SKAPI.KEY_TARUID) || strName.equals(SKAPI.KEY_HOLES) || strName.equals(SKAPI.KEY_HOLESREMAIN) || strName.equals(SKAPI.KEY_HITCOUNT) || strName.equals(SKAPI.KEY_NEXTWAIT))
	    			{
	    				mapRet.put(strName, strValue);
	    			}
	    		}

				InputStream inputStream = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, SKAPI.DEFAULT_CHARSET));
				// Line i of the body updates holes[i], so order in the response defines which hole
				// each line describes.
				int i = 0;
				while(true)
				{
					String strLine = reader.readLine();
					if(strLine == null){ break; }
	
					// Each line is tab-separated; field 0 is ignored, field 1 sets isStabbed and
					// field 2 sets isCommented, true only for the exact text "1". For example
					// "7\t1\t0" gives stabbed true, commented false; any other value such as "2"
					// reads as false.
					String[] arrSplit = strLine.split("\t");
					SKHole hole = holes[i];
					if(arrSplit[1].equals("1")){ hole.isStabbed = true; } else { hole.isStabbed = false; }
					if(arrSplit[2].equals("1")){ hole.isCommented = true; } else { hole.isCommented = false; }
	
					i++;
				}
	    	}
		}
		catch(Exception e)
		{
		}

		return mapRet;
	}

	/**
	 * Sends taru id, hole index, the knife's m_strKnifeID and the key as request headers; ints are
	 * turned into strings by concatenating with "". Returns x-result, x-puchi and x-near when
	 * present.
	 */
	public static Map<String, Object> stab(int aTaruID, int aHoleIndex, SKKnife aKnife, String strKey)
	{
		Map<String, Object> mapRet = null;

		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet method = createHttpGet(SKConst.URL_STAB);
			method.setHeader(SKAPI.KEY_TARUID, "" + aTaruID);
			method.setHeader(SKAPI.KEY_NO, "" + aHoleIndex);
			method.setHeader(SKAPI.KEY_KNIFE, aKnife.m_strKnifeID);
			method.setHeader(SKAPI.KEY_KEY, strKey);
    		HttpResponse response = httpClient.execute(method);
    		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	    	{
				mapRet = new HashMap<String, Object>();

	    		Header [] headers = response.getAllHeaders(); 
	    		for(int i = 0; i < headers.length; i++)
	    		{
	    			final String strName = headers[i].getName();
					final String strValue = headers[i].getValue();
	    			if(strName.equals(SKAPI.KEY_RESULT) || strName.equals(SKAPI.KEY_PUCHI) || strName.equals(SKAPI.KEY_NEAR))
	    			{
	    				mapRet.put(strName, strValue);
	    			}
	    		}
	    	}
		}
		catch(Exception e)
		{
		}

		return mapRet;
	}

	/**
	 * Posts the comment text as a UTF-8 StringEntity body, with hole index and key in headers;
	 * only x-result is read back.
	 */
	public static Map<String, Object> setComment(String aStrComment, int aHoleIndex, String strKey)
	{
		Map<String, Object> mapRet = null;

		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost method = createHttpPost(SKConst.URL_CMT_SET);
			method.setHeader(SKAPI.KEY_NO, "" + aHoleIndex);
			method.setHeader(SKAPI.KEY_KEY, strKey);
			method.setEntity(new StringEntity(aStrComment, "UTF-8"));
    		HttpResponse response = httpClient.execute(method);
    		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	    	{
				mapRet = new HashMap<String, Object>();

	    		Header [] headers = response.getAllHeaders(); 
	    		for(int i = 0; i < headers.length; i++)
	    		{
	    			final String strName = headers[i].getName();
					final String strValue = headers[i].getValue();
	    			if(strName.equals(SKAPI.KEY_RESULT))
	    			{
	    				mapRet.put(strName, strValue);
	    			}
	    		}
	    	}
		}
		catch(Exception e)
		{
		}

		return mapRet;
	}

	/**
	 * Returns the commenter's name, icon URL and link URL from headers, plus the full body text
	 * under KEY_COMMENT.
	 */
	public static Map<String, Object> getComment(int aHoleIndex, String strKey)
	{
		Map<String, Object> mapRet = null;

		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet method = createHttpGet(SKConst.URL_CMT_GET);
			method.setHeader(SKAPI.KEY_NO, "" + aHoleIndex);
			method.setHeader(SKAPI.KEY_KEY, strKey);
    		HttpResponse response = httpClient.execute(method);
    		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	    	{
				mapRet = new HashMap<String, Object>();

	    		Header [] headers = response.getAllHeaders(); 
	    		for(int i = 0; i < headers.length; i++)
	    		{
	    			final String strName = headers[i].getName();
					final String strValue = headers[i].getValue();
	    			if(strName.equals(SKAPI.KEY_NAME) || strName.equals(SKAPI.KEY_ICONURL) || strName.equals(SKAPI.KEY_LINKURL))
	    			{
	    				mapRet.put(strName, strValue);
	    			}
	    		}

				InputStream inputStream = response.getEntity().getContent();
				// No charset is passed here, so the body is decoded with the platform default
				// charset rather than DEFAULT_CHARSET.
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				StringBuilder strBuilder = new StringBuilder();
				char[] buf = new char[1024];
				int numRead;
				// read returns -1 at end of stream, which ends the loop; a 0-length read appends
				// nothing and continues.
				while((numRead = inputStreamReader.read(buf)) >= 0)
				{
					strBuilder.append(buf, 0, numRead);
				}
				final String strComment = strBuilder.toString();
				if(strComment != null)
				{
					mapRet.put(SKAPI.KEY_COMMENT, strComment);
				}
	    	}
		}
		catch(Exception e)
		{
		}

		return mapRet;
	}

	/**
	 * Sends the key, plus the bitmap as a JPEG body when one is given; with a null bitmap the POST
	 * goes out with no entity and only the headers. Returns x-result when present.
	 */
	public static Map<String, Object> reset(Bitmap aBitmap, String strKey)
	{
		Map<String, Object> mapRet = null;

		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost method = createHttpPost(SKConst.URL_RESET);
			method.setHeader(SKAPI.KEY_KEY, strKey);
			if(aBitmap != null)
			{
				method.setHeader("content-type", "image/jpg");
				ByteArrayOutputStream jpg = new ByteArrayOutputStream();
				// JPEG quality 90 on a 0 to 100 scale; the compressed bytes are held fully in
				// memory before sending.
				aBitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
				// toByteArray returns a fresh copy on each call, so the stream and the length come
				// from two equal copies and the declared length matches the bytes sent.
				method.setEntity(new InputStreamEntity(new ByteArrayInputStream(jpg.toByteArray()), jpg.toByteArray().length));
			}
    		HttpResponse response = httpClient.execute(method);
    		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	    	{
				mapRet = new HashMap<String, Object>();

	    		Header [] headers = response.getAllHeaders(); 
	    		for(int i = 0; i < headers.length; i++)
	    		{
	    			final String strName = headers[i].getName();
					final String strValue = headers[i].getValue();
	    			if(strName.equals(SKAPI.KEY_RESULT))
	    			{
	    				mapRet.put(strName, strValue);
	    			}
	    		}
	    	}
		}
		catch(Exception e)
		{
		}

		return mapRet;
	}

	/**
	 * Each of name, icon URL and link URL is sent only when non-null, so a caller can change one
	 * field by passing null for the others; the key is always sent.
	 */
	public static Map<String, Object> setClient(String aStrName, String aStrIconURL, String aStrLinkURL, String strKey)
	{
		Map<String, Object> mapRet = null;

		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet method = createHttpGet(SKConst.URL_CLIENT_SET);
			if(aStrName != null)
			{
				method.setHeader(SKAPI.KEY_NAME, aStrName);
			}
			if(aStrIconURL != null)
			{
				method.setHeader(SKAPI.KEY_ICONURL, aStrIconURL);
			}
			if(aStrLinkURL != null)
			{
				method.setHeader(SKAPI.KEY_LINKURL, aStrLinkURL);
			}
			method.setHeader(SKAPI.KEY_KEY, strKey);
    		HttpResponse response = httpClient.execute(method);
    		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	    	{
				mapRet = new HashMap<String, Object>();

	    		Header [] headers = response.getAllHeaders(); 
	    		for(int i = 0; i < headers.length; i++)
	    		{
	    			final String strName = headers[i].getName();
					final String strValue = headers[i].getValue();
	    			if(strName.equals(SKAPI.KEY_RESULT))
	    			{
	    				mapRet.put(strName, strValue);
	    			}
	    		}
	    	}
		}
		catch(Exception e)
		{
		}
		
		return mapRet;
	}

	/**
	 * Parses the body as XML and turns each start tag named champ, at any depth, into one map;
	 * other elements are skipped. The list is stored under KEY_DATA and is empty when no champ tag
	 * appears.
	 */
	public static Map<String, Object> getChamp()
	{
		Map<String, Object> mapRet = null;

		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet method = createHttpGet(SKConst.URL_CHAMP_GET);
    		HttpResponse response = httpClient.execute(method);
    		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	    	{
				mapRet = new HashMap<String, Object>();

				final ArrayList<Map> arrData = new ArrayList<Map>();
				InputStream inputStream = response.getEntity().getContent();
				XmlPullParser xmlPullParser = Xml.newPullParser();
				xmlPullParser.setInput(inputStream, "UTF-8");
				int e = xmlPullParser.getEventType();
				while(e != XmlPullParser.END_DOCUMENT)
				{
					if(e == XmlPullParser.START_TAG && xmlPullParser.getName().equals("champ"))
					{
						Map<String, String> mapChamp = new HashMap<String, String>();
						// Attributes are looked up with no namespace and exact names; a missing
						// attribute gives a null value in the map. The keys reuse the KEY_ header
						// names so a champ map reads like getComment's result.
						mapChamp.put(SKAPI.KEY_NAME, xmlPullParser.getAttributeValue(null, "Name"));
						mapChamp.put(SKAPI.KEY_ICONURL, xmlPullParser.getAttributeValue(null, "IconURL"));
						mapChamp.put(SKAPI.KEY_LINKURL, xmlPullParser.getAttributeValue(null, "LinkURL"));
						mapChamp.put(SKAPI.KEY_TARUID, xmlPullParser.getAttributeValue(null, "TaruID"));
						mapChamp.put(SKAPI.KEY_COMMENT, xmlPullParser.getAttributeValue(null, "Comment"));
						arrData.add(mapChamp);
					}
					// next() advances to the following event; the loop ends at END_DOCUMENT, and
					// malformed XML throws, which makes the whole call return null.
					e = xmlPullParser.next();
				}
				mapRet.put(SKAPI.KEY_DATA, arrData);
	    	}
		}
		catch(Exception e)
		{
		}

		return mapRet;
	}

	/**
	 * Reads the body line by line and keeps only the second tab-separated field of each; for
	 * "3\tHello" the list gets "Hello". Order of the list follows the body.
	 */
	public static Map<String, Object> getOfficialComment()
	{
		Map<String, Object> mapRet = null;

		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet method = createHttpGet(SKConst.URL_OFFICIAL_CMT_GET);
    		HttpResponse response = httpClient.execute(method);
    		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	    	{
				mapRet = new HashMap<String, Object>();

				InputStream inputStream = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, SKAPI.DEFAULT_CHARSET));
				ArrayList<String> arrData = new ArrayList<String>();
				while(true)
				{
					String strLine = reader.readLine();
					if(strLine == null)
					{
						break;
					}
	
					String[] arrSplit = strLine.split("\t");
					String strComment = arrSplit[1];
					arrData.add(strComment);
				}
				mapRet.put(SKAPI.KEY_DATA, arrData);
			}
		}
		catch(Exception e)
		{
		}

		return mapRet;
	}
	
	/**
	 * Sends the ome value, taru id and key as headers and returns x-result; RESULT_SETOME_TIMEOUT
	 * is among the codes that value can carry.
	 */
	public static Map<String, Object> setOme(int aOme, int aTaruID, String aStrKey)
	{
		Map<String, Object> mapRet = null;

		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet method = createHttpGet(SKConst.URL_OME_SET);
			method.setHeader(SKAPI.KEY_OME, "" + aOme);
			method.setHeader(SKAPI.KEY_TARUID, "" + aTaruID);
			method.setHeader(SKAPI.KEY_KEY, aStrKey);
			HttpResponse response = httpClient.execute(method);
    		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	    	{
				mapRet = new HashMap<String, Object>();

	    		Header [] headers = response.getAllHeaders(); 
	    		for(int i = 0; i < headers.length; i++)
	    		{
	    			final String strName = headers[i].getName();
					final String strValue = headers[i].getValue();
	    			if(strName.equals(SKAPI.KEY_RESULT))
	    			{
	    				mapRet.put(strName, strValue);
	    			}
	    		}
	    	}
		}
		catch(Exception e)
		{
		}

		return mapRet;
	}

	/**
	 * Needs no key; returns x-result and x-ome from headers when present.
	 */
	public static Map<String, Object> getOme(int aTaruID)
	{
		Map<String, Object> mapRet = null;

		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet method = createHttpGet(SKConst.URL_OME_GET);
			method.setHeader(SKAPI.KEY_TARUID, "" + aTaruID);
			HttpResponse response = httpClient.execute(method);
    		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	    	{
				mapRet = new HashMap<String, Object>();

	    		Header [] headers = response.getAllHeaders(); 
	    		for(int i = 0; i < headers.length; i++)
	    		{
	    			final String strName = headers[i].getName();
					final String strValue = headers[i].getValue();
					if(strName.equals(SKAPI.KEY_RESULT) || strName.equals(SKAPI.KEY_OME))
	    			{
	    				mapRet.put(strName, strValue);
	    			}
				}
	    	}
		}
		catch(Exception e)
		{
		}

		return mapRet;
	}

	/**
	 * Sends the invite code and the caller's key; the x-result value pairs with the RESULT_INVITE_
	 * codes.
	 */
	public static Map<String, Object> invite(String aStrInviteCode, String aStrKey)
	{
		Map<String, Object> mapRet = null;

		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet method = createHttpGet(SKConst.URL_INVITE);
			method.setHeader(SKAPI.KEY_INVITECODE, aStrInviteCode);
			method.setHeader(SKAPI.KEY_KEY, aStrKey);
			HttpResponse response = httpClient.execute(method);
    		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	    	{
				mapRet = new HashMap<String, Object>();

	    		Header [] headers = response.getAllHeaders(); 
	    		for(int i = 0; i < headers.length; i++)
	    		{
	    			final String strName = headers[i].getName();
					final String strValue = headers[i].getValue();
	    			if(strName.equals(SKAPI.KEY_RESULT))
	    			{
	    				mapRet.put(strName, strValue);
	    			}
	    		}
	    	}
		}
		catch(Exception e)
		{
		}

		return mapRet;
	}

	/**
	 * Keeps only body lines exactly 256 characters long; shorter or longer lines, blank lines
	 * included, are dropped without error, so the list under KEY_DATA may be empty.
	 */
	public static Map<String, Object> checkPresent(String aStrKey)
	{
		Map<String, Object> mapRet = null;

		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet method = createHttpGet(SKConst.URL_CHECKPRESENT);
			method.setHeader(SKAPI.KEY_KEY, aStrKey);
			HttpResponse response = httpClient.execute(method);
    		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	    	{
				mapRet = new HashMap<String, Object>();

				InputStream inputStream = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, SKAPI.DEFAULT_CHARSET));
				ArrayList<String> arrData = new ArrayList<String>();
				while(true)
				{
					String strLine = reader.readLine();
					if(strLine == null)
					{
						break;
					}

					if(strLine.length() == 256)
					{
						arrData.add(strLine);
					}
				}
				mapRet.put(SKAPI.KEY_DATA, arrData);
	    	}
		}
		catch(Exception e)
		{
		}

		return mapRet;
	}

	/**
	 * POST with no body, only the key and the common headers; returns x-result when present.
	 */
	public static Map<String, Object> withdraw(String strKey)
	{
		Map<String, Object> mapRet = null;

		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost method = createHttpPost(SKConst.URL_WITHDRAW);
			method.setHeader(SKAPI.KEY_KEY, strKey);
    		HttpResponse response = httpClient.execute(method);
    		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	    	{
				mapRet = new HashMap<String, Object>();

	    		Header [] headers = response.getAllHeaders(); 
	    		for(int i = 0; i < headers.length; i++)
	    		{
	    			final String strName = headers[i].getName();
					final String strValue = headers[i].getValue();
	    			if(strName.equals(SKAPI.KEY_RESULT))
	    			{
	    				mapRet.put(strName, strValue);
	    			}
	    		}
	    	}
		}
		catch(Exception e)
		{
		}

		return mapRet;
	}

	/**
	 * Returns the x-ad header when present; a 200 response without it gives an empty map, not
	 * null.
	 */
	public static Map<String, Object> ad()
	{
		Map<String, Object> mapRet = null;

		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet method = createHttpGet(SKConst.URL_AD);
    		HttpResponse response = httpClient.execute(method);
    		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	    	{
				mapRet = new HashMap<String, Object>();

	    		Header [] headers = response.getAllHeaders(); 
	    		for(int i = 0; i < headers.length; i++)
	    		{
	    			final String strName = headers[i].getName();
					final String strValue = headers[i].getValue();
	    			if(strName.equals(SKAPI.KEY_AD))
	    			{
	    				mapRet.put(strName, strValue);
	    			}
	    		}
	    	}
		}
		catch(Exception e)
		{
		}

		return mapRet;
	}
	
	/**
	 * Shared by every GET call; the x-client value is the client name joined to "2.0.1" with a
	 * slash, the same form regist sends.
	 */
	private static HttpGet createHttpGet(String aStrURL)
	{
		HttpGet method = new HttpGet(aStrURL);
		method.setHeader(SKAPI.KEY_ACCEPTLANGUAGE, KurohigeApplication.m_strAcceptLanguage);
		method.setHeader(SKAPI.KEY_CLIENT, KurohigeApplication.m_strSKClientName + "/" + "2.0.1");
		return method;
	}

	/**
	 * POST counterpart of createHttpGet with the same two headers; callers add their own key
	 * header and body afterwards.
	 */
	private static HttpPost createHttpPost(String aStrURL)
	{
		HttpPost method = new HttpPost(aStrURL);
		method.setHeader(SKAPI.KEY_ACCEPTLANGUAGE, KurohigeApplication.m_strAcceptLanguage);
		method.setHeader(SKAPI.KEY_CLIENT, KurohigeApplication.m_strSKClientName + "/" + "2.0.1");
		return method;
	}
}
