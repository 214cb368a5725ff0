/*
 * Sends one form-encoded POST to the server whose base address comes from
 * MyfareStartup.location_str, and hands the response body to an Htmlcallback. A caller builds an
 * instance with an action path, calls add once for each field, assigns htmlcallback and then
 * executes the task. The request runs off the UI thread, and postComplete then receives the body
 * on the UI thread.
 */
package com.wellatec.ihome.mobile.release;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Callhttpback extends AsyncTask<String, Integer, String> {

    public  Htmlcallback htmlcallback;
    /**
     * Read once for each instance, so a later change to location_str affects only tasks built
     * after it.
     */
    String urlip=MyfareStartup.location_str;
    private String url = urlip+"/myfare_resident/mobile_app_api/";
    String result="";
    private HttpClient client = new DefaultHttpClient();
    private HttpPost post;
    private List<NameValuePair> params;
    public Callhttpback(String action){
        post = new HttpPost(url+action);
        params = new ArrayList<NameValuePair>();
    }

    /**
     * Posts to urlip + "/" + action, skipping the mobile_app_api prefix; the int argument is not
     * read.
     */
    public Callhttpback(String action,int b){
        post = new HttpPost(urlip+"/"+action);
        params = new ArrayList<NameValuePair>();
    }

    public void add(String name,String value){
        params.add(new BasicNameValuePair(name, value));
    }

    @Override
    protected String doInBackground(String... arg0) {
        try{
            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params,HTTP.UTF_8);
            post.setEntity(ent);
            HttpResponse responsePOST = client.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();
            result = EntityUtils.toString(resEntity);
        }catch (IOException e){
            // On IOException, result stays "" and that empty string is what reaches postComplete.
            e.printStackTrace();
        }finally{
            // Shutting down the connection manager ends this client, so each instance sends one
            // request.
            client.getConnectionManager().shutdown();
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        htmlcallback.postComplete(result);
    }

    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
    }
}
