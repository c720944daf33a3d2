/*
 * Hosts one web page in a Tencent X5 BridgeWebView. It reads the URL, a fallback title and a
 * title-bar flag from the intent extras, writes a session cookie for that URL, and loads the page
 * only when a network is connected. Titles reported by the chrome client are cached per URL, so
 * going back shows the earlier page's title at once. Named bridge handlers let the page send the
 * user to login, close the screen, or close it after setting result code 100. A file input on the
 * page stores its ValueCallback and opens a camera/gallery bottom sheet; onActivityResult or a
 * cancel then answers that callback and clears it.
 */
package com.valredex.act;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.model.BaseCallback;
import com.valredex.presenter2.BasePresenter;
import com.valredex.bean.result.BaseResult;
import com.valredex.view.BaseView;
import com.valredex.jsBridge.BridgeWebView;
import com.valredex.jsBridge.JsCallback;
import com.valredex.jsBridge.DefaultBridgeHandler;
import com.valredex.jsBridge.BridgeHandler;
import com.valredex.jsBridge.BridgeWebViewClient;
import com.valredex.util.CookieUtils;
import com.valredex.util.CacheDirManager;
import com.valredex.util.AppUtils;
import com.valredex.util.StringUtils;
import com.valredex.util.log.Logger;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WebX5Act extends BaseActivity<BasePresenter, WebX5Act> implements View.OnClickListener, BaseView {

    public static final String EXTRA_WEB_URL = "web_url";
    public static final String EXTRA_WEB_TITLE = "web_title";
    /**
     * Read as an int: any value above 0 shows the title bar and back button, and 0 or below hides
     * the bar; it defaults to 1 when absent.
     */
    public static final String EXTRA_SHOW_BAR = "web_show_bar";

    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell a camera shot
     * from a gallery pick.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_PICK_IMAGE = 2;

    private static final String TAG = WebX5Act.class.getSimpleName();
    private String url = "";

    BridgeWebView webView;
    TextView titleView;

    String defaultTitle = "";

    /**
     * Content URI of the file the camera writes to; set by openCamera and read back in
     * onActivityResult.
     */
    private Uri imageUri;
    /**
     * File-system path of the same camera file, which the media scanner needs because it cannot
     * take the content URI.
     */
    private String imagePath;
    /**
     * Pending callback from the single-Uri openFileChooser forms; null when no file request is
     * waiting.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser, which takes an array of URIs; null when no file
     * request is waiting.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Built on the first showUploadDialog call and reused afterwards.
     */
    private Dialog uploadDialog;
    private int showTitleBar = 1; //是否显示标题栏，1： 显示，0： 隐藏

    /**
     * Maps a page URL to the last non-blank title received for it; entries are only added or
     * overwritten, never removed.
     */
    Map<String, String> pageTitles = new HashMap<>();

    /**
     * When true, the next visited-history update clears the WebView history once and resets the
     * flag.
     */
    boolean needClearHistory = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web);

        // Runs after setContentView because initViews looks up views from that layout.
        initViews();

    }

    @Override
    protected void initViews() {

        // Without extras the defaults stay: an empty URL, an empty fallback title and a visible
        // title bar.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString(EXTRA_WEB_URL, "");
            defaultTitle = bundle.getString(EXTRA_WEB_TITLE, "");
            showTitleBar = bundle.getInt(EXTRA_SHOW_BAR, 1);
        }

        TextView btnBack = findViewById(R.id.head_back);
        titleView = findViewById(R.id.head_title);

        if (showTitleBar > 0) {
            findViewById(R.id.web_layout_title).setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setOnClickListener(this);
        } else {
            findViewById(R.id.web_layout_title).setVisibility(View.GONE);
        }


        webView = findViewById(R.id.web_webView);
        webView.setDefaultHandler(new DefaultBridgeHandler());
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Pairs with showLoading in onPageStarted, so the loading indicator covers each
                // navigation.
                ProgressDialogManager.getInstance(WebX5Act.this).hideLoading();

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ProgressDialogManager.getInstance(WebX5Act.this).showLoading();

                // On back navigation the cached title appears immediately, before onReceivedTitle
                // reports the title again.
                if (pageTitles.containsKey(url)) {
                    titleView.setText(pageTitles.get(url));
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);

                // Clearing history at this point drops the entries before the one just added, so
                // canGoBack turns false and navigateBack then finishes the activity.
                if (needClearHistory) {
                    needClearHistory = false;
                    webView.clearHistory();
                }

            }
        });

        // Extends FileChooserClient so that title handling and file-input handling share one
        // chrome client.
        webView.setWebChromeClient(new FileChooserClient() {

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // A blank title falls back to defaultTitle and is not cached.
                if (StringUtils.isNotBlank(title)) {
                    titleView.setText(title);
                    pageTitles.put(webView.getUrl(), title);
                } else {
                    titleView.setText(defaultTitle);
                }
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowFileAccess(false);

        // The marker is appended to the existing agent, e.g. "Mozilla/5.0 … Mobile" becomes
        // "Mozilla/5.0 … Mobile sampleapp"; a blank agent is replaced by "sampleapp" alone.
        String userAgent = webSettings.getUserAgentString();
        if (StringUtils.isNotBlank(userAgent)) {
            webSettings.setUserAgentString(userAgent + " sampleapp");
        } else {
            webSettings.setUserAgentString("sampleapp");
        }

        // The data is only logged; the user is sent to login and jsCallback is never answered.
        webView.registerHandler("authErrorHandler", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                Logger.log(TAG, "from js:" + data);
                AppUtils.redirectToLogin(WebX5Act.this);
            }
        });

        // Closes the activity outright, skipping the web history that navigateBack would walk.
        webView.registerHandler("backHandler", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback callback) {
                Logger.log(TAG, "backHandler:" + data);
                finish();
            }
        });

        /**
         * 页面的提交/保存操作：设置结果并关闭页面
         */
        webView.registerHandler("operateHandler", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback callback) {
                Logger.log(TAG, "operateHandler:" + data);
                // "commit" and "save" both set result code 100; any other data closes the screen
                // without setting a result, so the caller sees the default RESULT_CANCELED.
                if ("commit".equals(data)) {
                    setResult(100);
                } else if ("save".equals(data)) {
                    setResult(100);
                }
                finish();
            }
        });

        // Called last, so the clients and bridge handlers are in place before the first page
        // starts.
        loadPage(url);

    }

    /**
     * The presenter gets a null model, and the BaseView callbacks below are empty; loading
     * feedback comes from ProgressDialogManager in the WebViewClient instead.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected BasePresenter createPresenter() {

        return new BasePresenter(this) {
            @Override
            protected BaseCallback createModel() {
                return null;
            }
        };
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onError(BaseResult result) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(TAG, "onActivityResult");
        // With no file request pending there is nothing to answer, so the method returns early.
        if (uploadMessage == null && uploadMessageAboveL == null) {
            return;
        }
        // The single slot stays null when the user backed out or the request code, result code or
        // data did not match.
        Uri[] results = new Uri[1];

        // The camera wrote the photo to imageUri through EXTRA_OUTPUT, so the returned intent is
        // not used; the file is registered with the gallery before it is handed to the page.
        if (requestCode == REQUEST_IMAGE_CAPTURE && imageUri != null && resultCode == RESULT_OK) {
            addImageToGallery();

            results[0] = imageUri;
        } else if (requestCode == REQUEST_PICK_IMAGE && data != null && resultCode == RESULT_OK) {
            results[0] = data.getData();
        }
        // A null answer, rather than an array holding null, tells the page that nothing was
        // chosen; each callback is cleared after answering so the next file input can store a new
        // one.
        if (uploadMessageAboveL != null) {
            if (results[0] != null) {
                uploadMessageAboveL.onReceiveValue(results);
            } else {
                uploadMessageAboveL.onReceiveValue(null);
            }
            uploadMessageAboveL = null;
        }
        if (uploadMessage != null) {
            if (results[0] != null) {
                uploadMessage.onReceiveValue(results[0]);
            } else {
                uploadMessage.onReceiveValue(null);
            }
            uploadMessage = null;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                navigateBack();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    //返回操作
    private void navigateBack() {
        // Walks back through the web history first and finishes the activity only when none is
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private void loadPage(String url) {
        // When offline, the WebView is hidden and a toast shown; nothing is loaded and there is no
        // retry.
        if (AppUtils.isNetworkConnected(this)) {
            webView.setVisibility(View.VISIBLE);

            //写入cookie
            String cookie = "usercenter.session.id=" + AppUtils.decryptSavedValue() + ";hl=" + AppUtils.getLanguageTag() + ";path=/";
            // The cookie is stored for this URL before loadUrl, so the first request already
            // carries the saved session id, the language tag and path=/ covering the whole site.
            CookieUtils.setCookie(this, url, cookie);

            webView.loadUrl(url);

        } else {
            webView.setVisibility(View.GONE);
            ProgressDialogManager.getInstance(this).showToast(getString(R.string.net_error));
        }
    }

    private void showUploadDialog() {
        // Without storage the pending callback is answered with null, so the page does not wait
        // for a file forever.
        if (!AppUtils.isSdCardMounted()) {
            ProgressDialogManager.getInstance(this).showToast("请插入手机存储卡");
            answerNoFile();
            return;
        }
        // The dialog is built only once; its listeners read the activity fields when clicked, so
        // reusing it always acts on the current request.
        if (uploadDialog == null) {
            View contentView = getLayoutInflater().inflate(R.layout.layout_web_upload, null);
            uploadDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
            uploadDialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            Window window = uploadDialog.getWindow();
            window.setWindowAnimations(R.style.main_menu_animstyle); // 添加动画
            WindowManager.LayoutParams wl = window.getAttributes();
            // 根据x，y坐标设置窗口需要显示的位置
            wl.x = 0; // x小于0左移，大于0右移
            // A y offset equal to the display height pushes the sheet to the bottom edge, and x =
            // 0 with MATCH_PARENT width spans the screen.
            wl.y = getWindowManager().getDefaultDisplay().getHeight(); // y小于0上移，大于0下移
            wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            uploadDialog.onWindowAttributesChanged(wl);
            uploadDialog.setCanceledOnTouchOutside(true);


            contentView.findViewById(R.id.upPhoto_layout).setOnClickListener(this);

            contentView.findViewById(R.id.tv_upphoto_camera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss, unlike cancel, does not fire onCancel, so the callback stays
                    // pending until onActivityResult answers it.
                    uploadDialog.dismiss();
                    openCamera();
                }
            });
            contentView.findViewById(R.id.tv_upphoto_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadDialog.dismiss();
                    openGallery();
                }
            });
            contentView.findViewById(R.id.btn_upphoto_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadDialog.cancel();
                }
            });
            // Cancel, a touch outside and back all cancel the sheet.
            uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    answerNoFile();
                }
            });
        }
        uploadDialog.show();

    }

    private void answerNoFile() {
        // Both callbacks are answered with null so the page's chooser can be opened again.
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The name is the current time in milliseconds plus ".jpg", appended straight to
        // getImageDir(), which therefore has to end with a separator.
        imagePath = CacheDirManager.getImageDir() + System.currentTimeMillis() + ".jpg";
        Logger.log(TAG, "imagePaths:" + imagePath);

        File file = new File(imagePath);

        // A new name gets its parent directories created so the camera app can write there; a file
        // already at that path is deleted first.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        } else {
            if (file.exists())
                file.delete();
        }

        imageUri = FileProvider.getUriForFile(this, "com.valredex.fileprovider", file);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // 开启Intent
        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);

    }

    /**
     * Uses the imagePath from the most recent openCamera call.
     */
    private void addImageToGallery() {
        insertImageToGallery(new File(imagePath));
    }

    private void insertImageToGallery(File fileImage) {
        // 把图片文件插入到系统图库
        // Registers the file by absolute path with a JPEG type so the gallery lists it; the file
        // itself stays where it is. (The media store refuses a _data value from apps since API 29.)
        MediaScannerConnection.scanFile(this, new String[]{fileImage.getAbsolutePath()}, new String[]{"image/jpeg"}, null);

    }

    private void openGallery() {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * Each entry point stores its callback in the activity fields and shows the upload sheet; the
     * accept type and capture hints are ignored.
     */
    class FileChooserClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
            showUploadDialog();
            // Returning true tells the WebView that the app handles the chooser and will answer
            // filePathCallback itself.
            return true;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            uploadMessage = valueCallback;
            showUploadDialog();
        }

        /**
         * Older signatures without the capture or accept-type argument; they store the single-Uri
         * callback in the same way.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType) {
            WebX5Act.this.uploadMessage = uploadMessage;
            showUploadDialog();

        }

        public void openFileChooser(ValueCallback<Uri> uploadMessage) {
            WebX5Act.this.uploadMessage = uploadMessage;
            showUploadDialog();
        }

    }

}
