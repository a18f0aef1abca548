package com.dalleria.oms;

public class OMSPinDesign {
}
