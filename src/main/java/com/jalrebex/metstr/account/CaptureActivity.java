/*
 * Scans a QR code from the camera preview. Each preview frame is decoded off the main thread, one
 * frame at a time, and the outcome is posted back to a handler on the main thread. The first
 * decoded text stops further decoding, plays a beep and goes to Parse.parseQrResult on another
 * thread; the parsed message is shown as a toast and the screen closes. The camera is opened in
 * onResume and released in onPause, and the preview starts once both the camera and the surface
 * exist, in whichever order they appear.
 */
package com.jalrebex.metstr.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalrebex.metstr.bean.ReceiveMessage;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.util.Debugs;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstrhd.R;

/**
 * @ClassName: CaptureActivity
 * @Description: 扫描二维码：解码相机预览帧，结果交给 Parse.parseQrResult，显示返回的信息后关闭
 */
@SuppressLint("HandlerLeak")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	/**
	 * Message codes posted to handler. DECODE_FAILED re-arms decoding, DECODE_SUCCEEDED carries
	 * the decoded String in obj, and PARSE_FINISH carries the ReceiveMessage in obj.
	 */
	private static final int DECODE_SUCCEEDED = 1;
	private static final int DECODE_FAILED = 2;
	private static final int PARSE_FINISH = 3;

	private SurfaceView surfaceView;
	private Button cancelBtn;
	private Camera camera;
	/**
	 * True between surfaceCreated and surfaceDestroyed. It lets openCamera start the preview at
	 * once when the surface came first.
	 */
	private boolean hasSurface;
	/** 正在解码一帧 */
	private boolean decoding;
	/** 已扫描到结果，不再解码 */
	private boolean handled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		cancelBtn = (Button) findViewById(R.id.btn_cancel_scan);
		surfaceView.getHolder().addCallback(this);
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		// The camera is released on every pause and reopened in onResume, so each return to this
		// screen creates a new Camera object.
		closeCamera();
		super.onPause();
	}

	private void openCamera() {
		try {
			// Camera.open() returns null when there is no back-facing camera. The next call then
			// throws and lands in the catch, like a refused permission, and the screen closes.
			camera = Camera.open();
			camera.setPreviewCallback(this);
			if (hasSurface) {
				// If the surface already exists, surfaceCreated will not run again, so the preview
				// has to start here.
				startPreview(surfaceView.getHolder());
			}
		} catch (Exception e) {
			Debugs.debug("CaptureActivity....openCamera...." + e.toString());
			Toast.makeText(this, "无法打开相机，请检查相机权限", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			Debugs.debug("CaptureActivity....startPreview...." + e.toString());
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared first so no frame reaches onPreviewFrame after release.
			// camera is set to null so that a second close and surfaceCreated both skip it.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/** 预览帧（NV21），一次只解码一帧，在后台线程中解码 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// Frames that arrive while one is being decoded, or after a code was found, are dropped
		// rather than queued.
		if (decoding || handled || data == null) {
			return;
		}
		decoding = true;
		// Width and height are copied into finals so the worker thread needs no access to the
		// camera.
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					// The whole frame is the crop rectangle and is not mirrored. Only the first
					// width*height bytes, the Y plane of NV21, are read: at 640x480 that is 307200
					// bytes of a 460800-byte frame.
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
							width, height, 0, 0, width, height, false);
					Result result = new QRCodeReader().decode(new BinaryBitmap(
							new HybridBinarizer(source)));
					msg.what = DECODE_SUCCEEDED;
					msg.obj = result.getText();
				} catch (Exception e) {
					// Any decode exception, including finding no code in this frame, reports
					// DECODE_FAILED so the next frame is tried.
					msg.what = DECODE_FAILED;
				}
				// The handler was created on the main thread, so the result and the flag changes
				// are handled there.
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Runs on the main thread. It is the only place that clears decoding again, and it ends the
	 * scan once parsing is done.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DECODE_SUCCEEDED:
				// handled is set before parsing starts, so frames decoded or arriving in the
				// meantime are ignored. decoding also stays true from here on.
				handled = true;
				playBeep();
				final String text = (String) msg.obj;
				// Parsing runs on its own thread so parseQrResult may block; it reports back with
				// PARSE_FINISH.
				new Thread(new Runnable() {

					@Override
					public void run() {
						ReceiveMessage message = Parse.parseQrResult(CaptureActivity.this, text);
						handler.sendMessage(handler.obtainMessage(PARSE_FINISH, message));
					}
				}).start();
				break;
			case DECODE_FAILED:
				// Clears the busy flag so onPreviewFrame accepts the next frame.
				decoding = false;
				break;
			case PARSE_FINISH:
				ReceiveMessage message = (ReceiveMessage) msg.obj;
				String show = message.getMsg();
				// An empty message falls back to a generic unrecognised-code toast. The screen
				// closes in either case.
				if (StringUtils.isEmpty(show)) {
					show = "无法识别该二维码";
				}
				Toast.makeText(CaptureActivity.this, show, Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};

	/** 扫描成功提示音，播放失败不影响后续流程 */
	private void playBeep() {
		try {
			MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
			if (player != null) {
				// Each beep gets its own player, which is released when its playback completes.
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				player.start();
			}
		} catch (Exception e) {
			Debugs.debug("CaptureActivity....playBeep...." + e.toString());
		}
	}

}
