/*
 * Shows a greeting template for group sending in a full-screen WebView and lets the user edit its
 * text or go on to choosing recipients. onCreate looks up the Bless record for the stored user and
 * the requested type. It then either loads that record's unpacked HTML from disk, or downloads a
 * zip, unpacks it into a per-user cache folder, saves the page path to the database and tells the
 * handler to load it. The text is pushed into the page through javascript: URLs that call
 * changeText. This happens from the handler after a download or an edit, or when the page calls
 * initBlessingText through the "myjs" bridge. The handler, dialog and bless fields are shared by
 * the UI listeners, the download callback and the bridge, and onDestroy drops pending handler work
 * before the WebView is destroyed.
 */
package com.pellezo.card;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.blessing.BlessEditActivity;
import com.pellezo.card.blessing.ChooseSendActivity;
import com.pellezo.card.entity.Bless;
import com.pellezo.card.entity.dao.Blesses;
import com.pellezo.card.finals.PictureStorage;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.task.HtmlDownloadTask;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class GroupSendTemplateActivity extends BaseActivity {
    
    public static String ACTION_NAME = "com.pellezo.card.bless";

    private Button backButton;
    private RelativeLayout relativeLayout;
    private WebView webView;
    private String userId;
    private String type = "2";
    private Bless bless;
    private TextView textView;
    private Button onemoreButton;
    private RelativeLayout editRL;
    private TextView editTextView;
    private String message;
    private String blessing;
    /**
     * Absolute path of the unpacked index.html, taken from the record or set after a successful
     * unzip.
     */
    private String htmlLocalName;
    private Handler handler;
    /**
     * Single progress dialog shared by onCreate and downLoadHtml; downLoadHtml reuses it if it is
     * already showing, and both the handler and the download callback dismiss it.
     */
    private ProgressDialog dialog;
    private Boolean show = true;
    private JSONObject jsonObject;
    /**
     * Set in onDestroy and read by the download callback so a download that finishes after the
     * screen is gone does not post a load message; volatile so the flag is seen across threads.
     */
    private volatile boolean destroyed = false;
    
    /**
     * Result code that BlessEditActivity must return for onActivityResult to accept edited text.
     */
    public int EDIT_CODE = 10000;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen and no title bar; requestWindowFeature has to run before setContentView or
        // Android throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.checkbless);
        
        backButton = (Button) findViewById(R.id.checkbless_back);
        relativeLayout = (RelativeLayout) findViewById(R.id.check_top);
        textView = (TextView) findViewById(R.id.topcheckblessTV);
        webView = (WebView) findViewById(R.id.check_webview);
        onemoreButton = (Button) findViewById(R.id.sendmorebless);
        editRL = (RelativeLayout) findViewById(R.id.message_edit);
        editTextView = (TextView) findViewById(R.id.messageedit_tv);
        
        onemoreButton.setText(getString(R.string.next));
        
        // The type and content extras decide which template record is shown and what text it
        // starts with; both branches read the same two keys.
        Bundle b = getIntent().getExtras();
        if (b != null) {
        	type = b.getString("type");
        	message = b.getString("content");
        } else {
        	 type = getIntent().getStringExtra("type");
        	 message = getIntent().getStringExtra("content");
        }
    
        // Falls back to user "0" when no user ID is stored, so the record lookup and cache file
        // names still get a value.
        userId = PreferenceWrapper.get("userID", "0");
        // If no record matches this user and type, none of the listeners, WebView settings or the
        // handler below are set up and the screen stays empty.
        bless = Blesses.queryBlessByType(this, userId, type);
        
        // The edit bar stays disabled and grey until onPageFinished enables it, so the editor
        // cannot be opened before the page exists.
        editRL.setEnabled(false);
        editTextView.setTextColor(getResources().getColor(R.color.gray_color));
        if (bless != null) {
        	 // The text passed in by the caller replaces the stored content for this screen only;
        	 // it is not written back to the database here.
        	 bless.setContent(message);
            backButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            
            editRL.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Opens the editor with the current text under request code 0;
                    // onActivityResult checks only the result code, so the edited text comes back
                    // through EDIT_CODE.
                    Intent intent2 = new Intent(GroupSendTemplateActivity.this, BlessEditActivity.class);
                    intent2.putExtra("type", "2");
                    intent2.putExtra("from", SysConstants.M_FROM);
                    intent2.putExtra("content", bless.getContent());
                    startActivityForResult(intent2, 0);
                }
            });
            
            onemoreButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                	
                    // Hands off the record's id, current text, full image URL (urlRoot joined to
                    // middlePicName), type "2" and voice data for the next step.
                    ChooseSendActivity.startActivity(GroupSendTemplateActivity.this, bless.id,
                            bless.content, bless.urlRoot + bless.middlePicName, "2",
                            bless.voicePath, bless.audioTime);
                }
            });
            
            textView.setText(bless.getName());
            webView.requestFocus();
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            
            webSettings.setSaveFormData(false);
            webSettings.setSavePassword(false);
            webSettings.setSupportZoom(false);
            // Exposes runJavaScript to page scripts as window.myjs, so the page can call
            // initBlessingText once it is ready.
            webView.addJavascriptInterface(new runJavaScript(), "myjs");
            webView.setWebViewClient(new WebViewClient() {
                
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    DebugLog.logd("rgj", "webview finish");
                    // Turning the edit bar white and enabling it here ties editing to a fully
                    // loaded page.
                    editTextView.setTextColor(getResources().getColor(R.color.white));
                    editRL.setEnabled(true);
                    
                }
                
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    DebugLog.logd("rgj", "web viewstart");
                }
            });
            
            // Three ways to get the page: load the file if it is on disk, only show the spinner if
            // the record is already marked as loading, or start a download.
            if (!TextUtils.isEmpty(bless.htmlLocalName)) {
                htmlLocalName = bless.htmlLocalName;
                
                File file = new File(htmlLocalName);
                
                if (file.exists()) {
                	DebugLog.logd("rgj","loadlocal");
                    webView.loadUrl(SysConstants.FILEHEAD + htmlLocalName);
                } else {
                	// With isLoading set, no download starts from this screen; only the dialog is
                	// shown.
                	if(bless.isLoading){
                    	dialog = ProgressDialog.show(GroupSendTemplateActivity.this, "", getString(R.string.downloading),
                    							true, true);
                    }else{
                    	
                         downLoadHtml();
                    }
                	
                }
            } else {
            	if(bless.isLoading){
                	dialog = ProgressDialog.show(GroupSendTemplateActivity.this, "", getString(R.string.downloading),
                							true, true);
                }else{
                	 downLoadHtml();
                }
            }
            
            // Tapping the page toggles the top and edit bars. For example, with a 120 px top bar,
            // a tap at rawY 80 falls on the bar and does nothing, a tap at rawY 300 hides both
            // bars, and any tap while they are hidden shows them again.
            webView.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        
                        case MotionEvent.ACTION_DOWN:
                            
                            int y = (int) event.getRawY();
                            
                            if (relativeLayout.getVisibility() == View.VISIBLE) {
                                
                                if (y >= relativeLayout.getHeight()) {
                                    Animation animation = AnimationUtils.loadAnimation(
                                            GroupSendTemplateActivity.this, R.anim.up_to_out);
                                    relativeLayout.startAnimation(animation);
                                    
                                    relativeLayout.setVisibility(View.GONE);
                                    
                                    Animation animation2 = AnimationUtils.loadAnimation(
                                            GroupSendTemplateActivity.this, R.anim.bottom_to_out);
                                    editRL.startAnimation(animation2);
                                    editRL.setVisibility(View.GONE);
                                    
                                }
                                
                            } else {
                                Animation animation = AnimationUtils.loadAnimation(
                                        GroupSendTemplateActivity.this, R.anim.top_to_in);
                                relativeLayout.startAnimation(animation);
                                relativeLayout.setVisibility(View.VISIBLE);
                                
                                Animation animation2 = AnimationUtils.loadAnimation(
                                        GroupSendTemplateActivity.this, R.anim.bottom_to_in);
                                editRL.startAnimation(animation2);
                                editRL.setVisibility(View.VISIBLE);
                                
                            }
                            
                            break;
                        
                        default:
                            break;
                    }
                    // Returning false leaves the touch to the WebView, so scrolling and page taps
                    // still work.
                    return false;
                }
            });
            
            // Created on the main thread, so its messages and posted runnables run where WebView
            // calls are allowed. Message 1 means the download is unpacked and message 2 means the
            // text was edited.
            handler = new Handler() {
                
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    
                    switch (msg.what) {
                        case 1:
                            
                            Tool.dismissDialog(GroupSendTemplateActivity.this, dialog);
                            
                            // Loads the freshly unpacked page, then asks it to resize and show the
                            // current text.
                            webView.loadUrl(SysConstants.FILEHEAD + bless.htmlLocalName);
                            
                            webView.loadUrl("javascript:resize()");
                            
                            webView.loadUrl("javascript:changeText('" + escapeJs(bless.getContent()) + "')");
                            
                            break;
                        case 2:
                            
                            // Sent after editing; spaces become &nbsp; before escaping so runs of
                            // spaces survive in the HTML.
                            webView.loadUrl("javascript:changeText('"
                                    + escapeJs(bless.getContent().replaceAll(" ", "&nbsp;")) + "')");
                            break;
                        
                    }
                }
                
            };
            
        }
    }
    
    // 转义文本，使其可安全放入 JavaScript 单引号字符串
    private static String escapeJs(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
    
    /**
     * Linear search of MainActivity.mBlessList for the first record whose id equals the given one;
     * returns null when the list is null or nothing matches.
     */
    private Bless getBlessById(String id) {
        if (MainActivity.mBlessList != null) {
            Bless bless = null;
            for (int i = 0; i < MainActivity.mBlessList.size(); i++) {
                if (MainActivity.mBlessList.get(i).id.equals(id)) {
                    bless = MainActivity.mBlessList.get(i);
                    break;
                }
            }
            return bless;
        }
        {
            return null;
        }
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result 1104 closes this screen as well; EDIT_CODE with non-empty content updates the
		// in-memory text and lets the handler push it into the page.
		if (resultCode == 1104){
			finish();
		}else if (resultCode == EDIT_CODE) {
			
			
			 if (data != null) {
	                blessing = data.getStringExtra("content");
	            }
	            
	            if (!TextUtils.isEmpty(blessing)) {
	                bless.setContent(blessing);
	                handler.sendEmptyMessage(2);
	            }
		}
		
	}
    
    private void downLoadHtml() {
        
        // The download URL is urlRoot joined to the record's html path.
        final String url = bless.urlRoot + bless.html;
        DebugLog.logd("test", "url===" + url);
        if (!TextUtils.isEmpty(url)) {
            if (!Tool.hasInternet(this)) {
                ToastUtil.showImageToast(getApplicationContext(),
                        getString(R.string.network_isslow), R.drawable.toast_fail, 0);
            } else {
                String cacheFolder;
                // Uses the shared HTML cache folder when external storage is mounted, otherwise
                // the app's internal cache directory with a trailing separator, so file names can
                // be appended directly.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    cacheFolder=PictureStorage.HTML_CACHE_DIR;
                } else {
                    File internalCacheDir = getCacheDir();
                    cacheFolder = internalCacheDir.getAbsolutePath() + File.separator;
                    
                }
                File file = new File(cacheFolder);
                if (!file.exists())
                    file.mkdirs();
                // The zip and its unpack folder share a name. For example, user 7 and record 42
                // give 7_bless_h42.zip, unpacked into cacheFolder/7_bless_h42/, with the page at
                // 7_bless_h42/greeting_template/index.html.
                final String unzipFileName = userId + "_bless_h" + bless.id + ".zip";
                final String realHtmlFilePath = cacheFolder + userId + "_bless_h" + bless.id
                        + File.separator;
                File savePath = new File(file, unzipFileName);
                // 开始显示dialog，下载完成后隐藏
                if (dialog == null || !dialog.isShowing()) {
                    dialog = ProgressDialog.show(GroupSendTemplateActivity.this, "", getString(R.string.downloading),
                            true, true);
                }
                HtmlDownloadTask downloadTask = new HtmlDownloadTask(url, savePath);
                
                downloadTask.setmOnHtmlDownloadListener(new HtmlDownloadTask.OnHtmlDownloadListener() {
                    
                    @Override
                    public void onDownloadProgressUpdate(int percentage) {
                        
                        
                    }
                    
                    @Override
                    public void onDownloadFinish(String downloadURL, File saveDirectory, Boolean mIsSuccess) {
                        // On success the zip is unpacked, and the finally block deletes the zip
                        // whether unpacking worked or threw. On either exception the user gets a
                        // toast, the dialog is dismissed and nothing is saved.
                        if (mIsSuccess) {
                            File mFile = new File(cacheFolder + unzipFileName);
                            try {
                                upZipFile(mFile, realHtmlFilePath);
                            } catch (ZipException e) {
                                e.printStackTrace();
                                ToastUtil.showMessage(GroupSendTemplateActivity.this, getString(R.string.downloadfail));
                                Tool.dismissDialog(GroupSendTemplateActivity.this, dialog);
                                return;
                            } catch (IOException e) {

                                e.printStackTrace();
                                ToastUtil.showMessage(GroupSendTemplateActivity.this, getString(R.string.downloadfail));
                                Tool.dismissDialog(GroupSendTemplateActivity.this, dialog);
                                return;
                            } finally {
                                
                                mFile.delete();
                            }

                            // The page path is fixed by the zip layout:
                            // greeting_template/index.html inside the unpack folder.
                            String htmlLocalName = realHtmlFilePath + "greeting_template/index.html";
                            ContentValues values=new ContentValues();
                            values.put("htmlLocalName", htmlLocalName);
                            String where="userid = "+userId+" and id = "+bless.id;
                            // Persists the page path so later visits load from disk; the in-memory
                            // record and field are updated too, for the handler's message 1.
                            Blesses.updateBless(GroupSendTemplateActivity.this, values, where, null);
                            GroupSendTemplateActivity.this.htmlLocalName = htmlLocalName;
                            bless.setHtmlLocalName(GroupSendTemplateActivity.this.htmlLocalName);
                            if (!destroyed) {
                                handler.sendEmptyMessage(1);
                            }
                        
                        } else {
                            ToastUtil.showMessage(GroupSendTemplateActivity.this,
                                    getString(R.string.downloadfail));
                        }
                        // Reached on success and on download failure, so the dialog is always
                        // dismissed unless the unzip branch already returned.
                        Tool.dismissDialog(GroupSendTemplateActivity.this, dialog);
                    }
                });
                downloadTask.execute();
                
            }
            
        }
        
    }
    
    // 解压缩
    @SuppressWarnings("unchecked")
    private int upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
        
        ZipFile zfile = new ZipFile(zipFile);
        try {
        Enumeration zList = zfile.entries();
        ZipEntry ze = null;
        byte[] buf = new byte[1024];
        while (zList.hasMoreElements()) {
            
            ze = (ZipEntry) zList.nextElement();

            // Skipped entries are not written anywhere.
            if (!isWithinFolder(folderPath, ze.getName())) {
                continue;
            }

            if (ze.isDirectory()) {
                
                String dirstr = folderPath + ze.getName();
                // The entry name's bytes are read as ISO-8859-1 and decoded again as GB2312 before
                // the directory is created; getRealFileName does the same for file paths.
                String dirstr1 = new String(dirstr.getBytes("8859_1"), "GB2312");
                File f = new File(dirstr1);
                f.mkdir();
                continue;
            }
            // Each stream is closed in its own finally block, so a failed read or write still
            // releases both the file and the zip entry.
            OutputStream os = new BufferedOutputStream(new FileOutputStream(getRealFileName(
                    folderPath, ze.getName())));
            try {
                InputStream is = new BufferedInputStream(zfile.getInputStream(ze));
                try {
                    int readLen = 0;
                    while ((readLen = is.read(buf, 0, 1024)) != -1) {
                        os.write(buf, 0, readLen);
                    }
                } finally {
                    is.close();
                }
            } finally {
                os.close();
            }
        }
        } finally {
            // The zip file is closed even when an entry throws.
            zfile.close();
        }
        return 0;
    }
    
    /**
     * Compares canonical paths, which resolve "..". With base /c/7_bless_h42, an entry "a/b.html"
     * gives /c/7_bless_h42/a/b.html and passes, while "../x" gives /c/x and fails. The separator
     * suffix stops a sibling such as /c/7_bless_h42x from passing.
     */
    private static boolean isWithinFolder(String folderPath, String entryName) throws IOException {
        String base = new File(folderPath).getCanonicalPath();
        String target = new File(folderPath, entryName).getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }
    
    /**
     * Splits the entry name on "/", recodes each segment, creates the parent folders and returns
     * the file to write. For example, "greeting_template/css/a.css" creates greeting_template/css
     * under baseDir and returns its a.css. A name without "/" is joined to baseDir as is, without
     * recoding.
     */
    public static File getRealFileName(String baseDir, String absFileName) {
        String[] dirs = absFileName.split("/");
        File ret = new File(baseDir);
        String substr = null;
        if (dirs.length > 1) {
            for (int i = 0; i < dirs.length - 1; i++) {
                substr = dirs[i];
                try {
                    // If recoding fails, the segment keeps its original text and the path is still
                    // built.
                    substr = new String(substr.getBytes("8859_1"), "GB2312");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ret = new File(ret, substr);
                
            }
            if (!ret.exists())
                ret.mkdirs();
            substr = dirs[dirs.length - 1];
            try {
                substr = new String(substr.getBytes("8859_1"), "GB2312");
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            ret = new File(ret, substr);
            return ret;
        } else {
            ret = new File(ret, absFileName);
        }
        return ret;
    }
    
    public class runJavaScript {

        // 由页面中的 JavaScript 按名称调用，请勿改名
        @JavascriptInterface
        public void runOnAndroidJavaScript(String str) {
            
        }
        
        // 由页面中的 JavaScript 按名称调用，请勿改名
        @JavascriptInterface
        public void initBlessingText() {
            
            // Bridge methods are not called on the main thread, so the WebView calls are posted to
            // the handler.
            handler.post(new Runnable() {
                
                @Override
                public void run() {
                    webView.loadUrl("javascript:resize()");
                    
                    webView.loadUrl("javascript:changeText('" + escapeJs(bless.getContent()) + "')");
                }
            });
        }

        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before pending work is cleared, so a download finishing in between does not queue a
        // new load message.
        destroyed = true;
        if (handler != null) {
            // Removes queued messages and posted runnables so none of them reach the WebView after
            // it is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        
        webView.freeMemory();
        webView.destroy();
        
    }
    
}
