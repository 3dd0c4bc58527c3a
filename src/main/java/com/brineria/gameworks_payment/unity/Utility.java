/*
 * Static helpers that the payment plug-ins share: reading assets and app-private files as text or
 * bytes, Gson JSON with an optional byte-order mark, Base64 over UTF-8, a network check, and
 * device identifiers derived from Build fields. Failed reads log the error and return null instead
 * of throwing. Both asset and private-file reads go through readAll, which closes the stream it is
 * given.
 */
package com.brineria.gameworks_payment.unity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

// 插件共用的工具函数
public class Utility {

    public static String ReadTextFileFromAssets(Context context, String name) {
        try {
            // A missing asset makes open throw IOException, so the caller gets null rather than an
            // exception.
            return StreamToString(context.getAssets().open(name));
        } catch (IOException e) {
            Log.e("Utility", "ReadTextFileFromAssets " + name + ": " + e);
            return null;
        }
    }

    // withBOM: 存档文件以U+FEFF开头, Inventory.Load只接受这样的文本
    public static String JsonSerialize(Object obj, boolean withBOM) {
        String json = new Gson().toJson(obj);
        return withBOM ? "\uFEFF" + json : json;
    }

    public static <T> T JsonDeserialize(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }

    public static String EncodeBase64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    public static String DecodeBase64(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static String StringJoin(String separator, String[] items) {
        return TextUtils.join(separator, items);
    }

    // 由设备硬件信息得到的稳定识别码, 15位数字
    public static String GetFakeIMEI() {
        // Widening the hash to long before Math.abs keeps Integer.MIN_VALUE from staying negative.
        // An int hash has at most 10 digits, so the modulo cuts nothing, and %013d pads it after
        // the prefix 35. For example, a hash of 1234 gives 350000000001234.
        return String.format("35%013d", Math.abs((long) DeviceInfo().hashCode()) % 10000000000000L);
    }

    public static String GetFakeDeviceCRC() {
        CRC32 crc = new CRC32();
        crc.update(DeviceInfo().getBytes(StandardCharsets.UTF_8));
        // CRC32 holds an unsigned 32-bit value in the long, so the hex string has at most eight
        // digits and drops leading zeros.
        return Long.toHexString(crc.getValue());
    }

    private static String DeviceInfo() {
        // Concatenates the seven Build fields with no separator, so equal Build values give equal
        // IMEI and CRC strings on every call.
        return Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the absence of an active network both count as not
        // connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // 读取应用私有目录中的文件, 不存在时返回null
    public static byte[] LoadFromData(Context context, String name) {
        try {
            // FileNotFoundException is caught first, so a file that was never saved gives null
            // without a log line. Other I/O errors are logged and also give null.
            return readAll(context.openFileInput(name));
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            Log.e("Utility", "LoadFromData " + name + ": " + e);
            return null;
        }
    }

    public static void SaveToData(Context context, byte[] data, String name) {
        try {
            // MODE_PRIVATE replaces any earlier content of the file. Errors are only logged, so
            // the caller gets no result to check.
            FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            out.write(data);
            out.close();
        } catch (IOException e) {
            Log.e("Utility", "SaveToData " + name + ": " + e);
        }
    }

    public static String StreamToString(InputStream in) throws IOException {
        return new String(readAll(in), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // The stream is closed only after it has been read to its end. The 4096-byte buffer limits
        // each read, not the total size.
        in.close();
        return out.toByteArray();
    }
}
