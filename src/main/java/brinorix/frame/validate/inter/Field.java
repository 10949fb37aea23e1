/*
 * Declares a rule for one named form field. Its setters hold a format, a regex, a required flag,
 * string range bounds, int length bounds and a character mode. The methods that take content check
 * a value, and test returns a String rather than a boolean.
 */
package brinorix.frame.validate.inter;

public interface Field {
	public String test(String content); 
	
	public boolean isRequired(String content);
	
	public boolean isRegex(String content);
	
	public boolean isRange(String content);
	
	public boolean isLength(String content);
	
	public String getName();
	
	public void setName(String name);
	
	public String getFormat();
	
	public void setFormat(String format);
	
	public String getRegex();
	
	public void setRegex(String regex);
	
	public boolean isRequired();
	
	public void setRequired(boolean required);
	
	public String getMinRange();
	
	public void setMinRange(String minRange);
	
	public String getMaxRange();
	
	public void setMaxRange(String maxRange);
	
	public int getMinLength();
	
	public void setMinLength(int minLength);
	
	public int getMaxLength();
	
	public void setMaxLength(int maxLength);
	
	public int getCharMode();
	
	public void setCharMode(int mode);
}
