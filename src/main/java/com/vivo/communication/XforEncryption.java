/*
 * Each UTF-8 byte is XORed with the key byte at index i modulo the key length, and the result goes
 * through Xfencode.encodeHexStr. decode reverses these steps, so both must use the same key.
 */
package com.vivo.communication;

/**
 * 异或算法加解密
 */
public class XforEncryption {
	// 密钥，加解密必须一致
	private byte[] XOR_CON = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
	0x00, 0x00 };
 
	public String encode(String str) throws Exception {
		byte[] buf = str.getBytes("utf-8");
		for (int i = 0; i < buf.length; i++)
			buf[i] ^= XOR_CON[i % XOR_CON.length];
		return Xfencode.encodeHexStr(buf);
	}
 
	public String decode(String str) throws Exception {
		byte[] buf = Xfencode.decodeHex(str);
		for (int i = 0; i < buf.length; i++)
			buf[i] ^= XOR_CON[i % XOR_CON.length];
		return new String(buf, "utf-8");
	}
}
