/*
 * Static bridge between the Cocos2d-x game and Android: the public static methods start login,
 * payment, picture-upload and device-info work, and results go back to native code through the
 * native callbacks on the GL thread. Login runs GameLogin, then MiCommplatform.miLogin, then
 * VerifyLogin posts openid and token to LoginCheckUrl, and BackGameingFunc reports to
 * onBoLoLoginResult. A purchase posts an order to OrderUrl, passes the returned order id to
 * miUniPay, and reports through PayBackGameingFunc to onRechargeResult. Every method uses the
 * static mActivity, so Init must run first; role, token, login state and the cached device id live
 * in static fields.
 */
package com.dorteno.mobile.platform;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class FgInterFace {
	
	private static String GameName = "三国大领主(小米SDK)";
	
	private static final String GameId = "";

	private static final String ChannelId = "";
	
	private static final String ChannelName = "";
	
	private static final String AppId = "";

	private static final String AppKey = "";
	
	private static String ImeI = "";
	
	/*
	 * 固定设置
	 */
	private static Cocos2dxActivity mActivity;
	
	private static String LoginCheckUrl = "https://sg.game.example:8682/xiaomi/login"; // 登陆验证地址
	
	private static String OrderUrl = "https://sg.game.example:8682/sg/creareorder"; // 创建订单地址
	
	private static String PayOrderUrl = "https://sg.game.example:8682/xiaomi/order"; // 充值获取玩家订单地址
	
	/**
	 * Never assigned in the code shown, so it stays 0 unless set from outside; sent as "platform"
	 * in the login check and as "device" in order creation.
	 */
	public static int Platform;
	
	private static String PaySdkName = "小米SDK"; // 支付类型
	
	public static String TAG = "com.sgdlz.mi";

	/*
	 * 玩家信息
	 */
	public static String RoleName = "";
	
	public static String RoleId = "";
	
	private static String ServerName = "";
	
	public static String ServerId = "";
	
	public static int mRoleVip = 0;
	
	public static String RoleVip = "";
	
	public static int mCreateTime = 0;
	
	public static String Token = "";
	
	public static String OpenId = "";
	
	private static boolean islogined = false; // 是否已经登陆账号
	
	
	/**
	 * 初始化
	 * @param activity
	 */
	public static void Init(Cocos2dxActivity activity)
	{
		
        // Only the first activity is kept: later calls return here, so SelectPicture is
        // initialised once and a recreated activity is not picked up.
        if (mActivity != null) 
        {
    		return;
        }
    	mActivity = activity;
        
        SelectPicture.Init(activity);
        
	}

	/**
	 * 给内购信息加载玩家信息
	 * @param roleId
	 * @param roleName
	 * @param roleVip
	 * @param roleLevel
	 * @param serverId
	 * @param createTime
	 * @param serverName
	 * @param serverStartTime
	 */
	public static void setRoleInfo(
            int roleId,
            final String roleName,
            int roleVip,
            final String roleLevel,
            String serverId,
            int createTime,
            final String serverName,
            int serverStartTime) {
		
        // roleId becomes text, and createTime 0 means the current Unix time in seconds; e.g.
        // roleVip 3 gives RoleVip "vip3".
        FgInterFace.RoleId = roleId + "";
		FgInterFace.RoleName = roleName;
		FgInterFace.ServerId = serverId;
		FgInterFace.ServerName = serverName;
		FgInterFace.RoleVip = "vip"+roleVip;
		mRoleVip = roleVip;
		if(createTime == 0)
			mCreateTime = (int) (System.currentTimeMillis() / 1000);
		else
			mCreateTime = createTime;
		// replace strips every "S", not just a leading one: "S12" becomes "12", and "S1S" becomes
		// "1".
		if (!FgInterFace.ServerId.equals("")) {
			FgInterFace.ServerId = ServerId.replace("S", "");
		}
	}
	
	/**
	 * Implemented on the native side; in this class onBoLoLoginResult and onRechargeResult are
	 * only called from Runnables posted with runOnGLThread.
	 */
	public static native void onBoLoLoginResult(String mlogin_id,int mlogin_code,String iswhite); 
	
	public static native void onRechargeResult(String oid,int status);
	
	public static native void onSelectPicResult(String result);
	
	public static native void onSwitchAccount(int code);

	/**
	 * Any negative status counts as failure and reports code -1 with empty strings; zero or
	 * positive reports code 0 with the openid. islogined is only updated inside the GL-thread
	 * Runnable, so RoleLogin sees the new state only after that Runnable has run.
	 */
	private static void BackGameingFunc(final String openid,final String iswhite,final int status)
	{
		if(status < 0)
		{
			mActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					islogined = false;
					onBoLoLoginResult("", -1,"");
				}
			});
		}
		else
		{
			mActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					islogined = true;
					onBoLoLoginResult(openid, 0,iswhite);
				}
			});
		}
	}
	

	/**
	 * The status passes through unchanged; the private doRecharge sends 0 for success and -1 for
	 * failure.
	 */
	private static void PayBackGameingFunc(final String oid,final int status)
	{
		mActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					onRechargeResult(oid,status);
				}
		});
	}
	
	
    private static void GameLogin() {
    	mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MiCommplatform.getInstance().miLogin(mActivity, new OnLoginProcessListener() {

				    @Override
				    public void finishLoginProcess(int code, MiAccountInfo account) {
				        // Code 0 is a successful SDK login, and its session is then checked by the
				        // server. -18006 is ignored so that a login already in progress is not
				        // reported as failed. Every other code reports failure at once.
				        if (code == 0) {
				            FgInterFace.Token = account.getSessionId();
				            FgInterFace.VerifyLogin(account);
				        } else if(-18006 != code){
				            // -18006 表示登录操作正在进行中
				            BackGameingFunc("","",-1);
				        }
					}
				});
			}
		});
    	
    }
	
    /**
     * 验证登陆接口
     */
    public static void VerifyLogin(MiAccountInfo account) {
    	
		// OpenId and Token are stored before the POST because the Runnable, the response handler
		// and later calls read these static fields; the uid is sent both as openid and as imei.
		FgInterFace.OpenId = account.getUid();
		FgInterFace.Token = account.getSessionId();
    	final AsyncHttpClient mHttpClient = new AsyncHttpClient();
		// Timeout is 10000 ms; a timeout ends up in onFailure, which reports a login failure.
		mHttpClient.setTimeout(10000);
		final RequestParams params = new RequestParams();
		params.put("openid", FgInterFace.OpenId);
		params.put("token", FgInterFace.Token);
		params.put("platform", Platform);
		params.put("imei", FgInterFace.OpenId);
		params.put("device", 0);

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				mHttpClient.post(mActivity, LoginCheckUrl, params, new TextHttpResponseHandler() {

					int status = -1;
					int iswhite = 0;
					
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
						{
							BackGameingFunc("","",-1);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) 
						{
							try
							{
								// The body must be JSON with integer "status" and "iswhite". A
								// missing key or a non-JSON body throws JSONException and falls
								// back to failure. For example {"status":0,"iswhite":1} gives
								// onBoLoLoginResult(openid, 0, "1").
								JSONObject obj = new JSONObject(responseString);
								status = obj.getInt("status");
								iswhite =  obj.getInt("iswhite");
							}
							catch(JSONException e)
							{
								e.printStackTrace();
								status = -1;
								iswhite = 0;
							}
							BackGameingFunc(FgInterFace.OpenId, iswhite+"",status);
						}
					});

			}
		});
    }
	
    /**
     * Makes no SDK call; it only reports a logged-out result, which clears islogined on the GL
     * thread.
     */
    private static void GameLogout()
    {
    	mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BackGameingFunc("","",-1);
			}
    	});
    }
	
	/**
	 * 角色登陆
	 * @return
	 */
	public static int RoleLogin()
	{
		// Acts as a toggle: while not logged in it starts the SDK login, otherwise it reports
		// logout. The return value is always 1, whatever the outcome.
		if(!islogined)
			GameLogin();
		else
			GameLogout();
		return 1;
	}
	
	private static void showLog(final String msg)
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Called from the order response handler with the server's order id as localoid, which is also
	 * the id reported back to native code.
	 */
	private static void doRecharge(final String localoid,final int money,final String purchaseName,final String serverId,final int userId,final int productId)
	{
		MiBuyInfo mBuyInfo = new MiBuyInfo();
		// 设置您的订单号
		mBuyInfo.setCpOrderId(localoid);

		// 设置游戏扩展参数
		mBuyInfo.setCpUserInfo(String.format("%d,%s", userId,serverId));
		// 设置商品名
		mBuyInfo.setPurchaseName(purchaseName);
		// 设置计费点的ID
		mBuyInfo.setProductCode("com.sgdlz.mi."+productId);
		// 设置购买数量
		mBuyInfo.setCount(1);
		try {
			MiCommplatform.getInstance().miUniPay(mActivity,mBuyInfo,new OnPayProcessListener(){

				@Override
				public void finishPayProcess(int code) {

					// 0 reports success. -18004, -12, -18003 and -102 report -1, and -102 also
					// shows a toast. Any other code reports nothing, so native code gets no result
					// for it.
					switch (code) {
					case 0:
						PayBackGameingFunc(localoid,0);
						break;
					case -18004:
					case -12:
						PayBackGameingFunc(localoid,-1);
						break;
					case -18003:
						PayBackGameingFunc(localoid,-1);
						break;
					case -102:
						PayBackGameingFunc(localoid,-1);
						showLog("登录Token已过期,请重新登录");
						break;
					default:
						break;

					}
				}
			});
		} catch (Exception e) {
			// If miUniPay throws, the exception is only printed and no recharge result is sent.
			e.printStackTrace();
		}
	}
	
	/**
	 * 创建订单
	 * @return
	 */
	public static int doRecharge(final int platform,final int money,final int userid,final int productid,final String servername,final String type,final String product_name)
	{
		 mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				final AsyncHttpClient mHttpClient = new AsyncHttpClient();
				mHttpClient.setTimeout(10000);
				final RequestParams params = new RequestParams();

				params.put("uid", userid);
				params.put("serverid", servername);
				params.put("device", Platform);
				params.put("platform", GameName);
				params.put("giftid", productid);
				
				params.put("type", type);
				params.put("paytype", platform);
				
				// An HTTP failure is not reported to native code, so no recharge result follows.
				mHttpClient.post(mActivity, OrderUrl, params, new TextHttpResponseHandler() {

					int status = 0;
					String localoid = "";
					
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
						{
							
						}
						

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) 
						{

							try
							{
								JSONObject obj = new JSONObject(responseString);
								// errno 0 means the order was created and "orderid" is read. A
								// nonzero errno or a JSON error ends the flow silently without
								// starting payment.
								status = obj.getInt("errno");
								if(status == 0)
								{
									localoid = obj.getString("orderid");
									
									int id = 0;
									// type "0" uses productid for the product code, and any other
									// type uses the platform argument: type "0" with productid 6
									// gives code suffix 6, while type "1" with platform 30 gives
									// 30.
									if(type.equals("0"))
										id = productid;
									else
										id = platform;
									
									// Resolves to the private overload because its first argument
									// is a String.
									doRecharge(localoid, money, product_name, servername, userid, id);
								}
								
							}
							catch(JSONException e)
							{
								e.printStackTrace();
							}
						}
					});

			}
		});
		
		 
		return 1;
	}
	
	/**
	 * 选择图片
	 * @param uid
	 * @param url
	 * @param serverid
	 * @return
	 */
	public static int SelectPic(final String uid,final String url,final String serverid)
	{
		// Returns 0 immediately; the dialog is built on the UI thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				new AlertDialog.Builder(mActivity)
				.setTitle("上传头像:") //设置title
				.setItems(new String[] { "相册","拍照" }, //要显示的数据
				new DialogInterface.OnClickListener() {
							
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Item 0 is the album and item 1 is the camera. When the storage
						// permission is missing, the permission is requested and the method stops
						// there, so the selection does not continue by itself after the request.
						if(which == 0)
						{
							if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
									!= PackageManager.PERMISSION_GRANTED) {
								ActivityCompat.requestPermissions(mActivity,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										0);
							}
							else
							{
								SelectPicture.ShowSelectPic(uid,url,serverid);
							}
						}
						else
						{
							if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
									!= PackageManager.PERMISSION_GRANTED
							) {
								ActivityCompat.requestPermissions(mActivity,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA},
										0);
							}
							else {
								SelectPicture.TakePhotos(uid,url,serverid);
							}
						}

					}
				})
				.setNegativeButton("取消", null)
				.show();
			}
		});
		
		return 0;
	}
	
	public static int SetTalkingData(int time,int action,String alongString)
	{
		// alongString is a comma list whose layout depends on action. Too few fields throws
		// ArrayIndexOutOfBoundsException, and a non-numeric field throws NumberFormatException;
		// neither is caught here.
		String[] data = alongString.split(",");
		// Actions 1 and 6 need at least 11 fields, and index 7 is skipped. The fields map onto
		// setRoleInfo as time to roleId, data[2] to serverId, data[9] to createTime and data[10]
		// to serverName.
		if(action == 1 || action == 6)
		{
			String appId = data[0];
			String dlevel = data[1];
			String zname = data[2];
			String roleName = data[3];
			int roleVip = Integer.parseInt(data[4]);
			int power = Integer.parseInt(data[5]);
			int roleLev = Integer.parseInt(data[6]);
			int friendLev = Integer.parseInt(data[8]);
			int zChuangjian = Integer.parseInt(data[9]);
			String zChannel = data[10];
			
			// Only action 1 calls initTalkingData first; the last setRoleInfo argument is 2 for
			// action 1 and 1 for action 6.
			if (action == 1){
				initTalkingData(appId, dlevel, zname);
				setRoleInfo(time, roleName, roleVip, dlevel, zname, zChuangjian, zChannel, 2);
			}else{
				setRoleInfo(time, roleName, roleVip, dlevel, zname, zChuangjian, zChannel, 1);
			}
		}else if(action == 2){
			String taskName =  data[0];
			int  taskValue = Integer.parseInt(data[1]);
			setTalkingDataTask(taskName,taskValue);
		}else if(action == 3){
			String  itemName = data[0];
			int  useCount = Integer.parseInt(data[1]);
			double  useAmount = Double.parseDouble(data[2]) ;
			onTalkingDataUse(itemName,useCount,useAmount);
		}else if(action == 4){
			double rewardCoin =  Double.parseDouble(data[0]);
			String reason = data[1];
			onTalkingDataReward(rewardCoin,reason);
		}else if(action == 5){
			String fbUrl = data[0];
			String extUrl = data[1];
			String appId = data[2];
		}
		
		return 0;
	}

    public static int GeTuiPushStatus(int iON){
    	return 0;
    }
    
    public static int OpenNetWorkStatusListener()
    {
    	return 0;
    }
    
    public static int QuestionFeedback(){
    	return 0;
    }

    public static int initTalkingData(String appId, String dlevel,
            String zname) 
    {
		return 0;
	}
    
    public static int setTalkingDataTask(String taskName, int taskValue)
	{
    	return 0;
	}
    
    public static int onTalkingDataUse(String itemName, int useCount,
            double useAmount) 
	{
    	return 0;
	}
    
    public static int onTalkingDataReward(double rewardCoin, final String reason)
	{
    	return 0;
	}

	public static void UpdateNetWorkStatus(int i) {
		
	}
	
	public static native void onUpdateNetWorkStatus(int i);

	public static void unregisterReceiver() {
		
	}

	/**
	 * Cache filled by getDeviceId; null means no id has been found yet.
	 */
	private static String DeviceId = null;
	
	public static int getNetStatus() {
		return 0;
	}

	public static String getIMEI(Context cnt) {
        // Uses mActivity, not the passed context, and returns the cached device id.
        return getDeviceId(mActivity);

	}

	private static String getSerial(final Activity cnt) {
		String serial = null;
		// gingerbread & later
		if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) && (Build.SERIAL.compareTo("9774d56d682e549c") != 0) && (Build.SERIAL.compareTo(Build.UNKNOWN) != 0))
		{
			serial = Build.SERIAL;
		}
		// Without a usable serial, the id comes from the file "bolo_fg_uinfo", so the same
		// generated id is returned on later launches.
		if ((null == serial) || (0 == serial.length()))
		{
			String storapath = Utils.getFileSavePath(cnt,"bolo_fg_uinfo",false);
			File fimei = new File(storapath);
			String id = null;
			if (fimei.exists()) {
				id = Utils.getFileText(storapath, "utf-8");
			}
			if (null == id || 0 == id.length()) {
				showLog("重新生成deviceid");
				// A new id is "[fake]" followed by Utils.MD5Hexdigest of a random UUID. If writing
				// the file fails, the id still serves this process through DeviceId, but a
				// different one is generated on the next launch.
				id = "[fake]" + Utils.MD5Hexdigest(UUID.randomUUID().toString());
				try {
					FileOutputStream fos = new FileOutputStream(fimei);
					fos.write(id.getBytes());
					fos.close();
				} catch (Exception e) {
					showLog("无法存储设备信息");
				}
			}
			return id;
		}
		
		return serial;
	}

	public static String getDeviceId(final Activity cnt) 
	{
		// The lookup runs once per process after it succeeds. With a null activity and nothing
		// cached it returns null, and after an exception DeviceId stays null so the next call
		// tries again.
		if(DeviceId == null && cnt != null)
		{
			try
			{
				DeviceId = getSerial(cnt);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				DeviceId = null;
			}
		}
		return DeviceId;
	}

	public static int getNetWorkStatus()
	{
		return 1;
	}
	
	public static int SwitchAccount() //切换用户
	{
		// The intent is read before finish so the same activity can be started again with it,
		// which restarts the game for an account switch.
		Intent intent = mActivity.getIntent();
		mActivity.finish();
		mActivity.startActivity(intent);
		return 0;
	}

	public static String GetPackInfo()
	{
		try {
			ApplicationInfo appInfo = mActivity.getPackageManager()
					.getApplicationInfo(mActivity.getPackageName(),
							PackageManager.GET_META_DATA);
			String pckname = mActivity.getPackageName();
			String ver = mActivity.getPackageManager().getPackageInfo(pckname, 0).versionName;
			// The channel comes from the "channel" meta-data and defaults to "dorteno". If the
			// metaData bundle is null, the exception is caught and only the game id is returned.
			String ChannelId = appInfo.metaData.getString("channel", "dorteno");
			// For example: {'packname':'com.a','version':'1.0','channel':'dorteno','gameid':'2'}.
			return "{'packname':'" + pckname + "','version':'" + ver + "','channel':'" + ChannelId + "','gameid':'2'}";
		} catch (Exception e) {
			return  "{'gameid':'2'}";
		}
	}
	
	public static int callPhone() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The current time in seconds is added as parameter p, so each call opens a different URL;
		// FLAG_ACTIVITY_NEW_TASK lets the viewer start as its own task.
		intent.setData(Uri.parse("https://beian.miit.gov.cn?p="+System.currentTimeMillis()/1000));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);
		return 0;
	}
}
