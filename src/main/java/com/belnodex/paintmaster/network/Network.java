/*
 * Sends a string body to a URL on a background AsyncTask and passes the reply to a
 * ResponseListener on the main thread. Each networkCommunicate call creates a Network whose
 * constructor starts the task at once. The task reads dataToSend and the listener from that
 * instance. Replies starting with { or [ are parsed and sent to the matching listenResponse
 * overload. Anything else goes to listenError, including the text of a caught exception.
 */
package com.belnodex.paintmaster.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class Network {
    private String dataToSend;
    ResponseListener activity;
    String url;
    Context context;

    private Network(Context context,String dataToSend, String url, ResponseListener activity) {
        this.dataToSend = dataToSend;
        this.activity = activity;
        this.url = url;
        // The context is stored only when one is supplied.
        if (context!=null)
            this.context=context;
        // The request starts inside the constructor, so creating a Network is all a caller does;
        // no handle is returned.
        new NetworkTask().execute(this.url);
    }

    /**
     * Call this method to send request to another url and receive response
     * (Receiving is handled through the listenResponse() and listenError() methods of the listener)
     * @param dataToSend
     * Data (in the form of a JSON string) to be send to mentioned url
     * @param url
     * url to which the data be send
     * @param responseListener
     * Listener that receives the response
     */
    public static void networkCommunicate(Context context ,String dataToSend, String url, ResponseListener
            responseListener) {
        new Network(context,dataToSend, url, responseListener);
    }
    /**
     * innerUrl is an index that API.url turns into an address.
     */
    public static void networkCommunicate(Context context ,String dataToSend,int innerUrl, ResponseListener
            responseListener) {
        new Network(context,dataToSend, API.url(innerUrl), responseListener);
    }
    @SuppressWarnings("deprecation")
    private class NetworkTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                URLConnection connection = url.openConnection();
                // For HTTP URLs, requesting the output stream below turns the request from GET
                // into POST.
                connection.setDoOutput(true);
                // A null or empty body skips the write entirely.
                if (dataToSend != null && !dataToSend.equals("")) {
                    // Only the size is logged; the body may hold credentials
                    Log.d("dataToSend","length " + dataToSend.length());
                    OutputStreamWriter outputStreamWriter = new
                            OutputStreamWriter(connection.getOutputStream());

                    outputStreamWriter.write(dataToSend);
                    outputStreamWriter.flush();
                    outputStreamWriter.close();
                }
                BufferedReader reader = new BufferedReader(new
                        InputStreamReader(connection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;
                // readLine strips line breaks, so a multi-line reply is joined into one string;
                // JSON still parses that way.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();
                return builder.toString();
            } catch (Exception e) {
                Log.d("Exception",String.valueOf(e));
                // The exception text, such as "java.io.IOException: ...", starts with neither
                // brace nor bracket, so onPostExecute passes it to listenError.
                return String.valueOf(e);
            }


        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("Response",s);
            try {
                // Dispatch depends on the first character only, so a reply with leading whitespace
                // ends up in listenError.
                if (s.startsWith("{")) {
                    JSONObject jsonObject = new JSONObject(s);
                    activity.listenResponse(jsonObject);
                }
                else if (s.startsWith("[")){
                    JSONArray jsonArray = new JSONArray(s);
                    activity.listenResponse(jsonArray);
                }
                else{
                    activity.listenError(s);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Both malformed JSON and a JSONException thrown by the listener itself land here,
                // and the raw reply text is passed on.
                activity.listenError(s);
            }
        }
    }
}
