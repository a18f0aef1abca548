/*
 * Builds an announcement from the view's title and content text and sends it through the
 * accessibility manager. It runs as a Runnable tied to a DelayedAction holder, and the holder's
 * view owns the event, the manager and the display options.
 */
package com.priretec.lockmodule.view;

import android.view.accessibility.AccessibilityEvent;

import com.priretec.lockmodule.core.FilePropertyStore;
import com.dalleria.common.logger.OnePassLogger;

class AccessibilityAnnouncer implements Runnable
{
	final DelayedAction holder;

	AccessibilityAnnouncer(DelayedAction holder)
	{
		this.holder = holder;
	}

	@Override
	public void run()
	{
		// Both checks must pass. If accessibility is off or touch exploration is off, the run does
		// nothing.
		if (this.holder.view.accessibilityManager.isEnabled() && this.holder.view.accessibilityManager.isTouchExplorationEnabled())
		{
			OnePassLogger.i(FilePropertyStore.xorDecode(""), FilePropertyStore.xorDecode(""), FilePropertyStore.xorDecode(""));
			this.holder.view.accessibilityEvent.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
			this.holder.view.accessibilityEvent.setClassName(getClass().getName());
			this.holder.view.accessibilityEvent.setPackageName(this.holder.view.getContext().getPackageName());

			// In mode 4 the title is shown or hidden by the registration-title flag, and in every
			// other mode by the auth-title flag. Content follows the same content flag in both
			// branches.
			if (this.holder.view.authenMode == 4)
			{
				if (!this.holder.view.displayOption.isHideRegistTitle())
					this.holder.view.accessibilityEvent.getText().add(String.valueOf(this.holder.view.titleView.getText()));
				if (!this.holder.view.displayOption.isHideContent())
					this.holder.view.accessibilityEvent.getText().add(String.valueOf(this.holder.view.contentView.getText()));
			}
			else
			{
				if (!this.holder.view.displayOption.isHideAuthTitle())
					this.holder.view.accessibilityEvent.getText().add(String.valueOf(this.holder.view.titleView.getText()));
				if (!this.holder.view.displayOption.isHideContent())
					this.holder.view.accessibilityEvent.getText().add(String.valueOf(this.holder.view.contentView.getText()));
			}

			this.holder.view.accessibilityManager.sendAccessibilityEvent(this.holder.view.accessibilityEvent);
		}
	}
}
