/*
 * Applies the RC4 stream cipher to byte arrays with a string key. encrypt guards against null
 * input, initKeyState builds the 256-byte permutation from the key bytes, and transform runs the
 * key stream over the data and XORs it in. Because XOR is its own inverse, calling encrypt again
 * with the same key restores the original bytes.
 */
package com.pribebex.library;

public class Rc4Cipher {

    /**
     * Encrypts or decrypts a byte array with RC4.
     * 
     * @param dataBytes
     *            data to transform
     * @param key
     *            cipher key
     * @return the transformed bytes, or null if data or key is null
     */
    public static byte[] encrypt(byte[] dataBytes, String key) {

        byte[] output = null;

        if (dataBytes != null && key != null)
            output = transform(dataBytes, key);

        return output;
    }

    /**
     * Builds the RC4 state table from the key.
     * 
     * @param key
     *            cipher key
     * @return the state table, or null if the key is empty
     */
    private static byte[] initKeyState(String key) {
        // Key bytes come from the platform default charset, so both sides must share that charset
        // to get the same key stream.
        byte[] input = key.getBytes();
        byte[] state = null;
        if (input != null && input.length != 0) {
            state = new byte[256];
            for (int n = 0; n < 256; n++) {
                state[n] = (byte) n;
            }
            int j, keyIndex;
            j = keyIndex = 0;

            for (int i = 0; i < 256; i++) {
                j = ((input[keyIndex] & 0xff) + (state[i] & 0xff) + j) & 0xff;
                byte temp = state[i];
                state[i] = state[j];
                state[j] = temp;
                keyIndex++;
                // Key bytes repeat cyclically: with a 5-byte key, step 5 uses byte 0 again.
                keyIndex = keyIndex % input.length;
            }
        }
        return state;
    }

    /**
     * XORs the data with the RC4 key stream.
     * 
     * @param data
     *            data to transform
     * @param key
     *            cipher key
     * @return the transformed bytes
     */
    private static byte[] transform(byte[] data, String key) {
        // A fresh state is built on every call, so each call starts the key stream from its
        // beginning.
        byte[] state = initKeyState(key);
        byte[] output = new byte[data.length];
        int j, i, keyStreamIndex;
        j = i = keyStreamIndex = 0;
        for (int n = 0; n < data.length; n++) {
            i++;
            i &= 0xff;
            j = (state[i] & 0xff) + j & 0xff;
            byte temp = state[i];
            state[i] = state[j];
            state[j] = temp;
            keyStreamIndex = (state[i] & 0xff) + (state[j] & 0xff) & 0xff;
            output[n] = (byte) (state[keyStreamIndex] ^ data[n]);
        }
        return output;
    }
}
