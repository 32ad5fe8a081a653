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
        byte[] input = key.getBytes();
        byte[] state = null;
        if (input != null && input.length != 0) {
            state = new byte[256];
            for (int n = 0; n < 256; n++) {
                state[n] = (byte) n;
            }
            int value1, index2;
            value1 = index2 = 0;

            for (int i = 0; i < 256; i++) {
                value1 = ((input[index2] & 0xff) + (state[i] & 0xff) + value1) & 0xff;
                byte temp = state[i];
                state[i] = state[value1];
                state[value1] = temp;
                index2++;
                index2 = index2 % input.length;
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
        byte[] state = initKeyState(key);
        byte[] output = new byte[data.length];
        int stream1, index1, index2;
        stream1 = index1 = index2 = 0;
        for (int n = 0; n < data.length; n++) {
            index1++;
            index1 &= 0xff;
            stream1 = (state[index1] & 0xff) + stream1 & 0xff;
            byte temp = state[index1];
            state[index1] = state[stream1];
            state[stream1] = temp;
            index2 = (state[index1] & 0xff) + (state[stream1] & 0xff) & 0xff;
            output[n] = (byte) (state[index2] ^ data[n]);
        }
        return output;
    }
}
