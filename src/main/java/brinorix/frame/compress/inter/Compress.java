package brinorix.frame.compress.inter;

import brinorix.frame.compress.object.CompressData;

import java.util.List;

/**
 * Contract for packing a list of CompressData into one byte array under a pack id, and reading it
 * back.
 */
public interface Compress 
{
	/**
	 * 解析压缩文件的内容
	 * @param data 压缩的文件内容
	 * @return
	 * @throws Exception
	 */
	public List<CompressData> parse(byte[] data) throws Exception;
	
	/**
	 * 打压缩文件
	 * @param list 需要压缩的数据
	 * @param packId 压缩包Key
	 * @return
	 * @throws Exception
	 */
	public byte[] zip(List<CompressData> list,int packId) throws Exception;
	
	/**
	 * 在压缩包中根据Type再次分组
	 * @param list 需要处理的数据
	 * @return
	 */
	public List<CompressData> handle(List<CompressData> list) throws Exception;
}
