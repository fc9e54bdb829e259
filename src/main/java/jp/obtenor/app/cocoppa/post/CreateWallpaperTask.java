/*
 * Posts a new wallpaper from a background task while a modal MessageDialog blocks the screen. The
 * constructor stores the form fields and casts the context to FragmentActivity, which onPreExecute
 * needs in order to show the dialog. doInBackground opens a connection to a fixed endpoint and
 * hands it, with the fields, to ApiClient2.createWp; it returns that string, or null when the URL
 * or the I/O fails. The connection is kept in a field so onCancelled can disconnect it, and both
 * onCancelled and onPostExecute dismiss the dialog.
 */
package jp.obtenor.app.cocoppa.post;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.NetworkBase;
import jp.obtenor.app.cocoppa.util.Logger;

public class CreateWallpaperTask extends ApiTask {
    private String name;
    private String description;
    private String tag;
    private int isOpen;
    private List<String> files;
    private Button button;
    private String categoryId;
    private String colorId;
    private FragmentActivity activity;
    private MessageDialog progressDialog;
    private URLConnection connection;

    public CreateWallpaperTask(Context context, String url, String name, int isOpen, String description, String categoryId, String colorId, String tag, List<String> files,
                               ApiCallback callback, Button button) {
        super(context, callback, url, false);
        this.name = name;
        this.isOpen = isOpen;
        this.description = description;
        this.categoryId = categoryId;
        this.colorId = colorId;
        this.tag = tag;
        this.files = files;
        this.button = button;
        // Any context that is not a FragmentActivity throws ClassCastException here, so callers
        // must pass an activity.
        activity = (FragmentActivity) context;
    }

    @Override
    protected void onPreExecute() {
        // With an empty message, MessageDialog skips setting its text view, so the layout's own
        // text shows.
        progressDialog = MessageDialog.newInstance("");
        progressDialog.show(activity.getSupportFragmentManager(), "dialog");
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = null;
        try {
            URL url2 = new URL(NetworkBase.apiUrl("https://api2.wallpapers.example/Wp/Create"));
            connection = url2.openConnection();
            // If either exception below is caught, result stays null and that null is what gets
            // returned.
            result = ApiClient2.createWp(connection, name, isOpen, description, categoryId, colorId, tag, files);
        } catch (MalformedURLException e) {
            Logger.logWarning(e);
        } catch (IOException e) {
            Logger.logWarning(e);
        } finally {
            // Runs on success and on failure. The cast holds because the https URL yields an
            // HttpsURLConnection, which extends HttpURLConnection.
            if (connection != null) {
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                httpConnection.disconnect();
            }
        }
        Logger.logError(result);
        return result;
    }

    @Override
    protected void onCancelled() {
        Logger.logError("onCanceled");
        // onCancelled runs on the UI thread, so disconnect is moved to a new thread to keep socket
        // work off it; the in-flight createWp call then fails and its thread ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (connection != null) {
                    ((HttpURLConnection) connection).disconnect();
                }
            }
        }).start();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }


    }

    @Override
    protected void onPostExecute(String result) {
        // The base class handles the result first; then the dialog is dismissed, and the null
        // check covers a task that never ran onPreExecute.
        super.onPostExecute(result);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
