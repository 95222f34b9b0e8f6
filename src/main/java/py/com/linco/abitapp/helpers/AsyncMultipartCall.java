/*
 * Uploads a post's text fields and local media files to the server as one multipart request, then
 * reports the result in the calling screen. AsyncTask runs onPreExecute on the UI thread to show
 * an optional blocking dialog, doInBackground on a worker thread to build and send the request,
 * and onPostExecute back on the UI thread to close the dialog and act on the reply kept in
 * response. The first constructor serves new posts; the second also carries postId and removedIds
 * for edits.
 */
package py.com.linco.abitapp.helpers;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import py.com.linco.abitapp.R;
import py.com.linco.abitapp.constant.WebConstants;
import py.com.linco.abitapp.activity.post.AddPostActivity;
import py.com.linco.abitapp.model.ImageModel;

public class AsyncMultipartCall extends AsyncTask<Void, Void, Void> {
    MultipartUtility multipart;
    private Context context;
    private List<ImageModel> tempselectionResult;
    /**
     * Reply lines from finish(); the value stays null when the upload throws IOException, and
     * onPostExecute then reports failure.
     */
    private List<String> response;
    private String userId;
    private boolean isprogressVislble;
    /**
     * The framework dialog, named in full because this package declares its own ProgressDialog
     * class.
     */
    private android.app.ProgressDialog pd;
    private String status;
    private String description;
    private String isPrivate;
    private String apiName;
    private String charset = "UTF-8";
    private String progress_msg = "";
    private String error = null;
    /**
     * postId and removedIds are set only by the second constructor and stay null for a new post.
     */
    private String postId;
    private String removedIds;
    private String location_id;
    private String language;

    public AsyncMultipartCall(Context context, List<ImageModel> tempSelectionResult, String userId, String status, String description, String isPrivate, boolean isprogressVislble, String apiName, String location_id, String language) {
        this.context = context;
        this.tempselectionResult = tempSelectionResult;
        this.userId = userId;
        this.isprogressVislble = isprogressVislble;
        this.status = status;
        this.description = description;
        this.isPrivate = isPrivate;
        this.apiName = apiName;
        this.location_id = location_id;
        this.language = language;
    }

    public AsyncMultipartCall(Context context, List<ImageModel> tempselectionResult, String UserId, String Status, String Description, String is_private, boolean isprogressVislble, String apiName, String postId, String removedIds, String location_id, String language) {
        this.context = context;
        this.tempselectionResult = tempselectionResult;
        this.userId = UserId;
        this.isprogressVislble = isprogressVislble;
        this.status = Status;
        this.description = Description;
        this.isPrivate = is_private;
        this.apiName = apiName;
        this.postId = postId;
        this.removedIds = removedIds;
        this.location_id = location_id;
        this.language = language;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isprogressVislble) {
            pd = new android.app.ProgressDialog(context);
            pd.setMessage(context.getString(R.string.please_wait));
            // The user cannot dismiss it; only onPostExecute closes it.
            pd.setCancelable(false);
            pd.show();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // The URL is the app's server (as MyApplication picks it) plus apiName, so apiName must
            // carry the service query string.
            MultipartUtility multipart = new MultipartUtility(System.getProperty("server.url", WebConstants.BASE_URL) + apiName, charset);
            multipart.addFormField("user_id", userId);
            multipart.addFormField("status", status);
            multipart.addFormField("post_desc", description);
            multipart.addFormField("is_private", isPrivate);
            multipart.addFormField("location_id", location_id);
            multipart.addFormField("user_language", language);
            // The edit fields are sent only when apiName equals this exact string, so any other
            // query string for the edit service leaves them out.
            if (apiName.equals("Services_multi_language.php?Service=editPost")) {
                multipart.addFormField("post_id", postId);
                multipart.addFormField("removal_id", removedIds);
            }

            // Only local files are uploaded; media already on the server is skipped
            for (int i = 0; i < tempselectionResult.size(); i++) {
                // Every file part uses the same name, post_media[]. A null path throws
                // NullPointerException from requireNonNull, which the IOException catch does not
                // handle.
                if (!Objects.requireNonNull(tempselectionResult.get(i).getPath()).startsWith("http")) {
                    multipart.addFilePart("post_media[]", new File(tempselectionResult.get(i).getPath()));
                }
            }

            // The result is kept in a field because onPostExecute receives only the Void return
            // value.
            response = multipart.finish();
        } catch (IOException e) {
            e.printStackTrace();
            error = e.getMessage();
        }
        return null;
    }

    private void down(String url) {
        DownloadManager downloadmanager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        File direct = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        if (!direct.exists()) {
            direct.mkdirs();
        }
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle("My File");
        request.setDescription("Downloading");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(false);
        request.setDestinationInExternalPublicDir(direct + "/", "test.jpg");


        downloadmanager.enqueue(request);

    }


    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (isprogressVislble) {
            if (pd != null) {
                // The dialog is dismissed only while it is still showing.
                if (pd.isShowing())
                    pd.dismiss();
            }
        }
        // A failed upload shows the app's failure message.
        if (response == null || response.isEmpty()) {
            HelperMethod.Companion.showMessageWithoutAction(context.getString(R.string.failure_message), context);
            return;
        }
        try {
            // Only the first response entry is parsed. It must be a JSON object with "status" and
            // "message"; otherwise the exception is only printed. Only status 1 closes the form.
            JSONObject parentObject = new JSONObject(response.get(0));
            if (parentObject.getInt("status") == WebConstants.SUCCESS)
                ((AddPostActivity) context).showSuccessAlert(parentObject.getString("message"));
            else
                HelperMethod.Companion.showMessageWithoutAction(parentObject.getString("message"), context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
