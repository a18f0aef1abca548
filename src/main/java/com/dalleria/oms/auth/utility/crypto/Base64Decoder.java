package com.dalleria.oms.auth.utility.crypto;

public class Base64Decoder {
}
