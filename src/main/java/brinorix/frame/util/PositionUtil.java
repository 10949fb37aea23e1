/*
 * Converts longitude/latitude to a quadtree key and back, and lists the keys around a cell. The
 * box is held as {minLon, maxLon, minLat, maxLat} and each digit halves both ranges: 0 is
 * north-west, 1 north-east, 2 south-west and 3 south-east. traversal turns a key into a grid row
 * and column with keyToCoor, steps across the neighbours and rebuilds their keys with coorToKey.
 */
package brinorix.frame.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 位置工具
 * 
 * 
 */
public class PositionUtil {

	/**
	 * 根据位置码转经纬度
	 * 
	 * @param key 位置码
	 * @param maxLevel 最大级别
	 * @return 经纬度坐标 || 经度:0,纬度:1
	 */
	public static double[] decode(String key,int maxLevel){
		if(key==null||key.length()<1){
			return null;
		}
		double[]area={-180.0,180.0,-90.0,90.0};
		char[]ch=key.toCharArray();
		for(int i=0;i<ch.length;i++){
			// Other characters leave the box unchanged. "13" narrows it to lon 0..180, lat 0..90,
			// then to lon 90..180, lat 0..45, and the centre of that cell, (135, 22.5), is
			// returned.
			if(ch[i]-'0'==0){
				area[1]=(area[0]+area[1])/2;
				area[2]=(area[2]+area[3])/2;
			}else if(ch[i]-'0'==1){
				area[0]=(area[0]+area[1])/2;
				area[2]=(area[2]+area[3])/2;
			}else if(ch[i]-'0'==2){
				area[1]=(area[0]+area[1])/2;
				area[3]=(area[2]+area[3])/2;
			}else if(ch[i]-'0'==3){
				area[0]=(area[0]+area[1])/2;
				area[3]=(area[2]+area[3])/2;
			}
		}
		double[]lonlat=new double[2];
		lonlat[0]=(area[0]+area[1])/2;
		lonlat[1]=(area[2]+area[3])/2;
		return lonlat;
	}
	
	/**
	 * 根据经纬度转位置码
	 * 
	 * @param lon 经度
	 * @param lat 纬度
	 * @param maxLevel 最大级别
	 * @return 位置码
	 */
	public static String encode(double lon,double lat,int maxLevel){
		return encode(new double[]{lon,lat},maxLevel);
	}
	
	/**
	 * 根据经纬度转位置码
	 * 
	 * @param lonlat 经纬度坐标 || 经度:0,纬度:1
	 * @param maxLevel 最大级别
	 * @return 位置码
	 */
	public static String encode(double[]lonlat,int maxLevel){
		StringBuffer key=new StringBuffer();
		double[]area={-180.0,180.0,-90.0,90.0};
		// Example: (100, 30) at maxLevel 2 lies north-east of (0, 0), giving 1, then south-east of
		// (90, 45), giving 3, so the key is "13".
		quad(lonlat, area, key,maxLevel);
		return key.toString();
	}
	
	/**
	 * 查询指定位置码周围层次的位置码
	 * 
	 * @param key 位置码
	 * @param maxParent 层次
	 * @return 周围的位置码以及本身位置码的集合
	 */
	public static List<String>traversal(String key,int maxParent){
		List<String>list=new ArrayList<String>();
		// Keys under three digits give an empty list, so the coordinate form of traversal needs
		// maxLevel 3 or more.
		if(key==null||key.length()<3){
			return list;
		}
		int[]coor=keyToCoor(key);
		int row=key.length();
		for(int i=coor[0]-maxParent;i<=coor[0]+maxParent;i++){
			for(int j=coor[1]-maxParent;j<=coor[1]+maxParent;j++){
				// Cells outside 0..2^row-1 are skipped, so edge cells get fewer neighbours and
				// nothing wraps. With maxParent 1, a cell inside the grid yields 9 keys, its own
				// key included.
				if(i<0||j<0||i>=Math.pow(2, row)||j>=Math.pow(2, row)){
					continue;
				}
				String temp=coorToKey(i,j,row);
				list.add(temp);
			}
		}
		return list;
	}
	
	/**
	 * 查询指定经纬度周围层次的位置码
	 * 
	 * @param lon 经度
	 * @param lat 纬度
	 * @param maxLevel 位置码最大级别
	 * @param maxParent 层次
	 * @return 周围的位置码以及本身位置码的集合
	 */
	public static List<String>traversal(double lon,double lat,int maxLevel,int maxParent){
		String key=encode(lon,lat,maxLevel);
		return traversal(key,maxParent);
	}
	
	private static void quad(double[]lonlat,double[]area,StringBuffer key,int maxLevel){
		// Takes any number of lon/lat pairs. Digits stop once the pairs fall in different
		// quadrants, and null or odd-length input adds none.
		if(lonlat==null||lonlat.length<=0||lonlat.length%2==1){
			return;
		}
		int[]k=new int[lonlat.length/2];
		for(int i=0;i<lonlat.length;i+=2){
			// A point on the middle latitude counts as north, and one on the middle longitude
			// counts as west.
			if(lonlat[i+1]>=(area[2]+area[3])/2&&lonlat[i+1]<=area[3]){
				if(lonlat[i]>=area[0]&&lonlat[i]<=(area[0]+area[1])/2){
					k[i/2]=0;
				}else{
					k[i/2]=1;
				}
			}else{
				if(lonlat[i]>=area[0]&&lonlat[i]<=(area[0]+area[1])/2){
					k[i/2]=2;
				}else{
					k[i/2]=3;
				}
			}
		}
		for(int j=0;j<k.length;j++){
			if(k[0]!=k[j]){
				return;
			}
		}
		if(k[0]==0){
			area[1]=(area[0]+area[1])/2;
			area[2]=(area[2]+area[3])/2;
		}else if(k[0]==1){
			area[0]=(area[0]+area[1])/2;
			area[2]=(area[2]+area[3])/2;
		}else if(k[0]==2){
			area[1]=(area[0]+area[1])/2;
			area[3]=(area[2]+area[3])/2;
		}else{
			area[0]=(area[0]+area[1])/2;
			area[3]=(area[2]+area[3])/2;
		}
		key.append(k[0]);
		// The digit is appended before this test, so maxLevel 1 or below still yields one digit.
		if(key.length()<maxLevel){
			quad(lonlat, area, key,maxLevel);
		}
	}
	
	private static int[] keyToCoor(String key){
		char []ch=key.toCharArray();
		int[]coor=new int[2];
		for(int i=0;i<ch.length;i++){
			// Digits 2 and 3 set a row bit (south) and digits 1 and 3 set a column bit (east), so
			// "13" gives row 1, column 3.
			if(ch[i]-'0'==0){
				coor[0]=coor[0]*2;
				coor[1]=coor[1]*2;
			}else if(ch[i]-'0'==1){
				coor[0]=coor[0]*2;
				coor[1]=coor[1]*2+1;
			}else if(ch[i]-'0'==2){
				coor[0]=coor[0]*2+1;
				coor[1]=coor[1]*2;
			}else{
				coor[0]=coor[0]*2+1;
				coor[1]=coor[1]*2+1;
			}
		}
		return coor;
	}
	
	private static String coorToKey(int lon,int lat,int len){
		StringBuffer key=new StringBuffer();
		int x=0,y=0;
		for(int i=0;i<len;i++){
			// Builds the low bits first and then reverses: (1, 3, 2) builds "31" and returns "13".
			x=lon%2;y=lat%2;
			if(x==0&&y==0){
				key.append("0");
			}else if(x==0&&y==1){
				key.append("1");
			}else if(x==1&&y==0){
				key.append("2");
			}else if(x==1&&y==1){
				key.append("3");
			}
			lon/=2;lat/=2;
		}
		return key.reverse().toString();
	}
}
