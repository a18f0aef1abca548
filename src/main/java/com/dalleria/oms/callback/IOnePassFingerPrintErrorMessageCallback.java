package com.dalleria.oms.callback;

public interface IOnePassFingerPrintErrorMessageCallback {
}
