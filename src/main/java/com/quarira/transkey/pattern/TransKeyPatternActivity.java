/*
 * Runs pattern entry as a portrait activity. onCreate reads the launching intent's extras to
 * choose the cipher algorithm, set up the secure key and apply KeypadConfig styling and limits.
 * The pattern view is handed the cipher and config, and buildResultIntent later reads both back
 * from it. From that data it builds hex, HMAC-prefixed, optionally RSA-formatted and padded
 * extras. A detected pattern that is long enough, and any cancel, go either to the config's action
 * listener or back to the caller through setResult and finish.
 */
package com.quarira.transkey.pattern;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.Toast;

import com.quarira.transkey.PopupWindows;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.Utils;
import com.quarira.transkey.KeyPadFactory;
import com.quarira.transkey.util.RandomByteSource;
import com.quarira.transkey.util.Feature;
import com.quarira.transkey.util.Logger2;
import com.quarira.transkey.util.KeyboardLoader;
import com.quarira.transkey.crypto.Pbkdf2Helper;
import com.quarira.transkey.pattern.zhanghai.BasePatternActivity;
import com.quarira.transkey.pattern.zhanghai.PatternMessage;
import com.quarira.transkey.pattern.zhanghai.DisplayMode;
import com.quarira.transkey.pattern.zhanghai.OnPatternListener;
import com.quarira.transkey.pattern.zhanghai.PemStrings;
import com.quarira.transkey.KeypadConfig;
import com.quarira.transkey.crypto2.HmacDispatcher;
import com.quarira.transkey.CipherState;
import com.quarira.transkey.provider.RsaMessageBuilder;

import java.security.GeneralSecurityException;
import java.util.List;

public class TransKeyPatternActivity extends BasePatternActivity implements OnPatternListener {

	private final String tag = this.getClass().getSimpleName();
	/**
	 * Key data from the intent; when present, the secure key is derived from it through
	 * Pbkdf2Helper instead of being taken as given.
	 */
	private byte[] initialKey = null;
	/**
	 * Null until onCreate finds extras; cancelPattern and returnResult read its actionListener.
	 */
	KeypadConfig viewData;
	TransKeyCipher cipher;
	
	/**
	 * Equal to RESULT_FIRST_USER, so it differs from RESULT_OK and RESULT_CANCELED;
	 * finishWithSuccess reports it.
	 */
	public static final int RESULT_SUCCESS = RESULT_FIRST_USER;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // This first value comes from isStealthModeEnabled; when extras exist, the config's
        // stealthMode replaces it further down.
        patternView.setInStealthMode(isStealthModeEnabled());
        patternView.setOnPatternListener(this);

        cancelButton.setContentDescription(PopupWindows.decodeString(""));
		cancelButton.setOnClickListener(new CancelClickListener(this));
        
	    Intent callInt = getIntent();
        Bundle extras = callInt.getExtras();
        
        // Without extras, none of the cipher, key or config is set up, so viewData and cipher stay
        // null.
        if (extras != null) 
        {
        	/* read crypt type (value is not used) */
        	Logger2.log(tag, CipherState.decodeString(""));
        	extras.getInt("mTK_cryptType", 0);
        	
        	Logger2.log(tag, PopupWindows.decodeString(""));
        	String glBetaEncrpytion = extras.getString("mTK_cryptAlgorithm");
        	// The algorithm name falls back to SEED when the caller passes none, and it is the
        	// only argument TransKeyCipher receives.
        	if (glBetaEncrpytion == null) {
        			glBetaEncrpytion = "SEED";
        	}
        	Logger2.log(tag, CipherState.decodeString(""));
        	cipher = new TransKeyCipher(glBetaEncrpytion);
        	
        	
        	/* recover key data without PBKDF object from intent */
        	initialKey    = extras.getByteArray("");
        	
        	/* recover Pbkdf salt from intent */
    		byte[] glBetaPbkdfSaltValue = extras.getByteArray("");
    		
    		/* recover Pbkdf initialVector from intent */
    		int pbkdfIterations = extras.getInt("mTK_Pbkdf_initalVector", 0);
        	
        	/* recover secure key from intent */
    		if (initialKey == null) {
    			// Without key data, a caller-supplied mTK_secureKey is used as is; if that is
    			// absent too, the cipher generates its own key.
    			byte[] initialSecureKey = extras.getByteArray("mTK_secureKey");
    			Logger2.log(tag, PopupWindows.decodeString("").concat(String.valueOf(initialSecureKey)));
    			if (initialSecureKey != null)
    				Logger2.log(tag, CipherState.decodeString("").concat(String.valueOf(initialSecureKey.length)));
    			if (initialSecureKey != null)
    					cipher.setSecureKey(initialSecureKey);
    			else
    				cipher.generateSecureKey();	    		
    		} else {
    			// With key data the key is derived. A null or empty salt selects generateKey's
    			// built-in empty salt and 1024 iterations. Otherwise the given salt is used with
    			// the count from mTK_Pbkdf_initalVector, which is 0 when missing.
    			byte[] generatedKey = null;
            	try {            		
    				if (glBetaPbkdfSaltValue == null || glBetaPbkdfSaltValue.length == 0)
    					generatedKey = generateKey(initialKey);
    				else
    					generatedKey = generateKey(initialKey, glBetaPbkdfSaltValue, pbkdfIterations);
    			} catch (Exception e) {
    				// A failed derivation is only logged; generatedKey stays null and the branch
    				// below falls back to mTK_secureKey.
    				Logger2.log(tag, PopupWindows.decodeString("") + e.getMessage());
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
    		
            // The view holds these references, and buildResultIntent reads the config and cipher
            // back from the view rather than from this activity's fields.
            patternView.setTransKeyViewData(viewData);
            patternView.setTalkBack(viewData.talkBack);
            patternView.setTransKeyCipher(cipher);
            
            patternView.setPatternColor(viewData.patternColor, viewData.patternColorDirty);
            patternView.setLineColor(viewData.lineColor);
            // Replaces the stealth setting applied at the start of onCreate.
            patternView.setInStealthMode(viewData.stealthMode);
            
            patternView.setDotSizeRatio(viewData.dotSizeRatio);
            patternView.setLineSizeRatio(viewData.lineSizeRatio);
            
            // set Trans-Key time out for resetting the pattern
            clearPatternDelay = viewData.clearPatternDelay;
            
            // set minimum connected cells for pattern
            minPatternCells = viewData.minPatternCells; 

            messageText = viewData.messageText;
            errorMessageText = viewData.errorMessageText;

            messageTextColor = viewData.messageTextColor;
            errorMessageTextColor = viewData.errorMessageTextColor;
            
            // Only the normal message and its color are shown now; the error text and color are
            // just stored in fields here.
            messageView.setText(messageText);
            messageView.setTextColor(messageTextColor);
 
            // The animated branch casts the background to AnimationDrawable, so
            // backgroundAnimation must be a frame animation resource.
            if (viewData.animatedBackground) {
                backgroundView.setBackgroundResource(backgroundAnimation);
                AnimationDrawable frameAnimation = (AnimationDrawable)backgroundView.getBackground();
                frameAnimation.start();
            }
            else {
            	// retrieve BG by name from Res
            	int id = context.getResources().getIdentifier(CipherState.decodeString(""), PopupWindows.decodeString(""), context.getPackageName());
            	// The resource is looked up by name in this package; getIdentifier returns 0 when
            	// there is no match.
            	backgroundView.setBackgroundResource(id);
            }
            
        	// load keyboard
            KeyboardLoader loader = new KeyboardLoader(context, viewData.keyboardData);
            // A negative check result means the pattern keyboard could not be loaded. The caller
            // then gets RESULT_CANCELED with the code appended to mTK_errorMessage, a toast shows
            // the code, and the activity finishes before any pattern can be drawn.
            int unloaded = loader.check(Feature.PATTERN);
            
            if (unloaded < 0)
            {
                Intent errIntent = new Intent();
                errIntent.putExtra("mTK_errorMessage", CipherState.decodeString("") + unloaded);               
                setResult(RESULT_CANCELED, errIntent);        		       
                Toast.makeText(context, PopupWindows.decodeString("") + unloaded, Toast.LENGTH_LONG).show();
                finish();
                return;
            }             
        }  
       
    }
    
 	
	/**
	 * With an action listener, the cancel is passed on with a null intent and this method does not
	 * finish the activity; otherwise the caller receives RESULT_CANCELED with no data.
	 */
	protected void cancelPattern() {
		if (viewData.actionListener != null) {
			viewData.actionListener.cancel(null);
		} else {
	        setResult(RESULT_CANCELED);
	        finish();
		}
	}
	
	@Override
	public void onPatternDetected(List<PemStrings> pattern) {
		
	    // A pattern below minPatternCells is rejected and nothing is returned, so the user can
	    // draw again. For example, with minPatternCells 4, a three-cell pattern shows TOO_SHORT
	    // and the activity stays open.
	    if(pattern.size() < minPatternCells)
	    {
	        KeyPadFactory.dispatch(patternView, CipherState.decodeString(""));
	        Logger2.log(tag, PopupWindows.decodeString(""));
	        
            showMessage(PatternMessage.TOO_SHORT);
            return;
	    }
	    else
	    	KeyPadFactory.dispatch(patternView, CipherState.decodeString(""));
	    
	    // Any pattern that reaches the minimum leads straight to the result.
	    returnResult();
	 
    }
	
	/**
	 * Sends the encrypted pattern to the config's action listener, which leaves the activity open,
	 * or to the caller with RESULT_OK before finishing.
	 */
	protected void returnResult() {
		Intent resultIntent = buildResultIntent();

		if (viewData.actionListener != null) {
			viewData.actionListener.done(buildResultIntent());			
		} else {
	        setResult(RESULT_OK, resultIntent);
	        finish();
		}
	}
	
	
	protected void finishWithSuccess() {
		setResult(RESULT_SUCCESS);
		finish();		
	}
	
	protected boolean isPatternAccepted(List<PemStrings> pattern) {
		return true;
	}
	
	/**
	 * Reads the cipher and config back from the view and packs the secure key, the real-cell count
	 * and the encrypted blocks into extras. Each hex payload is prefixed with an HMAC keyed by the
	 * same secure key.
	 */
	private Intent buildResultIntent() {
		Intent resultIntent = new Intent(); 
		   TransKeyCipher cipher = patternView.getTransKeyCipher();
		   KeypadConfig config = patternView.getTransKeyViewData();
		   
           resultIntent.putExtra("mTK_secureKey", cipher.getSecureKey());

           // dataLength counts real cells only; dummy blocks that the view mixes in are part of
           // cipherData but are not counted.
           resultIntent.putExtra("mTK_dataLength", config.dataLength);
           String cipherDataForIntent = TransKeyCipher.asHexString(config.cipherData);
           resultIntent.putExtra("mTK_cipherData", cipherDataForIntent);
           
           byte[] glBetaSecureKey = cipher.getSecureKey();
           // The HMAC input is the lowercased hex text, not the raw bytes. Its hex output is
           // prepended, so mTK_cipherDataEx is the HMAC hex followed by the cipher hex.
           String prefixHmac = TransKeyCipher.asHexString(HmacDispatcher.hmac(cipherDataForIntent.toLowerCase(), glBetaSecureKey, 16));
           String cipherDataExForIntent = prefixHmac + cipherDataForIntent;
           resultIntent.putExtra("mTK_cipherDataEx", cipherDataExForIntent);
           
           // check for key id and add the RSA formatted cipher data
           if (config.rsaKeyId != null && !config.rsaKeyId.equals(""))
        	   resultIntent.putExtra("mTK_rsa_data_format",RsaMessageBuilder.encryptPayload(config.rsaKeyId, cipherDataExForIntent, glBetaSecureKey));
           
           // Adds one encrypted block for each missing cell, but only when at least one real cell
           // exists and fewer than maxDataLength were entered. For example, dataLength 4 with
           // maxDataLength 6 adds 2 blocks. dataLength 0 or 6 adds none, which leaves
           // mTK_cipherDataExPadding equal to mTK_cipherDataEx.
           if (config.dataLength > 0 && config.dataLength < config.maxDataLength)
           {
        	   /* do padding */
        	   int remainingToPadded = config.maxDataLength - config.dataLength;
        	    for (int i = 0; i < remainingToPadded; i++)
        	    {
        	    	byte[] paddingBlock = new byte[16];
        	    	// Padding blocks start with two zero bytes, while the view writes 11 and
        	    	// index+1 for real cells and 0xff 0xff for dummy cells.
        	    	paddingBlock[0] = 0x00; /* dummy */
        	    	paddingBlock[1] = 0x00; /* dummy */
        	    	
        	    	if (config.useRandomPadding)
        	    	{
        	    		RandomByteSource randomSource = RandomByteSource.getInstance();		    		
        	    		//fill in random bytes
    					byte[] buffer = new byte[14];
    					// With random padding, bytes 2 to 15 of the block are random.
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
            // The HMAC is recomputed over the padded hex, so it also covers the padding blocks.
            cipherDataExForIntent = prefixHmac + cipherDataForIntent;
            resultIntent.putExtra("mTK_cipherDataExPadding", cipherDataExForIntent);
       
            return resultIntent;
    }
	
	
	/**
	 * Derives the secure key from key data with the caller's salt and iteration count, using the
	 * algorithm named by HmacDispatcher. Exceptions reach onCreate, which then falls back to
	 * mTK_secureKey.
	 */
	public byte[] generateKey(byte[] keyData, byte[] salt, int iterations) throws GeneralSecurityException {
		return Pbkdf2Helper.derive(HmacDispatcher.getAlgorithm(), 
				     										keyData, salt, iterations, 16);
	}
	
	/**
	 * Same derivation with an empty salt and 1024 iterations; this path ignores the intent's
	 * iteration count.
	 */
	public byte[] generateKey(byte[] keyData) throws GeneralSecurityException {
		/* using default salt and default iterations */
		byte[] pbkdfSalt = new byte[]{};
		int iterations = 1024;
		return Pbkdf2Helper.derive(HmacDispatcher.getAlgorithm(), 
				keyData, pbkdfSalt, iterations, 16);
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
	/**
	 * A new stroke calls cancelClearPattern and puts the display back to NORMAL mode.
	 */
	@Override
	public void onPatternStart() {
		cancelClearPattern();
		patternView.setDisplayMode(DisplayMode.NORMAL);
	}

	@Override
	public void onPatternCleared() {
		cancelClearPattern();
	}

	@Override
	public void onPatternCellAdded(List<PemStrings> pattern) {
	}
	
	/**
	 * Supplies the stealth setting applied at the start of onCreate; the config's stealthMode
	 * replaces it whenever extras exist.
	 */
	protected boolean isStealthModeEnabled() {
		return false;
	}

}
