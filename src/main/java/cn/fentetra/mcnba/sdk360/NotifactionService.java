/*
 * A background service that polls a server every five minutes and turns each non-empty reply into
 * a notification that opens BasketBall. onCreate registers a receiver for the stop broadcast, and
 * each start command calls startPolling, which keeps at most one polling thread alive. The
 * volatile bRunning flag is set true when a thread starts and cleared by the stop broadcast or
 * onDestroy. The loop checks it only after each pass.
 */
package cn.fentetra.mcnba.sdk360;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class NotifactionService extends Service {

	private SharedPreferences.Editor editor;
	CommandReceiver cmdReceiver;

	@Override
	public IBinder onBind(Intent intent)
	{
		// 不做连接功能，只做启动功能
		return null;
	}

	public void onStart(Intent intent, int startId)
	{
		Log.v("Mcnba", "onStart");
	}

	/**
	 * Each start request, including those from BasketBall, goes to startPolling, which does
	 * nothing when a thread is already alive.
	 */
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		startPolling();

		return super.onStartCommand(intent, flags, startId);
	}

	Thread pollingThread;

	public void startPolling()
	{
		// A thread still sleeping out its last pass counts as alive, so a start request during
		// that sleep does not restart polling, and that thread then exits.
		if (pollingThread != null && pollingThread.isAlive())
		{
			Log.v("Mcnba", "当前已有线程在运行");
		}
		else
		{
			Log.v("Mcnba", "ServiceStart");
			Log.v("Mcnba", "ServiceStart1");
			// Set before the thread starts so that its loop runs at least once.
			bRunning = true;
			pollingThread = new Thread()
			{
				public void run()
				{
					while (bRunning)
					{
						Log.v("Mcnba", "ServiceStart2");
						BufferedReader input = null;
						String result = null;
						// A new client is created for each pass and shut down in finally, so no
						// connection is kept between passes.
						HttpClient mClient = new DefaultHttpClient();
						try
						{
							HttpPost httpPost = new HttpPost();
							// The "server" key in the "data" preferences can replace the endpoint;
							// otherwise the built-in default is used.
							httpPost.setURI(new URI(getSharedPreferences("data", MODE_PRIVATE).getString("server", "http://203.0.113.11/index.php/Public/getmsg")));
							List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
							// The device id is the only form field posted.
							params.add(new BasicNameValuePair("devicetoken", ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId()));
							UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
							httpPost.setEntity(entity);
							HttpResponse response = mClient.execute(httpPost);
							input = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
							StringBuffer sb = new StringBuffer("");
							String line = "";
							// Lines are joined without separators, so a multi-line reply appears
							// as a single line of text.
							while ((line = input.readLine()) != null)
							{
								sb.append(line);
							}
							result = sb.toString();
							Log.v("Mcnba", "ServiceStart6");
							Log.v("Mcnba", result + "ServiceStart7");
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Log.v("Mcnba", String.valueOf(e.getMessage()));
						}
						finally
						{
							if (input != null)
							{
								try
								{
									input.close();
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
							}
							mClient.getConnectionManager().shutdown();
						}
						// A failed request leaves result null, and an empty body is treated the
						// same way; neither one raises a notification.
						if (result == null || result.compareTo("") == 0)
						{
						}
						else
						{
							Log.v("Mcnba", "捕获信息");
							// 建立Notification
							NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							Notification notification = new Notification(R.drawable.icon, "萌卡篮球", System.currentTimeMillis());
							notification.flags = Notification.FLAG_AUTO_CANCEL;
							Intent notificationIntent = new Intent(NotifactionService.this, BasketBall.class);
							notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// R.string.app_name serves as both the request code and the
							// notification id, so each new message replaces the previous
							// notification instead of adding another.
							PendingIntent contentIntent = PendingIntent.getActivity(NotifactionService.this, R.string.app_name, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							notification.setLatestEventInfo(NotifactionService.this, "萌卡篮球", result, contentIntent);
							notification.defaults = Notification.DEFAULT_SOUND;
							notificationManager.notify(R.string.app_name, notification);
						}
						try
						{
							// Waits 300000 ms, which is five minutes, between passes. bRunning is
							// checked only after this sleep, so a stop request can take that long
							// to end the thread.
							Thread.sleep(300000);
							Log.v("Mcnba", "ServiceIsRuning:YES");
						}
						catch (Exception e)
						{
						}
					}
				}
			};
			pollingThread.start();
			Log.v("Mcnba", "Service已被销毁");
		}
	}

	/**
	 * 此类用于监听广播
	 * 
	 */
	private class CommandReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only command 1233456, the one BasketBall.doServices sends, clears the flag and stops
			// the service; other broadcasts on this action are ignored.
			int cmd = intent.getIntExtra("cmd", -1);
			Log.v("Mcnba", "收到消息");
			if (cmd == 1233456)
			{
				bRunning = false;
				stopSelf();
			}
		}
	}

	volatile boolean bRunning = false;

	public void onCreate()
	{
		// 注册广播
		cmdReceiver = new CommandReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.fentetra.mcnba.sdk360.NotifactionService");
		this.registerReceiver(cmdReceiver, filter);
		Log.v("Mcnba", "注册广播");
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// Clearing the flag lets the thread finish its current pass and then exit, since the
		// thread is never interrupted.
		bRunning = false;
		this.unregisterReceiver(cmdReceiver);
		Log.v("Mcnba", "销毁Service");
		super.onDestroy();
	}

	public static native boolean getMessageStates();
}
