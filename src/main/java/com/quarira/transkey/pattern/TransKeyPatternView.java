/*
 * Extends the pattern view so that each cell the user adds is encrypted into the shared
 * KeypadConfig right away. For every added cell, a dummy block may go first, on about half of the
 * adds and only with random padding, and then the real block follows. Each block is a 16-byte
 * plaintext with two marker bytes, encrypted by the assigned TransKeyCipher and appended to
 * cipherData; dataLength counts only real cells. Lifting the finger resets the config and block
 * count, so the config and cipher must be set before drawing.
 */
package com.quarira.transkey.pattern;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.util.RandomByteSource;
import com.quarira.transkey.util.Logger2;
import com.quarira.transkey.pattern.zhanghai.PatternView;
import com.quarira.transkey.pattern.zhanghai.PemStrings;
import com.quarira.transkey.KeypadConfig;

public class TransKeyPatternView extends PatternView {
	
	private final String tag = this.getClass().getSimpleName();
	private View self;
	public KeypadConfig viewData;
	public TransKeyCipher cipher;
		
	/**
	 * Number of blocks already in cipherData, counting real and dummy blocks.
	 */
	private int cellCount = 0;
	private final int MAX_CELLS = 5;
	
	public TransKeyPatternView(Context context) {
	    this(context, null);
	}

	public TransKeyPatternView(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);		
	}
	
	public TransKeyPatternView(Context context, AttributeSet attrs, int defStyle) {	    
		super(context, attrs, defStyle);
	    self = this;
	}
	
	public void setTransKeyViewData(KeypadConfig viewData) {
		this.viewData = viewData;
	}
	
	public void setTransKeyCipher(TransKeyCipher cipher) {
		this.cipher = cipher;
	}
	
	@Override
    public void setInStealthMode(boolean inStealthMode) {
        super.setInStealthMode(inStealthMode);
    }
	
	public void setPatternColor(int patternColor, int patternColorDirty) {
		this.patternColor = patternColor;
		this.patternColorDirty = patternColorDirty;
	}
	
	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
		pathColor = this.lineColor;
	}

	public void setTalkBack(boolean talkBack) {
		this.talkBack = talkBack;
	}
	
	public KeypadConfig getTransKeyViewData() {
		return viewData;
	}
	
	public TransKeyCipher getTransKeyCipher() {
		return cipher;
	}
	
	@Override
	public void handleActionUp() {
		super.handleActionUp();
		// Resets the config and block count, so the next stroke's first block replaces cipherData.
		viewData.reset();
		cellCount = 0;
	}
	
	@Override
	public void addCellToPattern(PemStrings newCell) {
		
		// Values 0 to 4 of nextInt(10) add a dummy block first.
		int rand = RandomByteSource.getInstance().nextInt(10);
		if (rand < 5)
			appendCell(newCell, true);
		
		appendCell(newCell, false);
		super.addCellToPattern(newCell);
	}
	
	
	private void appendCell(PemStrings newCell, Boolean dummy) {
		/* check for padding */
		if (dummy && !viewData.useRandomPadding)
			return;
		
		// Negative indices are skipped, except for -4.
		if (newCell.index < 0 && newCell.index != -4)
			return;
		
		byte[] combinedArray = new byte[]{};
		byte[] cipherTxt = null;
		byte[] buffer = new byte[16];
    					
		if (dummy) {
			buffer[0] = (byte)0xff;   /* dummy high */
		    buffer[1] = (byte)0xff;   /* dummy low */
		} else {
	    	buffer[0] = (byte) 11;    /* marker of a real cell */
	    	// A real cell stores 11 and then index+1; for example, index 0 stores 1.
	    	buffer[1] = (byte)(newCell.index + 1);		    	
		}
	    
	    if (viewData.useRandomPadding)
	    {
	    	RandomByteSource randomSource = RandomByteSource.getInstance();				
			byte[] randomBytes = new byte[14];
			randomSource.nextBytes(randomBytes);
    	
			//copy random bytes after the two marker bytes
			System.arraycopy(randomBytes, 0, buffer, 2, 14);	
	    }
	    
	    /* encrypt data */
		try
		{
			cipherTxt = cipher.encryptData(buffer, 16);
					
			if(cellCount > 0)
			{
				// Assumes 16-byte encrypted blocks: with cellCount 2, a 48-byte array takes the 32
				// existing bytes plus the new block.
				combinedArray = new byte[(cellCount + 1) * 16];
				System.arraycopy(viewData.cipherData, 0, combinedArray, 0, viewData.cipherData.length);
				System.arraycopy(cipherTxt, 0, combinedArray, viewData.cipherData.length, cipherTxt.length);
				viewData.cipherData = combinedArray;
			}
			else
				viewData.cipherData = cipherTxt;
			
			if (!dummy)
				viewData.dataLength++;
			
			cellCount++;
			
		}
		
		catch(Exception e)
		{
			// On failure, the block is dropped and cipherData, dataLength and cellCount stay
			// unchanged.
			Logger2.log(tag, e.getStackTrace().toString());
			return;
		}
	}

}
