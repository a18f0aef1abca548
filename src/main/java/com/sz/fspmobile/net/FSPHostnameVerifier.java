package com.sz.fspmobile.net;

import android.content.Context;

import com.sz.fspmobile.R;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.log.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class FSPHostnameVerifier implements HostnameVerifier {
	private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
	@Override
	public boolean verify(String hostname, SSLSession session) {
		// The host must be in the configured list and match the certificate of the SSL session.
		FSPConfig config = FSPConfig.getInstance();
		Context context = config.getApplication();
		return isVerifyHttpsHostName(context, hostname) && DEFAULT_VERIFIER.verify(hostname, session);
	}



	/**
	 * Https 서버 검증을 확인한다.
	 * @param rootContext 
	 * @param reqHost 요청 Hostname
	 * @return true:Hostname이 Valid할때 false:Hostname이 invalid일때
	 */
	public boolean isVerifyHttpsHostName(Context rootContext, String reqHost)
	{
		// A blank host name is rejected.
		if ((reqHost == null) || (reqHost.trim().length() <= 0))
		{
			
			return false;
		}

		
		String[] hostNames = rootContext.getResources()
				.getStringArray(R.array.fsp_httpsHostNames);	

		// With no names configured, every HTTPS host is rejected.
		if (hostNames.length == 0)
		{
			Logger.getLogger().debug("fsp_httpsHostNames is not set.");
			return false;
		}
		for(String hostname : hostNames)
		{
			// "*.example.com" matches "a.example.com" and "x.y.example.com" but not "example.com"
			// itself.
			if (hostname.startsWith("*."))
			{
				// "*." 뒤의 도메인은 점까지 포함해 비교한다.
				if (reqHost.toLowerCase().endsWith(hostname.substring(1).toLowerCase()))
					return true;
			}
			else if (reqHost.equalsIgnoreCase(hostname))
				return true;
		}

		Logger.getLogger().debug("https hostname is not included.");
		
		return false;
	}
}
