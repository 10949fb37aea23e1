/*
 * Hands out a new, empty Dom4jValidate on each call; it answers nothing until load is called on
 * it.
 */
package brinorix.frame.validate.factory;

import brinorix.frame.validate.dom4j.Dom4jValidate;
import brinorix.frame.validate.inter.Validate;

/**
 * 校验工厂
 */
public class ValidateFactory {

	/**
	 * 获取Dom4jValidate校验器
	 * 
	 * @return 校验器
	 */
	public static Validate getDom4jValidate() {
		return new Dom4jValidate();
	}
}
