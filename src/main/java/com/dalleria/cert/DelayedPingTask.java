/*
 * When run, sends empty message 10 to the activity handler it reaches through its ChannelHandler
 * owner, so the work happens on that handler's thread.
 */
package com.dalleria.cert;

final class DelayedPingTask implements Runnable {
    final ChannelHandler owner;

    @Override
    public void run() {
        owner.activity.handler.sendEmptyMessage(10);
    }

    DelayedPingTask(ChannelHandler owner) {
        this.owner = owner;
    }
}
