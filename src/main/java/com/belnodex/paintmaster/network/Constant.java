/*
 * Static helpers used across the app: a connectivity check that also warns the user when offline,
 * simple email and phone format checks, a stream copy loop, and a long toast.
 */
package com.belnodex.paintmaster.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Constant {
    /**
     * Returns true as soon as any reported network is CONNECTED. If the service is missing, the
     * array is null, or nothing is connected, it shows a toast and returns false, so callers need
     * not warn the user themselves.
     */
    public static boolean isNetworkAvailable(AppCompatActivity activity) {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            toast(activity, "Connect to the Internet");
            return false;
        }else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        toast(activity, "Connect to the Internet");
        return false;
    }
    public static boolean isEmailValid(String email) {
        return email.contains("@") && email.contains(".");

    }

    public static boolean isMobileValid(String phoneNo) {
        // Only the length is checked: exactly 10 characters, whatever they are.
        if (phoneNo.length() != 10) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * Copies in chunks of up to 1024 bytes until read returns -1, writing only the count actually
     * read each time. Neither stream is flushed or closed here.
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException
    {
        final int buffer_size=1024;
        byte[] bytes=new byte[buffer_size];
        for(;;)
        {
          int count=is.read(bytes, 0, buffer_size);
          if(count==-1)
              break;
          os.write(bytes, 0, count);
        }
    }
    public static void toast(Context context,String msg){
        Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
    }
}
