package com.evtevel.extend;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * URL编码类, 把url中的路径、锚点和参数值按UTF-8编码
 */
public class UrlEncoder
{
	public static String encode(String strUrl)
	{	
		// 判断url前缀是否为 http:// 或 https://
		if(!strUrl.startsWith("http://") && !strUrl.startsWith("https://"))
		{
			// The prefix is added so that new URL() has a scheme and can parse host, path, query
			// and ref.
			strUrl = "http://"+strUrl;
		}
		
		// 校验url
		URL url;
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "";
		}
		
		String strEncode = "";
		// url协议 + host + port
		strEncode += url.getProtocol()+"://"+url.getHost()+(url.getPort() != -1 ? ":"+url.getPort() : "");
		
		try {
			// 路径
			String[] strPath = url.getPath().split("/");
			// Each path segment is encoded on its own so the "/" separators stay literal;
			// URLEncoder turns a space into "+".
			for(int i=0;i<strPath.length;++i)
			{
				strEncode += URLEncoder.encode(strPath[i],"UTF-8");
				if(i!=strPath.length-1)strEncode += "/";
			}
			// anchor
			boolean anchor = false;
			String strRef = "";
			int index = strUrl.indexOf('#');
			if(index != -1 && index-1<strUrl.length())
			{
				anchor = strUrl.charAt(index-1) == '/'?true:false;
			}
			if(url.getRef() != null)
			{
				if(anchor)strEncode += "/";
				// The ref is encoded and goes after the query, behind a literal "#".
				strRef = "#"+URLEncoder.encode(url.getRef(),"UTF-8");
			}

			// url参数
			String strQuery = url.getQuery();
			if(strQuery != null && strQuery.length() > 0 )
			{
				strEncode += "?";
				// Each pair is split at its first "="; only the value is encoded and the name is
				// appended as given. A name without "=" stays as it is.
				String [] strParts = strQuery.split("&");
				for(int i=0;i < strParts.length;++i)
				{
					String pair[] = strParts[i].split("=", 2);
					strEncode += pair[0] + (pair.length > 1 ? "=" + URLEncoder.encode(pair[1],"UTF-8") : "");
					if(i!=strParts.length-1)strEncode += "&";
				}
			}
			strEncode += strRef;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
		GameLogger.debug(strUrl + " URLencode result: "+strEncode);
		return strEncode;
	}

}
