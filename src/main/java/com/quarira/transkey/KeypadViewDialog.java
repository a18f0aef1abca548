/*
 * Builds an on-screen keypad as a RelativeLayout. Each constructor stores display options and
 * calls initKeypad, which fills keyChars from the mode's character table and spreads blank keys
 * through it, either at random or at the blank positions of a given buffer. initKeypad then
 * inflates a layout, sizes keys in computeLayout and creates KeyButton views in buildKeyboard.
 * Each real character key is registered through addKey with pixel bounds in buttonsByIndex;
 * findKeyAt searches these during onInterceptTouchEvent to highlight the key under the finger and
 * report releases to the IKeypadActionListener, while plain taps go through onClick. computeLayout
 * must run before buildKeyboard, since scaleFactor, the margins and positionMap feed every key
 * size.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.crypto2.Sha1;
import com.quarira.transkey.pattern.zhanghai.PemStrings;
import com.quarira.transkey.util.Logger2;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class KeypadViewDialog extends RelativeLayout
		implements View.OnClickListener, View.OnTouchListener
{
	/**
	 * Control key codes are negative, so setKeyBackground and setKeyImage can tell them apart from
	 * character keys, whose codes start at zero. KEY_SPACE also marks blank and disabled keys.
	 */
	public static final int KEY_CAPS = -5;
	public static final int KEY_DELETE = -2;
	public static final int KEY_LANGUAGE = -7;
	public static final int KEY_DONE = -4;
	public static final int KEY_SYMBOLS = -10;
	private static final String DEFAULT_TEXT = "";
	public static final int KEY_CLEAR = -3;
	public static final int KEY_SHIFT = -1;
	public static final int KEY_BACK = -6;
	public static final int KEY_CLOSE = -8;
	private static final String PLACEHOLDER_TEXT = "";
	public static final int KEY_SPACE = -9;

	/**
	 * Resource names of the five key rows. buildKeyboard fills indices 0 to 3 with character keys
	 * and index 4 with the control-key row.
	 */
	static final String[] ROW_IDS = new String[] { Sha1.xorString(""), PemStrings.decode(""),
			Sha1.xorString(""), PemStrings.decode(""), Sha1.xorString("") };

	/**
	 * Keys registered by addKey, keyed by the code passed to it. findKeyAt scans only these
	 * entries, so a key not added here has no hit bounds.
	 */
	Map<Integer, Object> buttonsByIndex = new HashMap<Integer, Object>();

	private static int[] MODE4_CHARS = new int[] {};
	private static int[] MODE5_CHARS = new int[] {};
	private static int[] MODE6_CHARS = new int[] {};
	private static int[] MODE7_CHARS = new int[] {};
	private static int[] MODE8_CHARS = new int[] {};
	private static int[] MODE9_CHARS = new int[] {};
	static String LOWER_RES_NAME = "";
	static String BLANK_RES_NAME = "";
	/**
	 * Indices into KEY_PREFIXES, which buildKeyboard and computeLayout join with a number or
	 * suffix to form drawable names.
	 */
	static int PREFIX_LOWER = 0;
	static int PREFIX_UPPER = 1;
	static int PREFIX_DIGIT = 2;
	static int PREFIX_SYMBOL = 3;
	static int PREFIX_DIGIT_MODE4 = 4;
	static int PREFIX_SPECIAL = 5;
	static int PREFIX_ALT = 6;
	static String KEY_PREFIXES[] = { PemStrings.decode(""),
			Sha1.xorString(""),
			PemStrings.decode(""), Sha1.xorString(""),
			PemStrings.decode(""), Sha1.xorString(""),
			PemStrings.decode("") };
	static int ROW_SIZES[] = { MODE5_CHARS.length, MODE6_CHARS.length,
			MODE7_CHARS.length, MODE8_CHARS.length, MODE9_CHARS.length };
	static final int[][] LAYOUT_MAP_DEFAULT = {};
	static final int[][] LAYOUT_MAP_ALT = {};
	static final int[][] LAYOUT_MAP_MODE4 = {};

	Context context;
	LayoutInflater layoutInflater;
	Resources resources;
	String packageName;
	View keyboardView;
	/**
	 * Key under the finger at ACTION_DOWN, and whether the finger has since moved off it. Together
	 * they decide whether ACTION_UP sends a key event from onInterceptTouchEvent.
	 */
	protected KeyButton touchDownKey;
	protected boolean dragged;
	KeyButton hoverKey = null;
	private int keyBgRes;
	private int specialKeyBgRes;
	private int keyPressedBgRes;
	private int mode4BgRes;
	private int specialKeyPressedBgRes;
	IKeypadActionListener actionListener;
	int keyWidth = 0;
	int keyHeight = 0;
	int firstKeyWidth = 0;
	int touchX = 0;
	int touchY = 0;
	/**
	 * Ids of the currently and previously highlighted keys, with 0 meaning none, so moving within
	 * the same key does not redraw its background.
	 */
	int lastHoverId = 0;
	int hoverId = 0;

	private boolean usable = true;
	private String specialChars = "";
	/**
	 * Counts of mode 9 special characters per band of key positions: 0 to 8, 9 to 18, 19 to 27 and
	 * 28 to 31.
	 */
	private int[] rowButtonCounts = new int[4];
	public int keypadMode;
	int rowLimit = 4;
	int screenWidth = 0;
	int screenHeight = 0;
	float displayScale = 0;
	float density = 1.0f;
	float scaleFactor = 0;
	private float ratio = 0.0f;
	private float totalWidth = 0.0f;
	int rowOffsetTop = 0;
	int rowGap = 0;
	int edgeMargin = 0;
	int nonEdgeMargin = 0;
	int midMarginMode4 = 0;
	int midMargin = 0;
	int layoutVariant = 0;
	boolean masked = false;
	int extraBottomMargin = 0;
	private int rowSpacing = 0;
	private int topOffset = 0;
	private boolean showDescriptions = false;

	private boolean useSpecialLayout = false;
	boolean backspaceHighlight = false;
	int fullWidth = 0;
	boolean soundDisabled = false;
	int interceptMode = 0;
	boolean lowerCaseFlag = false;
	int labelStyle = 0;

	/**
	 * Key characters in display order, with ' ' entries standing for blank keys.
	 */
	StringBuffer keyChars;
	private boolean randomized = false;
	private final int keysPerRow = 11;
	/**
	 * Maps n, from 1 to keys per row, to the scaled width of n keys plus the gaps between them.
	 * snapToGrid rounds widths to these values.
	 */
	Map<Integer, Integer> positionMap;
	DeviceMetrics metrics;
	private final int rowCountA = 4;
	private final int rowCountB = 4;
	private final int keysPerRowMode4 = 4;
	private final int sidePadding = 10;
	private final float designWidth = 480.0f;
	private final float designHeight = 800.0f;

	/**
	 * Fields are assigned before initKeypad because it builds the whole view at once.
	 * computeLayout, applyKeyMargins and buildKeyboard read these values during that call.
	 */
	public KeypadViewDialog(Context context, int keypadType, int rowLimit, int layoutVariant,
			boolean masked, int extraBottomMargin,
			int rowSpacing, int topOffset, boolean backspaceHighlight,
			int fullWidth, boolean soundDisabled, int interceptMode,
			boolean showDescriptions, boolean useSpecialLayout, boolean lowerCaseFlag,
			int labelStyle, boolean randomized)
	{
		super(context);
		this.extraBottomMargin = extraBottomMargin;
		this.backspaceHighlight = backspaceHighlight;
		this.rowSpacing = rowSpacing;
		this.topOffset = topOffset;
		this.showDescriptions = showDescriptions;
		this.useSpecialLayout = useSpecialLayout;
		this.labelStyle = labelStyle;
		this.lowerCaseFlag = lowerCaseFlag;
		this.fullWidth = fullWidth;
		this.randomized = randomized;
		this.initKeypad(keypadType, rowLimit, null, layoutVariant, masked, soundDisabled, interceptMode);
	}

	/**
	 * Same build path with no preset blank layout, so blanks are placed at random. Fields not
	 * passed here keep their defaults.
	 */
	public KeypadViewDialog(Context context, int mode, int rowLimit, int layoutVariant,
			boolean masked, int fullWidth,
			boolean soundDisabled, int interceptMode, int rowSpacing, int topOffset,
			boolean showDescriptions, boolean useSpecialLayout, int labelStyle)
	{
		super(context);
		this.fullWidth = fullWidth;
		this.rowSpacing = rowSpacing;
		this.topOffset = topOffset;
		this.topOffset = topOffset;
		this.showDescriptions = showDescriptions;
		this.useSpecialLayout = useSpecialLayout;
		this.labelStyle = labelStyle;
		this.initKeypad(mode, rowLimit, null, layoutVariant, masked, soundDisabled, interceptMode);
	}

	/**
	 * buf gives the blank positions to reuse through copySpaceMarks instead of shuffling.
	 */
	public KeypadViewDialog(Context context, int mode, int rowLimit, StringBuffer buf, int layoutVariant,
			boolean masked, int extraBottomMargin, int rowSpacing, boolean backspaceHighlight,
			int fullWidth, boolean soundDisabled, int interceptMode, boolean randomized)
	{
		super(context);
		this.extraBottomMargin = extraBottomMargin;
		this.backspaceHighlight = backspaceHighlight;
		this.rowSpacing = rowSpacing;
		this.fullWidth = fullWidth;
		this.randomized = randomized;
		this.initKeypad(mode, rowLimit, buf, layoutVariant, masked, soundDisabled, interceptMode);
	}

	public KeypadViewDialog(Context context, int mode, int rowLimit, StringBuffer buf, int layoutVariant,
			boolean masked, int fullWidth, boolean soundDisabled, int interceptMode,
			boolean randomized)
	{
		super(context);
		this.fullWidth = fullWidth;
		this.randomized = randomized;
		this.initKeypad(mode, rowLimit, buf, layoutVariant, masked, soundDisabled, interceptMode);
	}

	/**
	 * Inserts blank keys into keyChars. paddedLength is the target length with rowLimit blanks
	 * added, and the loops track progress by reading the buffer length after each insert.
	 */
	private void shuffleKeyChars()
	{
		int originalLength = keyChars.length();
		int paddedLength = rowLimit + originalLength;
		try
		{
			SecureRandom rnd = SecureRandom.getInstance(Sha1.xorString(""));
			switch (keypadMode)
			{
				case 5:
				case 6:
				{
					// one blank per row at a random position
					int index = rnd.nextInt(11);
					// Each insert shifts later characters right by one, so the fixed offsets that
					// follow apply to the buffer as already changed by the earlier inserts.
					keyChars.insert(index + 0, ' ');
					index = rnd.nextInt(11);
					keyChars.insert(index + 11, ' ');
					index = rnd.nextInt(10);
					keyChars.insert(index + 22, ' ');
					index = rnd.nextInt(11);
					keyChars.insert(index + 22, ' ');
					index = rnd.nextInt(8);
					keyChars.insert(index + 33, ' ');
					break;
				}
				case 7:
				case 8:
				{
					// One blank goes into the first keysPerRow positions, and the others land from
					// keysPerRow up to keysPerRow plus gap. With rowLimit 4, the first insert plus
					// three loop passes give four blanks, because originalLength is only raised to
					// the buffer length inside the loop.
					int spaceCount = keysPerRow;
					int gap = originalLength - spaceCount;

					int index = rnd.nextInt(spaceCount);
					keyChars.insert(index, ' ');

					while (originalLength < paddedLength)
					{
						int idx = rnd.nextInt(gap);
						keyChars.insert(idx + spaceCount, ' ');
						int newLength = keyChars.length();
						if (originalLength < newLength)
							originalLength = newLength;
					}
					break;
				}
				default:
				{
					// Blanks can go anywhere in the buffer. With rowLimit 4 the loop runs four
					// times, and each pass widens the random range by one.
					while (originalLength < paddedLength)
					{
						int rand = rnd.nextInt(originalLength);
						keyChars.insert(rand, ' ');
						int newLength = keyChars.length();
						if (originalLength < newLength)
							originalLength = newLength;
					}
					break;
				}
			} // switch
		} catch (NoSuchAlgorithmException nsae)
		{
			Logger2.debug(PemStrings.decode(""),
					nsae.getStackTrace().toString());
		}

		// Mode 9 appends characters after the blanks are placed, so these stay at the end and are
		// not mixed among the blanks.
		if (keypadMode == 9)
			keyChars.append(Sha1.xorString(""));
	}

	/**
	 * Creates all key views: character and blank keys in rows 0 to 3, then control keys in row 4.
	 * It relies on scaleFactor, the margins and positionMap set by computeLayout.
	 */
	protected void buildKeyboard()
	{
		// Unless KeypadView.initState is 2, it only shows a warning and marks the keypad unusable,
		// which isUsable then reports.
		if (KeypadView.initState != 2)
		{
			Toast.makeText(context, Sha1.xorString(""),
					Toast.LENGTH_LONG).show();
			usable = false;
			return;
		}
		specialChars = TransKeyDialog.specialChars;
		int specialButtons[][];
		if (randomized)
		{
			// In randomized mode the control keys come from an ordered map, so the order of the
			// put calls matters. Each entry's first column is later joined to a resource prefix,
			// and its second column becomes the key code.
			final LinkedHashMap<Integer, Integer> map = new LinkedHashMap<Integer, Integer>();
			map.put(1, KEY_BACK);
			map.put(0, KEY_CLOSE);
			map.put(2, KEY_DELETE);
			map.put(3, KEY_SHIFT);
			map.put(4, KEY_DONE);
			map.put(9, KEY_SYMBOLS);
			map.put(5, KEY_CAPS);
			specialButtons = Utils.convertMapToArray(map);
		}
		else
		{
			specialButtons = LAYOUT_MAP_DEFAULT;
		}

		int numPerRow = keysPerRow;
		// Mode 4 uses its own control layout and four keys per row instead of eleven.
		if (keypadMode == 4)
		{
			specialButtons = LAYOUT_MAP_MODE4;
			resources.getIdentifier(LOWER_RES_NAME, PemStrings.decode(""), packageName);
			numPerRow = keysPerRowMode4;
		}
		else
		{
			if (keypadMode == 9)
			{
				if (randomized)
				{
					final LinkedHashMap<Integer, Integer> map = new LinkedHashMap<Integer, Integer>();
					map.put(1, KEY_BACK);
					map.put(0, KEY_CLOSE);
					map.put(2, KEY_CLEAR);
					map.put(3, KEY_SHIFT);
					map.put(4, KEY_DONE);
					map.put(9, KEY_SYMBOLS);
					map.put(5, KEY_CAPS);
					specialButtons = Utils.convertMapToArray(map);
				}
				else
				{
					specialButtons = LAYOUT_MAP_ALT;
				}
			}
			resources.getIdentifier(BLANK_RES_NAME, Sha1.xorString(""), packageName);
		}

		// build the MAIN part of the layout
		int i = 0;
		int rowNdx, colNdx;
		int availRows = 4;
		int size = 0;
		// size is the number of real characters for the mode. Placement stops once charCount
		// reaches it, but blanks met before that point are still placed.
		switch (keypadMode)
		{
		case 4:
			size = MODE4_CHARS.length;
			break;
		case 5:
			size = MODE5_CHARS.length;
			break;
		case 6:
			size = MODE6_CHARS.length;
			break;
		case 7:
			size = MODE7_CHARS.length;
			break;
		case 8:
			size = MODE8_CHARS.length;
			break;
		case 9:
			size = MODE9_CHARS.length;
			break;
		}

		String resName = null;
		// Background ids must be loaded before any setKeyImage call, because that call applies
		// them.
		loadBackgroundIds();
		int specialCount = 0;
		int charCount = 0;
		for (rowNdx = 0; rowNdx < availRows; ++rowNdx)
		{
			// Mode 4 has only three character rows.
			if (keypadMode == 4 && rowNdx == 3)
				break;
			final int rowId = resources.getIdentifier(ROW_IDS[rowNdx], PemStrings.decode(""),
					packageName);
			final LinearLayout row = (LinearLayout) findViewById(rowId);
			for (colNdx = 0; colNdx < numPerRow; ++colNdx)
			{
				LinearLayout.LayoutParams imgLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				applyKeyMargins(imgLP, btnLP, colNdx, rowNdx);

				// Row 3 starts with a control key at column 0 and ends with a delete key at column
				// 8, which closes the row. specialCount records how many control keys row 3 took,
				// so the control row skips that many entries.
				if (rowNdx == 3)
				{
					if (colNdx == 0)
					{
						switch (keypadMode)
						{
						case 6:
						case 8:
							resName = lowerCaseFlag ? new StringBuilder().insert(0, KEY_PREFIXES[PREFIX_SPECIAL]).append(Sha1.xorString("")).toString()
									: new StringBuilder().insert(0, KEY_PREFIXES[PREFIX_SPECIAL]).append(PemStrings.decode("")).toString();
							break;
						default:
							resName = new StringBuilder().insert(0, KEY_PREFIXES[PREFIX_SPECIAL]).append(Sha1.xorString("")).toString();
							break;
						}
						KeyButton btnCaps = new KeyButton(context,
								LAYOUT_MAP_DEFAULT[0][1]);
						final Rect bounds = setKeyImage(btnCaps, resName, new StringBuilder().insert(0, resName).append(PemStrings.decode("")).toString());
						btnCaps.setOnClickListener(this);
						imgLP.width = snapToGrid(Math.round(bounds.right
								* scaleFactor));
						imgLP.height = Math.round(bounds.bottom * scaleFactor);
						btnCaps.setLayoutParams(imgLP);
						btnCaps.setFocusable(false);
						switch (keypadMode)
						{
						case 6:
						case 8:
							btnCaps.setContentDescription(Sha1.xorString(""));
							break;
						default:
							btnCaps.setContentDescription(PemStrings.decode(""));
							break;
						}
						row.addView(btnCaps);
						if (soundDisabled)
							btnCaps.setSoundEffectsEnabled(false);
						++specialCount;
						// Width of the first row 3 key. addKey compares it with keyWidth to shift
						// row 3 hit bounds by one or two columns.
						firstKeyWidth = Math.round((bounds.right - bounds.left)
								* scaleFactor);
					}
					if (colNdx == 8)
					{
						resName = new StringBuilder().insert(0, KEY_PREFIXES[PREFIX_SPECIAL]).append(LAYOUT_MAP_DEFAULT[1][0]).toString();
						KeyButton btnDelete = new KeyButton(context,
								LAYOUT_MAP_DEFAULT[1][1]);
						final Rect bounds = setKeyImage(btnDelete, resName, new StringBuilder().insert(0, resName).append(Sha1.xorString("")).toString());
						btnDelete.setOnClickListener(this);
						imgLP.width = snapToGrid(Math.round(bounds.right
								* scaleFactor));
						imgLP.height = Math.round(bounds.bottom * scaleFactor);
						btnDelete.setLayoutParams(imgLP);
						btnDelete.setFocusable(false);
						if (showDescriptions)
						{
							btnDelete.setContentDescription(PemStrings.decode(""));
						}
						else
						{
							btnDelete.setContentDescription(Sha1.xorString(""));
						}
						row.addView(btnDelete);
						if (soundDisabled)
							btnDelete.setSoundEffectsEnabled(false);
						++specialCount;
						break;
					}
				}
				// Ends the row when keyChars runs out. i is shared across rows, so each row
				// continues where the previous one stopped.
				if (i >= keyChars.length())
				{
					break;
				}
				char c = keyChars.charAt(i++);

				// Blank keys get only a touch listener, which returns false, and they are not
				// passed to addKey. They therefore have no click handling and no hit bounds.
				if (c == ' ')
				{
					// add blank
					KeyButton blankButton = new KeyButton(context, KEY_SPACE);
					resName = (keypadMode == 4) ? LOWER_RES_NAME : BLANK_RES_NAME;
					final Rect bounds = setKeyImage(blankButton, resName, resName);
					blankButton.setOnTouchListener(this);
					btnLP.width = snapToGrid(Math.round(bounds.right * scaleFactor));
					btnLP.height = Math.round(bounds.bottom * scaleFactor);
					blankButton.setLayoutParams(btnLP);
					if (showDescriptions)
					{
						blankButton.setContentDescription("");
					}
					else
					{
						blankButton.setContentDescription("");
					}
					row.addView(blankButton);
				}
				else if (size <= charCount)
				{
					break;
				}
				else
				{
					// Characters are stored encoded and are decoded with TransKeyCipher.DEC_WORD
					// before an image is chosen.
					char ch = (char) TransKeyCipher.DEC_WORD(c);
					// The image name is a prefix plus an index. A lower-case letter uses its
					// alphabet position, so 'c' gives 2, while digits and symbols use charCount,
					// the count of real characters placed so far. Symbols at charCount 21 or more
					// subtract 11, so charCount 25 gives symbol index 14.
					if (Character.isLowerCase(ch))
					{
						resName = new StringBuilder().insert(0, KEY_PREFIXES[PREFIX_LOWER]).append(ch - 'a').toString();
					}
					else if (Character.isUpperCase(ch))
					{
						resName = new StringBuilder().insert(0, KEY_PREFIXES[PREFIX_UPPER]).append(ch - 'A').toString();
					}
					else if (Character.isDigit(ch))
					{
						if (keypadMode == 4) {
							resName = new StringBuilder().insert(0, KEY_PREFIXES[PREFIX_DIGIT_MODE4]).append(charCount).toString();
						} else {
							resName = new StringBuilder().insert(0, KEY_PREFIXES[PREFIX_DIGIT]).append(charCount).toString();
						}
					}
					else if (Character.isSpace(ch))
					{
						// Nothing to do
					}
					else if ((charCount >= 10) && (charCount < 21))
					{
						resName = new StringBuilder().insert(0, KEY_PREFIXES[PREFIX_DIGIT]).append(charCount).toString();
					}
					else
					{
						final int symbolIndex = (charCount >= 21) ? charCount - 11 : charCount;
						resName = new StringBuilder().insert(0, KEY_PREFIXES[PREFIX_SYMBOL]).append(symbolIndex).toString();
					}

					// The key code is charCount, the position among real characters, not the
					// character itself.
					KeyButton button = new KeyButton(context, charCount);

					if (showDescriptions)
					{
						button.setContentDescription(getKeyDescription(String
								.valueOf(ch)));
					}
					else
					{
						button.setContentDescription(PemStrings.decode(""));
					}

					// isSpecialChar is true only in mode 9. Such characters become blank-looking
					// keys with no listeners, are counted in rowButtonCounts by position, and are
					// recoded as KEY_SPACE.
					if (!isSpecialChar(ch))
					{
						button.setClickable(true);
						button.setOnTouchListener(this);
						button.setOnClickListener(this);
					}
					else
					{
						resName = BLANK_RES_NAME;
						if (button.keyCode <= 8)
						{
							++rowButtonCounts[0];
						}
						else if (button.keyCode <= 18)
						{
							++rowButtonCounts[1];
						}
						else if (button.keyCode <= 27)
						{
							++rowButtonCounts[2];
						}
						else if (button.keyCode <= 31)
						{
							++rowButtonCounts[3];
						}
						button.keyCode = KEY_SPACE;
					}
					final Rect bounds = setKeyImage(button, resName, new StringBuilder().insert(0, resName).append(Sha1.xorString("")).toString());
					// Character key widths are not snapped to positionMap, unlike control and
					// blank keys.
					btnLP.width = Math.round(bounds.right * scaleFactor);
					btnLP.height = Math.round(bounds.bottom * scaleFactor);
					button.setLayoutParams(btnLP);
					button.setFocusable(false);
					row.addView(button);
					++charCount;
					// addKey receives the decoded character as its code, so buttonsByIndex is
					// keyed by character and a repeated character replaces the earlier entry.
					addKey(button, ch, resName, rowNdx, colNdx);
					if (soundDisabled)
						button.setSoundEffectsEnabled(false);
				}
			}
		}

		// build the SPECIAL part of the layout
		final int rowId = resources.getIdentifier(ROW_IDS[4], PemStrings.decode(""), packageName);
		final LinearLayout row = (LinearLayout) findViewById(rowId);
		int specialNdx = 0;
		// special keys already placed in the main rows are skipped
		for (rowNdx = specialCount; rowNdx < specialButtons.length; ++rowNdx)
		{
			// A KEY_SYMBOLS entry is passed over by moving on to the next entry.
			if (specialButtons[rowNdx][1] == KEY_SYMBOLS)
				++rowNdx;
			LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			btnLP.topMargin = rowGap;
			btnLP.bottomMargin = rowGap;
			// The first control key gets the edge margin on its left and the rest get the inner
			// margin. The last key also gets the edge margin on its right.
			if (specialNdx == 0)
			{
				++specialNdx;
				btnLP.leftMargin = edgeMargin;
				btnLP.rightMargin = 0;
			}
			else
			{
				if (keypadMode == 4)
				{
					btnLP.leftMargin = midMarginMode4;
					btnLP.rightMargin = 0;
				}
				else
				{
					btnLP.leftMargin = midMargin;
					btnLP.rightMargin = 0;
				}
				++specialNdx;
			}
			if (keypadMode == 4)
				resName = new StringBuilder().insert(0, KEY_PREFIXES[PREFIX_ALT]).append(specialButtons[rowNdx][0]).toString();
			else
				resName = new StringBuilder().insert(0, KEY_PREFIXES[PREFIX_SPECIAL]).append(specialButtons[rowNdx][0]).toString();
			KeyButton btnSpecial = new KeyButton(context, specialButtons[rowNdx][1]);

			// For these resource names, labelStyle picks a suffixed variant. Other styles keep the
			// base name.
			if (resName.equals(Sha1.xorString(""))
					|| resName.equals(PemStrings.decode(""))
					|| resName.equals(Sha1.xorString(""))
					|| resName.equals(PemStrings.decode(""))
					|| resName.equals(Sha1.xorString(""))
					|| resName.equals(PemStrings.decode(""))
					|| resName.equals(Sha1.xorString(""))
					|| resName.equals(PemStrings.decode(""))
					|| resName.equals(Sha1.xorString(""))
					|| resName.equals(PemStrings.decode("")))
			{
				switch (labelStyle)
				{
				case 1:
					resName = new StringBuilder().insert(0, resName).append(Sha1.xorString("")).toString();
					break;
				case 2:
					resName = new StringBuilder().insert(0, resName).append(PemStrings.decode("")).toString();
					break;
				case 3:
					resName = new StringBuilder().insert(0, resName).append(Sha1.xorString("")).toString();
					break;
				case 4:
					resName = new StringBuilder().insert(0, resName).append(Sha1.xorString("")).toString();
					break;
				case 5:
					resName = new StringBuilder().insert(0, resName).append(Sha1.xorString("")).toString();
					break;
				case 6:
					resName = new StringBuilder().insert(0, resName).append(PemStrings.decode("")).toString();
					break;
				case 7:
					resName = new StringBuilder().insert(0, resName).append(PemStrings.decode("")).toString();
					break;
				default:
					break;
				}
			}

			final Rect bounds = setKeyImage(btnSpecial, resName, new StringBuilder().insert(0, resName).append(PemStrings.decode("")).toString());
			btnSpecial.setOnClickListener(this);
			if (rowNdx == specialButtons.length - 1)
				btnLP.rightMargin = edgeMargin;

			btnLP.width = snapToGrid(Math.round(bounds.right * scaleFactor));
			btnLP.height = Math.round(bounds.bottom * scaleFactor);
			btnSpecial.setLayoutParams(btnLP);
			btnSpecial.setFocusable(false);
			if (btnSpecial.keyCode == KEY_SHIFT)
				btnSpecial.setContentDescription(Sha1.xorString(""));
			else if (btnSpecial.keyCode == KEY_DELETE)
				btnSpecial.setContentDescription(PemStrings.decode(""));
			else if (btnSpecial.keyCode == KEY_CLEAR)
				btnSpecial.setContentDescription(Sha1.xorString(""));
			else if (btnSpecial.keyCode == KEY_CAPS)
				btnSpecial.setContentDescription(PemStrings.decode(""));
			else if (btnSpecial.keyCode == KEY_SYMBOLS)
				btnSpecial.setContentDescription(Sha1.xorString(""));
			else if (btnSpecial.keyCode == KEY_CLOSE)
				btnSpecial.setContentDescription(PemStrings.decode(""));
			// With showDescriptions, the Done key gets its own description. Without it, every key
			// not handled above gets one generic description.
			if (showDescriptions)
			{
				if (btnSpecial.keyCode == KEY_DONE)
				{
					btnSpecial.setContentDescription(Sha1.xorString(""));
				}
			}
			else
			{
				if (btnSpecial.keyCode != KEY_SHIFT
						&& btnSpecial.keyCode != KEY_DELETE
						&& btnSpecial.keyCode != KEY_CLEAR
						&& btnSpecial.keyCode != KEY_CAPS
						&& btnSpecial.keyCode != KEY_SYMBOLS
						&& btnSpecial.keyCode != KEY_CLOSE)
				{
					btnSpecial.setContentDescription(Sha1.xorString(""));
				}
			}

			row.addView(btnSpecial);
			// Only the close key is long-clickable.
			if (specialButtons[rowNdx][1] == KEY_CLOSE)
				btnSpecial.setLongClickable(true);
			if (soundDisabled)
				btnSpecial.setSoundEffectsEnabled(false);
		}
	}

	/**
	 * Copies blank positions from src into tgt by inserting a blank at each index where src has
	 * one. Scanning upward lets each insert account for the earlier ones: for src "a b" and tgt
	 * "ab" the result is "a b". tgt is expected to equal src with its blanks removed.
	 */
	private void copySpaceMarks(StringBuffer src, StringBuffer tgt)
	{

		for (int i = 0, end = src.length(); i < end; ++i)
		{
			if (src.charAt(i) == ' ')
				tgt.insert(i, ' ');
		}
	}

	/**
	 * Sets the margins for one cell: imgLP is used for control images in row 3, and btnLP for
	 * character and blank keys. Both start rowGap plus rowSpacing below the row above, and only
	 * btnLP adds topOffset in row 0.
	 */
	private void applyKeyMargins(LinearLayout.LayoutParams imgLP, LinearLayout.LayoutParams btnLP, int columnNdx, int rowNdx)
	{
		btnLP.topMargin = rowGap + rowSpacing;
		btnLP.bottomMargin = 0;
		imgLP.topMargin = rowGap + rowSpacing;
		imgLP.bottomMargin = 0;
		if (rowNdx == 0)
			btnLP.topMargin += topOffset;
		if (columnNdx == 0)
		{
			imgLP.leftMargin = edgeMargin;
			imgLP.rightMargin = 0;
			// Outside mode 4, row 3 already has a control image at its edge, so the first
			// character key there takes the inner margin.
			if (rowNdx == 3 && keypadMode != 4)
			{
				btnLP.leftMargin = nonEdgeMargin;
				btnLP.rightMargin = 0;
			}
			else
			{
				btnLP.leftMargin = edgeMargin;
				btnLP.rightMargin = 0;
			}
		}
		else
		{
			if (keypadMode == 4)
			{
				btnLP.leftMargin = midMarginMode4;
				btnLP.rightMargin = 0;
				imgLP.leftMargin = midMargin;
				imgLP.rightMargin = 0;
			}
			else
			{
				btnLP.leftMargin = nonEdgeMargin;
				btnLP.rightMargin = 0;
				imgLP.leftMargin = midMargin;
				imgLP.rightMargin = 0;
			}
		}
		if (rowNdx == 3)
		{
			Logger2.debug("",
					new StringBuilder().insert(0, PemStrings.decode("")).append(screenWidth).append(Sha1.xorString(""))
							.append(screenHeight).append(PemStrings.decode("")).append(extraBottomMargin).toString());

			// Row 3 gets extraBottomMargin below it only when the screen size is known and the
			// margin is at least 1. Values of 50 or more are clamped to 50, and the field itself
			// keeps the clamped value.
			if ((screenHeight != 0) && (screenWidth != 0) && (extraBottomMargin >= 1))
			{
				if (extraBottomMargin >= 50)
				{
					extraBottomMargin = 50;
					Logger2.debug("",
							new StringBuilder().insert(0, Sha1.xorString("")).append(extraBottomMargin).toString());
					btnLP.bottomMargin = extraBottomMargin;
					imgLP.bottomMargin = extraBottomMargin;
				}
				else
				{
					Logger2.debug("",
							new StringBuilder().insert(0, PemStrings.decode("")).append(extraBottomMargin).toString());
					btnLP.bottomMargin = extraBottomMargin;
					imgLP.bottomMargin = extraBottomMargin;
				}
			}
		}
	}

	/**
	 * Order matters: the character table fills keyChars, resources are fetched, blanks are added,
	 * the layout is inflated, and computeLayout sets sizes before buildKeyboard uses them. A mode
	 * outside 4 to 9 leaves keyChars empty.
	 */
	private void initKeypad(int mode, int rowLimit, StringBuffer buf, int layoutVariant,
			boolean masked, boolean soundDisabled, int interceptMode)
	{
		keypadMode = mode;
		this.rowLimit = rowLimit;
		keyChars = new StringBuffer(50);
		this.layoutVariant = layoutVariant;
		this.masked = masked;
		this.soundDisabled = soundDisabled;
		this.interceptMode = interceptMode;
		int i;
		switch (keypadMode)
		{
		case 4: {
			for (i = 0; i < MODE4_CHARS.length; ++i)
				keyChars.append((char) MODE4_CHARS[i]);
			break;
		}
		case 5: {
			for (i = 0; i < MODE5_CHARS.length; ++i)
				keyChars.append((char) MODE5_CHARS[i]);
			break;
		}
		case 6: {
			for (i = 0; i < MODE6_CHARS.length; ++i)
				keyChars.append((char) MODE6_CHARS[i]);
			break;
		}
		case 7: {
			for (i = 0; i < MODE7_CHARS.length; ++i)
				keyChars.append((char) MODE7_CHARS[i]);
			break;
		}
		case 8: {
			for (i = 0; i < MODE8_CHARS.length; ++i)
				keyChars.append((char) MODE8_CHARS[i]);
			break;
		}
		case 9: {
			for (i = 0; i < MODE9_CHARS.length; ++i)
				keyChars.append((char) MODE9_CHARS[i]);
			break;
		}
		}

		this.context = this.getContext();
		this.resources = this.getResources();
		this.packageName = this.context.getPackageName();
		// With no buffer the blanks are placed at random; otherwise they copy the blank positions
		// of the given buffer.
		if (buf == null)
			this.shuffleKeyChars();
		else
			copySpaceMarks(buf, keyChars);

		// initialize rows
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		final int rowId = resources.getIdentifier(PemStrings.decode(""),
				Sha1.xorString(""), packageName);
		layoutInflater = (LayoutInflater) context.getSystemService(PemStrings.decode(""));
		keyboardView = layoutInflater.inflate(rowId, null);
		this.addView(keyboardView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		computeLayout();
		buildKeyboard();
		this.setOnTouchListener(this);
	}

	/**
	 * Reads screen metrics and fits one row of keys into the available width. Example: fullWidth
	 * 1080, scale factor 3, 11 keys and a key image 80 wide give side padding 30 and remaining
	 * width 1080 - 60 - 8 = 1012. The divisor is 80*11 + 4*10 = 920, so scaleFactor is 1.1,
	 * margins are round(4.4) = 4 and scaled keys are 88 wide.
	 */
	protected int computeLayout()
	{
		metrics = new DeviceMetrics();
		metrics.init(context);
		metrics.measure();
		screenHeight = metrics.getHeight();
		screenWidth = metrics.getWidth();
		displayScale = metrics.getDensity();
		density = metrics.getScaleFactor();
		int screenWidth = this.screenWidth;
		// ratio is the screen width over the 480 design width in landscape, or over the 800 design
		// height in portrait.
		if (metrics.isLandscape())
			ratio = screenWidth / designWidth;
		else
			ratio = screenWidth / designHeight;

		int dpi = metrics.dpi;
		// number of keys per row
		int numPerRow;
		if (keypadMode == 4)
			numPerRow = keysPerRowMode4;
		else
			numPerRow = this.keysPerRow;

		this.nonEdgeMargin = (int) ((4 * density) / 1.5f);
		edgeMargin = 4;

		int i;
		int resId;
		int width = fullWidth;
		// A fullWidth of 0, or one wider than the screen, means the screen width.
		if ((width == 0) || (width > this.screenWidth))
			width = this.screenWidth;
		fullWidth = width;

		nonEdgeMargin = 4;
		if (keypadMode == 4)
			resId = resources.getIdentifier(new StringBuilder().insert(0, KEY_PREFIXES[PREFIX_DIGIT_MODE4]).append(Sha1.xorString("")).toString(),
					PemStrings.decode(""), packageName);
		else
			resId = resources.getIdentifier(new StringBuilder().insert(0, KEY_PREFIXES[PREFIX_DIGIT]).append(Sha1.xorString("")).toString(),
					PemStrings.decode(""), packageName);

		// The width of one digit key image is the reference for scaling every key.
		int nonEdgeWidth = resources.getDrawable(resId).getIntrinsicWidth();
		float sidePadding = density * 10.0f;
		float remainingWidth = fullWidth - sidePadding * 2.0f - this.edgeMargin * 2;
		scaleFactor =
				remainingWidth / (nonEdgeWidth * numPerRow + this.nonEdgeMargin * (numPerRow - 1));
		int margin = Math.round(nonEdgeMargin * scaleFactor);
		nonEdgeMargin = margin;
		rowGap = margin;
		midMargin = margin;
		this.midMarginMode4 = margin;
		int buttonWidth = Math.round(nonEdgeWidth * scaleFactor);

		positionMap = new HashMap<Integer, Integer>();
		// In the 1.1 example, positionMap holds 88 for one key, 180 for two, 272 for three, and so
		// on.
		for (i = 0; i < numPerRow; ++i)
			positionMap.put(i + 1,
					Math.round(buttonWidth * (i + 1)
							+ nonEdgeMargin * i));

		// In the same example, totalWidth is 88*11 + 4*10 + 4*2 = 1016.
		totalWidth = buttonWidth * numPerRow
				+ nonEdgeMargin * (numPerRow - 1)
				+ edgeMargin * 2;

		return this.screenWidth;
	}

	/**
	 * Applies the drawable named resName to the button and returns its unscaled intrinsic size,
	 * which callers scale into layout params. Character keys get the image in front of a
	 * background chosen by interceptMode. Control and blank keys get a state list that shows
	 * selBkId while pressed. An exception yields an empty rect, which gives a zero-sized key.
	 */
	private Rect setKeyImage(KeyButton button, String resName, String selBkId)
	{
		// A blank key uses the same image whether pressed or not.
		if (resName.equals(BLANK_RES_NAME))
			selBkId = resName;

		try
		{
			final int imageId = resources.getIdentifier(resName, PemStrings.decode(""),
					packageName);
			Drawable buttonImage = resources.getDrawable(imageId);
			if (buttonImage == null)
				return null;

			if ((button.keyCode >= 0) && (!resName.equals(BLANK_RES_NAME)))
			{
				if (interceptMode == 1)
				{
					setPressedBackground(button);
				}
				else
				{
					setKeyBackground(button, false);
				}

				button.setImageDrawable(buttonImage);
			}
			else
			{
				final StateListDrawable bkSelector = new StateListDrawable();
				int selectedId = resources.getIdentifier(selBkId, Sha1.xorString(""),
						packageName);
				Drawable selectedImage = resources.getDrawable(selectedId);

				if (buttonImage != null)
				{
					bkSelector.addState(new int[] { -android.R.attr.state_pressed },
							buttonImage);
				}
				// With backspaceHighlight set, the delete key has no pressed image.
				if (!(backspaceHighlight && button.keyCode == KEY_DELETE)
						&& selectedImage != null)
				{
					bkSelector.addState(new int[] { android.R.attr.state_pressed },
							selectedImage);
				}
				button.setBackgroundDrawable(bkSelector);
			}
			return new Rect(0, 0, buttonImage.getIntrinsicWidth(),
					buttonImage.getIntrinsicHeight());
		} catch (Exception e)
		{
			Logger2.error(
					"",
					new StringBuilder().insert(0, PemStrings.decode("")).append(e.toString()).toString());
		}
		return new Rect(0, 0, 0, 0);
	}

	/**
	 * Sets a character key's background directly, for the manual highlight in
	 * onInterceptTouchEvent. Null keys and negative codes, meaning control and disabled keys, are
	 * ignored. Outside modes 4 and 9, codes below 10 get one normal background and higher codes
	 * get another.
	 */
	private void setKeyBackground(KeyButton button, boolean pressed)
	{
		if (button == null)
			return;
		if (button.keyCode < 0)
			return;
		if (pressed)
		{
			if (keypadMode == 4)
			{
				button.setBackgroundResource(specialKeyPressedBgRes);
			}
			else
			{
				button.setBackgroundResource(keyPressedBgRes);
			}
		}
		else
		{
			if (keypadMode == 4)
			{
				button.setBackgroundResource(mode4BgRes);
			}
			else {
				if (keypadMode == 9)
				{
					button.setBackgroundResource(specialKeyBgRes);
				}
				else
				{
					if (button.keyCode < 10)
					{
						button.setBackgroundResource(keyBgRes);
					}
					else
					{
						button.setBackgroundResource(specialKeyBgRes);
					}
				}
			}
		}
	}

	public int getMode()
	{
		return keypadMode;
	}

	/**
	 * Looks up the five background drawable ids used by setKeyBackground and setPressedBackground.
	 */
	private void loadBackgroundIds()
	{
		keyBgRes = resources.getIdentifier(Sha1.xorString(""),
				PemStrings.decode(""), packageName);
		specialKeyBgRes = resources.getIdentifier(Sha1.xorString(""),
				PemStrings.decode(""), packageName);
		keyPressedBgRes = resources.getIdentifier(Sha1.xorString(""),
				PemStrings.decode(""), packageName);
		mode4BgRes = resources.getIdentifier(Sha1.xorString(""),
				PemStrings.decode(""), packageName);
		specialKeyPressedBgRes = resources.getIdentifier(Sha1.xorString(""),
				PemStrings.decode(""), packageName);
	}

	/**
	 * Decodes a resource and rounds its corners by 12 pixels. The source bitmap is then recycled,
	 * since roundCorners has already drawn it into a new bitmap.
	 */
	public static Drawable createRoundedDrawable(Resources res, int id)
	{
		Bitmap squareBitmap = BitmapFactory.decodeResource(res, id);
		Bitmap output = roundCorners(squareBitmap, 12);
		Drawable d = new BitmapDrawable(res, output);
		squareBitmap.recycle();
		return d;
	}

	/**
	 * Chooses the same resources as setKeyBackground, but puts them in a pressed-state list so the
	 * platform switches backgrounds itself. It is used when interceptMode is 1, where
	 * onInterceptTouchEvent does no highlighting.
	 */
	private void setPressedBackground(KeyButton button)
	{
		if (button == null)
			return;
		if (button.keyCode < 0)
			return;
		int heldImage;
		int selectedImage;
		if (keypadMode == 4)
		{
			heldImage = mode4BgRes;
			selectedImage = specialKeyPressedBgRes;
		}
		else
		{
			int resId;
			if (keypadMode != 9)
			{
				if (button.keyCode < 10)
				{
					resId = keyBgRes;
				}
				else
				{
					resId = specialKeyBgRes;
				}
			}
			else
			{
				resId = specialKeyBgRes;
			}
			heldImage = resId;
			selectedImage = keyPressedBgRes;
		}
		final Drawable holdDrawable = resources.getDrawable(heldImage);
		final Drawable selectDrawable = resources.getDrawable(selectedImage);
		final StateListDrawable tmpBkSelector = new StateListDrawable();
		tmpBkSelector.addState(new int[] { -android.R.attr.state_pressed }, holdDrawable);
		tmpBkSelector.addState(new int[] { android.R.attr.state_pressed }, selectDrawable);
		button.setBackgroundDrawable(tmpBkSelector);
	}

	/**
	 * Draws an opaque rounded rectangle, then draws the bitmap with SRC_IN. SRC_IN keeps bitmap
	 * pixels only where the rectangle was drawn, so the corners end up transparent.
	 */
	public static Bitmap roundCorners(Bitmap bitmap, float pixels) {
		final Bitmap output = Bitmap.createBitmap(
				bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		final Paint paint = new Paint();
		final Canvas bitmapCanvas = new Canvas(output);
		final Rect bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF bitmapRectF = new RectF(bitmapRect);

		paint.setAntiAlias(true);
		bitmapCanvas.drawARGB(0, 0, 0, 0);

		paint.setColor(0xff424242);
		bitmapCanvas.drawRoundRect(bitmapRectF, pixels, pixels, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		bitmapCanvas.drawBitmap(bitmap, bitmapRect, bitmapRect, paint);

		return output;
	}

	/**
	 * Rounds a width to the nearest positionMap entry, preferring the smaller entry on a tie. With
	 * entries 88, 180 and 272, 170 becomes 180 (10 away versus 82), 130 becomes 88 (42 versus 50),
	 * and anything up to 88 becomes 88. A width beyond the entries the loop checks, or a null map,
	 * is returned unchanged.
	 */
	private int snapToGrid(int rawWidth)
	{
		if (positionMap == null)
			return rawWidth;
		int i = 1;
		for (i = 1; i < positionMap.size(); ++i)
		{
			if ((positionMap.get(i) != null)
					&& (positionMap.get(i) >= rawWidth))
			{
				if (i == 1) {
					return positionMap.get(i);
				}
				final int biggerDiff = positionMap.get(i) - rawWidth;
				final int smallerDiff = rawWidth - positionMap.get(i - 1);
				if (biggerDiff < smallerDiff)
					return positionMap.get(i);
				return (positionMap.get(i - 1));
			}
		}
		return rawWidth;
	}

	/**
	 * Unless interceptMode is 1, tracks the finger across registered keys and highlights the key
	 * under it. A release on the key that was pressed, with no drag, returns false so the child's
	 * onClick sends the key. After a drag or a release on another key, the key under the finger is
	 * sent from here.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		Logger2.verbose("", new StringBuilder().insert(0, Sha1.xorString("")).append(ev).toString());
		if (interceptMode == 1)
			return super.onInterceptTouchEvent(ev);

		touchX = (int) ev.getX();
		touchY = (int) ev.getY();
		final KeyButton hitKey = findKeyAt(touchX, touchY);

		switch (ev.getAction())
		{
		case MotionEvent.ACTION_UP:
			if ((hitKey != touchDownKey) || (dragged))
			{
				touchX = (int) ev.getX();
				touchY = (int) ev.getY();
				final KeyButton upKey = findKeyAt(touchX, touchY);
				if (upKey != null)
				{
					actionListener.onKey(upKey);
					setKeyBackground(upKey, false);
					hoverKey = null;
				}
				else
				{
					setKeyBackground(hoverKey, false);
					hoverKey = null;
				}
				lastHoverId = 0;
				hoverId = lastHoverId;
			}
			else
			{
				return false;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			touchDownKey = hitKey;
			dragged = false;
			// a press is then handled like a move onto the key
		case MotionEvent.ACTION_MOVE:
			// Moving onto any other key, or onto no key, marks the gesture as a drag.
			if (touchDownKey != hitKey)
				dragged = true;
			if (hitKey != null)
			{
				// A disabled key clears the highlight and ends handling of this event.
				if (hitKey.keyCode == KEY_SPACE)
				{
					setKeyBackground(hoverKey, false);
					return false;
				}
				hoverId = hitKey.keyId;
				if (lastHoverId != hoverId)
				{
					lastHoverId = hoverId;
					setKeyBackground(hoverKey, false);
					setKeyBackground(hitKey, true);
					hoverKey = hitKey;
				}
			}
			else
			{
				hoverId = lastHoverId = 0;
				setKeyBackground(hoverKey, false);
				hoverKey = null;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Returns the first registered key whose bounds contain the point, edges included. HashMap
	 * order decides between overlapping keys, and a point in a gap gives null.
	 */
	public KeyButton findKeyAt(int x, int y)
	{
		final Set<Map.Entry<Integer, Object>> s = buttonsByIndex.entrySet();
		for (Map.Entry<Integer, Object> e : s)
		{
			final KeyButton key = (KeyButton) e.getValue();
			if (x >= key.keyLeft && x <= key.keyRight &&
					y >= key.keyTop && y <= key.keyBottom)
			{
				return key;
			}
		}
		return null;
	}

	/**
	 * Forwards a tap to the listener after clearing hover state, so the manual highlight does not
	 * stay on. Taps on views that are not KeyButtons, or before setActionListener, are ignored.
	 */
	@Override
	public void onClick(View v) {
		if (actionListener != null && v instanceof KeyButton) {
			final KeyButton key = (KeyButton) v;
			setKeyBackground(key, false);
			hoverKey = null;
			lastHoverId = 0;
			hoverId = 0;
			actionListener.onKey(key);
		}
	}

	/**
	 * Returns the unscaled intrinsic size of a drawable found by name, or an empty rect if the
	 * lookup throws.
	 */
	public Rect getImageBounds(String resName)
	{
		final int imageId = resources.getIdentifier(resName, PemStrings.decode(""),
				getContext().getPackageName());
		try
		{
			final Drawable d = resources.getDrawable(imageId);
			if (d == null)
				return null;
			final Rect r = new Rect();
			r.left = 0;
			r.right = d.getIntrinsicWidth();
			r.top = 0;
			r.bottom = d.getIntrinsicHeight();
			return r;
		} catch (Exception e)
		{
			return new Rect(0, 0, 0, 0);
		}
	}

	/**
	 * Searches the control row for the key with KEY_DONE. Every child of that row is cast to
	 * KeyButton.
	 */
	protected KeyButton findDoneKey()
	{
		final int rowId = resources.getIdentifier(ROW_IDS[4], Sha1.xorString(""),
				packageName);
		final LinearLayout row = (LinearLayout) findViewById(rowId);
		final int count = row.getChildCount();
		for (int i = 0; i < count; ++i)
		{
			final KeyButton v = (KeyButton) row.getChildAt(i);
			if (v.keyCode == KEY_DONE)
			{
				return v;
			}
		}
		return null;
	}

	/**
	 * Stores a key's hit bounds for findKeyAt. keyWidth and keyHeight come from the first key
	 * added and are reused for all later keys. With edgeMargin 4, keyWidth 88 and margin 4, column
	 * 2 starts at 4 + 176 + 8 = 188.
	 */
	public void addKey(KeyButton button, int code, String resName, int row, int col)
	{
		if (keyWidth == 0 || keyHeight == 0)
		{
			final Rect bounds = getImageBounds(resName);
			keyWidth = bounds.right - bounds.left;
			keyHeight = bounds.bottom - bounds.top;
			keyWidth = Math.round(keyWidth * scaleFactor);
			keyHeight = Math.round(keyHeight * scaleFactor);
		}
		int left = 0;
		int top = 0;

		// Row 3 begins with a control key, so its keys shift one column, or two when that key is
		// more than 1.5 key widths wide.
		if (row == 3)
		{
			if (firstKeyWidth > keyWidth * 1.5f)
				++col;
			++col;
		}
		if (keypadMode == 4)
			left = edgeMargin + keyWidth * col + midMarginMode4 * col;
		else
			left = edgeMargin + keyWidth * col + nonEdgeMargin * col;
		// Each row adds key height plus rowGap, and rowSpacing is added once for every row up to
		// and including this one.
		top = rowOffsetTop + rowGap + keyHeight * row + rowGap * row +
				(rowSpacing * (row + 1));
		if (row > 3)
			top += extraBottomMargin;
		button.setKeyInfo(code, left, top + topOffset, keyWidth, keyHeight, row, col, resName);
		buttonsByIndex.put(new Integer(code), button);
	}

	public void setActionListener(IKeypadActionListener listener)
	{
		actionListener = listener;
	}

	/**
	 * Returning false lets touches continue to normal click handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) { return false; }

	/**
	 * Maps single-character strings to spoken descriptions. Any character with no match is
	 * returned unchanged.
	 */
	private String getKeyDescription(String key)
	{
		if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else if (key.equals(Sha1.xorString("")))
		{
			return PemStrings.decode("");
		}
		else
		{
			return key;
		}
	}

	/**
	 * Only mode 9 has special characters. Any other mode, or a null list from TransKeyDialog,
	 * returns false.
	 */
	private Boolean isSpecialChar(char ch)
	{
		String specialChars = this.specialChars;
		Boolean isSpecial = false;
		if (specialChars == null)
			return isSpecial;
		if (keypadMode != 9)
			return isSpecial;
		if (specialChars.contains(Character.toString(ch)))
			return true;
		return isSpecial;
	}

	public float getRatio()
	{
		return ratio;
	}

	/**
	 * Factor from image pixels to on-screen pixels, set by computeLayout.
	 */
	public float getScale()
	{
		return scaleFactor;
	}

	/**
	 * Width of one key row including both edge margins, set by computeLayout.
	 */
	public float getTotalWidth()
	{
		return totalWidth;
	}
	
	/**
	 * False once buildKeyboard has refused to build the keys.
	 */
	public boolean isUsable()
	{
		return this.usable;
	}
	
}
