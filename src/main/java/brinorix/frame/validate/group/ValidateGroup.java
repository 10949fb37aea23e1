/*
 * Keeps named validators in a map: create gets one from ValidateFactory, loads it from a file path
 * read from properties, and stores it under the name. get returns it, close(name) removes and
 * releases one, and close() releases them all. Close failures become ValidateException, except in
 * close(), which prints them and goes on.
 */
package brinorix.frame.validate.group;

import brinorix.frame.exception.ValidateException;
import brinorix.frame.validate.factory.ValidateFactory;
import brinorix.frame.validate.inter.Validate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ValidateGroup {
	private Map<String, Validate> group = null;
	
	public ValidateGroup() {
		group = new HashMap<String, Validate>();
	}
	
	/**
	 * This null-safe helper is shared by both public close methods. It passes a ValidateException
	 * on unchanged and wraps any other exception in one.
	 */
	private void close(Validate vaildata) throws ValidateException {
		if(vaildata == null) {
			return;
		}
		
		try {			
			vaildata.close();
		} catch(ValidateException e) {
			throw e;
		} catch(Exception e) {
			throw new ValidateException(e);
		}
	}
	
	public void create(String name, Properties properties) throws ValidateException {
		if(group == null) {
			return;
		}
		
		Validate vaildate = null;
		
		try {			
			vaildate = ValidateFactory.getDom4jValidate();
			// The property key is the name plus ".validate.file", so the name "user" reads the
			// property "user.validate.file".
			vaildate.load(properties.getProperty(name+".validate.file"));
			
			// The validator is stored only after load returns, so get never returns one whose load
			// threw.
			group.put(name, vaildate);
		} catch(ValidateException e) {
			throw e;
		} catch(Exception e) {
			close(vaildate);
			
			throw new ValidateException(e);
		}		
	}
	
	public void close(String name) throws ValidateException {
		if(group == null) {
			return;
		}
		
		try {			
			// The entry is removed before closing, so the name leaves the group even if close
			// throws. An unknown name gives null, which the helper ignores.
			Validate vaildate = group.remove(name);
			
			close(vaildate);
		} catch(ValidateException e) {
			throw e;
		} catch(Exception e) {
			throw new ValidateException(e);
		}
	}
	
	public void close() {
		if(group == null) {
			return;
		}
		
		Set set = group.entrySet();
		Map.Entry entry = null;
		Validate vaildate = null;
		Iterator iter = set.iterator();
		
		// Each entry has its own try, so a failing close is printed and the loop moves on to the
		// remaining validators.
		while(iter.hasNext()) {
			try {
				entry = (Map.Entry)iter.next();
				vaildate = (Validate)entry.getValue();
				
				if(vaildate == null) {
					continue;
				}
				
				close(vaildate);
			} catch(ValidateException e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public Validate get(String name) {
		if(group == null) {
			return null;
		}
		
		return group.get(name);
	}
}
