/*
 * Shows one picture full screen in one of three modes chosen by the launching intent: a default
 * avatar, a local image file, or a remote image loaded in two stages. The static start helpers
 * fill the extras that onCreate reads to pick the mode. In the remote mode the small image is
 * requested first, and the shared handler shows it and then chains the larger download when a
 * larger URL was derived. The progress text also serves as the loading state that onBackPressed
 * reads.
 */
package com.pellezo.card;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellezo.card.cache.ImageLoader;
import com.pellezo.card.cache.ImageLoaderHandler;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.widget.WebImageView;

public class PhotoViewActivity extends BaseActivity
{
    /**
     * Intent extra keys shared by the start helpers and onCreate. onCreate checks SHOW_DEFAULT
     * first, then LOCAL_URL, and otherwise falls back to the remote extras.
     */
    private static final String SHOW_DEFAULT = "show_default";

    private static final String DEFAULT_URL = "default_url";

    private static final String LOCAL_URL = "local_url";

    private static final String TITLE_TEXT = "title_text";

    public static void start(Activity context, String smallUrl, String targetId,
                             String cardId)
    {
        Intent it = new Intent(context, PhotoViewActivity.class);
        // Empty URLs and URLs containing "industry_head" go to the avatar mode and are never split
        // into small and large stages. All other URLs take the remote path with the target and
        // card ids attached.
        if (TextUtils.isEmpty(smallUrl) || smallUrl.contains("industry_head"))
        {
            it.putExtra(SHOW_DEFAULT, true);
            it.putExtra(DEFAULT_URL, smallUrl);
        }
        else
        {
            it.putExtra("imageurl", smallUrl);
            it.putExtra("targetId", targetId);
            it.putExtra("cardId", cardId);
        }

        context.startActivity(it);
    }

    public static void startLocal(Activity context, String localUrl)
    {
        Intent it = new Intent(context, PhotoViewActivity.class);
        it.putExtra(LOCAL_URL, localUrl);
        context.startActivity(it);
    }

    /**
     * Unlike startLocal, this also passes a fixed title, which onCreate shows only in the file
     * mode.
     */
    public static void startLocalCard(Activity context, String localUrl)
    {
        Intent it = new Intent(context, PhotoViewActivity.class);
        it.putExtra(LOCAL_URL, localUrl);
        it.putExtra(TITLE_TEXT, "名片大图");
        context.startActivity(it);
    }

    String smallUrl;

    String largeUrl;

    String targetId;

    String userId;

    String cardId;

    WebImageView photoImage;

    TextView progressView;

    ProgressBar mProgressBar;

    Matrix savedMatrix;

    Matrix mMatrix;

    static final int NONE = 0;

    static final int DRAG = 1;

    static final int ZOOM = 2;

    int mode = NONE;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_viewer);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mMatrix = new Matrix();
        savedMatrix = new Matrix();
        photoImage = (WebImageView) findViewById(R.id.photo);
        progressView = (TextView) findViewById(R.id.text_loading);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_loading);

        TextView title = (TextView) findViewById(R.id.title);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        Intent intent = getIntent();
        // An empty default URL shows the bundled default image; otherwise the URL is loaded with
        // the avatar config. The progress bar is hidden at once because no second stage follows.
        if (intent.getBooleanExtra(SHOW_DEFAULT, false))
        {
            String defaultUrl = intent.getStringExtra(DEFAULT_URL);
            if (TextUtils.isEmpty(defaultUrl))
            {
                photoImage.setImageResource(R.drawable.d_touxiang);
            }
            else
            {
                photoImage.loadImage(defaultUrl, ImageLoadConfigFactory.AVATAR);
            }
            mProgressBar.setVisibility(View.GONE);
        }
        else
        {
            String localUrl = intent.getStringExtra(LOCAL_URL);
            String titleText = intent.getStringExtra(TITLE_TEXT);
            if (!TextUtils.isEmpty(localUrl))
            {
                // BitmapFactory returns null when the file cannot be decoded, which leaves the
                // view without an image.
                photoImage.setImageBitmap(BitmapFactory.decodeFile(localUrl));
                mProgressBar.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(titleText))
                {
                    title.setText(titleText);
                }
            }
            else
            {
                smallUrl = intent.getStringExtra("imageurl");
                userId = intent.getStringExtra("userId");
                cardId = intent.getStringExtra("cardId");
                targetId = intent.getStringExtra("targetId");

                // Derive the large image URL from the small image path
                largeUrl = null;
                // For example, a path with /img/a.jpg becomes /largepic/a.jpg with the avatar
                // title, and /original/b.png becomes /mobile/b.png with the original-image title.
                // The /img/ check wins when both segments appear. With neither segment, largeUrl
                // stays null and the title is left unchanged.
                if (smallUrl.indexOf("/img/") != -1)
                {
                    title.setText(R.string.title_avatar_large);
                    largeUrl = smallUrl.replace("/img/", "/largepic/");
                }
                else if (smallUrl.indexOf("/original/") != -1)
                {
                    title.setText(R.string.title_original_large);
                    largeUrl = smallUrl.replace("/original/", "/mobile/");
                }

                // Only the small image is requested here; the handler requests the large one after
                // the small one arrives.
                ImageLoader.start(smallUrl, imageLoaderHandler);
            }
        }

    }

    private ImageLoaderHandler imageLoaderHandler = new ImageLoaderHandler()
    {

        @Override
        protected boolean handleImageLoaded(String url, Bitmap bitmap)
        {
            // Results are told apart by comparing url with smallUrl and largeUrl. A target id of
            // "0" stops after the small image and never requests the large one.
            if (targetId.equals("0") && bitmap != null
                    && url.equals(smallUrl))
            {
                photoImage.setImageBitmap(bitmap);
                progressView.setText(R.string.loadingcompleted);
                mProgressBar.setVisibility(View.INVISIBLE);
            }
            else if (bitmap != null && url.equals(smallUrl))
            {
                photoImage.setImageBitmap(bitmap);
                if (!TextUtils.isEmpty(largeUrl))
                {
                    progressView.setText(R.string.loading);
                    mProgressBar.setVisibility(View.VISIBLE);
                    // Passing this same handler means the large result comes back here and matches
                    // the largeUrl branch below.
                    ImageLoader.start(largeUrl, this);
                }
                else
                {
                    progressView.setText(R.string.loadingcompleted);
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            }
            else if (bitmap != null && url.equals(largeUrl))
            {
                photoImage.setImageBitmap(bitmap);
                progressView.setText(R.string.loadingcompleted);
                mProgressBar.setVisibility(View.INVISIBLE);
            }
            else
            {
                // A null bitmap, or a url matching neither field, marks the load as failed and
                // hides the spinner.
                progressView.setText(R.string.loadfailed);
                mProgressBar.setVisibility(View.INVISIBLE);
            }
            return true;
        }
    };

    @Override
    public void onBackPressed()
    {
        // The progress text equals the loading string only while the large download started in the
        // handler is pending. The toast therefore appears only when leaving mid-download, and the
        // activity finishes either way.
        if (getString(R.string.loading).equals(progressView.getText()))
        {
            ToastUtil
                    .makeText(getApplicationContext(), R.string.hasconcelled, 1000)
                    .show();
            mProgressBar.setVisibility(View.GONE);
        }
        super.onBackPressed();
    }

}
