/*
 * Runs a settings screen whose menu rows switch which one panel is visible: email change, password
 * change, font size list, feedback form with an optional photo, and an about page in a WebView,
 * plus update-check and share actions. Email, password and feedback submissions run on worker
 * threads that post a result code to the shared handler. The handler shows a toast, always hides
 * the shared loading dialog, and for codes 1 and 3 closes the screen. The user object stored under
 * "user" through Tool.readObject supplies the request fields and, on success, is updated and saved
 * back. A picked or captured photo goes from chooseImage through an external activity into
 * onActivityResult, which leaves the file in imgFile for the feedback upload.
 */
package com.jalrebex.metstr.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrebex.metstr.adapter.FontAdapter;
import com.jalrebex.metstr.bean.ReceiveMessage;
import com.jalrebex.metstr.bean.SwitchType;
import com.jalrebex.metstr.bean.Update;
import com.jalrebex.metstr.bean.UserInfo;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.common.UserInfoManager;
import com.jalrebex.metstr.ui.DialogWidget;
import com.jalrebex.metstr.ui.StateLayout;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.Debugs;
import com.jalrebex.metstr.util.ImageUtils;
import com.jalrebex.metstr.util.NetworkUtils;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstr.util.Tool;
import com.jalrebex.metstr.util.UpdateManager;
import com.jalrebex.metstrhd.MyApplication;
import com.jalrebex.metstrhd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/*设置界面*/
public class SettingActivity extends Activity implements View.OnClickListener, UpdateManager.CheckUpdateListener {

	private LinearLayout backLinear;//返回
	private LinearLayout modifyLinear;//修改邮箱线性布局
	private LinearLayout modifypwdLinear;//修改密码线性布局
	private LinearLayout fontLinear;//切换显示字体线性布局
	private LinearLayout feedbackLinear;//意见反馈线性布局
	private LinearLayout updateLinear;//检查更新线性布局
	private LinearLayout aboutLinear;//关于我们线性布局
	private LinearLayout shareLinear;//分享线性布局
	private TextView showVersionCode;//显示版本号文本组件
	private ImageView updateFlagImage;//更新提示
	private LinearLayout modifyEmailLayout;//修改邮箱布局
	private LinearLayout modifyPwdLayout;//修改密码布局
	private LinearLayout feedbackLayout;//意见反馈布局
	private RelativeLayout aboutusLayout;//关于我们布局
	private ListView fontListView;//切换字体
	private EditText inputOldPwd;//旧密码输入控件
	private EditText inputNewPwd;//新密码输入控件
	private EditText inputNewAgain;//新密码二次输入控件
	private EditText inputNewEmail;//新邮箱输入框
	private Button modifyPwdBtn;//修改密码按钮组件
	private Button modifyEmailBtn;//修改邮箱按钮组件
	private EditText inputContent;//反馈内容输入控件
	private ImageView addImage ;//添加照片图标
	private Button confirmBtn;//提交按钮组件
	private Button clearBtn;//清除按钮组件
	/**
	 * Five font rows, largest first; row index maps one-to-one onto the sizes 22, 20, 18, 16 and
	 * 14 in initFontView.
	 */
	private SwitchType[] data;//字体数据
	private TextView showOldEmail;
	/**
	 * Kept in a field so the handler can show the submitted address after the worker thread
	 * reports success.
	 */
	private String newEmail;
	private FontAdapter fontAdapter;
	/**
	 * The "config" preferences, holding "textSize" and the "update" marker flag.
	 */
	private SharedPreferences pre;
	private UserInfo user;
	private Intent intent;
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	private final int SELECT_BY_PHOTO = 0x10;
	private final int SELECT_BY_CAMERA = 0x20;
	/**
	 * Compressed image to attach to feedback; stays null until a photo is processed, and upload
	 * then sends no file.
	 */
	private File imgFile;//图片
	/**
	 * Full-size image path, shared between the camera launch and onActivityResult: the camera
	 * branch sets it before capture so the result can read it back.
	 */
	private String theLarge = "";
	/**
	 * Created once on first use and reused by all three submissions; the handler hides it after
	 * any message.
	 */
	private Dialog loadingDialog;
	private WebView webView;
	private StateLayout stateLayout;
	/**
	 * Must be read from preferences before initFontView runs, because that method picks the
	 * checked row from it.
	 */
	private int textDefaultSize = 18;
	/**
	 * Path of the "thumb_" copy derived from theLarge.
	 */
	private String theThumbnail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		MyApplication.getInstance().addActivity(this);
		pre = getSharedPreferences("config", MODE_PRIVATE);
		// Falls back to 18, which initFontView maps to the middle row.
		textDefaultSize = pre.getInt("textSize",18);
		user = UserInfoManager.getUserInfo(SettingActivity.this);
		// initView must run first: initFontView and initAboutusView both attach listeners to
		// backLinear, which initView looks up.
		initView();
		initModifyEmailView();
		initModifyPwdView();
		initFontView();
		initFeedBackView();
		initAboutusView();
		// Shows the update marker only if the "update" flag has been set to true; when the key is
		// missing the marker stays in its layout state.
		SharedPreferences pre = getSharedPreferences("config", MODE_PRIVATE);
		boolean update = pre.getBoolean("update", false);
		if (update){
			updateFlagImage.setVisibility(View.VISIBLE);
		}
	}

	/*初始化控件*/
	private void initView(){
		backLinear = (LinearLayout)findViewById(R.id.backLinear);
		modifyLinear = (LinearLayout)findViewById(R.id.modifyLinear);
		modifypwdLinear = (LinearLayout)findViewById(R.id.modifypwdLinear);
		fontLinear = (LinearLayout)findViewById(R.id.fontLinear);
		feedbackLinear = (LinearLayout)findViewById(R.id.feedbackLinear);
		updateLinear = (LinearLayout)findViewById(R.id.updateLinear);
		aboutLinear = (LinearLayout)findViewById(R.id.aboutLinear);
		shareLinear = (LinearLayout)findViewById(R.id.shareLinear);
		showVersionCode = (TextView)findViewById(R.id.showVersionCode);
		updateFlagImage = (ImageView)findViewById(R.id.updateFlagImage);
		modifyPwdLayout = (LinearLayout)findViewById(R.id.modifyPwdLayout);
		inputOldPwd = (EditText)findViewById(R.id.inputOldPwd);
		inputNewPwd = (EditText)findViewById(R.id.inputNewPwd);
		inputNewAgain  = (EditText)findViewById(R.id.inputNewAgain);
		modifyPwdBtn = (Button)findViewById(R.id.modifyPwdBtn);
		backLinear.setOnClickListener(this);
		modifyLinear.setOnClickListener(this);
		modifypwdLinear.setOnClickListener(this);
		fontLinear.setOnClickListener(this);
		feedbackLinear.setOnClickListener(this);
		updateLinear.setOnClickListener(this);
		aboutLinear.setOnClickListener(this);
		shareLinear.setOnClickListener(this);
		// getVersionName returns an empty string when the package lookup fails, and then the label
		// keeps its layout text.
		String version = getVersionName();
		if(!StringUtils.isEmpty(version)){
			showVersionCode.setText("版本号:"+version);
		}
	}

	/*初始化修改邮箱布局*/
	private void initModifyEmailView(){
		modifyEmailLayout = (LinearLayout)findViewById(R.id.modifyEmailLayout);
		showOldEmail = (TextView)findViewById(R.id.showOldEmail);
		inputNewEmail = (EditText)findViewById(R.id.inputNewEmail);
		modifyEmailBtn = (Button)findViewById(R.id.modifyEmailBtn);
		// The old email line is filled only when a stored user with a non-null email exists.
		UserInfo user = (UserInfo) Tool.readObject(this, "user");
		if(user!=null&&user.getEmail()!=null){
			showOldEmail.setText("原始邮箱:"+user.getEmail());
		}
		modifyEmailBtn.setOnClickListener(this);
	}

	/*初始化修改密码布局*/
	private void initModifyPwdView(){
		inputOldPwd = (EditText)findViewById(R.id.inputOldPwd);
		inputNewPwd = (EditText)findViewById(R.id.inputNewPwd);
		inputNewAgain  = (EditText)findViewById(R.id.inputNewAgain);
		modifyPwdBtn = (Button)findViewById(R.id.modifyPwdBtn);
		modifyPwdBtn.setOnClickListener(this);
	}

	/*初始化切换显示字体布局*/
	private void initFontView(){
		fontListView = (ListView)findViewById(R.id.fontListView);
		data  = new SwitchType[5];
		data[0] = new SwitchType(false,"特大");
		data[1] = new SwitchType(false, "大");
		data[2] =  new SwitchType(false, "中");
		data[3] = new SwitchType(false, "小");
		data[4] = new SwitchType(false, "特小");
		// Any stored size outside 22/20/18/16/14 keeps select at 0, so the largest row is checked;
		// e.g. a stored 16 gives row 3.
		int select = 0;
		switch (textDefaultSize) {
			case 22:
				select = 0;
				break;
			case 20:
				select = 1;
				break;
			case 18:
				select = 2;
				break;
			case 16:
				select = 3;
				break;
			case 14:
				select = 4;
				break;
		}
		data[select].setSelected(true);
		fontAdapter = new FontAdapter(SettingActivity.this,data);
		fontListView.setAdapter(fontAdapter);
		// This listener replaces the one initView set on backLinear, and is itself replaced by
		// initAboutusView; every one of them just finishes the activity.
		backLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		fontListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clears every other row so exactly one stays checked, then saves the size for the
				// tapped row; e.g. tapping row 1 stores 20.
				for(int i=0;i<data.length;i++){
					if(i==position){
						data[i].setSelected(true);
						int textSize = 18;
						switch (position) {
							case 0:
								textSize = 22;
								break;
							case 1:
								textSize = 20;
								break;
							case 2:
								textSize = 18;
								break;
							case 3:
								textSize = 16;
								break;
							case 4:
								textSize = 14;
								break;
						}
						// commit writes synchronously; only the stored preference changes here,
						// and no text in this screen is resized.
						SharedPreferences.Editor editor = pre.edit();
						editor.putInt("textSize",textSize);
						editor.commit();
					}else{
						data[i].setSelected(false);
					}
				}
				fontAdapter.notifyDataSetChanged();
			}
		});
	}

	/*初始化意见反馈布局*/
	private void initFeedBackView(){
		feedbackLayout = (LinearLayout)findViewById(R.id.feedbackLayout);
		inputContent = (EditText)findViewById(R.id.inputContent);
		addImage = (ImageView)findViewById(R.id.addImage);
		confirmBtn = (Button)findViewById(R.id.confirmBtn);
		clearBtn = (Button)findViewById(R.id.clearBtn);
		addImage.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);

	}

	/*修改邮箱*/
	private void modifyEmail(){
		// Only checked for being empty after trimming; the address format is not validated here.
		newEmail = inputNewEmail.getText().toString().trim();
		if(StringUtils.isEmpty(newEmail)){
			Toast.makeText(SettingActivity.this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
		}else{
			// Shown before the thread starts and hidden by the handler, so every path in run must
			// send exactly one message.
			if (loadingDialog == null) {
				loadingDialog = DialogWidget
						.createLoadingDialog(SettingActivity.this, "正在处理中...");
			}
			loadingDialog.show();
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						HashMap<String, String> paramMap = new HashMap<String, String>();
						// The user is read again on the worker thread; if none is stored, the
						// calls below throw and the catch reports message 2.
						UserInfo user = (UserInfo) Tool.readObject(SettingActivity.this, "user");
						paramMap.put("username", user.getUserPhone());
						paramMap.put("password", user.getPwd());
						paramMap.put("Post_zwfd", user.getUserPhone());
						paramMap.put("Post_oaiq", user.getPwd());
						paramMap.put("Post_lomr", user.getUserName());
						paramMap.put("Post_yfjk", user.getUserOffice());
						// The request posts to ConstVar.MODIFY_PWD_URL with the stored password
						// and the new email; on success the stored user gets the new email and the
						// handler receives code 1.
						paramMap.put("Post_vcgh",newEmail);
						//获取服务端返回的信息
						ReceiveMessage reMsg = Parse.parseResult(SettingActivity.this,ConstVar.MODIFY_PWD_URL, paramMap);
						//解析成功，获取结果
						if(reMsg.isSuccess()){
							user.setEmail(newEmail);
							Tool.saveObject(SettingActivity.this, user,"user");
							msg.what = 1;
							msg.obj = reMsg.getMsg();
						}else{
							msg.what = 2;
							msg.obj = reMsg.getMsg();
						}
					} catch (Exception e) {
						msg.what = 2;
						msg.obj = "修改失败";
						e.printStackTrace();
					}
					// Reached on success, server failure and exceptions alike, so the loading
					// dialog is always hidden.
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	/*修改密码*/
	private void modifyPwd(){
		String oldPwd = inputOldPwd.getText().toString().trim();
		final String newPwd = inputNewPwd.getText().toString().trim();
		String certainPwd = inputNewAgain.getText().toString().trim();
		// Checks run in order and stop at the first failure: empty fields, new equal to old, then
		// a mismatched confirmation.
		if(StringUtils.isEmpty(oldPwd)){
			Toast.makeText(SettingActivity.this, "原始密码不能为空", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isEmpty(newPwd)){
			Toast.makeText(SettingActivity.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isEmpty(certainPwd)){
			Toast.makeText(SettingActivity.this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
		}else if(oldPwd.equals(newPwd)){
			Toast.makeText(SettingActivity.this, "新密码不能与老密码一样", Toast.LENGTH_SHORT).show();
		}else if(!newPwd.equals(certainPwd)){
			Toast.makeText(SettingActivity.this, "新密码和确认密码不同", Toast.LENGTH_SHORT).show();
		}else{
			UserInfo user = (UserInfo) Tool.readObject(this, "user");
			// Compares against the locally stored password; if no user or password is stored the
			// check is skipped and the request goes ahead.
			if(user!=null&&user.getPwd()!=null&&!oldPwd.equals(user.getPwd())){
				Toast.makeText(SettingActivity.this, "原始密码输入有误", Toast.LENGTH_SHORT).show();
			}else{
				if (loadingDialog == null) {
					loadingDialog = DialogWidget
							.createLoadingDialog(SettingActivity.this, "正在处理中...");
				}
				loadingDialog.show();
				new Thread() {
					public void run() {
						Message msg = new Message();
						try {
							HashMap<String, String> paramMap = new HashMap<String, String>();
							UserInfo user = (UserInfo) Tool.readObject(SettingActivity.this, "user");
							paramMap.put("username", user.getUserPhone());
							paramMap.put("password", user.getPwd());
							paramMap.put("Post_zwfd", user.getUserPhone());
							// The new password goes in the Post_oaiq field while "password" still
							// carries the current one.
							paramMap.put("Post_oaiq", newPwd);
							paramMap.put("Post_lomr", user.getUserName());
							paramMap.put("Post_vcgh",user.getEmail() );
							//获取服务端返回的信息
							ReceiveMessage reMsg = Parse.parseResult(SettingActivity.this,ConstVar.MODIFY_PWD_URL, paramMap);
							//解析成功，获取结果
							if(reMsg.isSuccess()){
								user.setPwd(newPwd);
								Tool.saveObject(SettingActivity.this, user,"user");
								// Code 3 differs from the email success code so the handler shows
								// the password message; both close the screen.
								msg.what = 3;
								msg.obj = reMsg.getMsg();
							}else{
								msg.what = 2;
								msg.obj = reMsg.getMsg();
							}
						} catch (Exception e) {
							msg.what = 2;
							msg.obj = "修改失败";
							e.printStackTrace();
						}
						handler.sendMessage(msg);
					}
				}.start();
			}
		}
	}

	/*初始化关于我们布局*/
	private void initAboutusView(){
		// JavaScript is enabled and links open inside the WebView because mWebClient returns false
		// from shouldOverrideUrlLoading.
		aboutusLayout = (RelativeLayout)findViewById(R.id.aboutusLayout);
		webView = (WebView)findViewById(R.id.webView);
		stateLayout = (StateLayout)findViewById(R.id.state_layout);
		WebSettings webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(mWebClient);
		// Set last during onCreate, so this is the backLinear listener that stays in effect.
		backLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/*******************************************************以下为选择图片相关代码*********************************************/
	/*选择图片*/
	private Dialog chooseImage(String firstBtnTitle,String secondBtnTitle){
		// Builds a new dialog on each call; the first button launches the camera and the second
		// the gallery, and the caller supplies both labels.
		final Dialog dialog = new Dialog(this , R.style.MyDialogStyle1);
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.choose_image_dialog, null);
		Button secondBtn = (Button)layout.findViewById(R.id.secondBtn);
		Button firstBtn = (Button)layout.findViewById(R.id.firstBtn);
		Button cancelBtn = (Button)layout.findViewById(R.id.cancelBtn);
		secondBtn.setText(secondBtnTitle);
		firstBtn.setText(firstBtnTitle);
		firstBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String path = ""; //图片地址(文件夹)
				// The target folder is created only when external storage is mounted; otherwise
				// path stays empty and the user gets the toast instead.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//判断sd卡是否挂载
					path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/metstr/Camera/";
					File file = new File(path);  
					if (!file.exists())  
						file.mkdirs();  
				}
				if(StringUtils.isEmpty(path)){
					Toast.makeText(SettingActivity.this, "无法保存照片，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
				}else{
					// A timestamp file name keeps each capture distinct, for example "mets_" plus
					// the 14 digits of the current time plus ".jpg".
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss"); //获取当前时间
					String time = format.format(new Date()); 
					String fileName = "mets_"+time+".jpg"; //图片名称 
					File out = new File(path,fileName); //新建
					Uri uri = Uri.fromFile(out); //获取uri
					theLarge = path+fileName; //图片路径
					//拍照
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full image to this file URI, so the result intent need
					// not carry data and the camera branch reads theLarge instead.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent,SELECT_BY_CAMERA);
					dialog.dismiss();
				}

			}
		});

		secondBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Versions below KitKat use ACTION_GET_CONTENT, later ones ACTION_PICK on the
				// media store; both return to SELECT_BY_PHOTO.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { 
					Intent intent = new Intent();    
					intent.setAction(Intent.ACTION_GET_CONTENT); //打开相册  
					intent.setType("image/*"); //选择图片 
					//用户选择完成之后会返回到onActivityResult()方法   
					startActivityForResult(Intent.createChooser(intent, "选择图片"),SELECT_BY_PHOTO);
				} else {  
					Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
					intent.setType("image/*"); //选择图片
					startActivityForResult(Intent.createChooser(intent, "选择图片"), SELECT_BY_PHOTO); 
				}
				dialog.dismiss();

			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();	       	
			}
		});
		dialog.setContentView(layout);
		// Outside touches don't close the dialog; only a button does.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnIntent) {
		// Cancelled or failed results are ignored, leaving the previous imgFile and preview in
		// place.
		if(resultCode == RESULT_OK){
			/*使用异步方式获取图片,然后显示*/
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what==1&&msg.obj!=null){
						addImage.setImageBitmap((Bitmap)msg.obj);
					}
				}
			};
			new Thread(){
				private String selectedImagePath;
				@Override
				public void run() {
					Bitmap selectedImage = null;  
					if (requestCode == SELECT_BY_PHOTO) {

						// A gallery result with no intent ends the thread without any message, so
						// the preview is unchanged.
						if(imageReturnIntent==null){
							return;
						}
						final Uri selectedImageUri = imageReturnIntent.getData();
						if (selectedImageUri != null) {
							selectedImagePath = ImageUtils.getImagePath(SettingActivity.this,selectedImageUri);
						}
						//获取原始图片
						if(selectedImagePath!=null){
							theLarge = selectedImagePath;
						}else{
							selectedImage=ImageUtils.loadImageFromGallery(selectedImageUri,SettingActivity.this);
							//没有路径的图片存为文件，缩略图和压缩都由它而来，而不是上一张照片
							if(selectedImage!=null){
								theLarge = Environment.getExternalStorageDirectory().getAbsolutePath()+"/metstr/Camera/mets_"+System.currentTimeMillis()+".jpg";
								try {
									new File(theLarge).getParentFile().mkdirs();
									FileOutputStream out = new FileOutputStream(theLarge);
									selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
									out.close();
								} catch (IOException e) {
									// A failed write clears theLarge so the later thumbnail steps
									// skip the missing file.
									theLarge = "";
								}
							}
						}
						/*获取缩略图显示到对话框上*/
						if(Tool.isMethodsCompat(Build.VERSION_CODES.ECLAIR_MR1)){
							String imageName = theLarge.substring(theLarge.lastIndexOf(File.separator)+1);
							if(imageName!=null){
								selectedImage = ImageUtils.loadImgThumbnail(SettingActivity.this, imageName, MediaStore.Images.Thumbnails.MICRO_KIND);
							}
						}
						if(selectedImage==null&&!StringUtils.isEmpty(theLarge)){
							//自己创建缩略图显示
							selectedImage = ImageUtils.loadImgThumbnail(theLarge, 100, 100);
						}
					}else if (requestCode == SELECT_BY_CAMERA) {
						// The camera branch builds its preview only from theLarge, set when the
						// capture was launched.
						if (resultCode == RESULT_OK) {
							//获取缩略图显示到对话框上
							if(!StringUtils.isEmpty(theLarge)){
								selectedImage = ImageUtils.loadImgThumbnail(theLarge,100,100);
							}
						}
					}
					// Without a preview bitmap, nothing is compressed and imgFile keeps its old
					// value.
					if(selectedImage!=null){

						/*对图片压缩后存放起来备用*/
						String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/metstr/Camera/";
						//创建文件夹
						File file = new File(path);  
						if (!file.exists()){
							file.mkdirs();
						}
						// Takes the part after the last separator; e.g. "/x/Camera/a.jpg" gives
						// "a.jpg", whose copy path is ".../metstr/Camera/thumb_a.jpg".
						String largeFileName = theLarge.substring(theLarge.lastIndexOf(File.separator)+1);
						String largeFilePath = path+largeFileName; 
						//判断图片是否是缩略图，是的话就不转换了
						if(largeFileName.startsWith("thumb_")){
							if(new File(largeFilePath).exists()){
								theThumbnail = largeFilePath;
								imgFile = new File(theThumbnail);
							}else{
								String thumbnailFileName = "thumb_" + largeFileName; 
								theThumbnail = path+ thumbnailFileName; 
								if(new File(theThumbnail).exists()){
									imgFile = new File(theThumbnail);
								}else{
									try {
										ImageUtils.createImageThumbnail(SettingActivity.this,theLarge,theThumbnail,800,80);
										imgFile = new File(theThumbnail);
									} catch (IOException e) {
										e.printStackTrace();
									}  
								}
							}
						}else{
							// An existing "thumb_" file is reused rather than rebuilt; otherwise
							// createImageThumbnail writes one with the arguments 800 and 80.
							String thumbnailFileName = "thumb_" + largeFileName; 
							theThumbnail = path+ thumbnailFileName; 
							if(new File(theThumbnail).exists()){
								imgFile = new File(theThumbnail);
							}else{
								try {
									ImageUtils.createImageThumbnail(SettingActivity.this,theLarge,theThumbnail,800,80);
									imgFile = new File(theThumbnail);
								} catch (IOException e) {
									e.printStackTrace();
								}  
							}
						}
						// Sent even if the copy failed, so the preview can show while imgFile
						// still points to an older file or null.
						Message msg = new Message();
						msg.what = 1;
						msg.obj = selectedImage;
						handler.sendMessage(msg);

					}
				}
			}.start();
		}
	}

	/*反馈*/
	private void upload(final String content){
		// Empty content and a missing network stop the request before the loading dialog appears.
		if(StringUtils.isEmpty(content)){
			Toast.makeText(SettingActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
		}else{
			if(!NetworkUtils.isNetworkConnected(this)){//先判断网络可用性
				Toast.makeText(SettingActivity.this, "网络连接断开，请检查网络后重试！", Toast.LENGTH_SHORT).show();
			}else{
				if (loadingDialog == null) {
					loadingDialog = DialogWidget
							.createLoadingDialog(SettingActivity.this, "正在提交...");
				}
				loadingDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						try{
							HashMap<String,String> paramMap = new HashMap<String,String>();
							// All user fields come from the user loaded in onCreate; a null user
							// makes these calls throw, which the catch reports as code 5.
							paramMap.put("keys", "YOUR_FEEDBACK_KEY");
							paramMap.put("uid", user.getUserPhone());
							paramMap.put("title", "");
							paramMap.put("contents", content);
							paramMap.put("name", user.getUserName());
							paramMap.put("Email", user.getEmail());
							paramMap.put("Mobilephone", user.getUserPhone());
							paramMap.put("City", user.getCity());
							paramMap.put("Department", user.getCompanyName());
							Map<String,File> files = new HashMap<String,File>();
							// The image is attached under "fileimg" only once onActivityResult has
							// set imgFile.
							if(imgFile!=null){
								files.put("fileimg", imgFile);
							}
							int result = Parse.parseFeedback(SettingActivity.this,ConstVar.FEEDBACK_URL,paramMap,files);
							// Only a parseFeedback result of 1 counts as success; e.g. 0 or 2 both
							// become code 5.
							msg.what = result==1 ? 4 : 5;//其余结果码与本界面的其他消息相同，一律作反馈失败
						}catch(Exception e){
							Debugs.debug("FeedbackActivity...upload..err.."+e.toString());
							msg.what = 5;//反馈失败
						}
						handler.sendMessage(msg);
					}
				}).start();
			}
		}
	}

	//获取版本名称
	private String getVersionName() {  
		// Stays empty if the package lookup fails, which initView treats as no version to show.
		String curVersionName = "";  
		try {  
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(  
					this.getPackageName(), 0);  
			curVersionName = packageInfo.versionName; 
		} catch (PackageManager.NameNotFoundException e) {  
			e.printStackTrace(System.err);  
		}  
		return curVersionName;  
	}

	/**
	 * Runs on the main thread and is shared by the email, password and feedback workers, told
	 * apart by msg.what.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 1:/*修改邮箱成功*/
					Toast.makeText(SettingActivity.this, "邮箱修改成功", Toast.LENGTH_SHORT).show();
					// Sets the label to the bare address just before finish closes the screen.
					showOldEmail.setText(newEmail);
					finish();
					break;
				case 2:/*修改失败*/
					String error = (String)msg.obj;
					if(error!=null){
						Toast.makeText(SettingActivity.this, error, Toast.LENGTH_SHORT).show();
					}
					break;
				case 3:/*密码修改成功*/
					Toast.makeText(SettingActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
					finish();
					break;
				case 4:/*反馈成功*/
					Toast.makeText(SettingActivity.this, "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
					break;
				case 5:/*反馈失败*/
					Toast.makeText(SettingActivity.this, "反馈失败，请稍后再试", Toast.LENGTH_SHORT).show();
					break;
			}
			// Runs after every code, including unknown ones, so the loading dialog never stays
			// open once a worker reports.
			if(loadingDialog!=null&&loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The four panel rows each show one panel and hide the other four.
		switch (v.getId()) {
			case R.id.backLinear:
				finish();
				break;
			case R.id.confirmBtn:
				upload(inputContent.getText().toString().trim());
				break;
			case R.id.addImage:
				//显示选择图片对话框
				chooseImage("拍照","从相册中选择").show();
				break;
			case R.id.clearBtn:
				inputContent.setText("");
				break;
			case R.id.modifyLinear:
				modifyEmailLayout.setVisibility(View.VISIBLE);
				modifyPwdLayout.setVisibility(View.GONE);
				feedbackLayout.setVisibility(View.GONE);
				fontListView.setVisibility(View.GONE);
				aboutusLayout.setVisibility(View.GONE);
				break;
			case R.id.modifypwdLinear:
				modifyEmailLayout.setVisibility(View.GONE);
				modifyPwdLayout.setVisibility(View.VISIBLE);
				feedbackLayout.setVisibility(View.GONE);
				fontListView.setVisibility(View.GONE);
				aboutusLayout.setVisibility(View.GONE);
				break;
			case R.id.fontLinear:
				modifyEmailLayout.setVisibility(View.GONE);
				modifyPwdLayout.setVisibility(View.GONE);
				feedbackLayout.setVisibility(View.GONE);
				fontListView.setVisibility(View.VISIBLE);
				aboutusLayout.setVisibility(View.GONE);
				break;
			case R.id.feedbackLinear:
				modifyEmailLayout.setVisibility(View.GONE);
				modifyPwdLayout.setVisibility(View.GONE);
				feedbackLayout.setVisibility(View.VISIBLE);
				fontListView.setVisibility(View.GONE);
				aboutusLayout.setVisibility(View.GONE);
				break;
			case R.id.updateLinear:
				// Registers this activity as listener before the check so checkUpdate receives the
				// result.
				if(NetworkUtils.isNetworkConnected(this)){
					UpdateManager.getUpdateManager().setCheckListener(this);
					UpdateManager.getUpdateManager().checkAppUpdate(SettingActivity.this,ConstVar.CHECK_VERSION,true,false);
				}else{
					Toast.makeText(SettingActivity.this, "网络没有连接,请检查后重试", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.aboutLinear:
				modifyEmailLayout.setVisibility(View.GONE);
				modifyPwdLayout.setVisibility(View.GONE);
				feedbackLayout.setVisibility(View.GONE);
				fontListView.setVisibility(View.GONE);
				aboutusLayout.setVisibility(View.VISIBLE);
				// The page is reloaded each time the about row is tapped.
				webView.loadUrl(ConstVar.ABOUT);
				break;
			case R.id.shareLinear:
				intent=new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT,"分享");
				intent.putExtra(Intent.EXTRA_TEXT, "我正在使用示例应用，感觉不错，收录全、更新快、证据多，简便实用，推荐你试试！http://download.example/App/updateapp/update/app.apk");
				// Sets FLAG_ACTIVITY_NEW_TASK on the send intent, which is then wrapped in a
				// chooser.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, "选择分享类型"));
				break;
			case R.id.modifyEmailBtn:
				modifyEmail();
				break;
			case R.id.modifyPwdBtn:
				modifyPwd();
				break;
		}
	}

	@Override
	public void checkUpdate(boolean isUpdate, Update update) {
		if(!isUpdate){
			Toast.makeText(SettingActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
		}
	}

	protected WebViewClient mWebClient = new WebViewClient() {

		// Reset when each page starts and set by onReceivedError, so onPageFinished reports errors
		// only for the current load.
		private boolean receivedError = false;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Sets state 2 at load start; onPageFinished then sets 1 after an error or 4
			// otherwise.
			receivedError = false;
			stateLayout.setStateType(2);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if(stateLayout!=null){
				if(receivedError){
					stateLayout.setStateType(1);
				}else{
					stateLayout.setStateType(4);
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			receivedError = true;
		}
	};

	/**
	 * Nulls the field after destroy so a second call does nothing.
	 */
	protected void recycleWebView() {
		if(webView!=null) {
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed after the base class's onDestroy.
		super.onDestroy();
		recycleWebView();
	}

}
