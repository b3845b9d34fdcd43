/*
 * Connects the app to Sina Weibo through OAuth2's authorization-code flow, then posts statuses and
 * reads user profiles through its API. authorize shows a ShareAuthDialog and takes the code query
 * parameter from the redirect it reports. That code is traded for an access token by a POST, and
 * the JSON answer is parsed into the WeiboToken and saved before the caller is told. sendShare
 * picks one of three endpoints by what the ShareParameter carries, and clears the token when the
 * error body holds certain error codes. getUserInfo uses the stored access token and uid.
 */
package com.talderex.sns.lib.weibo;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.talderex.sns.ShareAuthDialog;
import com.talderex.sns.ShareParameter;
import com.talderex.sns.lib.SnsListener;
import com.talderex.sns.lib.SnsShare;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talderex.old.api.http.RequestParams;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博授权分享（OAuth2，response_type=code）
 */
public class WeiboShare  extends SnsShare {
    
	/**
     * 获取用户信息
     */
	private final String URL_OAUTH2_USER = "https://api.weibo.com/2/users/show.json";
	
	
	/**
     * 发表带网络图片的微博
     */
    private final String URL_OAUTH2_SHARE = "https://api.weibo.com/2/statuses/upload_url_text.json";
    /**
     * update.json takes text only; upload.json on the upload host takes a posted picture;
     * upload_url_text.json takes a picture URL.
     */
    private final String URL_OAUTH2_MSGSHARE = "https://api.weibo.com/2/statuses/update.json";
    private final String URL_OAUTH_UPLOAD = "https://upload.api.weibo.com/2/statuses/upload.json";
    
    /**
     * 用户认证的链接
     * 调用接口：oauth2/authorize
     */
    private String URL_OAUTH2_ACCESS_AUTHORIZE = "https://api.weibo.com/oauth2/authorize";
    /**
     * The authorization code is traded for an access token at this endpoint.
     */
    private String URL_OAUTH2_ACCESS_TOKEN = "https://api.weibo.com/oauth2/access_token";
    
    
    /**
     * Token
     */
    private WeiboToken token;
    
    
    /**
     * getInstance builds this from the first context it gets; later contexts are ignored.
     */
    public static WeiboShare instance = null;
    
 
	/**
     * 获取实例方法
     */
    public static WeiboShare getInstance(Context context) {
        if (instance == null) {
            instance = new WeiboShare(context);
        }
        return instance;
    }

    
    /**
     * setToken replaces the token every later call uses; it does not save it.
     */
    public WeiboToken getToken() {
		return token;
	}

	public void setToken(WeiboToken token) {
		this.token = token;
	}

    /**
     * Constructor
     */
    public WeiboShare(Context context, String appkey, String secret, String callbackUrl) {
    	// The WeiboToken constructor loads any stored values from context, so the object starts
    	// with an earlier saved token.
    	super(context, appkey, secret, callbackUrl);
        if (token == null) {
	           token = new WeiboToken(context);
	    }
    }
    
    public WeiboShare(Context context) {
    	super(context);
    	if (token == null) {
	           token = new WeiboToken(context);
	    }
    }
    

    
 
    /***
     * 检查是否授权（检查已保存的 token 是否有效）
     */
    @Override
    public boolean isAuthorized() {
        if (token != null) {
        	return token.isValidateAccessToken();
        }
        return false;
    }
    
    
    
    /**
     * 弹出授权对话框，拿到授权码后换取 AccessToken 并保存
     */
    @Override
    public boolean authorize(Activity activity, final SnsListener snsListener) {
        // With response_type code the redirect carries a code, not the token, so a second request
        // is needed to get the token.
        RequestParams parameters = new RequestParams();
        parameters.put("client_id", getApp().getAppkey());
        parameters.put("response_type", "code");
        parameters.put("redirect_uri", getApp().getRedirectUrl());
        parameters.put("display", "mobile");
        String urlString = URL_OAUTH2_ACCESS_AUTHORIZE + "?" + parameters.getParamString();
        
        // A dialog left from an earlier call is closed, so this call's activity and snsListener get
        // one of their own.
        dismissDialog();
        if (shareAuthDialog == null) {
            shareAuthDialog = new ShareAuthDialog(this, activity, urlString, new SnsListener() {

                @Override
                public void onComplete(String rlt) {
                    Log.w("result", "authorize complete");      
                    
                    //获取授权码
                    Uri uri = Uri.parse(rlt);                  
                    // A redirect without code gives null here, and the exchange is still posted
                    // with it.
                    String code = uri.getQueryParameter("code");
                    //获取AccessToken
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams parameters = new RequestParams();
                    parameters.put("client_id", getApp().getAppkey());
                    parameters.put("grant_type", "authorization_code");
                    parameters.put("redirect_uri", getApp().getRedirectUrl());
                    // The exchange sends the app secret as well as the same redirect URL used for
                    // the authorize page.
                    parameters.put("client_secret", getApp().getAppsecret());   
                    parameters.put("code", code);
                    // This request runs inside the dialog callback, and dismissDialog is called
                    // only once it answers.
                    client.post(URL_OAUTH2_ACCESS_TOKEN, parameters,
                            new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(String content) {
                            // The answer is JSON, which WeiboToken.parse reads, unlike the
                            // redirect URL that TencentToken parses.
                            Log.w("onSuccess", "access token received");
                            //OAuth处理
                            token.parse(content);
                            // save runs after parse so it saves the parsed values. It writes
                            // nothing while the access token is null.
                            token.save(getContext());
                            snsListener.onComplete(content);                                                   
                            
                            dismissDialog();
                        }

						@Override
						public void onFailure(Throwable error) {
							super.onFailure(error);
							snsListener.onError(0);
							dismissDialog();
						}
                        
                    });	
                }

                @Override
                public void onError(int errCode) {
                    snsListener.onError(errCode);
                    dismissDialog();
                }

            });
           
        }
        
        if (shareAuthDialog.isShowing() == false) {
            shareAuthDialog.show();  
        }
        
        // The return value is true once the dialog is up; the token arrives later, through
        // snsListener.
        return true;
    }
    
    
	
	/**
	 * 分享信息
	 */
	@Override
	public void sendShare(String msg, InputStream imgStream,
			SnsListener shareListener) {
		// The full sendShare posts this stream as pic to upload.json.
		ShareParameter shareParameter = new ShareParameter.Builder(msg)
		.setInputStream(imgStream)
		.getShareParameter();
		
		sendShare(shareParameter, shareListener);
	}
	
	/**
	 * 分享信息
	 */
	@Override
	public void sendShare(String msg, String imgUrl, SnsListener shareListener) {
		// The full sendShare passes this URL as url to upload_url_text.json.
		ShareParameter shareParameter = new ShareParameter.Builder(msg)
		.setImageUrl(imgUrl)
		.getShareParameter();

		sendShare(shareParameter, shareListener);
	}
	
	
    /**
     * 微博分享（本地图片上传、网络图片或纯文本）
     */
    @Override
    public void sendShare(ShareParameter shareParameter, final SnsListener shareListener) {
    	 // 创建一个AsyncHttpClient实例，用于请求异步http
        AsyncHttpClient client = new AsyncHttpClient(); 
        RequestParams params = new RequestParams();
        // Every kind of share sends access_token and status; a picture or URL is added below.
        params.put("access_token", token.getAccessToken());    
        params.put("status", shareParameter.getContent());  
        
        String url = "";
        // A stream wins over a URL: with both set, only the stream goes to upload.json. With
        // neither, update.json is used.
        if (shareParameter.getImageStream() != null) {		
			params.put("pic", shareParameter.getImageStream());
			url = URL_OAUTH_UPLOAD;
		} else if (shareParameter.getImageUrl() != null) {
			 params.put("url", shareParameter.getImageUrl()); // 图片地址
			 url = URL_OAUTH2_SHARE;
		} else {
			url = URL_OAUTH2_MSGSHARE;
		}
        // The context argument is null; success hands the raw content to shareListener when it is
        // non-null.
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
            	if (shareListener != null) {
            		shareListener.onError(statusCode);
                }
            	
            	// The answer's body is parsed as a JSON error body. Non-JSON text ends in the catch
            	// below, and the token is kept.
            	if (content != null) {
            		try {
            			JSONObject json = new JSONObject(content);
                    	// optInt gives 0 when error_code is absent, so such bodies never match the
                    	// check below.
                    	int errorCode = json.optInt("error_code");
                    	
                    	// 21327  token expired
                    	// 21301  token invalid
                    	if (errorCode == 21327 || errorCode == 21301) {
                    		// Only these two codes clear the token; any other failure keeps it.
                    		token.clearToken();
                    	}
                    	
					} catch (JSONException e) {
						e.printStackTrace();
					}
            	}
            }
        });
    	
		
	}
	
	/**
	 * 获取微博用户信息
	 */
	@Override
	public void getUserInfo(final SnsListener listener) {
		// The profile lookup needs the uid that WeiboToken parsed from the exchange answer or
		// loaded from storage; source carries the app key.
		RequestParams parameters = new RequestParams();
        parameters.put("access_token", token.getAccessToken());
        parameters.put("source", getApp().getAppkey());
        parameters.put("uid", token.getUid());
        // 创建一个AsyncHttpClient实例，用于请求异步http
        AsyncHttpClient client = new AsyncHttpClient();
        // Raw JSON goes to the listener; a failure passes only the status code.
        client.get(URL_OAUTH2_USER, parameters, new AsyncHttpResponseHandler() {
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
