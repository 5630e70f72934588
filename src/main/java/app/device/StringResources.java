/*
 * Looks up string resources by name in the app package. Every getter except getCipherKey decrypts
 * the text with Rc4Cipher before returning it. Each call rereads the resource and decrypts it
 * again; nothing is cached.
 */
package app.device;

public class StringResources {
	private static String decryptString(String src) {
		return Rc4Cipher.decryptHex(src);
	}

	private static int getResourceId(String name, String resType) {
		// getIdentifier returns 0 when no resource matches, and getString(0) then throws
		// Resources.NotFoundException. No caller here catches that exception.
		return AppContextHolder.getContext().getResources().getIdentifier(name, resType,
				AppContextHolder.getContext().getPackageName());
	}

	private static String getResourceString(String name) {
		int id = getResourceId(name, "string");
		return AppContextHolder.getContext().getString(id);
	}

	// Reads a string resource by name, decrypting it when asked.
	private static String resolveString(String name, boolean isEncrypt) {
		String str = getResourceString(name);
		if (isEncrypt) {
			return decryptString(str);
		}
		return str;
	}

	public static String getFirstDecodedString() {
		return resolveString("b7e5b894f96cd08b0248d0890f50d1", true);
	}

	public static String getMissingPermissionsData() {
		return resolveString("e37c5f4db4c7193d4d4c099790", true);
	}

	public static String getSecondDecodedString() {
		return resolveString("c107a9d10e532558d54baef3e18124ed", true);
	}

	public static String getThirdDecodedString() {
		return resolveString("d33d6dc43081eb3075114f66ca9f341", true);
	}

	public static String getFourthDecodedString() {
		return resolveString("ca076449de00a0b15bebf8764e56cbc1", true);
	}

	public static String getFifthDecodedString() {
		return resolveString("ee69ec66f0a63f2d819c69a4838479bd", true);
	}

	public static String getResultCodeKey() {
		return resolveString("e7edaef09ad57cfeac83602a2cb67bc", true);
	}

	public static String getResultDataKey() {
		return resolveString("d41463fbd3dc16935fbe2cbaee68", true);
	}

	public static String getRequiredPermissionsHandlerName() {
		return resolveString("f534969fe83fe68687cc65dc9d5bdf82", true);
	}

	public static String getPermissionHandlerName() {
		return resolveString("ad5cd3816662b1449576d218", true);
	}

	// The cipher key is stored unencrypted, split over four resources.
	public static String getCipherKey() {
		// These four lookups must not decrypt, because they build the key that Rc4Cipher loads.
		String p1 = resolveString("e163e812612c54da76ae30f207d090e2", false);
		String p2 = resolveString("cc4befdc952ea5ed1f38234c07ea5", false);
		String p3 = resolveString("ad9603c23826c3e57e663136db4d46", false);
		String p4 = resolveString("e8d4e288ca5f4a319b67b274837a07a", false);
		// The parts are joined in a fixed order, and changing that order changes the key.
		return p1 + p2 + p3 + p4;
	}

	public static String getPermissionsGrantedData() {
		return resolveString("f33b22001a5ba5a582142e21b278ab6", true);
	}
}
