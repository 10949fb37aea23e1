/*
 * Checks a licence file. parse reads the value attribute of each child of the XML root into a
 * Licence, or marks it 1 when the path is empty or not a file. read then hashes selected fields
 * and compares the result with the stored signature. A project licence with a matching signature
 * is accepted at once. A local licence must also pass a date check and then board, CPU and IP
 * checks, and read returns at the first failure, so the state names the earliest failed check.
 */
package brinorix.frame.licence;

import brinorix.frame.exception.SecuritysException;
import brinorix.frame.security.SecurityUtil;
import brinorix.frame.util.SystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * @Title:LicenceVerify.java
 * @description 授权控制类
 */
public class LicenceVerify {
	
	/**
	 * <b>function:</b>读取授权文件信息
	 * @param project 项目名称
	 * @param path 授权文件路径
	 * @return Licence 授权信息对象
	 */
	public static Licence read(String project,String path){
		//解析授权文件
		Licence licence = parse(path);
		//密文
		String sign = null;
		// The digest input joins count, date, board serial, CPU, IP and project as one string in
		// that order, so a signer must join the same values the same way; a null field joins as
		// the text null.
		try {
			// Null is treated as the empty project, which selects the local machine checks and
			// keeps project non-null for the mismatch branch.
			if (project == null) {
				project = "";
			}
			//生成摘要
			sign = SecurityUtil.encryptionSHA2_512(licence.getCount() + licence.getDate() + licence.getMac() 
					+ licence.getCpu() + licence.getIp() + project);
		} catch (SecuritysException e) {
			// If hashing fails, sign stays null and the licence falls to the mismatch branch.
			e.printStackTrace();
		}
		//判断授权是否正确
		if (sign != null && sign.equals(licence.getSign())) {
			//判断授权类型
			if(project != null && !project.equals("")){
				//项目授权
				licence.setState(0);
				// A project licence skips the date and hardware checks; only the signature binds
				// it.
				return licence;
			}else{
				//本机基本授权
				boolean dateFlag = false;
				boolean macFlag = false;
				boolean cpuFlag = false;
				boolean ipFlag = false;
				//判断日期是否有效
				if (licence.getDate() != null && !licence.getDate().equals("")) {
					try {
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
						Date date = dateFormat.parse(licence.getDate());
						// The date parses to local midnight at the start of that day, so validity
						// ends when that day begins; an empty or unparsable date leaves dateFlag
						// false and gives state 2.
						if (date.getTime() > System.currentTimeMillis()) {
							dateFlag = true;
						}
					} catch (Exception e) {}
				}
				if (!dateFlag) {
					licence.setState(2);
					return licence;
				}
				//获取本地主板信息
				ArrayList<String> list = SystemUtil.getMacSerial();
				// Unlike CPU and IP, an empty board value in the licence, or no serials found
				// locally, fails with state 3.
				if (list != null && list.size() > 0) {
					if (licence.getMac() != null && !licence.getMac().equals("")) {
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).equals(licence.getMac())) {
								macFlag = true;
								break;
							}
						}
					} else {
						macFlag = false;
					}
				}
				if (!macFlag) {
					licence.setState(3);
					return licence;
				}
				// An empty CPU value means no CPU restriction; otherwise one local serial must
				// equal it exactly, else state 4.
				if (licence.getCpu() != null && !licence.getCpu().equals("")) {
					list = SystemUtil.getCpuSerial();
					if (list != null && list.size() > 0) {
						for (int i = 0; i < list.size(); i++){
							if (list.get(i).equals(licence.getCpu())) {
								cpuFlag = true;
								break;
							}
						}
					}
				} else {
					cpuFlag = true;
				}
				if (!cpuFlag) {
					licence.setState(4);
					return licence;
				}
				if (licence.getIp() != null && !licence.getIp().equals("")) {
					HashSet<String> set = SystemUtil.getNetworkAddress();
					if(set != null){
						String temp = null;
						Iterator<String> iterator = set.iterator();
						while(iterator.hasNext()){
							temp = iterator.next();
							// Local addresses are upper-cased but the licence value is not, so the
							// stored IP must already be upper case to match.
							temp = temp.toUpperCase();
							if(temp.equals(licence.getIp())){
								ipFlag = true;
								break;
							}
						}
					}
				} else {
					ipFlag = true;
				}
				if (!ipFlag) {
					licence.setState(5);
					return licence;
				}
				licence.setState(0);
				return licence;
			}
		} else {
			//授权加密摘要不一致
			if (licence.getState() == 1) {
				return licence;
			}
			// 7 marks a failed project signature and 6 a failed local one.
			if(!project.equals("")){
				licence.setState(7);
			}else{
				licence.setState(6);
			}
			return licence;
		}
	}
	
	/**
	 * <b>function:</b>解析授权文件
	 * @param path 授权文件路径
	 * @return Licence 授权信息对象
	 */
	private static Licence parse(String path){
		//授权对象
		Licence licence = new Licence();
		//判断授权文件是否存在
		if (path != null && !path.equals("")) {
			File file = new File(path);
			if (file != null && file.isFile()) {
				FileInputStream inputStream = null;
				Element element = null;
				// An absent element leaves its field unset, while a non-numeric version or count
				// throws and ends parsing early.
				try {
					//初始化输入流
					inputStream = new FileInputStream(path);
					//解析xml文档
					SAXReader saxReader = new SAXReader();
					//禁止加载外部实体
					saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					Document document = saxReader.read(inputStream);
					Element root = document.getRootElement();
					//获取版本信息
					element = root.element("version");
					if (element != null) {
						licence.setVersion(Double.parseDouble(element.attributeValue("value")));
					}
					//获取最大主机客户端数量
					element = root.element("count");
					if (element != null) {
						licence.setCount(Integer.parseInt(element.attributeValue("value")));
					}
					//获取授权用户名称
					element = root.element("name");
					if (element != null) {
						licence.setName(element.attributeValue("value"));
					}
					//获取授权电话号码
					element = root.element("phone");
					if (element != null) {
						licence.setPhone(element.attributeValue("value"));
					}
					//获取授权信息
					element = root.element("info");
					if (element != null) {
						licence.setInfo(element.attributeValue("value"));
					}
					//获取授权日期
					element = root.element("date");
					if (element != null) {
						licence.setDate(element.attributeValue("value"));
					}
					//获取主机主板序号
					element = root.element("mac");
					if (element != null) {
						licence.setMac(element.attributeValue("value"));
					}
					//获取主机CPU序号
					element = root.element("cpu");
					if (element != null) {
						licence.setCpu(element.attributeValue("value"));
					}
					//获取主机ip地址
					element = root.element("ip");
					if (element != null) {
						licence.setIp(element.attributeValue("value"));
					}
					//获取该授权对应的项目编号
					element = root.element("project");
					if (element != null) {
						licence.setProject(element.attributeValue("value"));
					}
					//获取该授权能允许该项目在每台主机上的运行数量
					element = root.element("count");
					if (element != null) {
						licence.setCount(Integer.parseInt(element.attributeValue("value")));
					}
					//获取数字签名
					element = root.element("sign");
					if (element != null) {
						licence.setSign(element.attributeValue("value"));
					}
					//设置授权状态
					licence.setState(0);
				} catch (Exception e) {
					// On a parse error the fields read so far are kept, state 0 is not set here,
					// and read still hashes whatever was filled.
					e.printStackTrace();
				}
				// Closing sits outside the parse try so the stream is released whether parsing
				// succeeded or failed.
				try {
					//关闭输入流
					if(inputStream != null){
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				//授权文件不存在
				licence.setState(1);
			}
		} else {
			//授权文件路径为空
			licence.setState(1);
		}
		return licence;
	}
}
