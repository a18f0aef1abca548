package kr.ac.caldania.kmobile;

import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import kr.co.s1.mobilecard.s1mobilecard.apdu.CommandManager;
import kr.co.s1.mobilecard.s1mobilecard.apdu.set.S1ErrorSet;

/**
 * HCE service of the second card protocol: each reader APDU goes to the s1 CommandManager with the
 * site key, 13-character card number and degree the service was started with. A refusal with no
 * response APDU (a card number of another length) is answered 6985: a null answer would leave the
 * reader waiting.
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
        byte[] response = commandManager.getAuthenticationValue(commandApdu, siteKey, cardNum, degree).responseApdu();
        return response != null ? response : S1ErrorSet.ERROR_CONDITION_NOT_SATISFIED;
    }

    @Override
    public void onDeactivated(int reason) {
    }
}
