package com.dalleria.common.util;

import com.google.gson.Gson;

/**
 * The one Gson instance of the OnePass modules.
 */
public class OPGson {
    public static final Gson gson = new Gson();
}
