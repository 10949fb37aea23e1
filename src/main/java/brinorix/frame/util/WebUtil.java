/*
 * Servlet helpers for client addresses taken from headers, same-site Referer checks, HTTPS
 * detection, markup filtering, session timeouts and CORS headers. Address and markup checks go
 * through RegexpUtil.
 */
package brinorix.frame.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class WebUtil {

	/**
	 * 108000 seconds is 30 hours.
	 */
	public static String STRICT_TRANSPORT_SECURITY="max-age=108000;includeSubDomains";
	
	public static String REGEXP_ADDRESS="^[0-9a-zA-Z.:,]{7,40}$";

	/**
	 * Matches '<' or %3C, then non-space characters, then '>' or %3E, as in "<b>" or "%3Cb%3E".
	 */
	public static String REGEXP_CSS="((\\%3C)|<)[^ ]+((\\%3E)|>)";
	
	public static boolean isSql(String value){
		boolean flag=true;
		if(value==null||value.equals("")){
			return flag;
		}
		return flag;
	}
	
	public static String setSql(String value){
		if(isSql(value)){
			return value;
		}else{
			return value;
		}
	}

	public static boolean isCss(String value){
		boolean flag=true;
		// Null and empty values pass, and only a REGEXP_CSS match fails, after which setCss
		// returns defaultValue.
		if(value==null||value.equals("")){
			return flag;
		}
		if(RegexpUtil.match(REGEXP_CSS,value)){
			flag=false;
		}
		return flag;
	}
	
	public static String setCss(String value,String defaultValue){
		if(isCss(value)){
			return value;
		}else{
			return defaultValue;
		}
	}
	
	public static boolean isRequestForgery(HttpServletRequest request){
		// Returns true when the Referer is absent, empty or on this site, and false otherwise.
		boolean flag=false;
		String url=request.getRequestURL().toString();
		String loca=request.getRequestURI();
		String referer=request.getHeader("Referer");
        url=url.substring(0,url.lastIndexOf(loca));
        // The site prefix must end where the Referer's host and port end.
        if(referer==null||referer.equals("")||(referer+"/").indexOf(url+"/")==0){
        	flag=true;
        }
        return flag;
	}
	
	public static boolean isRequestHttps(HttpServletRequest request){
		boolean flag=false;
		if(request!=null){
			String url=request.getRequestURL().toString();
			if(url.indexOf("https:")==0){
				flag=true;
			}
		}
		return flag;
	}
	
	public static String getRequestAddress(HttpServletRequest request){
		String address=getAgentAddress(request);
		if(address==null){
			address=getRemoteAddress(request);
		}
		return address;
	}

	public static String getAgentAddress(HttpServletRequest request){
		String address=null;
		if(request!=null){
			address=request.getHeader("x-forwarded-for");
			// x-real-ip is tried when x-forwarded-for is absent, empty or "unknown".
			if(address==null||address.length()==0|| "unknown".equalsIgnoreCase(address)){
				address=request.getHeader("x-real-ip");
			}
			if(address==null||address.equals("")){
				return null;
			}
			if(!RegexpUtil.match(REGEXP_ADDRESS, address)){
				address=null;
			}
		}
		return address;
	}
	
	public static String getRemoteAddress(HttpServletRequest request){
		String address=null;
		if(request!=null){
			address=request.getRemoteAddr();
			if(address==null||address.equals("")){
				return null;
			}
			if(!RegexpUtil.match(REGEXP_ADDRESS, address)){
				address=null;
			}
		}
		return address;
	}
	
	public static boolean setSessionTimeout(HttpSession session,int timeout){
		boolean flag=false;
		if(session!=null){
			// timeout is in minutes, so 30 becomes 1800 seconds.
			session.setMaxInactiveInterval(timeout*60);
			flag=true;
		}
		return flag;
	}
	
	public static void setCross(HttpServletRequest request,HttpServletResponse response,String origin,String headers,String methods,int maxage,boolean credentials){
		if(response==null||request==null){
			return;
		}
		if(origin==null||origin.equals("")){
			origin=request.getHeader("Referer");
			if(origin!=null){
				origin=origin.substring(0,origin.indexOf("/",origin.indexOf("//")+2));
			}else{
				origin="*";
			}
		}
		if(headers==null||headers.equals("")){
			headers="*";
		}
		if(methods==null||methods.equals("")){
			methods="GET,POST";
		}
		// addHeader appends rather than replaces, so calling this twice on one response repeats
		// each header.
		response.addHeader("Access-Control-Allow-Origin", origin);
		response.addHeader("Access-Control-Allow-Headers", headers);
		response.addHeader("Access-Control-Allow-Methods", methods);
		response.addHeader("Access-Control-Allow-Credentials", credentials+"");
		response.addHeader("Access-Control-Max-Age", String.valueOf(maxage));
	}
}
