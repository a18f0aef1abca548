/*
 * Runnable posted after a delay that clears the manager's pattern view, but only if no new pattern
 * has started since; onPatternStart sets patternInProgress and onPatternDetected clears it before
 * posting this task.
 */
package com.quarira.transkey.pattern;

class ClearPatternTask implements Runnable {
	final TransKeyPatternManager manager;
	@Override
    public void run() 
    {
        if(!manager.patternInProgress) 
        {
        	manager.patternView.clearPattern();
        }               
    }

    ClearPatternTask(TransKeyPatternManager transKeyLockPatternView) {
		this.manager = transKeyLockPatternView;
	}
}
