package unnamed;

/** Hex text and bytes. */
public class HexUtils {
    /** "0A FF03" → {10, -1, 3}; spaces are skipped, an odd last digit is dropped. */
    public static byte[] stringToByte(String hex) {
        // Null input throws here.
        String digits = hex.replace(" ", "");
        // With an odd digit count the last digit is dropped, e.g. "ABC" gives {-85}.
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // A non-hex pair throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** {10, -1} → "0AFF", or "0A FF" with spaces. */
    public static String bytesToHex(byte[] bytes, boolean withSpace) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            if (withSpace && text.length() > 0) {
                text.append(' ');
            }
            // b & 0xFF turns -1 into 255, so "%02X" prints "FF" rather than a signed value.
            text.append(String.format("%02X", b & 0xFF));
        }
        return text.toString();
    }
}
