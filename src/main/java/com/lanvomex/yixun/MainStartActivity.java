/*
 * Hosts the Unity player as the app's main activity and serves as its native bridge. Unity scripts
 * call the string-taking methods, and results go back either as return values or through
 * UnityPlayer.UnitySendMessage to named scene objects. AMap network location updates fill the
 * latitude and longitude fields and a success flag, which the distance, position and city-name
 * queries read. Camera, picker and crop requests are started with the request-code constants.
 * onActivityResult dispatches on those codes to check, downscale and save images into the app's
 * external files folder, then sends the saved file name to Unity. Lifecycle hooks restart and tear
 * down location updates, background and foreground the web view dialogs, and start or stop cookie
 * syncing.
 */
package com.lanvomex.yixun;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.onevcat.uniwebview.UniWebViewDialog;
import com.onevcat.uniwebview.UniWebViewManager;
import com.umpay.quickpay.UmpPayInfoBean;
import com.umpay.quickpay.UmpayQuickPay;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;
import com.weixin.paydemo.PayActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Extends Unity's native activity so the Unity scene runs inside it, and implements the AMap
 * location listener so this activity receives its own location updates.
 */
public class MainStartActivity extends UnityPlayerNativeActivity implements
		AMapLocationListener {

	/**
	 * Set only when a fix with error code 0 arrives and never reset, so after the first good fix
	 * getDistance, getMyPos and LocationSuccessGetCityName treat the stored coordinates as valid.
	 */
	private boolean getMyPossucc = false;
	private LocationManagerProxy mLocationMangerProxy = null;
	/**
	 * Incremented on every OnNotificationStart call, so each scheduled broadcast gets its own
	 * PendingIntent instead of reusing an earlier one built from an equal intent.
	 */
	private int requestCode = 0;
	private double latitude, longitude;
	/**
	 * Written only by LocationSuccessGetCityName and read by GetCityName; it stays null until that
	 * method runs.
	 */
	private String myCityNameString = null;
	/**
	 * Together with pendingIntent, holds only the alarm manager and broadcast from the latest
	 * OnNotificationStart call, and cancelAlarm works on these.
	 */
	private AlarmManager am;
	private PendingIntent pendingIntent;
	/**
	 * Request code for the quick-pay flow; onActivityResult checks it first and handles it apart
	 * from the picker codes.
	 */
	private static final int REQUESTCODE = 10000;
	/**
	 * Set by savebuttonClicked to the Unity activity's application context and read inside that
	 * method's posted runnable.
	 */
	public static Context context;

	// 三个选择图片来源的接口值
	public static final int PHOTOHRAPH = 1;// 拍照后，图片存入SD卡
	public static final int PHOTOZOOM = 2; // 从相册中选择图片
	public static final int PHOTORESOULT = 3;// 截取图片接口
	/**
	 * Has the same value as Activity.RESULT_CANCELED, so onActivityResult compares the result code
	 * with it to skip cancelled picks.
	 */
	public static final int NONE = 0;
	public static final int SelectPhotoFromCamearWithoutEdit = 4;// 拍照后图片不作截取
	public static final int SelectPhotoFromAlbumWithoutEdit = 5;// 从相册中选择图片，但不作截取
	/**
	 * Codes 6 and 7 are issued by openPhoto's UploadWork and UploadMovie branches.
	 */
	public static final int seletImage = 6;// 选择作品图片
	public static final int selectMovie = 7;// 选择作品视频

	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final String VIDEO_UNSPECIFIED = "video/*";
	public static final String DATA_URL = "/data/data/";// 程序在手机里的路径

	// 拍照时临时保存图片的文件名
	public static final String cameraTempImageName = "temp.jpg";
	// 保存图片时使用的后缀
	public static final String savedPicSuffix = ".jpg";

	/**
	 * Returns the activity the Unity player currently holds. onCreate passes it to
	 * CookieSyncManager.createInstance, which has to run before the getInstance calls in onResume
	 * and onPause.
	 */
	public static Activity getUnityActivity_() {
		return UnityPlayer.currentActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CookieSyncManager.createInstance(getUnityActivity_());
		// Keeps the window from resizing or panning when the soft keyboard opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		// Starts location updates immediately. onResume calls initGps again, and that call reuses
		// the proxy when it is still set.
		initGps();
	}

	/**
	 * Creates the proxy lazily, because onPause destroys it and nulls the field. It then requests
	 * "lbs" updates at most every 60 000 ms or 20 m, delivered to onLocationChanged(AMapLocation).
	 */
	private void initGps() {
		if (mLocationMangerProxy == null) {
			mLocationMangerProxy = LocationManagerProxy.getInstance(this);
		}
		mLocationMangerProxy.requestLocationData(
				"lbs", 60 * 1000, 20, this);
		// 禁用gps定位功能
		mLocationMangerProxy.setGpsEnable(false);
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Only fixes whose AMap error code is 0 update the stored coordinates and the success
		// flag.
		if (location != null
				&& location.getAMapException().getErrorCode() == 0) {
			latitude = location.getLatitude();// 获取纬度
			longitude = location.getLongitude();// 获取经度

			getMyPossucc = true;

			try {

				// Drops the last character of the city name before sending it to UI Root; for a
				// five-character name, indices 0 to 3 are sent. A null or empty name throws, and
				// the empty catch swallows it, so the coordinates stored above remain.
				String tempCityName = location.getCity();
				int length = tempCityName.length() - 1;
				String chinaName = tempCityName.substring(0, length);
				UnityPlayer.UnitySendMessage("UI Root",
						"PushMyCityNameFromAndroid", chinaName);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Reverse-geocodes the last stored fix with the platform Geocoder, asking for at most one
	 * address, and stores its locality minus the last character. Before any fix, or when the
	 * lookup throws IOException, it clears the name and returns false. An empty result stores an
	 * empty string and still returns true.
	 */
	private Boolean LocationSuccessGetCityName() {
		if (getMyPossucc == false) {
			myCityNameString = null;
			return false;
		} else {
			Geocoder geocoder = new Geocoder(getApplicationContext());
			List<Address> adds;
			try {
				adds = geocoder.getFromLocation(latitude, longitude, 1); // 解析经纬度
			} catch (IOException e) {
				e.printStackTrace();
				myCityNameString = null;
				return false;
			}
			String _address = "";
			if (adds != null && adds.size() > 0) {
				for (int i = 0; i < adds.size(); i++) {
					Address address = adds.get(i);
					_address += address.getLocality();

				}
			}
			if (_address.length() != 0) {
				int length = _address.length() - 1;
				myCityNameString = _address.substring(0, length);
			} else
				myCityNameString = _address;

		}
		return true;

	}

	/**
	 * Uses the top of the window's visible display frame as the status bar height in pixels and
	 * returns it as a string.
	 */
	private String getStatusBarHeight(String infoString) {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return String.valueOf(frame.top);
	}

	/**
	 * Reports the navigation bar height in pixels only when the framework's
	 * config_showNavigationBar boolean exists and is true, and navigation_bar_height can be found;
	 * otherwise it returns "0". getIdentifier returns 0 for a missing resource, which is why both
	 * ids are checked against 0.
	 */
	private String getNavigationBarHeight(String infoStr) {
		Resources resources = this.getResources();
		int id = resources.getIdentifier("config_showNavigationBar", "bool",
				"android");
		if ((id > 0) && resources.getBoolean(id)) {
			// 判断是否具有NavigationBar
			id = resources.getIdentifier("navigation_bar_height", "dimen",
					"android");
			if (id > 0) {
				// 获取NavigationBar的高度
				return String.valueOf(resources.getDimensionPixelSize(id));
			}
		}

		return "0";

	}

	/**
	 * Hands the coordinate and name string to MapActivity through its static jwdString field
	 * rather than an intent extra, so the field is set before startActivity.
	 */
	private void openMap(String jwduAndNames) {
		Intent intent = new Intent(MainStartActivity.this, MapActivity.class);
		MapActivity.jwdString = jwduAndNames;
		MainStartActivity.this.startActivity(intent);
	}

	/**
	 * 支付宝支付
	 */
	private void alipay(String param) {
		// Forwards the parameter string unchanged as the "information" extra.
		Intent intent = new Intent(MainStartActivity.this, AliPayActivity.class);
		intent.putExtra("information", param);
		startActivity(intent);
	}

	/**
	 * 微信支付
	 * 
	 * @param appid
	 *            公众号ID
	 * @param noncestr
	 *            随机字符串
	 * @param packages
	 *            扩展字段
	 * @param partnerid
	 *            商户号
	 * @param prepayid
	 *            微信返回的支付交易
	 * @param sign
	 *            签名
	 * @param timestamp
	 *            时间戳
	 */
	private void wxpay(String appid, String noncestr, String packages,
			String partnerid, String prepayid, String sign, String timestamp) {
		// Packs the seven values into one array in the order of the parameters, so anything
		// reading the "Param" extra by index depends on this order.
		Intent intent = new Intent(MainStartActivity.this, PayActivity.class);
		String params[] = new String[] { appid, noncestr, packages,
				partnerid, prepayid, sign, timestamp };
		intent.putExtra("Param", params);
		startActivity(intent);
	}

	private void Upay(String param) {

		UmpPayInfoBean mUmpPayInfoBean = new UmpPayInfoBean();

		// The result comes back to onActivityResult under REQUESTCODE, where umpResultCode is
		// mapped to Unity messages.
		UmpayQuickPay.requestPayWithBind(MainStartActivity.this, param, null,
				"0", null, mUmpPayInfoBean, REQUESTCODE);
	}

	// 启动相机拍照（修改头像，相册）
	private void openCamera(String infoString) {
		// Both branches launch the camera with the same output file, temp.jpg in the app's
		// external files folder. They differ only in the request code, which decides in
		// onActivityResult whether the shot goes to the cropper (headPhoto) or is downscaled and
		// saved directly (album). Any other argument starts nothing.
		Log.d("openCamera", infoString);

		if (infoString.equals("headPhoto")) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 动作：照相获取图片
			// 照相获取的图片要保存的文件名
			File tempImage = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/Android/data/com.lanvomex.yixun/files",
					MainStartActivity.cameraTempImageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempImage)); // 指定图片存放路径

			MainStartActivity.this.startActivityForResult(intent,
					MainStartActivity.PHOTOHRAPH);// 用户点击了从照相机获取

		}

		if (infoString.equals("album")) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 动作：照相获取图片
			// 照相获取的图片要保存的文件名
			File tempImage = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/Android/data/com.lanvomex.yixun/files",
					MainStartActivity.cameraTempImageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempImage)); // 指定图片存放路径

			MainStartActivity.this.startActivityForResult(intent,
					MainStartActivity.SelectPhotoFromCamearWithoutEdit);// 用户点击了从照相机获取

		}

	}

	// 打开相册(修改头像，相册，上传作品)
	private void openPhoto(String stringInfo) {
		// Each recognised argument opens an external media store picker with its own request code.
		// headPhoto leads to cropping, album to a direct downscaled save, UploadWork to a full
		// save plus a 128x128 thumbnail, and UploadMovie to the video picker, whose path is sent
		// to Unity as is. Other strings do nothing.
		Log.d("openPhoto", stringInfo);
		if (stringInfo.equals("headPhoto")) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_UNSPECIFIED);
			MainStartActivity.this.startActivityForResult(intent, PHOTOZOOM);
		}
		if (stringInfo.equals("album")) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_UNSPECIFIED);
			MainStartActivity.this.startActivityForResult(intent,
					MainStartActivity.SelectPhotoFromAlbumWithoutEdit);
		}

		if (stringInfo.equals("UploadWork")) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_UNSPECIFIED);
			MainStartActivity.this.startActivityForResult(intent,
					MainStartActivity.seletImage);

		}
		if (stringInfo.equals("UploadMovie")) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					VIDEO_UNSPECIFIED);
			MainStartActivity.this.startActivityForResult(intent,
					MainStartActivity.selectMovie);
		}

	}

	// 取消所有消息推送
	private void cancelAllPushMessage() {
		// Each value in the receiver's shared map is cast to a Context to reach the notification
		// service, and cancelAll removes every notification this app has posted. The map is then
		// emptied.
		Set<Object> keys = MessageBroadcastReceiver.dicIdContextHashMap
				.keySet();
		for (Object key : keys) {
			if (key == null)
				break;
			Context context = (Context) MessageBroadcastReceiver.dicIdContextHashMap
					.get(key);
			NotificationManager messageNotificatioManager = (NotificationManager) context
					.getSystemService(NOTIFICATION_SERVICE);
			messageNotificatioManager.cancelAll();
		}

		MessageBroadcastReceiver.dicIdContextHashMap.clear();
		// 取消所有推送消息的数据
	}

	/**
	 * Parses info as "latitude,longitude" and returns the straight-line distance in metres from
	 * the last fix, as a float string. It returns "0.0" before any fix and null when the string
	 * does not split into exactly two parts. A non-numeric part throws NumberFormatException to
	 * the caller. Example: the stored fix's own coordinates give "0.0".
	 */
	public String getDistance(String info) {
		if (getMyPossucc) {
			LatLng latLngmine = new LatLng(latitude, longitude);
			String[] finalInfo = info.split(",");
			if (finalInfo.length == 2) {
				LatLng latLngother = new LatLng(
						Double.parseDouble(finalInfo[0]),
						Double.parseDouble(finalInfo[1]));
				float distance = AMapUtils.calculateLineDistance(latLngmine,
						latLngother);
				return String.valueOf(distance);
			}
		} else {
			return "0.0";
		}
		return null;

	}

	public String getMyPos(String info) {
		if (getMyPossucc) {
			// Longitude comes first, unlike getDistance's input; 116.4 east and 39.9 north gives
			// "116.4,39.9". Null before the first fix.
			return longitude + "," + latitude;
		} else {
			return null;
		}

	}

	// 调用手机拨打电话程序
	private void Phone(String num) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MainStartActivity.this.startActivity(intent);
	}

	/** 保存方法 */
	public static void savebuttonClicked(final String imgName) {

		// The application context stored here is used for the content resolver, the scanner
		// broadcast and both toasts inside the runnable.
		context = UnityPlayer.currentActivity.getApplicationContext();
		// The save runs on the UI thread, which has the Looper that Toast.makeText needs.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				File file = new File(imgName);

				try {
					// insertImage returns null on failure. The fallback then decodes the file and
					// inserts its JPEG as a new file in the pictures folder. A null path from
					// both makes Uri.parse throw, which shows the failure toast.
					String path = MediaStore.Images.Media.insertImage(
							context.getContentResolver(), file.getPath(),
							file.getName(), "");

					if (path == null) {
						path = insert_Image(context.getContentResolver(),
								file.getPath(), file.getName(), "", new File(
										Environment.getExternalStoragePublicDirectory(
												Environment.DIRECTORY_PICTURES),
										System.currentTimeMillis() + savedPicSuffix));
					}

					Uri uri = Uri.parse(path);
					// Resolves the content URI back to a file path through its DATA column, then
					// broadcasts that file to the media scanner so it is indexed.
					String filePath = getFilePathByContentResolver(context, uri);
					final Intent intent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					final Uri data = Uri.fromFile(new File(filePath));
					intent.setData(data);
					context.sendBroadcast(intent);

					Toast.makeText(context, " 照片已保存到你的相册中 ",
							Toast.LENGTH_SHORT).show();

				} catch (Exception e) {

					Toast.makeText(context, "保存失败 ", Toast.LENGTH_SHORT)
							.show();

				}

			}
		});

	}

	/**
	 * Creates a media store row whose DATA column points at new_file, writes the bitmap into that
	 * row through the resolver as JPEG at quality 50, and returns the row's content URI as a
	 * string. A null bitmap, or an exception after the insert, deletes the row and returns null.
	 */
	public static final String insert_Image(ContentResolver cr, Bitmap source,
			String title, String description, File new_file) {
		// blank ContentValues object
		ContentValues values = new ContentValues();

		values.put(MediaStore.Images.ImageColumns.TITLE, title);
		values.put(MediaStore.Images.ImageColumns.DESCRIPTION, description);
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/JPEG");
		values.put(MediaStore.Images.ImageColumns.DATA,
				new_file.getAbsolutePath());

		Uri url = null;
		String stringUrl = null;

		try {
			url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					values);

			if (source != null) {
				OutputStream imageOut = cr.openOutputStream(url);

				try {
					source.compress(Bitmap.CompressFormat.JPEG, 50, imageOut);
				} finally {
					imageOut.close();
				}

				long id = ContentUris.parseId(url);
				// Wait until MINI_KIND thumbnail is generated.
				MediaStore.Images.Thumbnails.getThumbnail(cr, id,
						MediaStore.Images.Thumbnails.MINI_KIND, null);

			} else {
				cr.delete(url, null, null);
				url = null;
			}
		} catch (Exception e) {
			if (url != null) {
				cr.delete(url, null, null);
				url = null;
			}
		}

		if (url != null) {
			stringUrl = url.toString();
		}
		return stringUrl;
	}

	public static final String insert_Image(ContentResolver cr, String imgPath,
			String title, String description, File new_file)
			throws FileNotFoundException {

		// Opening the stream first makes a missing file fail with FileNotFoundException, which
		// savebuttonClicked's catch turns into the failure toast.
		FileInputStream fis = new FileInputStream(imgPath);
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(imgPath);

			String result = insert_Image(cr, bitmap, title, description,
					new_file);
			// The full-size bitmap is recycled once the other overload has compressed it.
			bitmap.recycle();
			return result;

		} finally {

			try {
				fis.close();
			} catch (IOException ioe) {

			}
		}
	}

	/**
	 * 通过uri获取文件的绝对路径
	 * 
	 * @param uri
	 * 
	 * @return path
	 */
	@SuppressWarnings("deprecation")
	private static String getFilePathByContentResolver(Context context, Uri uri) {
		// A null URI gives null and a null cursor throws IllegalArgumentException. A result with
		// other than exactly one row gives null; otherwise the row's DATA column is the path. The
		// cursor is closed in finally either way.
		if (null == uri) {
			return null;
		}
		Cursor c = context.getContentResolver().query(uri, null, null, null,
				null);
		String filePath = null;
		if (null == c) {
			throw new IllegalArgumentException("Query on " + uri
					+ " returns null result.");
		}
		try {
			if ((c.getCount() != 1) || !c.moveToFirst()) {
			} else {
				filePath = c.getString(c
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} finally {
			c.close();
		}
		return filePath;
	}

	// 0=personId 1=pushRequestInterface 2=intervalTime
	public void OnNotificationStart(String info) {

		String[] stringArray = info.split(";");
		if (stringArray.length != 3)
			return;

		if (!stringArray[1].startsWith("http://")) {
			stringArray[1] = "http://" + stringArray[1];
		}
		Intent intent = new Intent(MainStartActivity.this,
				MessageBroadcastReceiver.class);
		intent.putExtra("personId", stringArray[0]);
		intent.putExtra("pushRequestInterface", stringArray[1]);
		// With flags 0 and a fresh request code on each call, every call creates a separate
		// PendingIntent and alarm. Only the latest is kept in pendingIntent for cancelAlarm.
		pendingIntent = PendingIntent.getBroadcast(
				MainStartActivity.this, requestCode++, intent, 0);
		AlarmManager am = newAM();
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				Long.parseLong(stringArray[2]) * 1000, pendingIntent);

	}

	protected void onResume() {
		// Recreates the location proxy that onPause destroyed, before super.onResume runs.
		initGps();
		super.onResume();
		// Dialogs are pushed to the background first and brought forward 200 ms later through a
		// handler on the main thread.
		ShowAllWebViewDialogs(false);
		(new Handler()).postDelayed(new Runnable() {
			@Override
			public void run() {
				ShowAllWebViewDialogs(true);
			}
		}, 200);
		CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
		if (cookieSyncManager != null) {
			cookieSyncManager.startSync();
		}
		try {
			// Reports the resume time in milliseconds to the clock object; a failing send is only
			// logged.
			UnityPlayer.UnitySendMessage("PracticeColock(Clone)",
					"SendMessageRecordTime", "Resume," + System.currentTimeMillis());
		} catch (Exception e) {
			Log.d("00", e.toString());
		}
	}

	@Override
	protected void onPause() {

		// Stops and destroys the location proxy and nulls it, so no updates arrive while paused
		// and initGps builds a new one on resume.
		if (null != mLocationMangerProxy) {
			mLocationMangerProxy.removeUpdates(this);
			mLocationMangerProxy.destory();
		}
		mLocationMangerProxy = null;
		super.onPause();
		ShowAllWebViewDialogs(false);
		CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
		if (cookieSyncManager != null) {
			cookieSyncManager.stopSync();
		}
		try {
			UnityPlayer.UnitySendMessage("PracticeColock(Clone)",
					"SendMessageRecordTime", "Pause," + System.currentTimeMillis());
		} catch (Exception e) {
			Log.d("00", e.toString());
		}
	}

	/**
	 * Returns the name cached by LocationSuccessGetCityName; onLocationChanged does not update it.
	 */
	public String GetCityName(String str) {
		return myCityNameString;
	}

	/**
	 * These listener callbacks are left empty; location handling happens in
	 * onLocationChanged(AMapLocation).
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(Location location) {

	}

	/**
	 * Cancels only the alarm of the latest PendingIntent, and only after newAM or getAM has set
	 * am.
	 */
	private void cancelAlarm() {
		if (am != null) {
			am.cancel(pendingIntent);
		}
	}

	private AlarmManager getAM() {
		if (am == null)
			am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		return am;
	}

	/**
	 * Unlike getAM, this fetches the service again on every call.
	 */
	private AlarmManager newAM() {
		am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		return am;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// umpResultCode 0000 tells the recharge object to check order state 5. Codes 1001 and 1002
		// show a message and re-enable its collider. Any other code sends nothing.
		if (requestCode == REQUESTCODE) {
			String respString = data.getStringExtra("umpResultCode");
			if (respString.equalsIgnoreCase("0000")) {
				// 支付成功

				UnityPlayer.UnitySendMessage("URecharge(Clone)",
						"CheckOrderState", "5");

			} else if (respString.equalsIgnoreCase("1001")) {
				// 取消支付

				UnityPlayer.UnitySendMessage("YXFrame", "ShowMsgBox",
						"取消支付");
				UnityPlayer.UnitySendMessage("URecharge(Clone)",
						"SetBoxColliderEnableOrNot", "true");

			} else if (respString.equalsIgnoreCase("1002")) {
				// 参数错误,支付失败
				UnityPlayer.UnitySendMessage("YXFrame", "ShowMsgBox",
						"输入数据错误， 支付失败");
				UnityPlayer.UnitySendMessage("URecharge(Clone)",
						"SetBoxColliderEnableOrNot", "true");

			}
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			// 结果码不等于取消时执行
			if (resultCode != NONE) {
				// A camera shot for the avatar is sent to the cropper from the same temp.jpg path
				// that openCamera wrote.
				if (requestCode == MainStartActivity.PHOTOHRAPH) {
					// 设置文件保存路径
					File picture = new File(Environment
							.getExternalStorageDirectory().getPath()
							+ "/Android/data/com.lanvomex.yixun/files/",
							cameraTempImageName);
					startPhotoZoom(Uri.fromFile(picture));
				}

				// An album pick for the avatar sends the chosen content URI straight to the
				// cropper.
				if (requestCode == PHOTOZOOM) {
					startPhotoZoom(data.getData());
				}

				// The cropper returns its 100x100 bitmap in the "data" extra. It is saved under
				// the current milliseconds plus ".jpg", and only that bare name is sent to Unity.
				if (requestCode == PHOTORESOULT) {

					// 处理结果
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap photo = extras.getParcelable("data");

						try {
							// 保存图片
							String file = System.currentTimeMillis()
									+ savedPicSuffix;
							MainStartActivity.this.SaveBitmap(photo, file);
							// unity接收Android返回的图片名称
							UnityPlayer.UnitySendMessage("SelectPhoto",
									"message", file);

						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Without cropping, the temp shot is scaled so its long side is at most 1024, then
				// saved under a new timestamp name.
				if (requestCode == MainStartActivity.SelectPhotoFromCamearWithoutEdit) {
					Uri uri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory().getPath()
							+ "/Android/data/com.lanvomex.yixun/files"
							+ "/"
							+ MainStartActivity.cameraTempImageName));

					if (uri != null) {

						try {
							Log.d("unity", "Camear-----" + uri.getPath());
							String file = System.currentTimeMillis()
									+ savedPicSuffix;
							// 生成缩略图并保存
							Bitmap bitmap = getImageThumbnail(uri.getPath());
							MainStartActivity.this.SaveBitmap(bitmap, file);
							UnityPlayer.UnitySendMessage("SelectPhoto",
									"message", file);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// 从相册选择图片（不截取）
				if (requestCode == SelectPhotoFromAlbumWithoutEdit) {

					Uri uri = data.getData();
					Log.d("unity", "Album-----" + uri.getPath());
					if (uri != null) {

						try {
							String fileName = uri.getPath();
							Log.d("unity", "Album-----fileName:" + fileName);
							// A path with no dot, as content URIs usually have, is resolved to a
							// real file path through the DATA column, because the extension check
							// needs a file name.
							if (!fileName.contains(".")) {
								String[] proj = { MediaStore.Images.Media.DATA };
								Cursor cursor = getContentResolver().query(uri,
										proj, null, null, null);
								int column_index = cursor
										.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
								cursor.moveToFirst();

								// 最后根据索引值获取图片路径
								fileName = cursor.getString(column_index);
								cursor.close();
							}

							String extension = fileName.substring(
									fileName.lastIndexOf(".") + 1)
									.toLowerCase();
							Log.d("unity", "Album-----prefix:" + extension);
							// Only jpg, png and jpeg pass, in any letter case. A rejected pick
							// shows a dialog and returns before super.onActivityResult.
							if (!extension.equals("jpg") && !extension.equals("png")
									&& !extension.equals("jpeg")) {// 上传图片格式错误
								AlertDialog imageFormatMessage = new AlertDialog.Builder(
										this).setMessage("只能选择jpg,png,jpeg格式图片")
										.create();
								imageFormatMessage.show();
								return;
							}
							// Rejects images whose decoded bounds exceed 4000, before any full
							// decode takes place.
							if (!getImageMaxSize(fileName, 4000, 4000)) {
								AlertDialog imageFormatMessage = new AlertDialog.Builder(
										this).setMessage("图片分辨率太高，建议选择分辨率不超过4000的图片")
										.create();
								imageFormatMessage.show();
								return;
							}

							Bitmap bitmap = getImageThumbnail(fileName);
							String file = System.currentTimeMillis()
									+ savedPicSuffix;
							MainStartActivity.this.SaveBitmap(bitmap, file);
							Log.d("unity", "Album-----保存的文件名:" + file);

							UnityPlayer.UnitySendMessage("SelectPhoto",
									"message", file);

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}
				// 上传作品图片
				if (requestCode == seletImage) {

					Uri uri = data.getData();
					Log.d("unity", "UploadWork-----" + uri.getPath());
					if (uri != null) {

						try {
							String fileName = uri.getPath();
							Log.d("unity", "UploadWork-----fileName:"
									+ fileName);
							if (!fileName.contains(".")) {
								String[] proj = { MediaStore.Images.Media.DATA };
								Cursor cursor = getContentResolver().query(uri,
										proj, null, null, null);
								int column_index = cursor
										.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
								cursor.moveToFirst();

								// 最后根据索引值获取图片路径
								fileName = cursor.getString(column_index);
								cursor.close();
							}
							Log.d("unity", "UploadWork-----fileName:"
									+ fileName);
							String extension = fileName.substring(
									fileName.lastIndexOf(".") + 1)
									.toLowerCase();
							Log.d("unity", "UploadWork-----prefix:" + extension);
							if (!extension.equals("jpg") && !extension.equals("png")
									&& !extension.equals("jpeg")) {// 上传图片格式错误
								AlertDialog imageFormatMessage = new AlertDialog.Builder(
										this).setMessage("只能选择jpg,png,jpeg格式图片")
										.create();
								imageFormatMessage.show();
								return;
							}
							if (!getImageMaxSize(fileName, 4000, 4000)) {
								AlertDialog imageFormatMessage = new AlertDialog.Builder(
										this).setMessage("图片分辨率太高，建议选择分辨率不超过4000的图片")
										.create();
								imageFormatMessage.show();
								return;
							}
							Bitmap bitmap = getImageThumbnail(fileName);
							String file = System.currentTimeMillis()
									+ savedPicSuffix;
							MainStartActivity.this.SaveBitmap(bitmap, file);
							Log.d("unity", "UploadWork-----保存的文件名:" + file);
							// Besides the full save, a 128x128 center-cropped thumbnail is saved
							// under "temp" plus the same name. Unity receives only the main name.
							Bitmap smallBitmap = getImageThumbnail(fileName,
									128, 128);
							MainStartActivity.this.SaveBitmap(smallBitmap,
									"temp" + file);
							Log.d("unity",
									"UploadWork-----保存的缩略图文件名:temp" + file);

							UnityPlayer.UnitySendMessage("UploadWork",
									"message", file);

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}

				}
				// 上传作品视频
				if (requestCode == selectMovie) {
					Log.d("unity", "selectMovie");
					Uri uri = data.getData();
					Log.d("unity", uri.getPath());
					if (uri != null) {
						Log.d("unity", "uri is not null");
						String fileName = uri.getPath();
						Log.d("unity", "fileName:" + fileName);
						// Images.Media.DATA is the same "_data" column name as the video table
						// uses, so the lookup works for video URIs too.
						if (!fileName.contains(".")) {
							String[] proj = { MediaStore.Images.Media.DATA };
							Cursor cursor = getContentResolver().query(uri,
									proj, null, null, null);
							int column_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();

							// 最后根据索引值获取视频路径
							fileName = cursor.getString(column_index);
							cursor.close();
						}

						String extension = fileName.substring(
								fileName.lastIndexOf(".") + 1).toLowerCase();
						Log.d("unity", "prefix:" + extension);
						// Accepts mp4, 3gp, mov and ogg; Unity receives the source path itself,
						// not a copy.
						if (!extension.equals("mp4") && !extension.equals("3gp")
								&& !extension.equals("mov")
								&& !extension.equals("ogg")) {// 上传视频格式错误

							AlertDialog imageFormatMessage = new AlertDialog.Builder(
									this)
									.setMessage("只能选择mp4,3gp,mov,ogg格式的视频文件")
									.create();
							imageFormatMessage.show();
							return;
						}
						// unity接收Android返回的视频名称
						UnityPlayer.UnitySendMessage("UploadWork", "message",
								fileName);
					}

				}

				super.onActivityResult(requestCode, resultCode, data);
			}
		}

	}

	// 系统自带的裁剪张功能
	public void startPhotoZoom(Uri uri) {
		Drawable da = null;
		// Only a stream that opens but decodes to no drawable stops the crop. URL and IO errors
		// are printed, and the crop intent is still sent.
		try {
			da = Drawable.createFromStream(
					new URL(uri.getPath()).openStream(), "temp.jpg");
			if (null == da) {
				Log.d("unity", "裁剪图片的来源为空");
				return;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Asks for a square crop returned inline as a 100x100 bitmap, because return-data is true;
		// the PHOTORESOULT branch reads it from the "data" extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 设置获取的图片是小图 裁剪太大会因为手机内存限制出现空指针
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTORESOULT);
	}

	// 保存图片到SD卡
	public void SaveBitmap(Bitmap mbitmap, String picName) throws IOException {
		// Writes the bitmap as JPEG at quality 100 into the app's external files folder, creating
		// the folder when missing. An existing picName is overwritten. Failing to open the stream
		// throws to the caller, while flush and close errors are only printed.
		FileOutputStream fOut = null;
		String SDPATH = Environment.getExternalStorageDirectory().getPath();
		String pathString = SDPATH
				+ ("/Android/data/com.lanvomex.yixun/files");

		File file = new File(pathString);
		if (!file.exists())
			file.mkdirs();
		fOut = new FileOutputStream(pathString + "/" + picName);

		mbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		Log.d("unity", "保存图片到沙盒中---保存的文件路径----" + pathString + "/" + picName);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 展示或隐藏WebView弹窗
	 * 
	 * @param isShow
	 */
	protected void ShowAllWebViewDialogs(boolean isShow) {

		// Moves every showing UniWebView dialog to the foreground or background; both branches
		// hide the system UI afterwards.
		ArrayList<UniWebViewDialog> webViewDialogs = UniWebViewManager
				.Instance().getShowingWebViewDialogs();

		for (UniWebViewDialog dialog : webViewDialogs) {
			if (isShow) {
				dialog.goForeGround();
				dialog.HideSystemUI();
			} else {
				dialog.goBackGround();
				dialog.HideSystemUI();
			}
		}
	}

	// 自定义文件管理器，包括传递文件类型
	public void openFileManage(String str) {
		// A launch failure is reported to Unity's UploadWork log instead of propagating.
		try {
			Intent i = new Intent();
			i.setClass(MainStartActivity.this, FileManage.class);
			i.putExtra("fileType", str);
			startActivity(i);
		} catch (Exception ex) {
			UnityPlayer.UnitySendMessage("UploadWork", "log",
					ex.getMessage());
		}
	}

	public void playNativeImg(String filePath) {
		try {
			Intent intent = new Intent("android.intent.action.VIEW");
			String type = "image/*";
			Uri uri = Uri.parse("file://" + filePath);
			intent.setDataAndType(uri, type);
			startActivity(intent);
		} catch (Exception ex) {
			UnityPlayer.UnitySendMessage("UploadWork", "log",
					ex.getMessage());
		}
	}

	public void playNativeMovie(String filePath) {
		try {
			Intent intent = new Intent("android.intent.action.VIEW");
			String type = "video/*";
			Uri uri = Uri.parse("file://" + filePath);
			intent.setDataAndType(uri, type);
			startActivity(intent);
		} catch (Exception ex) {
			UnityPlayer.UnitySendMessage("UploadWork", "log",
					ex.getMessage());
		}
	}

	public void playNativeMusic(String filePath) {
		try {
			Intent intent = new Intent("android.intent.action.VIEW");
			String type = "audio/*";
			Uri uri = Uri.parse("file://" + filePath);
			intent.setDataAndType(uri, type);
			startActivity(intent);
		} catch (Exception ex) {
			UnityPlayer.UnitySendMessage("UploadWork", "log",
					ex.getMessage());
		}
	}

	// 判断图片分辨率是否低于某值
	public static Boolean getImageMaxSize(String imagePath, int width,
			int height) {
		// Decodes only the bounds, so no pixels are allocated, and returns false when either
		// dimension is over its limit. An undecodable file leaves both sizes at -1 and so returns
		// true.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 设置此参数是去读图片大小，作为判断宽高的依据
		opts.inJustDecodeBounds = true;
		// 读取图片的宽高
		BitmapFactory.decodeFile(imagePath, opts);
		opts.inJustDecodeBounds = false;
		// 获取出图片的高
		int outHeight = opts.outHeight;
		int outWidth = opts.outWidth;
		// 如果宽或者高大的话就返回false
		if (outHeight > width)
			return false;
		if (outWidth > height)
			return false;
		return true;
	}

	// 生成图片缩略图
	public static Bitmap getImageThumbnail(String imagePath) {
		// Uses the long side to choose both the sample size and a target that fits within 1024.
		// Example: 3000x2000 gives be = 2 and a target of 1024x682, since 2000/3000*1024 = 682.67
		// truncates to 682. Decoding at sample 2 gives 1500x1000, which extractThumbnail scales
		// and center-crops to 1024x682. The decoder rounds a sample such as 3 down to 2.
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;// 获取资源图片
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		options.inJustDecodeBounds = false;

		int w = options.outWidth;
		int h = options.outHeight;
		int be;
		int beWidth, beHeight;
		// 长边超过1024时按比例缩小到1024，否则保持原尺寸
		if (w > h) {
			if (w > 1024) {
				be = w / 1024;
				beWidth = 1024;
				beHeight = (int) ((float) h / w * 1024);
			} else {
				be = 1;
				beWidth = w;
				beHeight = h;
			}
		} else if (h > 1024) {
			be = h / 1024;
			beHeight = 1024;
			beWidth = (int) ((float) w / h * 1024);
		} else {
			be = 1;
			beWidth = w;
			beHeight = h;
		}

		Log.d("unity", "压缩比率be-----:" + be);
		Log.d("unity", "缩放之前分辨率w-----:" + w + "----h-----:" + h);
		Log.d("unity", "缩放之后分辨率beWidth-----:" + beWidth + "----beHeight-----:"
				+ beHeight);

		options.inSampleSize = be;// 设置缩放比例

		// 重新读入图片，注意这里已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(imagePath, options);

		// 利用ThumbnailUtils来创建缩略图，这里要指定要缩放哪个BitMap对象
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, beWidth, beHeight,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

		return bitmap;

	}

	// 生成缩略图
	public static Bitmap getImageThumbnail(String imagePath, int width,
			int height) {
		// Takes the smaller of the two size ratios, at least 1, as the sample size, so the decoded
		// image stays at least as large as the target in both directions; it is then scaled and
		// center-cropped to exactly width x height. Example: 4000x3000 to 128x128 gives ratios 31
		// and 23, so the sample is 23 (decoded as 16), followed by the 128x128 crop.
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;// 获取资源图片
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		options.inJustDecodeBounds = false;

		int h = options.outHeight;
		int w = options.outWidth;
		int beWidth = w / width;
		int beHeight = h / height;
		int be = 0;
		if (beWidth < beHeight) {
			be = beWidth;
		} else {
			be = beHeight;
		}
		if (be <= 0) {
			be = 1;
		}
		options.inSampleSize = be;
		// 重新读入图片，注意这里已经把options.inJustDecodeBounds 设回false了

		bitmap = BitmapFactory.decodeFile(imagePath, options);
		// 利用ThumbnailUtils来创建缩略图，这里要指定要缩放哪个BitMap对象
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

}
