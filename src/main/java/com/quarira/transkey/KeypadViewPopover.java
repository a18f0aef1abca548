/*
 * Builds an on-screen keypad inside a RelativeLayout: it inflates a layout resource, fills up to
 * four character rows and a bottom row of function keys with KeyButton views whose images come
 * from drawable resources, and passes key presses to an IKeypadActionListener. The character order
 * comes from a per-type code table, with blank keys either inserted at random positions or copied
 * from a caller's sequence, so blanks land in different cells from one keypad to the next.
 * computeLayout runs before populateKeys because the scale, gaps and step widths it stores size
 * every key. placeKey records each character key's bounds in keyViews, and when interceptMode is
 * not 1, onInterceptTouchEvent hit-tests those bounds to highlight and report keys itself.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.util.Logger2;
import com.quarira.transkey.option.ITransKeyOption;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registers itself as the touch and click listener of its own key views, so every key press is
 * routed through this class.
 */
public class KeypadViewPopover extends RelativeLayout implements View.OnTouchListener, View.OnClickListener, ITransKeyOption {
	
	/**
	 * Column count of each row for every keypad type except 4, and the random bound for a blank's
	 * position within one row.
	 */
	private final int defaultKeysPerRow = 11;
	private final int defaultRows = 4;
	private final int defaultColumns = 4;
	private final int defaultPadding = 4;
	private final int defaultKeyCount = 10;
	
	/**
	 * Divisors that computeLayout uses for scaleRatio, chosen by whether the device reports a wide
	 * screen.
	 */
	private final float referenceWidth = 480f;
	private final float referenceHeight = 800f;
	
	public int keypadType;
	
	Context context;
	Resources resources;
	LayoutInflater inflater;
	IKeypadActionListener listener;
	DeviceMetrics metrics;
	String packageName;
	View keypadView;
	/**
	 * Maps n, from 1 to the keys per row, to the pixel width of n keys plus the n-1 gaps between
	 * them; snapToStep rounds widths onto these values.
	 */
	Map<Integer,Integer> stepPositions;
	/**
	 * Filled by placeKey with character keys, keyed by the character passed in, so two keys with
	 * the same character would keep only the later one; findKeyAt searches its values.
	 */
	Map<Integer, Object> keyViews = new HashMap<Integer, Object>();
	
	/**
	 * Set once from the first placed key's scaled image and then shared by every key position that
	 * placeKey computes.
	 */
	int keyWidth = 0;
	int keyHeight = 0;
	/**
	 * Scaled width of the function key at the start of row 3; placeKey shifts row-3 columns by one
	 * more when it exceeds 1.5 key widths.
	 */
	int bottomKeyWidth = 0;
	int touchX = 0;
	int touchY = 0;
	/**
	 * Hold the y of the last highlighted key, so the highlight only changes when the finger
	 * reaches a key whose y differs.
	 */
	int activeRow = 0;
	int activeY = 0;
	
	private boolean supported = true;
	private String specialChars = "";
	/**
	 * Counts type-9 special-character keys by their index: 0 to 8, 9 to 18, 19 to 27 and 28 to 31.
	 */
	private int keyCountsByRange[] = new int[4];
	
	int targetLength = 4;
	/**
	 * Layout characters in display order, with a space marking each blank key.
	 */
	StringBuffer keySequence;
	int screenWidth = 0;
	int screenCode = 0;
	float screenDensity = 0;
	float density = 1;
	float keyScale = 0;
	private float scaleRatio = 0;
	
	int baseTop = 0;
	int verticalGap = 0;
	int edgeMargin = 0;
	int keyGap = 0;
	int keyGap4 = 0;
	int keyGapAlt = 0;
	int layoutVariant = 0;
	boolean showKeyLabels = false;
	int extraBottomMargin = 0;
	private int rowVerticalMargin = 0;
	private int topOffset = 0;
	boolean shiftHighlight = false;
	int widthLimit = 0;
	boolean soundDisabled = false;
	int interceptMode = 0;
	boolean showDescriptions = false;
	boolean secureMode = false;
	boolean altLabels = false;
	int labelMode = 0;
	
	/**
	 * Key currently drawn as pressed by onInterceptTouchEvent; cleared on release, on leaving all
	 * keys, and on click.
	 */
	private KeyButton pressedView = null;
	/**
	 * Key under the finger at ACTION_DOWN, and whether the finger has since left it; these decide
	 * whether a release is left to the child's click handler.
	 */
	protected KeyButton touchDownKey;
	protected boolean touchMoved;
	
	/**
	 * Drawable ids filled by loadBackgroundIds; setKeyPressed and setKeyBackground choose among
	 * them by keypad type and key code.
	 */
	private int bgNormal;
	private int bgNormalWide;
	private int bgPressed;
	private int bgNormal4;
	private int bgPressed4;
	
	/**
	 * Function keys carry negative codes, which setKeyPressed and setKeyBackground skip; character
	 * keys start with their non-negative index, and special-character keys are changed to
	 * KEY_SPACE.
	 */
	public static final int KEY_NUMERIC = -3;
	public static final int KEY_TOGGLE = -5;
	public static final int KEY_DELETE = -8;
	public static final int KEY_SPACE = -9;
	public static final int KEY_SHIFT = -2;
	public static final int KEY_SYMBOLS = -6;
	public static final int KEY_BACK = -1;
	public static final int KEY_ENTER = -4;
	public static final int KEY_ALT = -7;
	public static final int KEY_BLANK = -10;
	
	private static final String EMPTY_DESCRIPTION = "";
	private static final String EMPTY_LABEL = "";
	
	/**
	 * View ids of the rows: entries 0 to 3 are the character rows, entry 4 is the bottom row of
	 * function keys.
	 */
	static final String ROW_IDS[] = {
		StringDecoder.decode(EMPTY_LABEL),
		PopupWindows.decodeString(EMPTY_LABEL),
		StringDecoder.decode(EMPTY_LABEL),
		PopupWindows.decodeString(EMPTY_LABEL),
		StringDecoder.decode(EMPTY_LABEL),
	};
	
	/**
	 * Code table for keypad type 4; initialize casts each entry to a char and appends it to
	 * keySequence, and populateKeys uses its length as the count of character keys.
	 */
	private static int[] LAYOUT_4_CHARS = 
	{
		
	};
	
	private static int[] LAYOUT_5_CHARS = 
	{
		
	};
	
	private static int[] LAYOUT_6_CHARS = 
	{
		
	};
	
	private static int[] LAYOUT_7_CHARS = 
	{
		
	};
	
	private static int[] LAYOUT_8_CHARS = 
	{
		
	};
	
	private static int[] LAYOUT_9_CHARS = 
	{
		
	};

	/**
	 * Image names for blank keys; setKeyImage gives these the same drawable for both pressed and
	 * released states.
	 */
	static String PAD_ID_4 = "";
	static String PAD_ID = "";
	
	/**
	 * Indices into ID_PREFIXES, each chosen by the kind of key whose image name is being built.
	 */
	static int PREFIX_LOWER = 0;
	static int PREFIX_UPPER = 1;
	static int PREFIX_DIGIT = 2;
	static int PREFIX_SYMBOL = 3;
	static int PREFIX_DIGIT_4 = 4;
	static int PREFIX_SPECIAL = 5;
	static int PREFIX_LAYOUT_4 = 6;
	
	static String ID_PREFIXES[] =
	{
		PopupWindows.decodeString(""),
		StringDecoder.decode(""),
		PopupWindows.decodeString(""),
		StringDecoder.decode(""),
		PopupWindows.decodeString(""),
		StringDecoder.decode(""),
		PopupWindows.decodeString(""),
	};
	
	/**
	 * Code-table lengths for keypad types 5 to 9, in that order.
	 */
	static int LAYOUT_SIZES[] 	= 
	{
		LAYOUT_5_CHARS.length,
		LAYOUT_6_CHARS.length,
		LAYOUT_7_CHARS.length,
		LAYOUT_8_CHARS.length,
		LAYOUT_9_CHARS.length
	};
	
	/**
	 * Pairs of image-name suffix and key code; entries 0 and 1 are consumed by the ends of row 3,
	 * and the bottom-row loop picks up from the next entry.
	 */
	static final int[][] KEYS_DEFAULT = {
		
	}; 
	
	static final int[][] KEYS_9 = {

	}; 
	
	static final int[][] KEYS_4 = {

	}; 
	
	
	/**
	 * When set, function keys come from a LinkedHashMap built in populateKeys rather than
	 * KEYS_DEFAULT or KEYS_9.
	 */
	boolean customLayout = false;
	
	/**
	 * Fields are assigned before initialize because computeLayout and populateKeys read them; a
	 * null sequence makes initialize place blanks at random.
	 */
	public KeypadViewPopover(Context context, int keypadType, int targetLength, int layoutVariant, boolean showKeyLabels, 
			int widthLimit, boolean soundDisabled, int interceptMode, int rowVerticalMargin, int topOffset, 
			boolean showDescriptions, boolean secureMode, int labelMode)
	{
		super(context);
		
		this.widthLimit = widthLimit;
		this.rowVerticalMargin = rowVerticalMargin;
		this.topOffset = topOffset;
		this.showDescriptions = showDescriptions;
		this.secureMode = secureMode;
		this.labelMode = labelMode;
		
		initialize(keypadType, targetLength, null, layoutVariant, showKeyLabels, soundDisabled, interceptMode);
	}
	
	/**
	 * The given keySequence only serves as a template: blanks are copied to the positions of its
	 * spaces.
	 */
	public  KeypadViewPopover(Context context, int keypadType, int targetLength, StringBuffer keySequence, int layoutVariant, 
			boolean showKeyLabels, int widthLimit, boolean soundDisabled, int interceptMode, boolean customLayout)
	{
	  	super(context);
	  	
	  	this.widthLimit = widthLimit;
	  	this.customLayout = customLayout;
	  	
	  	initialize(keypadType, targetLength, keySequence, layoutVariant, showKeyLabels, soundDisabled, interceptMode);
	}
	
	/**
	 * Takes the bottom margin for row 3 and the shift-highlight setting, and copies blank
	 * positions from keySequence.
	 */
	public  KeypadViewPopover(Context context, int keypadType, int targetLength, StringBuffer keySequence, int layoutVariant, 
			boolean showKeyLabels, int extraBottomMargin, int rowVerticalMargin, boolean shiftHighlight, int widthLimit, boolean soundDisabled, int interceptMode)
	{
	  	super(context);
	  	
	  	this.extraBottomMargin = extraBottomMargin;
	  	this.shiftHighlight = shiftHighlight;
	  	this.rowVerticalMargin = rowVerticalMargin;
	  	this.widthLimit = widthLimit;
	  	this.customLayout = customLayout;
	  	
	  	initialize(keypadType, targetLength, keySequence, layoutVariant, showKeyLabels, soundDisabled, interceptMode);
	}
	
	
	/**
	 * Sets every layout and description option and asks initialize for random blank placement.
	 */
	public KeypadViewPopover(Context context, int keypadType, int targetLength, int layoutVariant, boolean showKeyLabels, 
			int extraBottomMargin, int rowVerticalMargin, int topOffset, boolean shiftHighlight, int widthLimit, boolean soundDisabled, int interceptMode, 
			boolean showDescriptions, boolean secureMode, boolean altLabels, int labelMode, boolean customLayout)
	{
		super(context);
		
		this.extraBottomMargin = extraBottomMargin;
		this.shiftHighlight = shiftHighlight;
		this.rowVerticalMargin = rowVerticalMargin;
		this.topOffset = topOffset;
		this.showDescriptions = showDescriptions;
		this.secureMode = secureMode;
		this.altLabels = altLabels;
		this.labelMode = labelMode;
		this.widthLimit = widthLimit;
		this.customLayout = customLayout;
		
		initialize(keypadType, targetLength, null, layoutVariant, showKeyLabels, soundDisabled, interceptMode);
	}
	
	/**
	 * The order matters: the sequence is filled first, blanks are then added, the layout is
	 * inflated, sizes are computed, and only after that are keys built.
	 */
	private void initialize(int keypadType, int targetLength, 
			StringBuffer keySequence, int layoutVariant, boolean showKeyLabels, boolean soundDisabled, int interceptMode)
	{
		this.keypadType = keypadType;
		this.targetLength = targetLength;
		// A fresh buffer is used on every path; a caller's sequence is never written to and only
		// supplies blank positions.
		this.keySequence = new StringBuffer(50);
		this.layoutVariant = layoutVariant;
		this.showKeyLabels = showKeyLabels;
		this.soundDisabled = soundDisabled;
		this.interceptMode = interceptMode;
		
		int i;
		// A type outside 4 to 9 leaves the sequence empty, so populateKeys adds no character keys.
		switch (this.keypadType)
		{
		case 4:
			for (i=0; i<LAYOUT_4_CHARS.length; i++)
			{
				this.keySequence.append((char)LAYOUT_4_CHARS[i]);
			}
			break;
		case 5:
			for (i=0; i<LAYOUT_5_CHARS.length; i++)
			{
				this.keySequence.append((char)LAYOUT_5_CHARS[i]);
			}
			
			break;
		case 6:
			for (i=0; i<LAYOUT_6_CHARS.length; i++)
			{
				this.keySequence.append((char)LAYOUT_6_CHARS[i]);
			}
			
			break;
		case 7:
			for (i=0; i<LAYOUT_7_CHARS.length; i++)
			{
				this.keySequence.append((char)LAYOUT_7_CHARS[i]);
			}
			break;
		case 8:
			for (i=0; i<LAYOUT_8_CHARS.length; i++)
			{
				this.keySequence.append((char)LAYOUT_8_CHARS[i]);
			}
			break;
		case 9:
			for (i=0; i<LAYOUT_9_CHARS.length; i++)
			{
				this.keySequence.append((char)LAYOUT_9_CHARS[i]);
			}
			break;
		}
		
		
		this.context = this.getContext();
		this.resources = this.getResources();
		this.packageName = this.context.getPackageName();
		
		// Random blanks when no template is given; otherwise blanks are inserted at the template's
		// space positions.
		if (keySequence == null)
		{
			addRandomSpaces();
		}
		else
		{
			copySpaces(keySequence, this.keySequence);
		}
		
		// The inflated view holds the five row layouts that populateKeys later finds by id.
		int s = resources.getIdentifier(PopupWindows.decodeString(""), StringDecoder.decode(""), packageName);
		
		inflater = (LayoutInflater)this.context.getSystemService(PopupWindows.decodeString(""));
		keypadView= inflater.inflate(s, null);
		addView(keypadView);
		
		// Must come before populateKeys, which reads keyScale, the gaps and stepPositions set
		// here.
		computeLayout();
		populateKeys();
		
		setOnTouchListener(this);
	}
	
	// retrieve image for on-screen button based on the key that comprises it
	private Rect setKeyImage(KeyButton keyView, String dImg, String hImg)
	{
		
		// A blank key uses its released image as its pressed image too, so pressing it shows no
		// change.
		if (dImg.equals(PAD_ID))
			hImg = dImg;
		
		int pi = resources.getIdentifier(dImg, StringDecoder.decode(""), packageName);
		Drawable d;
		
		try
		{
			d = resources.getDrawable(pi);
			
			if (d == null)
			{
				return null;
			}
			else
			{
				// Function keys and blanks get a state-list background holding both images;
				// character keys show their image in the foreground over a separate background.
				if (keyView.keyCode < 0 || dImg.equals(PAD_ID))
				{
					StateListDrawable states = new StateListDrawable();
					
					int spi = resources.getIdentifier(hImg, PopupWindows.decodeString(""), packageName);
					Drawable sd = resources.getDrawable(spi);
					
					states.addState(new int[] {-android.R.attr.state_pressed}, d);
					// With shiftHighlight on, the shift key gets no pressed image.
					if (!shiftHighlight || keyView.keyCode != KEY_SHIFT)
					{
						if (sd != null)
							states.addState(new int[] {android.R.attr.state_pressed}, sd);
					}

					keyView.setBackgroundDrawable(states);
					
				}
				else
				{
					// In intercept mode 1 the framework switches the pressed image through a state
					// list; otherwise a fixed background is set here and onInterceptTouchEvent
					// swaps it by hand.
					if (interceptMode == 1)
					{
						setKeyBackground(keyView);
					}
					else
					{
						setKeyPressed(keyView, false);
					}
					keyView.setImageDrawable(d);
				}
			}
		}
		catch (Exception e)
		{
			Logger2.error( "", StringDecoder.decode("")
					+ e.toString() );
			// Any failure gives an empty rectangle, so callers size the key to zero rather than
			// fail; a null drawable instead returns null.
			return new Rect(0,0,0,0);
		}
		
		// Intrinsic image size in pixels, which callers multiply by keyScale.
		return new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
	}
	
	// relay click events up to container so information can be collected about which key
	// objects were pressed
	@Override
	public void onClick(View v)
	{
		// With no listener or a non-KeyButton view the click is ignored; otherwise the highlight
		// and row tracking are reset before the key is reported.
		if (listener != null && v instanceof KeyButton)
		{
			KeyButton keyRef = (KeyButton)v;
			setKeyPressed(keyRef, false);

			pressedView = null;
			activeRow = 0;
			activeY = 0;
			
			listener.onKey(keyRef);
		}
	}
	
	public int getKeypadType()
	{
	  	return keypadType;
	}

	// add keys dynamically
	protected void populateKeys()
	{
		// keys are only built in the expected run mode
		if (KeypadView.runMode != 2)
		{
			Toast.makeText(this.context, StringDecoder.decode(""),
					Toast.LENGTH_LONG).show(); 
			// Leaves the keypad without keys, and isSupported then returns false.
			supported = false;
			return;
		}	
		
		KeyButton keyView; // on-screen button
		String resName = null; // key image
		Rect keyImgSz;
		LinearLayout rowView;
		LinearLayout.LayoutParams params;
		LinearLayout.LayoutParams paramsSpc;
		
		// Only keypad type 9 consults this, through isSpecialChar.
		specialChars = TransKeyPopOver.specialChars;
		
		int layout[][] = KEYS_DEFAULT;
		
		if (customLayout)
		{
			// LinkedHashMap keeps the order of the put calls, not the order of the integer keys.
			LinkedHashMap<Integer, Integer> map = new LinkedHashMap<Integer, Integer>();
			
			map.put(0x00000001, KEY_SYMBOLS);
			map.put(0x00000000, KEY_DELETE);
			map.put(0x00000002, KEY_SHIFT);
			map.put(0x00000003, KEY_BACK);
			map.put(0x00000004, KEY_ENTER);
			map.put(0x00000009, KEY_BLANK);
			map.put(0x00000005, KEY_TOGGLE);
			
			layout = Utils.convertMapToArray(map);
		}
  	
		// Type 4 uses four columns and three character rows; every other type uses eleven columns.
		int numPerRow = defaultKeysPerRow;
		
		if (keypadType == 4)
		{
			layout = KEYS_4;
			resources.getIdentifier(PAD_ID_4, PopupWindows.decodeString(""), packageName);
			numPerRow = 4;
		}
		else
  		{
  			// Same custom function keys as above, except that KEY_NUMERIC takes the place of
  			// KEY_SHIFT.
  			if (keypadType == 9)
  			{
  			  	if (customLayout)
  			  	{
  	  				LinkedHashMap<Integer, Integer> map = new LinkedHashMap<Integer, Integer>();
  				
  					map.put(0x00000001, KEY_SYMBOLS);
  					map.put(0x00000000, KEY_DELETE);
  					map.put(0x00000002, KEY_NUMERIC);
  					map.put(0x00000003, KEY_BACK);
  					map.put(0x00000004, KEY_ENTER);
  					map.put(0x00000009, KEY_BLANK);
  					map.put(0x00000005, KEY_TOGGLE);
  					
  					layout = Utils.convertMapToArray(map);
  			  	}
  			  	else
  			  	{
  			  		layout = KEYS_9;
  			  	}
  	  			
  	  			numPerRow = defaultKeysPerRow;
  			}
  			
  			resources.getIdentifier(PAD_ID, StringDecoder.decode(""), packageName);
  		}
		
		// Number of character keys to build; the row loop stops adding characters once keyIndex
		// reaches it.
		int charCount = 0;
		switch (this.keypadType)
		{
			case 4:
				charCount = LAYOUT_4_CHARS.length;
				break;
			case 5:
				charCount = LAYOUT_5_CHARS.length;
				break;
			case 6:
				charCount = LAYOUT_6_CHARS.length;
				break;
			case 7:
				charCount = LAYOUT_7_CHARS.length;
				break;
			case 8:
				charCount = LAYOUT_8_CHARS.length;
				break;
			case 9:
				charCount = LAYOUT_9_CHARS.length;
				break;
		}

		// Must run before any setKeyImage call, because setKeyPressed and setKeyBackground use
		// these ids.
		this.loadBackgroundIds();
		
		int specialIndex = 0; // next entry of the function key layout
		int keyIndex = 0; // index among character keys
		int seqIndex = 0; // position in the key sequence
		
		// Four character rows are built, except for type 4, which stops after three.
		for (int buttonRowIndex = 0; buttonRowIndex < 4 && (this.keypadType != 4 || buttonRowIndex != 3); buttonRowIndex++)
		{
	  	  	// get identifier to obtain corresponding view within row
	  	  	rowView = (LinearLayout)findViewById(resources.getIdentifier(ROW_IDS[buttonRowIndex], PopupWindows.decodeString(""), packageName));
		
	  	  	for (int column = 0; column < numPerRow; column++)
	  	  	{
			  	params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			  	paramsSpc = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		  	  	// params sizes function keys and paramsSpc sizes character and blank keys in the
		  	  	// same column.
		  	  	applyMargins(params, paramsSpc, column, buttonRowIndex);
		  	  	
		  	  	// the fourth row starts and ends with function keys
		  	  	if (buttonRowIndex == 3)
		  	  	{
		  	  		// Row 3 starts with a function key taken from KEYS_DEFAULT entry 0, whose
		  	  		// image depends on the keypad type and altLabels.
		  	  		if (column == 0)
		  	  		{
		  	  			if (this.keypadType != 6 && this.keypadType != 8)
		  	  				resName = ID_PREFIXES[PREFIX_SPECIAL] + StringDecoder.decode("");
		  	  			else if (altLabels)
		  	  				resName = ID_PREFIXES[PREFIX_SPECIAL] + StringDecoder.decode("");
		  	  			else
		  	  				resName = ID_PREFIXES[PREFIX_SPECIAL] + PopupWindows.decodeString("");
		  	  			
		  	  			keyView = new KeyButton(context, KEYS_DEFAULT[0][1]);
		  	  			keyImgSz = setKeyImage(keyView, resName, resName + PopupWindows.decodeString(""));
		  	  			keyView.setOnClickListener(this);
		  	  			
		  	  			// Function-key widths are snapped to a whole number of key steps, so they
		  	  			// line up with the character columns.
		  	  			params.width = snapToStep(Math.round(keyImgSz.right * keyScale));
		  	  			params.height = Math.round(keyImgSz.bottom * keyScale);
		  	  			
		  	  			keyView.setLayoutParams(params);
		  	  			keyView.setFocusable(false);
		  	  			
		  	  			if (this.keypadType != 6 && this.keypadType != 8)
		  	  				keyView.setContentDescription(PopupWindows.decodeString(""));
		  	  			else
		  	  				keyView.setContentDescription(StringDecoder.decode(""));
		  	  			
		  	  			rowView.addView(keyView);
		  	  			
		  	  			if (soundDisabled)
		  	  				keyView.setSoundEffectsEnabled(false);
		  	  			
		  	  			// Counts entries consumed here, so the bottom-row loop starts after them.
		  	  			specialIndex++;
		  	  			bottomKeyWidth = Math.round((keyImgSz.right - keyImgSz.left) * keyScale);
		  	  		}
		  	  		
		  	  		// At column 8 the trailing function key is added and the row ends, so row 3
		  	  		// holds at most nine cells.
		  	  		if (column == 8)
		  	  		{
		  	  			resName = ID_PREFIXES[PREFIX_SPECIAL] + KEYS_DEFAULT[1][0];
		  	  			
		  	  			keyView = new KeyButton(context, KEYS_DEFAULT[1][1]);
		  	  			keyImgSz = setKeyImage(keyView, resName, resName + StringDecoder.decode(""));
		  	  			keyView.setOnClickListener(this);
		  	  			
		  	  			params.width = snapToStep(Math.round(keyImgSz.right * keyScale));
		  	  			params.height = Math.round(keyImgSz.bottom * keyScale);
		  	  			
		  	  			keyView.setLayoutParams(params);
		  	  			keyView.setFocusable(false);
		  	  			
		  	  			if (showDescriptions)
		  	  				keyView.setContentDescription(PopupWindows.decodeString(""));
		  	  			else
		  	  				keyView.setContentDescription(StringDecoder.decode(""));
		  	  			
		  	  			rowView.addView(keyView);
		  	  			
		  	  			if (soundDisabled)
		  	  				keyView.setSoundEffectsEnabled(false);
		  	  			
		  	  			specialIndex++;
		  	  			break;
		  	  		}
		  	  	}
		  	  	
		  	  	// When the sequence runs out the row stops, and every later row stops at once too.
		  	  	if (seqIndex >= keySequence.length())
		  	  		break;
		  	  	
		  	  	char seqChar = keySequence.charAt(seqIndex);
		  	  	seqIndex++;

				// A blank takes a column but no character index; it gets KEY_SPACE and no click
				// listener, so it never reaches the listener.
				if (seqChar == ' ')
				{
					keyView = new KeyButton(context, KEY_SPACE);
					
					if (this.keypadType == 4)
						resName = PAD_ID_4;
					else
						resName = PAD_ID;
					keyImgSz = setKeyImage(keyView, resName, resName);
					keyView.setOnTouchListener(this);
					
					paramsSpc.width = snapToStep(Math.round(keyImgSz.right * keyScale));
					paramsSpc.height = Math.round(keyImgSz.bottom * keyScale);
					
					keyView.setLayoutParams(paramsSpc);
					
					if (showDescriptions)
						keyView.setContentDescription(EMPTY_DESCRIPTION);
					else
						keyView.setContentDescription(EMPTY_DESCRIPTION);
					
					rowView.addView(keyView);
				}
				else
				{
					// Leaves the row once every character key has been built, even if sequence
					// entries remain.
					if (charCount <= keyIndex)
					{
						break; // all keys are inserted
					}
		  	  		
		  	  		// translate from display-sequence to key sequence
					char keyChar = (char)TransKeyCipher.DEC_WORD(seqChar);
					
					// determine the appropriate image id
		  	  		if (Character.isLowerCase(keyChar))
		  	  		{
		  	  			// Letters use their alphabet position: for 'c' the name is the lowercase
		  	  			// prefix followed by 2.
		  	  			resName = ID_PREFIXES[PREFIX_LOWER] + (keyChar - 'a');
		  	  		}
		  	  		else if (Character.isUpperCase(keyChar))
		  	  		{
		  	  			resName = ID_PREFIXES[PREFIX_UPPER] + (keyChar - 'A');
		  	  		}
		  	  		else if (Character.isDigit(keyChar))
		  	  		{
		  	  			// Digits are named by their key index rather than their value: the
		  	  			// character at index 3 gets the digit prefix followed by 3.
		  	  			if (this.keypadType == 4)
		  	  	  			resName = ID_PREFIXES[PREFIX_DIGIT_4] + keyIndex;
	  	  				else
		  	  	  			resName = ID_PREFIXES[PREFIX_DIGIT] + keyIndex;
		  	  		}
		  	  		else if (!Character.isSpace(keyChar))
		  	  		{
		  	  			// Other characters at indices 10 to 20 use the digit prefix with the
		  	  			// index; from 21 on they use the symbol prefix with index minus 11, so
		  	  			// index 25 gives suffix 14; below 10 the index is kept.
		  	  			if (keyIndex >= 10 && keyIndex < 21)
		  	  			{
		  	  	  			resName = ID_PREFIXES[PREFIX_DIGIT] + keyIndex;
		  	  			}
		  	  			else
		  	  			{
		  	  	  			resName = ID_PREFIXES[PREFIX_SYMBOL] + ((keyIndex >= 21) 
							  			   ? keyIndex-11 : keyIndex);
		  	  			}
		  	  		}

		  	  		// ensure key identifiers are unique throughout the whole keypad
		  	  		keyView = new KeyButton(context, keyIndex);

		  	  		if (showDescriptions)
		  	  			keyView.setContentDescription(toDescription(String.valueOf(keyChar)));
		  	  		else
		  	  			keyView.setContentDescription(PopupWindows.decodeString(""));
		  	  		
		  	  		// On type 9 a special character gets the blank image, no listeners, a tally in
		  	  		// keyCountsByRange, and the code KEY_SPACE.
		  	  		if (!isSpecialChar(keyChar))
		  	  		{
		  	  			keyView.setClickable(true);
		  	  			keyView.setOnTouchListener(this);
						keyView.setOnClickListener(this);
		  	  		}
		  	  		else
		  	  		{
	  	  	  			resName = PAD_ID;
						
						// For example a key at index 12 falls in the second range.
						if (keyView.keyCode <= 8)
							keyCountsByRange[0]++;
						else if (keyView.keyCode <= 18)
							keyCountsByRange[1]++;
						else if (keyView.keyCode <= 27)
							keyCountsByRange[2]++;
						else if (keyView.keyCode <= 31)
							keyCountsByRange[3]++;
						
						keyView.keyCode = KEY_SPACE; // trick to ensure key click is ignored
		  	  		}
		  	  		
		  	  		keyImgSz = setKeyImage(keyView, resName, resName + StringDecoder.decode(""));
		  	  	  	
		  	  		// Character-key widths are not snapped; only function and blank keys go
		  	  		// through snapToStep.
		  	  		paramsSpc.width = Math.round(keyImgSz.right * keyScale);
		  	  		paramsSpc.height = Math.round(keyImgSz.bottom * keyScale);
		  	  		
		  	  		keyView.setLayoutParams(paramsSpc);
					keyView.setFocusable(false);
					
		  	  		rowView.addView(keyView);
		  	  		keyIndex++;
		  	  		
		  	  		// Position is recorded with the column before keyIndex moves on; the character
		  	  		// becomes the key in keyViews.
		  	  		placeKey(keyView, keyChar, resName, buttonRowIndex, column);
		  	  		
		  	  		if (soundDisabled)
		  	  			keyView.setSoundEffectsEnabled(false); 
				}
	  	  	}
		}
		
		// The bottom row takes the remaining function-key entries from where row 3 left off.
		rowView = (LinearLayout)findViewById(resources.getIdentifier(ROW_IDS[4], PopupWindows.decodeString(""), packageName));
		int lastRowCount = 0;
		
		for (; specialIndex < layout.length; specialIndex++)
		{
			if (layout[specialIndex][1] == KEY_BLANK)
				specialIndex++;
			
			params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.topMargin = verticalGap;
			params.bottomMargin = verticalGap;
			
			// The first bottom-row key sits at the edge margin, and each later one uses the type's
			// key gap.
			if (lastRowCount == 0)
			{
				lastRowCount++;
				params.leftMargin = edgeMargin;
				params.rightMargin = 0;
			}
			else
			{
				if (this.keypadType == 4)
				{
					params.leftMargin = keyGap4;
					params.rightMargin = 0;
				}
				else
				{
					params.leftMargin = keyGapAlt;
					params.rightMargin = 0;
				}
				lastRowCount++;
			}
  	  		
			// Image name is the type's prefix followed by the entry's suffix.
			if (this.keypadType == 4)
				resName = ID_PREFIXES[PREFIX_LAYOUT_4] + layout[specialIndex][0];
			else
				resName = ID_PREFIXES[PREFIX_SPECIAL] + layout[specialIndex][0];
  	  		
  	  		keyView = new KeyButton(context, layout[specialIndex][1]);

  	  		// A fixed set of image names get a suffix chosen by labelMode 1 to 7; any other mode
  	  		// keeps the name as it is.
  	  		if (resName.equals(StringDecoder.decode("")) 
					|| resName.equals(PopupWindows.decodeString(""))
					|| resName.equals(StringDecoder.decode("")) 
					|| resName.equals(PopupWindows.decodeString(""))
					|| resName.equals(StringDecoder.decode(""))
					|| resName.equals(PopupWindows.decodeString(""))
					|| resName.equals(StringDecoder.decode(""))
					|| resName.equals(PopupWindows.decodeString(""))
					|| resName.equals(StringDecoder.decode(""))
					|| resName.equals(PopupWindows.decodeString(""))
					)
  	  		{
  		  		switch (labelMode)
  		  		{
  	  			case 1:
  	  				resName += StringDecoder.decode("");
  	  				break;
  	  			case 2:
  	  				resName += PopupWindows.decodeString("");
  	  				break;
  	  			case 3:
  	  				resName += StringDecoder.decode("");
  					break;
  	  			case 4:
  	  				resName += StringDecoder.decode("");
  	  				break;
  	  			case 5:
  	  				resName += StringDecoder.decode("");
  	  				break;
  	  			case 6:
  	  				resName += PopupWindows.decodeString("");
  	  				break;
  	  			case 7:
  	  				resName += PopupWindows.decodeString("");
  	  				break;
  		  		}
  	  		}
  	  		
  	  		
  	  		keyImgSz = setKeyImage(keyView, resName, resName + PopupWindows.decodeString(""));
  		
  	  		keyView.setOnClickListener(this);
  	  		// Only the last key gets a right margin, equal to the edge margin, which balances the
  	  		// left edge.
  	  		if (specialIndex == layout.length-1)
  	  		{
  	  			params.rightMargin = edgeMargin;
  	  		}
  	  		
  	  		params.width = snapToStep(Math.round(keyImgSz.right * keyScale));
  	  		params.height = Math.round(keyImgSz.bottom * keyScale);
  	  		
  	  		keyView.setLayoutParams(params); 
			keyView.setFocusable(false);
			
  			// Descriptions are chosen by function code; when showDescriptions is off, any other
  			// code gets one shared description.
  			if (keyView.keyCode == KEY_BACK)
  				keyView.setContentDescription(StringDecoder.decode(""));
  			else if (keyView.keyCode == KEY_SHIFT)
  				keyView.setContentDescription(PopupWindows.decodeString(""));
  			else if (keyView.keyCode == KEY_NUMERIC)
  				keyView.setContentDescription(StringDecoder.decode(""));
  			else if (keyView.keyCode == KEY_TOGGLE)
  				keyView.setContentDescription(PopupWindows.decodeString(""));
	  		else if (keyView.keyCode == KEY_BLANK)
  				keyView.setContentDescription(StringDecoder.decode(""));
	  		else if (keyView.keyCode == KEY_DELETE)
  				keyView.setContentDescription(PopupWindows.decodeString(""));
  	  		
  	  		if (showDescriptions)
  	  		{
		  		if (keyView.keyCode == KEY_ENTER)
		  			keyView.setContentDescription(StringDecoder.decode(""));
		  	}
		  	else
		  	{
		  		if (keyView.keyCode != KEY_BACK 
		  				&& keyView.keyCode != KEY_SHIFT
		  				&& keyView.keyCode != KEY_NUMERIC
		  				&& keyView.keyCode != KEY_TOGGLE
		  				&& keyView.keyCode != KEY_BLANK
		  				&& keyView.keyCode != KEY_DELETE)
		  		{
		  			keyView.setContentDescription(StringDecoder.decode(""));
		  		}
		  	}
 		
  	  		rowView.addView(keyView);

  	  		// Only the delete key accepts long clicks.
  	  		if (layout[specialIndex][1] == KEY_DELETE)
				  keyView.setLongClickable(true);
				  
  	  		
  	  		if (soundDisabled)
  	  			keyView.setSoundEffectsEnabled(false);
  	  	  	
		} // last row
		
		
	}
  	
  	// insert blank keys at random positions of the key sequence
  	private void addRandomSpaces()
  	{
  		// Adds targetLength blanks by default; types 7 and 8 add one more, and types 5 and 6
  		// always add five.
  		int initialLen = keySequence.length();
		int targetLen = targetLength + initialLen;
  		
		try
		{
			// If the algorithm is not available, the catch block only logs and the sequence keeps
			// no random blanks.
			SecureRandom sr = SecureRandom.getInstance(PopupWindows.decodeString(""));
			
			int adjust = 0;
			
			if (keypadType != 5 && keypadType != 6)
			{
				if (keypadType != 7 && keypadType != 8)
				{
					// Each blank goes at a random index below the current length, so it is never
					// appended after the last character; the length grows by one per pass until it
					// reaches the target.
					while (initialLen < targetLen)
					{
						int idx = sr.nextInt(initialLen);
						
						keySequence.insert(idx+adjust, ' ');
						
						int curLen = keySequence.length();
						
						if (initialLen < curLen)
						{
							initialLen = curLen;
						}
					}
				}
				else
				{
					// Types 7 and 8 put one blank within the first 11 positions, then the loop
					// adds targetLength more at offsets of 11 or more, with a bound fixed at the
					// original length minus 11; for 40 characters and targetLength 4 the sequence
					// ends with 5 blanks.
					int idx = sr.nextInt(defaultKeysPerRow);
					keySequence.insert(idx + adjust, ' ');
					
					adjust = 11;
					int bound = initialLen - 11;
					
					while (initialLen < targetLen)
						
					{
						idx = sr.nextInt(bound);
						
						keySequence.insert(idx + adjust, ' ');
						
						int curLen = keySequence.length();
						
						if (initialLen < curLen)
						{
							initialLen = curLen;
						}
					}
				}
			}
			else
			{
				// Types 5 and 6 ignore targetLength: five blanks go at offsets 0, 11, 22, 22 and
				// 33 with bounds 11, 11, 10, 11 and 8, each measured on the sequence as it stands
				// after the previous inserts.
				int idx = sr.nextInt(defaultKeysPerRow);
				keySequence.insert(idx + adjust, ' ');
				
				adjust = 11;

				idx = sr.nextInt(defaultKeysPerRow);
				keySequence.insert(idx + adjust, ' ');
				
				adjust = 22;

				idx = sr.nextInt(defaultKeysPerRow-1);
				keySequence.insert(idx + adjust, ' ');
				
				adjust = 22;

				idx = sr.nextInt(defaultKeysPerRow);
				keySequence.insert(idx + adjust, ' ');
				
				adjust = 33;

				idx = sr.nextInt(defaultKeysPerRow-3);
				keySequence.insert(idx + adjust, ' ');
			}

			
			
		}
		catch (NoSuchAlgorithmException e)
		{
	  		Logger2.debug( StringDecoder.decode(""), e.getStackTrace().toString());  
		}
		
		// Type 9 gets a fixed tail after the blanks are placed, so the tail is never split by a
		// blank.
		if (this.keypadType == 9)
		{
			keySequence.append(PopupWindows.decodeString(""));
		}
  	}
  	
  	// determine spacing between keys to make a row
  	private void applyMargins(LinearLayout.LayoutParams params, LinearLayout.LayoutParams paramsSpc, int column, int buttonRowIndex)
  	{
  		// Every row gets the shared vertical gap plus rowVerticalMargin on top, and no bottom
  		// margin unless row 3 adds one below.
  		paramsSpc.topMargin = verticalGap + this.rowVerticalMargin;
  		paramsSpc.bottomMargin = 0;
  		params.topMargin = verticalGap + this.rowVerticalMargin;
  		params.bottomMargin = 0;
  		
  		// The extra top offset of the first row goes only to character and blank keys.
  		if (buttonRowIndex == 0)
  			paramsSpc.topMargin += this.topOffset;
  		
  		// the first key of a row keeps a fixed position from the left edge
  		if (column == 0)
    	{	
	    	params.leftMargin = edgeMargin;
	    	params.rightMargin = 0;
		  	
    		// In row 3, except on type 4, the first character cell follows the leading function
    		// key, so it takes a key gap instead of the edge margin.
    		if (buttonRowIndex != 3 || this.keypadType == 4)
    		{
		  		paramsSpc.leftMargin = edgeMargin;
				paramsSpc.rightMargin = 0;
    		}
    		else
    		{
	    		paramsSpc.leftMargin = keyGap;
				paramsSpc.rightMargin = 0;
    		}
	  	}
	  	else
	  	{
	  		if (this.keypadType == 4)
	  		{
	  			paramsSpc.leftMargin = keyGap4;
				paramsSpc.rightMargin = 0;
				
				params.leftMargin = keyGapAlt;
				params.rightMargin = 0;
	  		}
	  		else
	  		{
		  		paramsSpc.leftMargin = keyGap;
				paramsSpc.rightMargin = 0;
				
				params.leftMargin = keyGapAlt;
				params.rightMargin = 0;
	  		}
		}
		
		if (buttonRowIndex == 3)
		{
			Logger2.debug("", 
								new StringBuilder().insert(0, StringDecoder.decode(""))
								.append(this.screenWidth).append(PopupWindows.decodeString(""))
								.append(this.screenCode).append(StringDecoder.decode(""))
								.append(this.extraBottomMargin)
								.toString());
			
			// Row 3 gets a bottom margin only when the screen metrics are known and the margin is
			// positive; it is capped at 50, so 80 becomes 50 and is also stored back.
			if (this.screenCode != 0 && this.screenWidth != 0 && this.extraBottomMargin >= 1)
	  	  	{
	  	  		if (this.extraBottomMargin >= 50)
	  	  		{
	  	  			this.extraBottomMargin = 50;
	  	  			Logger2.debug("", PopupWindows.decodeString("") + 
							this.extraBottomMargin);
					
					paramsSpc.bottomMargin = this.extraBottomMargin;
					params.bottomMargin = this.extraBottomMargin;
	  	  		}
	  	  		else
	  	  		{
	  	  			Logger2.debug("", StringDecoder.decode("") + 
	  	  					this.extraBottomMargin);
					
					paramsSpc.bottomMargin = this.extraBottomMargin;
					params.bottomMargin = this.extraBottomMargin;
	  	  		}
	  	  	}
		  	
		}
  	}
  	
  	// compute the appropriate margins between key objects to make a row and then the size of each row
 	// proportional to window
	protected int computeLayout()
  	{
  		this.metrics = new DeviceMetrics();
  		
  		this.metrics.attach(this.context);
  		this.metrics.measure();
  		// Screen values are copied out because applyMargins and keyScale depend on them.
  		this.screenCode = this.metrics.getScreenCode();
  		this.screenWidth = this.metrics.getScreenWidth();
  		this.screenDensity = this.metrics.getScreenDensity();
  		this.density = this.metrics.getDensity();
		  
  		int width = this.screenWidth;
  		
  		// scale relative to the reference width or height
  		if (this.metrics.isWideScreen() == true)
  		{
  	  		this.scaleRatio = width / referenceWidth;
  		}
  		else
  		{
  	  		this.scaleRatio = width / referenceHeight;
  		}
  		
  		if (this.metrics.sdkVersion > 6)
  	  		this.scaleRatio = 1.0f;
  	  		
  		int numPerRow = defaultKeysPerRow;
  		if (this.keypadType == 4)
  			numPerRow = 4;
  		int horizontalSpacing = 4;
  		
  		this.keyGap = (int)(horizontalSpacing * this.density / 1.50f);
  		this.edgeMargin = horizontalSpacing;
  		
  		// no wider than the screen
  		if (this.widthLimit != 0)
  		{
  			if (widthLimit > width)
  			{
  		  		this.widthLimit = width;
  			}
  		}
  		else
  			this.widthLimit = width;
  		int keyImageId = 0;
  		keyGap = 4;
  		if (this.keypadType == 4)
  			keyImageId = resources.getIdentifier(ID_PREFIXES[PREFIX_DIGIT_4] + PopupWindows.decodeString(""), StringDecoder.decode(""), packageName);
  		else
  	  		keyImageId = resources.getIdentifier(ID_PREFIXES[PREFIX_DIGIT] + PopupWindows.decodeString(""), StringDecoder.decode(""), packageName);
  		
  		Drawable dd = resources.getDrawable(keyImageId);
  		
  		int keyImgWidth =  dd.getIntrinsicWidth();
  		
  		// Scales the image so the keys and gaps fill the width limit minus 10 density units per
  		// side and the edge margins: for a limit of 1080, density 3, margin 4, eleven 80-pixel
  		// images and gap 4, (1080-60-8)/(880+40) is about 1.1.
  		this.keyScale = (this.widthLimit-(this.density*10.0f)*2-edgeMargin*2)/(numPerRow*keyImgWidth+keyGap*(numPerRow-1));
  		
  		// Gaps grow with the keys: at scale 1.1 the gap rounds to 4, one key is 88 pixels, and the
  		// steps are 88, 180, 272 and so on.
  		keyGap = Math.round(horizontalSpacing * this.keyScale);
  		verticalGap = keyGap;
  		keyGapAlt = keyGap;
  		keyGap4 = keyGap;
  		
  		int fixedBase = Math.round(keyImgWidth*keyScale);
  		this.stepPositions = new HashMap<Integer, Integer>();
  		
  		for (int i=0; i<numPerRow; i++)
  		{
  	  		this.stepPositions.put(i+1, Math.round(fixedBase*(i+1) + keyGap*i));
  		}
  		
  		return this.screenWidth;
  	  
  	}
	
	/**
	 * Copies blank positions by inserting a space into chars at each index where the template has
	 * one, in ascending order so earlier inserts line up the later ones; "a b" puts a blank at
	 * index 1, and an index past the end of chars throws.
	 */
	private void copySpaces(StringBuffer space, StringBuffer chars)
 	{
 		int lenSpace = space.length();
 		
 		for (int i=0; i<lenSpace; i++)
 		{
 			if (space.charAt(i) == ' ')
 			{
 				chars.insert(i, ' ');
 			}
 		}
 	}
 	
  	// false when the keypad could not be built
  	public boolean isSupported() 
  	{
  		return supported;
  	}
  	
	/**
	 * Draws an opaque rounded rectangle and then the bitmap with SRC_IN, so only pixels inside the
	 * rounded shape survive; the result is a new ARGB_8888 bitmap and the input is not changed.
	 */
	public static Bitmap roundCorners(Bitmap bitmap, float round) 
	{
	    int w = bitmap.getWidth();
	    int h = bitmap.getHeight();

	    Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);

	    final int c=0xFF424242;

	    final Paint paint = new Paint();
	    final Rect rect = new Rect(0, 0, w, h);
	    final RectF rectF = new RectF(rect);

	    paint.setAntiAlias(true);
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(c);
	    canvas.drawRoundRect(rectF, round, round, paint);

	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, rect, rect, paint);

	    return output;
	  }
  	  	
  	// intrinsic bounds of a drawable resource
  	public Rect getImageBounds(String resName)
  	{
  		Drawable dd;
  		int imageId = resources.getIdentifier(resName, PopupWindows.decodeString(""), 
				this.getContext().getPackageName());
  		
  		try
		{
  			dd = resources.getDrawable(imageId);
  			if (dd == null)
  				return null;
  			
  			Rect potentialBounds = new Rect();
  			
  			potentialBounds.left = 0;
  			potentialBounds.right = dd.getIntrinsicWidth();
  			potentialBounds.top = 0;
  			potentialBounds.bottom = dd.getIntrinsicHeight();
  			
  			return potentialBounds;
		}
		catch (Exception e)
		{
			return new Rect(0,0,0,0);
		}
  	}
  	
  	/**
  	 * Swaps the fixed background of a character key; null and function keys are ignored because
  	 * their pressed images come from state lists.
  	 */
  	private void setKeyPressed(KeyButton d, boolean state)
  	{
  		if (d == null)
  			return;
  		
  		if (d.keyCode < 0)
  			return;
  		
  		if (state)
  		{
  			if (this.keypadType == 4)
  				d.setBackgroundResource(bgPressed4);
  			else
  				d.setBackgroundResource(bgPressed);
  		}
  		else
  		{
  			if (this.keypadType == 4)
  				d.setBackgroundResource(bgNormal4);
  			else
  			{
  				// Type 9 and keys at index 10 or higher use the wide background.
  				if (this.keypadType == 9 || d.keyCode >= 10)
  					d.setBackgroundResource(bgNormalWide);
  				else
  					d.setBackgroundResource(bgNormal);
  			}
  		}
  	}
  	
  	/**
  	 * Used in intercept mode 1: builds a state list so the framework shows the pressed background
  	 * without onInterceptTouchEvent.
  	 */
  	private void setKeyBackground(KeyButton d)
  	{
  		if (d == null)
  			return;
  		
  		if (d.keyCode < 0)
  			return;
  		
		if (this.keypadType == 4)
		{
			Drawable ds = resources.getDrawable(bgNormal4);
			Drawable db = resources.getDrawable(bgPressed4);
		
			StateListDrawable states = new StateListDrawable();

			states.addState(new int[] {-android.R.attr.state_pressed}, ds);
			states.addState(new int[] {android.R.attr.state_pressed}, db);
					
			d.setBackgroundDrawable(states);

  		}
  		else
  		{
  			int av = bgNormal;
  			if (this.keypadType == 9 || d.keyCode >= 10)
  				av = bgNormalWide;
  			
  			Drawable ds = resources.getDrawable(av);
  			Drawable db = resources.getDrawable(bgPressed);
  		
  			StateListDrawable states = new StateListDrawable();

  			states.addState(new int[] {-android.R.attr.state_pressed}, ds);
  			states.addState(new int[] {android.R.attr.state_pressed}, db);
			
  			d.setBackgroundDrawable(states);
		}
  	}
  	
  	// snap a width to the nearest key step position
  	private int snapToStep(int w)
  	{
  		if (this.stepPositions == null)
  			return w;
  		
  		for (int i=1; i<this.stepPositions.size(); i++)
  		{
  			if (this.stepPositions.get(i) != null)
  			{
  				int _sp = this.stepPositions.get(i);
  				
	  			if (_sp >= w)
	  			{
	  				if (i != 1)
	  				{
	  					if (this.stepPositions.get(i) - w < w-this.stepPositions.get(i-1))
	  						_sp = this.stepPositions.get(i);
	  					else
	  						_sp = this.stepPositions.get(i-1);
	  				}
	  				return _sp;
	  			}
  			}
  		}
  		
  		return w;
  	}
  	
  	public void setKeyListener(IKeypadActionListener listener)
  	{
  		this.listener = listener;
  	}
  	
  	private void loadBackgroundIds()
  	{
  		this.bgNormal = resources.getIdentifier(StringDecoder.decode(""), PopupWindows.decodeString(""), packageName);
  		this.bgNormalWide = resources.getIdentifier(StringDecoder.decode(""), PopupWindows.decodeString(""), packageName);
  		this.bgPressed = resources.getIdentifier(StringDecoder.decode(""), PopupWindows.decodeString(""), packageName);
  		this.bgNormal4 = resources.getIdentifier(StringDecoder.decode(""), PopupWindows.decodeString(""), packageName);
  		this.bgPressed4 = resources.getIdentifier(StringDecoder.decode(""), PopupWindows.decodeString(""), packageName);
  	}
  	
  	/**
  	 * The source bitmap is recycled once the rounded copy, a separate bitmap, has been drawn.
  	 */
  	public static Drawable createRoundedDrawable(Resources res, int id) {
		Bitmap bitmap = BitmapFactory.decodeResource(res, id);
	
	    Bitmap bitmapRounded = roundCorners(bitmap, 12);
	
	    Drawable draw = new BitmapDrawable(res, bitmapRounded);
	
	    bitmap.recycle();
	
	    return draw;
	}
	
	
  	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) 
  	{
  		// Mode 1 leaves touches to the children; otherwise this method tracks the finger across
  		// character keys itself.
  		if (this.interceptMode == 1)
  		{
  			return super.onInterceptTouchEvent(ev);
  		}
  		
  		this.touchX = (int) ev.getX();
		this.touchY = (int) ev.getY();
		KeyButton k = findKeyAt(this.touchX, this.touchY);
		
		switch (ev.getAction())
		{
			// Records the key under the finger at touch down, for comparison on release.
			case MotionEvent.ACTION_DOWN:
				this.touchDownKey = k;				
				touchMoved = false;
				break;				
				
			case MotionEvent.ACTION_UP:
				// A release on the same key without moving returns false, so the child's own click
				// handler reports the key through onClick.
				if (k == this.touchDownKey && !touchMoved)
					return false;
				this.touchX = (int) ev.getX();
				this.touchY = (int) ev.getY();
				k = findKeyAt(this.touchX, this.touchY);
				
				// After moving, the key under the release point is sent straight to the listener;
				// releasing outside any key only clears the highlight.
				if (k != null)
				{
					listener.onKey(k);
					setKeyPressed(k, false);

					pressedView = null;
				}
				else
				{
					setKeyPressed(pressedView, false);
					pressedView = null;
				}
				
				activeRow = 0;
				activeY = 0;
				return super.onInterceptTouchEvent(ev);
			
			case MotionEvent.ACTION_MOVE:
				break;
			
			default:
				
				return super.onInterceptTouchEvent(ev);
		}
		
		// ACTION_DOWN or ACTION_MOVE
		if (this.touchDownKey != k)
		{
			this.touchMoved = true;
		}
		
		// Blanks and type-9 special keys, which have code KEY_SPACE, only clear the highlight.
		if (k != null && k.keyCode == KEY_SPACE)
		{
			setKeyPressed(pressedView, false);
			return false;
		}
		
		if (k != null)
		{
			activeY = k.y;
			
			// Highlight moves only when the key's y differs from the stored one, which avoids
			// resetting backgrounds on every move event.
			if (activeRow != k.y)
			{
				activeRow = k.y;
				setKeyPressed(pressedView, false);
				setKeyPressed(k, true);
				pressedView = k;
			}
		}
		else
		{
			// Outside all keys the highlight and tracking are cleared.
			activeRow = 0;
			activeY = 0;
			setKeyPressed(pressedView, false);
			pressedView = null;
		}

		return super.onInterceptTouchEvent(ev);
	}
  	

	/**
	 * Linear scan with inclusive edges; where two keys share an edge, the first in HashMap order
	 * wins, and null means no character key is there.
	 */
	public KeyButton findKeyAt(int x, int y)
	{
		KeyButton k;
		
		for (Map.Entry<Integer, Object> entry : keyViews.entrySet())
		{
			k = (KeyButton)entry.getValue();

			if (x >= k.keyLeft && x <= k.keyRight )
			{
				if (y >= k.keyTop && y <= k.keyBottom)
				{
					return k;
				}
			}
		}
		
		return null;
	}
	
	public void placeKey(KeyButton v, int keyCode, String resName, int rowIndex, int columnIndex)
  	{
  		Rect bounds = null;
		
		// The first call fixes the shared key size from this key's image scaled by keyScale.
		if (keyWidth == 0 || keyHeight == 0)
		{
			bounds = this.getImageBounds(resName);
			keyWidth = bounds.right - bounds.left;
			keyHeight = bounds.bottom - bounds.top;
			
			keyWidth = Math.round(keyWidth * keyScale);
			keyHeight = Math.round(keyHeight * keyScale);
		}
		
		int posX = 0;
		int posY = 0;
		
		// Row 3 begins with a function key, so columns shift by one, or by two when that key is
		// over 1.5 key widths: with keyWidth 88 and bottomKeyWidth 140, column 0 is placed as
		// column 2.
		if (rowIndex == 3)
		{
			if (bottomKeyWidth > keyWidth * 1.50f)
				columnIndex++;
			columnIndex++;
		}
		
		// For edge margin 4, width 88 and gap 4, column 2 starts at 4+176+8 = 188.
		if (this.keypadType == 4)
			posX = edgeMargin + keyWidth*columnIndex+keyGap4*columnIndex;
		else
			posX = edgeMargin + keyWidth*columnIndex+keyGap*columnIndex;
		
		// Each row adds one key height, one vertical gap and one rowVerticalMargin, and the first
		// row already has one gap and one margin above it.
		posY = baseTop + verticalGap
				+ keyHeight*rowIndex
				+ verticalGap*rowIndex + rowVerticalMargin*(rowIndex+1);
		
		if (rowIndex > 3)
			posY += this.extraBottomMargin;
		
		posY += topOffset;
		v.setKeyInfo(keyCode, posX, posY, keyWidth, keyHeight, rowIndex, columnIndex, resName);
		keyViews.put(new Integer(keyCode), v);
  	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the framework go on to pressed state and click handling.
		return false;
	}

	/**
	 * Searches the bottom row's children for the enter code; every child is cast to KeyButton, and
	 * null is returned when there is none.
	 */
	protected KeyButton findEnterKey() 
	{
		LinearLayout rowView = (LinearLayout)findViewById(resources.getIdentifier(ROW_IDS[4], PopupWindows.decodeString(""), packageName));

		int viewCount = rowView.getChildCount();

		for (int b=0; b<viewCount; b++)
		{
			KeyButton d = (KeyButton)rowView.getChildAt(b);

			if (d.keyCode == KEY_ENTER)
				return d;
		}

		return null;
	}


	/**
	 * Both values are set by computeLayout during construction.
	 */
	public float getScaleRatio()
	{
		return this.scaleRatio;
	}
	
	public float getKeyScale()
	{
		return this.keyScale;
	}
	
	/**
	 * Maps a fixed set of key strings to their descriptions; any other string is returned
	 * unchanged.
	 */
	private String toDescription(String key)
	{
		if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		else if (key.equals(PopupWindows.decodeString("")))
			return StringDecoder.decode("");
		
		return key;
	}

	/**
	 * Only keypad type 9 has special characters; a null list gives false.
	 */
	private Boolean isSpecialChar(char i) 
	{
		Boolean b = false;
		
		if (specialChars == null)
			return b;
		
		if (this.keypadType != 9)
			return b;
		
		if (specialChars.contains(Character.toString(i)))
			b = true;
		
		return b;
	}
}
