package com.dalleria.oms.bioserver;

public class ServiceResponseHandler extends android.os.Handler {
}
