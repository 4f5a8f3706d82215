/*
 * Home screen that starts the three editing flows and handles banner ads, a promoted app and the
 * exit prompt. Each flow launches an image picker with its own request code. onActivityResult
 * turns the picked image into a bitmap stored on the shared Global application before opening the
 * matching editor, so the input travels through that object and not through the intent. onCreate
 * picks the exit message from the network country, requests read access to storage, shows the
 * banners once they load and, when online, fetches a JSON list that sets the promoted app and an
 * ad id. Back either exits on a second quick press while offline or asks the user to rate the app.
 */
package com.dalritia.hijabbeautyphotoshoot;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalritia.hijabbeautyphotoshoot.frame.GridViewActivity;
import com.dalritia.hijabbeautyphotoshoot.pip.FileUtils;
import com.dalritia.hijabbeautyphotoshoot.pip.Global;
import com.dalritia.hijabbeautyphotoshoot.pip.PipEditorActivity;
import com.dalritia.hijabbeautyphotoshoot.sticker.StickerEditorActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Request codes that onActivityResult uses to tell the pickers apart; the permission request
     * uses 201, which is a separate code space.
     */
    private final static int IMAGE_REQUEST_CODE = 3;
    private final static int PICK_IMAGE_PIP = 222;
    private final static int PICK_IMAGE_STICKER = 333;
    /**
     * Static, so the time survives a recreation of the activity within the same process; 0 means
     * there was no earlier press.
     */
    private static long lastBackPressTime = 0;
    Global app;
    String countryIso;
    /**
     * Copy of the picked image made by FileUtils, kept so Glide can decode it from disk.
     */
    File pictureFile;
    Bitmap pickedBitmap;
    private ProgressDialog loadingDialog;
    /**
     * Default endpoint, replaced in onCreate when the "data" preferences hold a "promote_url"
     * value.
     */
    private String promoteUrl = "https://apps.example/api/promote/json/json_promote.php";
    private String rateMessage;
    private String thumbnailUrl;
    /**
     * Package id of the promoted app; it stays null until loadPromote parses a reply, and
     * selectPromoteFull builds store links from it.
     */
    private String promoteId;
    private AdView topAdView;
    private AdView bottomAdView;
    private ImageView promoteImage;

    private void loadPromote() {
        // The loading dialog shown here is hidden on both the success path and the error path.
        showLoading();

        StringRequest promoteRequest = new StringRequest(Request.Method.POST, promoteUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // The reply must be a JSON array with at least two objects: index 1 describes
                    // the promoted app and index 0 carries the ad id. Index 1 is read first, so a
                    // missing or malformed second entry throws before app.setAdId runs.
                    JSONObject object = (JSONObject) jsonArray.get(1);
                    thumbnailUrl = object.getString("thumbnails");
                    promoteId = object.getString("urlid");

                    // The banner drawable is shown while the thumbnail loads and again if it
                    // cannot be fetched.
                    Glide.with(MainActivity.this)
                            .load(thumbnailUrl).placeholder(R.drawable.banner)
                            .error(R.drawable.banner).into(promoteImage);

                    JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                    String adId = jsonObject.getString("urlid");
                    app.setAdId(adId);

                } catch (JSONException e) {
                    // A JSONException is only logged; hideLoading still runs after it.
                    e.printStackTrace();
                }
                hideLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                Toast.makeText(MainActivity.this, "Check your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sends a single form field in the POST body.
                params.put("params", "AuthFailureError");
                return params;
            }
        };

        // A new request queue is created on every call rather than kept in a field.
        Volley.newRequestQueue(this).add(promoteRequest);

    }

    private void showLoading() {
        // Builds a fresh dialog on every call and keeps only the newest in loadingDialog; touches
        // outside the dialog do not cancel it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading . . .");
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    private void hideLoading() {
        // The null check covers a call made before showLoading has ever run.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Decodes an image file at a greatly reduced size, returning null for a null path or for a
     * file that cannot be decoded.
     */
    public Bitmap loadBitmap(String imgpath) {
        if (imgpath == null)
            return null;
        File file = new File(imgpath);
        BitmapFactory.Options bfo = new BitmapFactory.Options();
        // The first decode only reads width and height into bfo without allocating pixels; a file
        // that cannot be decoded leaves both at -1.
        bfo.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(file.getPath(), bfo);
        if ((bfo.outWidth == -1) || (bfo.outHeight == -1))
            return null;
        int originalSize = (bfo.outHeight > bfo.outWidth) ? bfo.outHeight : bfo.outWidth;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Divides the longer side by 64 to get the sample size. For a 4000 by 3000 photo, 4000 /
        // 64 = 62, which the decoder rounds down to the power of two 32, giving about 125 by 93
        // pixels. An image under 64 pixels gives 0, which the decoder treats as 1, meaning full
        // size.
        opts.inSampleSize = originalSize / 64;
        return BitmapFactory.decodeFile(file.getPath(), opts);
    }

    /**
     * Looks up a content URI's file path through the media store's DATA column and falls back to a
     * cache copy when the provider gives no path; returns null if making that copy fails.
     */
    public String getPathFromUri(Uri uri) {
        String[] arr = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
        Cursor cursor = managedQuery(uri, arr, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(columnIndex);
        if (path == null) {
            // A provider without a file path gives the picture as a stream, copied to a cache file.
            try {
                path = FileUtils.getFileFromUri(this, uri).getPath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    public boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns true only when an active network is up and the Wi-Fi or mobile network in
        // particular is connected or connecting; any other transport alone gives false.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((mobile != null && mobile.isConnectedOrConnecting()) || (wifi != null && wifi.isConnectedOrConnecting()))
                return true;
            else
                return false;
        } else
            return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, so data is read only when a result came back.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:  // frame background

                    // The small bitmap from loadBitmap is stored on the Global application before
                    // the frame grid screen opens.
                    Bitmap bitmap = loadBitmap(getPathFromUri(data.getData()));
                    app.setPhotoBitmap(bitmap);
                    startActivity(new Intent(MainActivity.this, GridViewActivity.class));
                    overridePendingTransition(R.anim.in, R.anim.out);
                    break;
                case PICK_IMAGE_PIP:
                    final Intent intent = new Intent(MainActivity.this, PipEditorActivity.class);
                    Uri uri = data.getData();
                    try {
                        // The picked content is copied to a file first so that Glide can decode it
                        // from disk; the sticker path below does the same.
                        pictureFile = FileUtils.getFileFromUri(this, uri);

                        // The SimpleTarget asks Glide for a bitmap fitted to 400 by 400 and
                        // receives it later in onResourceReady, so the editor starts only after
                        // decoding has finished; a failed load starts no editor.
                        Glide.with(this).load(pictureFile).asBitmap()
                                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(400, 400) {
                                    @Override
                                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                                        app.setSelectedBitmap(resource);
                                        startActivity(intent);
                                        // Only this path finishes the home screen, so pressing
                                        // back in the PIP editor does not return here.
                                        finish();
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    break;
                case PICK_IMAGE_STICKER:
                    Uri selectedImage = data.getData();


                    try {
                        pictureFile = FileUtils.getFileFromUri(this, selectedImage);

                        Glide.with(this).load(pictureFile).asBitmap()
                                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(400, 400) {
                                    @Override
                                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                                        app.setSelectedBitmap(resource);

                                        // With a loaded interstitial, the editor opens only after
                                        // the ad is closed; otherwise it opens at once. Both
                                        // branches put the same "from" extra with the value
                                        // "mainactivity".
                                        final InterstitialAd iklan = app.getInterstitialAd();
                                        if (iklan.isLoaded()) {
                                            iklan.setAdListener(new AdListener() {
                                                @Override
                                                public void onAdClosed() {
                                                    super.onAdClosed();
                                                    Intent intent = new Intent(MainActivity.this, StickerEditorActivity.class);
                                                    intent.putExtra("from", "mainactivity");
                                                    startActivity(intent);
                                                }
                                            });
                                            iklan.show();
                                        } else {
                                            Intent intent = new Intent(MainActivity.this, StickerEditorActivity.class);
                                            intent.putExtra("from", "mainactivity");
                                            startActivity(intent);
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!isNetworkAvailable(MainActivity.this)) {
            // While offline, a second press within 2000 ms exits. A press at 10000 ms shows the
            // toast; a press at 11500 ms exits because 10000 + 2000 > 11500. The time is stored
            // after every press, so each toast restarts the window.
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                super.onBackPressed();
            } else {
                Toast.makeText(getBaseContext(), "Press Again To Exit", Toast.LENGTH_SHORT).show();
            }
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // While online, the rate prompt replaces the double-press rule: Yes opens the store
            // page and leaves this activity running, and Later finishes it.
            AlertDialog.Builder exit = new AlertDialog.Builder(MainActivity.this);
            exit.setMessage(rateMessage)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The market: scheme needs a store app; without one,
                                // ActivityNotFoundException switches to the web page.
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + getPackageName())));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                        }
                    }).setNegativeButton("Later", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            AlertDialog alertDialog = exit.create();
            alertDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        app = (Global) getApplication();
        app.loadInterstitialAd();
        // A saved "promote_url" preference replaces the built-in endpoint before loadPromote can
        // run.
        promoteUrl = getSharedPreferences("data", MODE_PRIVATE).getString("promote_url", promoteUrl);

        // Read access is requested with code 201 and the screen carries on at once; the answer
        // arrives in onRequestPermissionsResult.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
        }

        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // getNetworkCountryIso gives the lowercase ISO code of the registered network, so "id"
        // selects str_rate_id; any other code, or null, keeps the default str_rate.
        countryIso = tm.getNetworkCountryIso();

        if (countryIso == null) {
            rateMessage = getString(R.string.str_rate);
        } else if (countryIso.equals("id")) {
            rateMessage = getString(R.string.str_rate_id);
        } else {
            rateMessage = getString(R.string.str_rate);
        }

        promoteImage = findViewById(R.id.ivpromote_full);


        topAdView = findViewById(R.id.adViewFirst);
        AdRequest request = new AdRequest.Builder().build();
        topAdView.loadAd(request);
        // Both banners start hidden and appear only from onAdLoaded, so a banner that fails to
        // load takes no space.
        topAdView.setVisibility(View.GONE);
        topAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                topAdView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });

        bottomAdView = findViewById(R.id.adViewSecond);
        AdRequest requestBottom = new AdRequest.Builder().build();
        bottomAdView.loadAd(requestBottom);
        bottomAdView.setVisibility(View.GONE);
        bottomAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bottomAdView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });


        // The promoted entry is requested only when online; offline, a toast is shown instead and
        // promoteId stays null.
        if (!isNetworkAvailable(MainActivity.this)) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
        } else {
            loadPromote();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Calling recycle on a null pickedBitmap throws NullPointerException, which the catch
            // logs before the rest of the teardown runs.
            pickedBitmap.recycle();
            pickedBitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 201: {
                // Asks again only while access is still denied and the system still allows a
                // rationale. Once the user blocks further prompts, the rationale check returns
                // false and the request stops repeating.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                        && android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 201);

                }
            }
        }
    }

    public void selectFrame(View v) {
        String state = Environment.getExternalStorageState();
        // The picker is launched only while external storage is mounted; otherwise the tap does
        // nothing.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent imageIntent = new Intent();
            imageIntent.setType("image/*");
            imageIntent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(imageIntent, "Select Picture:"),
                    IMAGE_REQUEST_CODE);
        }
    }

    public void selectMore(View v) {
        try {
            // Opens a store search for the publisher named by developerName, falling back to the
            // web when no app handles market: links.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:" + getString(R.string.developerName))));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/search?q=pub:" + getString(R.string.developerName))));
        }
    }

    public void selectPIP(View v) {
        // The PIP and sticker pickers both query the external media store for images; only the
        // request code tells their results apart.
        Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        it.setType("image/*");
        startActivityForResult(Intent.createChooser(it, "Select File"), PICK_IMAGE_PIP);
    }

    public void selectPromoteFull(View v) {
        try {
            // Uses the id read from index 1 of the promote reply, with the same store-then-web
            // fallback as the other links.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + promoteId)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + promoteId)));
        }
    }

    public void selectStickers(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select File"), PICK_IMAGE_STICKER);
    }
}
