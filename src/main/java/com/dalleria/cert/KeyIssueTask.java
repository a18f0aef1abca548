package com.dalleria.cert;

final class KeyIssueTask implements Runnable {
    final KeyIssueActivity activity;

    KeyIssueTask(KeyIssueActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new IssueTask(activity).run();
    }
}
