package kr.ac.caldania.kmobile;

import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import kr.co.s1.mobilecard.s1mobilecard.apdu.CommandManager;

/**
 * HCE service of the second card protocol: each reader APDU goes to the s1 CommandManager with the
 * site key, 13-character card number and degree the service was started with.
 */
public class BaseApduService extends HostApduService {
    public static final String SITE_KEY = "SITE_KEY";
    public static final String CARD_NUM = "CARD_NUM";
    public static final String DEGREE = "DEGREE";

    private CommandManager commandManager;
    private String siteKey;
    private String cardNum;
    private int degree;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        commandManager = new CommandManager(this);
        siteKey = intent.getStringExtra(SITE_KEY);
        cardNum = intent.getStringExtra(CARD_NUM);
        degree = intent.getIntExtra(DEGREE, 0);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        return commandManager.getAuthenticationValue(commandApdu, siteKey, cardNum, degree).responseApdu();
    }

    @Override
    public void onDeactivated(int reason) {
    }
}
