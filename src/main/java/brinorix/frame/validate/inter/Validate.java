/*
 * Declares a validator that is loaded from a named file and released by close. Its getForm
 * overloads return form data at three levels of nesting.
 */
package brinorix.frame.validate.inter;

import brinorix.frame.exception.ValidateException;

import java.util.Map;

public interface Validate {
	public void load(String fname) throws ValidateException;
	
	public void close() throws ValidateException;
	
	public Map<String, Map<String, String>> getForm(String fname);
	
	public Map<String, String> getForm(String fname, String form);
	
	public String getForm(String fname, String form, String name);
	
	public Field getField(String form, String name);
	
	public String testField(String form, String name, String content); 
}
