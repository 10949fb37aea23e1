/*
 * Trims a string and swaps quote, ampersand, angle brackets and double quote for their escaped
 * forms, or back again. ruleOut undoes the pairs in reverse order, so "&amp;lt;" comes back as
 * "&lt;" and not "<".
 */
package brinorix.frame.util;

public class StringUtil {

	private static String[]rule={"'","''","&","&amp;","<","&lt;",">","&gt;","\"","&quot;"};
	
	public static String ruleIn(String str){
		if(str==null){
			return str;
		}
		String temp=str.trim();
		for(int i=0;i<rule.length;i+=2){
			temp=temp.replaceAll(rule[i], rule[i+1]);
		}
		return temp;
	}
	
	public static String ruleOut(String str){
		if(str==null){
			return str;
		}
		String temp=str.trim();
		for(int i=rule.length-2;i>=0;i-=2){
			temp=temp.replaceAll(rule[i+1], rule[i]);
		}
		return temp;
	}
	
}
