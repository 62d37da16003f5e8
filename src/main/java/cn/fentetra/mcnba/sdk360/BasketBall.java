/*
 * Hosts a native game library and connects it to Android services: native code calls the public
 * do* and set* methods, and results go back through the static native methods declared near the
 * end. A purchase needs setQihooPay to fill the shared payInfo, then doPay. The pay callback posts
 * to mHandler so that payResult runs on the main thread, and login tokens reach setToken by the
 * same handler route. onCreate sets the static actInstance and UUID, so rtnActivity and getUUID
 * are only meaningful after it. The activity also shows an embedded web panel, turns the polling
 * notification service on or off, and builds an order string for a separate payment channel.
 */
package cn.fentetra.mcnba.sdk360;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.sharesdk.ShareSDKUtils;
import cn.fentetra.mcnba.sdk360.utils.QihooPayInfo;
import cn.fentetra.mcnba.sdk360.utils.QihooUserInfo;
import cn.fentetra.mcnba.sdk360.utils.QihooUserInfoListener;
import cn.fentetra.mcnba.sdk360.utils.SdkUserBaseActivity;
import cn.fentetra.mcnba.sdk360.utils.TokenInfo;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.tencent.stat.StatService;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasketBall extends SdkUserBaseActivity implements QihooUserInfoListener {
    public static final String TAG = "BasketBall";
    /**
     * Message codes for mHandler: RQF_PAY carries a payment outcome in arg1 and arg2, and
     * MSG_LOGIN makes it pass the stored accessToken to native code.
     */
    private static final int RQF_PAY = 1;
    private static final int MSG_LOGIN=2;
    /**
     * Read from the launching intent in onCreate with a default of true, then passed to the SDK
     * calls in doLogin, doChangeLogin, doLogout and doPay.
     */
    private boolean mIsLandscape;
    static {
    	// Loads the library that implements the static native methods; it runs once when the class
    	// is loaded, before any onCreate.
    	System.loadLibrary("game");
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	mContext = this;
    	// Published statically so native code can reach this instance through rtnActivity, and so
    	// doOpenWeb can build its WebView on it.
    	BasketBall.actInstance = this;
    	StatService.trackCustomEvent(this, "onCreate", "");
    	mIsLandscape = this.getIntent().getBooleanExtra("is_landscape", true);
    	this.setRequestedOrientation(mIsLandscape ?
    	 ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	
    	TelephonyManager tm = (TelephonyManager) this .getSystemService(TELEPHONY_SERVICE);
    	
    	// Tries the telephony device id first; when that is null, the MAC address from
    	// AndroidUtils is used instead.
    	UUID = tm.getDeviceId();
    	if(null == UUID)
    		UUID = AndroidUtils.getMac();
	  
    	//根据设置开启通知服务
        SharedPreferences.Editor sharedata = getSharedPreferences("data", MODE_PRIVATE).edit();          
        // The native setting decides whether the polling service is started, and the outcome is
        // written to the "Open" preference in both branches.
        if(getMessageStates()){
        	Intent intent = new Intent(this,NotifactionService.class);
   	     	startService(intent);
   	     	sharedata.putBoolean("Open", true);
           	sharedata.commit();    
        }
        else{
        	sharedata.putBoolean("Open", false);
        	sharedata.commit();      
        }
        
        ShareSDKUtils.prepare();

        // An empty full-screen container placed over the existing content view; doOpenWeb adds the
        // web panel to it and doRemoveWeb takes the panel away.
        m_webLayout = new FrameLayout(this);
        addContentView(m_webLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        		ViewGroup.LayoutParams.FILL_PARENT));

        // Matrix.init runs only on a fresh start, not when the activity is recreated with saved
        // state, while onDestroy calls Matrix.destroy on every teardown.
        if(savedInstanceState == null) {
            Matrix.init(this);
        }
    }
    protected void onDestroy() {
        super.onDestroy();
        Matrix.destroy(this);
    }
    
    public void openAddress(String url){
    	Intent it =new Intent(Intent.ACTION_VIEW,Uri.parse(url));
    	mContext.startActivity(it);
    }
    /**
     * Returns the instance stored in onCreate, typed as Object for the native caller; it is null
     * until onCreate has run.
     */
    public static Object rtnActivity(){
    	return actInstance;
    }
    public static String getUUID(){
    	return UUID;
    	
    }
    /**
     * Builds key="value" pairs joined by &, with each value in double quotes, and also stores the
     * result in the static info field. Price, subject and description are inserted as given, and
     * only the two URLs are URL-encoded.
     */
    public static String getNewOrderInfo(String price, String subject,
    		String description) {
    	StringBuilder sign = new StringBuilder();
    	sign.append("partner=" + "\""+Keys.DEFAULT_PARTNER+"\"");// 合作者身份（ID）

    	sign.append("&out_trade_no=" + "\""+getOutTradeNo()+"\"");// 商户网站唯一订单号

    	sign.append("&subject=" + "\""+subject+"\"");// 商品名称

    	sign.append("&body=" + "\""+description+"\"");// 商品详情

    	sign.append("&total_fee=" + "\""+price+"\"");// 商品金额

    	sign.append("&notify_url=" + "\""+URLEncoder.encode("http://203.0.113.10/index.php/alipay/notify")+"\"");// 网址需要做URL编码

    	sign.append("&service=" + "\""+"mobile.securitypay.pay\"");// 服务接口名称， 固定值

    	sign.append("&_input_charset=" + "\""+"UTF-8\"");// 参数编码， 固定值

    	sign.append("&return_url=" + "\""+URLEncoder.encode("http://m.alipay.com")+"\"");

    	sign.append("&payment_type=" + "\""+"1\"");// 支付类型

    	sign.append("&seller_id=" + "\""+Keys.DEFAULT_SELLER+"\"");// 卖家支付宝账号

    	sign.append("&it_b_pay=" + "\""+"1d\"");

    	info = new String(sign);
    	return info;
    }
    /**
     * Produces 17 characters: "MC" plus the MMddHHmmss timestamp makes 12, and the first 5
     * characters of a random int fill the rest. For example, a random value of -123456789 adds
     * "-1234".
     */
    private static String getOutTradeNo() 
    { 
    	
	SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss"); 
	
	Date date= new Date(); 
	
	String key = "MC"+format.format(date); 
	
	Random r = new Random(); 
	
	key = key + r.nextInt(); 
	
	key = key.substring(0, 17); 
	
	Log.d("BasketBall","outTradeNo: "+key);
	return key;
	
    } 
    
    private String getSignType() {
        return "sign_type=\"RSA\"";
    }
    
    /**
     * Builds the panel on the UI thread from a 590 by 400 base multiplied by fScale. With fScale
     * 1.5 the panel is 885 by 600 pixels, centred, with a top margin of 22 (22.5 truncated) and an
     * initial zoom of 150.
     */
    public void doOpenWeb(final float fScale){
    	     
    	    runOnUiThread(new Runnable() 
    	    { 
    	                public void run() 
    	                { 
    	                	m_webView = new WebView(actInstance);
    	                	m_webView.getSettings().setJavaScriptEnabled(true);//支持javascript 
    	                	// Bypassing the cache makes the page load fresh each time the panel
    	                	// opens.
    	                	m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    	                	m_webView.loadUrl("http://promo.example/tanchu/index_360.html");
    	                  m_webView.requestFocus();
    	                   
    	                  m_webView.setWebViewClient(new WebViewClient(){ 
    	                  // Returning true keeps all navigation inside this view: any URL without
    	                  // "tel:" is loaded here, and tel: links are dropped instead of being
    	                  // opened.
    	                  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	                	  if(url.indexOf("tel:")<0){ 
    	                	  view.loadUrl(url); 
    	                	  } 
    	                	  return true; 
    	                		  } 
    	                  }); 
    	                                      	                
    	                  ViewGroup.LayoutParams parmsx = new ViewGroup.LayoutParams((int)(590 * fScale),(int)(400 * fScale));
    	        		  FrameLayout.LayoutParams px = new FrameLayout.LayoutParams(parmsx);
    	        		  px.gravity = (Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    	        		  px.topMargin = (int) (15 * fScale);
    	        		  m_webView.setLayoutParams(px);
    	        		  m_webView.setInitialScale((int)(100 * fScale));
    	        		  m_webView.getSettings().setNeedInitialFocus(false);
    	        		  
    	        		  m_webLayout.addView(m_webView);                          
    	                               
    	                } 
    	    }); 
	    
    }
    
    /**
     * Removes and destroys the WebView from the most recent doOpenWeb, so it depends on a
     * doOpenWeb having run first.
     */
    public void doRemoveWeb(){
	    runOnUiThread(new Runnable() 
	    { 
	                public void run() 
	                { 
	                  m_webLayout.removeView(m_webView);
	                  m_webView.destroyDrawingCache();
	                  m_webView.destroy();
	                }
	    });	    
    }
    /**
     * Applies the native setting again: either it starts the service and records true, or it
     * records false and broadcasts command 1233456, which the receiver in NotifactionService
     * listens for.
     */
    public void doServices(){
    	 Intent intent = new Intent(this,NotifactionService.class);
    	 SharedPreferences.Editor sharedata = getSharedPreferences("data", MODE_PRIVATE).edit();          
    	 if(getMessageStates()){
    		 startService(intent);
    		 sharedata.putBoolean("Open", true);
    		 sharedata.commit();             	 
    	 }
    	 else{
    		 sharedata.putBoolean("Open", false);
    		 sharedata.commit();         	 
    		 Intent myIntent = new Intent();
    		 myIntent.setAction("cn.fentetra.mcnba.sdk360.NotifactionService");
    		 myIntent.putExtra("cmd", 1233456);
    		 this.sendBroadcast(myIntent);
    	 }
    	 
    }
    public void doLogin() {
        doSdkLogin(mIsLandscape);
    }
    public void doChangeLogin() {
        doSdkSwitchAccount(mIsLandscape);
    }
    public void doLogout() {
        doSdkQuit(mIsLandscape);
    }
    public void doPay() {
        doSdkPay(mIsLandscape, true, mPayCallback);
    }
    /**
     * Runs the SDK status query under its fixed function code and passes the status from the first
     * entry of content.ret to native setAntiAddiction.
     */
    public void doAntiAddiction(String qihooUserId, String accessToken) {
        Bundle bundle = new Bundle();

        bundle.putString("access_token", accessToken); 
        bundle.putString("qihoo_user_id", qihooUserId); // 360 userid not login userid

        bundle.putInt("function_code", 2052); // 保持不变
        Intent intent = new Intent(BasketBall.this, ContainerActivity.class);
        intent.putExtras(bundle);
        Matrix.execute(BasketBall.this, intent, new IDispatcherCallback() {

            @Override
            public void onFinished(String data) {
                Log.d("demo,anti-addiction query result = ", data);

                // An empty reply ends the callback silently, without the fallback toast below.
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                try {
                    JSONObject resultJson = new JSONObject(data);
                    int errorCode = resultJson.optInt("error_code");
                    // A non-zero error_code shows the reply's own message and skips the native
                    // update.
                    if (errorCode != 0) {
                        String msg = resultJson.optString("error_msg");
                        Toast.makeText(BasketBall.this, msg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // getJSONObject and getJSONArray throw when the key is missing, so a reply
                    // without content or ret falls into the catch and then reaches the generic
                    // toast.
                    JSONObject contentData = resultJson.getJSONObject("content");
                    if (contentData != null) {
                        JSONArray retData = contentData.getJSONArray("ret");
                        Log.d("BasketBall", "ret data = " + retData);
                        if (retData != null && retData.length() > 0) {
                            JSONObject jo = retData.getJSONObject(0);
                            int status = jo.optInt("status");
                            // The status reaches native code before the branches log it. Values 0,
                            // 1 and 2 each log their own line, and any other value simply returns.
                            setAntiAddiction(status);
                            if (status == 0) {
                                Log.d("tag", "未注册");
                                return;
                            }
                            if (status == 1) {
                                Log.d("tag", "未成年");
                                return;
                            }
                            if (status == 2) {
                                Log.d("tag", "已成年");
                            }
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This point is reached only after a JSON exception or an empty ret array.
                Toast.makeText(BasketBall.this, getString(R.string.anti_addiction_query_exception),
                        Toast.LENGTH_LONG).show();

            }
        });
    }
    /**
     * Opens the SDK registration screen for the given user id with screen_orientation set to true;
     * mRealNameRegisterCallback only logs the result.
     */
    public void doRealName(String uid){
    	 Bundle bundle = new Bundle();
    	    // qihoo user id, not login user id
    	    bundle.putBoolean("screen_orientation", true);
   	    bundle.putString("qihoo_user_id", uid);
   	    // 保持不变
   	    bundle.putInt("function_code", 260);
   	    Intent intent = new Intent(this, ContainerActivity.class);
   	    intent.putExtras(bundle);
   	    Matrix.invokeActivity(this, intent, mRealNameRegisterCallback);
    }
    private IDispatcherCallback mRealNameRegisterCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
            Log.d("tag", "mRealNameRegisterCallback, data is " + data);
        }

    };
    /**
     * Converts the SDK pay result into an RQF_PAY message. Error codes 0, 1, -1 and -2 become arg1
     * values 0, 1, 2 and 3, and only success puts money in arg2. Any other code sends nothing, and
     * a reply missing error_code or error_msg is only printed.
     */
    protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
            JSONObject jsonRes;
            try {
                jsonRes = new JSONObject(data);
                // error_code 状态码： 0 支付成功， -1 支付取消， -2 支付失败， 1 支付进行中
                int errorCode = jsonRes.getInt("error_code");
                final String errorMsg = jsonRes.getString("error_msg");
                Log.d("tag",errorCode+ errorMsg);
                Message msg = Message.obtain();
                msg.what = RQF_PAY;
                switch (errorCode) {
                case 0:
                	msg.arg1 = 0;
                	// money comes from the latest setQihooPay, for example 6 for an amount of
                	// "600".
                	msg.arg2 = money;
                	mHandler.sendMessage(msg);
                    break;
                case 1:
                    // 支付中，外部不需要额外处理
                    msg.arg1 = 1;
                	msg.arg2 = 0;
                	mHandler.sendMessage(msg);
                	break;
                case -1:
                    // 用户取消
                	msg.arg1 = 2;
                	msg.arg2 = 0;
                	mHandler.sendMessage(msg);                	
                    break;
                case -2:
                // 支付失败
                	msg.arg1 = 3;
                	msg.arg2 = 0;
                	mHandler.sendMessage(msg);
                String pay_callback_toast = getString(R.string.pay_callback_toast,
                errorCode, errorMsg);
                break;
                default:
                break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    };

    
    /**
     * Created while the activity is being constructed, so it uses the main looper and the native
     * payResult and setToken calls run on the main thread.
     */
    Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
         switch(msg.what){
         case RQF_PAY: 
         	payResult(msg.arg1,msg.arg2);
             break;  
         case MSG_LOGIN:
             setToken(accessToken);
             break;  	         
         }
    	 super.handleMessage(msg);
    	}
        };
    /**
     * A single order object that is reused: setQihooPay overwrites its fields, and getQihooPayInfo
     * returns this same object whatever its argument.
     */
    private QihooPayInfo payInfo = new QihooPayInfo();
	Random random = new Random();
	FrameLayout m_webLayout;
	WebView m_webView;
	/**
	 * The latest order amount in whole units, reported to native payResult only on success.
	 */
	private int money=0;
    
	@Override
	protected QihooPayInfo getQihooPayInfo(boolean b) {
	    return payInfo;
	}
	
	/**
	 * Fills payInfo using the accessToken field from onGotTokenInfo; userId is set as both the SDK
	 * user id and the app user id.
	 */
	public void setQihooPay(String token, String moneyAmount, String productName, String productId, String userName, String userId, String serverId, String clubId) {

		payInfo.setAccessToken(accessToken);
		payInfo.setQihooUserId(userId);
		payInfo.setMoneyAmount(moneyAmount);
	    // The amount arrives in hundredths and is reduced by integer division, so "600" gives 6
	    // and "650" also gives 6. A non-numeric amount throws NumberFormatException before the
	    // later fields are set.
	    money = Integer.parseInt(moneyAmount)/100;
		payInfo.setExchangeRate("10");
		payInfo.setProductName(productName);
		payInfo.setProductId(productId);
		payInfo.setNotifyUri("http://203.0.113.11/index.php/notify360/notifyorder");
		payInfo.setAppName(getString(R.string.app_name));
		payInfo.setAppUserName(userName);
		payInfo.setAppUserId(userId);
		payInfo.setAppExt1(serverId);
		payInfo.setAppExt2(clubId);
		
		// 订单号：时间戳 + 10位随机数字 + 商品ID
		String orderId = "" + System.currentTimeMillis();
		for(int i = 0; i< 10; i++) {
			// The remainder of nextInt by 10 lies between -9 and 9, so abs always yields one digit
			// from 0 to 9.
			int k = Math.abs(random.nextInt() % 10 );
			orderId += k;
		}
		orderId += productId;
		payInfo.setAppOrderId(orderId);
		
	}
	/**
	 * Empty until onGotTokenInfo runs; setQihooPay and the MSG_LOGIN branch of mHandler both read
	 * it.
	 */
	String accessToken="";
	@Override
	public void onGotTokenInfo(TokenInfo tokenInfo) {
		super.onGotTokenInfo(tokenInfo);
		accessToken = tokenInfo.getAccessToken();
		// Posting to mHandler makes native setToken run on the main thread, using the token that
		// was just stored.
		mHandler.sendEmptyMessage(MSG_LOGIN);
	}

	
	/**
	 * Set in onCreate from the device id, or from the MAC when the device id is null.
	 */
	public static String UUID="";
	/**
	 * Holds the last string built by getNewOrderInfo.
	 */
	public static String info;
	public Context mContext;
	public static Activity actInstance;

    /**
     * Implemented in the native library; res is the arg1 code chosen in mPayCallback, and money is
     * non-zero only when res is 0.
     */
    public static native void payResult(int res,int money);

    public static native void shareSuccess();

    public static native void shareBegin();

    public static native void setToken(String token);
    
   public static native void setAntiAddiction(int status);
    

	/**
	 * Native switch read in onCreate and doServices to decide whether the notification service
	 * should run.
	 */
	public static native boolean getMessageStates();

	@Override
	public void onGotUserInfo(QihooUserInfo userInfo) {
		
	}

	private static Handler shareHandler = null;
}
