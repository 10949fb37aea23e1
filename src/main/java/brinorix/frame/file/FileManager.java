package brinorix.frame.file;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Properties;

/**
 * 文件操作
 */
public class FileManager
{
	/**
	 * 读取Properties文件
	 * @param address
	 * @return
	 * @throws Exception
	 */
	public static Properties getProperties(String address) throws Exception
	{
		Properties properties = new Properties();
		InputStream input = null;
		try
		{
			// The address is a file system path, turned into a file URL before it is opened.
			URL url = new File(address).toURI().toURL();
			input = url.openStream();
			properties.load(input);
			// Closing again in finally is harmless; it also covers the path where load throws.
			input.close();
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			try 
			{
				if(input != null)
				{
					input.close();
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return properties;
	}

	/**
	 * 删除文件
	 * @param address 文件地址
	 * @return
	 */
	public static boolean delete(String address)
	{
		File f = new File(address);
		return f.delete();
	}
	
	/**
	 * 创建目录
	 * @param address 目录地址
	 * @return
	 */
	public static boolean mkdir(String address)
	{
		boolean flag = true;
		File f = new File(address);
		// Returns true if the path already exists, even if it is a regular file; only one level is
		// created.
		if(!f.exists())
		{
			flag = f.mkdir();
		}
		return flag;
	}
	
	/**
	 * 是否是个文件
	 * @param address 文件地址
	 * @return
	 * @throws Exception
	 */
	public static boolean isFile(String address) throws Exception
	{
		File file = new File(address);
		return file.isFile();
	}
	
	/**
	 * 是否存在
	 * @param address
	 * @return
	 * @throws Exception
	 */
	public static boolean isExist(String address) throws Exception
	{
		File file = new File(address);
		return file.exists();
	}
	
	/**
	 * 获得类所在位置的上级目录
	 * @param clazz
	 * @return
	 */
	public static String getAddress(Class<?> clazz)
	{
		URL url = clazz.getProtectionDomain().getCodeSource().getLocation();
		String address = url.getFile();
		// The code location is URL encoded; the path is decoded fully further down.
		address = address.replaceAll("%20"," ");
		int index = address.lastIndexOf("/");
		// Takes two levels off the path. For "/a/b/lib/x.jar" the first cut gives "/a/b/lib" and
		// the second "/a/b/", ending with a slash. The index > 3 check keeps very short paths from
		// being cut down to the root.
		if(index > 3)
		{
			address = address.substring(0,index);
		}
		index = address.lastIndexOf("/");
		if(index > 3)
		{
			address = address.substring(0,index + 1);
		}
		try
		{
			// A plus sign is a plain character in a path, not an encoded space.
			address = URLDecoder.decode(address.replace("+","%2B"),"UTF-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return address;
	}
}
