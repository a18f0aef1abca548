/*
 * Shows the authenticator candidates held by UAFProcessor as rows of toggle buttons and reports
 * the user's choice, or an error code, through the ResultReceiver taken from the launching intent.
 * onCreate loads the candidates, then either sends the request for the only group directly or
 * builds the screen through refreshLayout and buildAuthenticatorButtons. Taps go to onClick, which
 * keeps at most one button checked and stores the chosen authenticator on it as a keyed tag;
 * processSelectedAuthenticators later reads those tags. Every failure path goes through
 * failWithCode, which clears the ASM and UAF processor state, sends RESULT_CANCELED with the code
 * and finishes the activity.
 */
package com.priretec.fido.client.asm.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.res.ResourcesCompat;

import com.priretec.fido.client.asm.process.ASMManager;
import com.priretec.fido.client.asm.process.ASMRequester;
import com.priretec.fido.client.process.UAFProcessor;
import com.priretec.fido.uaf.application.Authenticator;
import com.priretec.fido.uaf.application.DiscoveryData;
import com.priretec.fido.uaf.application.SendUAFResponse;
import com.priretec.fido.uaf.application.StatusCode;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.metadata.MetadataTOCJwt;
import com.priretec.fido.uaf.metadata.VerificationMethodDescriptor;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.fido.uaf.protocol.MatchCriteria;
import com.priretec.fido.uaf.protocol.Policy;
import com.priretec.fido.uaf.protocol.RegistrationRequest;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.OPBaseActivity;
import com.dalleria.touchen.onepass.sdk.common.RaonUtil;
import com.dalleria.touchen.onepass.sdk.common.SdkDialogBuilder;
import com.dalleria.touchen.onepass.sdk.Strings;
import com.dalleria.touchen.onepass.sdk.structs.AuthenticatorButtons;
import com.dalleria.touchen.onepass.sdk.structs.AuthenticatorGroup;
import com.dalleria.touchen.onepass.sdk.state.SdkConfig;
import com.dalleria.touchen.onepass.sdk.state.ResponseUrlProvider;

import java.util.ArrayList;

/**
 * Activity listing the available authenticators as toggle buttons so the user can select one.<br>
 * The selection or an error code is reported back through the {@link ResultReceiver} passed in the intent.
 */
public class AsmListActivity extends OPBaseActivity implements View.OnClickListener {
	private static final String CLASS_NAME = "AsmListActivity";
	/**
	 * Static, so it is shared by every instance of this activity rather than owned by one.
	 */
	static ExpandableListView expListView;
	static final String HeaderPrefix = "Choice ";
	/**
	 * Number of authenticator groups found by the last loadAuthenticators call; it is static and
	 * reset to 0 at the start of each load.
	 */
	static int uiheaders;
	public static final String RESULT = "RESULT";
	public static final String DATA = "DATA";
	public static final String ERRORMSG = "ERRORMSG";
	public static final String ERRORCODE = "ERRORCODE";
	public static final String uiUAFAppID = "";
	public static final String uiUAFType = "";
	/**
	 * Toggle buttons in the order they were laid out; buildAuthenticatorButtons replaces the list
	 * on every layout, so a rotation starts from a fresh, unchecked set.
	 */
	ArrayList<ToggleButton> listTypeButton;
	private String uafType;

	/**
	 * Candidate groups as returned by UAFProcessor; it stays null when loading fails, and entries
	 * inside a group may be null.
	 */
	private AuthenticatorInfo arrAuthenticatorInfo[][];
	/**
	 * Authenticators for which a request was sent or a selection recorded, filled in order by
	 * recordSendAaid and sized to the total count found by loadAuthenticators.
	 */
	private AuthenticatorInfo arrSendAAID[];
	private int indexSendAAID = 0;
	/**
	 * Set between onPause and onResume so that refreshLayout does not rebuild views while the
	 * activity is not in the foreground.
	 */
	private boolean isPaused = false;
    /**
     * Caller's receiver for every result and error; all send paths dereference it, so it must be
     * present in the intent.
     */
    private ResultReceiver mResultReceiver = null;
    
	@Override
	protected void onResume() {
		super.onResume();
		OnePassLogger.d(CLASS_NAME, StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""));
		
		// Passing -1 unchecks every button, because button ids start at 1000 and none can equal
		// -1.
		clearOtherSelections(-1);
		
		isPaused = false;
		
		OnePassLogger.d(CLASS_NAME, StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""));
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
		isPaused = true;
		OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
		
		Bundle bundle = getIntent().getExtras();
		uafType = bundle.getString(uiUAFType);
		
		mResultReceiver = getIntent().getParcelableExtra(MetadataTOCJwt.decodeString(""));
		
		// Returns the number of groups, or -1 after failWithCode has already reported the error
		// and finished the activity.
		int selectType = loadAuthenticators();
		// With exactly one group the screen is skipped and every authenticator of group 0 is sent
		// at once.
		if(selectType == 1)
		{
			String aaid = new String(StatusCode.decodeString(""));
			try {
				processAuthenticators(arrAuthenticatorInfo[0]);
			} catch (UAFException e) {
				OnePassLogger.e(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString("") + e.getMessage());
				// The exception's code is narrowed to short before it is sent to the caller.
				failWithCode((short) e.getErrorCode());
			}
			
			OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
			return;
		}
		
		// After a failed load arrAuthenticatorInfo is still null, so refreshLayout returns early
		// without building any views.
		refreshLayout();
		OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
	}
	
    @Override
    public void onCancelRequested() {
		super.onCancelRequested();
		OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
		// Reports code 3, the same code the cancel button sends.
		failWithCode((short) 3);
		OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
    }

	/**
	 * Rebuilds the whole screen: chooses a layout resource by orientation, applies the theme,
	 * creates the authenticator buttons and wires the ok and cancel buttons to onClick.
	 * setContentView replaces all earlier views, so any earlier checked state is lost.
	 */
	private void refreshLayout()
	{
		OnePassLogger.d(CLASS_NAME, StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""));
		
		if(isPaused)
		{
			OnePassLogger.i(CLASS_NAME, StatusCode.decodeString(""), MetadataTOCJwt.decodeString("") + isPaused);
			OnePassLogger.d(CLASS_NAME, StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""));
			return;
		}
		
		if(this.arrAuthenticatorInfo == null)
		{
			OnePassLogger.w(CLASS_NAME, StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""));
			OnePassLogger.d(CLASS_NAME, StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""));
			return;
		}
		
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(RaonUtil.getResourceID(StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""), this));
		} else {
			setContentView(RaonUtil.getResourceID(StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""), this));
		}
		
		setTheme(RaonUtil.getResourceID(StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""), this));

		// Buttons have to be built after setContentView, because the container they are added to
		// is looked up in the new layout.
		buildAuthenticatorButtons(arrAuthenticatorInfo, orientation);

		Button ok , cancel;
		ok = (Button) findViewById(RaonUtil.getResourceID(StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""), this));
		cancel = (Button) findViewById(RaonUtil.getResourceID(StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""), this));
		
		// The ok and cancel buttons are optional in the layout; each is wired only if findViewById
		// finds it.
		if(ok != null)
		{
			OnePassLogger.i(CLASS_NAME, StatusCode.decodeString(""), MetadataTOCJwt.decodeString("") + ok.getId());
			ok.setOnClickListener(this);
		}

		if(cancel != null)
		{
			OnePassLogger.i(CLASS_NAME, StatusCode.decodeString(""), MetadataTOCJwt.decodeString("") + cancel.getId());
			cancel.setOnClickListener(this);
		}
		
		TextView title = (TextView)findViewById(RaonUtil.getResourceID(StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""), this));
		if (title != null) {
			RaonUtil.setGlobalFont(this, title, true);
			// The title text is replaced for any UAF type other than "Reg"; registration keeps the
			// text from the layout.
			if (!uafType.equals("Reg")) {
				title.setText(RaonUtil.getResourceID(StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""), this));
			}
		}

		TextView AppName = (TextView)findViewById(RaonUtil.getResourceID(StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""), this));

		if (AppName != null) {
			RaonUtil.setGlobalFont(this, AppName, false);
		}
		OnePassLogger.d(CLASS_NAME, StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""));
	}

	@Override
	protected void onDestroy() {        
        super.onDestroy();
        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
        
		// Dropping the button list and the receiver here means a result sent after destruction
		// would hit a null receiver.
		if (this.listTypeButton != null) {
			this.listTypeButton =null;
		}
		
		mResultReceiver = null;
		
		OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
	}
	
	/**
	 * Sends a registration or authentication request for each of the given authenticators.
	 * @param authenticatorInfos authenticators to send the request for
	 * @throws UAFException if the UAF type is neither registration nor authentication
	 */
	private void processAuthenticators(AuthenticatorInfo[] authenticatorInfos) throws UAFException
	{
		OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
		
		String uafAppID = getIntent().getExtras().getString(uiUAFAppID);
		RaonUtil.checkTimeEnd(MetadataTOCJwt.decodeString(""));
		
		RaonUtil.checkTimeStart(StatusCode.decodeString(""));
		
		// Each authenticator in the group is recorded in arrSendAAID and then handed to
		// ASMRequester, in that order.
		for (AuthenticatorInfo authenticatorInfo : authenticatorInfos)
		{
			if(authenticatorInfos == null)
			{
				failWithCode((short) 3);
				
				OnePassLogger.w(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
				OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
				return;
			}
			
			// Only "Reg" and "Auth" are handled; any other type throws UAFException(20), which the
			// callers turn into an error result.
			if (uafType.equals("Reg")) {
				recordSendAaid(authenticatorInfo);
				ASMRequester.sendRegister(AsmListActivity.this, uafAppID, authenticatorInfo);

			} else if (uafType.equals("Auth")) {
				recordSendAaid(authenticatorInfo);
				ASMRequester.sendAuthenticate(AsmListActivity.this, uafAppID, authenticatorInfo);
				
			} else {
				OnePassLogger.e(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
				OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
				throw new UAFException(20);
			}
		}
		
		completeSelection();
		OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
	}

	/**
	 * Sends a registration or authentication request for every authenticator whose AAID matches the given one.
	 * @param aaid AAID to look for
	 * @throws UAFException if the UAF type is neither registration nor authentication
	 */
	private void processAuthenticatorByAaid(String aaid) throws UAFException
	{
		OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
		
		String uafAppID = getIntent().getExtras().getString(uiUAFAppID);
		RaonUtil.checkTimeEnd(MetadataTOCJwt.decodeString(""));
		
		RaonUtil.checkTimeStart(StatusCode.decodeString(""));
		
		// A null or empty AAID is reported as code 3 before any group is searched.
		if(aaid == null || aaid.isEmpty())
		{
			OnePassLogger.e(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
			failWithCode((short) 3);
			OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
			return;
		}
		
		for (AuthenticatorInfo[] authenticatorInfos : arrAuthenticatorInfo)
		{
			for (AuthenticatorInfo authenticatorInfo : authenticatorInfos)
			{
				// Null entries are skipped before getAaid is called on them.
				if(authenticatorInfo != null && authenticatorInfo.getAaid().equalsIgnoreCase(aaid))
				{
					if (uafType.equals("Reg")) {
						recordSendAaid(authenticatorInfo);
						ASMRequester.sendRegister(AsmListActivity.this, uafAppID, authenticatorInfo);
	
					} else if (uafType.equals("Auth")) {
						recordSendAaid(authenticatorInfo);
						ASMRequester.sendAuthenticate(AsmListActivity.this, uafAppID, authenticatorInfo);
						
					} else {
						OnePassLogger.e(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
						OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
						throw new UAFException(20);
					}
				}
			}
		}
		
		completeSelection();
		OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
	}
	
	/**
	 * Collects the AAID of each checked button that carries a chosen authenticator under its keyed
	 * tag and returns them with RESULT_OK. Because onClick unchecks all other buttons, the list
	 * normally holds one AAID. A checked button with no chosen authenticator fails with code 6012,
	 * and no selection at all shows a toast and leaves the screen open.
	 */
	private void processSelectedAuthenticators() throws UAFException
	{
		OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
		
		getIntent().getExtras().getString(uiUAFAppID);
		RaonUtil.checkTimeEnd(MetadataTOCJwt.decodeString(""));
		
		RaonUtil.checkTimeStart(StatusCode.decodeString(""));
		
		int selectedCount = 0;
		ArrayList<String> strAAID = new ArrayList<String>();
		for(int i = 0 ; i < listTypeButton.size(); i++)
		{
			ToggleButton button = listTypeButton.get(i);
			if(button.isChecked())
			{
				// The plain tag holds the AuthenticatorGroup; this keyed tag holds the single
				// AuthenticatorInfo picked from it, or null.
				AuthenticatorInfo	auth = (AuthenticatorInfo)button.getTag(RaonUtil.getResourceID(MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""), this));
				
				if(auth != null)
				{
					selectedCount++;
					
					OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString("") + auth.getAaid());

					if (uafType.equals("Reg")) {
						recordSendAaid(auth);
						strAAID.add(auth.getAaid());

					} else if (uafType.equals("Auth")) {
						recordSendAaid(auth);
						strAAID.add(auth.getAaid());
						
					} else {
						OnePassLogger.e(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
						OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
						throw new UAFException(20);
					}
				}
				else
				{
					OnePassLogger.e(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
					// Stops at the first checked button without a chosen authenticator; AAIDs
					// already recorded in arrSendAAID stay there.
					failWithCode((short) 6012);
					OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
					return;
				}
			}
		}
		
		completeSelection();
		// The bundle carries RESULT as well as the result code passed to send, together with the
		// AAID list under its own key.
		if( selectedCount  > 0 )
		{
			Bundle resultData = new Bundle();
			resultData.putInt(RESULT, Activity.RESULT_OK);
			resultData.putStringArrayList(MetadataTOCJwt.decodeString(""), strAAID);
			mResultReceiver.send(Activity.RESULT_OK, resultData);
			finish();
		}
		else{
			// With nothing selected no result is sent, so the user can still pick a button or
			// cancel.
			Toast.makeText(AsmListActivity.this, RaonUtil.getResourceID(MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""), this), Toast.LENGTH_SHORT).show();
			OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString("") + selectedCount);
			OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
			return;			
		}

		OnePassLogger.d(CLASS_NAME, StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""));
	}

	/**
	 * Resets the ASM and UAF processor state and reports the error code to the caller.
	 * @param errorCode
	 */
	private void failWithCode(short errorCode) {
		OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
		OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString("") + errorCode);
		
		ASMManager.clear();
		UAFProcessor.clear();
		sendErrorResult(errorCode);
		
		OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
	}
	
	/**
	 * Sends RESULT_CANCELED with the UAF type under "UAFIntentType" and the code under
	 * "errorCode", then finishes; code lines after finish() still run.
	 */
	private void sendErrorResult(short errorCode)
	{
		OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
		OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString("") + errorCode);

		Bundle resultData = new Bundle();
		resultData.putString("UAFIntentType", uafType);
		resultData.putShort("errorCode", errorCode);
		
		mResultReceiver.send(Activity.RESULT_CANCELED, resultData);
		finish();
		
		OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
	}
	
	/**
	 * Forwards a prepared bundle unchanged, also under RESULT_CANCELED, and finishes.
	 */
	private void sendResult(Bundle result)
	{
		OnePassLogger.d(CLASS_NAME, StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""));
		OnePassLogger.i(CLASS_NAME, StatusCode.decodeString(""), MetadataTOCJwt.decodeString("") + result);
		
		mResultReceiver.send(Activity.RESULT_CANCELED, result);
		finish();
		
		OnePassLogger.d(CLASS_NAME, StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""));
	}

	/**
	 * Loads the authenticator candidates from the UAF processor.
	 * @return the number of authenticator groups, or -1 after an error has been reported
	 */
	private int loadAuthenticators() {
		OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));

		uiheaders = 0;
		int authenticatorCount = 0;
		
		// A null array and an empty array are both treated as no candidates.
		if(UAFProcessor.getAuthenticatorInfos() != null &&  UAFProcessor.getAuthenticatorInfos().length != 0 )
		{
			this.arrAuthenticatorInfo = UAFProcessor.getAuthenticatorInfos();
			uiheaders = arrAuthenticatorInfo.length;
			
			for (AuthenticatorInfo[] authenticatorInfos : arrAuthenticatorInfo)
			{
				for (AuthenticatorInfo authenticatorInfo : authenticatorInfos)
				{
					// Null entries are counted too, so the array length covers every slot of every
					// group.
					authenticatorCount++;
				}
			}
			
			arrSendAAID = new AuthenticatorInfo[authenticatorCount];
				
			OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString("") + uiheaders);
			OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
			
			return uiheaders;
		}

		if (uafType.equals("Reg")) {
			
			RegistrationRequest req = UAFProcessor.getRegistrationRequest();
			if(req != null)
			{
				Policy policy = req.getPolicy();
				if(policy != null)
				{
					ArrayList<MatchCriteria> arrcriteria = policy.getMatchCriteriaList();
					if(arrcriteria != null && arrcriteria.size() > 0)
					{
						OnePassLogger.e(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
						
						failWithCode((short) 8);
						OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
						
						return -1;
					}
				}
			}
		}
		
		failWithCode((short) 5);
		OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
		
		return -1;
	}

	/**
	 * Builds one toggle button per authenticator group and lays them out in rows.
	 * @param authenticatorGroups authenticator candidates
	 * @param orientation current screen orientation; landscape allows 8 buttons per row, portrait 4
	 */
	public void buildAuthenticatorButtons(AuthenticatorInfo[][] authenticatorGroups, int orientation) {
		OnePassLogger.d(CLASS_NAME, StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""));
		OnePassLogger.i(CLASS_NAME, StatusCode.decodeString(""), MetadataTOCJwt.decodeString("") + orientation);

		int j, x, y, maxColumns;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			maxColumns = 8;
		} else {
			maxColumns = 4;
		}
		
		listTypeButton = new ArrayList<ToggleButton>();
		
		LinearLayout	mainView = (LinearLayout)findViewById(RaonUtil.getResourceID(StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""), this));
		LayoutInflater inflater = (LayoutInflater) getSystemService(StatusCode.decodeString(""));

		AuthenticatorButtons lists = SdkConfig.getAuthenticatorButtons();
		if(lists != null)
		{
			OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
				
			// The shared object is cleared first so that entries from an earlier layout are not
			// shown twice.
			lists.clear();
			
			for(AuthenticatorInfo[] a_arrayList : authenticatorGroups) {
				for(AuthenticatorInfo a_auth : a_arrayList){
					// A null authenticator is only logged and is still added.
					if(a_auth == null) {
						OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
					}
					lists.add(a_auth);
				}
			}
				
			OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
			x = y = 0;
			int totcnt = lists.size();
			
			if(totcnt > 0)
			{
				// number of rows and buttons per row
				int maxLine = totcnt / maxColumns;
				int maxLiney = totcnt;
				// Fewer entries than one full row give a single row holding them all; for example
				// 3 entries in portrait give one row of 3.
				if(maxLine > 0) {
					maxLine = totcnt / maxColumns;
					if(totcnt % maxColumns != 0) {
						maxLine++;
					}
					
					maxLiney = totcnt/maxLine;
					if(totcnt % maxLine != 0) {
						maxLiney++;
					}
				} else {
					maxLine = 1;
					maxLiney = totcnt;
				}
				
				// Rewinds the iterator so that every layout starts from the first entry.
				lists.resetPosition();
				for (y = 0; y < maxLine; y++)
				{
					LinearLayout a_linearLayout = (LinearLayout)inflater.inflate(RaonUtil.getResourceID(MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""), this), null);
					LinearLayout a_vl = (LinearLayout)a_linearLayout.findViewById(RaonUtil.getResourceID(MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""), this));
					
					for(j = 0; j < maxLiney ; j++)
					{
						View authListing = inflater.inflate(RaonUtil.getResourceID(MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""), this), null);
						ToggleButton btn = (ToggleButton)authListing.findViewById(RaonUtil.getResourceID(MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""), this));

						AuthenticatorGroup authinfo = lists.next();	
						// A null entry is skipped but still uses up one slot of the row.
						if(authinfo == null)
						{
							OnePassLogger.w(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
						}
						else
						{
							btn.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), authinfo.iconResId, null));
							btn.setText("");
							btn.setTextOff("");
							btn.setTextOn("");
							
							btn.setTag(authinfo);
							// Ids 1000, 1001 and so on are unique per button, which
							// clearOtherSelections relies on when it compares ids.
							btn.setId(1000 + x);
							
							a_vl.addView(authListing);
							listTypeButton.add(btn);
							x++;
	
							btn.setOnClickListener(this);
						}
					}
					
					// What remains is placed in the next row unless it still fills more than one
					// row; in the 10-entry portrait case 6 remain after row 0, so row 1 again gets
					// 4, then 2 remain, so row 2 gets 2.
					maxLiney = totcnt - x;
					
					if((maxLiney/maxColumns) > 0) {
						maxLiney = totcnt / maxLine;
						if(totcnt % maxLine != 0) {
							maxLiney++;
						}
					}
					mainView.addView(a_linearLayout);
				}
			}
			else
			{
				OnePassLogger.e(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
				failWithCode((short) 5);
				OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
				return;
			}
		}
		else
		{
			OnePassLogger.e(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
			failWithCode((short) 6082);
			OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
			return;
		}
		OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
	}
	
	/**
	 * Processes the current selection and reports any UAF error.
	 */
	private void handleSelection() {
		OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
		OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
		try {
			processSelectedAuthenticators();
		} catch (UAFException e) {
			failWithCode((short) e.getErrorCode());
			OnePassLogger.e(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString("") + e.getMessage());
		} 
		
		OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
	}

	/**
	 * This method looks for two specific ids as we have implemented two static buttons(ok & cancel) other than specific authenticator buttons list(where one will be selected).<br>
	 * With Ok button selection will be handled and cancel will cancel the operation. 
	 */
	@Override
	public void onClick(View view) {
		// The ok and cancel buttons are matched by resource id; any other view must be exactly a
		// ToggleButton, because a subclass does not pass the class comparison.
		int id = view.getId();

		OnePassLogger.i(CLASS_NAME, StatusCode.decodeString(""), MetadataTOCJwt.decodeString("") + id);

		if (view.getId() == RaonUtil.getResourceID(StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""), this))
		{
			OnePassLogger.i(CLASS_NAME, StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""));
			try {
				processSelectedAuthenticators();
			} catch (UAFException e) {
				e.printStackTrace();
				failWithCode((short) e.getErrorCode());
			}
			
		} 
		else if (view.getId() == RaonUtil.getResourceID(StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""), this))
		{
			OnePassLogger.i(CLASS_NAME, StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""));
			
			// When confirmation is required, code 3 is sent only from the positive button of the
			// dialog; the negative button just closes it.
			if(ResponseUrlProvider.isCancelConfirmRequired())
			{
				SdkDialogBuilder	alert = new SdkDialogBuilder(this);
				String	msg = getString(RaonUtil.getResourceID(StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""), this));
				alert.setTitle(SdkConfig.getAppTitle(this))
					 .setMessage(msg).setNegativeButton(getString(RaonUtil.getResourceID(StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""), this)),
							 							new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,	int which) {
										OnePassLogger.i(CLASS_NAME, Strings.decodeString(""), Strings.decodeString(""));
										dialog.dismiss();
									}
					 }).setPositiveButton(getString(RaonUtil.getResourceID(StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""), this)),
							 		      new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									OnePassLogger.i(CLASS_NAME, VerificationMethodDescriptor.decodeString(""), Authenticator.decodeString(""));
									dialog.dismiss();
									failWithCode((short) 3);
								} 
					});
				
				alert.show();
			}
			else
			{
				failWithCode((short) 3);
			}
			
		}
		else if (view.getClass() == ToggleButton.class) {
			ToggleButton tb = (ToggleButton) view;
			
			if(tb.isChecked())
			{
				AuthenticatorGroup	authinfo = (AuthenticatorGroup)tb.getTag();
				
				// A group of one is selected directly, and a larger group opens a list dialog so
				// that one authenticator can be picked.
				int	count = authinfo.getCount();
				
				// Unchecks every other button and clears its chosen authenticator, which keeps the
				// selection to one button.
				clearOtherSelections(tb.getId());
				
				if(count == 1)
				{
					tb.setTag(RaonUtil.getResourceID(StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""), this), authinfo.authenticators.get(0));

					if(SdkConfig.isSelectOnTap())
					{
						handleSelection();
					}
				}
				else
				{
					// Each list item is the authenticator's title and AAID, each followed by a
					// decoded suffix; the item index is the index into authinfo.authenticators.
					String	strels[] = new String[count];
					int	i;
					for(i=0; i < count; i++)
					{
						strels[i] = "";
						strels[i] = strels[i].concat(authinfo.getAuthenticator(i).getTitle() + StatusCode.decodeString(""));
						strels[i] = strels[i].concat(authinfo.getAuthenticator(i).getAaid() + MetadataTOCJwt.decodeString(""));
					}
					
					SdkDialogBuilder	alert = new SdkDialogBuilder(this);

					alert.setItems(strels, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dialog index which maps directly to the group's authenticator
							// list, because the items were built in that order.
							AuthenticatorInfo info = authinfo.authenticators.get(which);
							tb.setTag(RaonUtil.getResourceID(DiscoveryData.decodeString(""), SendUAFResponse.decodeString(""), AsmListActivity.this), info);

							if(SdkConfig.isSelectOnTap())
							{
								handleSelection();
							}
						}
					});
					
					alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							// Dismissing the dialog without a choice unchecks the button so that
							// it cannot count as a selection.
							tb.setChecked(false);
							
						}
					});
					
					alert.create();
					alert.show();					
				}
			}
			else
			{
				// Unchecking a button drops its chosen authenticator, so
				// processSelectedAuthenticators ignores it.
				tb.setTag(RaonUtil.getResourceID(StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""), this), null);
			}
		}
		
		OnePassLogger.d(CLASS_NAME, StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""));
	}
	
	/**
	 * Unchecks every button except the one with exceptId and clears its keyed tag; it does nothing
	 * before the buttons have been built.
	 */
	private void clearOtherSelections(int exceptId)
	{
		OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
		OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
				
		if(this.listTypeButton == null)
		{
			OnePassLogger.w(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
			OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
			return;
		}
		
		for(int i = 0 ; i < this.listTypeButton.size(); i++)
		{
			ToggleButton btn = this.listTypeButton.get(i);
			if(btn.getId() != exceptId)
			{
				btn.setChecked(false);
				btn.setTag(RaonUtil.getResourceID(MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""), this), null);
			}
		}
		OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
	}

	/**
	 * Turns a flagged id into an index into arrSendAAID: 0x4002 gives 2 and 0x2001 gives 1. An id
	 * without either flag, an index out of range or an empty slot yields an empty string.
	 */
	private String getAaidForIndex(int btnID)
	{
		OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
		OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
		
		int idx = -1;
		
		if((btnID & 0x4000) ==  0x4000)
		{
			idx = btnID - 0x4000;
		}
		else if((btnID & 0x2000) ==  0x2000)
		{
			idx = btnID - 0x2000;
		}

		String aaid = "";
		if( idx >= 0 && arrSendAAID.length > idx && arrSendAAID[idx] != null)
			aaid = arrSendAAID[idx].getAaid();
		
		OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), StatusCode.decodeString(""));
		
		return aaid;
	}
	
	/**
	 * Writes at the next free slot; the index is never reset, so each call uses up one of the
	 * slots counted by loadAuthenticators, and one call too many throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void recordSendAaid(AuthenticatorInfo auth)
	{
		OnePassLogger.d(CLASS_NAME, StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""));
		
		arrSendAAID[indexSendAAID++] = auth;
		
		OnePassLogger.d(CLASS_NAME, StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""));
	}
	
	/**
	 * Called after the selection has been processed; currently does nothing.
	 */
	private void completeSelection() {
	}	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		OnePassLogger.d(CLASS_NAME, StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""));
		
		// Only landscape and portrait trigger a rebuild; any other orientation value keeps the
		// current views.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ) {
			refreshLayout(); 
		}
		OnePassLogger.d(CLASS_NAME, StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""));
	}
	
	
	/**
	 * Returns the flattened component name of the given activity, or this app's package name when
	 * the activity or its component name is null.
	 */
	private String getActivityName(Activity activity) {
		OnePassLogger.d(CLASS_NAME, StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""));

		String strName = activity != null && activity.getComponentName() != null 
				? activity.getComponentName().flattenToString()
				: getPackageName();
		
		OnePassLogger.d(CLASS_NAME, StatusCode.decodeString(""), MetadataTOCJwt.decodeString(""));
		
		return strName;
	}
}
