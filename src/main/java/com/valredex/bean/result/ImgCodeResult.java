/*
 * Gson reads the reply's data field as a string, and getData returns that text as is for decoding.
 */
package com.valredex.bean.result;

/**
 * Adds an image payload to BaseResult: the Base64 text of a captcha or QR code picture,
 * which BitmapUtils.decodeBitmap turns into a Bitmap. data stays null until set.
 */
public class ImgCodeResult extends BaseResult {

    private String data;

    public String getData() {
        return data;
    }
}
