/*
 * Static helpers: a connectivity check that shows a toast whenever it answers false, a length
 * check for phone strings, a character check for email strings, a buffered stream copy, and a
 * long-duration toast.
 */
package com.belnodex.paintmaster.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.io.OutputStream;

public class Constant {
    public static boolean isNetworkAvailable(AppCompatActivity activity) {

        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            Constant.toast(activity, "Connect to the Internet");
            return false;
        }

        // Returns true as soon as any reported network is CONNECTED; a null array, or none
        // connected, falls through to the toast and false.
        NetworkInfo[] netInfoArr = connectivityManager.getAllNetworkInfo();
        if (netInfoArr != null) {
            for (int i =0;i< netInfoArr.length;i++) {
                if (netInfoArr[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        Constant.toast(activity,"Connect to the Internet");
        return false;
    }
    /**
     * Only the length counts: a 10-character string passes, a 9- or 11-character one fails, and a
     * null phone throws NullPointerException.
     */
    public static boolean isMobileValid(String phone) {
        if(phone.length()==10)
            return true;
        else
            return false;
    }
    public static void CopyStream(final InputStream is, final OutputStream os) {
        try {
            // Copies in chunks of up to 1024 bytes until read reports end of stream with -1. Any
            // exception is printed and swallowed, so the method returns normally either way, and
            // closing both streams is left to the caller.
            final byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                os.write(buffer, 0, len);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public static boolean isEmailValid(String email) {
        if(email.contains("@") && email.contains("."))
            return true;
        else
            return false;
    }
    public static void toast(Context c,String m)
    {
        Toast.makeText(c,m,Toast.LENGTH_LONG).show();
    }
}
