/*
 * Implements an on-screen secure keypad in which each key press is encrypted into a 16-byte block
 * and appended to the shared KeypadConfig, so no plain characters are kept in the view. Key events
 * arrive through onKey from the active KeyPadView and are routed to backspace, shift, keypad
 * switching, done/cancel or handleCharacter. Depending on securityType, handleCharacter shows each
 * entry as an image or as a text view, and masking hides it immediately or after a delay.
 * setIntentData turns the stored blocks into hex, HMAC-signed and optionally public-key-wrapped
 * extras for the listener's done or cancel callback. init must run first: it binds every layout
 * view and builds the keypad, and later key events rely on both.
 */
package com.quarira.transkey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarira.transkey.util.RandomByteSource;
import com.quarira.transkey.util.Logger2;
import com.quarira.transkey.crypto2.HmacDispatcher;
import com.quarira.transkey.crypto2.Sha1;
import com.quarira.transkey.provider.RsaEncryptor;
import com.quarira.transkey.provider.RsaMessageBuilder;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Custom LinearLayout that hosts the input display row, the title and buttons, and a FrameLayout
 * holding one keypad at a time. The view receives clicks for its own buttons and keypad events
 * through IKeypadActionListener. Nearly all input state lives in transKeyViewData rather than in
 * fields of this class, so copyFromData can rebuild an equivalent view from the same config.
 */
public class TransKeyView extends LinearLayout implements View.OnClickListener, IKeypadActionListener {
	private static final String TAG = "";
	private static final String LOG_TAG = "";
	static String KEY_PRE_STRING_INPUT_PASSWORD = "";
	static String COMMON_INPUT_CURSOR = "";

	/**
	 * Image-name prefixes indexed by character class. Index 0 is for lowercase, 1 for uppercase, 2
	 * for digits and some symbols, and 3 for the remaining symbols. DisplayImage appends a numeric
	 * index to one of them.
	 */
	static String[] KEY_PRE_STRING_INPUT = { Sha1.xorString(""), PopupWindows.decodeString(""), Sha1.xorString(""),
			PopupWindows.decodeString(""), Sha1.xorString("") };

	/**
	 * Lazily created keypads for types 5 to 9, stored at index type minus 5 (type 7 is at index
	 * 2). init obtains the array itself from KeyPadFactory.
	 */
	private KeyPadView[] normalKeypad;

	private HorizontalScrollView keyscrollView;
	/**
	 * 실제 입력 이미지 붙는 부
	 */
	private LinearLayout imageKeyContainer;
	/**
	 * Used for its hint text and, in addCursorView, for its current height, which caps the cursor
	 * size.
	 */
	private EditText editText;
	/**
	 * Shared, serializable state for the whole session: configuration flags plus inputLength,
	 * encryptedData (16 bytes per entered key) and dummyData (one random character per entered
	 * key). Many branches test dummyData.length() > 0 to mean that input exists.
	 */
	KeypadConfig transKeyViewData;
	Context context;
	private ImageButton m_btnClearAll = null;
	ImageButton m_buttonDone = null;
	ImageButton m_buttonCancel = null;
	ITransKeyActionListener listener;

	/**
	 * Optional side image that shows the most recently entered key. Every use is null-checked
	 * except in reloadLastInput.
	 */
	private ImageView m_lastInputView;

	/**
	 * Keypad currently attached to keypadContainer. Its keyPadType decides shift and toggle
	 * behaviour and the first byte of each encrypted block.
	 */
	private KeyPadView curKeyPad;

	Resources resources;
	/**
	 * Encrypts and decrypts the 16-byte key blocks and supplies the secure key used for HMAC and
	 * for the output extras.
	 */
	TransKeyCipher transKeyCipher;
	private float inputTextSize;

	/**
	 * Must be supplied through setWindow before popups are drawn, because getStatusBarHeight and
	 * getLeftSoftBarSize read its decor view.
	 */
	Window kWindow = null;
	int m_iStatusBarHeight = 0;
	boolean m_isGetStatusBar = false;

	/**
	 * Display scaledDensity from init. It converts configured paddings and text margins into
	 * pixels.
	 */
	private float m_iScale; 
	private int m_line3Padding = 0;
	int m_topPadding = 0;
	int m_highestTopPadding = 0;

	String m_CustomNaviLastInputImage_Prefix = "";
	public boolean m_isUpperFixMode = false;
	private RelativeLayout m_containerZoom;
	boolean m_useClearButton = true;
	protected String lastImageStr = null;
	/**
	 * Delay in seconds before the masking task runs. It is multiplied by 1000 for postDelayed.
	 */
	protected int m_hideTimerDelay = 2;
	/**
	 * When true, bytes 2 to 15 of every block are random, so the same key pressed twice encrypts
	 * to different ciphertexts. When false, those bytes stay zero.
	 */
	boolean m_SameKeyEncryptEnable = true;
	boolean m_UseNumpadCancelBtn = false;
	String popupTitleMsg = "";
	boolean bDisableButtonEffect = false;

	private int soundid;
	private SoundPool sound_pool;
	private boolean m_useCustomCursor = false;
	private String cipherPadding = "";
	private FrameLayout keypadContainer;

	/**
	 * True only until the first addCursorView call. A custom cursor gets wrap-content width on
	 * that first call.
	 */
	private boolean bFirstCursor = true;
	Toast m_toast = null;
	private String rsaPubKey = "";
	private String eccPubKey = "";
	private Handler handler = new Handler();

	private final String passwordChar = "";

	/**
	 * Scale applied to the keypad and popups. It stays 1.0 unless scaleInLandscape is set and the
	 * device is in landscape, in which case showKeypad sets it to 0.8.
	 */
	private float landKeypadScale = 1.0f;

	
	/**
	 * Popup backgrounds loaded by getPopupRes. TouchZoomDown picks the number popup for numeric
	 * keypads, or the left, right or middle popup by key position.
	 */
	private Drawable m_dNumberPopup;
	private Drawable m_dLeftQuertyPopup;
	private Drawable m_dMidQuertyPopup;
	private Drawable m_dRightQuertyPopup;

	/**
	 * Delayed task posted after an entry is shown unmasked. Backspace, clear and
	 * done-with-autoFinish remove it, so it cannot act on views that are gone.
	 */
	private Runnable threadTask = new HideInputTask(this);

	/**
	 * Central dispatcher for keypad events. Negative key codes are control keys (-9 ignored, -8
	 * backspace, -6 shift, -5 done, -10 cancel, -1 toggle, -2 symbols, -3 return from symbols, -4
	 * space); zero or above, plus -4, are characters. After most keys FetchComplete refreshes the
	 * hint and clear button. With autoFinish, reaching exactly maxLength finishes input
	 * automatically.
	 */
	@Override
	public void onKey(KeyButton keyButton) {
		// -9 returns before the click sound, so this key produces no effect at all.
		if (keyButton.keyCode == -9) {
			return;
		}

		// 키 클릭 사운드 재생
		playBtnEffectOnlyResSound();
		if (keyButton.keyCode == -8) {
			handleBackspace();
		} else if (keyButton.keyCode == -6) {
			handleShift();
		} else if (keyButton.keyCode == -5) {
			// With autoFinish, the done key clears all input instead of submitting. This mirrors
			// the clear button in onClick and returns before the minimum-length check.
			if (transKeyViewData.autoFinish) {
				if (m_lastInputView != null)
					m_lastInputView.setImageDrawable(null);
				imageKeyContainer.removeAllViews();
				transKeyViewData.encryptedData = null;
				transKeyViewData.inputLength = 0;
				transKeyViewData.dummyData = "";

				if (m_toast != null) {
					m_toast.cancel();
				}

				handler.removeCallbacks(threadTask); // 히든처리도 지움
				resumeCursor();
				FetchComplete();
				return;
			}
			// Done is refused while fewer than minLength keys are entered. A minLength of 0
			// disables the check.
			if (transKeyViewData.minLength > 0 && transKeyViewData.inputLength < transKeyViewData.minLength) {
				showMinMessageDialog();
			} else {
				handleClose(null);
			}
			Logger2.log(LOG_TAG, Sha1.xorString(""));
			return;
		} else if (keyButton.keyCode == -10) {
			handleCancel(null);
			return;
		} else if (keyButton.keyCode == -1) {
			// Without toggleKeypad, -1 only reshows the current keypad type, which reshuffles it
			// through reArrangeKey. With it, types 5 or 6 switch to 7 and types 7 or 8 switch to
			// 5.
			if (!(transKeyViewData.toggleKeypad)) {
				showKeypad(curKeyPad.keyPadType);
			} else {
				if (curKeyPad.keyPadType == 5 || curKeyPad.keyPadType == 6) {
					showKeypad(7);
				} else if (curKeyPad.keyPadType == 7 || curKeyPad.keyPadType == 8) {
					showKeypad(5);
				}
			}
		} else if (keyButton.keyCode == -2) {
			if (!(transKeyViewData.wallPadMode)) {
				// 월패드모드에서는 심볼, 알벳전환이 없다.
				Logger2.log(LOG_TAG, PopupWindows.decodeString("") + transKeyViewData.wallPadMode);
				// Remembers the keypad that was active before the symbol keypad (type 9) so that
				// -3 can return to it. Pressing -2 on type 9 changes nothing.
				if (curKeyPad.keyPadType != 9) {
					transKeyViewData.prevKeypadType = curKeyPad.keyPadType;
					showKeypad(9);
				}
			} else {
				
				String confString = Sha1.xorString("");

				String message = PopupWindows.decodeString("");
				// Confirmation button label chosen by language. Types other than 0 and 2 keep the
				// default label set just above.
				switch (transKeyViewData.languageType) {
				case 0:
					confString = Sha1.xorString("");
					break;
				case 2:
					confString = PopupWindows.decodeString("");
					break;
				default:
					break;
				}
				if (transKeyViewData.disabledKeyMessage != null && transKeyViewData.disabledKeyMessage.length() > 0) {
					// 외부에서 설정한 메시지 적용
					message = transKeyViewData.disabledKeyMessage;
				}
				// With a popup title, the message moves into the dialog body. Otherwise it becomes
				// the title itself. The two cases use different button listeners.
				if (popupTitleMsg != null && popupTitleMsg.length() > 0) {
					new AlertDialog.Builder(context).setTitle(popupTitleMsg).setMessage(message).setPositiveButton(confString, new FinishDialogListener(this)).show();
				} else {
					new AlertDialog.Builder(context).setTitle(message)
							.setPositiveButton(confString, new CancelDialogListener(this)).show();
				}
			}
		} else if (keyButton.keyCode == -3) {

			if (!(transKeyViewData.wallPadMode)) {
				// 월패드모드에서는 심볼, 알벳전환이 없다.
				if (transKeyViewData.prevKeypadType == 0) {
					transKeyViewData.prevKeypadType = 5;
				}
				showKeypad(transKeyViewData.prevKeypadType);
			}
		} else if (transKeyViewData.disableSpaceKey && keyButton.keyCode == -4) {
			return;
		} else {
			handleCharacter(keyButton);
		}

		Logger2.log(LOG_TAG, Sha1.xorString(""));
		FetchComplete();
		
		// Auto-finish fires only when inputLength equals maxLength exactly, which is checked after
		// the key has been processed. It still applies the minimum-length rule.
		if(transKeyViewData.autoFinish && transKeyViewData.maxLength == transKeyViewData.inputLength){
			if (transKeyViewData.minLength > 0 && transKeyViewData.inputLength < transKeyViewData.minLength) {
				showMinMessageDialog();
			} else {
				handleClose(null);
			}
			Logger2.log(LOG_TAG, PopupWindows.decodeString(""));
		}
		
	}

	// 키패드 화면 그려주는 함수
	private void showKeypad(int keypadType) {
		Logger2.log(LOG_TAG, PopupWindows.decodeString("") + keypadType);

		// Popup drawables are reloaded on every keypad switch so that TouchZoomDown uses resources
		// for the current orientation.
		getPopupRes();
		int keyPadLayout = transKeyViewData.keypadLayout;

		transKeyViewData.keypadType = keypadType;

		// Each branch creates the keypad on first use and only calls reArrangeKey afterwards. The
		// container is emptied first so that only one keypad is attached.
		if (keypadType == 5) {
				if(normalKeypad[0] == null){
					normalKeypad[0] = KeyPadFactory.create(keyPadLayout, this.context, this.transKeyViewData, false, null);
					normalKeypad[0].setKeypadActionListener(this);
					// Only the lowercase keypad records its layout in keyLayouts[0]. This matches
					// the numeric keypad path in init.
					transKeyViewData.keyLayouts[0] = normalKeypad[0].keyLayout;
				}
				else {
					normalKeypad[0].reArrangeKey();
				}
				keypadContainer.removeAllViews();
				keypadContainer.addView(normalKeypad[0]);
		} else if (keypadType == 6) {
			
			if(normalKeypad[1] == null){
				normalKeypad[1] = KeyPadFactory.create(keyPadLayout, this.context, this.transKeyViewData, false, null);
				normalKeypad[1].setKeypadActionListener(this);  
			}
			else {
				normalKeypad[1].reArrangeKey();
			}
			keypadContainer.removeAllViews();
			keypadContainer.addView(normalKeypad[1]);
		} else if (keypadType == 7) {
			
				if(normalKeypad[2] == null){
					normalKeypad[2] = KeyPadFactory.create(keyPadLayout, this.context, this.transKeyViewData, false, null);
					normalKeypad[2].setKeypadActionListener(this);
				}
				else {
					normalKeypad[2].reArrangeKey();
				}
				keypadContainer.removeAllViews();
				keypadContainer.addView(normalKeypad[2]);
		} else if (keypadType == 8) {
				// 모드별 키패드 생성
				if(normalKeypad[3] == null){
					normalKeypad[3] = KeyPadFactory.create(keyPadLayout, this.context, this.transKeyViewData, false, null);
					normalKeypad[3].setKeypadActionListener(this);
				}
				else {
					normalKeypad[3].reArrangeKey();
				}
				keypadContainer.removeAllViews();
				keypadContainer.addView(normalKeypad[3]);
		} else if (keypadType == 9) {
				if(normalKeypad[4] == null){
					normalKeypad[4] = KeyPadFactory.create(keyPadLayout, this.context, this.transKeyViewData, false, null);
					normalKeypad[4].setKeypadActionListener(this);
				}
				else {
					normalKeypad[4].reArrangeKey();
				}
				// Sets the accessibility description of button 33 on the symbol keypad. The same
				// index is the shift key in handleShift.
				normalKeypad[4].keyButtons[33].setContentDescription(Sha1.xorString(""));
				keypadContainer.removeAllViews();
				keypadContainer.addView(normalKeypad[4]);
		} else {
			// Types outside 5 to 9 change nothing else. Note that keypadType has already been
			// written above.
			return;
		}

		if(curKeyPad != null) {
			curKeyPad.setVisibility(View.INVISIBLE);
		}
		// Maps type to array slot. For example, type 9 selects normalKeypad[4].
		curKeyPad = normalKeypad[keypadType - 5];
		curKeyPad.setVisibility(View.VISIBLE);
		
		if (transKeyViewData.scaleInLandscape) {
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				landKeypadScale = 0.8f;
				setKeypadScale();
			}
		}
		// displayKeypadType is what the constructor reads back when the view is rebuilt from a
		// copied config.
		transKeyViewData.displayKeypadType = curKeyPad.keyPadType;
		
		FetchComplete();
	}
	
	/**
	 * Shrinks the current keypad to landKeypadScale and moves it down so it stays bottom-aligned.
	 * Scaling happens around the view centre, which would otherwise leave a gap below. For
	 * example, with a measured height of 400 and a scale of 0.8, the keypad moves down (400 - 320)
	 * / 2 = 40 px. The offset is applied only while Y is still 0, so repeated calls do not add it
	 * again.
	 */
	private void setKeypadScale() {
		curKeyPad.measure(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		float h = curKeyPad.getMeasuredHeight();
		curKeyPad.setScaleX(landKeypadScale);
		curKeyPad.setScaleY(landKeypadScale);
		float currentY = curKeyPad.getY();
		if (currentY == 0.0) {
			curKeyPad.setY(curKeyPad.getY() + (h - landKeypadScale * h) / 2);
			// The separate remove-line view gets the full height difference (80 px in the example
			// above) and is aligned horizontally with the keypad.
			if (transKeyViewData.hasRemoveLine) {
				int removeLineId = getResources().getIdentifier(PopupWindows.decodeString(""),
						Sha1.xorString(""), context.getPackageName());
				View removeLineObj = findViewById(removeLineId);
				removeLineObj.setScaleX(landKeypadScale);
				removeLineObj.setScaleY(landKeypadScale);
				removeLineObj.setY(removeLineObj.getY() + (h - landKeypadScale * h));
				removeLineObj.setX(curKeyPad.getX());
			}
		}
	}

	// shift키 처리
	private void handleShift() {
		Logger2.log(LOG_TAG, PopupWindows.decodeString(""));

		int newType;

		switch (curKeyPad.keyPadType) {
		case 5:
			newType = 6;

			showKeypad(newType);
			break;
		case 6:

			// Entering fixed-upper mode stays on type 6. Leaving it returns to type 5. The flag is
			// mirrored into transKeyViewData so that a rebuilt view restores it in init.
			if (transKeyViewData.oneShotShift) { // 단발성
				if (!m_isUpperFixMode) {
					m_isUpperFixMode = true;
					transKeyViewData.upperFixMode = true;
					// key button
					String finalString = Sha1.xorString("");
					curKeyPad.keyButtons[33].setContentDescription(PopupWindows.decodeString(""));

					Logger2.log(LOG_TAG, Sha1.xorString(""));
					curKeyPad.setKeyImage(curKeyPad.keyButtons[33], finalString,
							finalString + PopupWindows.decodeString(""));
					newType = 6;
					showKeypad(newType);
				} else {
					m_isUpperFixMode = false;
					transKeyViewData.upperFixMode = false;
					String finalString = Sha1.xorString("");
					curKeyPad.keyButtons[33].setContentDescription(PopupWindows.decodeString(""));
					Logger2.log(LOG_TAG, Sha1.xorString(""));
					curKeyPad.setKeyImage(curKeyPad.keyButtons[33], finalString,
							finalString + PopupWindows.decodeString(""));
					newType = 5;
					showKeypad(newType);
				}

			} else {
				// Without oneShotShift, pressing shift on an uppercase keypad simply returns to
				// lowercase.
				curKeyPad.keyButtons[33]
						.setContentDescription(Sha1.xorString(""));
				newType = 5;
				showKeypad(newType);
			}
			break;
			
		case 7:

			newType = 8;

			showKeypad(newType);
			
			break;
		case 8:
			if (transKeyViewData.oneShotShift) {// 단발성
				if (!m_isUpperFixMode) {

					m_isUpperFixMode = true;
					transKeyViewData.upperFixMode = true;
					// key button
					String finalString = PopupWindows.decodeString("");
					curKeyPad.keyButtons[33].setContentDescription(Sha1.xorString(""));
					Logger2.log(LOG_TAG, PopupWindows.decodeString(""));
					curKeyPad.setKeyImage(curKeyPad.keyButtons[33], finalString,
							finalString + Sha1.xorString(""));

					newType = 8;
					showKeypad(newType);
				} else {
					m_isUpperFixMode = false;
					transKeyViewData.upperFixMode = false;
					String finalString = PopupWindows.decodeString("");
					curKeyPad.keyButtons[33].setContentDescription(Sha1.xorString(""));
					Logger2.log(LOG_TAG, PopupWindows.decodeString(""));
					curKeyPad.setKeyImage(curKeyPad.keyButtons[33], finalString,
							finalString + Sha1.xorString(""));

					newType = 7;
					showKeypad(newType);
				}
			}else {
				// key button
				curKeyPad.keyButtons[33]
						.setContentDescription(PopupWindows.decodeString(""));
				newType = 7;
				showKeypad(newType);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Produces one printable ASCII character per entered key for dummyData. nextInt(93) yields 0
	 * to 92, so the result ranges from 33 ('!') to 125 ('}'). If the named algorithm is
	 * unavailable it returns character 0, which still adds to dummyData's length.
	 */
	private char createDummy() {
		SecureRandom random;
		try {
			random = SecureRandom.getInstance(Sha1.xorString(""));

			return (char) (33 + random.nextInt(93));
		} catch (NoSuchAlgorithmException e) {
			Logger2.log(PopupWindows.decodeString(""), e.getStackTrace().toString());
		}
		return 0x00;

	}

	/**
	 * Rebuilds a view from a previously serialized KeypadConfig, for example after a configuration
	 * change. init redraws any stored input from it.
	 */
	public static TransKeyView copyFromData(Context ctx, TransKeyCipher transKeyCipher, Serializable serializable) {

		return new TransKeyView(ctx, transKeyCipher, (KeypadConfig) serializable);
	}

	/**
	 * Copies keypadType into displayKeypadType before init so that the configured keypad is shown
	 * rather than one left from a previous display.
	 */
	TransKeyView(Context ctx, TransKeyCipher transKeyCipher, KeypadConfig transKeyViewData) {
		super(ctx);
		
		transKeyViewData.displayKeypadType = transKeyViewData.keypadType; 
		this.init(transKeyCipher, transKeyViewData, null);
		
	}

	public void setTransKeyListener(ITransKeyActionListener listener) {
		this.listener = listener;
	}

	// 입력값 삭제
	private void handleBackspace() {
		if (transKeyViewData.securityType == 0
				|| transKeyViewData.securityType == 2
				|| transKeyViewData.securityType == 3
				|| transKeyViewData.securityType == 4) {
			handler.removeCallbacks(threadTask); // 히든처리 백스페이스 이벤트에 대해서 해야하나?
			// 커서가 제거되고 다시 커서를 붙임
			if (transKeyViewData.useCursor) {
				removeCursorView(imageKeyContainer);
			}
			// The cursor is removed first, so the last child is the latest entry rather than the
			// cursor.
			int count = imageKeyContainer.getChildCount();
			if (count > 0) {
				imageKeyContainer.removeViewAt(count - 1);
				resumeCursor();
				setScroll();
			} else if (count == 0) {
				resumeCursor();
			}
		} else {
			handler.removeCallbacks(threadTask); // 히든처리 백스페이스 이벤트에 대해서 해야하나?

			// 글자 삭제되면서 커서있을 때
			if (transKeyViewData.useCursor) {
				removeCursorView(imageKeyContainer);
			}
			// 컨테이너가 비어있지 않을때
			int count = imageKeyContainer.getChildCount();
			if (count > 0) {
				// 글자 삭제
				imageKeyContainer.removeViewAt(count - 1);

				// 글자 삭제되고 커서 붙임
				if (transKeyViewData.useCursor) {
					addCursorView(imageKeyContainer);
				}
				setScroll();
			} else if (count == 0) {
				// 글자가 모두 삭제되서 빈공간인데 커서가 없을때
				resumeCursor();
			}
		}

		// 값삭제
		if (transKeyViewData.dummyData.length() > 0) {

			// 배열 삭제하기
			try {
				byte[] tempArray = null;
				// The buffer is truncated to (inputLength - 1) * 16 bytes. For example, 3 entries
				// (48 bytes) become 32 bytes and inputLength 2. With a single entry, the buffer is
				// dropped to null.
				if (transKeyViewData.inputLength > 1) {
					tempArray = new byte[(transKeyViewData.inputLength - 1) * 16];
					System.arraycopy(transKeyViewData.encryptedData, 0, tempArray, 0, (transKeyViewData.inputLength - 1) * 16);
					transKeyViewData.encryptedData = tempArray;
					transKeyViewData.inputLength--;
				} else {
					transKeyViewData.encryptedData = null;
					transKeyViewData.inputLength = 0;
				}
			} catch (Exception e) {
				// A failing copy ends the session through handleClose with the exception message,
				// instead of leaving the buffer and dummyData out of step.
				handleClose(e.getMessage());

				Logger2.log(Sha1.xorString(""), e.getStackTrace().toString());
				return;
			}

			// dummyData loses one character so its length keeps matching inputLength.
			transKeyViewData.dummyData = transKeyViewData.dummyData.substring(0, transKeyViewData.dummyData.length() - 1);
		}

		// 마지막 입력버튼 표시 삭제
		if (m_lastInputView != null) {
			m_lastInputView.setImageDrawable(null);
		}

	}

	/**
	 * Redraws the input row from transKeyViewData when a view is rebuilt with existing input. In
	 * password-image modes, masked positions use the password image. Other positions decrypt their
	 * 16-byte block to recover keypad type and key code, which are the bytes written in
	 * handleCharacter minus 1. That pair selects a code from the TransKeyActivity key tables,
	 * which DEC_WORD turns into a character that picks an image name.
	 */
	private void DisplayImage() {
		
		
		byte[] block = new byte[16];

		if (transKeyViewData.inputLength > 0) {
			String imageName = null;
			for (int i = 0; i < transKeyViewData.inputLength; i++) {

				Drawable drawable = null;
				if ((transKeyViewData.securityType == 2
						|| transKeyViewData.securityType == 3) && i != transKeyViewData.inputLength) {
					int imageId = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, PopupWindows.decodeString(""),
							getContext().getPackageName());
					drawable = resources.getDrawable(imageId);
				} else if (transKeyViewData.securityType == 4
						&& i != transKeyViewData.inputLength - 1) {
					// 마지막만 보여주고 그 이전 것들은 패스워드 이미지를 표시한다.
					int imageId = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, Sha1.xorString(""),
							getContext().getPackageName());
					drawable = resources.getDrawable(imageId);
				} else {

					// Block i starts at byte i * 16. For example, the third entry is read from
					// offsets 32 to 47.
					System.arraycopy(transKeyViewData.encryptedData, i * 16, block, 0, 16);
					byte[] decrypted = transKeyCipher.decryptData(block, 16);

					// Undoes the +1 offset from handleCharacter. Stored bytes 6 and 4 give keypad
					// type 5 and key code 3, so lowerKeys[3] is used. A space is stored as 6 and
					// 37, which reads back as lowerKeys[36].
					int keypadType = decrypted[0] - 1;
					int keyCode = decrypted[1] - 1;

					int encodedChar;
					
					switch (keypadType) {
					case 4: {
						encodedChar = TransKeyActivity.numberKeys[keyCode];
						break;
					}
					case 5: {
						encodedChar = TransKeyActivity.lowerKeys[keyCode];
						break;
					}
					case 6: {
						encodedChar = TransKeyActivity.upperKeys[keyCode];
						break;
					}
					case 7: {
						encodedChar = TransKeyActivity.altLowerKeys[keyCode];
						break;
					}
					case 8: {
						encodedChar = TransKeyActivity.altUpperKeys[keyCode];
						break;
					}
					case 9: {
						encodedChar = TransKeyActivity.symbolKeys[keyCode];
						break;
					}
					default: {
						encodedChar = 0;
						break;
					}
					}

					char decChar = (char) TransKeyCipher.DEC_WORD(encodedChar);

					if (Character.isLowerCase(decChar)) {
						// Letters map to their alphabet index. For example, 'c' gives 99 - 97 = 2
						// appended to the lowercase prefix.
						int idx = decChar - 97;
						imageName = KEY_PRE_STRING_INPUT[0] + idx;
					} else if (Character.isUpperCase(decChar)) {
						int idx = decChar - 65;
						imageName = KEY_PRE_STRING_INPUT[1] + idx;
					} else if (Character.isDigit(decChar)) {
						imageName = KEY_PRE_STRING_INPUT[2] + keyCode;
					} else if (Character.isWhitespace(decChar)) {
						imageName =PopupWindows.decodeString("");
					} else {
						// Other characters are split by key code: codes 10 to 20 reuse the digit
						// prefix, and codes 21 and above shift down by 11. For example, key code
						// 25 gives index 14 under prefix 3.
						if (keyCode >= 10 && keyCode < 21) {
							imageName = KEY_PRE_STRING_INPUT[2] + keyCode;
						} else {
							if (keyCode >= 21)
								keyCode -= 11;

							imageName = KEY_PRE_STRING_INPUT[3] + keyCode;
						}

					}

					int imageId = resources.getIdentifier(imageName, Sha1.xorString(""), context.getPackageName());
					drawable = resources.getDrawable(imageId);

				}
				// Tracks the most recent image name so that reloadLastInput and the last-input
				// view can reuse it.
				lastImageStr = imageName;

				// 실제 인풋에 붙는 input view
				ImageView image = new InputImageView(this, getContext());

				if (VERSION.SDK_INT <= VERSION_CODES.CUPCAKE) {
					LayoutParams lParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lParams.topMargin = 7;
					image.setLayoutParams(lParams);
				}

				// inputImageReduceRate is a percentage reduction combined with the keypad's scale
				// rate. For example, a rate of 20 on a 50 px image with scale rate 1.0 gives 50 *
				// 80 / 100 = 40 px.
				if (transKeyViewData.inputImageReduceRate > 0) {
					int inputBoxRemoveResizeWidth = (int) (drawable.getIntrinsicWidth()
							* (100 - transKeyViewData.inputImageReduceRate) / 100.0F * curKeyPad.getScaleRate());
					int inputBoxRemoveResizeHeight = (int) (drawable.getIntrinsicHeight()
							* (100 - transKeyViewData.inputImageReduceRate) / 100.0F * curKeyPad.getScaleRate());

					image.setLayoutParams(new LayoutParams(inputBoxRemoveResizeWidth, inputBoxRemoveResizeHeight));
				}

				image.setImageDrawable(drawable);
				imageKeyContainer.addView(image);

				// 마지막 입력 버튼
				if (m_lastInputView != null) {

					int buttonImageId = resources.getIdentifier(m_CustomNaviLastInputImage_Prefix + imageName,
							PopupWindows.decodeString(""), context.getPackageName());

					if (imageName != null) {
						Drawable buttonDrawable = resources.getDrawable(buttonImageId);
						m_lastInputView.setImageDrawable(buttonDrawable);
					}
				}
			}
			// One cursor is added after all entries are rebuilt, so it sits at the end of the row.
			resumeCursor();
		}
	}

	public void setCustumNaviImagePrefix(String prefix) {
		setCustomNaviImagePrefix(prefix);
	}

	/**
	 * Scrolls the input row to its right end so the newest entry stays visible.
	 */
	final void setScroll() {
		keyscrollView.fullScroll(View.FOCUS_RIGHT);
	}

	/**
	 * A non-empty prefix gets a separator appended. An empty or null prefix means last-input
	 * images use the plain image names.
	 */
	public void setCustomNaviImagePrefix(String prefix) {
		if (prefix != null && prefix.length() != 0) {
			m_CustomNaviLastInputImage_Prefix = prefix + PopupWindows.decodeString("");
		} else {
			m_CustomNaviLastInputImage_Prefix = "";
		}
	}

	// 마지막 글자 *로 대채
	final void ReplaceLastCharToAsterisk() {
		if (transKeyViewData.securityType == 2
				|| transKeyViewData.securityType == 3
				|| transKeyViewData.securityType == 4) {
			// 커서 제거
			if (transKeyViewData.useCursor)
				removeCursorView(imageKeyContainer);
			// 마지막글자제거
			int count = imageKeyContainer.getChildCount();
			if (count > 0) {
				if (transKeyViewData.securityType == 4) {
					if (count >= 1) { // 0또는 1 미만이면 안지운다. 0일때 지우면 버그
						imageKeyContainer.removeViewAt(count - 1);
					}
				} else {
					imageKeyContainer.removeViewAt(count - 1);
				}
				// 패스워드 이미지
				int passwordImageId = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, Sha1.xorString(""),
						getContext().getPackageName());

				Drawable imageDrawable = resources.getDrawable(passwordImageId);

				ImageView line3Image = new AsteriskImageView(this, getContext());

				if (VERSION.SDK_INT <= VERSION_CODES.CUPCAKE) {
					LayoutParams lParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lParams.topMargin = 7;
					line3Image.setLayoutParams(lParams);
				}
				Logger2.log("", PopupWindows.decodeString("") + transKeyViewData.inputImageReduceRate); 

				// Uses the same reduce-rate sizing as the entry images so that masked and unmasked
				// entries keep the same size.
				if (transKeyViewData.inputImageReduceRate > 0) {
					int inputBoxRemoveResizeWidth = (int) (imageDrawable.getIntrinsicWidth()
							* (100 - transKeyViewData.inputImageReduceRate) / 100.0F * curKeyPad.getScaleRate());
					int inputBoxRemoveResizeHeight = (int) (imageDrawable.getIntrinsicHeight()
							* (100 - transKeyViewData.inputImageReduceRate) / 100.0F * curKeyPad.getScaleRate());

					line3Image.setLayoutParams(
							new LayoutParams(inputBoxRemoveResizeWidth, inputBoxRemoveResizeHeight));
				}

				line3Image.setImageDrawable(imageDrawable);

				// In type 4, the password image goes back at the removed entry's position, which
				// after removal is the end of the row.
				if (transKeyViewData.securityType == 4) {
					if (count >= 1) {
						imageKeyContainer.addView(line3Image, count - 1);
					}
				}else{
					imageKeyContainer.addView(line3Image);
				}
				resumeCursor();
			}

		}
		TouchZoomUp();

		Logger2.log("", Sha1.xorString(""));
	}

	/**
	 * Appends a cursor at the end of the given container. In non-custom mode, an invisible
	 * password-image view is added after the cursor so the row keeps the height of an entry.
	 * removeCursorView relies on that ordering and removes the cursor together with the view right
	 * after it.
	 */
	private void addCursorView(LinearLayout container) {
		CursorView cursor = new CursorView(context);
		ImageView cursortooltip = new ImageView(context);
		if (bFirstCursor && m_useCustomCursor) {
			cursor.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		} else {
			if (!m_useCustomCursor) {
				cursor.setLayoutParams(new LayoutParams(2, LayoutParams.MATCH_PARENT));
			}
		}

		if (m_useCustomCursor) {
			cursor.custom = true;
			int imageId = context.getResources().getIdentifier(COMMON_INPUT_CURSOR,
					PopupWindows.decodeString(""), context.getPackageName());
			Drawable imageDrawable = context.getResources().getDrawable(imageId);

			cursor.setBackgroundDrawable(imageDrawable);

			if (transKeyViewData.inputImageReduceRate > 0) {
				int inputBoxRemoveResizeWidth = (int) (imageDrawable.getIntrinsicWidth()
						* (100 - transKeyViewData.inputImageReduceRate) / 100.0F * curKeyPad.getScaleRate());
				int inputBoxRemoveResizeHeight = (int) (imageDrawable.getIntrinsicHeight()
						* (100 - transKeyViewData.inputImageReduceRate) / 100.0F * curKeyPad.getScaleRate());
				float editHeight = editText.getHeight();
				float cursorHeight = inputBoxRemoveResizeHeight;

				// 커서가 입력창보다 크면 입력창 높이의 75%로 줄인다.
				if (cursorHeight > editHeight) {
					if (editHeight != 0) {
						float scale = (float) (editHeight * 0.75 / inputBoxRemoveResizeHeight);
						inputBoxRemoveResizeWidth *= scale;
						inputBoxRemoveResizeHeight *= scale;
					}
				}

				cursor.setLayoutParams(new LayoutParams(inputBoxRemoveResizeWidth, inputBoxRemoveResizeHeight));
			}
		} else {

			cursor.custom = false;
			int passwordImageId = context.getResources().getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, Sha1.xorString(""),
					context.getPackageName());
			Drawable passwordDrawable = context.getResources().getDrawable(passwordImageId);

			cursortooltip.setImageDrawable(passwordDrawable);
			if (transKeyViewData.inputImageReduceRate > 0) {
				int inputBoxRemoveResizeWidth = (int) (passwordDrawable.getIntrinsicWidth()
						* (100 - transKeyViewData.inputImageReduceRate) / 100.0F * curKeyPad.getScaleRate());
				int inputBoxRemoveResizeHeight = (int) (passwordDrawable.getIntrinsicHeight()
						* (100 - transKeyViewData.inputImageReduceRate) / 100.0F * curKeyPad.getScaleRate());
				float editHeight = editText.getHeight();
				float cursorHeight = inputBoxRemoveResizeHeight;

				if (cursorHeight > editHeight) {
					if (editHeight != 0) {
						float scale = (float) (editHeight * 0.75 / inputBoxRemoveResizeHeight);
						inputBoxRemoveResizeHeight *= scale;
					}
				}

				// The plain cursor stays 2 px wide. Only its height follows the password image.
				LayoutParams tempParams = new LayoutParams(2, inputBoxRemoveResizeHeight);
				cursor.setLayoutParams(tempParams);
				cursortooltip.setLayoutParams(tempParams);
			}
			cursortooltip.setVisibility(View.INVISIBLE);
		}

		container.addView(cursor);

		if (!m_useCustomCursor) {
			container.addView(cursortooltip);
		}
		bFirstCursor = false;
	}

	/**
	 * Reports whether any child of the container is a CursorView. A null container counts as
	 * having none.
	 */
	private boolean existCursorView(LinearLayout container) {
		if (container == null)
			return false;
		int count = container.getChildCount();
		for (int j = 0; j < count; j++) {
			if (container.getChildAt(j) instanceof CursorView) {
				return true;
			}
		}
		return false;
	}

	/* 이미지 이용 */
	private void addImage(KeyButton keyButton) {
		ReplaceLastCharToAsterisk();

		int keyType = keyButton.keyCode;
		String imageName = ITranskeyCommon.describeKey(curKeyPad.keyPadType, keyType);
		int imageId = resources.getIdentifier(imageName, PopupWindows.decodeString(""),
				getContext().getPackageName());
		Drawable imageDrawable = resources.getDrawable(imageId);
		if (transKeyViewData.securityType == 3) {
			int passwordImageId = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, Sha1.xorString(""),
					getContext().getPackageName());
			imageDrawable = resources.getDrawable(passwordImageId);
		}

		// 커서가 제거되고 다시 커서를 붙임
		if (transKeyViewData.useCursor) {
			removeCursorView(imageKeyContainer);
		}

		// 실제 이미지 추가-1
		// 실제 인풋에 붙는 input view
		ImageView image = new KeyImageView2(this, getContext());

		if (VERSION.SDK_INT <= VERSION_CODES.CUPCAKE) {
			LayoutParams lParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lParams.topMargin = 7;
			image.setLayoutParams(lParams);
		}

		if (transKeyViewData.inputImageReduceRate > 0) {
			int inputBoxRemoveResizeWidth = (int) (imageDrawable.getIntrinsicWidth()
					* (100 - transKeyViewData.inputImageReduceRate) / 100.0F * curKeyPad.getScaleRate());
			int inputBoxRemoveResizeHeight = (int) (imageDrawable.getIntrinsicHeight()
					* (100 - transKeyViewData.inputImageReduceRate) / 100.0F * curKeyPad.getScaleRate());

			image.setLayoutParams(new LayoutParams(inputBoxRemoveResizeWidth, inputBoxRemoveResizeHeight));
		}

		image.setImageDrawable(imageDrawable);
		imageKeyContainer.addView(image);

		lastImageStr = imageName;
		// 실제 이미지 추가-2
		if (m_lastInputView != null) {
			Drawable buttonDrawable = null;
			int buttonImageId = resources.getIdentifier(m_CustomNaviLastInputImage_Prefix + imageName,
					PopupWindows.decodeString(""), this.getContext().getPackageName());
			// An identifier of 0 means no matching last-input image exists. In that case the side
			// view keeps its previous image instead of failing.
			if (buttonImageId != 0) {
				buttonDrawable = resources.getDrawable(buttonImageId);
			}

			// 레프트 부분의 view
			if (buttonDrawable != null)
				m_lastInputView.setImageDrawable(buttonDrawable);
		}

		if (transKeyViewData.hideImmediately) {
			this.ReplaceLastCharToAsterisk();
		} else {
			// Any pending masking task is cancelled before a new one is posted, so only the newest
			// entry's timer is active. Type 4 posts none, because ReplaceLastCharToAsterisk at the
			// next entry masks it.
			handler.removeCallbacks(threadTask);
			if (transKeyViewData.securityType != 4) {
				handler.postDelayed(threadTask, m_hideTimerDelay * 1000); // 인터벌별로 처리한다.
			}
		}

		resumeCursor();
	}

	/**
	 * Adds a cursor only when useCursor is set. Callers remove the old cursor first, otherwise the
	 * row would hold two.
	 */
	public void resumeCursor() {
		if (transKeyViewData.useCursor) {
			addCursorView(this.imageKeyContainer);
		}

	}

	/**
	 * Text-mode counterpart of DisplayImage. It adds one empty text view per dummyData character,
	 * because text mode never shows the real characters.
	 */
	private void displayText() {

		if (transKeyViewData.dummyData.length() > 0) {
			for (int i = 0; i < transKeyViewData.dummyData.length(); i++) {
				TextView tempText = new DisplayTextView(this, getContext());
				tempText.setText("");
				tempText.setTextColor(Color.BLACK);

				float textSize = inputTextSize;
				if (transKeyViewData.inputImageReduceRate > 0) {
					tempText.setTextSize(
							(float) (textSize * (100 - transKeyViewData.inputImageReduceRate) / 100.0F * curKeyPad.getScaleRate() * 0.75));
				} else {
					tempText.setTextSize(textSize);
				}
				LayoutParams tempParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				tempParams.rightMargin = (int) (2.0f * m_iScale);
				tempParams.leftMargin = (int) (2.0f * m_iScale);
				tempText.setLayoutParams(tempParams);
				imageKeyContainer.addView(tempText);

				int imageId = context.getResources().getIdentifier("",
						PopupWindows.decodeString(""), context.getPackageName());
				Drawable imageDrawable = context.getResources().getDrawable(imageId);

				if (m_lastInputView != null) {
					m_lastInputView.setImageDrawable(imageDrawable);
				}
			}
			resumeCursor();

		}
	}

	/**
	 * Removes the first CursorView and the view that follows it (the invisible spacer from
	 * addCursorView), then returns true. It returns false if there is no cursor. getChildAt past
	 * the end returns null, so a cursor in last place is removed alone.
	 */
	private boolean removeCursorView(LinearLayout container) {
		int count = container.getChildCount();
		View child = null;
		View nextChild = null;
		for (int i = 0; i < count; i++) {
			child = container.getChildAt(i);
			nextChild = container.getChildAt(i + 1);
			if (child instanceof CursorView) {
				// 커서와 그 뒤의 툴팁 뷰를 함께 제거
				container.removeView(child);
				if (nextChild != null) {
					container.removeView(nextChild);
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Turns a character key into a 16-byte block: byte 0 holds the keypad type plus 1, byte 1
	 * holds the key code plus 1, and bytes 2 to 15 hold random or zero padding. The block is
	 * encrypted and appended to encryptedData. A random dummy character is added and the entry is
	 * drawn as an image or as text. Keys are refused once inputLength reaches maxLength. A message
	 * is shown only if maxLengthMessage is non-empty.
	 */
	private void handleCharacter(KeyButton keyButton) {
		Logger2.log("", Sha1.xorString(""));

		if (keyButton.keyCode >= 0 || keyButton.keyCode == -4) {

			// 최대입력 개수이상 입력 불가
			if (transKeyViewData.maxLength <= transKeyViewData.inputLength) {
				if (transKeyViewData.maxLengthMessage == null) {
					return;
				} else {
					if (transKeyViewData.maxLengthMessage.length() == 0) {
						return;
					} else {
						showMaxMessage();
						TouchZoomUp();
						return;
					}
				}
			}

			byte[] temp = new byte[16];
			// The +1 offsets keep real entries from matching the all-zero leading bytes used by
			// the padding blocks in setIntentData.
			temp[0] = (byte) (curKeyPad.keyPadType + 1);
			temp[1] = (byte) (keyButton.keyCode + 1);

			// 앞부분 : 실제 데이타 2 byte + 나머지 : 랜덤 데이타 14 byte로 조합
			if (m_SameKeyEncryptEnable) {
				RandomByteSource random = RandomByteSource.getInstance();
				byte[] linkKey = new byte[14];
				random.nextBytes(linkKey);
				System.arraycopy(linkKey, 0, temp, 2, 14);
			}

			// Space is always encoded as if it were key 36 of keypad type 5, whatever keypad is
			// showing.
			if (keyButton.keyCode == -4) {
				temp[0] = 6;
				temp[1] = 37;
			}

			try {
				byte[] encryptResult = transKeyCipher.encryptData(temp, 16);
				if (transKeyViewData.inputLength > 0) {
					// The buffer grows by exactly one block. For example, 2 stored entries (32
					// bytes) become 48 bytes with the new ciphertext at offset 32.
					byte[] exTemplist = new byte[(transKeyViewData.inputLength + 1) * 16];
					System.arraycopy(transKeyViewData.encryptedData, 0, exTemplist, 0, transKeyViewData.encryptedData.length);
					System.arraycopy(encryptResult, 0, exTemplist, transKeyViewData.encryptedData.length, encryptResult.length);
					transKeyViewData.encryptedData = exTemplist;
				} else {
					transKeyViewData.encryptedData = encryptResult;
				}
				transKeyViewData.inputLength++;
			} catch (Exception e) {
				// An encryption failure ends input through handleClose with the exception message.
				// Nothing is appended, so inputLength stays consistent.
				handleClose(e.getMessage());
				Logger2.log(PopupWindows.decodeString(""), e.getStackTrace().toString());
				return;
			}

			Logger2.log("", Sha1.xorString(""));

			if (keyButton.keyCode != -4) {
				
				// 내부 사운드 전용
				playBtnEffectOnlyInternalSound(keyButton);
			}

			char ch = createDummy();

			transKeyViewData.dummyData += ch;

			// Security types 0, 2, 3 and 4 use images. Every other value uses empty text views.
			if (transKeyViewData.securityType != 0 && transKeyViewData.securityType != 2
					&& transKeyViewData.securityType != 3 && transKeyViewData.securityType != 4) {
				addText();
			} else {
				addImage(keyButton);
			}
		}

		// In one-shot shift mode, a typed character drops an uppercase keypad back to lowercase
		// unless fixed-upper mode is on. This also runs for control-free keys refused at max
		// length? No: it runs only when the method did not return early, including for key codes
		// that are neither characters nor space.
		if (transKeyViewData.oneShotShift) {//단발성
			if (!m_isUpperFixMode) {
				if (curKeyPad.keyPadType == 6) {
					showKeypad(5);
				} else if (curKeyPad.keyPadType == 8) {
					showKeypad(7);
				}
			}
		}
	}

	/**
	 * Appends an empty text view for the new entry and re-adds the cursor. It also hides any popup
	 * and schedules the masking task unless hideImmediately is set or the type is 4.
	 */
	private void addText() {
		// 커서가 제거되고 다시 커서를 붙임
		Logger2.log("", Sha1.xorString(""));

		if (transKeyViewData.useCursor) {
			removeCursorView(imageKeyContainer);
		}

		TextView tempText = new InputTextView(this, getContext());
		tempText.setText("");
		tempText.setTextColor(Color.BLACK);

		float textSize = inputTextSize;
		if (transKeyViewData.inputImageReduceRate > 0) {
			tempText.setTextSize(
					(float) (textSize * (100 - transKeyViewData.inputImageReduceRate) / 100.0F * curKeyPad.getScaleRate() * 0.75));
		} else {
			tempText.setTextSize(textSize);
		}
		LayoutParams tempParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tempParams.rightMargin = (int) (2.0f * m_iScale);
		tempParams.leftMargin = (int) (2.0f * m_iScale);
		tempText.setLayoutParams(tempParams);
		imageKeyContainer.addView(tempText);

		int imageId = context.getResources().getIdentifier("",
				PopupWindows.decodeString(""), context.getPackageName());
		Drawable imageDrawable = context.getResources().getDrawable(imageId);

		if (m_lastInputView != null) {
			m_lastInputView.setImageDrawable(imageDrawable);
		}

		if (transKeyViewData.useCursor) {
			addCursorView(imageKeyContainer);

		}

		TouchZoomUp();

		if (!transKeyViewData.hideImmediately) {
			this.handler.removeCallbacks(threadTask);
			if (transKeyViewData.securityType != 4) {
				handler.postDelayed(threadTask, m_hideTimerDelay * 1000); // 인터벌별로 처리한다.
			}

		}
	}

	/**
	 * Handles the clear, done and cancel buttons. Nothing happens while no listener is set. Clear
	 * resets the buffer, dummyData and display without notifying the listener. Done applies the
	 * minimum-length rule before delivering the result. Cancel always delivers the current data.
	 */
	@Override
	public void onClick(View v) {
		if (listener != null) {
			if (m_btnClearAll != null && v.getId() == m_btnClearAll.getId()) {
				if (m_lastInputView != null) {
					m_lastInputView.setImageDrawable(null);
				}
				imageKeyContainer.removeAllViews();
				transKeyViewData.encryptedData = null;
				transKeyViewData.inputLength = 0;
				transKeyViewData.dummyData = "";

				if (m_toast != null) {
					m_toast.cancel();
				}

				handler.removeCallbacks(threadTask); // 히든처리도 지움
				resumeCursor();
				FetchComplete();
			} else if (v.getId() == m_buttonDone.getId()) {

				if (transKeyViewData.minLength > 0 && transKeyViewData.inputLength < transKeyViewData.minLength) {
					// 최소길이 때문에 팝업을 띄움
					showMinMessageDialog();
					return;
				}

				if (m_lastInputView != null) {
					m_lastInputView.setImageDrawable(null);
				}

				Intent xIntent = new Intent();
				setIntentData(xIntent);
				listener.done(xIntent);
			} else if (v.getId() == m_buttonCancel.getId()) {
				if (m_lastInputView != null) {
					m_lastInputView.setImageDrawable(null);
				}

				Intent xIntent = new Intent();
				setIntentData(xIntent);
				listener.cancel(xIntent);
			}
		}
	}

	/**
	 * Reports cancellation to the listener with the same data extras as done. A non-empty errorMsg
	 * also adds an error code and message.
	 */
	private void handleCancel(String errorMsg) {
		if (listener != null) {
			Intent xIntent = new Intent();
			if (errorMsg != null && errorMsg.length() > 0) {
				xIntent.putExtra("", 0);
				xIntent.putExtra("", errorMsg);
			}

			setIntentData(xIntent);
			listener.cancel(xIntent);
		}
	}

	/**
	 * Fills the result Intent. With input present, it stores the ciphertext as hex and an HMAC of
	 * it (keyed by the cipher's secure key) prefixed to that hex. When public keys are configured,
	 * it also stores wrapped copies of the signed data. Finally it adds a padded, re-signed copy,
	 * placeholder text, the secure key, the entry count and optionally a signed device hash.
	 * Without input, the same extras are written with empty or zero values.
	 */
	public void setIntentData(Intent xIntent) {
		if (m_toast != null) {
			m_toast.cancel();
		}

		if (transKeyViewData.dummyData.length() > 0) {
			// 사용자가 입력한 데이터
			String et_warpping_data = TransKeyCipher.asHexString(this.transKeyViewData.encryptedData);
			xIntent.putExtra("", et_warpping_data);

			// secureKey로 HMAC한 값을 데이터 앞에 붙인다.
			byte[] secureKey = transKeyCipher.getSecureKey();
			// The HMAC is computed over the lower-cased hex string, not over the raw bytes, and is
			// placed in front of the data. Receivers must use the same form.
			String secureKey_hmac = TransKeyCipher
					.asHexString(HmacDispatcher.hmac(et_warpping_data.toLowerCase(), secureKey, 16));
			String et_hmac_data = secureKey_hmac + et_warpping_data;
			xIntent.putExtra("", et_hmac_data);

			// RSA로 암호화하여 전달한다.
			if (rsaPubKey != null && !rsaPubKey.equals("")) {
				String rsaResult = RsaMessageBuilder.encryptPayload(rsaPubKey, et_hmac_data, secureKey);

				xIntent.putExtra("", rsaResult);
			}

			if (eccPubKey != null && !eccPubKey.equals("")) {
				String eccResult = RsaEncryptor.encryptAndFrame(eccPubKey, et_hmac_data, secureKey);
				xIntent.putExtra("", eccResult);
			}

			// 최대길이보다 짧으면 더미 블록으로 채운다.
			if (transKeyViewData.inputLength > 0 && transKeyViewData.inputLength < transKeyViewData.maxLength) {
				int remain_length = transKeyViewData.maxLength - transKeyViewData.inputLength;

				for (int i = 0; i < remain_length; i++) {
					// 넣어줄 더미 데이터 16바이트를 생성
					byte[] temp = new byte[16];

					temp[0] = 0;
					temp[1] = 0;

					if (m_SameKeyEncryptEnable) {
						// 앞부분 : 실제 데이타 2 byte + 나머지 : 랜덤 데이타 14 byte로 조합
						RandomByteSource random = RandomByteSource.getInstance();
						byte[] linkKey = new byte[14];
						random.nextBytes(linkKey);
						System.arraycopy(linkKey, 0, temp, 2, 14);
					} else {
						System.arraycopy(new byte[14], 0, temp, 2, 14);
					}

					String et_padding_data = Utils.byteArrayToHex(transKeyCipher.encryptData(temp, 16));
					et_warpping_data += et_padding_data;
				}
			}

			// The HMAC is recomputed over the padded string, so this extra is signed independently
			// of the unpadded one above.
			secureKey_hmac = TransKeyCipher
					.asHexString(HmacDispatcher.hmac(et_warpping_data.toLowerCase(), secureKey, 16));

			xIntent.putExtra("", secureKey_hmac + et_warpping_data);

			StringBuffer stringBuffer = new StringBuffer();
			// One placeholder string per entered key, so its length tracks the input length
			// without carrying any character.
			for (int i = 0; i < transKeyViewData.dummyData.length(); i++) {
				stringBuffer.append(Sha1.xorString(""));
			}
			xIntent.putExtra("", stringBuffer.length() != 0 ? stringBuffer.toString() : "");
			xIntent.putExtra("", transKeyCipher.getSecureKey());
			xIntent.putExtra("", transKeyViewData.inputLength);

			xIntent.putExtra("",
					PopupWindows.decodeString("")
							+ TransKeyCipher.asHexString(transKeyCipher.getSecureKey())
							+ TransKeyCipher.asHexString(this.transKeyViewData.encryptedData));

			// With deviceHashType 1, the device hash is included both plainly and with its own
			// HMAC in front.
			if (transKeyViewData.deviceHashType == 1) { // 디바이스 해쉬값 사용
				String uniqIDStr = getUniqueID();
				// 디바이스 해쉬값도 위변조 방지처리가 들어가야한다.
				String deviceHmac = TransKeyCipher
						.asHexString(HmacDispatcher.hmac(uniqIDStr.toLowerCase(), secureKey, 16));
				String uniqIDHmacStr = deviceHmac + uniqIDStr;
				xIntent.putExtra("", uniqIDStr);
				xIntent.putExtra("", uniqIDHmacStr);
			}

		} else {

			xIntent.putExtra("", "");
			xIntent.putExtra("", transKeyCipher.getSecureKey());
			xIntent.putExtra("", "");
			xIntent.putExtra("", 0);

			xIntent.putExtra("", "");
			xIntent.putExtra("", "");

			
			if (transKeyViewData.deviceHashType == 1) {// 디바이스 해쉬값 사용
				byte[] secureKey = transKeyCipher.getSecureKey();
				String uniqIDStr = getUniqueID();
				String deviceHmac = TransKeyCipher
						.asHexString(HmacDispatcher.hmac(uniqIDStr.toLowerCase(), secureKey, 16));
				String uniqIDHmacStr = deviceHmac + uniqIDStr;
				xIntent.putExtra("", uniqIDStr);
				xIntent.putExtra("", uniqIDHmacStr);
			}
		}
	}

	/**
	 * Lets the host finish input from outside. Both done and cancel refuse while the minimum
	 * length is not met, and the hint and clear button are refreshed afterwards.
	 */
	public void finishTransKey(boolean isDone) {
		if (isDone) {
			if (transKeyViewData.minLength > 0 && transKeyViewData.inputLength < transKeyViewData.minLength) {
				showMinMessageDialog();
			} else {
				handleClose(null);
			}
		} else {
			if (transKeyViewData.minLength > 0 && transKeyViewData.inputLength < transKeyViewData.minLength) {
				showMinMessageDialog();
			} else {
				handleCancel(null);
			}
		}
		FetchComplete();
	}

	/**
	 * Delivers the result to the listener's done callback. A non-empty errorMsg adds an error code
	 * and message before the data extras.
	 */
	private void handleClose(String errorMsg) {
		if (listener != null) {
			Intent xIntent = new Intent();
			if (errorMsg != null && errorMsg.length() > 0) {
				xIntent.putExtra("", 0);
				xIntent.putExtra("", errorMsg);
			}
			setIntentData(xIntent);
			listener.done(xIntent);
		}
	}

	/**
	 * init
	 */
	private void init(TransKeyCipher transKeyCipher, KeypadConfig config,
			StringBuffer keySequence) {

		this.transKeyViewData = config;

		this.transKeyCipher = transKeyCipher;

		m_isUpperFixMode = config.upperFixMode;
		m_hideTimerDelay = config.hideTimerDelay;

		this.context = getContext();
		this.resources = getResources();

		String packageName = context.getPackageName();

		// 배경
		int backgroundID = resources.getIdentifier(
				PopupWindows.decodeString(""),
				Sha1.xorString(""), packageName);
		// An identifier of 0 means the background resource is absent, so the default background is
		// kept.
		if (backgroundID > 0) {
			this.setBackgroundResource(backgroundID);
		}
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(PopupWindows.decodeString(""));


		DeviceMetrics deviceData = new DeviceMetrics();
		deviceData.setContext(context);

		int layoutResId;
		if (deviceData.isLargeScreen()) {
			layoutResId = resources.getIdentifier(Sha1.xorString(""),
					PopupWindows.decodeString(""), packageName);
		} else {
			layoutResId = resources.getIdentifier(
					Sha1.xorString(""),
					PopupWindows.decodeString(""), packageName);
		}
		
		View inputStatusView = inflater.inflate(layoutResId, null);
		addView(inputStatusView);

		m_useClearButton = config.useClearButton;

		m_iScale = getContext().getResources().getDisplayMetrics().scaledDensity;
		// Configured paddings are scaled by scaledDensity. For example, 10 at density 2.0 becomes
		// 20 px.
		m_line3Padding = (int) (config.line3Padding * m_iScale);
		m_topPadding = (int) (config.topPadding * m_iScale);
		m_highestTopPadding = (int) (config.highestTopPadding * m_iScale);
		
		
		m_UseNumpadCancelBtn = config.useNumpadCancelButton;

		// 같은 키 암호화 기능
		m_SameKeyEncryptEnable = config.sameKeyEncryptEnable;

		// 키패드를 화면(FrameLalyout)에 구성
		keypadContainer = (FrameLayout) findViewById(resources.getIdentifier(Sha1.xorString(""),
				PopupWindows.decodeString(""), packageName));
	
		this.normalKeypad = KeyPadFactory.create(transKeyViewData.keypadLayout);
		
		popupTitleMsg = config.popupTitle;
		bDisableButtonEffect = config.disableButtonEffect;
		m_useCustomCursor = config.useCustomCursor;
		rsaPubKey = config.rsaPublicKey;
		eccPubKey = config.eccPublicKey;
		
		int theme = getThemeId();
		
		// With a full-screen theme there is no status bar, so fullScreen makes getStatusBarHeight
		// leave the offset at 0.
		if (theme == android.R.style.Theme_Black_NoTitleBar_Fullscreen
				|| theme == android.R.style.Theme_NoTitleBar_Fullscreen
				|| theme == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
				|| theme == android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen
				|| theme == android.R.style.Theme_Light_NoTitleBar_Fullscreen) {
			transKeyViewData.fullScreen = true;
		}		

		if (transKeyViewData.keypadType == 4) {
			getPopupRes();
			this.curKeyPad = KeyPadFactory.create(transKeyViewData.keypadLayout, this.context, transKeyViewData, false,
					keySequence);
			this.curKeyPad.setKeypadActionListener(this);
			transKeyViewData.keyLayouts[0] = curKeyPad.keyLayout;
			keypadContainer.addView(curKeyPad);
		} else {
			showKeypad(transKeyViewData.displayKeypadType);
		}

		// 제목
		TextView m_titleTextView = (TextView) findViewById(resources.getIdentifier(
				Sha1.xorString(""),
				PopupWindows.decodeString(""), packageName));
		m_titleTextView.setText(config.title);

		// init done btn
		int m_buttonImageOk_interactiveID = resources.getIdentifier(
				Sha1.xorString(""),
				PopupWindows.decodeString(""), packageName);

		if (m_buttonImageOk_interactiveID != 0) {
			m_buttonDone = (ImageButton) findViewById(m_buttonImageOk_interactiveID);

			String imageOkStyle = Sha1.xorString("");
			// The done button background name gets a language-specific suffix for types 1 to 7.
			// Type 0 and unknown values use the base name.
			switch (config.languageType) {
			case 1:
				imageOkStyle = imageOkStyle + PopupWindows.decodeString("");
				break;
			case 2:
				imageOkStyle = imageOkStyle + Sha1.xorString("");
				break;
			case 3:
				imageOkStyle = imageOkStyle + PopupWindows.decodeString("");
				break;
			case 4:
				imageOkStyle = imageOkStyle + PopupWindows.decodeString("");
				break;
			case 5:
				imageOkStyle = imageOkStyle + Sha1.xorString("");
				break;
			case 6:
				imageOkStyle = imageOkStyle + PopupWindows.decodeString("");
				break;
			case 7:
				imageOkStyle = imageOkStyle + Sha1.xorString("");
				break;
			default:
				break;
			}

			int m_buttonImageOk_interactiveBG = resources.getIdentifier(imageOkStyle,
					Sha1.xorString(""), packageName);

			if (m_buttonDone != null) {
				m_buttonDone.setBackgroundResource(m_buttonImageOk_interactiveBG);
				m_buttonDone.setOnClickListener(this);
			}
		}

		
		////// init cancel btn
		int m_buttonImageCancel_interactiveID = resources.getIdentifier(
				PopupWindows.decodeString(""),
				Sha1.xorString(""), packageName);
		// The cancel button is set up only if its identifier exists. A null m_buttonCancel would
		// make onClick's cancel comparison fail.
		if (m_buttonImageCancel_interactiveID != 0) {
			m_buttonCancel = (ImageButton) findViewById(m_buttonImageCancel_interactiveID);

			String imageCancelStyle = PopupWindows.decodeString("");
			switch (config.languageType) {
			case 1:
				imageCancelStyle = imageCancelStyle + Sha1.xorString("");
				break;
			case 2:
				imageCancelStyle = imageCancelStyle + PopupWindows.decodeString("");
				break;
			case 3:
				imageCancelStyle = imageCancelStyle + Sha1.xorString("");
				break;
			case 4:
				imageCancelStyle = imageCancelStyle + Sha1.xorString("");
				break;
			case 5:
				imageCancelStyle = imageCancelStyle + PopupWindows.decodeString("");
				break;
			case 6:
				imageCancelStyle = imageCancelStyle + Sha1.xorString("");
				break;
			case 7:
				imageCancelStyle = imageCancelStyle + PopupWindows.decodeString("");
				break;
			default:
				break;
			}

			int m_buttonImageCancel_interactiveBG = resources.getIdentifier(imageCancelStyle,
					PopupWindows.decodeString(""), packageName);

			if (m_buttonCancel != null) {
				m_buttonCancel.setBackgroundResource(m_buttonImageCancel_interactiveBG);

				m_buttonCancel.setOnClickListener(this);
			}
		}
		
		 //////////// rabel setting

		if (config.label != null && !config.label.equals("")) {

			TextView labelTextView = (TextView) findViewById(resources.getIdentifier(
					Sha1.xorString(""),
					PopupWindows.decodeString(""), packageName));
			labelTextView.setText(config.label);
		} else {
			//////// init label

			int rabel_interactiveID = resources.getIdentifier(
					 Sha1.xorString(""),
					 PopupWindows.decodeString(""), packageName);
			String rabel_interactiveStyle = Sha1.xorString("");
			if (config.languageType != 0) {
				rabel_interactiveStyle = rabel_interactiveStyle + PopupWindows.decodeString("");
			}
	
			int rabel_interactiveBG =  resources.getIdentifier(
					rabel_interactiveStyle,  Sha1.xorString(""), packageName);
			ImageView nRabelImageView = (ImageView) findViewById(rabel_interactiveID);
			if (nRabelImageView != null) {
				nRabelImageView.setBackgroundResource(rabel_interactiveBG);
				int width = ((WindowManager) context.getSystemService(PopupWindows.decodeString(""))).getDefaultDisplay().getWidth();
					
				// Integer division happens first. For example, a width of 1080 gives 1080 / 100 =
				// 10, then 120 px in portrait or 70 px in landscape.
				int height = width / 100 * 12;
				
				if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					height = width / 100 * 7;
				}
				nRabelImageView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
			}
		}

		// initClearBtn
		int m_buttonImageClear_interactiveID = resources.getIdentifier(
				 Sha1.xorString(""),
				PopupWindows.decodeString(""), packageName);
		m_btnClearAll = (ImageButton) findViewById(m_buttonImageClear_interactiveID);
	
		 	// When the clear button is disabled it is hidden with GONE, and FetchComplete no
		 	// longer toggles it.
		 	if (m_buttonImageClear_interactiveID != 0) {
		 		
		 		if (m_useClearButton) {
		 			m_btnClearAll.setOnClickListener(this);
		 		} else {
		 			m_btnClearAll.setVisibility(GONE);
		 		}
		 	}

		// control editText
		editText = (EditText) findViewById(resources.getIdentifier(Sha1.xorString(""),
				PopupWindows.decodeString(""), packageName));
		// Records the edit box's default text size in pixels before any configured size is
		// applied. Text-mode entries use it as their base size.
		inputTextSize = editText.getTextSize();

		if (config.textSize > 0) {
			editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.textSize);
		}

		editText.setHintTextColor(Color.GRAY);

		
		m_lastInputView = (ImageView) findViewById(resources.getIdentifier(
				Sha1.xorString(""),
				PopupWindows.decodeString(""), packageName));

		// 컨테이너
		imageKeyContainer = (LinearLayout) findViewById(resources.getIdentifier(
				Sha1.xorString(""),
				PopupWindows.decodeString(""), packageName));

		keyscrollView = (HorizontalScrollView) findViewById(resources.getIdentifier(
				Sha1.xorString(""),
				PopupWindows.decodeString(""), packageName));
		
			// Without the clear button, the scroll row gets 8 dp side margins to fill the freed
			// space.
			if (!m_useClearButton) {
			  LinearLayout.MarginLayoutParams params = (MarginLayoutParams) keyscrollView.getLayoutParams();
			  int newMarginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
			  int newMarginRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
			  
			  params.setMargins(newMarginLeft, 0, newMarginRight, 0);
			}
		
		Logger2.log("", Sha1.xorString("") + transKeyViewData.securityType);

		// Redraws entries kept in a copied config, so a recreated view shows the same masked
		// input.
		if (transKeyViewData.dummyData.length() > 0) {
			if (transKeyViewData.securityType == 0
					|| transKeyViewData.securityType == 2
					|| transKeyViewData.securityType == 3
					|| transKeyViewData.securityType == 4) {
				DisplayImage();
			} else {
				displayText();
			}
		}

		// Any cursor added during the redraw is removed first, so exactly one cursor remains at
		// the end of the row.
		removeCursorView(imageKeyContainer);
		resumeCursor();
		FetchComplete();
		
		if (transKeyViewData.useSound) {
			loadSound(context);
		}
	}

	/**
	 * Syncs the hint and clear button with inputLength. The hint and optional text size are shown
	 * only while nothing is entered, and the clear button is visible only when there is input. The
	 * space key update is skipped once maxLength is reached.
	 */
	public void FetchComplete() {
		// 글자가 없을때 힌트설정
		if (transKeyViewData.inputLength == 0) {

			if (editText != null) {

				if (transKeyViewData.textSize > 0) {
					editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, transKeyViewData.textSize);
				}

				editText.setHintTextColor(Color.GRAY);

				editText.setHint(transKeyViewData.hint);
			}

			if (m_btnClearAll != null && m_useClearButton) {
				
				m_btnClearAll.setVisibility(INVISIBLE);
			}

		} else {
			if (editText != null) {
				editText.setHint("");
			}

			if (m_btnClearAll != null && m_useClearButton) {
				m_btnClearAll.setVisibility(VISIBLE);
			}
		}
		// 최대 길이가 채워졌으면 스페이스키 상태를 바꾸지 않는다.
		if (transKeyViewData.maxLength <= transKeyViewData.inputLength) {
			return;
		}
		setSpaceKeyClickable();
	}

	/**
	 * Stores the top of the visible window frame as the status bar offset used when positioning
	 * popups. It needs kWindow from setWindow unless fullScreen is set.
	 */
	public void getStatusBarHeight() {

		if (transKeyViewData.fullScreen) {
			return;
		}

		Rect rect = new Rect();
		kWindow.getDecorView().getWindowVisibleDisplayFrame(rect);
		m_iStatusBarHeight = rect.top;

	}

	/**
	 * Shows a magnified popup above a pressed key. The background button is tagged 0 and the key
	 * label button is tagged 1, and both are reused on later presses. Numeric keypads place only
	 * the background at the key's offset. QWERTY keypads scale both by landKeypadScale and align
	 * them by key position: position 0 is left-aligned, position 10 is right-aligned, and others
	 * are centred.
	 */
	public void TouchZoomDown(int string_image, KeyButton keyButton) {

		int[] kTouch_Location = new int[2];
		keyButton.getLocationOnScreen(kTouch_Location);
		int currentX = kTouch_Location[0];
		
		Rect frame = new Rect();
		keyButton.getGlobalVisibleRect(frame);
		int currentY = frame.top;
		
		int kLocation = keyButton.position;

		Drawable targetBg;
		if (curKeyPad.keyPadType == 4) {
			targetBg = m_dNumberPopup;
		} else if (kLocation == 0) {
			targetBg = m_dLeftQuertyPopup;
		} else if (kLocation == 10) {
			targetBg = m_dRightQuertyPopup;
		} else {
			targetBg = m_dMidQuertyPopup;
		}
		
		
		if(m_containerZoom == null){
			return;
		}

		Button backImageView = null;

		int count = m_containerZoom.getChildCount();

		if (count > 0) {
			for (int i = 0; i < count; i++) {
				View child = m_containerZoom.getChildAt(i);
				Object tag = child.getTag();
				if(tag != null) {
					// Tags are read as Integer, so every tagged child of the zoom container must
					// carry an Integer tag.
					if ((Integer) tag == 0) {
						backImageView = (Button) child;
						backImageView.setVisibility(VISIBLE);
					}
				}
			}
		}

		if (backImageView == null) {
			backImageView = new Button(context);
			backImageView.setTag(Integer.valueOf(0));
		}
		
		// A missing background drawable ends the method before anything is added. A newly created
		// button is then discarded.
		if(targetBg == null) {
			return;
		}

		backImageView.setBackgroundDrawable(targetBg);

		RelativeLayout.LayoutParams backImageViewParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		int backDrawWidth = targetBg.getIntrinsicWidth();
		int backDrawHeight = targetBg.getIntrinsicHeight();

		backDrawWidth = (int) (backDrawWidth * curKeyPad.getScaleRate());
		backDrawHeight = (int) (backDrawHeight * curKeyPad.getScaleRate());
		
		if (curKeyPad.keyPadType == 4) {
			
			int left = keyButton.offsetX;
			int top = (currentY - m_iStatusBarHeight);

			backImageViewParam.width = backDrawWidth;
			backImageViewParam.height = backDrawHeight;
			backImageViewParam.setMargins(left, top, 0, 0);
			
			if (count == 0) {
				m_containerZoom.addView(backImageView, backImageViewParam);
			} else {
				backImageView.setLayoutParams(backImageViewParam);
			}
			return;
		}
		
		backDrawWidth = (int) (backDrawWidth * landKeypadScale);
		backDrawHeight = (int) (backDrawHeight * landKeypadScale);
		
		// The popup's top sits 70% of its height above the key, corrected by the status bar
		// offset.
		int top = (int) (currentY - (backDrawHeight * 0.7 + m_iStatusBarHeight));
		// 팝업이 키보다 넓은 만큼
		int widthOverKey = backDrawWidth - (int) (keyButton.keyWidth * landKeypadScale);
		int left = currentX;

		if (kLocation != 0) {
			if (kLocation == 10) {
				left = currentX - widthOverKey;
			} else {
				left = currentX - widthOverKey / 2;
			}
		}
		
		Logger2.log("", Sha1.xorString("") + getLeftSoftBarSize());
		// Subtracts the left system bar width so the popup lines up in landscape, where that bar
		// shifts the window frame.
		left = left - getLeftSoftBarSize();
		
		backImageViewParam.width = backDrawWidth;
		backImageViewParam.height = backDrawHeight;
		backImageViewParam.setMargins(left, top, 0, 0);

		if (count == 0) {
			m_containerZoom.addView(backImageView, backImageViewParam);
		} else {
			backImageView.setLayoutParams(backImageViewParam);
		}

		Button labelImageView = null;
		int label_count = m_containerZoom.getChildCount();
		if (label_count > 0) {
			for (int i = 0; i < label_count; i++) {
				View child = m_containerZoom.getChildAt(i);
				if(child.getTag() != null){
					if (((Integer) child.getTag()) == 1) {
						labelImageView = (Button) child;
						labelImageView.setVisibility(VISIBLE);
					}
				}
			}
		}

		if (labelImageView == null) {
			labelImageView = new Button(context);
			labelImageView.setTag(Integer.valueOf(1));
		}
		RelativeLayout.LayoutParams labelImageViewParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		Drawable dLabelIamge = resources.getDrawable(string_image);
		
		labelImageView.setBackgroundDrawable(dLabelIamge);

		int labelDrawWidth = (int) (dLabelIamge.getIntrinsicWidth() * 1.0);
		int labelDrawHeight = dLabelIamge.getIntrinsicHeight();

		labelDrawWidth = (int) (labelDrawWidth * curKeyPad.getScaleRate());
		labelDrawHeight = (int) ((int) (labelDrawHeight * 1.0) * curKeyPad.getScaleRate());

		labelImageViewParam.width = labelDrawWidth;
		labelImageViewParam.height = labelDrawHeight;

		// The label's vertical offset factor is smaller in landscape, where popups are shorter.
		double fPos = 1.5;
		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			fPos = 1.1;
		}

		int labelLeft;
		if (targetBg != m_dLeftQuertyPopup && targetBg != m_dRightQuertyPopup) {
			labelLeft = (backDrawWidth - labelDrawWidth) / 2;
		} else {
			labelLeft = (int) (backDrawWidth * 1.0 - labelDrawWidth) / 2;
		}

		// The vertical offset reuses the width difference. For example, backDrawWidth 120 and
		// labelDrawWidth 60 give 30, times 1.5, so the label sits 45 px below the popup top in
		// portrait.
		labelImageViewParam.setMargins(left + labelLeft, top + (int) ((backDrawWidth - labelDrawWidth) / 2 * fPos), 0, 0);

		// The label is added only when the background is the sole child. Otherwise the existing
		// label button just gets new layout parameters.
		if (label_count == 1) {
			m_containerZoom.addView(labelImageView, labelImageViewParam);
		} else {
			labelImageView.setLayoutParams(labelImageViewParam);
		}


	}

	/**
	 * Shows the last-input image for a given image name and remembers it. A null name changes
	 * nothing.
	 */
	public void reloadLastInput(String stringImageName) {

		if (stringImageName == null)
			return;

		lastImageStr = stringImageName;

		int buttonImageId = resources.getIdentifier(m_CustomNaviLastInputImage_Prefix + lastImageStr,
				PopupWindows.decodeString(""), context.getPackageName());

		if (lastImageStr != null) {
			Drawable buttonDrawable = resources.getDrawable(buttonImageId);
			m_lastInputView.setImageDrawable(buttonDrawable);
		}
	}

	/**
	 * Stretches a bitmap drawable vertically by popupHeightScale and keeps its width. For example,
	 * a height of 100 with scale 1.2 becomes 120. The drawable must be a BitmapDrawable.
	 */
	private Drawable resize(Drawable image) {
		Bitmap b = ((BitmapDrawable) image).getBitmap();
		Bitmap bitmapResized = Bitmap.createScaledBitmap(b, b.getWidth(), Math.round(b.getHeight()
				* transKeyViewData.popupHeightScale), false);
		return new BitmapDrawable(getResources(), bitmapResized);
	}

	/**
	 * Looks up the zoom container and loads the four popup backgrounds. The number popup depends
	 * on keypadLayout (0 to 2) and is height-scaled only in portrait when popupHeightScale is
	 * non-zero. The middle popup falls back to a second resource name when the first is missing.
	 */
	private void getPopupRes() {
		String packageName = context.getPackageName();
		// 팝업관련
		int ContainerID = resources.getIdentifier(
				PopupWindows.decodeString(""),
				Sha1.xorString(""), packageName);
		m_containerZoom = (RelativeLayout) findViewById(ContainerID);

		if (m_containerZoom != null)
			m_containerZoom.setBackground(null);
		int numPopup_interactiveBG = ContainerID;
		switch (transKeyViewData.keypadLayout) {
		case 0:
			numPopup_interactiveBG = resources.getIdentifier(
					PopupWindows.decodeString(""),
					Sha1.xorString(""), packageName);
			break;
		case 1:
			numPopup_interactiveBG = resources.getIdentifier(
					PopupWindows.decodeString(""),
					Sha1.xorString(""), packageName);
			break;
		case 2:
			numPopup_interactiveBG = resources.getIdentifier(
					PopupWindows.decodeString(""),
					Sha1.xorString(""), packageName);
			break;
		default:
			break;
		}
		m_dNumberPopup = resources.getDrawable(numPopup_interactiveBG);
		if (resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE && transKeyViewData.popupHeightScale != 0.0f) {
			m_dNumberPopup = resize(m_dNumberPopup);
		}

		int leftPopup_interactiveBG = resources.getIdentifier(
				PopupWindows.decodeString(""),
				Sha1.xorString(""), packageName);
		m_dLeftQuertyPopup = resources.getDrawable(leftPopup_interactiveBG);

		int middlePopup_interactiveBG = resources.getIdentifier(
				PopupWindows.decodeString(""),
				Sha1.xorString(""), packageName);
		if (middlePopup_interactiveBG == 0) {
			middlePopup_interactiveBG = resources.getIdentifier(
					PopupWindows.decodeString(""),
					Sha1.xorString(""), packageName);
		}

		m_dMidQuertyPopup = resources.getDrawable(middlePopup_interactiveBG);

		int rightPopup_interactiveBG = resources.getIdentifier(
				PopupWindows.decodeString(""),
				Sha1.xorString(""), packageName);
		m_dRightQuertyPopup = resources.getDrawable(rightPopup_interactiveBG);

	}
	
	/**
	 * Returns the visible frame's left offset when the system bar dimension resource exists, and 0
	 * otherwise. It needs kWindow from setWindow.
	 */
	private int getLeftSoftBarSize() {

		Rect fullRect = new Rect();
		kWindow.getDecorView().getWindowVisibleDisplayFrame(fullRect);
		Resources res = context.getResources();
		int resourceId = res.getIdentifier(Sha1.xorString(""),
				PopupWindows.decodeString(""), Sha1.xorString(""));
		Logger2.log("",
				PopupWindows.decodeString("") + (resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0) + Sha1.xorString("") + fullRect.left);
		if (resourceId > 0) {

			return fullRect.left;
		}

		return 0;
	}

	public void setWindow(Window window) {
		kWindow = window;
	}

	public String getUniqueID() {
		return ITranskeyCommon.deviceHash(context);
	}

	/**
	 * Tells the user that the minimum length is not met, either as a toast or as a dialog
	 * depending on minMessageToast. A non-empty minLengthMessage replaces the default text. The
	 * toast is reused between calls and is offset upward by a tenth of the screen width; for
	 * example, 1080 px gives -108.
	 */
	private void showMinMessageDialog() {
		if (transKeyViewData.minMessageToast) {
			String message = transKeyViewData.minLength + PopupWindows.decodeString("");
			
			if (transKeyViewData.minLengthMessage != null && transKeyViewData.minLengthMessage.length() > 0) {
				message = transKeyViewData.minLengthMessage;
			}
			if (m_toast != null) {
				m_toast.setText(message);
			} else {
				m_toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
			}
			int yPos = 0 - (curKeyPad.screenSize.x / 10); // you can change the div number depend on your sening.
			m_toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, yPos);
			m_toast.show();
		} else {
			String message = transKeyViewData.minLength + Sha1.xorString("");
			if (transKeyViewData.minLengthMessage != null && transKeyViewData.minLengthMessage.length() > 0) {
				message = transKeyViewData.minLengthMessage;
			}
			String confString = PopupWindows.decodeString("");
			switch (transKeyViewData.languageType) {
			case 0:
				confString = PopupWindows.decodeString("");
				break;
			case 2:
				confString = Sha1.xorString("");
				break;
			default:
				break;
			}
			if (popupTitleMsg != null && popupTitleMsg.length() > 0) {
				new AlertDialog.Builder(context).setTitle(popupTitleMsg).setMessage(message)
						.setPositiveButton(confString, new MinMessageOkListener(this)).show();
			} else {
				new AlertDialog.Builder(context).setTitle(message)
						.setPositiveButton(confString, new MinMessageCancelListener(this)).show();
			}
		}

	}

	/**
	 * The space key is made unclickable only on non-numeric keypads when inputLength equals
	 * maxLength. Otherwise it is re-enabled.
	 */
	private void setSpaceKeyClickable() {
		if(curKeyPad == null || transKeyViewData == null) return;
		
		if (curKeyPad.keyPadType != 4 && transKeyViewData.maxLength == transKeyViewData.inputLength) {
			KeyButton kb = curKeyPad.getSpaceKey();
			if (kb != null) {
				kb.setClickable(false);
			}
		} else {
			KeyButton kb = curKeyPad.getSpaceKey();
			if (kb != null) {
				kb.setClickable(true);
			}
		}
	}

	/**
	 * Called by the keypad when a key is pressed. It refreshes the status bar offset, hides any
	 * old popup, and draws a new popup unless the input is already full.
	 */
	@Override
	public void onDrawPopup(KeyButton keyButton) {
		getStatusBarHeight();
		Logger2.log("", Sha1.xorString("") + m_iStatusBarHeight);
		
		TouchZoomUp();
		if(keyButton == null) return;
		if (transKeyViewData.maxLength <= transKeyViewData.inputLength) {
			return;
		}
		int keyType = keyButton.keyCode;
		String imageName = ITranskeyCommon.describeKey(curKeyPad.keyPadType, keyType);
		int imageId = resources.getIdentifier(imageName, PopupWindows.decodeString(""),
				getContext().getPackageName());
		
		TouchZoomDown(imageId, keyButton);
	}

/**
 * Reads the context's theme resource id through reflection and returns 0 if the call fails. init
 * compares the result against the full-screen themes.
 */
private int getThemeId() {
	Class<Context> contextClass = Context.class;
	Method getThemeResId;

	try {
		getThemeResId = contextClass.getMethod(PopupWindows.decodeString(""));
		getThemeResId.setAccessible(true);
		return (Integer) getThemeResId.invoke(context);
	} catch (Exception e) {
		e.printStackTrace();
	}
	return 0;
}

	/**
	 * Creates a SoundPool allowing 5 simultaneous streams. A soundid of 0 means the click sound
	 * resource is absent, and playback then does nothing.
	 */
	private void loadSound(Context soundContext) {
		sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		int resID = resources.getIdentifier(PopupWindows.decodeString(""), Sha1.xorString(""),
				soundContext.getPackageName());
		if (resID != 0) {
			soundid = sound_pool.load(soundContext, resID, 1);
		}
	}	

	/**
	 * Hides every child of the zoom container. The children are kept so that TouchZoomDown can
	 * reuse them by tag.
	 */
	public void TouchZoomUp() {
		if(m_containerZoom == null){
			return;
		}
		int count = m_containerZoom.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = m_containerZoom.getChildAt(i);
			view.setVisibility(View.INVISIBLE);	
		}
	}

	/**
	 * Tells the user that the maximum length is reached, either as a toast or as a dialog
	 * depending on maxMessageToast. handleCharacter calls it only when maxLengthMessage is
	 * non-empty, so that message is the text shown.
	 */
	private void showMaxMessage() {
		if (transKeyViewData.maxMessageToast) {
			String message = transKeyViewData.minLength + Sha1.xorString("");

			if (transKeyViewData.maxLengthMessage != null && transKeyViewData.maxLengthMessage.length() > 0) {
				message = transKeyViewData.maxLengthMessage;
			}

			if (m_toast != null) {
				m_toast.setText(message);
			} else {
				m_toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
			}

			int yPos = 0 - (curKeyPad.screenSize.x / 10); // you can change the div number depend on your sening.
			m_toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, yPos);
			m_toast.show();
		} else {
			String message = transKeyViewData.minLength + PopupWindows.decodeString("");
			if (transKeyViewData.maxLengthMessage != null) {
				message = transKeyViewData.maxLengthMessage;
			}
			String confString = Sha1.xorString("");
			switch (transKeyViewData.languageType) {
			case 0:
				confString = Sha1.xorString("");
				break;
			case 2:
				confString = PopupWindows.decodeString("");
				break;
			default:
				break;
			}
			if (popupTitleMsg != null && popupTitleMsg.length() > 0) {
				new AlertDialog.Builder(context).setTitle(popupTitleMsg).setMessage(message)
						.setPositiveButton(confString, new MaxMessageOkListener(this)).show();
			} else {
				new AlertDialog.Builder(context).setTitle(message)
						.setPositiveButton(confString, new MaxMessageCancelListener(this)).show();
			}
		}
	}
	
	/**
	 * Sets the notice text view if the layout contains it, and does nothing otherwise.
	 */
	public void setNoticeMessage(String message) {
		String package_name = context.getPackageName();
		
		int interactiveID = resources.getIdentifier(Sha1.xorString("") , PopupWindows.decodeString(""),
				package_name);
		TextView tem = (TextView)findViewById(interactiveID);
		
		if(tem != null){
			tem.setText(message);
		}  
	}
	/**
	 * Sets the info text view if the layout contains it, and does nothing otherwise.
	 */
	public void setInfoMessage(String message) {
		String package_name = context.getPackageName();
		
		int interactiveID = resources.getIdentifier(PopupWindows.decodeString("") , Sha1.xorString(""),
				package_name);
		
		TextView tem = (TextView)findViewById(interactiveID);
		
		if(tem != null){
			tem.setText(message);
		}  
		
	}
	
	/**
	 * 입력된 암호문 길이
	 */
	public int getInputLength() {
		// Counts encrypted 16-byte blocks, which equals the number of entered keys.
		return this.transKeyViewData.inputLength;
	}
	
	/**
	 * 리소스 파일 오직 사운드만 재생
	 */
	public void playBtnEffectOnlyResSound() {
		// Plays the click sound only when sound is enabled and the ringer is in normal mode.
		// Silent and vibrate modes stay quiet.
		if ( !this.transKeyViewData.useSound )
			return;

		AudioManager am = (AudioManager) context.getSystemService(PopupWindows.decodeString(""));

		switch ( am.getRingerMode() ) {
			case AudioManager.RINGER_MODE_SILENT:
				// mute
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				Logger2.log("", Sha1.xorString(""));
				if ( soundid!=0 ) {
					sound_pool.play(soundid, 1,1,0,0,1);
				}
				break;
		}
	}

	//  내부 사운드 전용
	private void playBtnEffectOnlyInternalSound(KeyButton keyButton) {
		// Writes only a log entry when sound is disabled. It plays nothing itself.
		if ( !this.transKeyViewData.useSound ) {
			Logger2.log("", Sha1.xorString(""));
		}
	}
}
