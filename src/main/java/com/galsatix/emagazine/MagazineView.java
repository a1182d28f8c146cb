/*
 * Shows the pages of one magazine as a grid and downloads in the background any page image that is
 * missing or invalid. The grid reads the pages from the local database for the id and title passed
 * in the intent. onCreate fills pageList and pendingUrls through loadPages, gives pageList to the
 * grid, then starts a ThumbnailTask. Each task downloads up to ten queued images, saves them,
 * removes them from pendingUrls and, when it finishes, refreshes the grid and starts the next task
 * while names remain. A view is also reported to the server, and the "log_session" preferences
 * decide whether the menu and rating button act for a logged-in user or a guest.
 */
package com.galsatix.emagazine;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.galsatix.emagazine.api.ApiClient;
import com.galsatix.emagazine.api.MagazineService;
import com.galsatix.emagazine.model.StatusResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MagazineView extends AppCompatActivity {

    GridView gridView;
    String magazineId;
    String magazineTitle;
    /**
     * The most recently started download task, replaced on every batch so that onDestroy cancels
     * whichever batch is running.
     */
    ThumbnailTask thumbnailTask;
    /**
     * Image names still to be downloaded, filled by loadPages and consumed from the front by
     * ThumbnailTask, so it is touched from both the UI thread and the task's background thread.
     */
    ArrayList<String > pendingUrls = new ArrayList<>();
    /**
     * One entry per page in cursor order, each a six-item list: magazine id, page number, the
     * literal "Free", image name, then two empty strings; the click handler reads it by grid
     * position.
     */
    ArrayList<ArrayList<String>> pageList;
    private SessionManager session;
    private TextView messageView;
    EditText oldPasswordField;
    EditText newPasswordField,confirmPasswordField;
    private ProgressBar progressBar;
    private AlertDialog passwordDialog;
    /**
     * Starts true and is cleared in onCreate when the stored "loggedin" flag is "0";
     * onPrepareOptionsMenu uses it to choose which account items to show.
     */
    boolean loggedIn=true;
    /**
     * Sent as the shared text by the share menu item, with a space appended.
     */
    private String playStoreUrl="https://play.google.com/store/apps/details?id=com.galsatix.emagazine";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine_view);
        session = new SessionManager(getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both extras are read with no null check, so the launching intent must carry a bundle
        // holding "m_id" and "m_title".
        magazineId = getIntent().getExtras().getString("m_id");
        magazineTitle = getIntent().getExtras().getString("m_title");

        if (AppUtils.isConnected(this)) {
            // The view count is sent and forgotten: both callbacks are empty, so success or
            // failure changes nothing on screen, and offline no call is made.
            ApiClient.getRetrofit().create(MagazineService.class).recordView(magazineId).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {

                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {

                }
            });
        }

        SharedPreferences pref = getSharedPreferences("log_session", MODE_PRIVATE);
        String loggedinValue = pref.getString("loggedin", "0");
        // An absent key reads as the default "0", so a first run counts as a guest; any other
        // stored value leaves loggedIn true.
        if (loggedinValue.equals("0")) {
            loggedIn = false;
        }

        gridView = (GridView) findViewById(R.id.magzine_gridview);
        getSupportActionBar().setTitle(magazineTitle);
        // loadPages must run before setAdapter and before the download task below, because it
        // creates pageList and fills pendingUrls.
        loadPages(magazineId, magazineTitle);
        gridView.setAdapter(new GridAdapter(this, pageList));


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The grid position indexes pageList directly, so the adapter must keep pageList's
                // order; index 0 is the magazine id and index 1 the page number.
                ArrayList<String> data = pageList.get(position);
                Bundle b = new Bundle();
                b.putString("m_id", data.get(0)); // Magazine ID
                b.putString("m_title", magazineTitle); // Magazine Title
                b.putString("page_no", data.get(1)); // Page No.
                // The grid position, not the page number, is passed as the slider's start index,
                // so the first cell sends current_page 0 whatever its page number.
                b.putInt("current_page", position); // Current Page
                Intent i = new Intent(MagazineView.this, MagazineSlider.class);
                i.putExtras(b);
                startActivity(i);

            }

        });


        if (AppUtils.isConnected(this)) {
            // The queue is copied to an array for execute, but generateThumbnails takes the names
            // from pendingUrls and uses the array only for its length.
            String pending[] = pendingUrls.toArray(new String[pendingUrls.size()]);
            thumbnailTask = new ThumbnailTask(MagazineView.this);
            thumbnailTask.execute(pending);
        }

        ImageView ratingButton=(ImageView)findViewById(R.id.fab_rating);
        ratingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences are read again on every click instead of using loggedIn, so a login
                // made after onCreate is seen here; only the value "1" counts as logged in.
                SharedPreferences pref=getSharedPreferences("log_session",MODE_PRIVATE);
                String loggedInStatus=pref.getString("loggedin","0");
                String userEmail=pref.getString("user_email","0");
                String userName=pref.getString("user_name","0");
                String userPhone=pref.getString("user_phone","0");

                if(loggedInStatus.equals("1")){
                    Bundle b = new Bundle();
                    b.putString("m_id", magazineId);
                    final Intent intent=new Intent(MagazineView.this,RatingActivity.class);
                    intent.putExtras(b);
                    startActivity(intent);
                }
                else{
                    // Guests are sent to LoginActivity with the magazine id, title and a prompt to
                    // show.
                    Bundle b = new Bundle();
                    b.putString("m_id", magazineId);
                    b.putString("m_title",magazineTitle);
                    b.putString("message","To Rate this e-Book please Login/Register.");
                    final Intent intent=new Intent(MagazineView.this,LoginActivity.class);
                    intent.putExtras(b);
                    startActivity(intent);

                }
            }
        });

    }

    /**
     * True only when there is an active network that reports itself connected; a null from
     * getActiveNetworkInfo, with no network up, gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Sends the stored email with the old and new passwords typed in the dialog, so
     * showChangePasswordDialog must have created the fields and passwordDialog first; with no
     * stored email the default "0" is sent as the user name.
     */
    private void changePassword() {
        SharedPreferences pref=getSharedPreferences("log_session",MODE_PRIVATE);
        String username = pref.getString("user_email", "0");
        String currentPassword = oldPasswordField.getText().toString();
        String newPassword = newPasswordField.getText().toString();
        ApiClient.getRetrofit().create(MagazineService.class).changePassword(username, currentPassword, newPassword)
                .enqueue(new Callback<StatusResponse>() {
                    @Override
                    public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {

                        // Server code "101" means the password changed. On any other code, or an
                        // error status, the fields are cleared and the dialog closes as well.
                        if (response.body() != null && "101".equals(response.body().getCode())) {
                            Toast.makeText(MagazineView.this, R.string.pass_change_success, Toast.LENGTH_SHORT).show();
                            oldPasswordField.setText("");
                            newPasswordField.setText("");
                            confirmPasswordField.setText("");
                            passwordDialog.dismiss();
                        } else {
                            Toast.makeText(MagazineView.this, R.string.pass_not_change, Toast.LENGTH_SHORT).show();
                            oldPasswordField.setText("");
                            newPasswordField.setText("");
                            confirmPasswordField.setText("");
                            passwordDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<StatusResponse> call, final Throwable t) {
                        Toast.makeText(MagazineView.this, R.string.pass_not_change, Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
        overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
    }

    /**
     * Builds pageList from the page rows of magId and queues for download every image that has no
     * stored file or whose file AppUtils reports as invalid; the cursor and database are closed
     * before returning.
     */
    private void loadPages(String magId, String magTitle) {
        MagazineDatabase md = new MagazineDatabase(this);
        Cursor pages = md.getPages(magId);



        int columnMid = pages.getColumnIndex("mid");
        int columnPageNumber = pages.getColumnIndex("page_number");
        int pageImage = pages.getColumnIndex("page_image");

        pageList = new ArrayList<>();
        // On an empty cursor isAfterLast is already true, so the loop never runs and pageList
        // stays empty.
        pages.moveToFirst();
        while (!pages.isAfterLast()) {
            ArrayList<String> pageData = new ArrayList<>();

            String m_id = pages.getString(columnMid);
            String pageNumber = pages.getString(columnPageNumber);
            String magaImage = pages.getString(pageImage);
            // Backslashes are stripped, so "issue\/p1.jpg" becomes "issue/p1.jpg"; the cleaned
            // name is both the download path suffix and the saved file name.
            magaImage = magaImage.replace("\\","");

            // Queue the image for download unless a valid copy is already stored
            boolean b = AppUtils.imageExists(MagazineView.this, magaImage);
            if (b) {
                boolean state = AppUtils.isImageValid(MagazineView.this, magaImage);
                if (!state) {
                    pendingUrls.add(magaImage);
                }
            } else {
                pendingUrls.add(magaImage);
            }
            pageData.add(m_id);
            pageData.add(pageNumber);
            // Index 2 is always the literal "Free" and indexes 4 and 5 are empty strings, which
            // keeps every entry at six items.
            pageData.add("Free");
            pageData.add(magaImage);
            pageData.add("");
            pageData.add("");
            pageList.add(pageData);
            pages.moveToNext();
        }
        pages.close();
        md.close();
    }

    /**
     * Stores the dialog's fields, message view, spinner and passwordDialog in the activity so
     * changePassword and its callbacks can reach them; each call replaces the earlier references.
     */
    private void showChangePasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MagazineView.this);
        View view = getLayoutInflater().inflate(R.layout.dialog_change_password, null);
        oldPasswordField = (EditText) view.findViewById(R.id.et_old_password);
        newPasswordField = (EditText) view.findViewById(R.id.et_new_password);
        confirmPasswordField=(EditText)view.findViewById(R.id.confirm_password);
        messageView = (TextView) view.findViewById(R.id.tv_message);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        builder.setView(view);
        builder.setTitle("Change Password");
        // This empty listener only makes the Done button appear; its real handler is attached
        // after show().
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        passwordDialog = builder.create();
        passwordDialog.show();
        // Replacing the button's click handler after show() stops AlertDialog from closing itself
        // on Done, so validation messages stay visible; getButton gives null before the dialog is
        // shown.
        passwordDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentPass = oldPasswordField.getText().toString();
                String newPass = newPasswordField.getText().toString();
                String confirmPass = confirmPasswordField.getText().toString();
                // All three fields must be non-empty, and the new password must match its
                // confirmation, before any request is sent.
                if (currentPass.isEmpty() || newPass.isEmpty() || confirmPass.isEmpty()) {
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText("Fields are empty");
                } else if (!newPass.equals(confirmPass)) {
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText("Passwords do not match");
                } else {
                    // The spinner is shown before the network check; the offline branch hides it
                    // again, and a completed request dismisses the dialog instead.
                    progressBar.setVisibility(View.VISIBLE);
                    if(isNetworkAvailable()){
                        changePassword();
                    }else{
                        // This builder shadows the outer one, and the No Internet alert opens over
                        // the password dialog, which stays open.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MagazineView.this);

                        builder.setCancelable(false);
                        builder.setTitle("No Internet");
                        builder.setMessage("Please Check Your Internet Connection!");
                        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        Toast.makeText(MagazineView.this, "Network Unavailable!", Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem logout=menu.findItem(R.id.logout);
        MenuItem changePassword=menu.findItem(R.id.change_password);
        MenuItem login=menu.findItem(R.id.login);
        if(!loggedIn){
            changePassword.setVisible(false);
            logout.setVisible(false);
            login.setVisible(true);
        }else {
            logout.setVisible(true);
            changePassword.setVisible(true);
            login.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mother_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag=true;
        int id = item.getItemId();

        if (id == R.id.logout) {
            SharedPreferences pref=getSharedPreferences("log_session",MODE_PRIVATE);
            SharedPreferences.Editor editor=pref.edit();
            editor.putString("loggedin","0");
            editor.putString("user_email","");
            editor.putString("user_name","");
            editor.putString("user_phone","");
            // commit writes synchronously, so the cleared values are stored before session.logout
            // runs and LoginActivity starts.
            editor.commit();
            session.logout();
            Toast.makeText(MagazineView.this,"Logged Out",Toast.LENGTH_LONG).show();
            // Calling finish first still lets startActivity below launch LoginActivity; it only
            // keeps this screen out of the back stack.
            finish();
            Intent i=new Intent(MagazineView.this,LoginActivity.class);
            startActivity(i);
        }
        if(id==R.id.change_password){
            showChangePasswordDialog();
        }
        if(id==R.id.login){
            Bundle b = new Bundle();
            // A one-space message is passed here, while the rating path sends a real prompt.
            b.putString("message"," ");
            Intent intent=new Intent(MagazineView.this,LoginActivity.class);
            intent.putExtras(b);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        }
        if(id==R.id.share){
            Intent intent=new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT,playStoreUrl+" ");
            startActivity(Intent.createChooser(intent,"Share via"));
        }
        if(id==R.id.notification){
            startActivity(new Intent(MagazineView.this,NotificationsActivity.class));
            overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        }

        if (id==R.id.aboutUs){
            AlertDialog.Builder builder=new AlertDialog.Builder(MagazineView.this);
            View view=getLayoutInflater().inflate(R.layout.dialog_about_us,null);
            builder.setView(view);
            builder.setNegativeButton("Dismiss",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

        if(id==R.id.copyRights){
            AlertDialog.Builder builder= new AlertDialog.Builder(MagazineView.this);
            View view=getLayoutInflater().inflate(R.layout.dialog_privacy_policy,null);
            builder.setView(view);
            builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.create().show();

        }

        if (id == android.R.id.home) {
            onBackPressed();
        } else {
            flag=super.onOptionsItemSelected(item);
        }

        return flag;
    }

    /**
     * Downloads one batch of queued page images on a background thread and then, back on the UI
     * thread, starts the next batch; the execute arguments only set the batch size, and the names
     * come from the head of pendingUrls.
     */
    private class ThumbnailTask extends AsyncTask<String, Integer, List<PageThumbnail>> {

        private Activity activity;
        List<PageThumbnail> thumbnails;
        int pageCount;

        public ThumbnailTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onProgress(values);
        }

        protected void onProgress(Integer... values) {
        }

        @Override
        protected List<PageThumbnail> doInBackground(String... params) {
            return generateThumbnails(params);
        }

        // Downloads and stores at most 10 pending images per run
        protected List<PageThumbnail> generateThumbnails(String... pages) {
            // For example, 23 queued names give batches of 10, 10 and 3 over three tasks, and 7
            // names give a single batch of 7.
            pageCount = pages.length;
            thumbnails = new ArrayList<>();
            int limit = pageCount;
            if (pageCount >= 10) {
                limit = 10;
            }
            Bitmap bmp = null;
            for (int k = 0; k < limit; k++) {
                // Once the task is cancelled the remaining iterations do nothing, so the head of
                // pendingUrls stays queued.
                if (!isCancelled()) {
                    try {
                        // Always the head of the queue: each iteration downloads, saves and then
                        // removes pendingUrls[0], so the next iteration sees the following name.
                        bmp = downloadBitmap(pendingUrls.get(0));
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                    // When downloadBitmap returns null, saveBitmap writes nothing, yet a thumbnail
                    // holding null is still added and the name is still removed.
                    MagazineView.this.saveBitmap(bmp, pendingUrls.get(0));
                    PageThumbnail pt = new PageThumbnail(bmp);
                    thumbnails.add(pt);
                    // remove(Object) drops the first equal string, which is the head just
                    // processed.
                    pendingUrls.remove(pendingUrls.get(0));
                }
            }
            return thumbnails;
        }

        @Override
        protected void onPostExecute(List<PageThumbnail> thumbNails) {
            continueDownloads(thumbNails);
        }

        /**
         * Chains a new task only while names remain, so downloading stops once the queue is empty;
         * the new task is stored in thumbnailTask so onDestroy reaches it. The result list is not
         * read.
         */
        protected void continueDownloads(List<PageThumbnail> result) {
            // The grid shows the pages this batch stored.
            ((GridAdapter) gridView.getAdapter()).notifyDataSetChanged();
            if(pendingUrls.size()!=0) {
                String pending[] = pendingUrls.toArray(new String[pendingUrls.size()]);
                thumbnailTask = new ThumbnailTask(MagazineView.this);
                thumbnailTask.execute(pending);
            }
        }

        /**
         * Builds the URL from the download_link string resource plus the image name, reads the
         * whole response into memory, then decodes it at half size; URL and network errors are
         * caught here and give null.
         */
        private Bitmap downloadBitmap(String imgPath) throws IOException {
            String url = getString(R.string.download_link) + imgPath;
            Bitmap bitmap = null;
            InputStream in = null;
            BufferedOutputStream out = null;

            try {
                URL u = new URL(url);
                // The content length comes from a separate connection from the one opened for the
                // data, and is used only for the progress percentage.
                int lengthOfFile = u.openConnection().getContentLength();
                in = new BufferedInputStream(u.openStream());

                ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                out = new BufferedOutputStream(dataStream);
                byte[] buffer = new byte[512];
                int count;
                long total = 0;
                while ((count = in.read(buffer)) != -1) {
                    total += count;
                    // Percentage read so far, for example 1024 of 4096 bytes gives 25.
                    publishProgress((int) ((total * 100) / lengthOfFile));
                    out.write(buffer, 0, count);
                }
                out.flush();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // A sample size of 2 decodes every other pixel in each direction, so a 1200x1600
                // page becomes 600x800, a quarter of the pixels.
                options.inSampleSize = 2;
                options.inJustDecodeBounds = false;
                // A 16 KB scratch buffer for the decoder to use while decoding.
                options.inTempStorage = new byte[16 * 1024];

                byte data[] = dataStream.toByteArray();
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

            } catch (MalformedURLException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                // The streams are closed only when the data stream was opened, and an IOException
                // from close passes up to generateThumbnails.
                if (in != null) {
                    in.close();
                    out.close();
                }
            }
            return bitmap;
        }
    }

    /**
     * Writes the bitmap as PNG into the app-private "uploads" directory under image_name; a null
     * bitmap writes nothing. The directory path is returned in every case.
     */
    private String saveBitmap(Bitmap finalBitmap, String image_name) {
        ContextWrapper contextWrapper = new ContextWrapper(
                getApplicationContext());

        // getDir creates the private "uploads" directory when it does not exist yet.
        File directory = contextWrapper.getDir("uploads", Context.MODE_PRIVATE);

        File mypath = new File(directory, image_name);


        FileOutputStream fos = null;
        try {
            // A failed download brings no bitmap, and nothing is written.
            if (finalBitmap == null) {
                return directory.getAbsolutePath();
            }

            // The trailing separator stops a sibling such as "uploads2" from passing the prefix
            // test, and a name like "../x.png" resolves outside the directory and is skipped.
            String directoryPath = directory.getCanonicalPath() + File.separator;
            if (!mypath.getCanonicalPath().startsWith(directoryPath)) {
                return directory.getAbsolutePath();
            }

            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to
            // the OutputStream
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the running batch, which then stops at its next isCancelled
        // check; a cancelled AsyncTask does not get onPostExecute, so no further batch is chained.
        if (thumbnailTask != null)
            thumbnailTask.cancel(true);
        super.onDestroy();
    }
}
