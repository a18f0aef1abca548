package com.dalleria.oms;

/** The app's options of the PIN screen (one per process). */
public class OMSPinDesign {
    private static OMSPinDesign instance;

    private boolean useSamePin = false;
    private boolean useConsecutivePin = false;
    private boolean preventCapture = true;

    public static synchronized OMSPinDesign getInstance() {
        if (instance == null) {
            instance = new OMSPinDesign();
        }
        return instance;
    }

    /** Whether a PIN of one repeated digit is allowed. */
    public void setUseSamePin(boolean use) { useSamePin = use; }
    public boolean isUseSamePin() { return useSamePin; }

    /** Whether a PIN of consecutive digits (1234, 9876) is allowed. */
    public void setUseConsecutivePin(boolean use) { useConsecutivePin = use; }
    public boolean isUseConsecutivePin() { return useConsecutivePin; }

    /** Whether the PIN screen forbids screenshots. */
    public boolean isPreventCapture() { return preventCapture; }
}
