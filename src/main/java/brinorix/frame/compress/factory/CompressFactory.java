/*
 * Hands out Compress instances; each call to getBasicCompress builds a new BasicCompress.
 */
package brinorix.frame.compress.factory;

import brinorix.frame.compress.basic.BasicCompress;
import brinorix.frame.compress.inter.Compress;

public class CompressFactory 
{
	/**
	 * 使用一般的压缩构建
	 * @return
	 */
	public static Compress getBasicCompress()
	{
		return new BasicCompress();
	}

}
