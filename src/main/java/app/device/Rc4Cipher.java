/*
 * Decrypts hex-encoded text with the RC4 stream cipher keyed by KEY. hexToBytes turns the hex into
 * bytes, initState builds the 256-byte permutation from the key, and crypt XORs each byte with the
 * keystream. Each call builds a fresh state, so the same input always gives the same output.
 */
package app.device;

public class Rc4Cipher {
	/**
	 * Evaluated when the class loads, reading resources through AppContextHolder. The class must
	 * therefore not load before AppContextHolder.init has run.
	 */
	private static final String KEY = StringResources.getCipherKey();

	/**
	 * Because the operation is an XOR with the keystream, the same routine both encrypts and
	 * decrypts. The output has the same length as the input.
	 */
	private static byte[] crypt(byte[] src) {
		byte[] s = initState(KEY);
		byte[] dst = new byte[src.length];

		for(int k = 0, i = 0, j = 0; k < src.length; ++k) {
			i = (i + 1) & 0xff;
			j = (j + (s[i] & 0xff)) & 0xff;
			byte b = s[i];
			s[i] = s[j];
			s[j] = b;
			int t = (s[i] & 0xff) + (s[j] & 0xff) & 0xff;
			dst[k] = (byte)(src[k] ^ s[t]);
		}
		return dst;
	}

	public static String decryptHex(String hex) {
		if (hex == null) {
			return null;
		}
		// The bytes are decoded with the platform default charset.
		return new String(crypt(hexToBytes(hex)));
	}

	public static byte[] hexToBytes(String hexStr) {
		int len = hexStr.length();
		int n = 0;
		byte[] buffer;
		// Odd-length input gets a leading zero, so "abc" becomes "0abc" and then bytes 0x0a and
		// 0xbc.
		if (len % 2 == 1) {
			len += 1;
			buffer = new byte[len / 2];
			hexStr = "0" + hexStr;
		} else {
			buffer = new byte[len / 2];
		}
		for(int i = 0; i < len; i += 2) {
			buffer[n++] = (byte)Integer.parseInt(hexStr.substring(i, i + 2), 16);
		}
		return buffer;
	}

	private static byte[] initState(String key) {
		byte[] s = key.getBytes();
		byte[] state = new byte[256];
		for (int i = 0; i < 256; i ++) {
			state[i] = (byte)i;
		}

		// The key index ki wraps around the key bytes. An empty key returns null.
		if (s.length != 0) {
			int ki = 0;
			for (int i = 0, swap = 0; i < 256; ++i) {
				swap = swap + (s[ki] & 0xff) + (state[i] & 0xff) & 0xff;
				byte b = state[i];
				state[i] = state[swap];
				state[swap] = b;
				ki += 1;
				ki %= s.length;
			}
			return state;
		} else {
			return null;
		}
	}
}
