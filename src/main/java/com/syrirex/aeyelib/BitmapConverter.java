/*
 * Converts between Android bitmaps and packed 3-byte pixel arrays whose first byte per pixel lands
 * in the blue bits. toRgbBytes reads a bitmap's raw 4-byte pixels and keeps three reordered bytes
 * each; toBitmap and toBitmapAlias go the other way through toArgbPixels.
 */
package com.syrirex.aeyelib;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class BitmapConverter {
    /**
     * Expects at least width*height*3 bytes, or the packed pixels cannot fill the bitmap.
     */
    public static Bitmap toBitmap(byte[] imageAs3ChannelByteArray, int widthOfImage, int heightOfImage) {
        Bitmap bitmap = Bitmap.createBitmap(widthOfImage, heightOfImage, Bitmap.Config.ARGB_8888);
        int[] c32 = toArgbPixels(imageAs3ChannelByteArray);
        bitmap.setPixels(c32, 0, widthOfImage, 0, 0, widthOfImage, heightOfImage);


        return bitmap;
    }

    public static byte[] toRgbBytes(Bitmap bitmap) {
//        Bitmap -> byte []
        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(byteBuffer);

        byte[] array = byteBuffer.array();
        // Drops the fourth byte of each pixel and swaps the first and third
        byte[] reversedColorArray = new byte[array.length / 4 * 3];
        // For example, source bytes 10,20,30,40 become 30,20,10.
        for (int i = 0; i < array.length / 4; i++) {

            reversedColorArray[i * 3] = array[i * 4 + 2];
            reversedColorArray[i * 3 + 1] = array[i * 4 + 1];
            reversedColorArray[i * 3 + 2] = array[i * 4];

        }

        return reversedColorArray;
    }

    public static int[] toArgbPixels(byte[] bytes) {
        // Bytes left over beyond a multiple of three are ignored.
        int[] pixels = new int[bytes.length / 3];

        for (int i = 0; i < pixels.length; i++) {
            // The mask drops sign extension: byte -1 shifts to 0xFFFF0000 and keeps only 0xFF0000.
            int r = bytes[i * 3 + 2] << 16 & 0xff0000;
            int g = bytes[i * 3 + 1] << 8 & 0xff00;
            int b = bytes[i * 3] & 0xff;
            // Alpha is fixed at 0xFF, so every pixel is opaque.
            int c = 0xFF000000 | r | g | b;
            pixels[i] = c;
        }
        return pixels;
    }

    /**
     * Does the same as toBitmap.
     */
    public static Bitmap toBitmapAlias(byte[] imageAs3ChannelByteArray, int widthOfImage, int heightOfImage) {
        Bitmap bitmap = Bitmap.createBitmap(widthOfImage, heightOfImage, Bitmap.Config.ARGB_8888);
        int[] c32 = toArgbPixels(imageAs3ChannelByteArray);

        bitmap.setPixels(c32, 0, widthOfImage, 0, 0, widthOfImage, heightOfImage);
        return bitmap;
    }
}
