package com.dalleria.oms.bioserver.context;

public class RequestServiceLockStatusContext {
}
