package com.dalleria.oms.asm.store;

public class StoreSetup {
}
