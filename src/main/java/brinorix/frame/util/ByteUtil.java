package brinorix.frame.util;

/**
 * 字节工具类
 */
public class ByteUtil {

    private static final char hexTable[] = "0123456789ABCDEF".toCharArray();

    /**
     * 字节数组复制
     *
     * @param sourceData  原字节数据
     * @param sourcePos   原字节数据索引
     * @param directData  目标字节数据
     * @param directPos   目标字节数据索引
     * @param copyENumber 复制字节数
     */
    public static void copyByte(byte[] sourceData, int sourcePos, byte[] directData, int directPos, int copyENumber) {
        if (sourceData == null || directData == null) {
            return;
        }

        int number = sourceData.length - sourcePos;

        // The copy is clamped to the bytes left in the source after sourcePos. The target still
        // has to have room for it.
        copyENumber = copyENumber > number ? number : copyENumber;

        System.arraycopy(sourceData, sourcePos, directData, directPos, copyENumber);
    }

    /**
     * 获取指定字节数组
     *
     * @param data  字节数据
     * @param pos   字节数据索引
     * @param count 字节数
     * @return 字节数组
     */
    public static byte[] getByte(byte[] data, int pos, int count) {
        if (data == null || pos < 0 || count < 0) {
            return null;
        }

        // A request longer than the bytes left after pos returns null rather than a short array.
        if (count > (data.length - pos)) {
            return null;
        }

        byte[] bytes = new byte[count];
        System.arraycopy(data, pos, bytes, 0, bytes.length);

        return bytes;
    }

    /**
     * 字节拼接
     *
     * @param bytes1 字节数组1
     * @param bytes2 字节数组2
     * @return 合并后的字节数组
     */
    public static byte[] mergeByte(byte[] bytes1, byte[] bytes2) {
        // When one side is null or empty, the other array itself is returned rather than a copy,
        // and it may be null.
        if (bytes1 == null || bytes1.length == 0) {
            return bytes2;
        }
        if (bytes2 == null || bytes2.length == 0) {
            return bytes1;
        }

        byte[] bytes = new byte[bytes1.length + bytes2.length];
        System.arraycopy(bytes1, 0, bytes, 0, bytes1.length);
        System.arraycopy(bytes2, 0, bytes, bytes1.length, bytes2.length);

        return bytes;
    }

    /**
     * 字节转换成字符串
     *
     * @param charsetName 字符串编码格式
     * @param bytes       字节数组
     * @param offset      起始位置
     * @param length      转换长度
     * @return 指定格式字符串
     */
    public static String byteToString(String charsetName, byte[] bytes, int offset, int length) {
        if (bytes == null) {
            return null;
        }

        String ret = null;

        try {
            // A null or empty charset falls back to the platform default. An unknown charset or a
            // bad range returns null.
            if (charsetName == null || charsetName.equals("")) {
                ret = new String(bytes, offset, length);
            } else {
                ret = new String(bytes, offset, length, charsetName);
            }
        } catch (Exception e) {
            return null;
        }

        return ret;
    }

    /**
     * 字节数组转换成符串
     *
     * @param charsetName 字符串编码格式
     * @param bytes       字节数组
     * @return 字节换成的指定格式字符串
     */
    public static String byteToString(String charsetName, byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        return byteToString(charsetName, bytes, 0, bytes.length);
    }

    /**
     * 字符串转成字节数组
     *
     * @param charsetName 字符串编码格式
     * @param string      字符串
     * @return 字符串转成的字节数组
     */
    public static byte[] stringToByte(String charsetName, String string) {
        if (string == null) {
            return null;
        }

        byte[] bytes = null;
        try {
            if (charsetName == null || charsetName.equals("")) {
                bytes = string.getBytes();
            } else {
                bytes = string.getBytes(charsetName);
            }
        } catch (Exception e) {
            return null;
        }

        return bytes;
    }

    /**
     * 字节转化成十六进制ASCII码字符串
     *
     * @param bytes 字节
     * @return 十六进制ASCII码字符串
     */
    public static String byteToString(byte bytes) {
        // The byte is widened to int with its sign first, so -1 gives "ffffffff" in lowercase, not
        // "ff".
        return Integer.toHexString(bytes);
    }

    /**
     * 十六进制ASCII码字符串转字节
     *
     * @param string 十六进制ASCII码字符串
     * @return 字节
     */
    public static byte stringToByte(String string) {
        // Values from 0x80 to 0xFF wrap to negative bytes. "FF" gives -1.
        return (byte) Integer.parseInt(string, 16);
    }

    /**
     * 字节转化成十六进制ASCII码字符串
     *
     * @param data   字节数组
     * @param offset 字节数组偏移量
     * @param length 长度
     * @return 十六进制ASCII码字符串
     */
    public static String byteToHex(byte[] data, int offset, int length) {
        if (data == null) {
            return null;
        }

        int number = data.length - offset;
        // The length is clamped to the bytes left after offset, so an overlong length stops at the
        // end of the array.
        length = length > number ? number : length;

        byte byte1 = 0;
        StringBuffer result = new StringBuffer(2 * length);
        for (int i = 0; i < length; i++) {
            byte1 = data[offset + i];
            // The unsigned shift and the 0x0F mask keep negative bytes in the table range. Byte -1
            // gives "FF".
            result.append(hexTable[(byte1 >>> 4) & 0x0F]).append(hexTable[byte1 & 0x0F]);
        }

        return result.toString().toUpperCase();
    }

    /**
     * 字节转化成十六进制ASCII码字符串
     *
     * @param data 字节数组
     * @return 十六进制ASCII码字符串
     */
    public static String byteToHex(byte[] data) {
        if (data == null) {
            return null;
        }

        return byteToHex(data, 0, data.length);
    }

    /**
     * 十六进制ASCII码字符串转字节数组
     *
     * @param string 十六进制ASCII码字符串
     * @return 字节数组
     */
    public static byte[] hexToByte(String string) {
        if (string == null) {
            return null;
        }

        // Each pair of characters is one byte. An odd-length string makes the last substring run
        // past the end and throw.
        byte[] bytes = new byte[string.length() / 2];
        for (int i = 0; i < string.length(); i = i + 2) {
            String temp = string.substring(i, i + 2);
            bytes[i / 2] = (byte) Integer.parseInt(temp, 16);
        }

        return bytes;
    }

    /**
     * 整数转字节数组
     *
     * @param integer 整数
     * @param bytes   字节数组
     * @param offset  字节数组偏移量
     * @param length  整数字节数
     */
    public static void integerToArray(long integer, byte[] bytes, int offset, int length) {
        int len = length;
        // A long holds at most 8 bytes, so longer lengths are capped at 8 and only the first 8
        // positions are used.
        if (length > 8) {
            len = 8;
        }

        int n;
        for (int i = 0; i < len; i++) {
            // Big-endian order puts the most significant byte first. For len 2 and 258, this
            // writes 0x01 then 0x02.
            n = 8 * (len - i - 1);
            bytes[offset + i] = (byte) ((integer >> n) & 0xFF);
        }
    }

    /**
     * 字节数组转整数
     *
     * @param sign   是否为带符号数
     * @param bytes  字节数组
     * @param offset 字节数组偏移量
     * @param length 整数字节数
     * @return 整数
     */
    public static long arrayToIntger(boolean sign, byte[] bytes, int offset, int length) {
        int len = length;
        if (length > 8) {
            len = 8;
        }

        int n;
        long res = 0, mask = 0;

        for (int i = 0; i < len; i++) {
            n = 8 * (len - 1 - i);
            // Big-endian assembly with a 0xFFL mask so a negative byte is not sign-extended into
            // the higher bits before shifting. Bytes 0x01 0x02 give 258.
            res |= (bytes[offset + i] & 0xFFL) << n;
            mask |= 0xFFL << n;
        }

        // The test only reads the sign bit of the first byte, since OR with 0x0F never touches bit
        // 7. Subtracting mask+1 sign-extends: for one byte 0xFF, res=255, mask=255, giving -1.
        if (sign && (bytes[offset] | 0x0F) < 0) {
            res = (res - mask) - 1;
        }

        return res;
    }

    /**
     * 整数转字节数组
     *
     * @param integer 整数
     * @param length  转换字节数
     * @return 字节数组
     */
    public static byte[] integerToByte(long integer, int length) {
        byte[] bytes = new byte[length];
        integerToArray(integer, bytes, 0, length);

        return bytes;
    }

    /**
     * 字节数组转整数
     *
     * @param sign  是否为带符号数
     * @param bytes 字节数组
     * @return 整数
     */
    public static long byteToInteger(boolean sign, byte[] bytes) {
        return arrayToIntger(sign, bytes, 0, bytes.length);
    }

    /**
     * 转化成 WORD 字节
     *
     * @param word 短整数
     * @return WORD 字节
     */
    public static byte[] shortToByte(short word) {
        return integerToByte(word, 2);
    }

    /**
     * 转化成短整数
     *
     * @param bytes WORD 字节
     * @return 短整数
     */
    public short byteToShort(byte[] bytes) {
        // The input is read as signed, so a 2-byte 0xFFFF gives -1.
        return (short) byteToInteger(true, bytes);
    }

    /**
     * 转化成 DWORD 字节
     *
     * @param word 整数
     * @return DWORD 字节
     */
    public static byte[] intToByte(int word) {
        return integerToByte(word, 4);
    }

    /**
     * 转化成整数
     *
     * @param bytes DWORD 字节
     * @return 整数
     */
    public int byteToInt(byte[] bytes) {
        return (int) byteToInteger(true, bytes);
    }

    /**
     * 转化成 Long 字节
     *
     * @param word Long 型数字
     * @return Long 字节
     */
    public static byte[] longToByte(long word) {
        return integerToByte(word, 8);
    }

    /**
     * 转化成 Long
     *
     * @param bytes Long 字节
     * @return Long 型数字
     */
    public long byteToLong(byte[] bytes) {
        return byteToInteger(true, bytes);
    }

    /**
     * BCD 字节数组转字符串
     *
     * @param data   字节数组
     * @return 字符串
     */
    public static String bcdToString(byte[] data) {
        StringBuffer bufer = new StringBuffer(data.length * 2);

        for (int i = 0; i < data.length; i++) {
            // Each nibble is appended as a decimal number, so nibbles above 9 give two digits,
            // such as "10".
            bufer.append((byte) ((data[i] & 0xf0) >>> 4));
            bufer.append((byte) (data[i] & 0x0f));
        }

        // Only one leading zero digit is removed, which undoes the padding in stringToBcd. An
        // empty array throws here.
        return bufer.toString().substring(0, 1).equalsIgnoreCase("0")
                ? bufer.toString().substring(1)
                : bufer.toString();
    }

    /**
     * 字符串转 BCD 字节数组
     *
     * @param string 字符串
     * @return 字节数组
     */
    public static byte[] stringToBcd(String string) {
        if (string == null) {
            return null;
        }

        int size = string.length();
        int remainder = size % 2;
        // An odd-length string gets a leading "0" so that the digits pair up. "123" encodes as
        // 0x01 0x23.
        if (remainder != 0) {
            string = "0" + string;
            size = string.length();
        }

        byte[] bytes = string.getBytes();
        byte[] resultBytes = new byte[size / 2];

        int high, low = 0;
        byte digit = 0;

        for (int j = 0; j < resultBytes.length; j++) {
            digit = bytes[j * 2];
            if (digit >= '0' && digit <= '9') {
                high = digit - '0';
            } else if (digit >= 'a' && digit <= 'z') {
                high = digit - 'a' + 10;
            } else {
                high = digit - 'A' + 10;
            }

            digit = bytes[j * 2 + 1];
            if (digit >= '0' && digit <= '9') {
                low = digit - '0';
            } else if (digit >= 'a' && digit <= 'z') {
                low = digit - 'a' + 10;
            } else {
                low = digit - 'A' + 10;
            }

            resultBytes[j] = (byte) ((high << 4) + low);
        }

        return resultBytes;
    }
}
