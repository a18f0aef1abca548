/*
 * Embeds the pattern view in a caller-supplied ViewGroup instead of a separate activity. The
 * constructor reads the intent extras to choose the cipher and secure key and to configure the
 * view, then registers itself as the view's pattern listener. addPatternCtrlView checks that the
 * pattern keyboard data loads and attaches the view once; removePatternCtrlView clears and
 * detaches it. Each detected pattern becomes an encrypted result intent for the
 * ITransKeyActionListener. A ClearPatternTask is then posted to wipe the drawing after a delay
 * unless a new pattern has started.
 */
package com.quarira.transkey.pattern;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.PopupWindows;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.Utils;
import com.quarira.transkey.util.RandomByteSource;
import com.quarira.transkey.util.Feature;
import com.quarira.transkey.util.Logger2;
import com.quarira.transkey.util.KeyboardLoader;
import com.quarira.transkey.crypto.Pbkdf2Helper;
import com.quarira.transkey.pattern.zhanghai.DisplayMode;
import com.quarira.transkey.pattern.zhanghai.OnPatternListener;
import com.quarira.transkey.pattern.zhanghai.PemStrings;
import com.quarira.transkey.KeypadConfig;
import com.quarira.transkey.crypto2.HmacDispatcher;
import com.quarira.transkey.CipherState;
import com.quarira.transkey.provider.RsaMessageBuilder;

import java.security.GeneralSecurityException;
import java.util.List;

public class TransKeyPatternManager implements OnPatternListener {

	private final String tag = this.getClass().getSimpleName();
	
	private Context context;
	/**
	 * Package-private so ClearPatternTask can clear it.
	 */
	TransKeyPatternView patternView;
	private ViewGroup parentView;
	
    /**
     * Stays null when the intent has no extras.
     */
    protected KeypadConfig viewData;
    
    /**
     * Keeps the view from being added or removed twice.
     */
    private boolean ctrlViewAdded = false;
    /**
     * True from onPatternStart until onPatternDetected; ClearPatternTask does not clear while it
     * is true.
     */
    boolean patternInProgress = false;
    /**
     * Static, so every loadFromIntent that finds extras overwrites the delay for all managers;
     * onPatternDetected uses it as the delay before clearing.
     */
    public static int CLEAR_PATTERN_DELAY_MILLI = 700;
    
    /**
     * One runnable, reused for every delayed clear.
     */
    private final Runnable clearPatternTask = new ClearPatternTask(this);
    
    /**
     * May be null, in which case detected patterns produce no result.
     */
    private ITransKeyActionListener listener;
    
    /**
     * Returns the negative loader code, after showing a toast, when the pattern keyboard cannot be
     * loaded, and 0 otherwise. The view is added with params only on the first successful call;
     * later calls leave its layout params unchanged.
     */
    public int addPatternCtrlView(RelativeLayout.LayoutParams params) {
    	int unloaded = 0;
    	
    	// load keyboard
        KeyboardLoader loader = new KeyboardLoader(context, viewData.keyboardData);
        unloaded = loader.check(Feature.PATTERN);
        
        if (unloaded < 0)
        {
            Toast.makeText(context, PopupWindows.decodeString("") + unloaded, Toast.LENGTH_LONG).show();
            return unloaded;
        }
    	
    	if (!ctrlViewAdded) {
    	patternView.setLayoutParams(params);	     	   
    	parentView.addView(patternView);
    	ctrlViewAdded = true;
    	}	
    	return 0;
    }
    
    
    /**
     * Does the same key and config setup as the activity's onCreate, without the background,
     * message and minimum-cell handling. With no extras nothing is set and viewData stays null.
     */
    private void loadFromIntent(Intent intent) {
	    	
	    Bundle extras = intent.getExtras();
        
        if (extras != null) 
        {
        	/* read crypt type (value is not used) */
        	Logger2.log(tag, PopupWindows.decodeString(""));
        	extras.getInt("mTK_cryptType", 0);
        	
        	Logger2.log(tag, CipherState.decodeString(""));
        	String glBetaEncrpytion = extras.getString("mTK_cryptAlgorithm");
        	// Without an algorithm name, SEED is used.
        	if (glBetaEncrpytion == null) {
        				glBetaEncrpytion = "SEED";
        	}
        	Logger2.log(tag, PopupWindows.decodeString(""));
        	TransKeyCipher cipher = new TransKeyCipher(glBetaEncrpytion);
        	
        	/* recover key data without PBKDF object from intent */
        	byte[] initialKey    = extras.getByteArray("");
        	
        	/* recover Pbkdf salt from intent */
    		byte[] glBetaPbkdfSaltValue = extras.getByteArray("");
    		
    		/* recover Pbkdf initialVector from intent */
    		int pbkdfIterations = extras.getInt("mTK_Pbkdf_initalVector", 0);
        	
        	/* recover secure key from intent */
    		if (initialKey == null) {
    			// Without key data, mTK_secureKey is used directly, or the cipher generates a key
    			// when that extra is missing too.
    			byte[] initialSecureKey = extras.getByteArray("mTK_secureKey");
    			Logger2.log(tag, CipherState.decodeString("").concat(String.valueOf(initialSecureKey)));
    			if (initialSecureKey != null)
    				Logger2.log(tag, PopupWindows.decodeString("").concat(String.valueOf(initialSecureKey.length)));
    			if (initialSecureKey != null)
    					cipher.setSecureKey(initialSecureKey);
    			else
    				cipher.generateSecureKey();	    		
    		} else {
    			byte[] generatedKey = null;
            	try {            		
    				// A null or empty salt selects the built-in empty salt and 1024 iterations;
    				// otherwise the intent's salt and mTK_Pbkdf_initalVector count are used.
    				if (glBetaPbkdfSaltValue == null || glBetaPbkdfSaltValue.length == 0)
    					generatedKey = generateKey(initialKey);
    				else
    					generatedKey = generateKey(initialKey, glBetaPbkdfSaltValue, pbkdfIterations);
    			} catch (Exception e) {
    				// A derivation failure is logged, and the code below falls back to
    				// mTK_secureKey.
    				Logger2.log(tag, CipherState.decodeString("") + e.getMessage());
    			}        	     	
    	    	if (generatedKey != null)
    	    		cipher.setSecureKey(generatedKey);
    	    	else {
    	    		byte[] initialSecureKey = extras.getByteArray("mTK_secureKey");
    	    		cipher.setSecureKey(initialSecureKey);
    	    	}   				
    		}      	 
        	
        	/* set Trans-Key view data */
    		viewData = new KeypadConfig(extras);        
    		Logger2.log(tag, PopupWindows.decodeString("").concat(String.valueOf(viewData.talkBack)));
    		
    		patternView.setTalkBack(viewData.talkBack);
            patternView.setTransKeyViewData(viewData);
            patternView.setTransKeyCipher(cipher);
                      
            patternView.setPatternColor(viewData.patternColor, viewData.patternColorDirty);
            patternView.setLineColor(viewData.lineColor);
            patternView.setInStealthMode(viewData.stealthMode);
            
            patternView.setDotSizeRatio(viewData.dotSizeRatio);
            patternView.setLineSizeRatio(viewData.lineSizeRatio);
            
            // set Trans-Key time out for resetting the pattern
            CLEAR_PATTERN_DELAY_MILLI = viewData.clearPatternDelay; 
         
        }  
	}

	
	/**
	 * The view is created here, so construction has to happen before addPatternCtrlView can attach
	 * it.
	 */
	public TransKeyPatternManager(Context currentContext, Intent intent, ViewGroup targetViewGrp) {
		this.context = currentContext;
		patternView = new TransKeyPatternView(currentContext);
		parentView = targetViewGrp;
		loadFromIntent(intent);
		// Sets the view's config again; when the intent had no extras, this sets it to null.
		patternView.setTransKeyViewData(viewData);
		patternView.setOnPatternListener(this);
	}
	
	
	@Override
	public void onPatternDetected(List<PemStrings> pattern) {
		Logger2.log(tag, CipherState.decodeString(""));
		
		// Cleared before the delayed task is posted so that the task clears the pattern unless
		// onPatternStart runs again first.
		patternInProgress = false;
		
		// Short patterns still produce an intent, but through cancel instead of done. For example,
		// with minPatternCells 4, three drawn cells show WRONG and listener.cancel receives
		// whatever blocks were encrypted.
		if (pattern.size() < viewData.minPatternCells) {
			Logger2.log(tag, PopupWindows.decodeString(""));
            patternView.setDisplayMode(DisplayMode.WRONG);
                       
            if (listener != null)
            	listener.cancel(buildResultIntent());
		} else {
			if (listener != null)
				listener.done(buildResultIntent());			
		}

		// The pattern is wiped after CLEAR_PATTERN_DELAY_MILLI milliseconds, unless a new stroke
		// has set patternInProgress again by then.
		patternView.postDelayed(clearPatternTask, CLEAR_PATTERN_DELAY_MILLI);
	}
	
	
	/**
	 * Derives the key with the caller's salt and iteration count using HmacDispatcher's algorithm;
	 * loadFromIntent catches any exception.
	 */
	public byte[] generateKey(byte[] keyData, byte[] salt, int iterations) throws GeneralSecurityException {
		return Pbkdf2Helper.derive(HmacDispatcher.getAlgorithm(), 
				     										keyData, salt, iterations, 16);
	}
	
	
	/**
	 * Uses an empty salt and 1024 iterations when the intent supplies no salt.
	 */
	public byte[] generateKey(byte[] keyData) throws GeneralSecurityException {
		/* using default salt and default iterations */
		byte[] pbkdfSalt = new byte[]{};
		int iterations = 1024;
		return Pbkdf2Helper.derive(HmacDispatcher.getAlgorithm(), 
				keyData, pbkdfSalt, iterations, 16);
	}
	
	/**
	 * Without a listener, onPatternDetected sends no result.
	 */
	public void setiTransKeyActionListener(ITransKeyActionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Clears the pattern before detaching so nothing is still drawn if the view is attached again;
	 * does nothing when the view is not attached.
	 */
	public void removePatternCtrlView() {
	     if(ctrlViewAdded) {
	    	 patternView.clearPattern();
	    	 parentView.removeView(patternView);
	    	 ctrlViewAdded = false;
	    	}
	}

	@Override
	public void onPatternCleared() {
		Logger2.log(tag, PopupWindows.decodeString(""));
	}

	@Override
	public void onPatternStart() {
		Logger2.log(tag, CipherState.decodeString(""));
		// Stops a ClearPatternTask that is already queued from clearing this new stroke.
		patternInProgress = true;
	}

	@Override
	public void onPatternCellAdded(List<PemStrings> pattern) {
		Logger2.log(tag, CipherState.decodeString(""));
	}
	
	/**
	 * Builds the same extras as the activity's version, from the cipher and config held by the
	 * view.
	 */
	private Intent buildResultIntent() {
		Intent resultIntent = new Intent(); 
		   TransKeyCipher cipher = patternView.getTransKeyCipher();
		   KeypadConfig config = patternView.getTransKeyViewData();
		   
           resultIntent.putExtra("mTK_secureKey", cipher.getSecureKey());

           // Only real cells are counted here, although cipherData can also hold dummy blocks.
           resultIntent.putExtra("mTK_dataLength", config.dataLength);
           String cipherDataForIntent = TransKeyCipher.asHexString(config.cipherData);
           resultIntent.putExtra("mTK_cipherData", cipherDataForIntent);
           
           byte[] glBetaSecureKey = cipher.getSecureKey();
           // HMAC over the lowercased hex text, prepended as hex to give mTK_cipherDataEx.
           String prefixHmac = TransKeyCipher.asHexString(HmacDispatcher.hmac(cipherDataForIntent.toLowerCase(), glBetaSecureKey, 16));
           String cipherDataExForIntent = prefixHmac + cipherDataForIntent;
           resultIntent.putExtra("mTK_cipherDataEx", cipherDataExForIntent);
           
           // check for key id and add the RSA formatted cipher data
           if (config.rsaKeyId != null && !config.rsaKeyId.equals(""))
        	   resultIntent.putExtra("mTK_rsa_data_format",RsaMessageBuilder.encryptPayload(config.rsaKeyId, cipherDataExForIntent, glBetaSecureKey));
           
           // Appends maxDataLength minus dataLength encrypted blocks when 0 < dataLength <
           // maxDataLength. For example, 3 of 5 cells adds 2 blocks, and no padding leaves both Ex
           // extras equal.
           if (config.dataLength > 0 && config.dataLength < config.maxDataLength)
           {
        	   /* do padding */
        	   int remainingToPadded = config.maxDataLength - config.dataLength;
        	    for (int i = 0; i < remainingToPadded; i++)
        	    {
        	    	byte[] paddingBlock = new byte[16];
        	    	// The two leading zero bytes set padding apart from the view's real-cell and
        	    	// dummy markers.
        	    	paddingBlock[0] = 0x00; /* dummy */
        	    	paddingBlock[1] = 0x00; /* dummy */
        	    	
        	    	if (config.useRandomPadding)
        	    	{
        	    		RandomByteSource randomSource = RandomByteSource.getInstance();		    		
        	    		//fill in random bytes
    					byte[] buffer = new byte[14];
    					randomSource.nextBytes(buffer);
            			System.arraycopy(buffer, 0, paddingBlock, 2, 14);	
        	    	}
        	    	else
            			System.arraycopy(new byte[]{}, 0, paddingBlock, 2, 14);
        	    	
        			//encrypt the padded
        	    	byte[] paddingBlockEncrypted = cipher.encryptData(paddingBlock, 16);
        			//convert to hex
					String paddingBlockEncryptedHex = Utils.byteArrayToHex(paddingBlockEncrypted);
					//add
					cipherDataForIntent = cipherDataForIntent + paddingBlockEncryptedHex;
        	    	
        	    } 
            }
           
            /* compute hmac of padded cipher data */
            prefixHmac = TransKeyCipher.asHexString(HmacDispatcher.hmac(cipherDataForIntent.toLowerCase(), glBetaSecureKey, 16));
            // The HMAC is recomputed so it covers the appended padding blocks.
            cipherDataExForIntent = prefixHmac + cipherDataForIntent;
            resultIntent.putExtra("mTK_cipherDataExPadding", cipherDataExForIntent);
       
            return resultIntent;
    }
	
}
