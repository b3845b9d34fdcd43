/*
 * Connects the app to Tencent Weibo through OAuth2's token flow, then posts shares and asks for
 * user info through its open API. authorize builds the authorize URL and shows a ShareAuthDialog.
 * When the dialog reports the redirect, the TencentToken is parsed from it and saved, and only
 * then is the caller's listener told. sendShare and getUserInfo read the access token and openid
 * held in that same TencentToken, so they rely on a finished authorize or on values the
 * constructor loaded from storage. Every network call runs through loopj's AsyncHttpClient and
 * reports back through SnsListener callbacks.
 */
package com.talderex.sns.lib.tencent;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.talderex.sns.ShareAuthDialog;
import com.talderex.sns.ShareParameter;
import com.talderex.sns.lib.SnsListener;
import com.talderex.sns.lib.SnsShare;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talderex.old.api.http.RequestParams;

import java.io.InputStream;

/**
 * 腾讯微博授权分享（OAuth2，response_type=token）
 */
public class TencentShare extends SnsShare {
    
    
	
    /**
     * user/info is read with GET; add_pic and add take POSTs, and add_pic is the one used when the
     * share carries an image.
     */
    private final String API_INFO_URL = "https://open.t.qq.com/api/user/info";
    private final String API_ADD_PIC_URL = "https://open.t.qq.com/api/t/add_pic";
    private final String API_ADD_MSG_URL = "https://open.t.qq.com/api/t/add";
    
    /**
     * 授权url
     */
    private final String AUTHORIZE_URL = "https://open.t.qq.com/cgi-bin/oauth2/authorize";
    
    
    /**
     * Token
     */
    private TencentToken token;

     /**
      * getInstance builds this on its first call; the constructors never set it, so objects built
      * directly stay separate from it.
      */
     public static TencentShare instance = null;
    
    /**
     * Constructor
     */
    public TencentShare(Context context, String appkey, String secret, String callbackUrl) {
    	super(context, appkey, secret, callbackUrl);
        // The TencentToken constructor loads from context any values an earlier save stored.
        if (token == null) {
        	token = new TencentToken(context);  
        }
    }
    
    public TencentShare(Context context) {
    	super(context);
    	if (token == null) {
        	token = new TencentToken(context);   
        }
    }
    
    /**
     * The context is used only on the first call; later calls return the same object and ignore
     * their argument.
     */
    public static TencentShare getInstance(Context context) {
        if (instance == null) {
            instance = new TencentShare(context);
        }
        return instance;
    }
    
    /***
     * 检查是否授权（检查已保存的 token 是否有效）
     */
    @Override
    public boolean isAuthorized() {
        // Without a token this is false; otherwise OAuth2Token.isValidateAccessToken decides on
        // the loaded or parsed values.
        if (token != null) {
        	return token.isValidateAccessToken();
        }
        return false;
    }
    
    
    
    /**
     * 弹出授权对话框，授权完成后解析并保存 token
     */
    @Override
    public boolean authorize(Activity activity, final SnsListener snsListener) {
        // response_type token makes the redirect carry the access token itself, so no code
        // exchange follows, unlike WeiboShare.
        RequestParams parameters = new RequestParams();
        parameters.put("client_id", getApp().getAppkey());
        parameters.put("redirect_uri", getApp().getRedirectUrl());
        parameters.put("response_type", "token");
        String urlString = AUTHORIZE_URL + "?" + parameters.getParamString();
        
        // A dialog left from an earlier call is closed, so this call's activity and snsListener get
        // one of their own.
        dismissDialog();
        // A dialog is built only when none exists, and its listener closes over this call's
        // snsListener.
        if (shareAuthDialog == null) {
            shareAuthDialog = new ShareAuthDialog(this, activity, urlString, new SnsListener() {

                @Override
                public void onComplete(String rlt) {
                    // rlt is the redirect the dialog reports; parse takes access_token,
                    // expires_in, openid and openkey from its query.
                    Log.w("result", "authorize complete");                              
                    //OAuth处理
                    token.parse(rlt);
                    // save runs after parse so it saves the freshly parsed values; it writes
                    // nothing when no access token was parsed.
                    token.save(getContext());           
                    // The token fields are already set when the caller's onComplete runs.
                    snsListener.onComplete(rlt);
                    
                    dismissDialog();
                }

                @Override
                public void onError(int errCode) {
                	// The dialog's error code passes through unchanged, then the dialog is closed.
                	snsListener.onError(errCode);
                	
                	dismissDialog();
                }

            });
           
        }
        
        // The dialog is shown only if it is not already visible, so a repeated call while the page
        // is open does not show it twice.
        if (shareAuthDialog.isShowing() == false) {
            shareAuthDialog.show();  
        }
        
        // The return value is false in every case; the outcome reaches the caller only through
        // snsListener.
        return false;  
    }
    
    
	@Override
	public void sendShare(String msg, InputStream imgStream,
			SnsListener shareListener) {
		// The stream is sent as the pic part of add_pic.
		ShareParameter shareParameter = new ShareParameter.Builder(msg).setInputStream(imgStream).getShareParameter();
		sendShare(shareParameter, shareListener);
	}
	
	@Override
	public void sendShare(String msg, String imgUrl, SnsListener shareListener) {
		// The full sendShare has readImage fetch this URL before posting.
		ShareParameter shareParameter = new ShareParameter.Builder(msg).setImageUrl(imgUrl).getShareParameter();
		sendShare(shareParameter, shareListener);
	}
	

    /**
     * 分享消息到腾讯微博（有图片时调用 add_pic，否则调用 add）
     */
	@Override
	public void sendShare(final ShareParameter shareParameter,
			final SnsListener shareListener) {
        // An image given by URL or path is read first and comes back here as the stream.
        if (readImage(shareParameter, shareListener)) return;
        // add and add_pic take the same credentials: app key, access token and openid from the
        // token.
        RequestParams params = new RequestParams();
        params.put("oauth_consumer_key", getApp().getAppkey());
        params.put("access_token", token.getAccessToken());
        params.put("openid",  token.getOpenId());
        params.put("oauth_version", "2.a");
        params.put("format", "json");
        params.put("content", shareParameter.getContent());
        
        // Example: text alone posts to add; text with a stream or an image URL posts to add_pic.
        String url = "";
        // 增加分享图片
        if ((shareParameter.getImageStream() != null || shareParameter.getImageUrl() != null)) {
            // In loopj's put(key, stream, fileName, contentType) the image URL sits in the
            // file-name slot; the stream is the caller's or, for a URL, the image read from it.
            params.put("pic", shareParameter.getImageStream(), shareParameter.getImageUrl(), "application/octet-stream");
            url = API_ADD_PIC_URL;
        } else {
            url = API_ADD_MSG_URL;
        }
       
        // 创建一个AsyncHttpClient实例，用于请求异步http
        AsyncHttpClient client = new AsyncHttpClient();
        // The context argument is null. Success content goes to shareListener when it is non-null
        // and is also logged.
        client.post(null, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String content) {
                if (shareListener != null) {
                	shareListener.onComplete(content);
                }
                Log.w("onSuccess", "content---" + content);
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // Failures reach onError, with the HTTP status (0 when no answer came).
                if (shareListener != null) {
                	shareListener.onError(statusCode);
                }
            }
        });

	}


    /**
     * 获取用户信息
     */
	@Override
	public void getUserInfo(final SnsListener listener) {
		// These are the same credentials as sendShare, without content, sent as the GET query of
		// user/info.
		RequestParams params = new RequestParams();
        params.put("oauth_consumer_key", getApp().getAppkey());
        params.put("access_token",token.getAccessToken());
        params.put("openid", token.getOpenId());
        params.put("oauth_version", "2.a");
        params.put("format", "json");
        
        // 创建一个AsyncHttpClient实例，用于请求异步http
        AsyncHttpClient client = new AsyncHttpClient();
        // The raw response text goes to the listener unparsed; a failure gives only the status
        // code, and error and content are dropped.
        client.get(API_INFO_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String content) {
                if (listener != null) {
                	listener.onComplete(content);
                }
                Log.w("onSuccess", "content---" + content);
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                if (listener != null) {
                	listener.onError(statusCode);
                }

            }
        });
	}



	
}
