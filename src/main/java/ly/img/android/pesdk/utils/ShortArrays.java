package ly.img.android.pesdk.utils;

public abstract class ShortArrays {

    /**
     * Copies over the zeros from the first idx +1
     *
     * @param array the array which should be filled
     */
    public static void zeroFill(short[] array) {
        int len = array.length;

        if (len > 0)
            array[0] = 0;

        for (int i = 1; i < len; i += i)
            System.arraycopy(array, 0, array, i, Math.min(len - i, i));
    }

    public static void zeroFillFrom(short[] array, int offset) {
        int len = array.length - offset;

        if (len > 0)
            array[offset] = 0;

        // The copy lengths grow from the offset, zeroing the elements from offset to the end.
        for (int i = 1; i < len; i += i)
            System.arraycopy(array, offset, array, i + offset, Math.min(len - i, i));
    }
}
